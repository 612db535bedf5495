package com.renmelio.util;

import android.app.Activity;
import android.content.Context;
import android.graphics.Matrix;
import android.graphics.drawable.Drawable;
import android.view.Display;
import android.view.Surface;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;

import com.renmelio.core.AnjiApplication;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Collections;
import java.util.Map;
import java.util.Stack;
import java.util.WeakHashMap;

/**
 * Loads images for ImageViews from a memory cache, then a file cache, then one background download
 * thread that serves the newest request first.
 */
public class LazyImageLoader {

	MemoryCache memoryCache = new MemoryCache();

	FileCache fileCache;

	/**
	 * Holds the last url asked for each view. Weak keys let discarded views drop out, and the
	 * synchronized wrapper covers reads from the loader thread.
	 */
	private Map<ImageView, String> imageViews = Collections
			.synchronizedMap(new WeakHashMap<ImageView, String>());

	ImagesLoader imageLoaderThread = new ImagesLoader();

	ImageQueue imagesQueue = new ImageQueue();

	private Context context;

	private boolean needResizing = false;

	private Activity activity;

	/**
	 * lazy image loader
	 * 
	 * @param context
	 */
	public LazyImageLoader(Context context) {
		this.context = context;
		// Lowest priority so that downloads yield to the UI thread. The thread itself is started
		// by the first queued image.
		imageLoaderThread.setPriority(Thread.MIN_PRIORITY);
		fileCache = new FileCache(context);
	}

	/**
	 * called this method to display scaled image
	 * 
	 * @param activity
	 * @param url
	 * @param defautDrawable
	 * @param imageView
	 * @param watermarkView
	 */
	public void DisplayScaledDrawable(final Activity activity, final String url,
			final Drawable defautDrawable, final ImageView imageView,
			final ImageView watermarkView) {
		if (watermarkView != null) watermarkView.setVisibility(View.VISIBLE);
		// These fields are shared by all requests. DrawableDisplayer reads them when a download
		// finishes, so the latest call decides whether a queued image is scaled.
		this.activity = activity;
		needResizing = true;
		// The url is recorded before any lookup, so a later download for an older url of this view
		// is not shown.
		imageViews.put(imageView, url);
		Drawable drawable = memoryCache.get(url);
		if (drawable != null) {
			Matrix matrix = resetImage(activity, imageView, drawable, watermarkView);
			AnjiApplication.isScaled = true;
			AnjiApplication.matrix = matrix;
		} else {
			Thread read = new Thread() {
				public void run() {
					Drawable drw = getDrawableFromFileCache(url);
					if (drw != null) {
						memoryCache.put(url, drw);
						Matrix matrix = resetImage(activity, imageView, drw, watermarkView);
						AnjiApplication.isScaled = true;
						AnjiApplication.matrix = matrix;
					} else {
						queueImage(url, defautDrawable, imageView, watermarkView);
						imageView.setImageDrawable(defautDrawable);
					}
				}
			};
			// run() rather than start() executes the body on the calling thread, so the file cache
			// read and the view update finish before this method returns.
			read.run();
		}
	}

	/**
	 * Scales the image to the screen width and centres it on the screen
	 * 
	 * @param activity
	 * @param imageView
	 * @param drawable
	 * @param watermarkView
	 * @return the applied matrix, or null when there is no drawable
	 */
	public Matrix resetImage(final Activity activity, final ImageView imageView,
			final Drawable drawable, final ImageView watermarkView) {
		Matrix matrix = null;
		// The watermark is hidden here even when the drawable is null.
		if (watermarkView != null) watermarkView.setVisibility(View.GONE);
		if (drawable != null) {
			imageView.setImageDrawable(drawable);
			final Display display = ((WindowManager) activity
					.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
			final int rotation = display.getOrientation();
			final boolean isPortrait = rotation == Surface.ROTATION_0
					|| rotation == Surface.ROTATION_180;

			float scaleWidth = 1;
			matrix = new Matrix();
			// Post operations apply after earlier ones: a point is moved by one pixel, then
			// scaled, then moved by the centring offset.
			matrix.setTranslate(1f, 1f);
			if (isPortrait) {
				// Both orientations scale by screen width over image width, e.g. 720 / 360 gives
				// 2.0.
				scaleWidth = (float) activity.getWindowManager()
						.getDefaultDisplay().getWidth()
						/ drawable.getIntrinsicWidth();
				matrix.postScale(scaleWidth, scaleWidth);
				imageView.setImageMatrix(matrix);
			} else {
				scaleWidth = (float) activity.getWindowManager()
						.getDefaultDisplay().getWidth()
						/ drawable.getIntrinsicWidth();
				matrix.postScale(scaleWidth, scaleWidth);
				imageView.setImageMatrix(matrix);
			}

			// These offsets put the scaled image's centre on the screen centre. Height also uses
			// the width scale, which keeps the aspect ratio. For a 720x1280 screen, a 360x400
			// image and scale 2.0, x = 360 - 360 = 0 and y = 640 - 400 = 240.
			final float xTrans = ((float) activity.getWindowManager().getDefaultDisplay().getWidth() / 2)
					- ((float) drawable.getIntrinsicWidth() * scaleWidth) / 2;
			final float yTrans = ((float) activity.getWindowManager()
					.getDefaultDisplay().getHeight() / 2)
					- ((float) drawable.getIntrinsicHeight() * scaleWidth) / 2;
			matrix.postTranslate(xTrans, yTrans);
			imageView.setImageMatrix(matrix);
		}
		return matrix;
	}

	/**
	 * called this method to display normal image
	 * 
	 * @param url
	 * @param defautDrawable
	 * @param imageView
	 */
	public void DisplayImage(final String url, final Drawable defautDrawable,
			final ImageView imageView) {

		needResizing = false;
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
						queueImage(url, defautDrawable, imageView, null);
						imageView.setImageDrawable(defautDrawable);
					}
				}
			};
			read.run();
		}
	}

	private class ImageToLoad {
		public String url;
		public ImageView imageView;
		public Drawable defaultDrawable;
		public ImageView watermarkView;

		public ImageToLoad(final String u,
		                   final Drawable dd,
		                   final ImageView i,
		                   final ImageView watermarkView) {
			url = u;
			this.imageView = i;
			defaultDrawable = dd;
			this.watermarkView = watermarkView;
		}
	}

	/**
	 * queue image
	 * 
	 * @param url
	 * @param defaultDrawable
	 * @param imageView
	 * @param watermarkView
	 */
	private void queueImage(final String url,
	                        final Drawable defaultDrawable,
	                        final ImageView imageView,
	                        final ImageView watermarkView) {
		ImageToLoad p = new ImageToLoad(url, defaultDrawable, imageView, watermarkView);
		// Push and notify under the same lock the loader waits on, so a waiting loader wakes.
		synchronized (imagesQueue.imagesToLoad) {
			// This ImageView might have been used for other images, so we clear
			// the queue of old tasks first, under the lock the loader takes from it.
			imagesQueue.Clean(imageView);
			imagesQueue.imagesToLoad.push(p);
			imagesQueue.imagesToLoad.notifyAll();
		}

		// start thread if it's not started yet
		if (imageLoaderThread.getState() == Thread.State.NEW) {
			imageLoaderThread.start();
		}
	}

	/**
	 * stop thread
	 */
	public void stopThread() {
		try {
			imageLoaderThread.interrupt();
		} catch (Exception e) {
		}
	}

	/**
	 * pop() takes from the top, so the most recent request is loaded first.
	 */
	private class ImageQueue {
		private Stack<ImageToLoad> imagesToLoad = new Stack<ImageToLoad>();

		/**
		 * Removes all instances of this ImageView from the queue.
		 * 
		 * @param image
		 */
		public void Clean(final ImageView image) {
			// j advances only when nothing is removed, because remove shifts the later items down
			// into slot j.
			for (int j = 0; j < imagesToLoad.size();) {
				if (imagesToLoad.get(j).imageView == image) {
					imagesToLoad.remove(j);
				} else {
					++j;	
				}
			}
		}
	}

	/**
	 * images loader
	 * 
	 */
	class ImagesLoader extends Thread {
		/**
		 * The loop ends on interrupt in one of two ways: wait() throws, or interrupted() sees and
		 * clears the flag after an item.
		 */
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
							imageToLoad = imagesQueue.imagesToLoad.pop();
						}
						Drawable drawable = getDrawable(imageToLoad.url);

						// A failed download stores null, so the next memoryCache.get misses and
						// the url is tried again.
						memoryCache.put(imageToLoad.url, drawable);
						String tag = imageViews.get(imageToLoad.imageView);
						// The image is dropped if the view has since been asked for another url or
						// has been collected.
						if (tag != null && tag.equals(imageToLoad.url)) {
							DrawableDisplayer dd = new DrawableDisplayer(drawable,
									imageToLoad.defaultDrawable, imageToLoad.imageView,
									imageToLoad.watermarkView);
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
	 * download and retrieving drawable
	 * 
	 * @param url
	 * @return
	 */
	private Drawable getDrawable(String url) {
		Drawable drawable = null;
		try {
			// The file cache is checked first; the network is used only when it has nothing for
			// this url.
			drawable = fileCache.getDrawable(url);
			File f = fileCache.getFile(url);

			if (drawable == null) {
				URL imageUrl = new URL(url);
				HttpURLConnection conn = (HttpURLConnection) imageUrl
						.openConnection();
				conn.setConnectTimeout(30000);
				conn.setReadTimeout(30000);

				// Bytes go to the cache file first and are then decoded from that path, so later
				// file cache lookups find them. Both streams are closed however the copy ends.
				try (InputStream is = conn.getInputStream();
						FileOutputStream os = new FileOutputStream(f)) {
					int bufferSize = 1024;
					byte[] buffer = new byte[bufferSize];
					for (;;) {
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
			// Any failure, including a 30 s connect or read timeout, gives null, and the default
			// drawable is shown.
			drawable = null;
		}
		return drawable;
	}

	/**
	 * get drawable from file cache
	 * 
	 * @param url
	 * @return
	 */
	private Drawable getDrawableFromFileCache(final String url) {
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
	 *  displays drawable, scaled when resizing is needed
	 * 
	 */
	class DrawableDisplayer implements Runnable {
		Drawable drawable;
		Drawable defaultDrawable;
		ImageView imageView;
		ImageView watermarkView;

		public DrawableDisplayer(final Drawable d,
		                         final Drawable dd,
		                         final ImageView i,
		                         final ImageView watermarkView) {
			drawable = d;
			defaultDrawable = dd;
			imageView = i;
			this.watermarkView = watermarkView;
		}

		public void run() {
			if (drawable != null) {
				// needResizing is read at display time, not at queue time.
				if (needResizing) {
					final Matrix matrix = resetImage(activity, imageView, drawable,
							watermarkView);
					AnjiApplication.isScaled = true;
					AnjiApplication.matrix = matrix;
				} else
					imageView.setImageDrawable(drawable);
			} else {
				imageView.setImageDrawable(defaultDrawable);
			}
		}
	}

	/**
	 * clear cache
	 */
	public void clearCache() {
		memoryCache.clear();
	}

}
