/*
 * Shows the main and backup line-ups of both teams in one match. onCreate reads the match id, the
 * guest flag and the opponent's name and icon from the launching intent. It puts the club on the
 * left and the opponent on the right, or swaps them when the guest flag is "1". It then starts
 * LoadTask, which fetches the line-ups off the UI thread. LoadTask's onPostExecute fills four
 * column layouts through addView, one inflated row per player, and then replaces the spinner with
 * the scroll view.
 */
package com.renmelio.forms;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.ScrollView;
import android.widget.TextView;

import com.renmelio.R;
import com.renmelio.core.AnjiApplication;
import com.renmelio.core.ApiManager;
import com.renmelio.data.MatchPlayers;
import com.renmelio.data.Player;

public class MatchPlayersForm extends Activity
{
	/**
	 * Every extra is read with getString, so callers must put these values as strings; the guest
	 * flag is matched against the literal "1".
	 */
	public static final String PARAMETER_MATCH_ID = "com.renmelio.forms.MatchPlayersForm.id";
	public static final String PARAMETER_OPPONENT_TEAM_NAME = "com.renmelio.forms.MatchPlayersForm.teamName";
	public static final String PARAMETER_OPPONENT_TEAM_URL = "com.renmelio.forms.MatchPlayersForm.teamUrl";
	public static final String PARAMETER_IS_GUEST = "com.renmelio.forms.MatchPlayersForm.isGuest";

	private Context context;

	private ProgressBar progressBar;
	private ImageView imgLeftTeam;
	private ImageView imgRightTeam;
	private TextView lblLeftTeam;
	private TextView lblRightTeam;
	private ScrollView layMatchPlayersScrollView;
	private String id;
	/**
	 * Starts true, so a launch without extras, or with any guest value other than "1", uses the
	 * home arrangement.
	 */
	private boolean atHome = true;
	private String isGuest;
	private String opponentTeamName;
	private String opponentTeamUrl;

	private static String ANJI_IMAGE_URL = "http://club.example/media/command/0fb0351a1e41373c56a4e47ad071c97f.png";

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		// requestWindowFeature has to run before setContentView, because Android rejects feature
		// requests once content has been added.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.match_players);
		context = this;

		// Get controls
		progressBar = (ProgressBar) findViewById(R.id.progress);
		imgLeftTeam = (ImageView) findViewById(R.id.imgLeftTeam);
		imgRightTeam = (ImageView) findViewById(R.id.imgRightTeam);
		lblLeftTeam = (TextView) findViewById(R.id.lblLeftTeam);
		lblRightTeam = (TextView) findViewById(R.id.lblRightTeam);
		layMatchPlayersScrollView = (ScrollView) findViewById(R.id.layMatchPlayersScrollView);

		Button btnback = (Button) findViewById(R.id.btnBack);
		btnback.setOnClickListener(new View.OnClickListener()
		{

			public void onClick(View v)
			{
				MatchPlayersForm.this.finish();

			}
		});

		// Get parameters
		Bundle extras = getIntent().getExtras();
		if (extras != null)
		{
			id = extras.getString(PARAMETER_MATCH_ID);
			isGuest = extras.getString(PARAMETER_IS_GUEST);
			// Only the exact string "1" switches to the away arrangement.
			if (isGuest.equals("1"))
			{
				atHome = false;
			}
			opponentTeamName = extras.getString(PARAMETER_OPPONENT_TEAM_NAME);
			opponentTeamUrl = extras.getString(PARAMETER_OPPONENT_TEAM_URL);
		}

		// Home puts the club's label and icon on the left and the opponent's on the right; away
		// mirrors them, so the player columns filled later line up with the headers.
		if (atHome)
		{
			lblLeftTeam.setText(context.getString(R.string.anji));
			lblRightTeam.setText(opponentTeamName);

			AnjiApplication.lazyImageLoader.DisplayImage(ANJI_IMAGE_URL, null, imgLeftTeam);
			AnjiApplication.lazyImageLoader.DisplayImage(opponentTeamUrl, null, imgRightTeam);
		} else
		{
			lblLeftTeam.setText(opponentTeamName);
			lblRightTeam.setText(context.getString(R.string.anji));
			AnjiApplication.lazyImageLoader.DisplayImage(opponentTeamUrl, null, imgLeftTeam);
			AnjiApplication.lazyImageLoader.DisplayImage(ANJI_IMAGE_URL, null, imgRightTeam);
		}

		// Load match players
		LoadTask loadTask = new LoadTask();
		// Started last, so id and atHome, which doInBackground reads, are already set.
		loadTask.execute(context);
	}

	/**
	 * Runs on the UI thread for each player from onPostExecute. It inflates resource, fills the
	 * name and number, puts the guest icon in place of the colour image when isGuest is set, hides
	 * the separator when skipDelimeter is set, and appends the row to destinationLayout.
	 */
	protected void addView(int destinationLayout, int resource, Player player, boolean isGuest, boolean skipDelimeter)
	{
		String name = player.getName();
		String number = player.getNumber();

		Drawable guestIcon = context.getResources().getDrawable(R.drawable.matches_guest_player_icon);

		LinearLayout frameContent;
		ViewGroup.LayoutParams params;
		TextView playerName;
		TextView playerNumber;
		LinearLayout delimeter;
		ImageView playerColor;

		frameContent = (LinearLayout) findViewById(destinationLayout);
		View contentView = inflateView(resource);
		// Set by hand because inflating with a null parent drops the layout params declared on the
		// row's root.
		params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		contentView.setLayoutParams(params);

		playerName = (TextView) contentView.findViewById(R.id.lblPlayerName);
		playerNumber = (TextView) contentView.findViewById(R.id.lblPlayerNumber);
		playerColor = (ImageView) contentView.findViewById(R.id.imgPlayerColor);
		delimeter = (LinearLayout) contentView.findViewById(R.id.layDelimeter);

		playerName.setText(name);
		playerNumber.setText(number);
		if (isGuest)
		{
			playerColor.setImageDrawable(guestIcon);
		}
		if (skipDelimeter)
		{
			// INVISIBLE rather than GONE keeps the last row the same height as the others.
			delimeter.setVisibility(View.INVISIBLE);
		}

		frameContent.addView(contentView);
	}

	private View inflateView(int resource)
	{
		LayoutInflater vi = getLayoutInflater();
		return vi.inflate(resource, null);
	}

	/**
	 * onPreExecute shows the spinner and hides the list. doInBackground performs the network load.
	 * onPostExecute runs back on the UI thread, where views may be touched.
	 */
	private class LoadTask extends AsyncTask<Context, Void, Void>
	{
		private boolean result = true;

		MatchPlayers matchPlayers = null;

		@Override
		protected void onPreExecute()
		{
			super.onPreExecute();
			progressBar.setVisibility(View.VISIBLE);
			layMatchPlayersScrollView.setVisibility(View.INVISIBLE);
		}

		@Override
		protected Void doInBackground(Context... params)
		{
			try
			{
				// Any exception is caught, which leaves matchPlayers null.
				matchPlayers = ApiManager.loadMatchPlayers(id, atHome);
			} catch (Exception e)
			{
				result = false;
			}
			return null;
		}

		@Override
		protected void onPostExecute(Void result)
		{
			super.onPostExecute(result);
			// When nothing was loaded, no rows are added, the spinner stays visible and the list
			// stays invisible.
			if (matchPlayers != null)
			{
				// i tracks each player's position so the last row can skip its separator; with 11
				// main players, only i == 10 passes true for skipDelimeter.
				int i = 0;
				for (Player player : matchPlayers.getFirstTeamMain())
				{
					if (atHome)
					{
						if (i == matchPlayers.getFirstTeamMain().size() - 1)
						{
							addView(R.id.layMainLeft, R.layout.match_player, player, false, true);
						} else
						{
							addView(R.id.layMainLeft, R.layout.match_player, player, false, false);
						}
					} else
					{
						if (i == matchPlayers.getFirstTeamMain().size() - 1)
						{
							addView(R.id.layMainLeft, R.layout.match_player, player, true, true);
						} else
						{
							addView(R.id.layMainLeft, R.layout.match_player, player, true, false);
						}
					}
					i++;
				}
				// Reset before each list so the last-row test compares against that list's own
				// size.
				i = 0;
				for (Player player : matchPlayers.getFirstTeamBackup())
				{
					if (atHome)
					{
						if (i == matchPlayers.getFirstTeamBackup().size() - 1)
						{
							addView(R.id.layBackupLeft, R.layout.match_player, player, false, true);
						} else
						{
							addView(R.id.layBackupLeft, R.layout.match_player, player, false, false);
						}
					} else
					{
						if (i == matchPlayers.getFirstTeamBackup().size() - 1)
						{
							addView(R.id.layBackupLeft, R.layout.match_player, player, true, true);
						} else
						{
							addView(R.id.layBackupLeft, R.layout.match_player, player, true, false);
						}
					}
					i++;
				}
				i = 0;
				// Second-team lists fill the right columns, and their guest flag is the opposite
				// of the left side's: right-column rows get the guest icon when atHome,
				// left-column rows when away.
				for (Player player : matchPlayers.getSecondTeamMain())
				{
					if (atHome)
					{
						if (i == matchPlayers.getSecondTeamMain().size() - 1)
						{
							addView(R.id.layMainRight, R.layout.match_player, player, true, true);
						} else
						{
							addView(R.id.layMainRight, R.layout.match_player, player, true, false);
						}
					} else
					{
						if (i == matchPlayers.getSecondTeamMain().size() - 1)
						{
							addView(R.id.layMainRight, R.layout.match_player, player, false, true);
						} else
						{
							addView(R.id.layMainRight, R.layout.match_player, player, false, false);
						}
					}
					i++;
				}
				i = 0;
				for (Player player : matchPlayers.getSecondTeamBackup())
				{
					if (atHome)
					{
						if (i == matchPlayers.getSecondTeamBackup().size() - 1)
						{
							addView(R.id.layBackupRight, R.layout.match_player, player, true, true);
						} else
						{
							addView(R.id.layBackupRight, R.layout.match_player, player, true, false);
						}
					} else
					{
						if (i == matchPlayers.getSecondTeamBackup().size() - 1)
						{
							addView(R.id.layBackupRight, R.layout.match_player, player, false, true);
						} else
						{
							addView(R.id.layBackupRight, R.layout.match_player, player, false, false);
						}
					}
					i++;
				}

				// Spinner and list are swapped only after all four columns are filled.
				progressBar.setVisibility(View.INVISIBLE);
				layMatchPlayersScrollView.setVisibility(View.VISIBLE);
			}
		}
	}
}
