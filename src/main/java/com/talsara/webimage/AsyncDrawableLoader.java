/*
 * Returns a still-held cached image at once. Otherwise it starts a worker thread that loads the
 * image through AsynImageLoader, and a Handler bound to the caller's looper stores the result and
 * calls back. When loadDrawable is always called from one thread, the map is only read and written
 * on that thread.
 */
package com.talsara.webimage;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Message;

import java.lang.ref.SoftReference;
import java.util.HashMap;

/**
 * Loads list-row images on worker threads and keeps them by URL. The callback runs on the thread
 * that called loadDrawable, with the same URL string, so a row can find its view by tag.
 */
public class AsyncDrawableLoader {
	private HashMap<String, SoftReference<Drawable>> mImageCache = new HashMap<String, SoftReference<Drawable>>();

	/**
	 * Returns the cached Drawable for imageUrl, or null after starting a load whose result (null on
	 * failure) is passed to imageCallback.
	 */
	public Drawable loadDrawable(final String imageUrl, final ImageCallback imageCallback) {
		// The garbage collector may clear a SoftReference under memory pressure; an entry whose
		// image is gone falls through to a fresh load.
		if (mImageCache.containsKey(imageUrl)) {
			Drawable drawable = mImageCache.get(imageUrl).get();
			if (drawable != null) {
				return drawable;
			}
		}
		// The no-argument Handler binds to the calling thread's Looper, so that thread must have
		// one or the constructor throws.
		final Handler handler = new Handler() {
			@Override
			public void handleMessage(Message message) {
				// Failed loads aren't cached, so the next call for that URL tries again.
				if (message.obj != null) {
					mImageCache.put(imageUrl, new SoftReference<Drawable>((Drawable) message.obj));
				}
				imageCallback.imageLoaded((Drawable) message.obj, imageUrl);
			}
		};
		new Thread() {
			@Override
			public void run() {
				handler.sendMessage(handler.obtainMessage(0, loadImageFromUrl(imageUrl)));
			}
		}.start();
		return null;
	}

	private static Drawable loadImageFromUrl(String imageUrl) {
		Bitmap bitmap = AsynImageLoader.loadImageFromUrl(imageUrl);
		if (bitmap == null) {
			return null;
		}
		// Drawn at the bitmap's own density, the intrinsic size is the image's pixel size.
		BitmapDrawable drawable = new BitmapDrawable(bitmap);
		drawable.setTargetDensity(bitmap.getDensity());
		return drawable;
	}

	public interface ImageCallback {
		public void imageLoaded(Drawable imageDrawable, String imageUrl);
	}
}
