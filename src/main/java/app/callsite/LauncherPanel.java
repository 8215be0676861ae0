/*
 * Builds a NinePatch panel from a Launcher and text, also keeping the launcher.
 */
package app.callsite;

import com.esotericsoftware.spine.editor.launcher.Launcher;

public class LauncherPanel extends NinePatch {
    private Launcher launcher;

    public LauncherPanel(Launcher launcher, String text) {
        super(launcher, text);
        this.launcher = launcher;
    }
}
