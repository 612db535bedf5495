/*
 * A main screen activity built on the shared MasterForm shell: it fills a swipeable match pager, a
 * short news list and, when the layout has one, a standings table. onCreate measures the screen to
 * decide how many news items to show, wires the views, then starts StartupTask. That task loads
 * matches and news off the main thread, and its onPostExecute feeds updatePager, updateLastNews
 * and updateStandingsTable. GetDataTask follows the same pattern but reloads data through
 * ApiManager first. The currentMatches, lastNews and standings flag fields are shared between
 * those tasks and the update methods.
 */
package com.renmelio.forms;

import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Toast;

import com.renmelio.R;
import com.renmelio.core.ApiManager;
import com.renmelio.core.Settings;
import com.renmelio.data.CurrentMatches;
import com.renmelio.data.NewsItem;
import com.renmelio.gui.NewsItemAdapter;
import com.renmelio.gui.PagerAdapter;
import com.renmelio.gui.TableListAdapter;
import com.renmelio.util.Log;
import com.viewpagerindicator.CirclePageIndicator;

import java.util.ArrayList;
import java.util.Vector;

public class MainAltForm extends MasterForm {

	/**
	 * Replaced wholesale by the loading tasks and then trimmed in place by updateLastNews, so
	 * after an update it holds only what the list shows.
	 */
	private Vector<NewsItem> lastNews= new Vector<NewsItem>();
	private PagerAdapter pagerAdapter;
	/**
	 * Starts empty so the pager has a valid object before the first load finishes; each load task
	 * replaces it.
	 */
	CurrentMatches currentMatches = new CurrentMatches();
	private ViewPager mPager;
	private CirclePageIndicator mIndicator;
	private ListView lstNews;
	private ListView lstTable;
	private NewsItemAdapter newsAdapter;
	private TableListAdapter standigsAdapter;
	private LinearLayout layPause;
	/**
	 * Cleared in onCreate when the inflated layout has no lstTable, so every later standings load
	 * and update is skipped for such layouts.
	 */
	private boolean isStandingsEnabled = true;
	private boolean isSingleNews = false;
	private boolean isDoubleNews = false;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		DisplayMetrics metrics = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(metrics);
		// Only logs the density bucket; other buckets fall through without a message.
		switch (metrics.densityDpi) {
	        case DisplayMetrics.DENSITY_HIGH:
	        	Log.d("anji", "Density: DENSITY_HIGH");
	                    break;
	        case DisplayMetrics.DENSITY_MEDIUM:
	        	Log.d("anji", "Density: DENSITY_MEDIUM");
	                    break;
	        case DisplayMetrics.DENSITY_LOW:
	        	Log.d("anji", "Density: DENSITY_LOW");
	                    break;
	        }
		
		int height = metrics.heightPixels;
		
		// Logged only; the news limit below uses the raw pixel height, not dp.
		Log.d("anji", "screen height dp = " +  convertPixelsToDp(metrics.heightPixels, this));

		Log.d("anji", "screen height= " + height);
		// smaller screens show only the latest news item
		if(height <= 800 && height > 320)
		{
			isSingleNews = true;
		}

		if(height <= 640)
		{
			isSingleNews = true;
			isDoubleNews = false;
		}
		
		setContentLayout(R.layout.main_alt_form);
		laySenJun.setVisibility(View.INVISIBLE);
		lblCaption.setText(R.string.main);

		mPager = (ViewPager) findViewById(R.id.pagerMatches);
		// Keeps up to three pages on each side of the current one alive, so swiping between nearby
		// matches does not rebuild their fragments.
		mPager.setOffscreenPageLimit(3);
		pagerAdapter = new PagerAdapter(getSupportFragmentManager());
		mPager.setAdapter(pagerAdapter);
        final float density = getResources().getDisplayMetrics().density;
		
        //viewpagerindicator config
        mIndicator = (CirclePageIndicator)findViewById(R.id.indicator);
        mIndicator.setViewPager(mPager);
        // Radius is given in pixels, so scaling by density keeps the dots the same physical size:
        // at density 2.0 it is 10 px.
        mIndicator.setRadius(5 * density);
        mIndicator.setPageColor(0xFF478D2D);
        mIndicator.setFillColor(0xFFFFFFFF);	

		lstNews = (ListView) findViewById(R.id.lstNews);
		// Created empty; content arrives later through setContent in updateLastNews.
		newsAdapter = new NewsItemAdapter(this, null);
		lstNews.setAdapter(newsAdapter);
		lstNews.setDivider(this.getResources().getDrawable(R.drawable.table_list_divider));

		lstNews.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Highlights the tapped row before the null check, so it still moves even when no
				// detail screen opens.
				newsAdapter.setFocus(position);
				if (Settings.getInstance().settingsModel.news == null) {
					return;
				}

				Intent i = new Intent(context, NewsDetailForm.class);
				// The full news list from Settings is copied into an ArrayList for the extra, and
				// position indexes into that list.
				i.putExtra(NewsDetailForm.PARAMETER_NEWS,
						new ArrayList<NewsItem>(
								Settings.getInstance().settingsModel.news));
				i.putExtra(NewsDetailForm.PARAMETER_POSITION, position);
				i.putExtra(NewsDetailForm.PARAMETER_REFERRER, "main");
				MainAltForm.this.startActivity(i);

			}
		});
		lstTable = (ListView) findViewById(R.id.lstTable);
		// The table exists only in some layout variants, so a null lookup here is how the screen
		// tells that standings are absent.
		if(lstTable != null)
		{
			lstTable.setDivider(this.getResources().getDrawable(R.drawable.table_list_divider));
			standigsAdapter = new TableListAdapter(context, null);
			lstTable.setAdapter(standigsAdapter);
		}
		else
		{
			isStandingsEnabled = false;
		}

		// Shown by both load tasks in onPreExecute and hidden again in onPostExecute.
		layPause = (LinearLayout) findViewById(R.id.layPause);
		
		// Runs once per creation of the activity; the view fields above must be assigned before
		// its onPreExecute touches layPause.
		new StartupTask().execute();

	}

	private void updatePager() {
		// The adapter gets the match list, and both the pager and the indicator jump to the index
		// supplied by currentMatches, so they stay in step.
		pagerAdapter.setItems(currentMatches.getMatches());
		mPager.setCurrentItem(currentMatches.getIndex());
		mIndicator.setCurrentItem(currentMatches.getIndex());

	}

	private void updateLastNews() {
		try {
			if (lastNews != null) 
			{
				
				// With two or more items the list is cut to the first two; with fewer, get(1)
				// throws, the inner catch swallows it and lastNews stays untrimmed.
				if(isDoubleNews)
				{
					Vector<NewsItem> temp = new Vector<NewsItem>();
					try
					{
							temp.add(lastNews.get(0));
							temp.add(lastNews.get(1));
							lastNews = temp;
							
					}
					catch(Exception e)
					{}
				}
				else if(isSingleNews)
				{
					// An empty list makes get(0) throw here; the outer catch then skips setContent
					// and the list keeps its earlier rows.
					Vector<NewsItem> temp = new Vector<NewsItem>();
					temp.add(lastNews.get(0));
					lastNews = temp;
				}
				if(lastNews != null)
				{
					newsAdapter.setContent(lastNews);
				}
			}
		} catch (Exception e) {
		}
	}

	/**
	 * Uses the data already held by ApiManager; unlike GetDataTask it does not call any load
	 * method first.
	 */
	private class StartupTask extends AsyncTask<Void, Void, String[]> {

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			layPause.setVisibility(View.VISIBLE);
		}

		@Override
		protected String[] doInBackground(Void... params) {
			// Runs on a background thread and only assigns fields; all view work waits for
			// onPostExecute on the main thread.
			currentMatches = ApiManager.getCurrentMatches();
			lastNews = ApiManager.getLastNews();
			
			return null;
		}
		@Override
		protected void onPostExecute(String[] result) {
			super.onPostExecute(result);

			// Called in this order after every load; the standings step runs only when the layout
			// has a table.
			updatePager();
			updateLastNews();
			if(isStandingsEnabled)
			{
				updateStandingsTable();
			}

			layPause.setVisibility(View.GONE);
		}
	}

	private class GetDataTask extends AsyncTask<Void, Void, String[]> {

		/**
		 * Holds the result of the last load call, so with standings enabled the standings result
		 * replaces the news result.
		 */
		boolean status = false;
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			layPause.setVisibility(View.VISIBLE);
		}

		@Override
		protected String[] doInBackground(Void... params) {

			try {
				status = ApiManager.loadNews();
				if(isStandingsEnabled)
				{
					// Passes true to loadStandingsTable; what that flag selects is decided inside
					// ApiManager.
					status = ApiManager.loadStandingsTable(true);
				}

				ApiManager.loadMatches();
			
				if(isStandingsEnabled)
				{
					currentMatches =  ApiManager.getCurrentMatches();
				}
				lastNews = ApiManager.getLastNews();
			} catch (Exception ex) {
			}
			
			return null;
		}

		@Override
		protected void onPostExecute(String[] result) {
			super.onPostExecute(result);

			// On failure the pager and lists keep their earlier content, and only a short error
			// toast is shown.
			if(status)
			{
				updatePager();
				updateLastNews();
				if(isStandingsEnabled)
				{
					updateStandingsTable();
				}
			}
			else
			{
				Toast.makeText(context, R.string.error_loading_data,
						Toast.LENGTH_SHORT).show();
			}
			layPause.setVisibility(View.GONE);
		}
	}
	
	private void updateStandingsTable()
	{
		// Reads the standings from Settings, not from the task, and skips both null and empty
		// lists, so the table keeps its old rows in those cases.
		if (Settings.getInstance().settingsModel.mainTeamStandings != null && Settings.getInstance().settingsModel.mainTeamStandings.size() > 0) {
			standigsAdapter
					.setContent(Settings.getInstance().settingsModel.mainTeamStandings);
			ApiManager.focusStandingsTable(lstTable);
		}
	}

	/**
	 * Divides by densityDpi over the 160 dpi baseline: 1280 px at 320 dpi gives 1280 / 2.0 = 640
	 * dp.
	 */
	public static float convertPixelsToDp(float px, Context context){
	    Resources resources = context.getResources();
	    DisplayMetrics metrics = resources.getDisplayMetrics();
	    float dp = px / (metrics.densityDpi / 160f);
	    return dp;
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {

		if (keyCode == KeyEvent.KEYCODE_BACK) {
			Log.d(this.getClass().getName(), "back button pressed");
			// Finishes the activity first and then still passes the key on to the default
			// handling.
			finish();

		}
		return super.onKeyDown(keyCode, event);
	}

}
