/*
 * Shows one match's score row above a text commentary list, filling both from
 * ApiManager.getMatchUpdate using the id from the intent and lastEvent, the id of the newest event
 * seen. GetDataTask does the first load when the screen is created; if the match status is active,
 * break or ready, it schedules refreshRunable on the single-thread executor every REFRESH_INTERVAL
 * seconds. The refresh button and the menu run RefreshTask, which does the same fetch as
 * refreshRunable. Both put each new batch of events ahead of the stored events, advance lastEvent
 * and post adapter updates to the UI thread through handler. While the match stays live, each
 * fetch sets the result to MatchResultForm.RESULT_CODE_UPDATE and replaces
 * AnjiApplication.sharedMatch; otherwise polling stops.
 */
package com.renmelio.forms;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ListView;
import android.widget.ProgressBar;

import com.renmelio.R;
import com.renmelio.core.AnjiApplication;
import com.renmelio.core.ApiManager;
import com.renmelio.data.Event;
import com.renmelio.data.Match;
import com.renmelio.data.MatchUpdate;
import com.renmelio.gui.MatcherAdapter;
import com.renmelio.gui.TextTranslationAdapter;

import java.util.Vector;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

public class MatchTextTranslationForm extends Activity {

	/**
	 * Intent extra key for the match id; without extras, id stays null and is sent to ApiManager
	 * as it is.
	 */
	public static final String PARAMETER_MATCH_ID = "com.renmelio.forms.MatchTextTranslationForm.id";

	/**
	 * Seconds used both as the initial delay and as the gap between scheduled polls, so the first
	 * automatic refresh comes 60 s after scheduling.
	 */
	private static final int REFRESH_INTERVAL = 60;

	private Button btnBack;
	private Button btnRefresh;
	private ListView lstTextTranslation;
	private ListView lstMatchResult;
	private ProgressBar progressBar;
	private Context context;

	private TextTranslationAdapter translationAdapter;
	private MatcherAdapter matcherAdapter;

	private Handler handler = new Handler();

	/**
	 * Id of the newest event received, sent with every request; starts at 0 and is taken from
	 * element 0 of each non-empty batch.
	 */
	private int lastEvent = 0;
	private String id;
	private String status = null;
	/**
	 * Shown events, newest batch first; written by the executor thread and by RefreshTask's
	 * background thread, and read on the UI thread.
	 */
	private Vector<Event> events = null;
	/**
	 * Replaced under the activity's lock each time a poll reschedules, so other code always goes
	 * through this field rather than a saved reference.
	 */
	private ScheduledExecutorService executor = Executors.newSingleThreadScheduledExecutor();

	private Match match;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Window features must be requested before setContentView, so this order is required.
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		this.setContentView(R.layout.match_translation);
		this.context = this;
		Bundle extras = getIntent().getExtras();
		if (extras != null) {
			id = extras.getString(PARAMETER_MATCH_ID);
		}

		btnBack = (Button) findViewById(R.id.btnBack);
		btnRefresh = (Button) findViewById(R.id.btnRefresh);
		progressBar = (ProgressBar) findViewById(R.id.progress);
		progressBar.setVisibility(View.INVISIBLE);
		btnBack.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				finish();
			}
		});
		btnRefresh.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				new RefreshTask().execute();
			}
		});

		// Shows the match cached by the previous screen right away, before the first fetch
		// returns; MatcherAdapter takes a list, hence the one-element vector.
		match = AnjiApplication.sharedMatch; // data match
		lstMatchResult = (ListView) findViewById(R.id.lstMatchResult);
		Vector<Match> mat = new Vector<Match>();
		mat.add(match);
		matcherAdapter = new MatcherAdapter(context, mat);
		matcherAdapter.setHeaderVisible(false);
		lstMatchResult.setAdapter(matcherAdapter);

		lstTextTranslation = (ListView) findViewById(R.id.lstTextTranslation);
		// Starts empty; the first non-empty batch fills it.
		translationAdapter = new TextTranslationAdapter(context, null);
		lstTextTranslation.setAdapter(translationAdapter);
		lstTextTranslation.setDividerHeight(0);

		new GetDataTask().execute();
		// Default result, replaced with RESULT_CODE_UPDATE once a fetch sees a live status.
		setResult(Activity.RESULT_OK);
		
	}

	@Override
	protected void onDestroy() {
		// the row's countdown chains no new timers once the screen is gone
		matcherAdapter.stop();
		try {
			// Stops further scheduled polls; shutdown does not interrupt a run already in
			// progress, and a run or refresh that ends after this schedules no new one.
			synchronized (this) {
				this.executor.shutdown();
			}
		} catch (Exception e) {
		}
		super.onDestroy();
	}

	// ////////// MENU ////////////
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Item ids 2 (home) and 1 (refresh) must match the cases in onOptionsItemSelected.
		menu.add(1, 2, 0, getString(R.string.home)).setIcon(
				R.drawable.menu_home);
		menu.add(1, 1, 0, getString(R.string.refresh)).setIcon(
				R.drawable.menu_refresh);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case 1:
			new RefreshTask().execute();
			return true;
		case 2: // home
			Intent intent = new Intent(context, Dashbord.class);
			// Brings an existing dashboard instance to the front instead of stacking a new one.
			intent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
			this.startActivity(intent);
			return true;
		default:
			return super.onOptionsItemSelected(item);
		}
	}

	/**
	 * One-time first load started from onCreate; unlike the refresh paths, it replaces events
	 * rather than merging them.
	 */
	private class GetDataTask extends AsyncTask<Void, Void, String[]> {

		MatchUpdate mu = new MatchUpdate();
		Vector<Event> evetnList = null;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			progressBar.setVisibility(View.VISIBLE);
			btnRefresh.setVisibility(View.INVISIBLE);
		}

		@Override
		protected String[] doInBackground(Void... params) {
			// Runs off the UI thread; the result travels to onPostExecute through the field mu,
			// not through the return value.
			mu = ApiManager.getMatchUpdate(id, Integer.toString(lastEvent));
			return null;
		}

		@Override
		protected void onPostExecute(String[] params) {
			super.onPostExecute(params);
			progressBar.setVisibility(View.INVISIBLE);
			btnRefresh.setVisibility(View.VISIBLE);
			
			// An empty batch leaves both the list and events untouched.
			if (mu.getEvents().size() > 0) {
				events = mu.getEvents();
				translationAdapter.setContent(events); // evento
			}

			Match m = mu.getMatch();
			if (m != null) {
								
				Vector<Match> mat = new Vector<Match>();
				mat.add(m);
				matcherAdapter.setContent(mat);

				if (mu.getEvents().size() > 0)
					lastEvent = mu.getEvents().get(0).getId();
				status = m.getStatus();
			}

			// status is set only from a non-null m, so m is non-null inside this branch. The
			// comparison is case-sensitive here, unlike the refresh paths. For example, "finished"
			// or a null match shuts the executor down and no polling starts.
			if (status != null && (status.equals("active") || status.equals("break") || status.equals("ready"))) {
				setResult(MatchResultForm.RESULT_CODE_UPDATE);
				AnjiApplication.sharedMatch = m; // update global sharedMatch
				try {					
					executor.scheduleWithFixedDelay(refreshRunable, REFRESH_INTERVAL,
							REFRESH_INTERVAL, TimeUnit.SECONDS);
				} catch (Exception e) {
				}
			} else {
				// Exit from reload page
				try {
					if (executor != null)
						executor.shutdown();
				} catch (Exception e) {
				}
			}

		}
	}

	/**
	 * Runs on the executor thread; every view change goes through handler.post because views may
	 * only be touched on the main thread.
	 */
	private Runnable refreshRunable = new Runnable() {

		@Override
		public void run() {

			handler.post(new Runnable() {
				@Override
				public void run() {
					progressBar.setVisibility(View.VISIBLE);
					btnRefresh.setVisibility(View.INVISIBLE);
				}
			});

			Vector<Event> evetnList;
			// Blocking network call on the executor thread.
			MatchUpdate mu = ApiManager.getMatchUpdate(id, Integer.toString(lastEvent));
			final Match m = mu.getMatch();
			final Vector<Event> events = mu.getEvents();

			String matchStatus = "";
			if (m != null) {
								
				final Vector<Match> mat = new Vector<Match>();
				mat.add(m);
				handler.post(new Runnable() {
					@Override
					public void run() {
						matcherAdapter.setContent(mat);
					}
				});
				matchStatus = m.getStatus();
			}

			// An empty batch skips the merge and rescheduling, so the current schedule keeps
			// running unchanged.
			if (events.size() > 0) {
				lastEvent = events.get(0).getId();
				if (MatchTextTranslationForm.this.events != null) {
					evetnList = events;
					// The new batch goes first and the stored events follow it. For example, a
					// batch 7,6 in front of a stored 5,4 gives 7,6,5,4.
					evetnList.addAll(MatchTextTranslationForm.this.events);
					MatchTextTranslationForm.this.events = evetnList;
				} else
					MatchTextTranslationForm.this.events = events;

				handler.post(new Runnable() {
					@Override
					public void run() {
						translationAdapter.setContent(MatchTextTranslationForm.this.events); // event
					}
				});

				// matchStatus stays "" when no match came back, and that counts as not live.
				if (matchStatus.equalsIgnoreCase("active") || matchStatus.equalsIgnoreCase("break") || matchStatus.equalsIgnoreCase("ready")) {
					setResult(MatchResultForm.RESULT_CODE_UPDATE);
					AnjiApplication.sharedMatch = m; // update global sharedMatch
					// One swap at a time, and none once the screen is destroyed.
					synchronized (MatchTextTranslationForm.this) {
						executor.shutdown();
						if (!isDestroyed()) {
							executor = Executors.newSingleThreadScheduledExecutor();
							executor.scheduleWithFixedDelay(refreshRunable,	REFRESH_INTERVAL, REFRESH_INTERVAL, TimeUnit.SECONDS);
						}
					}
				} else {
					try {
						// Shutting down stops further periodic runs, so polling ends once the
						// match is no longer live.
						executor.shutdown();
					} catch (Exception e) {
					}
				}
			}

			// Hides the spinner even when the fetch brought nothing new.
			handler.post(new Runnable() {
				@Override
				public void run() {
					progressBar.setVisibility(View.INVISIBLE);
					btnRefresh.setVisibility(View.VISIBLE);
				}
			});

		}
	};

	/**
	 * Manual refresh with the same merge and rescheduling as refreshRunable; the spinner is
	 * toggled in onPreExecute and onPostExecute, which already run on the UI thread.
	 */
	private class RefreshTask extends AsyncTask<Void, Void, String[]> {

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			progressBar.setVisibility(View.VISIBLE);
			btnRefresh.setVisibility(View.INVISIBLE);
		}

		@Override
		protected String[] doInBackground(Void... params) {

			Vector<Event> evetnList;
			MatchUpdate mu = ApiManager.getMatchUpdate(id, Integer.toString(lastEvent));
			final Match m = mu.getMatch();
			final Vector<Event> events = mu.getEvents();

			String matchStatus = "";
			if (m != null) {
				
				final Vector<Match> mat = new Vector<Match>();
				mat.add(m);
				handler.post(new Runnable() {
					@Override
					public void run() {
						matcherAdapter.setContent(mat);
					}
				});
				matchStatus = m.getStatus();
			}

			if (events.size() > 0) {
				// Same cursor rule as the scheduled poll: the first event of the batch is treated
				// as the newest.
				lastEvent = events.get(0).getId();
				if (MatchTextTranslationForm.this.events != null) {
					evetnList = events;
					evetnList.addAll(MatchTextTranslationForm.this.events);
					MatchTextTranslationForm.this.events = evetnList;
				} else
					MatchTextTranslationForm.this.events = events;

				handler.post(new Runnable() {
					@Override
					public void run() {
						translationAdapter.setContent(MatchTextTranslationForm.this.events); // event
					}
				});

				if (matchStatus.equalsIgnoreCase("active") || matchStatus.equalsIgnoreCase("break") || matchStatus.equalsIgnoreCase("ready")) {
					setResult(MatchResultForm.RESULT_CODE_UPDATE);
					AnjiApplication.sharedMatch = m; // update global sharedMatch
					// One swap at a time, and none once the screen is destroyed.
					synchronized (MatchTextTranslationForm.this) {
						executor.shutdown();
						if (!isDestroyed()) {
							executor = Executors.newSingleThreadScheduledExecutor();
							executor.scheduleWithFixedDelay(refreshRunable,	REFRESH_INTERVAL, REFRESH_INTERVAL, TimeUnit.SECONDS);
						}
					}
				} else {
					try {
						executor.shutdown();
					} catch (Exception e) {
					}
				}
			}
			return null;
		}

		@Override
		protected void onPostExecute(String[] params) {
			super.onPostExecute(params);

			// Restores the refresh button whether or not anything changed.
			progressBar.setVisibility(View.INVISIBLE);
			btnRefresh.setVisibility(View.VISIBLE);
			
		}
	}

}
