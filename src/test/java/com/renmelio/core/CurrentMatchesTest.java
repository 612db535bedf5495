/*
 * Tests ApiManager.getCurrentMatches against a fresh Model filled with matches whose start times
 * are set relative to now. It checks which matches form the window, where its index points, and
 * that the Model's stored lists are not changed.
 */
package com.renmelio.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Vector;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import com.renmelio.data.CurrentMatches;
import com.renmelio.data.Match;
import com.renmelio.data.Model;

@RunWith(RobolectricTestRunner.class)
public class CurrentMatchesTest
{
	private Model model;

	@Before
	public void freshModel()
	{
		model = new Model();
		// getCurrentMatches reads the Model from the Settings singleton, so the test's own Model
		// is installed there.
		Settings.getInstance().settingsModel = model;
	}

	@Test
	public void theWindowComesFromMainAndYouthAndLeavesTheStoredListsAlone()
	{
		// Three days ago and over, an hour ago and active, two days ahead and still to come.
		Match before = match(-72, "over");
		Match youth = match(-1, "active");
		Match after = match(48, "will");
		model.mainMatches.add(before);
		model.mainMatches.add(after);
		model.youthMatches.add(youth);

		CurrentMatches first = ApiManager.getCurrentMatches();
		CurrentMatches second = ApiManager.getCurrentMatches();

		// Two calls give equal lists, so the first call did not alter the stored lists the second
		// one reads.
		assertEquals(first.getMatches(), second.getMatches());
		// The index points at the active youth match, although it sits between two main-team
		// matches.
		assertSame(youth, second.getMatches().get(second.getIndex()));
		assertEquals(3, second.getMatches().size());
		// The main list still holds its two matches, in the same order, after the window merged
		// youth into its own list.
		assertEquals(2, model.mainMatches.size());
		assertSame(before, model.mainMatches.get(0));
		assertEquals(1, model.youthMatches.size());
	}

	@Test
	public void aFinishedNearestMatchHandsTheFocusOnAndTheIndexPointsAtIt()
	{
		Match next = match(120, "will");
		model.mainMatches.add(match(-120, "over"));
		model.mainMatches.add(match(-2, "over"));
		model.mainMatches.add(next);

		CurrentMatches window = ApiManager.getCurrentMatches();
		// With both past matches over, the index moves on to the coming match.
		assertSame(next, window.getMatches().get(window.getIndex()));

		model.mainMatches.remove(next);
		Match last = model.mainMatches.get(1);
		window = ApiManager.getCurrentMatches();
		assertEquals(2, window.getMatches().size());
		// With no coming match left, the window keeps the two finished ones and points at the
		// latest of them.
		assertSame(last, window.getMatches().get(window.getIndex()));
	}

	private static Match match(int hoursFromNow, String status)
	{
		Match match = new Match();
		// The L makes the product a long. For example, 1000 hours × 3600000 would overflow an int.
		Date start = new Date(System.currentTimeMillis() + hoursFromNow * 3600000L);
		match.setStartDate(new SimpleDateFormat("dd-MM-yyyy HH:mm:ss Z").format(start));
		match.setStatus(status);
		return match;
	}
}
