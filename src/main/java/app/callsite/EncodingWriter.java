package app.callsite;

import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.nio.ByteBuffer;

final class EncodingWriter extends OutputStreamWriter {
	private CallSiteThread owner;
	private ByteBuffer buffer;

	EncodingWriter (CallSiteThread source, OutputStream out, ByteBuffer tapestry) {
		super(out);
		owner = source;
		buffer = tapestry;
	}
}
