/*
 * Builds the shared Volley queue and an image loader over it when the process starts, before any
 * activity is created; the static getters hand these out and hold null until this onCreate has
 * run.
 */
package com.fendano.videotubedownloaderpro.application;

import android.app.Application;
import android.graphics.Bitmap;
import android.util.LruCache;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.Volley;

/**
 * Holds the app's one Volley queue and the image loader over it.
 */
public class VideoDownloaderApplication extends Application {
	static RequestQueue queue;
	static ImageLoader imageLoader;

	@Override
	public void onCreate() {
		super.onCreate();
		queue = Volley.newRequestQueue(this);
		imageLoader = new ImageLoader(queue, new ImageLoader.ImageCache() {
			// The default sizeOf counts every entry as one, so this holds at most 50 bitmaps,
			// dropping the least recently used first.
			LruCache<String, Bitmap> cache = new LruCache<String, Bitmap>(50);

			@Override
			public Bitmap getBitmap(String url) {
				return cache.get(url);
			}

			@Override
			public void putBitmap(String url, Bitmap bitmap) {
				cache.put(url, bitmap);
			}
		});
	}

	public static RequestQueue getQueue() {
		return queue;
	}

	public static ImageLoader getImageLoader() {
		return imageLoader;
	}
}
