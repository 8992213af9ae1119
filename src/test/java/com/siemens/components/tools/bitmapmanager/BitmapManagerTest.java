/*
 * Tests the bitmap manager against a local HTTP server on the loopback interface. The server
 * serves one 40 by 20 PNG at /poster.png and answers 404 for every other path. Each test gets its
 * own server on a free port, a fresh request counter and a manager initialized with the
 * application. The first test loads into image views and polls until the placeholder animation is
 * replaced. The second calls getBitmap twice and checks that the second result comes from the
 * cache.
 */
package com.siemens.components.tools.bitmapmanager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.os.Looper;
import android.widget.ImageView;

import com.sun.net.httpserver.HttpServer;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.util.concurrent.atomic.AtomicInteger;

import javax.imageio.ImageIO;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** Posters, banners and profile images: loaded over HTTP into their views, with the error image on failure. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class BitmapManagerTest {

	private HttpServer server;
	private String base;
	/**
	 * Counts only hits on /poster.png, so the cache test can prove that the second load sent no
	 * request.
	 */
	private final AtomicInteger posterRequests = new AtomicInteger();

	@Before
	public void startServer() throws Exception {
		// A 40x20 image; its width 40 and height 20 are the values the tests assert on.
		BufferedImage image = new BufferedImage(40, 20, BufferedImage.TYPE_INT_RGB);
		ByteArrayOutputStream png = new ByteArrayOutputStream();
		ImageIO.write(image, "png", png);
		final byte[] body = png.toByteArray();
		// Port 0 lets the system choose a free port, and the base URL reads it back once the
		// server has started.
		server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
		server.createContext("/", exchange -> {
			boolean found = exchange.getRequestURI().getPath().equals("/poster.png");
			if (found) {
				posterRequests.incrementAndGet();
			}
			// A length of -1 sends a response with no body, as the 404 case needs; the 200 case
			// declares the exact PNG length.
			exchange.sendResponseHeaders(found ? 200 : 404, found ? body.length : -1);
			if (found) {
				exchange.getResponseBody().write(body);
			}
			exchange.close();
		});
		server.start();
		base = "http://127.0.0.1:" + server.getAddress().getPort();
		com.siemens.components_srtl.tools.bitmapmanager.BitmapManager.initialize(RuntimeEnvironment.getApplication());
	}

	@After
	public void stopServer() {
		server.stop(0);
	}

	private static Drawable awaitImage(ImageView view) throws InterruptedException {
		// Polls at most 500 times with a 10 ms sleep, about five seconds, while the placeholder
		// animation is still set. Each round idles the main looper so that work posted to it can
		// reach the view. It returns whatever drawable is shown when the image arrives or the
		// rounds run out.
		for (int i = 0; i < 500 && view.getDrawable() instanceof AnimationDrawable; i++) {
			Thread.sleep(10);
			shadowOf(Looper.getMainLooper()).idle();
		}
		return view.getDrawable();
	}

	@Test
	public void imageIsShownAfterThePlaceholderAndAMissingOneGivesTheErrorImage() throws Exception {
		ImageView poster = new ImageView(RuntimeEnvironment.getApplication());
		BitmapManager.getInstance().asyncLoadToImageView(base + "/poster.png", poster);
		// Right after the call the view already holds the animated placeholder, before any network
		// answer.
		assertTrue(poster.getDrawable() instanceof AnimationDrawable);
		Drawable shown = awaitImage(poster);
		assertEquals(40, ((BitmapDrawable) shown).getBitmap().getWidth());

		ImageView missing = new ImageView(RuntimeEnvironment.getApplication());
		BitmapManager.getInstance().asyncLoadToImageView(base + "/missing.png", missing);
		// The 404 path must leave a GradientDrawable in the view, which is what this test expects
		// as the error image.
		assertTrue(awaitImage(missing) instanceof GradientDrawable);
	}

	@Test
	public void backgroundLoadsComeFromTheCacheTheSecondTime() {
		Boolean[] fromCache = new Boolean[1];
		String url = base + "/poster.png";
		// The key and the URL differ only by the cb_icon_ prefix; fromCache is a one-element array
		// that the manager fills as an out-parameter.
		assertEquals(20, BitmapManager.getInstance().getBitmap("cb_icon_" + url, url, fromCache, 1).getHeight());
		assertFalse(fromCache[0]);
		BitmapManager.getInstance().getBitmap("cb_icon_" + url, url, fromCache, 1);
		assertTrue(fromCache[0]);
		// A single request in total shows that the second call was answered without the network.
		assertEquals(1, posterRequests.get());
	}
}
