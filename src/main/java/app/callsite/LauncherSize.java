/*
 * Dimension for the launcher whose construction also gives the launcher a new 32-column input
 * field owned by this object.
 */
package app.callsite;

import com.esotericsoftware.spine.editor.launcher.Launcher;

import java.awt.Dimension;

public final class LauncherSize extends Dimension
{
    final Launcher launcher;
    
    public LauncherSize(final Launcher launcher, final int width, final int height) {
        super(width, height);
        this.launcher = launcher;
        this.launcher.inputField = new LauncherTextField(this, "", 32);
    }
}
