/*
 * When run, passes the stored error and version to CrashHandler.reportFailure with a null first
 * argument and true.
 */
package app.callsite;

final class LaunchTask implements Runnable {
	private Throwable error;
	private String version;

	LaunchTask (Throwable error, String version) {
		this.error = error;
		this.version = version;
	}

	@Override public final void run() {
		CrashHandler.reportFailure(null, error, version, true);
	}
}
