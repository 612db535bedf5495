/*
 * Shows a list of media items as a full-screen image viewer that steps forward and backward
 * through the list, wrapping at both ends, when the user swipes or taps the previous and next
 * buttons. Three ImageView slots inside a ViewFlipper are reused in rotation, so each step loads
 * the next photo into the slot about to be shown. currentIndex tracks the list position and
 * currentView tracks the slot. The index is stored in SharedPreferences on pause and reset to 0 on
 * destroy. Touches the gesture detector does not consume are passed to the inherited zoom and pan
 * handling, and resetImage restores the fit-to-width matrix. Share sends the photo URL as text,
 * and save copies the cached file to external storage and asks the media scanner to index it.
 */
package com.renmelio.forms;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Matrix;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.view.Display;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.Surface;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ViewFlipper;

import com.renmelio.R;
import com.renmelio.core.AnjiApplication;
import com.renmelio.data.MediaItem;
import com.renmelio.ui.touch.TouchActivity;
import com.renmelio.util.FileCache;
import com.renmelio.util.Log;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;

public class ImagePlayer extends TouchActivity {

	/**
	 * onCreate reads the list from this extra and uses it without a null check. It must be
	 * non-empty, because maxIndex is size minus 1 and the position is used directly as a get()
	 * index.
	 */
	public final static String PARAMETER_MEDIAS = "com.renmelio.forms.ImagePlayer.medias"; // ArrayList<MediaItem>
	public final static String PARAMETER_POSITION = "com.renmelio.forms.ImagePlayer.position"; // int position

	private Context context;
	private Activity activity;
	private ArrayList<MediaItem> medias;

	private int position = 0;
	private ViewFlipper viewFlipper;
	private Animation slideLeftIn;
	private Animation slideLeftOut;
	private Animation slideRightIn;
	private Animation slideRightOut;
	private Drawable defaultDrawable;

	/**
	 * Thresholds are in pixels and pixels per second. A fling counts only if it moves more than
	 * 120 px horizontally, drifts no more than 250 px vertically, and moves faster than 400 px/s
	 * horizontally.
	 */
	private static final int SWIPE_MIN_DISTANCE = 120;
	private static final int SWIPE_MAX_OFF_PATH = 250;
	private static final int SWIPE_THRESHOLD_VELOCITY = 400;

	/**
	 * Slot shown by the ViewFlipper: 0 is R.id.zero, 1 is R.id.one and 2 is R.id.two. flipNext
	 * cycles it 0→1→2→0 and flipPrevious cycles it 0→2→1→0, in step with showNext and
	 * showPrevious.
	 */
	private int currentView = 0;
	/**
	 * currentIndex indexes medias, and maxIndex is the last valid index. Both flip methods keep
	 * currentIndex within 0..maxIndex by wrapping.
	 */
	private int currentIndex = 0;
	private int maxIndex = 0;

	private Button btnBack;
	private Button btnPrev;
	private Button btnNext;
	private Button btnShare;
	private Button btnSave;
	private TextView lblCaption;

	private ImageView currentImageView = null;

	/**
	 * Set by resetImage to the fit-to-width scale and returned through getMinZoomScale.
	 */
	private float mMinZoomScale = 1.0f;

	/**
	 * A save click is ignored while this flag is set. It is raised at the start of the save
	 * handler and cleared at its end.
	 */
	private boolean saveInProgress = false;

	View.OnTouchListener gestureListener;
	private GestureDetector gestureDetector;

	class MyGestureDetector extends GestureDetector.SimpleOnGestureListener {

		private int toggleCount = 0;

		@Override
		public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {

			try {

				// A mostly vertical or diagonal drag is rejected before any direction check.
				if (Math.abs(e1.getY() - e2.getY()) > SWIPE_MAX_OFF_PATH)
					return false;

				// right to left swipe
				if (e1.getX() - e2.getX() > SWIPE_MIN_DISTANCE
						&& Math.abs(velocityX) > SWIPE_THRESHOLD_VELOCITY) {
					flipNext(true);
					return true;
				}
				// left to right swipe
				else if (e2.getX() - e1.getX() > SWIPE_MIN_DISTANCE
						&& Math.abs(velocityX) > SWIPE_THRESHOLD_VELOCITY) {
					flipPrevious(true);
					return true;
				}
			} catch (Exception e) {}

			return false;
		}

		@Override
		public boolean onDoubleTap(MotionEvent e) {

			// Starts from slot zero in case currentView is outside 0..2.
			ImageView img = (ImageView) findViewById(R.id.zero);

			switch (currentView) {
				case 0:
					img = (ImageView) findViewById(R.id.zero);
					break;
				case 1:
					img = (ImageView) findViewById(R.id.one);
					break;
				case 2:
					img = (ImageView) findViewById(R.id.two);
					break;
			}

			// A double tap restores the fit-to-width, centred matrix on the visible slot.
			resetImage(img, img.getDrawable());
			return true;
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.context = this;
		this.activity = this;

		// Must be requested before setContentView, or the window feature cannot be applied.
		requestWindowFeature(Window.FEATURE_NO_TITLE);

		setContentView(R.layout.image_player);

		ImageView img = (ImageView) findViewById(R.id.zero);
		ImageView water = (ImageView) findViewById(R.id.zeroWater);

		defaultDrawable = getResources().getDrawable(R.drawable.wait);

		// The stored index is read first, but intent extras override it when present.
		SharedPreferences calPrefs = this.getSharedPreferences("currentIndex", 0);
		if (calPrefs.contains("currentIndex")) {
			currentIndex = calPrefs.getInt("currentIndex", 0);
		}
		Log.d("anji", "currentIndex : Index: " + currentIndex);

		Bundle extras = getIntent().getExtras();

		if (extras != null) {
			medias = (ArrayList<MediaItem>) extras.getSerializable(PARAMETER_MEDIAS);
			currentIndex = extras.getInt(PARAMETER_POSITION);
		}

		maxIndex = medias.size() - 1;
		viewFlipper = (ViewFlipper) findViewById(R.id.flipper);

		// Set animation for each transition of ViewFlipper
		slideLeftIn = AnimationUtils.loadAnimation(this, R.anim.slide_left_in);
		slideLeftOut = AnimationUtils.loadAnimation(this, R.anim.slide_left_out);
		slideRightIn = AnimationUtils.loadAnimation(this, R.anim.slide_right_in);
		slideRightOut = AnimationUtils.loadAnimation(this, R.anim.slide_right_out);

		// Fade animations apply until the first fling replaces them with slide animations. Button
		// taps afterwards reuse whichever pair was set last.
		viewFlipper.setInAnimation(AnimationUtils.loadAnimation(this, android.R.anim.fade_in));
		viewFlipper.setOutAnimation(AnimationUtils.loadAnimation(this, android.R.anim.fade_out));

		// The starting photo always goes into slot zero, which matches currentView = 0.
		MediaItem mediaItem = medias.get(currentIndex);
		AnjiApplication.lazyImageLoader.DisplayScaledDrawable(activity,
				mediaItem.getPhotoUrl(), null, img, water);

		gestureDetector = new GestureDetector(new MyGestureDetector());

		gestureListener = new View.OnTouchListener() {
			public boolean onTouch(View v, MotionEvent event) {
				return gestureDetector.onTouchEvent(event);
			}
		};

		btnBack = (Button)findViewById(R.id.btnBack);
		btnPrev = (Button)findViewById(R.id.btnPrev);
		btnNext = (Button)findViewById(R.id.btnNext);
		btnShare = (Button)findViewById(R.id.btnShare);
		btnSave = (Button)findViewById(R.id.btnDownload);

		lblCaption = (TextView) findViewById(R.id.lblCaption);

		btnBack.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				finish();
			}
		});

		btnPrev.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				flipPrevious(false);
			}
		});

		btnNext.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				flipNext(false);
			}
		});

		btnShare.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// The image URL and title are shared as plain text; the image bytes are not
				// attached.
				MediaItem mediaItem = medias.get(currentIndex);

				String photoUrl = mediaItem.getPhotoUrl();
				String photoTitle = mediaItem.getTitle();

				Intent sharingIntent = new Intent(Intent.ACTION_SEND);
				sharingIntent.setType("text/plain");
				sharingIntent.putExtra(Intent.EXTRA_TEXT, photoUrl);
				sharingIntent.putExtra(Intent.EXTRA_SUBJECT, photoTitle);
				startActivity(Intent.createChooser(sharingIntent, getString(R.string.share)));
			}
		});

		btnSave.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (saveInProgress == false) {
					saveInProgress = true;
					boolean ret = true;

					MediaItem mediaItem = medias.get(currentIndex);
					String photoUrl = mediaItem.getPhotoUrl();

					// The file name is the part after the last slash, for example ".../a/b.jpg"
					// gives "b.jpg". A URL with no slash marks the save as failed.
					int lastSlash= photoUrl.lastIndexOf('/');
					String fileName = "";
					if (lastSlash  > -1) {
						try {
							fileName = photoUrl.substring(lastSlash+1,photoUrl.length());
						} catch (Exception ex) {}
					}
					else
						ret = false;

					Log.d("anji", "Filename = " + fileName);

					String root = Environment.getExternalStorageDirectory().toString();

					File file = null;

					if (ret == true) {
						// The copy is made from the local cache file for this URL, not from a
						// fresh download.
						FileCache photoCache = new FileCache(context);
						file = photoCache.getFile(photoUrl);
						Log.d("anji", file.getAbsolutePath());
						if (file == null)
							ret = false;
					}

					String fullPath = root + "/Anji/";
					String fullFileName = fullPath + fileName;

					Log.d("anji","External path = "+fullPath);
					File dir = new File(fullPath);
					// mkdirs returns false when the folder already exists. The exists() check
					// decides whether to retry.
					dir.mkdirs();

					if (!dir.exists()) {
						try {
							dir.mkdirs();
						} catch (Exception ex) {
							ret = false;
						}
					}

					File newFile = null;

					if (ret) {
						// try-with-resources closes both streams. Any exception, such as a missing
						// cache file or a write error, marks the save as failed.
						try (InputStream in = new FileInputStream(file)) {
							newFile = new File(fullPath, fileName);

							newFile.createNewFile();
							try (OutputStream out = new FileOutputStream(newFile)) {
								copyFile(in, out);
								out.flush();
							}
						} catch (Exception ex) {
							ret = false;
						}
					}

					// Runs whenever a destination File object was created, whatever the copy
					// result.
					if (newFile != null) {
						try {
							galleryAddPic(newFile);
						} catch (Exception ex) {
							Log.d("anji", "Exc while adding to gallery list");
						}
					}

					// The toast reports the full destination path in both the success and the
					// failure case.
					if (ret == true)
						Toast.makeText(getBaseContext(), "Файл " + fullFileName + " сохранен", Toast.LENGTH_LONG).show();
					else
						Toast.makeText(getBaseContext(), "Ошибка сохранения файла " + fullFileName, Toast.LENGTH_LONG).show();

					saveInProgress = false;

				}
			}
		});

		updateHeader();

	}

	private void updateHeader() {
		// The header is 1-based: currentIndex 0 with maxIndex 4 gives "1 из 5".
		String dispHeader = Integer.toString(currentIndex + 1) + " из " + Integer.toString(maxIndex + 1);
		lblCaption.setText(dispHeader);
	}

	/**
	 * Saves the position so that onResume or a later onCreate can restore it.
	 */
	protected void onPause() {
		super.onPause();
		SharedPreferences calPrefs = getSharedPreferences("currentIndex", 0);
		SharedPreferences.Editor calPrefsEditor = calPrefs.edit();
		calPrefsEditor.putInt("currentIndex", currentIndex);
		calPrefsEditor.commit();
	}

	protected void onResume() {
		super.onResume();
		SharedPreferences calPrefs = getSharedPreferences("currentIndex", 0);
		if (calPrefs.contains("currentIndex")) {
			currentIndex = calPrefs.getInt("currentIndex", 0);
		}
	}

	/**
	 * Resets the stored index so that a fresh launch without extras starts at the first item.
	 */
	protected void onDestroy() {
		super.onDestroy();
		SharedPreferences calPrefs = getSharedPreferences("currentIndex", 0);
		SharedPreferences.Editor calPrefsEditor = calPrefs.edit();
		calPrefsEditor.putInt("currentIndex", 0);
		calPrefsEditor.commit();
	}

	@Override
	public float getMinZoomScale() {
		return mMinZoomScale;
	}

	/**
	 * Resets the image "view" to it's initial values.
	 */
	@Override
	public void resetImage(ImageView img, Drawable drawable) {

		// A null drawable, such as an image not loaded yet, leaves the matrix unchanged.
		if (drawable != null) {

			zoomMode = false;

			int screen = 0; //0 = portrait; 1=landscape

			Display display = ((WindowManager) getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
			// Rotations 0 and 180 count as portrait; 90 and 270 count as landscape.
			int orientation = display.getOrientation();
			if (orientation == Surface.ROTATION_0 || orientation == Surface.ROTATION_180)
				screen = 0;
			else
				screen = 1;

			matrix = new Matrix();
			matrix.setTranslate(1f, 1f);

			float scale = 1.0f;

			mMinZoomScale = 1.0f;

			// Both orientations scale to fill the screen width. Example: a 720 px screen and a
			// 1440 px image give scale 0.5, which also becomes the minimum zoom.
			if (screen == 0) {
				//Portrait
				scale = (float)this.getWindowManager().getDefaultDisplay().getWidth() / (float) drawable.getIntrinsicWidth();
				mMinZoomScale = scale;
				matrix.postScale(scale, scale);
				img.setImageMatrix(matrix);
			} else if (screen == 1) {
				//Landscape
				scale = (float)this.getWindowManager().getDefaultDisplay().getWidth() / (float) drawable.getIntrinsicWidth();
				mMinZoomScale = scale;
				matrix.postScale(scale, scale);
				img.setImageMatrix(matrix);
			}

			// Centres the scaled image. Example: a 720x1280 screen and a 1440x960 image at scale
			// 0.5 give X = 360 - 360 = 0 and Y = 640 - 240 = 400.
			float X = (this.getWindowManager().getDefaultDisplay().getWidth() / 2.0f) - (drawable.getIntrinsicWidth() * scale) / 2.0f;
			float Y = (this.getWindowManager().getDefaultDisplay().getHeight() / 2.0f) - (drawable.getIntrinsicHeight() * scale) / 2.0f;
			matrix.postTranslate(X, Y);
			img.setImageMatrix(matrix);
		}

	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// The gesture detector gets the event first. Only unconsumed events reach the zoom and pan
		// handling of the visible slot. The method always returns true.
		boolean gd = gestureDetector.onTouchEvent(event);
		if (!gd) {

			ImageView img = (ImageView) findViewById(R.id.zero);

			switch (currentView) {
				case 0:
					img = (ImageView) findViewById(R.id.zero);
					break;
				case 1:
					img = (ImageView) findViewById(R.id.one);
					break;
				case 2:
					img = (ImageView) findViewById(R.id.two);
					break;
			}

			onTouchEvented(img, event);
		}

		return true;
	}

	private void flipPrevious(boolean fling) {

		zoomMode = false;

		if (fling) {
			// set the required Animation type to ViewFlipper
			// The Next screen comes in from left-to-right and the current Screen goes out from left-to-right
			viewFlipper.setInAnimation(slideRightIn);
			viewFlipper.setOutAnimation(slideRightOut);
		}

		// Wraps from the first item to the last one.
		if (currentIndex == 0)
			currentIndex = maxIndex;
		else
			currentIndex--;

		MediaItem mediaItem = medias.get(currentIndex);

		// The photo is loaded into the incoming slot before showPrevious, so the slot already has
		// its load request when it appears.
		if (currentView == 0) {
			currentView = 2;
			ImageView img = (ImageView) findViewById(R.id.two);
			ImageView water = (ImageView) findViewById(R.id.twoWater);
			AnjiApplication.lazyImageLoader.DisplayScaledDrawable(activity,
					mediaItem.getPhotoUrl(), null, img, water);
		} else {
			if (currentView == 2) {
				currentView = 1;
				ImageView img = (ImageView) findViewById(R.id.one);
				ImageView water = (ImageView) findViewById(R.id.oneWater);
				AnjiApplication.lazyImageLoader.DisplayScaledDrawable(activity,
						mediaItem.getPhotoUrl(), null, img, water);
			} else {
				currentView = 0;
				ImageView img = (ImageView) findViewById(R.id.zero);
				ImageView water = (ImageView) findViewById(R.id.zeroWater);
				AnjiApplication.lazyImageLoader.DisplayScaledDrawable(activity,
						mediaItem.getPhotoUrl(), null, img, water);
			}
		}

		Log.d("anji", "ImageViewFlipper : Current View: " + currentView);
		// zoomMode is cleared above so that the new slot starts unzoomed.
		viewFlipper.showPrevious();

		updateHeader();
	}

	private void flipNext(boolean fling) {

		zoomMode = false;

		if (fling) {
			// set the required Animation type to ViewFlipper
			// The Next screen will come in from Right to Left and current Screen will go OUT from Right to Left
			viewFlipper.setInAnimation(slideLeftIn);
			viewFlipper.setOutAnimation(slideLeftOut);
		}

		// Wraps from the last item back to the first one.
		if (currentIndex == maxIndex)
			currentIndex = 0;
		else
			currentIndex++;

		MediaItem mediaItem = medias.get(currentIndex);

		// The slot rotation mirrors flipPrevious in the other direction so that currentView
		// matches the child showNext brings in.
		if (currentView == 0) {
			currentView = 1;
			ImageView img = (ImageView) findViewById(R.id.one);
			ImageView water = (ImageView) findViewById(R.id.oneWater);
			AnjiApplication.lazyImageLoader.DisplayScaledDrawable(activity,
					mediaItem.getPhotoUrl(), null, img, water);
		} else {
			if (currentView == 1) {
				currentView = 2;
				ImageView img = (ImageView) findViewById(R.id.two);
				ImageView water = (ImageView) findViewById(R.id.twoWater);
				AnjiApplication.lazyImageLoader.DisplayScaledDrawable(activity,
						mediaItem.getPhotoUrl(), null, img, water);
			} else {
				currentView = 0;
				ImageView img = (ImageView) findViewById(R.id.zero);
				ImageView water = (ImageView) findViewById(R.id.zeroWater);
				AnjiApplication.lazyImageLoader.DisplayScaledDrawable(activity,
						mediaItem.getPhotoUrl(), null, img, water);
			}
		}

		Log.d("anji", "ImageViewFlipper -Current View: " +currentView);
		viewFlipper.showNext();

		updateHeader();
	}

	private void copyFile(InputStream in, OutputStream out) throws IOException {
		// Copies in 1 KB chunks until read returns -1. Neither stream is closed here; the caller's
		// try-with-resources closes them.
		byte[] buffer = new byte[1024];
		int read;
		while((read = in.read(buffer)) != -1){
			out.write(buffer, 0, read);
		}
	}

	private void galleryAddPic(File f) {
		// The media scanner broadcast makes the saved file show up in gallery apps.
		Intent mediaScanIntent = new Intent("android.intent.action.MEDIA_SCANNER_SCAN_FILE");
		Uri contentUri = Uri.fromFile(f);
		mediaScanIntent.setData(contentUri);
		sendBroadcast(mediaScanIntent);
	}

}
