/*
 * Tests the Splash start screen. With the server down and nothing stored it shows an error toast
 * and a dialog whose OK finishes the screen. With the server up it stores the loaded Model as JSON
 * in shared preferences under "SettingsModel" and opens Dashbord, whose match pager starts on the
 * live match.
 */
package com.renmelio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import com.google.gson.Gson;
import com.renmelio.core.Settings;
import com.renmelio.core.SharedPreferencesManager;
import com.renmelio.data.Match;
import com.renmelio.gui.PagerAdapter;
import com.renmelio.data.Model;
import com.renmelio.forms.Dashbord;
import com.renmelio.forms.Splash;

@RunWith(RobolectricTestRunner.class)
public class SplashTest
{
	@Before
	public void freshModel()
	{
		// A fresh Model in the Settings singleton means nothing stored by an earlier test can
		// stand in for the load.
		Settings.getInstance().settingsModel = new Model();
	}

	@Test
	public void noServerAndNothingStoredShowsTheErrorAndOkClosesTheApp() throws Exception
	{
		// stop also picks the port if none is set yet, so the app gets a URL on which nothing
		// listens.
		StandIn.stop();
		Splash splash = Robolectric.buildActivity(Splash.class).setup().get();

		assertTrue(StandIn.loopUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null));
		assertEquals(RuntimeEnvironment.getApplication().getString(R.string.error_loading_data), ShadowToast.getTextOfLatestToast());
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(splash.getString(R.string.cached_data_abcent), shadowOf(dialog).getMessage().toString());

		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Waits until OK's handler has finished the activity.
		assertTrue(StandIn.loopUntil(splash::isFinishing));
	}

	@Test
	public void startStoresTheDataAndOpensTheDashboard() throws Exception
	{
		StandIn.start();
		Splash splash = Robolectric.buildActivity(Splash.class).setup().get();

		assertTrue(StandIn.loopUntil(() -> splash.isFinishing()));
		Intent next = shadowOf(splash).getNextStartedActivity();
		assertEquals(Dashbord.class.getName(), next.getComponent().getClassName());
		// The stored JSON must decode back into a Model holding standings, news and matches.
		Model stored = new Gson().fromJson(SharedPreferencesManager.GetString("SettingsModel"), Model.class);
		assertTrue(stored.mainTeamStandings.size() > 0);
		assertTrue(stored.news.size() > 0);
		assertTrue(stored.mainMatches.size() > 0);

		ActivityController<Dashbord> dashbord = Robolectric.buildActivity(Dashbord.class, next).setup();
		try
		{
			ViewPager pager = (ViewPager) dashbord.get().findViewById(R.id.pagerMatches);
			assertTrue(StandIn.loopUntil(() -> pager.getAdapter().getCount() > 0));
			// The page shown first carries the match it displays in its "match" argument.
			Fragment page = ((PagerAdapter) pager.getAdapter()).getItem(pager.getCurrentItem());
			Match nearest = page.getArguments().getParcelable("match");
			assertEquals("the live match of the stand-in", 5, nearest.getId());
		}
		finally
		{
			// stops its refresh every minute
			dashbord.destroy();
		}
	}
}
