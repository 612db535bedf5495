/*
 * Shows media categories in a pull-to-refresh list, with two buttons that switch between the photo
 * set and the video set. UpdateMediaTask loads every category off the UI thread, splits them by
 * type and, on success, swaps both vectors and refills the adapter for whichever type is active.
 * Tapping a photo category opens a photo gallery. A video category with more than one item opens a
 * video gallery; otherwise StartSingleVideo fetches its single URL and startVideo picks a player.
 * The active type is mirrored in AnjiApplication.mediaType so onResume can follow a change made by
 * another screen, and clickLock blocks taps while a single-video lookup runs.
 */
package com.renmelio.forms;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;

import com.renmelio.R;
import com.renmelio.core.AnjiApplication;
import com.renmelio.core.ApiManager;
import com.renmelio.data.MediaCategory;
import com.renmelio.data.MediaItem;
import com.renmelio.gui.MediaAdapter;
import com.renmelio.gui.PullToRefresh;
import com.keyes.youtube.OpenYouTubePlayerActivity;

import java.util.List;
import java.util.Vector;

public class MediaForm extends MasterForm {
	private PullToRefresh list;
	private LinearLayout layPause;
	private Vector<MediaCategory> photoCategories;
	private Vector<MediaCategory> videoCategories;
	private MediaAdapter mediaAdapter;
	/**
	 * Holds the literal "photo" or "video"; every branch in this class compares against these two
	 * strings, and photo is the default.
	 */
	private String active = "photo";
	private Button btnPhoto;
	private Button btnVideo;
	/**
	 * Set in StartSingleVideo.onPreExecute and cleared in its onPostExecute, so a second tap
	 * cannot start a second lookup while one is pending.
	 */
	private boolean clickLock = false;
	public static final String PARAMETER_TYPE = "com.renmelio.forms.MediaForm.type";
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentLayout(R.layout.media);
        photoCategories = new Vector<MediaCategory>();
        videoCategories = new Vector<MediaCategory>();
        
        lblCaption.setText(R.string.media);
        layPause = (LinearLayout) findViewById(R.id.layPause);
        list = (PullToRefresh) findViewById(R.id.lstMedia);
        // The adapter starts with no content; it is filled when UpdateMediaTask finishes or when a
        // type button is pressed.
        mediaAdapter = new MediaAdapter(context, null);
        list.setAdapter(mediaAdapter);
        // A pull gesture runs the task with force false, so onPostExecute ends the pull indicator
        // instead of hiding the pause overlay.
        list.setOnRefreshListener(new PullToRefresh.OnRefreshListener() {
            @Override
            public void onRefresh() {
            	(new UpdateMediaTask(false)).execute();
            }
        });
        
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> adapterView, View v, int position, long id) {
				if (clickLock) return;
				if (active.equals("photo")) {
					// The tap position indexes the vector matching active, so the adapter must be
					// showing that same vector; the buttons and onPostExecute always change active
					// and the adapter content together.
					MediaCategory item = photoCategories.get(position);
					Intent intent = new Intent(context, PhotoGalleryForm.class);
					intent.putExtra(PhotoGalleryForm.PARAMETER_HEADER, item.getTitle());
					intent.putExtra(PhotoGalleryForm.PARAMETER_ID, item.getId());
	            	startActivity(intent);
				} else {
					MediaCategory item = videoCategories.get(position);
					// A category with two or more items gets a gallery screen; one with a count of
					// one or less is played straight away through StartSingleVideo.
					if (item.getItems() > 1) {
						Intent intent = new Intent(context, VideoGalleryForm.class);
						intent.putExtra(VideoGalleryForm.PARAMETER_HEADER, item.getTitle());
						intent.putExtra(VideoGalleryForm.PARAMETER_ID, item.getId());
		            	startActivity(intent);
					} else {
						(new StartSingleVideo(item.getId())).execute();
					}
				}
			}
		});
        
        btnPhoto = (Button) findViewById(R.id.btnPhoto);
        btnVideo = (Button) findViewById(R.id.btnVideo);
        btnPhoto.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Pressing the already-active button does nothing, so the adapter is not reset
				// needlessly.
				if (!active.equals("photo")) {
					btnPhoto.setBackgroundResource(R.drawable.photo_button_selected);
					btnVideo.setBackgroundResource(R.drawable.video_button);
					active = "photo";
					// Stored in shared static state so other screens and this form's onResume see
					// the current choice.
					AnjiApplication.mediaType = active;
					mediaAdapter.setContent(photoCategories, true);
				}
			}
		});
		btnVideo.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (!active.equals("video")) {
					btnPhoto.setBackgroundResource(R.drawable.photo_button);
					btnVideo.setBackgroundResource(R.drawable.video_button_selected);
					active = "video";
					AnjiApplication.mediaType = active;
					mediaAdapter.setContent(videoCategories, false);
				}
			}
		});
		
		Bundle extras = getIntent().getExtras();
		if (extras != null) {
			// The caller's type replaces the default; only the video case needs the button
			// backgrounds swapped here, and the first load with the pause overlay follows.
			active = extras.getString(MediaForm.PARAMETER_TYPE);
		}
		if (active.equals("video")) {
			btnPhoto.setBackgroundResource(R.drawable.photo_button);
			btnVideo.setBackgroundResource(R.drawable.video_button_selected);
		}
        
        (new UpdateMediaTask(true)).execute();
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// When another screen has changed the shared type while this form was in the background,
		// performClick runs the matching button listener, so the backgrounds, active and the
		// adapter all update together; any other value is ignored.
		String type = AnjiApplication.mediaType;
		if (!type.equals(active)) {
			if (type.equals("photo")) {
				btnPhoto.performClick();
			} else if (type.equals("video")) {
				btnVideo.performClick();
			}
		}
	}
	
	private class UpdateMediaTask extends AsyncTask<Void, Void, Void> {
		/**
		 * Also serves as the success signal: onPostExecute touches the lists only when this is
		 * non-null and non-empty.
		 */
		Vector<MediaCategory> categories;
		// filled off the UI thread, and handed to the adapter only in onPostExecute
		Vector<MediaCategory> photos = new Vector<MediaCategory>();
		Vector<MediaCategory> videos = new Vector<MediaCategory>();
		/**
		 * True for the first load and the menu refresh, which show the full pause overlay; false
		 * for a pull gesture.
		 */
		private boolean force = false;
		public UpdateMediaTask(boolean force) {
			this.force = force;
		}
		
		@Override protected void onPreExecute() {
			super.onPreExecute();
			if (force) layPause.setVisibility(View.VISIBLE);
		}
		
		@Override protected Void doInBackground(Void... params) {
			// If the load throws, categories stays null and onPostExecute keeps the previously
			// shown lists.
			try { 
				categories = ApiManager.loadMediaCategories();
				if (categories != null && categories.size() > 0) {
					for (MediaCategory category : categories) {
						// Any type other than "photo" is treated as video.
						if (category.getType().equals("photo")) {
							photos.add(category);
						} else {
							videos.add(category);
						}
					}
				}
			} catch (Exception e) {}
			return null;
		}
		
		@Override protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			if (categories != null && categories.size() > 0) {
				// replace the previously loaded categories
				photoCategories = photos;
				videoCategories = videos;
				// Refills the adapter with the new vector for the current type, so the tap indexes
				// stay aligned with what is shown.
				if (active.equals("photo")) {
					mediaAdapter.setContent(photoCategories, true);
				} else {
					mediaAdapter.setContent(videoCategories, false);
				}
			}
			// Ends the progress display the same way it was started.
			if (force) layPause.setVisibility(View.GONE);
			else list.onRefreshComplete();
		}
	}
	
	private class StartSingleVideo extends AsyncTask<Void, Void, Void> {
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			clickLock = true;
		}

		/**
		 * Stays empty unless the gallery comes back with exactly one item; onPostExecute launches
		 * playback only when it is non-empty.
		 */
		private String url = "";
		private String id;
		public StartSingleVideo(String id) {
			this.id = id;
		}

		@Override protected Void doInBackground(Void... params) {
			Vector<MediaItem> items = null;
			try {
				items = ApiManager.loadGallery(id);
			} catch (Exception e) {}
			if (items != null) {
				if (items.size() == 1) {
					url = items.get(0).getVideoUrl();
				}
			}
			return null;
		}
		
		@Override protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			
			// The lock is released whether or not a URL was found.
			clickLock = false;
			if (url.length() > 0) startVideo(url);
		}
	}
	
	/**
	 * A URL containing "youtube" and "watch?v=" has everything after that marker taken as the
	 * video id: cutPos plus 8, the marker's length, so a URL ending in watch?v=abc123 gives
	 * abc123, including any extra query text. Such an id goes to the YouTube app or the warning
	 * dialog; any other URL is opened with a plain view intent.
	 */
	private void startVideo(String url) {
		if (url.indexOf("youtube") != -1) {
			int cutPos = url.indexOf("watch?v=");
			if (cutPos > -1) {
				int realPosition = cutPos + 8;
				String videoId = url.substring(realPosition, url.length());
				Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse("vnd.youtube:" + videoId));
				// MATCH_DEFAULT_ONLY lists the activities that can take the vnd.youtube intent
				// without an explicit component; an empty list means none is installed, so the
				// warning is shown.
				List<ResolveInfo> handlers = getPackageManager().queryIntentActivities(i, PackageManager.MATCH_DEFAULT_ONLY);
				if (handlers.size() != 0) {
					startActivity(i);
				} else {
					showYouTubeWarning(videoId);
				}
			} else {
				// A YouTube URL without the watch marker is handed to whatever handles the URL
				// itself.
				Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
				startActivity(intent);
			}
		} else {
			Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
			startActivity(intent);
		}
	}
	
	private void showYouTubeWarning(final String videoId) {
		 // The dialog cannot be dismissed without a choice: OK opens the store page for the
		 // YouTube app, and Cancel plays the id in the bundled OpenYouTubePlayerActivity through a
		 // ytv URI.
		 AlertDialog.Builder builder = new AlertDialog.Builder(this);
    	 
		 builder.setTitle(getString(R.string.youtube_warn_title))
		    .setIcon(android.R.drawable.ic_dialog_alert)
		    .setMessage(getString(R.string.youtube_warn))
		    .setCancelable(false)
		   .setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener() {
		       public void onClick(DialogInterface dialog, int id) {
		    	   Intent intent = new Intent(Intent.ACTION_VIEW);
		    	   intent.setData(Uri.parse("market://details?id=com.google.android.youtube"));
		    	   startActivity(intent);
		    	   dialog.cancel();
		       }
		   })
		   .setNegativeButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {
		       public void onClick(DialogInterface dialog, int id) {
		           dialog.cancel();
		           Intent i = new Intent(null, Uri.parse("ytv://" + videoId), context, OpenYouTubePlayerActivity.class);
		   	       startActivity(i);
		       }
		   });
		   builder.create().show();
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Item ids 2 and 1 are the ones matched in onOptionsItemSelected.
		menu.add(1, 2, Menu.NONE, "Домой").setIcon(R.drawable.menu_home);
		menu.add(1, 1, Menu.NONE, "Обновить").setIcon(R.drawable.menu_refresh);
		return true;
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean result = true;
		switch(item.getItemId()) {				
			// A menu refresh uses force true, so the pause overlay covers the list instead of the
			// pull indicator.
			case 1:{
				(new UpdateMediaTask(true)).execute();
				break;
			}
			case 2: {
				Intent intent = new Intent(context, Dashbord.class);
				// REORDER_TO_FRONT brings an existing dashboard instance forward instead of
				// stacking a new one.
				intent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
				startActivity(intent);
				break;
			}
			default:{
				// Ids not handled here go to MasterForm.
				result = super.onOptionsItemSelected(item);
				break;
			}
		}
		return result;
	}
}
