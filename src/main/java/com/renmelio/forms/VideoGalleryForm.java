/*
 * Shows a two-column grid of videos for one gallery, identified by the id and header passed in the
 * launching intent. onCreate builds the grid and starts UpdateMediaTask, which fetches the items
 * in the background into the items field and hands them to the adapter on the UI thread. Tapping a
 * cell looks up the same items list by position and passes its URL to startVideo. YouTube watch
 * links go to the YouTube app, or to a built-in player after a warning, and any other URL opens
 * with a generic view intent.
 */
package com.renmelio.forms;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.renmelio.R;
import com.renmelio.core.AnjiApplication;
import com.renmelio.core.ApiManager;
import com.renmelio.data.MediaItem;
import com.renmelio.gui.EllipsizingTextView;
import com.renmelio.gui.VideoGalleryAdapter;
import com.keyes.youtube.OpenYouTubePlayerActivity;

import java.util.List;
import java.util.Vector;

public class VideoGalleryForm extends Activity 
{
	/**
	 * Intent extra keys the launching screen uses for the gallery id and the title text.
	 */
	public final static String PARAMETER_ID = "com.renmelio.forms.VideoGalleryForm.id";
	public final static String PARAMETER_HEADER = "com.renmelio.forms.VideoGalleryForm.header";
	
	private GridView grdVideoGallery;
	private VideoGalleryAdapter mediaAdapter;
	
	private TextView lblHeader;
	private Button btnBack;
	
	private String header;
	private String id;
	private Context context;
	private LinearLayout layPause;
	
	/**
	 * Written by the background task and read by the grid's click handler; the grid shows these
	 * items only once the task has finished.
	 */
	private Vector<MediaItem> items;
	
	private ProgressBar progressBar;	

	@Override
    protected void onCreate(Bundle savedInstanceState) 
	{
        super.onCreate(savedInstanceState);
        
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        
        setContentView(R.layout.video_gallery);
        
        context = this;
        
    	DisplayMetrics metrics = new DisplayMetrics();
    	getWindowManager().getDefaultDisplay().getMetrics(metrics);
    	int width = metrics.widthPixels;
    	
    	// Two columns share the screen width less 15 pixels. A 480-pixel-wide screen gives (480 -
    	// 15) / 2 = 232 pixels per column.
    	final int columnWidth = (width - 15) / 2;
        
       EllipsizingTextView lblHeader = (EllipsizingTextView)findViewById(R.id.lblHeader);
       lblHeader.setMaxLines(2);
        
       layPause = (LinearLayout)findViewById(R.id.layPause);        	
       progressBar = (ProgressBar)findViewById(R.id.progress);
       
       btnBack = (Button)findViewById(R.id.btnBack);
       btnBack.setOnClickListener(new Button.OnClickListener() {
   		@Override
   		public void onClick(View v) 
   		{
   			finish();
   		}    		
      	 });    
        
    	grdVideoGallery = (GridView)findViewById(R.id.grdVideoGallery);
    	grdVideoGallery.setOnItemClickListener(new GridView.OnItemClickListener(){

			@Override
			public void onItemClick(AdapterView<?> adapterView, View v,int position, long rowId) 
			{
				MediaItem item = items.get(position);
				String url = item.getVideoUrl();
				startVideo(url);
			}    		
    	});        
        
        mediaAdapter = new VideoGalleryAdapter(context, null, columnWidth);          
        grdVideoGallery.setAdapter(mediaAdapter);
        
        // Without extras, header and id stay null, and the null id is then passed to the gallery
        // load.
        Bundle extras = getIntent().getExtras();
        if(extras != null)
        {
        	header = extras.getString(PARAMETER_HEADER);
        	id = extras.getString(PARAMETER_ID);
        }
        
        lblHeader.setText(header);
        
        new UpdateMediaTask().execute();
	}
	
	/**
	 * Chooses how to open a video URL. Only URLs containing both youtube and watch?v= get special
	 * handling. The video id is everything from cutPos + 8 to the end of the URL, because the
	 * marker is eight characters long.
	 */
	private void startVideo(String url)
	{
		if(url.indexOf("youtube") != -1) 
        {			
			int cutPos = url.indexOf("watch?v=");
			
			if(cutPos > -1)
			{
				int realPosition = cutPos + 8;
				String videoId = url.substring(realPosition, url.length());				
				Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse("vnd.youtube:" + videoId));
				// Checks whether any installed app handles the vnd.youtube scheme before starting
				// it, since starting an intent that no activity handles throws.
				List<ResolveInfo> list = getPackageManager().queryIntentActivities(i, PackageManager.MATCH_DEFAULT_ONLY);
				
				if(list.size() != 0)
				{
					startActivity(i); 
				}
				else
				{
					showYouTubeWarning(videoId);
				}
			}
			else
			{
				Intent i = new Intent(Intent.ACTION_VIEW,  
			            Uri.parse(url));  
				startActivity(i);
			}
		}
		else
		{
			Intent i = new Intent(Intent.ACTION_VIEW,  
		            Uri.parse(url));  
			startActivity(i);
		}
	}
		
	/**
	 * The dialog cannot be cancelled, so the user must pick. OK opens the store page for the
	 * YouTube app, and Cancel plays the video in OpenYouTubePlayerActivity, with the video id
	 * carried in a ytv URI.
	 */
	private void showYouTubeWarning(final String videoId)
	{
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle(getString(R.string.youtube_warn_title)).setIcon(android.R.drawable.ic_dialog_alert)
		.setMessage(getString(R.string.youtube_warn)).setCancelable(false)
		.setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int id) {
				Intent intent = new Intent(Intent.ACTION_VIEW);
				intent.setData(Uri.parse("market://details?id=com.google.android.youtube"));
				startActivity(intent);
				dialog.cancel();
			}
		}).setNegativeButton(getString(R.string.cancel),new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int id) {
				dialog.cancel();
				
				Intent i = new Intent(null, Uri.parse("ytv://" + videoId), context, OpenYouTubePlayerActivity.class);
	            startActivity(i);
			}});
		AlertDialog alert = builder.create();
		alert.show();
	}		
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu)
	{		
		// Items are added with ids 3, 1 and 2 in that order, and onOptionsItemSelected switches on
		// those ids.
		menu.add(Menu.FIRST, 3, Menu.NONE, "Домой").setIcon(R.drawable.menu_home);
		menu.add(Menu.FIRST, 1, Menu.NONE, "Видео").setIcon(R.drawable.menu_video);
		menu.add(Menu.FIRST, 2, Menu.NONE, "Фото").setIcon(R.drawable.menu_foto);
			
		return true;
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item)
	{
		boolean res = true;
		
		switch (item.getItemId())
		{
		// The video item just closes this screen. The photo item sets the shared media type to
		// photo before opening MediaForm, and home brings Dashbord forward.
		case 1:	
			finish();
			break;			
		case 2:
			Intent intentP = new Intent(context, MediaForm.class);            
			intentP.putExtra(MediaForm.PARAMETER_TYPE, "photo");
			intentP.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
			AnjiApplication.mediaType = "photo";
			startActivity(intentP);
			break;
		case 3:
    		Intent intent = new Intent(context, Dashbord.class);
    		intent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
    		startActivity(intent);
			break;
		default:
			res = super.onOptionsItemSelected(item);
			break;
		}
		
		return res;
	}	
	
	private class UpdateMediaTask extends AsyncTask<Void, Void, Void>
	{
		@Override
		protected void onPreExecute() 
		{
			super.onPreExecute();
			
			layPause.setVisibility(View.VISIBLE);
			progressBar.setVisibility(View.VISIBLE);
		}

		@Override
		protected Void doInBackground(Void... params) 
		{
			// Runs off the UI thread, and the result replaces items wholesale, possibly with null.
			items = ApiManager.loadGallery(id);
			
			return null;
		}
		
		@Override
		protected void onPostExecute(Void result) 
		{
			super.onPostExecute(result);
			
			// A null or empty result leaves the adapter with whatever it had, which is nothing on
			// the first load. The overlay is hidden in every case.
			if(items != null)
			{
				if(items.size() > 0)
				{
					mediaAdapter.setContent(items);
				}
			}
			
			layPause.setVisibility(View.GONE);
			progressBar.setVisibility(View.INVISIBLE);
		}	
	}	
}
