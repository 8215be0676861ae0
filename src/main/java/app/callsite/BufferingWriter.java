/*
 * Buffers characters written to another Writer, and keeps a reference to an UpdateCheckThread and
 * a ByteBuffer alongside.
 */
package app.callsite;

import java.io.BufferedWriter;
import java.io.Writer;
import java.nio.ByteBuffer;

final class BufferingWriter extends BufferedWriter {
	private UpdateCheckThread owner;
	private ByteBuffer buffer;

	BufferingWriter (final UpdateCheckThread source, final Writer out,
	final int initialSize, final ByteBuffer buffer) {
		// BufferedWriter throws IllegalArgumentException when initialSize is zero or less.
		super(out, initialSize);
		owner = source;
		this.buffer = buffer;
	}
}
