/*
 * Shows one news item from a list passed in by the caller and lets the user step backward and
 * forward through that list. The field position is the shared cursor: prev and next clamp it to
 * the range 0 to newsSize and post UpdateNews to the main-thread handler. UpdateNews redraws the
 * navigation buttons, dimming an end button and giving it the no-op dupe listener, then fills the
 * image, title, category name, date and HTML body. The goto and share buttons read
 * news.get(position), so they act on the item currently shown. The class is a plain Activity with
 * its own menu.
 */
package com.renmelio.forms;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.renmelio.R;
import com.renmelio.core.AnjiApplication;
import com.renmelio.core.Settings;
import com.renmelio.data.NewsCategory;
import com.renmelio.data.NewsItem;
import com.renmelio.util.Log;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

public class NewsDetailForm extends Activity {

	private Button btnNewsBack;
	private Button btnNewsPrev;
	private Button btnNewsNext;
	private Button btnGoto;
	private Button btnShare;
	private ImageView imgPhoto;
	private TextView lblNewsCaption;
	private TextView lblCategory;
	private TextView lblDate;
	private WebView wvInfo;
	/**
	 * The referrer is only compared with "main", case-insensitively, to pick a different
	 * back-button background.
	 */
	private String referrer, newsCategory;
	Context context;
	public static final String PARAMETER_NEWS = "com.renmelio.forms.NewsDetailForm.news";
	public static final String PARAMETER_POSITION = "com.renmelio.forms.NewsDetailForm.position";
	private ArrayList<NewsItem> news;
	public static final String PARAMETER_CATEGORY = "com.renmelio.forms.NewsDetailForm.category";
	public static final String PARAMETER_REFERRER = "com.renmelio.forms.NewsDetailForm.referrer";
	/**
	 * Bound to the main looper, so posted UpdateNews runnables touch the views on the UI thread
	 * after the current event finishes.
	 */
	private final Handler handler = new Handler(Looper.getMainLooper());
	/**
	 * Holds the last valid index, not the count: five items give 4, and an empty list gives 0.
	 */
	private int newsSize = 0;
	private int position = 0;
	
	/**
	 * The wrapper sets every margin and padding to zero so the body text starts at the WebView's
	 * edges.
	 */
	public static final String HTML_START = "<html><head><style>* {margin:0;padding:0;}</style></head><body>";
	public static final String HTML_END = "</body></html>";
	
	@Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.news_detail);
        
        imgPhoto = (ImageView) findViewById(R.id.imgPhoto);
        lblCategory = (TextView) findViewById(R.id.lblCategory);
        lblDate = (TextView) findViewById(R.id.lblDate);
        lblNewsCaption = (TextView) findViewById(R.id.lblNewsCaption);
		context = this;
		
        btnNewsBack = (Button) findViewById(R.id.btnNewsBack);
        btnNewsBack.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				NewsDetailForm.this.finish();
			}
		});
        
        btnNewsPrev = (Button) findViewById(R.id.btnNewsPrev);
        btnNewsPrev.setOnClickListener(prev);
        btnNewsNext = (Button) findViewById(R.id.btnNewsNext);
        btnNewsNext.setOnClickListener(next);
        
        btnGoto = (Button) findViewById(R.id.btnGoto);
        btnGoto.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				NewsItem item = news.get(position); 
				Uri uriUrl = Uri.parse(item.getSourceUrl());
				Intent intent = new Intent(Intent.ACTION_VIEW, uriUrl);
		        startActivity(intent);
			}
		});
        
        btnShare = (Button) findViewById(R.id.btnShare);
        btnShare.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				NewsItem item = news.get(position);
				String text = item.getSourceUrl();
				String subject = item.getShortDesc();
				Intent sharingIntent = new Intent(Intent.ACTION_SEND);
				sharingIntent.setType("text/plain");
				sharingIntent.putExtra(Intent.EXTRA_TEXT, text);
				sharingIntent.putExtra(Intent.EXTRA_SUBJECT, subject);
				startActivity(Intent.createChooser(sharingIntent, getString(R.string.share)));
			}
		});
        
        wvInfo = (WebView) findViewById(R.id.wvInfo);
        // A color value of 0 is fully transparent, so the layout background shows behind the text.
        wvInfo.setBackgroundColor(0);
		wvInfo.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// Returning true for ACTION_MOVE consumes drags so the WebView does not scroll
				// itself; taps and other actions still reach it.
				return (event.getAction() == MotionEvent.ACTION_MOVE);
			}
		});
		wvInfo.setVerticalScrollBarEnabled(false); 
		wvInfo.setHorizontalScrollBarEnabled(false); 
		wvInfo.getSettings().setDefaultFontSize(14);
		
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
        	// The caller must put an ArrayList of NewsItem here; the size read below needs a
        	// non-null list.
        	news = (ArrayList<NewsItem>) extras.getSerializable(PARAMETER_NEWS);
            position = extras.getInt(PARAMETER_POSITION);
            newsCategory = extras.getString(PARAMETER_CATEGORY);
            referrer = extras.getString(PARAMETER_REFERRER);
        }
        if (referrer != null && referrer.equalsIgnoreCase("main")) {
			btnNewsBack.setBackgroundResource(R.drawable.back_button);
		}
        
        // For example, three items give newsSize 2; an empty list gives -1, which is raised to 0.
        newsSize = news.size() - 1;
        if (newsSize < 0) newsSize = 0;
        
        handler.post(new UpdateNews(position));
	}
	
	/**
	 * Captures the cursor at post time; this field shadows the activity's position inside run.
	 */
	private class UpdateNews implements Runnable {
		private int position;

		public UpdateNews(int position) {
			this.position = position;
		}

		public void run() {
			// Both buttons are first restored to their active look and real listeners, so a button
			// dimmed at one end works again once the user moves away from it.
			btnNewsPrev.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.news_prev_button));
    		btnNewsPrev.setOnClickListener(prev);
    		
    		btnNewsNext.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.news_next_button));
    		btnNewsNext.setOnClickListener(next);
    		
    		// With one item both buttons are dimmed; otherwise only prev at index 0 or only next
    		// at newsSize. For example, three items with position 2 dim only next.
    		if (position == 0 && newsSize == 0) {
    			btnNewsPrev.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.navbar_prev_trans));
        		btnNewsPrev.setOnClickListener(dupe);
        		
        		btnNewsNext.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.navbar_next_trans));
        		btnNewsNext.setOnClickListener(dupe);
    		} else if (position == 0) {
        		btnNewsPrev.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.navbar_prev_trans));
        		btnNewsPrev.setOnClickListener(dupe);
        	} else if (position == newsSize) {
        		btnNewsNext.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.navbar_next_trans));
        		btnNewsNext.setOnClickListener(dupe);
        	}
        	
			final NewsItem item = news.get(position);
			AnjiApplication.lazyImageLoader.DisplayImage(item.getImageUrl(), null, imgPhoto);
			lblNewsCaption.setText(item.getTitle());
			int currentCategory = item.getCategoryId();
			String cat = "";
			// A linear scan over the configured categories; if several share the id the last one
			// wins, and an unknown id leaves the label empty.
			for (NewsCategory category : Settings.getInstance().settingsModel.newsCategories) {
				if (category.getId() == currentCategory) cat = category.getName(); 
			}
			lblCategory.setText(cat);
			// The published date is parsed in this pattern and shown as day.month.year; if parsing
			// fails, the date label is left empty.
			SimpleDateFormat currentFormat = new SimpleDateFormat("dd-MM-yyyy HH:mm:ss Z");
			Date publishedDate = new Date();
			
			String outDate = "";
			try {
				publishedDate = currentFormat.parse(item.getDatePublished());
				SimpleDateFormat postFormater = new SimpleDateFormat("dd.MM.yyyy");
				outDate = postFormater.format(publishedDate);
			} catch (Exception e) {}

			lblDate.setText(outDate);
			
			String content = HTML_START + item.getHtmlDesc() + HTML_END;
			// The body is rendered as UTF-8 HTML inside the zero-margin wrapper.
			wvInfo.loadDataWithBaseURL("baseurl://", content, "text/html", "UTF-8", null);
		}
	}
	
	private View.OnClickListener next = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// The clamp keeps the cursor at newsSize even if next is pressed at the end.
			position ++;
			if (position > newsSize) {
            	position = newsSize;
            }
			handler.post(new UpdateNews(position));
		}
	};
	
	private View.OnClickListener prev = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			position --;
			if (position < 0) {
            	position = 0;
            }
			handler.post(new UpdateNews(position));
		}
	};
	
	/**
	 * Assigned to dimmed buttons so a click at either end changes nothing.
	 */
	private View.OnClickListener dupe = new View.OnClickListener() {
		@Override
		public void onClick(View v) {}
	};
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Ids 3, 2 and 1 are handled in onOptionsItemSelected.
		menu.add(1, 3, Menu.NONE, "Домой").setIcon(R.drawable.menu_home);
		menu.add(1, 2, Menu.NONE, "Медиа").setIcon(R.drawable.menu_media);
		menu.add(1, 1, Menu.NONE, "Новости").setIcon(R.drawable.tabbar_news_p);
		return true;
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean result = true;
		Log.d("anji", "Menu item " + item.getItemId() + " selected");
		switch(item.getItemId()) {
			case 2: {
				Intent intentM = new Intent(context, MediaForm.class);
				intentM.putExtra(MediaForm.PARAMETER_TYPE, "photo");
				intentM.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
				// The type is set both as an extra and in shared state: if MediaForm already
				// exists, REORDER_TO_FRONT resumes it without onCreate, and its onResume switches
				// to photo from this value.
				AnjiApplication.mediaType = "photo";
				startActivity(intentM);
				break;
			}
			case 1: {
				// Closing this screen returns to the screen that opened it.
				finish();
				break;
			}
			case 3: {
				Intent intent = new Intent(context, Dashbord.class);
				intent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
				startActivity(intent);
				break;
			}
			default:{
				result = super.onOptionsItemSelected(item);
				break;
			}
		}
		return result;
	}
}
