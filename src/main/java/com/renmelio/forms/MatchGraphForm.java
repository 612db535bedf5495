/*
 * Activity that shows the event graph for one match in a list. The match id and a home or away
 * flag arrive as string extras. onCreate wires the back, refresh and text-translation buttons and
 * starts GetDataTask. That task fetches events through ApiManager on a background thread and hands
 * any non-null result to the GraphAdapter. The refresh button reruns the same task, and the
 * text-translation button opens another form with the same match id.
 */
package com.renmelio.forms;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ListView;
import android.widget.ProgressBar;

import com.renmelio.R;
import com.renmelio.core.ApiManager;
import com.renmelio.data.TranslationEvent;
import com.renmelio.gui.GraphAdapter;

import java.util.Vector;

public class MatchGraphForm extends Activity {
	public static final String PARAMETER_MATCH_ID = "com.renmelio.forms.MatchGraphForm.id";
	public static final String PARAMETER_AT_HOME = "com.renmelio.forms.MatchGraphnForm.atHome";

	private String id;
	private String atHome;
	private Button btnBack;
	private ProgressBar progressBar;
	private Button btnRefresh;
	private ListView lstMatchGraph;
	private Context context;
	private GraphAdapter graphAdapter;
	private boolean isAtHome;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.match_graph);
		context = this;

		// Extras are optional: without them id and atHome stay null and are passed on as they are.
		Bundle extras = getIntent().getExtras();
		if (extras != null) {
			id = extras.getString(PARAMETER_MATCH_ID);
			atHome = extras.getString(PARAMETER_AT_HOME);
		}

		btnBack = (Button) findViewById(R.id.btnBack);
		btnRefresh = (Button) findViewById(R.id.btnRefresh);
		progressBar = (ProgressBar) findViewById(R.id.progress);
		progressBar.setVisibility(View.INVISIBLE);

		Button btnTextTrans = (Button) findViewById(R.id.btnTextTrans);
		btnTextTrans.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent i = new Intent(getApplicationContext(),
						MatchTextTranslationForm.class);
				// Forwards only the match id; the home or away flag is not passed on.
				i.putExtra(MatchTextTranslationForm.PARAMETER_MATCH_ID, id);
				startActivity(i);
			}
		});

		btnBack.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});

		btnRefresh.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				new GetDataTask().execute();
			}
		});

		isAtHome = true;
		// Only the exact string "0" means away; null or any other value leaves the match treated
		// as at home.
		if ("0".equals(atHome)) {
			isAtHome = false;
		}

		lstMatchGraph = (ListView) findViewById(R.id.lstMatchGraph);
		graphAdapter = new GraphAdapter(context, null);
		lstMatchGraph.setAdapter(graphAdapter);
		// Zero divider height lets the graph rows sit flush against each other.
		lstMatchGraph.setDividerHeight(0);

		new GetDataTask().execute();
	}

	private class GetDataTask extends AsyncTask<Void, Void, String[]> {
		/**
		 * A new instance is created for every run, so each refresh starts from null and never
		 * reuses the previous result.
		 */
		Vector<TranslationEvent> matchEvents = null;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			progressBar.setVisibility(View.VISIBLE);
			// Hiding the refresh button while loading keeps a second tap from starting a parallel
			// load.
			btnRefresh.setVisibility(View.INVISIBLE);
		}

		@Override
		protected String[] doInBackground(Void... params) {

			matchEvents = ApiManager.loadMatchGraph(id, isAtHome);

			return null;
		}

		@Override
		protected void onPostExecute(String[] result) {
			super.onPostExecute(result);
			// A null result keeps the rows already shown, so a failed refresh does not clear the
			// graph.
			if (matchEvents != null) 
			{
				graphAdapter.setContent(matchEvents);
			}
			progressBar.setVisibility(View.INVISIBLE);
			btnRefresh.setVisibility(View.VISIBLE);
		}
	}
}
