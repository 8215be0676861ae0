package app.callsite;

import java.io.DataInputStream;
import java.io.InputStream;

final class SettingsDataInput extends DataInputStream {
    private ConfigMarker config;

    SettingsDataInput(ConfigMarker config, InputStream stream) {
        super(stream);
        this.config = config;
    }

    private static class Marker {
    }
}
