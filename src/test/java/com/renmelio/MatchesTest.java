package com.renmelio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Adapter;
import android.widget.ListView;
import android.widget.TextView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import com.renmelio.core.AnjiApplication;
import com.renmelio.core.Settings;
import com.renmelio.data.Match;
import com.renmelio.data.Model;
import com.renmelio.forms.MatchResultForm;
import com.renmelio.forms.MatchesForm;

@RunWith(RobolectricTestRunner.class)
public class MatchesTest
{
	@Before
	public void freshModel() throws Exception
	{
		// Settings is a singleton that outlives each test, so a fresh Model keeps matches stored
		// by an earlier test from filling the list before the load.
		Settings.getInstance().settingsModel = new Model();
		// A tap hands the chosen match over through this static field, so clearing it means the
		// check at the end of the first test proves the tap set it.
		AnjiApplication.sharedMatch = null;
		StandIn.start();
	}

	@Test
	public void allMatchesByMonthScrolledToTheNearestAndATapOpensTheMatch() throws Exception
	{
		MatchesForm form = Robolectric.buildActivity(MatchesForm.class).setup().get();
		ListView list = form.findViewById(R.id.lstMatches);
		// The load finishes off the main thread; the loop idles the main looper until rows appear
		// and gives false after 20 seconds.
		assertTrue(StandIn.loopUntil(() -> list.getAdapter().getCount() > 0));
		assertEquals(Arrays.asList(1, 2, 3, 4, 5, 6, 7, 8), ids(list));

		// a header above the first match of each month: "Декабрь, 2026"
		SimpleDateFormat in = new SimpleDateFormat("dd-MM-yyyy HH:mm:ss Z", Locale.ROOT);
		// The standalone pattern "LLLL" gives the nominative Russian month name, which the header
		// shows with its first letter in upper case.
		SimpleDateFormat month = new SimpleDateFormat("LLLL, yyyy", new Locale("ru"));
		String last = "";
		// A row's expected header is empty when its month equals the previous row's, else the
		// capitalised month; three matches in one month give a header on the first of them only.
		for (int i = 0; i < list.getAdapter().getCount(); i++)
		{
			String m = month.format(in.parse(((Match) list.getAdapter().getItem(i)).getStartDate()));
			// A null convertView makes the adapter inflate a new row, so the header state belongs
			// to this position alone.
			View row = list.getAdapter().getView(i, null, list);
			boolean shown = row.findViewById(R.id.layHeader).getVisibility() == View.VISIBLE;
			// A hidden header counts as "", so one assertion covers both a header that must show
			// and one that must not.
			assertEquals(m.equals(last) ? "" : m.substring(0, 1).toUpperCase() + m.substring(1), shown ? text(row, R.id.lblHeader) : "");
			last = m;
		}

		// the live match (started 50 minutes ago) is the nearest: its row is put at mid-height
		int live = ids(list).indexOf(5);
		// The scroll to the nearest match comes after layout, so the loop keeps idling until some
		// visible child's top sits at half the list's height.
		assertTrue(StandIn.loopUntil(() -> centredRow(list) == live));
		// getChildAt counts only visible children, so the adapter position is shifted by the first
		// visible position.
		View row = list.getChildAt(live - list.getFirstVisiblePosition());
		assertEquals("Метеор", text(row, R.id.lblGuestTeamName));
		assertEquals(form.getString(R.string.current_match), text(row, R.id.lblMatchTitle));

		int away = ids(list).indexOf(2);
		// A null view is passed; the listener gets the position and id, both set to the row's
		// index.
		list.performItemClick(null, away, away);
		Intent next = shadowOf(form).getNextStartedActivity();
		assertEquals(MatchResultForm.class.getName(), next.getComponent().getClassName());
		// The tapped match reaches MatchResultForm through the static sharedMatch, not through the
		// Intent.
		assertEquals(2, AnjiApplication.sharedMatch.getId());
	}

	@Test
	public void leagueRoundsEuropaLeagueAndJuniorFilters() throws Exception
	{
		MatchesForm form = Robolectric.buildActivity(MatchesForm.class).setup().get();
		ListView list = form.findViewById(R.id.lstMatches);
		assertTrue(StandIn.loopUntil(() -> list.getAdapter().getCount() > 0));

		// btnRpfl keeps ids 1, 2 and 4; the round selector then shows 5 and 7, and btnLe shows 3
		// and 6.
		form.findViewById(R.id.btnRpfl).performClick();
		assertEquals(Arrays.asList(1, 2, 4), ids(list));
		form.findViewById(R.id.btnRoundSelector).performClick();
		assertEquals(Arrays.asList(5, 7), ids(list));
		form.findViewById(R.id.btnLe).performClick();
		assertEquals(Arrays.asList(3, 6), ids(list));

		// the youth have no Europa League: the league filter (round 2) comes back
		form.findViewById(R.id.btnJunior).performClick();
		assertEquals(View.GONE, form.findViewById(R.id.btnLe).getVisibility());
		assertEquals(Arrays.asList(13, 14), ids(list));
		// A second tap on the round selector moves the junior list to its other round, ids 11 and
		// 12.
		form.findViewById(R.id.btnRoundSelector).performClick();
		assertEquals(Arrays.asList(11, 12), ids(list));
		// btnAll drops the filter, leaving all four junior matches.
		form.findViewById(R.id.btnAll).performClick();
		assertEquals(Arrays.asList(11, 12, 13, 14), ids(list));

		form.findViewById(R.id.btnSenior).performClick();
		assertEquals(View.VISIBLE, form.findViewById(R.id.btnLe).getVisibility());
		// Back on seniors the Europa League button returns and all 8 senior matches are listed.
		assertEquals(8, list.getAdapter().getCount());
	}

	@Test
	public void aFailedLoadKeepsTheListsForTheTeamSwitch() throws Exception
	{
		MatchesForm form = Robolectric.buildActivity(MatchesForm.class).setup().get();
		ListView list = form.findViewById(R.id.lstMatches);
		assertTrue(StandIn.loopUntil(() -> list.getAdapter().getCount() > 0));
		// With the port closed, menu item 1 starts a reload that must fail.
		StandIn.stop();
		shadowOf(form).clickMenuItem(1);
		// The pause overlay turning INVISIBLE marks the end of the failed reload.
		assertTrue(StandIn.loopUntil(() -> form.findViewById(R.id.layPause).getVisibility() == View.INVISIBLE));
		form.findViewById(R.id.btnJunior).performClick();
		// Both team lists loaded before the failure are still there after it.
		assertEquals(Arrays.asList(11, 12, 13, 14), ids(list));
		form.findViewById(R.id.btnSenior).performClick();
		assertEquals(8, list.getAdapter().getCount());

		// opened with the server down: nothing loaded, the switch shows an empty list
		MatchesForm offline = Robolectric.buildActivity(MatchesForm.class).setup().get();
		assertTrue(StandIn.loopUntil(() -> offline.findViewById(R.id.layPause).getVisibility() == View.INVISIBLE));
		offline.findViewById(R.id.btnJunior).performClick();
		// With no load ever done, the junior switch gives an empty adapter.
		assertEquals(0, ((ListView) offline.findViewById(R.id.lstMatches)).getAdapter().getCount());
	}

	/** Opens the senior match with this id as the app does: a tap in the matches list. */
	static MatchResultForm openMatch(int id) throws Exception
	{
		MatchesForm form = Robolectric.buildActivity(MatchesForm.class).setup().get();
		ListView list = form.findViewById(R.id.lstMatches);
		assertTrue(StandIn.loopUntil(() -> list.getAdapter().getCount() > 0));
		// The tap position is the id's index in the adapter.
		int position = ids(list).indexOf(id);
		list.performItemClick(null, position, position);
		Intent next = shadowOf(form).getNextStartedActivity();
		// The captured Intent starts the result screen, as the system would.
		return Robolectric.buildActivity(MatchResultForm.class, next).setup().get();
	}

	/**
	 * Casts every adapter item to Match, so it fits only lists of matches.
	 */
	static List<Integer> ids(ListView list)
	{
		List<Integer> out = new ArrayList<Integer>();
		Adapter adapter = list.getAdapter();
		for (int i = 0; i < adapter.getCount(); i++)
			out.add(((Match) adapter.getItem(i)).getId());
		return out;
	}

	/** The text of view id in each child of group, in order. */
	static List<String> texts(ViewGroup group, int id)
	{
		List<String> out = new ArrayList<String>();
		for (int i = 0; i < group.getChildCount(); i++)
			out.add(text(group.getChildAt(i), id));
		return out;
	}

	static String text(View root, int id)
	{
		return ((TextView) root.findViewById(id)).getText().toString();
	}

	/**
	 * Returns the adapter position of the visible child whose top is exactly half the list's
	 * height, or -1 if none; with a height of 800 that is the child whose top is 400.
	 */
	private static int centredRow(ListView list)
	{
		for (int i = 0; i < list.getChildCount(); i++)
		{
			if (list.getChildAt(i).getTop() == list.getHeight() / 2)
				return list.getFirstVisiblePosition() + i;
		}
		return -1;
	}
}
