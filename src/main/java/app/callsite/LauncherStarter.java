/*
 * Runnable that constructs a new Launcher when run, holding the given LaunchFallback.
 */
package app.callsite;

import com.esotericsoftware.spine.editor.launcher.Launcher;

final class LauncherStarter implements Runnable {
	private LaunchFallback owner;

	LauncherStarter (LaunchFallback source) {
		owner = source;
	}

	@Override public final void run() {
		// The instance is not stored, so any effect comes from the constructor itself.
		new Launcher();
	}
}
