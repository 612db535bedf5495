/*
 * Robolectric tests of the Dashbord screen, opened with the intent that Splash starts once StandIn
 * is running. Each test resets the shared Settings model first, and the controller kept in
 * dashboard is destroyed after it. startApp, tapOnDashboard, page and text are static so that
 * other test classes reuse them.
 */
package com.renmelio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;


import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import com.renmelio.core.AnjiApplication;
import com.renmelio.core.Settings;
import com.renmelio.data.Model;
import com.renmelio.forms.Dashbord;
import com.renmelio.forms.MatchResultForm;
import com.renmelio.forms.MatchesForm;
import com.renmelio.forms.MediaForm;
import com.renmelio.forms.NewsForm;
import com.renmelio.forms.Splash;
import com.renmelio.forms.TableForm;
import com.renmelio.forms.TeamForm;

@RunWith(RobolectricTestRunner.class)
public class DashboardTest
{
	/**
	 * Null until open runs; closeDashboard destroys only what it holds.
	 */
	private ActivityController<Dashbord> dashboard;

	@Before
	public void freshModel()
	{
		// Settings is a singleton shared across tests, so a fresh Model keeps one test's stored
		// data out of the next.
		Settings.getInstance().settingsModel = new Model();
	}

	@After
	public void closeDashboard()
	{
		// stops its minute refresh, which would otherwise outlive the test
		if (dashboard != null)
			dashboard.destroy();
	}

	/** Starts the stand-in and the launcher screen, which stores the data; returns the intent it starts. */
	static Intent startApp() throws Exception
	{
		StandIn.start();
		Splash splash = Robolectric.buildActivity(Splash.class).setup().get();
		assertTrue(StandIn.loopUntil(splash::isFinishing));
		// Read only after Splash reports finishing, so the intent it started is there; the test
		// fails if it never finishes.
		return shadowOf(splash).getNextStartedActivity();
	}

	/** Starts the app, taps a button on the dashboard it opens and returns the intent the tap starts. */
	static Intent tapOnDashboard(int button) throws Exception
	{
		// A separate instance holds the controller, and since JUnit calls no @After on it, the
		// helper closes it itself.
		DashboardTest test = new DashboardTest();
		test.open(startApp());
		test.dashboard.get().findViewById(button).performClick();
		Intent started = shadowOf(test.dashboard.get()).getNextStartedActivity();
		test.closeDashboard();
		return started;
	}

	/** Opens the dashboard and waits for its pager of matches to fill. */
	private ViewPager open(Intent intent) throws Exception
	{
		dashboard = Robolectric.buildActivity(Dashbord.class, intent).setup();
		ViewPager pager = (ViewPager) dashboard.get().findViewById(R.id.pagerMatches);
		// The pager fills after setup, so its count is awaited before any page is read.
		assertTrue(StandIn.loopUntil(() -> pager.getAdapter().getCount() > 0));
		return pager;
	}

	@Test
	public void pagerShowsTheMatchesNearestToNowAndACardOpensItsMatch() throws Exception
	{
		ViewPager pager = open(startApp());
		assertEquals(3, pager.getAdapter().getCount());

		// the live match (50 minutes old) in the middle, the last finished one before, the next one after
		assertEquals(1, pager.getCurrentItem());
		View played = page(pager, 0);
		assertEquals("Восход", text(played, R.id.lblGuestTeamName));
		assertEquals("3", text(played, R.id.lblLeftScore));
		assertEquals("2", text(played, R.id.lblRightScore));
		View live = page(pager, 1);
		assertEquals("Метеор", text(live, R.id.lblGuestTeamName));
		assertEquals(dashboard.get().getString(R.string.current_match), text(live, R.id.lblMatchTitle));
		View coming = page(pager, 2);
		assertEquals("Альпина", text(coming, R.id.lblGuestTeamName));
		assertEquals("Лига Европы", text(coming, R.id.lblMatchDate));
		assertEquals(View.GONE, coming.findViewById(R.id.layScores).getVisibility());
		// Any number followed by one of the three word forms the day count may take.
		assertTrue(text(coming, R.id.day).matches("\\d+ (день|дня|дней)"));

		live.performClick();
		Intent open = shadowOf(dashboard.get()).getNextStartedActivity();
		assertEquals(MatchResultForm.class.getName(), open.getComponent().getClassName());
		// The tapped card's match is left in AnjiApplication.sharedMatch for the screen it starts;
		// the live one has id 5.
		assertEquals(5, AnjiApplication.sharedMatch.getId());
	}

	@Test
	public void badgeCountsUnreadNewsTheSixButtonsOpenTheirScreensAndNewsClearsIt() throws Exception
	{
		open(startApp());
		Dashbord screen = dashboard.get();
		TextView badge = (TextView) screen.findViewById(R.id.lblNewsCloud);
		int unread = Settings.getInstance().settingsModel.unreadedNews;
		assertTrue(unread > 0);
		assertEquals(View.VISIBLE, badge.getVisibility());
		assertEquals(Integer.toString(unread), badge.getText().toString());

		opens(screen, R.id.btnMatches, MatchesForm.class);
		opens(screen, R.id.btnTable, TableForm.class);
		opens(screen, R.id.btnTeam, TeamForm.class);
		assertEquals("photo", opens(screen, R.id.btnPhoto, MediaForm.class).getStringExtra(MediaForm.PARAMETER_TYPE));
		assertEquals("photo", AnjiApplication.mediaType);
		assertEquals("video", opens(screen, R.id.btnVideo, MediaForm.class).getStringExtra(MediaForm.PARAMETER_TYPE));
		assertEquals("video", AnjiApplication.mediaType);

		// Opening the news screen from the button's intent clears the unread count; pause and
		// resume make the dashboard read it again and hide the badge.
		Robolectric.buildActivity(NewsForm.class, opens(screen, R.id.btnNews, NewsForm.class)).setup();
		dashboard.pause().resume();
		assertEquals(View.GONE, badge.getVisibility());
	}

	private static Intent opens(Dashbord screen, int button, Class<?> form)
	{
		// Each getNextStartedActivity call takes one intent off the queue, so each click is
		// checked against its own.
		screen.findViewById(button).performClick();
		Intent started = shadowOf(screen).getNextStartedActivity();
		assertEquals(form.getName(), started.getComponent().getClassName());
		// Returned so that the caller can check its extras.
		return started;
	}

	/** The card the pager shows at this position (the support library wraps it in a frame). */
	static View page(ViewPager pager, int position)
	{
		return ((ViewGroup) ((Fragment) pager.getAdapter().instantiateItem(pager, position)).getView()).getChildAt(0);
	}

	static String text(View view, int id)
	{
		// Fails with a ClassCastException if the view under id is not a TextView.
		return ((TextView) view.findViewById(id)).getText().toString();
	}
}
