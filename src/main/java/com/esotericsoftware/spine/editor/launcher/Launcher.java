/*
 * Builds the launcher window: a fixed-size Swing component that paints four toolbar buttons, an
 * optional status line and an eased progress bar, inside a frame that also holds a text field. The
 * constructor works in a set order: skins and font first, then buttons and frame, then two 16 ms
 * timer tasks, then the SSL context, the update check and a launch thread. The public fields are
 * state that those helper objects are handed through `this`. `main` takes the single-instance
 * lock, redirects logs and only then runs the fallback launch.
 */
package com.esotericsoftware.spine.editor.launcher;

import app.callsite.CrashHandler;
import app.callsite.EasingCurve;
import app.callsite.FrameTicker;
import app.callsite.InstanceLock;
import app.callsite.LaunchFallback;
import app.callsite.LaunchThread;
import app.callsite.LauncherEntry;
import app.callsite.LauncherFrame;
import app.callsite.LauncherHost;
import app.callsite.LauncherItem;
import app.callsite.LauncherPanel;
import app.callsite.LauncherRunner;
import app.callsite.LauncherSize;
import app.callsite.LauncherTimerTask;
import app.callsite.LauncherWindow;
import app.callsite.NinePatch;
import app.callsite.QuitButton;
import app.callsite.SslContextLoader;
import app.callsite.StepTicker;
import app.callsite.StringDecoder;
import app.callsite.ToolbarButton;
import app.callsite.UpdateCheckTask;
import app.callsite.UpdateCheckWidget;

import java.awt.BorderLayout;
import java.awt.EventQueue;
import java.awt.Font;
import java.awt.Graphics;
import java.util.Timer;
import java.util.concurrent.atomic.AtomicBoolean;
import javax.swing.JComponent;
import javax.swing.JFrame;
import javax.swing.JTextField;

public class Launcher extends JComponent {
	public static class Options {
		public boolean verbose;
		public String extraValue, override;
	}

	public static class Flags {
		public boolean exitOnCrash;
	}

	public static Options options = new Options();
	public static Flags flags = new Flags();
	/**
	 * Assigned in the constructor, so it always holds the most recently constructed Launcher.
	 */
	public static Launcher instance;
	public static String version;
	public static boolean a, sharedDirectories, enabled, fastMode, ready, offline, cancelled;

	public LauncherFrame frame;
	public JTextField inputField;
	public long inputTime;
	public Timer timer;
	public String downloadUrl, lastUrl, clientId, message, lastCheckTime;
	public boolean working, hasPending, useLocalCopy, busy, idle, forceUpdate, paintPending;
	public AtomicBoolean running;
	public int repaint, originX, originY, fontHeight;
	public float offset, progress;
	public Font font;
	public NinePatch normalImage, hoverImage, pressedImage;

	private final EasingCurve curve;
	private final ToolbarButton[] buttons;

	public Launcher () {
		// Set before anything else, so the static reference is already in place while the helpers
		// below are built with `this`.
		instance = this;
		timer = new Timer();

		normalImage = new LauncherPanel(this, StringDecoder.decode(""));
		hoverImage = new LauncherEntry(this, StringDecoder.decode(""));
		pressedImage = new LauncherItem(this, StringDecoder.decode(""));
		font = new Font(StringDecoder.decode(""), Font.PLAIN, 12);
		// Measured from the font just created, so this line has to stay after it.
		fontHeight = getFontMetrics(font).getHeight();

		// Each button's class fixes where it stands.
		buttons = new ToolbarButton[] {new LauncherHost(this, StringDecoder.decode(""), 0, 0, 0, 0),
			new QuitButton(this, StringDecoder.decode(""), 0, 0, 0, 0),
			new LauncherWindow(this, StringDecoder.decode(""), 0, 0, 0, 0),
			new UpdateCheckWidget(this, StringDecoder.decode(""), 0, 0, 0, 0)};

		// 386 wide leaves a 10 pixel margin on each side of the 366 pixel progress bar drawn at x
		// 10 (10 + 366 + 10 = 386).
		setPreferredSize(new LauncherSize(this, 386, 316));
		frame = new LauncherFrame(this, StringDecoder.decode(""));
		// DISPOSE_ON_CLOSE only releases the frame; the JVM does not exit while the timer thread
		// or other non-daemon threads still run.
		frame.setDefaultCloseOperation(JFrame.DISPOSE_ON_CLOSE);
		frame.setResizable(false);
		frame.add(this);
		frame.add(inputField, BorderLayout.SOUTH);
		frame.pack();
		frame.setLocationRelativeTo(null);
		EventQueue.invokeLater(new LauncherRunner(this));

		curve = new EasingCurve(2, 3);
		// Both tasks share the one Timer thread, so they never overlap each other but do run off
		// the event thread. They start at once and repeat every 16 ms, about 62 times a second.
		timer.scheduleAtFixedRate(new LauncherTimerTask(this, new FrameTicker(this, 60)), 0, 16);
		timer.scheduleAtFixedRate(new LauncherTimerTask(this, new StepTicker(this, 60)), 0, 16);

		new SslContextLoader(this, StringDecoder.decode(""), StringDecoder.decode("").toCharArray());
		// Set before the update check is scheduled, so that task already sees these values when it
		// starts at once on the timer thread.
		working = true;
		hasPending = true;
		timer.schedule(new UpdateCheckTask(this, 10000, 10000), 0);
		new LaunchThread(this, StringDecoder.decode(""), StringDecoder.decode("")).start();
	}

	@Override protected void paintComponent (Graphics g) {
		// Shifting the origin moves buttons, message and bar together, so none of the fixed
		// coordinates below need originX or originY.
		g.translate(originX, originY);
		g.setFont(font);
		for (ToolbarButton button : buttons)
			button.paint(g);
		// The status line at y 260 sits just above the bar at y 270 and is skipped while message
		// is null.
		if (message != null) g.drawString(message, 10, 260);
		// The width scales with the curve's value: a value of 0.5 gives 183 pixels, and the int
		// cast truncates fractions toward zero.
		g.fillRect(10, 270, (int)(366 * curve.evaluate(progress)), 4);
	}

	public static void main (String[] args) {
		// No arguments gives null; arguments {"a", "b"} give "a b".
		InstanceLock.acquire(args.length == 0 ? null : String.join(" ", args));
		CrashHandler.redirectLogs();
		new LaunchFallback().run();
	}
}
