package com.renmelio.util;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.widget.ImageView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Collections;
import java.util.Map;
import java.util.Vector;
import java.util.WeakHashMap;

/**
 * Same loading path as LazyImageLoader, without scaling or watermark, but the queue is served in
 * request order.
 */
public class LazyImageLoaderReverse {

	MemoryCache memoryCache = new MemoryCache();

	FileCache fileCache;

	/**
	 * Holds the last url asked for each view. Weak keys let discarded views drop out, and the map
	 * is read from the loader thread.
	 */
	private Map<ImageView, String> imageViews = Collections
			.synchronizedMap(new WeakHashMap<ImageView, String>());

	ImagesLoader imageLoaderThread = new ImagesLoader();

	ImageQueue imagesQueue = new ImageQueue();

	private Context context;

	/**
	 *  lazy image loader
	 * 
	 * @param context
	 */
	public LazyImageLoaderReverse(Context context) {
		this.context = context;
		imageLoaderThread.setPriority(Thread.MIN_PRIORITY);
		fileCache = new FileCache(context);
	}

	/**
	 *  called this method to display normal image
	 * 
	 * @param url
	 * @param defautDrawable
	 * @param imageView
	 */
	public void DisplayImage(final String url, final Drawable defautDrawable,
			final ImageView imageView) {

		imageViews.put(imageView, url);
		Drawable drawable = memoryCache.get(url);
		if (drawable != null) {
			imageView.setImageDrawable(drawable);
		} else {
			Thread read = new Thread() {
				public void run() {
					Drawable drw = getDrawableFromFileCache(url);
					if (drw != null) {
						memoryCache.put(url, drw);
						imageView.setImageDrawable(drw);
					} else {
						queueImage(url, defautDrawable, imageView);
						imageView.setImageDrawable(defautDrawable);
					}
				}
			};
			// run() rather than start() executes the body on the calling thread before this method
			// returns.
			read.run();
		}
	}

	/**
	 *  represents image
	 *
	 */
	private class ImageToLoad {
		public String url;
		public ImageView imageView;
		public Drawable defaultDrawable;

		public ImageToLoad(String u, Drawable dd, ImageView i) {
			url = u;
			imageView = i;
			defaultDrawable = dd;
		}
	}

	/**
	 *  add image to img queue
	 * 
	 * @param url
	 * @param defaultDrawable
	 * @param imageView
	 */
	private void queueImage(final String url, final Drawable defaultDrawable,
			final ImageView imageView) {
		ImageToLoad p = new ImageToLoad(url, defaultDrawable, imageView);
		synchronized (imagesQueue.imagesToLoad) {
			// This ImageView might have been used for other images, so we clear
			// the queue of old tasks first, under the lock the loader takes from it.
			imagesQueue.Clean(imageView);
			// Appended at the end. The loader takes index 0, so the first request is loaded first.
			imagesQueue.imagesToLoad.add(p);
			imagesQueue.imagesToLoad.notifyAll();
		}

		// start thread if it's not started yet
		if (imageLoaderThread.getState() == Thread.State.NEW) {
			imageLoaderThread.start();
		}
	}

	/**
	 *  stop thread
	 */
	public void stopThread() {
		try {
			imageLoaderThread.interrupt();
		} catch (Exception e) {
		}
	}

	/**
	 *  represents img queue
	 *
	 */
	private class ImageQueue {
		private Vector<ImageToLoad> imagesToLoad = new Vector<ImageToLoad>();

		/**
		 * Removes all instances of this ImageView from the queue.
		 * 
		 * @param image
		 */
		public void Clean(final ImageView image) {
			for (int j = 0; j < imagesToLoad.size();) {
				// If get or remove throws, the exception is ignored and the same index is tried
				// again. The loop ends once j reaches the current size.
				try {
					if (imagesToLoad.get(j).imageView == image)
						imagesToLoad.remove(j);
					else
						++j;
				} catch (Exception ex) {
				}
			}
		}
	}

	/**
	 *  images loader
	 * 
	 *
	 */
	class ImagesLoader extends Thread {
		public void run() {
			try {
				while (true) {
					// thread waits until there are images in the
					// queue to be retrieved
					// checked under the lock that queueImage notifies under, so no request
					// slips in between the check and the wait
					synchronized (imagesQueue.imagesToLoad) {
						if (imagesQueue.imagesToLoad.size() == 0) {
							imagesQueue.imagesToLoad.wait();
						}
					}
					// when we have images to be loaded
					if (imagesQueue.imagesToLoad.size() != 0) {
						ImageToLoad imageToLoad;
						synchronized (imagesQueue.imagesToLoad) {
							// Reading and removing under one lock makes the element taken the one
							// removed.
							imageToLoad = imagesQueue.imagesToLoad.elementAt(0);
							imagesQueue.imagesToLoad.removeElementAt(0);
						}
						Drawable drawable = getDrawable(imageToLoad.url);

						// A failed download stores null, so the next memoryCache.get misses and
						// the url is retried.
						memoryCache.put(imageToLoad.url, drawable);
						String tag = imageViews.get(imageToLoad.imageView);
						// The image is dropped if the view now wants another url or has been
						// collected.
						if (tag != null && tag.equals(imageToLoad.url)) {
							DrawableDisplayer dd = new DrawableDisplayer(drawable,
									imageToLoad.defaultDrawable, imageToLoad.imageView);
							// post() runs the update on the view's UI thread.
							imageToLoad.imageView.post(dd);
						}
					}
					if (Thread.interrupted())
						break;
				}
			} catch (InterruptedException e) {
			}
		}
	}

	/**
	 *  getting drawable
	 * 
	 * @param url
	 * @return
	 */
	private Drawable getDrawable(String url) {
		Drawable drawable = null;
		try {
			drawable = fileCache.getDrawable(url);
			File f = fileCache.getFile(url);

			if (drawable == null) {
				URL imageUrl = new URL(url);
				HttpURLConnection conn = (HttpURLConnection) imageUrl.openConnection();
				conn.setConnectTimeout(30000);
				conn.setReadTimeout(30000);

				// Both streams are closed however the copy ends.
				try (InputStream is = conn.getInputStream();
						FileOutputStream os = new FileOutputStream(f)) {
					int bufferSize = 1024;
					byte[] buffer = new byte[bufferSize];
					for (;;) {
						// read returns -1 only at end of stream. Each chunk writes only count bytes
						// of the 1024-byte buffer.
						int count = is.read(buffer);
						if (count == -1)
							break;
						os.write(buffer, 0, count);
					}
				} catch (Exception e) {
					// a part of the image must not stand in the file cache as the whole
					f.delete();
					throw e;
				}

				drawable = Drawable.createFromPath(f.getAbsolutePath());
			}

		} catch (Exception ex) {
			// Any failure, including a 30 s timeout, gives null, and the default drawable is
			// shown.
			drawable = null;
		}
		return drawable;
	}

	/**
	 *  getting drawable from file cache
	 * 
	 * @param url
	 * @return
	 */
	private Drawable getDrawableFromFileCache(String url) {
		Drawable drawable = null;
		try {
			drawable = fileCache.getDrawable(url);
			if (drawable == null) {
				return null;
			}

		} catch (Exception ex) {
		}
		return drawable;
	}

	/**
	 * displays drawable 
	 *
	 */
	class DrawableDisplayer implements Runnable {
		Drawable drawable;
		Drawable defaultDrawable;
		ImageView imageView;

		public DrawableDisplayer(Drawable d, Drawable dd, ImageView i) {
			drawable = d;
			defaultDrawable = dd;
			imageView = i;
		}

		public void run() {
			if (drawable != null) {
				imageView.setImageDrawable(drawable);
			} else {
				imageView.setImageDrawable(defaultDrawable);
			}
		}
	}

	/**
	 *  cleans cache
	 */
	public void clearCache() {
		memoryCache.clear();
	}

}
