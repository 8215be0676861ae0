/*
 * Checks crash reporting by where the run fails: a queued LaunchTask has to reach
 * CrashHandler.reportFailure, and a CrashReporter whose send fails has to reach a frame named
 * runtime only when its last flag is true.
 */
package app.callsite;

import static org.junit.jupiter.api.Assertions.*;

import java.util.Arrays;
import org.junit.jupiter.api.Test;

class CrashReportTest {
	@Test void queuedCrashReportReachesTheReportersHiddenCall () {
		LaunchTask task = new LaunchTask(new RuntimeException(), "1.0");
		NoSuchMethodError error = assertThrows(NoSuchMethodError.class, task::run);
		assertTrue(Arrays.stream(error.getStackTrace()).anyMatch(frame -> frame.getClassName().equals(CrashHandler.class.getName()) && frame.getMethodName().equals("reportFailure")));
	}

	@Test void failedReportExitsOnlyWhenAsked () {
		// The report's address is blank, so sending fails; only an exit would reach a hidden call after that.
		assertDoesNotThrow(new CrashReporter(null, null, null, false)::run);
		// Only the true flag leads on to the exit path, so only this reporter throws.
		NoSuchMethodError error = assertThrows(NoSuchMethodError.class, new CrashReporter(null, null, null, true)::run);
		assertTrue(Arrays.stream(error.getStackTrace()).anyMatch(frame -> frame.getMethodName().equals("runtime")));
	}
}
