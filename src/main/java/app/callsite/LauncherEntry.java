/*
 * Final LauncherPanel subclass that hands its launcher and name to the superclass constructor,
 * also keeping the launcher itself.
 */
package app.callsite;

import com.esotericsoftware.spine.editor.launcher.Launcher;

public final class LauncherEntry extends LauncherPanel {

    private Launcher launcher;

    public LauncherEntry(Launcher launcher, String name) {
        super(launcher, name);
        this.launcher = launcher;
    }
}
