/*
 * Encodes characters into bytes on an OutputStream with the platform default charset, keeping an
 * UpdateCheckThread and a ByteBuffer.
 */
package app.callsite;

import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.nio.ByteBuffer;

final class EncodingWriter extends OutputStreamWriter {
	private UpdateCheckThread owner;
	private ByteBuffer buffer;

	EncodingWriter (UpdateCheckThread source, OutputStream out, ByteBuffer buffer) {
		super(out);
		owner = source;
		this.buffer = buffer;
	}
}
