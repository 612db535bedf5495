package com.renmelio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import com.renmelio.core.Settings;
import com.renmelio.data.Model;
import com.renmelio.forms.Dashbord;
import com.renmelio.forms.Splash;

@RunWith(RobolectricTestRunner.class)
public class SplashTest
{
	@Before
	public void freshModel()
	{
		Settings.getInstance().settingsModel = new Model();
	}

	@Test
	public void noServerAndNothingStoredShowsTheErrorAndOkClosesTheApp() throws Exception
	{
		StandIn.stop();
		Splash splash = Robolectric.buildActivity(Splash.class).setup().get();

		assertTrue(StandIn.loopUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null));
		assertEquals(RuntimeEnvironment.getApplication().getString(R.string.error_loading_data), ShadowToast.getTextOfLatestToast());
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(splash.getString(R.string.cached_data_abcent), shadowOf(dialog).getMessage().toString());

		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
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
		Model stored = Settings.getInstance().settingsModel;
		assertTrue(stored.mainTeamStandings.size() > 0);
		assertTrue(stored.news.size() > 0);
		assertTrue(stored.mainMatches.size() > 0);
	}
}
