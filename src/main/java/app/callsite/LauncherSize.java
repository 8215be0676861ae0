package app.callsite;

import com.esotericsoftware.spine.editor.launcher.Launcher;

import java.awt.Dimension;

public final class LauncherSize extends Dimension
{
    final Launcher launcher;
    
    public LauncherSize(final Launcher launcher, final int n, final int n2) {
        super(n, n2);
        this.launcher = launcher;
        this.launcher.inputField = new LauncherTextField(this, "", 32);
    }
    
    private static class Placeholder
    {
    }
}
