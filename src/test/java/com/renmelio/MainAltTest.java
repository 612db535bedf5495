/*
 * Robolectric tests of MainAltForm, which is read only after DashboardTest.startApp has stored the
 * app's data and the form's pause layer is gone. The first test checks the match pager, the single
 * news row and the intent it starts, and the standings list; the second trims the stored news to
 * one item.
 */
package com.renmelio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ListView;

import java.util.List;
import java.util.Vector;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import com.renmelio.core.Settings;
import com.renmelio.data.Model;
import com.renmelio.data.NewsItem;
import com.renmelio.forms.MainAltForm;
import com.renmelio.forms.NewsDetailForm;

/** Robolectric's default screen (470 dp high at mdpi) is a small one: one latest news item. */
@RunWith(RobolectricTestRunner.class)
public class MainAltTest
{
	@Before
	public void freshModel()
	{
		Settings.getInstance().settingsModel = new Model();
	}

	private static MainAltForm open() throws Exception
	{
		MainAltForm main = Robolectric.buildActivity(MainAltForm.class).setup().get();
		// layPause going GONE is taken as the end of loading.
		assertTrue(StandIn.loopUntil(() -> main.findViewById(R.id.layPause).getVisibility() == View.GONE));
		return main;
	}

	@Test
	public void showsTheMatchesTheLatestNewsOpeningItsItemAndTheStandings() throws Exception
	{
		// Only the data startApp stores is used; its intent is ignored.
		DashboardTest.startApp();
		MainAltForm main = open();
		ViewPager pager = (ViewPager) main.findViewById(R.id.pagerMatches);
		assertEquals(3, pager.getAdapter().getCount());
		assertEquals(1, pager.getCurrentItem());
		assertEquals("Метеор", DashboardTest.text(DashboardTest.page(pager, 1), R.id.lblGuestTeamName));

		ListView news = (ListView) main.findViewById(R.id.lstNews);
		// One row out of the six stored news items, on the small screen named in the class
		// comment.
		assertEquals(1, news.getAdapter().getCount());
		assertEquals("Состав на матч с «Метеором»", DashboardTest.text(news.getAdapter().getView(0, null, news), R.id.lblHeader));
		news.performItemClick(null, 0, 0);
		Intent open = shadowOf(main).getNextStartedActivity();
		assertEquals(NewsDetailForm.class.getName(), open.getComponent().getClassName());
		// The intent carries all six stored items, not only the shown one, together with the
		// clicked position 0.
		assertEquals(6, ((List<?>) open.getSerializableExtra(NewsDetailForm.PARAMETER_NEWS)).size());
		assertEquals(0, open.getIntExtra(NewsDetailForm.PARAMETER_POSITION, -1));
		assertEquals("main", open.getStringExtra(NewsDetailForm.PARAMETER_REFERRER));

		ListView table = (ListView) main.findViewById(R.id.lstTable);
		// One row per standings entry in the model.
		assertEquals(Settings.getInstance().settingsModel.mainTeamStandings.size(), table.getAdapter().getCount());
		assertEquals("Звезда", DashboardTest.text(table.getAdapter().getView(0, null, table), R.id.lblTeam));
		assertEquals("Клуб", DashboardTest.text(table.getAdapter().getView(2, null, table), R.id.lblTeam));
	}

	@Test
	public void aSingleStoredNewsItemIsShown() throws Exception
	{
		DashboardTest.startApp();
		Model model = Settings.getInstance().settingsModel;
		// subList is a view of the old list, so it is copied into a new Vector before the form
		// reads it.
		model.news = new Vector<NewsItem>(model.news.subList(0, 1));
		ListView news = (ListView) open().findViewById(R.id.lstNews);
		assertEquals(1, news.getAdapter().getCount());
	}
}
