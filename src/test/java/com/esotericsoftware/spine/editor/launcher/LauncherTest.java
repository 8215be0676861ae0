/*
 * Runs the launcher's entry paths and identifies where each one fails by the first stack frame
 * that belongs to the program.
 */
package com.esotericsoftware.spine.editor.launcher;

import static org.junit.jupiter.api.Assertions.*;

import app.callsite.LaunchFallback;
import java.awt.EventQueue;
import java.util.Arrays;
import java.util.concurrent.atomic.AtomicReference;
import org.junit.jupiter.api.Test;

/** The program's hidden call sites are blank, so each path ends at its first one with a NoSuchMethodError. */
class LauncherTest {
	/**
	 * Scans from the top of the stack, so the frame returned is the innermost program frame. Gives
	 * null when no frame comes from either package.
	 */
	static StackTraceElement firstProgramFrame (Throwable error) {
		for (StackTraceElement frame : error.getStackTrace())
			if (frame.getClassName().startsWith("app.callsite.") || frame.getClassName().startsWith(Launcher.class.getPackageName()))
				return frame;
		return null;
	}

	@Test void mainStopsAtTheSingleInstanceLocksFirstHiddenCall () {
		// An empty array makes main hand a null argument string to the lock.
		NoSuchMethodError error = assertThrows(NoSuchMethodError.class, () -> Launcher.main(new String[0]));
		assertEquals("app.callsite.InstanceLock", firstProgramFrame(error).getClassName());
		assertTrue(Arrays.stream(error.getStackTrace()).anyMatch(frame -> frame.getMethodName().equals("acquire")));
	}

	@Test void startOnTheEventThreadStopsAtTheFirstSkinsHiddenCall () throws Exception {
		AtomicReference<Throwable> thrown = new AtomicReference<>();
		// Errors thrown by queued event tasks go to the event thread's uncaught handler, so the
		// handler is installed on that thread and captures the error there.
		EventQueue.invokeAndWait(() -> Thread.currentThread().setUncaughtExceptionHandler((thread, error) -> thrown.set(error)));
		new LaunchFallback().run();
		// The event queue runs tasks in order, so waiting on an empty task ensures that any work
		// queued earlier has already run.
		EventQueue.invokeAndWait(() -> {});
		assertInstanceOf(NoSuchMethodError.class, thrown.get());
		assertEquals("app.callsite.NinePatch", firstProgramFrame(thrown.get()).getClassName());
		// Confirms that the failure happened while the Launcher constructor was running, and not
		// in later event work.
		assertTrue(Arrays.stream(thrown.get().getStackTrace()).anyMatch(frame -> frame.getClassName().equals(Launcher.class.getName()) && frame.getMethodName().equals("<init>")));
	}
}
