package app.callsite;

import javax.swing.JTextField;

final class LauncherTextField extends JTextField
{
    private LauncherSize owner;
    
    LauncherTextField(final LauncherSize owner, final String s, final int n) {
        super(s, 32);
        this.owner = owner;
        this.owner.launcher.inputTime = 0L;
    }
    
    private static class UnusedMarker
    {
    }
}
