/*
 * Final LauncherPanel subclass that hands its launcher and name to the superclass constructor,
 * also keeping the launcher itself.
 */
package app.callsite;

import com.esotericsoftware.spine.editor.launcher.Launcher;

public final class LauncherItem extends LauncherPanel {

    private Launcher launcher;

    public LauncherItem(Launcher launcher, String name) {
        super(launcher, name);
        this.launcher = launcher;
    }
}
