/*
 * DataInputStream that reads from a supplied stream and holds a SslContextLoader reference.
 */
package app.callsite;

import java.io.DataInputStream;
import java.io.InputStream;

final class SettingsDataInput extends DataInputStream {
    private SslContextLoader config;

    SettingsDataInput(SslContextLoader config, InputStream stream) {
        // All reads go to this wrapped stream.
        super(stream);
        this.config = config;
    }
}
