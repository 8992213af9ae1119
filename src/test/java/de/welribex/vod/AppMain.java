package de.welribex.vod;

import java.io.File;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;

import android.content.res.Resources;

import de.welribex.backend.BackendServer;
import de.welribex.vod.activity.MainActivity;

/**
 * Starts the app: the backend stand-in on loopback at the address of the app's server settings,
 * then MainActivity under Robolectric (the host here). Prints what the screen shows and writes a
 * screenshot. Run with {@code mvn -q test-compile exec:java} (arguments: seconds to run, PNG file).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppMain {

	/** Robolectric loads this class anew for the run, so the arguments go there as system properties. */
	public static void main(String[] args) {
		// Both arguments are optional. Without them, run() uses 8 seconds and target/screen.png.
		if (args.length > 0)
			System.setProperty("appmain.seconds", args[0]);
		if (args.length > 1)
			System.setProperty("appmain.png", args[1]);
		Result result = new JUnitCore().run(AppMain.class);
		for (org.junit.runner.notification.Failure failure : result.getFailures())
			System.out.println(failure.getTrace());
		// The exit code tells a calling script whether the run failed.
		System.exit(result.wasSuccessful() ? 0 : 1);
	}

	@Test
	public void run() throws Exception {
		int seconds = Integer.parseInt(System.getProperty("appmain.seconds", "8"));
		File png = new File(System.getProperty("appmain.png", "target/screen.png"));
		Resources r = org.robolectric.RuntimeEnvironment.getApplication().getResources();
		// Unlike the tests, which take a free port, this uses the fixed port from the app's
		// resources, because the app's server settings point there.
		BackendServer server = new BackendServer(Integer.parseInt(r.getString(R.string.server_port)),
				BackendServer.defaultDataFile(), r.getString(R.string.server_interface)).start();
		try {
			MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().visible().get();
			// The loop runs seconds × 10 rounds of 100 ms. For example, 8 s gives 80 rounds. Each
			// round advances both real time (for background threads) and looper time.
			for (int i = 0; i < seconds * 10; i++) {
				Thread.sleep(100);
				ShadowLooper.idleMainLooper(100, java.util.concurrent.TimeUnit.MILLISECONDS);
			}
			System.out.println("Screen: " + ScreenReport.topFragment(activity));
			for (String text : ScreenReport.visibleTexts(activity))
				System.out.println("  " + text);
			// getAbsoluteFile gives a bare name like "screen.png" a parent directory, so mkdirs
			// has something to create.
			png.getAbsoluteFile().getParentFile().mkdirs();
			ScreenReport.screenshot(activity, png);
			System.out.println("Screenshot: " + png.getPath());
		} finally {
			// Stopping in finally frees the port even when startup or the screenshot fails.
			server.stop();
		}
	}
}
