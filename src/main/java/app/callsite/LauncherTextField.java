/*
 * Text field whose construction resets its owner's launcher inputTime to zero.
 */
package app.callsite;

import javax.swing.JTextField;

final class LauncherTextField extends JTextField
{
    private LauncherSize owner;
    
    LauncherTextField(final LauncherSize owner, final String text, final int columns) {
        super(text, columns);
        this.owner = owner;
        this.owner.launcher.inputTime = 0L;
    }
}
