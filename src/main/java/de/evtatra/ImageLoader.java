package de.evtatra;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.widget.ImageView;

import de.evtatra.detailactivity.DetailActivity;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Lädt Bilder im Hintergrund, hält sie im Speicher und zeigt bis dahin den Platzhalter. Der Aufrufer
 * setzt vorher die URL als Tag des ImageView; ein Bild wird nur gesetzt, wenn der Tag noch stimmt.
 */
public class ImageLoader {

	private static final Map<String, Bitmap> cache = new HashMap<String, Bitmap>();
	private static final ExecutorService loader = Executors.newSingleThreadExecutor();

	public ImageLoader(Context context) {
	}

	public void DisplayImage(final String url, final Activity activity, final ImageView imageView) {
		Bitmap cached;
		synchronized (cache) {
			cached = cache.get(url);
		}
		if (cached != null) {
			imageView.setImageBitmap(cached);
			return;
		}
		imageView.setImageResource(R.drawable.stub);
		if (url == null)
			return;
		loader.submit(new Runnable() {
			public void run() {
				final Bitmap bitmap = DetailActivity.downloadImage(url);
				if (bitmap == null)
					return;
				synchronized (cache) {
					cache.put(url, bitmap);
				}
				activity.runOnUiThread(new Runnable() {
					public void run() {
						if (url.equals(imageView.getTag()))
							imageView.setImageBitmap(bitmap);
					}
				});
			}
		});
	}
}
