/*
 * sServer is static, so all tests in one JVM share one server and one proxy setting. start must
 * run before the app makes its first request.
 */
package com.talsara;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.function.BooleanSupplier;

import libraryserver.LibraryServer;

/**
 * Starts the local library server of stubs/ with fresh data and points the app's http at it, as the
 * start does; lets a test run the main thread until the app's background work has shown, and
 * read the texts a screen shows and draw it.
 */
public final class TestServer {

	private static LibraryServer sServer;

	public static void start() throws Exception {
		// A server left from an earlier start in the same JVM is stopped first, so each start
		// begins with fresh data.
		if (sServer != null) {
			sServer.stop();
		}
		// Port 0 lets the system choose a free port; the proxy properties then route every
		// plain-http HttpURLConnection through the server, whatever host the URL names.
		sServer = LibraryServer.start(0);
		System.setProperty("http.proxyHost", "127.0.0.1");
		System.setProperty("http.proxyPort", String.valueOf(sServer.getPort()));
	}

	/** Runs the main looper until done holds; fails after ten seconds. */
	public static void waitFor(BooleanSupplier done) throws InterruptedException {
		long end = System.currentTimeMillis() + 10000;
		while (true) {
			// Idling runs the messages worker threads have posted so far; the 20 ms sleep gives
			// those threads time to post more.
			shadowOf(Looper.getMainLooper()).idle();
			if (done.getAsBoolean()) {
				return;
			}
			if (System.currentTimeMillis() > end) {
				throw new AssertionError("timed out waiting");
			}
			Thread.sleep(20);
		}
	}

	/** Draws the activity's screen into a bitmap after the main looper has run, as a device does. */
	public static Bitmap draw(Activity activity) {
		shadowOf(Looper.getMainLooper()).idle();
		View screen = activity.getWindow().getDecorView();
		// The decor view must already be laid out; a zero width or height makes createBitmap
		// throw.
		Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
		screen.draw(new Canvas(bitmap));
		return bitmap;
	}

	/** The texts a view shows, each followed by a newline, in layout order. */
	public static String text(View view) {
		if (view instanceof TextView) {
			return ((TextView) view).getText() + "\n";
		}
		StringBuilder text = new StringBuilder();
		// Example: a layout holding a TextView "A" and a Button "B" gives "A\nB\n", since a Button
		// is a TextView; other views add nothing.
		for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
			text.append(text(((ViewGroup) view).getChildAt(i)));
		}
		return text.toString();
	}
}
