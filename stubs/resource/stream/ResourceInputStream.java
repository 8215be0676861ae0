package resource.stream;

import java.io.FilterInputStream;
import java.io.InputStream;

/** Stand-in for the build's resource stream wrapper: it hands the bytes on unchanged. */
public class ResourceInputStream extends FilterInputStream {
	public ResourceInputStream (InputStream in) {
		super(in);
	}
}
