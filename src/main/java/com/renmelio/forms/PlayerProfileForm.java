/*
 * Shows one player's or coach's profile at a time from a list passed in the launching Intent, with
 * previous and next buttons to step through it. onCreate reads the list, start position, type and
 * role, then posts an UpdatePlayer for the start position. Each step posts another UpdatePlayer,
 * which sets the navigation buttons for the new position and starts a GetDataTask. That task
 * fetches the profile through ApiManager off the main thread and fills the shared labels, images,
 * biography web view and statistics list when it finishes. The role decides once, at creation,
 * whether every entry is handled as a player or as a coach, and state tracks which of the
 * biography and statistics tabs is visible.
 */
package com.renmelio.forms;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.renmelio.R;
import com.renmelio.core.AnjiApplication;
import com.renmelio.core.ApiManager;
import com.renmelio.core.Settings;
import com.renmelio.data.Player;
import com.renmelio.data.PlayerMatchStats;
import com.renmelio.data.PlayerProfile;
import com.renmelio.gui.PlayerStatsAdapter;

import java.util.ArrayList;
import java.util.Vector;

public class PlayerProfileForm extends Activity {
	/**
	 * Keys for the Intent extras read in onCreate: the serialized ArrayList of Player, the start
	 * index, the type passed to the API and used in the download key, and the role, where "coach"
	 * switches to coach mode.
	 */
	public static final String PARAMETER_PLAYERS = "com.renmelio.forms.PlayerProfileForm.players";
	public static final String PARAMETER_POSITION = "com.renmelio.forms.PlayerProfileForm.position";
	public static final String PARAMETER_TYPE = "com.renmelio.forms.PlayerProfileForm.type";
	public static final String PARAMETER_STATUS = "com.renmelio.forms.PlayerProfileForm.role";

	private Context context;

	/**
	 * Bound to the main looper, so every UpdatePlayer posted here, and the GetDataTask it starts,
	 * runs on the UI thread.
	 */
	private final Handler handler = new Handler(Looper.getMainLooper());
	private Button btnPrev, btnNext, btnBio, btnStat;
	private TextView lblAmplua, lblNumber, lblTCountry, lblPlayerInfo, lblCaption, lblTeam, lblPlayerName;
	private LinearLayout layPause, layNumberHolder;
	private ImageView imgPlayerPhoto, imgFlag;
	private WebView wvBio;
	private ListView lstStat;
	private PlayerStatsAdapter playerStatsAdapter;

	private ArrayList<Player> players;

	/**
	 * Index into players of the entry on screen; next and prev move it and clamp it to the range
	 * 0..playersSize.
	 */
	private int position = 0;
	/**
	 * Holds the last valid index, not the count: 3 players give 2, and an empty list gives 0 after
	 * the clamp in onCreate.
	 */
	private int playersSize = 0;
	private String type = "";
	private String role = "";

	/**
	 * False when the role is coach; profiles are then fetched with getTrainerProfile, and the bio
	 * and stat tabs and the number are hidden.
	 */
	private boolean isPlayer = true;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.player_profile);
		context = this;

		Button btnBack = (Button) findViewById(R.id.btnTeamBack);
		btnBio = (Button) findViewById(R.id.btnBio);
		btnStat = (Button) findViewById(R.id.btnStat);

		btnPrev = (Button) findViewById(R.id.btnPrev);
		btnNext = (Button) findViewById(R.id.btnNext);

		lblCaption = (TextView) findViewById(R.id.lblCaption);
		lblPlayerName = (TextView) findViewById(R.id.lblPlayerName);
		lblTeam = (TextView) findViewById(R.id.lblTeam);
		lblAmplua = (TextView) findViewById(R.id.lblAmplua);
		lblTCountry = (TextView) findViewById(R.id.lblCountry);
		lblPlayerInfo = (TextView) findViewById(R.id.lblPlayerInfo);
		lblNumber = (TextView) findViewById(R.id.lblNumber);
		imgPlayerPhoto = (ImageView) findViewById(R.id.imgPlayerPhoto);
		imgFlag = (ImageView) findViewById(R.id.imgFlag);
		wvBio = (WebView) findViewById(R.id.wvBio);
		wvBio.getSettings().setDefaultFontSize(12);
		layPause = (LinearLayout) findViewById(R.id.layPause);
		layNumberHolder = (LinearLayout) findViewById(R.id.layNumberHolder);
		lstStat = (ListView) findViewById(R.id.lstStat);
		// Created with null content; played matches are set into it as each player's profile
		// arrives.
		playerStatsAdapter = new PlayerStatsAdapter(context, null);

		lstStat.setAdapter(playerStatsAdapter);
		lstStat.setDivider(context.getResources().getDrawable(R.drawable.player_profile_list_separator));

		btnBack.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});

		btnPrev.setOnClickListener(prev);
		btnNext.setOnClickListener(next);

		// Get the Bundle object from the Intent
		Bundle extras = getIntent().getExtras();

		if (extras != null) {
			players = (ArrayList<Player>) extras.getSerializable(PARAMETER_PLAYERS);
			// A missing position extra reads as 0, the first entry.
			position = extras.getInt(PARAMETER_POSITION);
			type = extras.getString(PARAMETER_TYPE);
			role = extras.getString(PARAMETER_STATUS);

			// The comparison ignores case, so "Coach" also switches to coach mode.
			if (role.equalsIgnoreCase("coach")) {
				isPlayer = false;
				lblCaption.setText(context.getString(R.string.coach));
			}
		}

		playersSize = players.size() - 1;
		if (playersSize < 0)
			playersSize = 0;

		// A tab switches only when the other one is showing, so a second press on the active tab
		// does nothing; the pressed drawable marks the active tab.
		btnBio.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (state.equals("stat")) {
					state = "bio";
					btnBio.setBackgroundResource(R.drawable.team_bio_button_pressed);
					btnStat.setBackgroundResource(R.drawable.team_stat_button);
					wvBio.setVisibility(View.VISIBLE);
					lstStat.setVisibility(View.GONE);
				}
			}
		});

		btnStat.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (state.equals("bio")) {
					state = "stat";
					btnBio.setBackgroundResource(R.drawable.team_bio_button);
					btnStat.setBackgroundResource(R.drawable.team_stat_button_pressed);
					wvBio.setVisibility(View.GONE);
					lstStat.setVisibility(View.VISIBLE);
				}
			}
		});

		// Posted rather than run directly, so the first load starts only after onCreate has
		// returned.
		handler.post(new UpdatePlayer(position));

	}

	@Override
	protected void onDestroy() {
		super.onDestroy();

		// Settings is committed on every destroy of this screen, whichever way it is left.
		Settings.getInstance().commit();
	}

	/**
	 * Applies one position, captured when the runnable is built, so a queued run shows the index
	 * it was posted with even if position changes before it runs.
	 */
	private class UpdatePlayer implements Runnable {
		private int position;

		public UpdatePlayer(int position) {
			this.position = position;
		}

		@Override
		public void run() {
			// Both buttons are first restored to active, since an earlier run may have greyed one
			// out and given it dupe.
			btnPrev.setBackgroundResource(R.drawable.news_prev_button);
			btnPrev.setOnClickListener(prev);
			btnNext.setBackgroundResource(R.drawable.news_next_button);
			btnNext.setOnClickListener(next);

			// Greys out the ends: with 3 players (playersSize 2), position 0 disables prev, 2
			// disables next and 1 keeps both; a list of one or none disables both.
			if (position == 0 && playersSize == 0) {
				btnPrev.setBackgroundResource(R.drawable.navbar_prev_trans);
				btnPrev.setOnClickListener(dupe);
				btnNext.setBackgroundResource(R.drawable.navbar_next_trans);
				btnNext.setOnClickListener(dupe);
			} else if (position == 0) {
				btnPrev.setBackgroundResource(R.drawable.navbar_prev_trans);
				btnPrev.setOnClickListener(dupe);
			} else if (position == playersSize) {
				btnNext.setBackgroundResource(R.drawable.navbar_next_trans);
				btnNext.setOnClickListener(dupe);
			}
			// An index outside the list, such as 0 on an empty list, throws here, and only a toast
			// is shown.
			try {
				Player currentPlayer = players.get(position);
				int id = currentPlayer.getId();
				new GetDataTask(id, type, "", currentPlayer).execute();
			} catch (Exception e) {
				Toast.makeText(context, "Проверьте ваше интернет соединение", Toast.LENGTH_LONG).show();
			}

		}
	}

	// "bio" or "stat": which of the two tabs is shown
	private String state = "bio";

	/**
	 * next and prev shift the shared position and clamp it, so a press at either end reposts the
	 * same index.
	 */
	private View.OnClickListener next = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			position++;
			if (position > playersSize)
				position = playersSize;

			handler.post(new UpdatePlayer(position));
		}
	};
	private View.OnClickListener prev = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			position--;
			if (position < 0)
				position = 0;

			handler.post(new UpdatePlayer(position));
		}
	};
	/**
	 * Does nothing; it is installed on a greyed-out button so that pressing it has no effect.
	 */
	private View.OnClickListener dupe = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
		}
	};

	/**
	 * Loads one profile: onPreExecute sets visibility and the loading overlay on the UI thread,
	 * doInBackground fetches the profile, and onPostExecute fills the views from it and from the
	 * Player taken from the list.
	 */
	private class GetDataTask extends AsyncTask<Void, Void, String[]> {
		private int id;
		private String type;
		private String role;
		private PlayerProfile playerProfile;
		private Player currentPlayer;

		public GetDataTask(int id, String type, String role, Player currentPlayer) {
			this.id = id;
			this.type = type;
			this.role = role;
			this.currentPlayer = currentPlayer;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();

			// The overlay key is type plus id for players, so type "abc" and id 7 give "abc7", and
			// "trainer" plus id for coaches; the overlay appears only when
			// ApiManager.isNeedProfileDownload returns true for that key.
			if (isPlayer) {
				btnBio.setVisibility(View.VISIBLE);
				btnStat.setVisibility(View.VISIBLE);
				layNumberHolder.setVisibility(View.VISIBLE);
				String playerPath = type + id;

				if (ApiManager.isNeedProfileDownload(playerPath))
					layPause.setVisibility(View.VISIBLE);
			} else {
				String playerPath = "trainer" + id;

				// INVISIBLE rather than GONE keeps their space, so the coach screen keeps the same
				// layout as the player screen.
				btnBio.setVisibility(View.INVISIBLE);
				btnStat.setVisibility(View.INVISIBLE);
				layNumberHolder.setVisibility(View.INVISIBLE);
				if (ApiManager.isNeedProfileDownload(playerPath))
					layPause.setVisibility(View.VISIBLE);
			}
		}

		@Override
		protected String[] doInBackground(Void... params) {
			// A failed fetch leaves playerProfile null, so onPostExecute changes nothing except
			// the pause overlay, and says so.
			try {
				if (isPlayer)
					playerProfile = ApiManager.getPlayerProfile(id, type);
				else
					playerProfile = ApiManager.getTrainerProfile(id);
			} catch (Exception e) {
				e.printStackTrace();
			}
			return null;
		}

		@Override
		protected void onPostExecute(String[] result) {
			super.onPostExecute(result);
			try {
				// On a null profile the views keep the previous player's data, and a toast tells
				// that this one could not be loaded.
				if (playerProfile != null) {
					if (isPlayer) {
						lblPlayerName.setText(currentPlayer.getName());

						// Known team types map to localized names; any other value is shown as it
						// comes.
						String team = playerProfile.getTeam_type();

						if (team.equals("first"))
							team = context.getString(R.string.main_team);
						else if (team.equals("youth"))
							team = context.getString(R.string.youth_team);
						lblTeam.setText(team);

						// The position comes from the list's Player, not the fetched profile; a
						// value outside the four known ones is shown raw.
						String amplua = currentPlayer.getType();

						if (amplua.equals("forward"))
							amplua = context.getString(R.string.forward);
						else if (amplua.equals("halfback"))
							amplua = context.getString(R.string.halfback);
						else if (amplua.equals("fullback"))
							amplua = context.getString(R.string.fullback);
						else if (amplua.equals("goalkeeper"))
							amplua = context.getString(R.string.goalkeeper);
						lblAmplua.setText(amplua);

						lblTCountry.setText(playerProfile.getCountry());
						// Joins age, height and weight into one line with the space and zap
						// strings, so age 25, height 180 and weight 75 give 25, year, zap, 180,
						// cm, zap, 75, kg with spaces between.
						lblPlayerInfo.setText(String.valueOf(playerProfile.getAge())
								+ context.getString(R.string.space)
								+ context.getString(R.string.year) + context.getString(R.string.zap)
								+ context.getString(R.string.space)
								+ playerProfile.getHeight()
								+ context.getString(R.string.space)
								+ context.getString(R.string.cm) + context.getString(R.string.zap)
								+ context.getString(R.string.space)
								+ playerProfile.getWeight()
								+ context.getString(R.string.space)
								+ context.getString(R.string.kg));

						lblNumber.setText(currentPlayer.getNumber());

						AnjiApplication.lazyImageLoader.DisplayImage(playerProfile.getPhoto(), null, imgPlayerPhoto);
						AnjiApplication.lazyImageLoader.DisplayImage(playerProfile.getContryFlag(), null, imgFlag);
						// The biography is HTML rendered in the web view, with the fixed base URL
						// as the context for any relative references.
						wvBio.loadDataWithBaseURL("baseurl://", playerProfile.getBiography(), "text/html", "UTF-8", null);
						Vector<PlayerMatchStats> playedMatches = playerProfile.getPlayedMatches();
						playerStatsAdapter.setContent(playedMatches);
					} else {
						lblPlayerName.setText(currentPlayer.getName());

						String team = playerProfile.getTeam_type();

						if (team.equals("first"))
							team = context.getString(R.string.main_team);
						else if (team.equals("youth"))
							team = context.getString(R.string.youth_team);
						lblTeam.setText(team);

						String tCountry = playerProfile.getCountry();
						// A coach's country and flag are optional; the view is hidden when the
						// value is null or empty, and shown again when the next coach has it.
						lblTCountry.setVisibility(View.VISIBLE);
						imgFlag.setVisibility(View.VISIBLE);
						if (tCountry != null && tCountry.length() >= 1)
							lblTCountry.setText(tCountry);
						else
							lblTCountry.setVisibility(View.INVISIBLE);
						String countryUrl = playerProfile.getContryFlag();
						if (countryUrl != null && countryUrl.length() >= 1)
							AnjiApplication.lazyImageLoader.DisplayImage(playerProfile.getContryFlag(), null, imgFlag);
						else
							imgFlag.setVisibility(View.INVISIBLE);

						AnjiApplication.lazyImageLoader.DisplayImage(playerProfile.getPhoto(), null, imgPlayerPhoto);

						// For coaches the position label shows the post, and the info line shows
						// the birthday instead of age, height and weight.
						lblAmplua.setText(playerProfile.getPost());

						String birthDate = playerProfile.getBirthday();
						lblPlayerInfo.setText(context.getString(R.string.birthday) + " " + birthDate);

						wvBio.loadDataWithBaseURL("baseurl://", playerProfile.getBiography(), "text/html", "UTF-8", null);
					}

				} else {
					Toast.makeText(context, "Проверьте ваше интернет соединение", Toast.LENGTH_LONG).show();
				}
				layPause.setVisibility(View.INVISIBLE);
			} catch (Exception e) {
				// also when a view could not be filled
				layPause.setVisibility(View.INVISIBLE);
			}
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		MenuItem item;
		// Home gets id Menu.FIRST + 1 and the team item Menu.FIRST; onOptionsItemSelected switches
		// on these ids.
		item = menu.add(1, Menu.FIRST + 1, 0, "Домой");
		item.setIcon(R.drawable.menu_home);

		item = menu.add(1, Menu.FIRST, 0, "Команда");
		item.setIcon(R.drawable.tabbar_team_p);

		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		Log.d("anji", "Menu item " + item.getItemId() + " selected");

		boolean res = true;

		switch (item.getItemId()) {
		case Menu.FIRST:
			// The team item just closes this screen, returning to whatever opened it.
			finish();
			break;
		case Menu.FIRST + 1:
			Intent i = new Intent(context, Dashbord.class);
			// REORDER_TO_FRONT brings an existing Dashbord activity in the task to the front
			// instead of stacking a new one.
			i.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
			startActivity(i);
			break;

		default:
			res = super.onOptionsItemSelected(item);
		}
		return res;
	}
}
