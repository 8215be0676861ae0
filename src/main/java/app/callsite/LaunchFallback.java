/*
 * When run, queues a LauncherStarter wrapping this instance on the AWT event thread.
 */
package app.callsite;

import java.awt.EventQueue;

public final class LaunchFallback implements Runnable {
	@Override public final void run() {
		EventQueue.invokeLater(new LauncherStarter(this));
	}
}
