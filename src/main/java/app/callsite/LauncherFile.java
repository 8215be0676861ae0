/*
 * Represents a file located by a URI and keeps alongside it a reference to a given Launcher.
 */
package app.callsite;

import com.esotericsoftware.spine.editor.launcher.Launcher;

import java.io.File;
import java.net.URI;

public final class LauncherFile extends File {

    private Launcher launcher;

    public LauncherFile(Launcher launcher, URI uri) {
        super(uri);
        this.launcher = launcher;
    }

}
