/*
 * Decodes images on a two-thread pool and sets them on the main thread.
 */
package com.soldezo.loader;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.widget.ImageView;

import java.io.InputStream;
import java.net.URL;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Shows a picture from the web in an ImageView: the placeholder first, then the downloaded
 * picture, provided the view's tag still names that url.
 */
public class ImageLoader {
	private ExecutorService executor;
	private Handler handler;

	public ImageLoader(Context context) {
	}

	/**
	 * Must run before displayImage: the executor and handler are created only here.
	 */
	public void init() {
		executor = Executors.newFixedThreadPool(2);
		handler = new Handler(Looper.getMainLooper());
	}

	public void displayImage(final String url, final ImageView view, int placeholder) {
		// The placeholder is set at once on the calling thread, so the view shows it while the
		// download runs.
		view.setImageResource(placeholder);
		executor.execute(new Runnable() {
			@Override
			public void run() {
				Bitmap bitmap = null;
				try (InputStream in = new URL(url).openStream()) {
					bitmap = BitmapFactory.decodeStream(in);
				} catch (Exception e) {
					// Any download or decode failure leaves the placeholder in place.
					return;
				}
				final Bitmap result = bitmap;
				handler.post(new Runnable() {
					@Override
					public void run() {
						// The tag check drops a result whose view was reused for another url in
						// the meantime; a null decode is also skipped.
						if (result != null && url.equals(view.getTag())) {
							view.setImageBitmap(result);
						}
					}
				});
			}
		});
	}
}
