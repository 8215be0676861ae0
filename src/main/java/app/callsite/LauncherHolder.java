/*
 * Holds a single Launcher reference, set once by the constructor after the superclass is
 * initialized.
 */
package app.callsite;

import com.esotericsoftware.spine.editor.launcher.Launcher;

public final class LauncherHolder extends CallSiteBridge2 {
    private Launcher launcher;

    public LauncherHolder(final Launcher launcher) {
        super();
        this.launcher = launcher;
    }
}
