/*
 * Loads one image per call on a new thread and posts the result through a Handler on the main
 * looper, because an ImageView may only be changed on the main thread. The static loader is also
 * used by AsyncDrawableLoader.
 */
package com.talsara.webimage;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.util.Log;
import android.widget.ImageView;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Shows a placeholder in an ImageView, then replaces it with the image read from a URL on a
 * worker thread. A failed load leaves the placeholder.
 */
public class AsynImageLoader {
	private static final String TAG = "AsynImageLoader";
	private Handler mHandler;

	public AsynImageLoader(Context context) {
		mHandler = new Handler(context.getMainLooper());
	}

	public void showImageAsyn(final ImageView imageView, final String url, int resId) {
		// The placeholder is set synchronously before the thread starts, so the view shows it at
		// once, before any network work.
		imageView.setImageResource(resId);
		new Thread() {
			@Override
			public void run() {
				final Bitmap bitmap = loadImageFromUrl(url);
				if (bitmap != null) {
					mHandler.post(new Runnable() {
						@Override
						public void run() {
							imageView.setImageBitmap(bitmap);
						}
					});
				}
			}
		}.start();
	}

	/** The image at imageUrl, or null when it can't be read. */
	static Bitmap loadImageFromUrl(String imageUrl) {
		try {
			HttpURLConnection conn = (HttpURLConnection) new URL(imageUrl).openConnection();
			conn.setRequestMethod("GET");
			// Any status other than 200 gives null without reading the body; decodeStream also
			// returns null for data it can't decode.
			if (conn.getResponseCode() == HttpURLConnection.HTTP_OK) {
				InputStream is = conn.getInputStream();
				try {
					return BitmapFactory.decodeStream(is);
				} finally {
					is.close();
				}
			}
		} catch (Exception e) {
			Log.e(TAG, "load image error: " + e);
		}
		return null;
	}
}
