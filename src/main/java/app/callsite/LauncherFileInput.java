/*
 * Opens the file at a given path for byte reading and keeps the Launcher it was passed.
 */
package app.callsite;

import com.esotericsoftware.spine.editor.launcher.Launcher;

import java.io.FileInputStream;
import java.io.FileNotFoundException;

public final class LauncherFileInput extends FileInputStream {
	private Launcher launcher;

	public LauncherFileInput (Launcher source, String entryName)
	throws FileNotFoundException {
		// Throws FileNotFoundException if the path is missing, names a directory, or cannot be
		// opened.
		super(entryName);
		launcher = source;
	}
}
