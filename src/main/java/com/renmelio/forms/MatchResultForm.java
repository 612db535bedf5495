/*
 * Shows the details of one match, taken from AnjiApplication.sharedMatch rather than from the
 * intent. updateForm sets a caption from the match status, renders the match as a single
 * header-less MatcherAdapter row, and splits the goals into home and guest columns. It also shows
 * the place and judges and, when a text version exists, wires links to the players, graph and
 * text-translation screens. When the translation screen returns RESULT_CODE_UPDATE,
 * onActivityResult re-runs updateForm on the shared match and passes that code up. onDestroy stops
 * the adapter, and the options menu jumps to other top-level screens.
 */
package com.renmelio.forms;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.renmelio.R;
import com.renmelio.core.AnjiApplication;
import com.renmelio.data.Goal;
import com.renmelio.data.Match;
import com.renmelio.gui.MatcherAdapter;
import com.renmelio.util.Log;

import java.util.Vector;

public class MatchResultForm extends Activity
{
	/**
	 * RESULT_CODE_UPDATE is received from the translation screen and also set as this screen's own
	 * result; -1 has the same value as Activity.RESULT_OK.
	 */
	public static final int RESULT_CODE_UPDATE = -2;
	public static final int RESULT_CODE_NO_UPDATE = -1;

	public static final String PARAMETER_MATCH = "com.renmelio.forms.MatchResultForm.match";
	public static final String PARAMETER_REFERRER = "com.renmelio.forms.MatchResultForm.referrer";

	private Context context;

	/**
	 * Goal team ids are compared with this value to decide which column a goal belongs to.
	 */
	public static final int ANJI_ID = 2;

	private MatcherAdapter matcherAdapter;

	private ListView lstMatchResult;
	private Match match;
	private LinearLayout layGoals;
	private LinearLayout layGoalsHome;
	private LinearLayout layGoalsGuest;
	private LinearLayout layTeamMembers;
	private LinearLayout layGraph;
	private LinearLayout layTransl;
	private LinearLayout layGameGraph;
	private TextView lblJudges;
	private TextView lblPlace;
	private TextView lblCaption;
	private TextView lblPlaceHeader;
	private TextView lblJudgesHeader;

	private int itemResourceId;
	/**
	 * updateForm only ever sets these one way (to true and to false respectively), so a later call
	 * keeps whatever an earlier call set.
	 */
	boolean isGuest = false;
	boolean textVersionAvailable = true;

	private String referrer;
	private Button btnBack;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		context = this;
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.match_result);

		btnBack = (Button) findViewById(R.id.btnBack);
		btnBack.setOnClickListener(new View.OnClickListener()
		{

			public void onClick(View v)
			{
				MatchResultForm.this.finish();

			}
		});

		Bundle extras = getIntent().getExtras();
		if (extras != null)
		{
			referrer = extras.getString(PARAMETER_REFERRER);
		}

		if (referrer != null)
		{
			// Case-insensitive match on "dashbord" swaps in a different back-button background;
			// any other referrer keeps the layout's default.
			if (referrer.equalsIgnoreCase("dashbord"))
			{
				btnBack.setBackgroundResource(R.drawable.back_button);
			}
		}

		lblCaption = (TextView) findViewById(R.id.lblCaption);
		lstMatchResult = (ListView) findViewById(R.id.lstResult);
		layGoals = (LinearLayout) findViewById(R.id.layGoals);
		layGoalsHome = (LinearLayout) findViewById(R.id.layGoalsHome);
		layGoalsGuest = (LinearLayout) findViewById(R.id.layGoalsGuest);
		layTeamMembers = (LinearLayout) findViewById(R.id.layTeamMembers);
		layGraph = (LinearLayout) findViewById(R.id.layGraph);
		layGameGraph = (LinearLayout) findViewById(R.id.layGameGraph);
		layTransl = (LinearLayout) findViewById(R.id.layTransl);
		itemResourceId = R.layout.goal_item;
		lblPlaceHeader = (TextView) findViewById(R.id.MatchPlace);
		lblJudgesHeader = (TextView) findViewById(R.id.lblJudgesHeader);

		lblPlace = (TextView) findViewById(R.id.lblPlace);
		lblJudges = (TextView) findViewById(R.id.lblJudges);

		// Without a shared match, the layout stays as inflated, with no adapter and no click
		// handlers.
		if (AnjiApplication.sharedMatch != null)
		{
			updateForm(AnjiApplication.sharedMatch);
		}
	}

	/**
	 * May run more than once, from onCreate and after an update result, so every step has to give
	 * the same screen when repeated.
	 */
	private void updateForm(final Match match)
	{
		String status = match.getStatus();
		// Any status other than over, will, active or break leaves the caption text from the
		// layout.
		if (status.equals("over"))
		{
			lblCaption.setText(getString(R.string.played_match));
		} else if (status.equals("will"))
		{
			lblCaption.setText(getString(R.string.future_match));
		} else if ((status.equals("active") || status.equals("break")))
		{
			lblCaption.setText(getString(R.string.current_match_cap));
		}

		if (match.getIsGuest().equals("1"))
		{
			isGuest = true;
		}

		if (match.getHasTextversion().equals("0"))
		{
			textVersionAvailable = false;
		}

		// Wrapping the match in a one-element vector reuses the list row's rendering for this
		// single match.
		Vector<Match> matches = new Vector<Match>();
		matches.add(match);

		matcherAdapter = new MatcherAdapter(context, matches);
		matcherAdapter.setHeaderVisible(false);

		lstMatchResult.setAdapter(matcherAdapter);

		Vector<Goal> goals = match.getGoals();
		Vector<Goal> homeGoals = new Vector<Goal>();
		Vector<Goal> guestGoals = new Vector<Goal>();

		// Without clearing first, a second updateForm would duplicate every goal row.
		cleanGoalsView();

		if (goals != null)
		{
			// shown again when an update brings goals to a match first shown without them
			layGoals.setVisibility(View.VISIBLE);
			for (Goal goal : goals)
			{
				// A goal from team ANJI_ID goes to the home column unless isGuest, and other goals
				// go the opposite way; for example, with isGuest true, a goal with team id 2 lands
				// in guestGoals.
				if (goal.getTeamId() == ANJI_ID)
				{
					if (isGuest)
					{
						guestGoals.add(goal);
					} else
					{
						homeGoals.add(goal);
					}
				} else
				{
					if (isGuest)
					{
						homeGoals.add(goal);
					} else
					{
						guestGoals.add(goal);
					}
				}
			}
		} else
		{
			layGoals.setVisibility(View.GONE);
		}

		if (homeGoals.size() > 0)
		{
			for (Goal goal : homeGoals)
			{
				addView(R.id.layGoalsHome, itemResourceId, goal);
			}
		}
		if (guestGoals.size() > 0)
		{
			for (Goal goal : guestGoals)
			{
				addView(R.id.layGoalsGuest, itemResourceId, goal);
			}
		}

		String place = match.getPlace();
		String judges = match.getJudge();

		// Null, empty or the literal "-, -" all count as no place and hide both the header and the
		// value.
		if (place == null || place.length() <= 0 || place.equals("-, -"))
		{
			lblPlaceHeader.setVisibility(View.GONE);
			lblPlace.setVisibility(View.GONE);
		} else
		{
			lblPlace.setText(place);
		}

		if (judges == null || judges.length() <= 0)
		{
			lblJudgesHeader.setVisibility(View.GONE);
			lblJudges.setVisibility(View.GONE);
		} else
		{
			lblJudges.setText(judges);
		}

		// The three click handlers are attached only when a text version exists; otherwise the
		// members and graph sections are hidden.
		if (!textVersionAvailable)
		{
			layTeamMembers.setVisibility(View.GONE);
			layGraph.setVisibility(View.GONE);
		} else
		{
			layTeamMembers.setOnClickListener(new View.OnClickListener()
			{

				public void onClick(View v)
				{
					// The id is sent as a string via Integer.toString, and the guest flag as the
					// raw "1"/"0" string that MatchPlayersForm compares with "1".
					Intent i = new Intent(MatchResultForm.this.getApplicationContext(), MatchPlayersForm.class);
					i.putExtra(MatchPlayersForm.PARAMETER_MATCH_ID, Integer.toString(match.getId()));
					i.putExtra(MatchPlayersForm.PARAMETER_IS_GUEST, match.getIsGuest());
					i.putExtra(MatchPlayersForm.PARAMETER_OPPONENT_TEAM_NAME, match.getOpponentTeam().getName());
					i.putExtra(MatchPlayersForm.PARAMETER_OPPONENT_TEAM_URL, match.getOpponentTeam().getIcon());
					MatchResultForm.this.startActivity(i);
				}
			});

			layGameGraph.setOnClickListener(new View.OnClickListener()
			{

				public void onClick(View v)
				{
					Intent i = new Intent(MatchResultForm.this.getApplicationContext(), MatchGraphForm.class);
					i.putExtra(MatchGraphForm.PARAMETER_MATCH_ID, Integer.toString(match.getId()));
					// The graph screen takes the inverse flag: "0" when this match is a guest
					// match, "1" otherwise.
					String atHome = "1";
					if (isGuest)
					{
						atHome = "0";
					}
					i.putExtra(MatchGraphForm.PARAMETER_AT_HOME, atHome);
					MatchResultForm.this.startActivity(i);
				}
			});

			layTransl.setOnClickListener(new View.OnClickListener()
			{

				public void onClick(View v)
				{
					Intent i = new Intent(MatchResultForm.this.getApplicationContext(), MatchTextTranslationForm.class);
					i.putExtra(MatchTextTranslationForm.PARAMETER_MATCH_ID, Integer.toString(match.getId()));
					// Started for a result so onActivityResult can pick up RESULT_CODE_UPDATE;
					// request code 0 is not checked on return.
					MatchResultForm.this.startActivityForResult(i, 0);
				}
			});
		}
	}

	@Override
	protected void onDestroy()
	{
		// the row's countdown chains no new timers once the screen is gone
		if (matcherAdapter != null)
			matcherAdapter.stop();
		super.onDestroy();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		super.onActivityResult(requestCode, resultCode, data);
		// Other result codes are ignored. setResult lets this screen's own caller learn that the
		// match changed.
		if (resultCode == RESULT_CODE_UPDATE)
		{
			setResult(RESULT_CODE_UPDATE);
			if (AnjiApplication.sharedMatch != null)
			{
				updateForm(AnjiApplication.sharedMatch);
			}
		}
	}

	/**
	 * Builds one goal row, showing "name (number)", for example "Name (9)", or the no_data string
	 * when the player name is empty, next to the minutes text as given.
	 */
	protected void addView(int layout, int resource, Goal goal)
	{

		String goalPlayerName = goal.getPlayerName();
		String name;
		if (goalPlayerName.length() > 0)
		{
			name = goal.getPlayerName() + " (" + goal.getPlayerNumber() + ")";
		} else
		{
			name = getString(R.string.no_data);
		}
		String minutes = goal.getMinutes();

		LinearLayout frameContent;
		ViewGroup.LayoutParams params;
		TextView playerName;
		TextView minute;

		frameContent = (LinearLayout) findViewById(layout);
		View contentView = inflateView(resource);
		params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		contentView.setLayoutParams(params);

		playerName = (TextView) contentView.findViewById(R.id.lblPlayer);
		minute = (TextView) contentView.findViewById(R.id.lblMinute);

		playerName.setText(name);
		minute.setText(minutes);

		frameContent.addView(contentView);
	}

	protected void cleanGoalsView()
	{
		LinearLayout frameContent;

		// Both columns are emptied, so an update that now has fewer goals shows no stale rows.
		frameContent = (LinearLayout) findViewById(R.id.layGoalsGuest);
		frameContent.removeAllViews();
		frameContent = (LinearLayout) findViewById(R.id.layGoalsHome);
		frameContent.removeAllViews();
	}

	private View inflateView(int resource)
	{
		LayoutInflater vi = getLayoutInflater();
		return vi.inflate(resource, null);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu)
	{
		// Item ids 1 to 4 are the values onOptionsItemSelected switches on; all use order 0, so
		// they appear in insertion order.
		menu.add(Menu.FIRST, 2, 0, "Домой").setIcon(R.drawable.menu_home);
		menu.add(Menu.FIRST, 1, 0, "Матчи").setIcon(R.drawable.menu_matches);
		menu.add(Menu.FIRST, 3, 0, "Медиа").setIcon(R.drawable.menu_media);
		menu.add(Menu.FIRST, 4, 0, "Таблица").setIcon(R.drawable.menu_tab);
		return true;
	}

	// Click Событие для Меню
	@Override
	public boolean onOptionsItemSelected(MenuItem item)
	{
		Log.d("anji", "Menu item " + item.getItemId() + " selected");
		switch (item.getItemId())
		{
			// Matches finishes this screen before bringing the dashboard forward, while home
			// leaves it on the back stack; REORDER_TO_FRONT reuses an existing dashboard instance
			// rather than stacking a new one.
			case 1: // matches
				this.finish();
				Intent intent = new Intent(context, Dashbord.class);
				intent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
				startActivity(intent);
				return true;
			case 2: // home
				Intent i = new Intent(context, Dashbord.class);
				i.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
				startActivity(i);
				return true;
			case 3: // media
				i = new Intent(context, MediaForm.class);
				i.putExtra(MediaForm.PARAMETER_TYPE, "photo");
				i.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
				// The media type goes both into the extra and into the shared static field.
				AnjiApplication.mediaType = "photo";
				startActivity(i);
				return true;
			case 4: // tab
				i = new Intent(context, TableForm.class);
				i.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
				startActivity(i);
				return true;
			default:
				// Ids other than 1 to 4 fall through to the default Activity handling.
				return super.onOptionsItemSelected(item);
		}
	}
}
