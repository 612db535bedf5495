/*
 * Runs the main dashboard. Six buttons open the news, matches, table, team and media screens, a
 * ViewPager with a dot indicator shows current matches, and a label shows the unread news count.
 * On create, StartupTask fills the pager, and a single-thread scheduler starts a GetDataTask after
 * 5 seconds and then 60 seconds after each run ends. Each GetDataTask reloads matches and pushes
 * any non-empty list into the pager. Both tasks write the shared currentMatches field. onDestroy
 * stops the scheduler and ends the process.
 */
package com.renmelio.forms;

import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.renmelio.R;
import com.renmelio.core.AnjiApplication;
import com.renmelio.core.ApiManager;
import com.renmelio.core.Settings;
import com.renmelio.data.CurrentMatches;
import com.renmelio.data.Match;
import com.renmelio.gui.PagerAdapter;
import com.renmelio.util.Log;
import com.viewpagerindicator.CirclePageIndicator;

import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

public class Dashbord extends MasterForm
{
	private FrameLayout layNewsCloud;
	private TextView lblNewsCloud;

	private Button btnNews;
	private Button btnMatches;
	private Button btnPhoto;
	private Button btnVideo;
	private Button btnTable;
	private Button btnTeam;
	
	private ViewPager mPager;
	private PagerAdapter pagerAdapter;	
	private CirclePageIndicator mIndicator;
	
	/**
	 * Replaced from background threads by both tasks and read in their onPostExecute, so it always
	 * holds whichever result was stored last.
	 */
	CurrentMatches currentMatches = new CurrentMatches();
	
	/**
	 * Only ever runs refreshRunable. Shut down in onDestroy.
	 */
	private ScheduledExecutorService executor = Executors.newSingleThreadScheduledExecutor();
	private static final int REFRESH_INTERVAL = 300;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		
		setContentLayout(R.layout.main2);
		
		// On the dashboard, laySenJun is hidden and the top logo gets no click handler.
		laySenJun.setVisibility(View.INVISIBLE);
		lblCaption.setText(R.string.main);
		btnTopLogo.setBackgroundResource(R.drawable.logo_new_no_del);
		btnTopLogo.setOnClickListener(null);
		
		layNewsCloud = (FrameLayout) findViewById(R.id.layNewsCloud);
		lblNewsCloud = (TextView) findViewById(R.id.lblNewsCloud);
		btnNews = (Button) findViewById(R.id.btnNews);
		btnMatches = (Button) findViewById(R.id.btnMatches);
		btnPhoto = (Button) findViewById(R.id.btnPhoto);
		btnVideo = (Button) findViewById(R.id.btnVideo);
		btnTable = (Button) findViewById(R.id.btnTable);
		btnTeam = (Button) findViewById(R.id.btnTeam);
		
		btnNews.setOnClickListener(new View.OnClickListener() 
		{
			public void onClick(View v) 
			{
				Intent intent = new Intent(context, NewsForm.class);
				// REORDER_TO_FRONT brings an existing instance of the target screen to the top
				// instead of stacking a new one; the other buttons use it the same way.
				intent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
				startActivity(intent);	
			}
		});
		
		btnMatches.setOnClickListener(new View.OnClickListener() 
		{
			public void onClick(View v) 
			{
				Intent intent = new Intent(context, MatchesForm.class);
				intent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
				startActivity(intent);
			}
		});
		
		btnTable.setOnClickListener(new View.OnClickListener() 
		{
			public void onClick(View v) 
			{
				Intent intent = new Intent(context, TableForm.class);
				intent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
				startActivity(intent);
			}
		});
		
		btnTeam.setOnClickListener(new View.OnClickListener() 
		{
			public void onClick(View v) 
			{
				Intent intent = new Intent(context, TeamForm.class);
				intent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
				startActivity(intent);
			}
		});
		
		btnPhoto.setOnClickListener(new View.OnClickListener() 
		{
			public void onClick(View v) 
			{
				Intent intent = new Intent(context, MediaForm.class);
				intent.putExtra(MediaForm.PARAMETER_TYPE, "photo");
				intent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
				
				// The media type goes both into the intent extra and into the static
				// AnjiApplication.mediaType, with the same value in each place.
				AnjiApplication.mediaType = "photo";
				
				startActivity(intent);
			}
		});
		
		btnVideo.setOnClickListener(new View.OnClickListener() 
		{
			public void onClick(View v) 
			{
				Intent intent = new Intent(context, MediaForm.class);
				intent.putExtra(MediaForm.PARAMETER_TYPE, "video");
				intent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
				
				AnjiApplication.mediaType = "video";
				
				startActivity(intent);
			}
		});
		
		mPager = (ViewPager) findViewById(R.id.pagerMatches);
		pagerAdapter = new PagerAdapter(getSupportFragmentManager());
		mPager.setAdapter(pagerAdapter);		
		
		
		mIndicator = (CirclePageIndicator)findViewById(R.id.indicator);
		// Density scales dp to pixels, so a radius of 5 on a density-2 screen becomes 10 pixels.
		float density = getResources().getDisplayMetrics().density;
		
		mIndicator.setViewPager(mPager);
		mIndicator.setRadius(density * 5);
		// The colours are ARGB ints with full alpha: green for inactive dots and white for the
		// filled current dot.
		mIndicator.setPageColor(0xff478d2d);
		mIndicator.setFillColor(0xffffffff);		
		
		switchNewsCloud();
		
		new StartupTask().execute();
		
		// With fixed delay, each 60 second wait starts when the previous run returns. A run only
		// starts a task, so it returns almost at once.
		executor.scheduleWithFixedDelay(refreshRunable, 5, 60, TimeUnit.SECONDS);
	}
	
	/**
	 * Runs on the scheduler thread and only starts a GetDataTask there.
	 */
	private Runnable refreshRunable = new Runnable() 
	{
		
		@Override
		public void run() 
		{
			new GetDataTask().execute();
		}
	};
	
	/**
	 * Reloads matches in the background and passes a non-empty result to the pager adapter.
	 */
	private class GetDataTask extends AsyncTask<Void, Void, Void> 
	{
		@Override
		protected Void doInBackground(Void... params) 
		{			
			// Any exception is swallowed. If loadMatches throws, currentMatches keeps its old
			// value. The log line reads element 1, so with fewer than two matches it throws after
			// currentMatches has already been replaced.
			try {ApiManager.loadMatches();			
			currentMatches = ApiManager.getCurrentMatches();

			Log.d("anji", currentMatches.getMatches().get(1).getCurrentTeamResult() + " : " + currentMatches.getMatches().get(1).getOpponentTeamResult());
			}catch(Exception e) { }
			
			return null;
		}
		
		@Override
		protected void onPostExecute(Void result) 
		{
			super.onPostExecute(result);
			
			handler.post(new Runnable() 
			{	
				@Override
				public void run() 
				{					
					// An empty list leaves the pager showing its previous items. For a non-empty
					// list, setNeedUpdate(true) is called before the items are passed.
					if(currentMatches.getMatches().size() > 0)
					{
						pagerAdapter.setNeedUpdate(true);
						pagerAdapter.setItems(currentMatches.getMatches());
					}			
				}
			});
		}
	}
	
	/**
	 * Fills the pager once at startup, without calling loadMatches first as GetDataTask does. Its
	 * String[] result is always null and unused.
	 */
	private class StartupTask extends AsyncTask<Void, Void, String[]> 
	{
		@Override
		protected void onPreExecute() 
		{
			super.onPreExecute();
		}
		
		@Override
		protected String[] doInBackground(Void... params) 
		{
			currentMatches = ApiManager.getCurrentMatches();
			
			return null;
		}

		@Override
		protected void onPostExecute(String[] result) 
		{
			super.onPostExecute(result);
			
			// Runs on the UI thread because the task was started from onCreate, so the pager and
			// indicator can be touched here directly.
			updatePager();
		}
	}
	
	
	@Override
	protected void onResume() 
	{
		super.onResume();
	
		switchNewsCloud();
	}
	
	@Override
	protected void onDestroy() 
	{
		// Stops further scheduled refreshes. Any exception from shutdown is ignored.
		try { executor.shutdown(); }
		catch(Exception e) {}
		
		// Kills the app's whole process when the dashboard is destroyed, which also ends every
		// other screen and clears the static state in AnjiApplication.
		android.os.Process.killProcess(
				android.os.Process.myPid());
		
		super.onDestroy();
	}
	
	private void updatePager()
	{
		pagerAdapter.setItems(currentMatches.getMatches());
		// Pager and indicator are moved to the same index, so the highlighted dot matches the
		// shown page.
		mPager.setCurrentItem(currentMatches.getIndex());
		mIndicator.setCurrentItem(currentMatches.getIndex());
	}
	
	/**
	 * Called from onCreate and every onResume, so the count reflects news read on other screens.
	 */
	public void switchNewsCloud()
	{
		int unreadCount = 0;
		
		try
		{
			unreadCount = Settings.getInstance().settingsModel.unreadedNews;
		}catch(Exception e) { }
		
		// Any failure reading settings leaves unreadCount at 0, which hides the badge.
		if(unreadCount == 0)
		{
			lblNewsCloud.setVisibility(View.GONE);
		}
		else
		{
			lblNewsCloud.setVisibility(View.VISIBLE);
			// Shows the raw count as text; for example, 3 unread items shows "3".
			lblNewsCloud.setText(Integer.toString(unreadCount));
		}
	}
	
	public static float convertPixelsToDp(float px, Context context)
	{
	    Resources resources = context.getResources();
	    DisplayMetrics metrics = resources.getDisplayMetrics();
	    // 160 dpi is the baseline density, so 300 px at 480 dpi gives 300 / 3 = 100 dp. The 160f
	    // forces float division; with an int divisor, 240 dpi would give 1 instead of 1.5.
	    float dp = px / (metrics.densityDpi / 160f);
	    return dp;
	}
}
