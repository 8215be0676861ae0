/*
 * Base type whose constructor takes a launcher and a name and keeps neither.
 */
package app.callsite;

import com.esotericsoftware.spine.editor.launcher.Launcher;

public class LauncherBase {
	public LauncherBase (Launcher launcher, String name) {
	}
}
