/*
 * Checks that flushing TeeOutputStream passes the flush on to its second stream.
 */
package app.callsite;

import static org.junit.jupiter.api.Assertions.*;

import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import org.junit.jupiter.api.Test;

class TeeOutputStreamTest {
	@Test void flushReachesTheBufferedLog () throws Exception {
		ByteArrayOutputStream log = new ByteArrayOutputStream();
		BufferedOutputStream buffered = new BufferedOutputStream(log);
		// Three bytes fit well inside the buffer's default capacity, so the log stays empty unless
		// the flush is passed on.
		buffered.write(new byte[] {1, 2, 3});
		new TeeOutputStream(new ByteArrayOutputStream(), buffered).flush();
		assertArrayEquals(new byte[] {1, 2, 3}, log.toByteArray());
	}
}
