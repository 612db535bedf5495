/*
 * Tests of the news list: the horizontal category strip filtering it, the filtered list and
 * position handed to the detail screen, the menu item back to Dashbord, and pull-to-refresh. The
 * refresh test trims the stored news, then checks that a pull fetches only newer items and merges
 * them, and that with the server down the list survives. pull comes from PullToRefreshTest, and
 * text inflates one adapter row to read a label.
 */
package com.renmelio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.Menu;
import android.widget.ListAdapter;
import android.widget.TextView;

import java.util.ArrayList;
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
import com.renmelio.forms.Dashbord;
import com.renmelio.forms.NewsDetailForm;
import com.renmelio.forms.NewsForm;
import com.renmelio.gui.HorizontalListView;
import com.renmelio.gui.PullToRefresh;
import com.renmelio.gui.PullToRefreshTest;

@RunWith(RobolectricTestRunner.class)
public class NewsTest
{
	@Before
	public void freshModel()
	{
		// A fresh Model in the Settings singleton keeps news from an earlier test out of this one.
		Settings.getInstance().settingsModel = new Model();
	}

	@Test
	public void categoryStripFiltersTheListAndATapOpensTheItemShown() throws Exception
	{
		NewsForm form = Robolectric.buildActivity(NewsForm.class, DashboardTest.tapOnDashboard(R.id.btnNews)).setup().get();
		HorizontalListView strip = (HorizontalListView) form.findViewById(R.id.glrFilter);
		PullToRefresh list = (PullToRefresh) form.findViewById(R.id.lstNews);
		// The strip has "Все" plus the categories, and unfiltered the list shows all 6 items.
		assertEquals(4, strip.getAdapter().getCount());
		assertEquals("Все", text(strip.getAdapter(), 0, R.id.lblName));
		assertEquals(6, list.getAdapter().getCount());
		assertEquals("Состав на матч с «Метеором»", text(list.getAdapter(), 0, R.id.lblHeader));

		assertEquals("Матчи", text(strip.getAdapter(), 2, R.id.lblName));
		// Picking "Матчи" at strip position 2 leaves the 3 match items.
		strip.performItemClick(null, 2, 2);
		assertEquals(3, list.getAdapter().getCount());
		assertEquals("«Клуб» обыграл «Восход» — 3:2", text(list.getAdapter(), 1, R.id.lblHeader));
		assertEquals("Победа в первом матче Лиги Европы", text(list.getAdapter(), 2, R.id.lblHeader));

		list.performItemClick(null, 1, 1);
		Intent open = shadowOf(form).getNextStartedActivity();
		assertEquals(NewsDetailForm.class.getName(), open.getComponent().getClassName());
		// The detail screen gets the filtered list, not all news, with the tapped position;
		// position 1 of that list is news id 4.
		List<?> passed = (List<?>) open.getSerializableExtra(NewsDetailForm.PARAMETER_NEWS);
		assertEquals(3, passed.size());
		assertEquals(4, ((NewsItem) passed.get(open.getIntExtra(NewsDetailForm.PARAMETER_POSITION, -1))).getId());

		strip.performItemClick(null, 0, 0);
		assertEquals(6, list.getAdapter().getCount());
		// Menu item Menu.FIRST + 1 goes back to Dashbord.
		shadowOf(form).clickMenuItem(Menu.FIRST + 1);
		assertEquals(Dashbord.class.getName(), shadowOf(form).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void pullDownFetchesOnlyNewerNewsAndMergesThemAndWithTheServerDownKeepsTheList() throws Exception
	{
		Intent open = DashboardTest.tapOnDashboard(R.id.btnNews);
		// as stored before the two newest items were published
		Model model = Settings.getInstance().settingsModel;
		// Keeps items 2 to 5, the four oldest, and sets the marker to the newest kept date, so a
		// refresh should bring only the two items newer than it.
		model.news = new Vector<NewsItem>(model.news.subList(2, 6));
		model.newsUpdateMarker = model.news.get(0).getDatePublished();
		NewsForm form = Robolectric.buildActivity(NewsForm.class, open).setup().get();
		PullToRefresh list = (PullToRefresh) form.findViewById(R.id.lstNews);
		assertEquals(4, list.getAdapter().getCount());

		// The pull is 200 dp in pixels; a density of 1.5 gives 300 px.
		PullToRefreshTest.pull(list, 200 * list.getResources().getDisplayMetrics().density);
		// The refresh has ended when all 6 items are listed and the top padding is back to 0.
		assertTrue(StandIn.loopUntil(() -> list.getAdapter().getCount() == 6 && list.getPaddingTop() == 0));
		List<Integer> ids = new ArrayList<Integer>();
		for (int i = 0; i < 6; i++)
			ids.add(((NewsItem) list.getAdapter().getItem(i)).getId());
		// The two fetched items are merged in above the stored ones, newest first.
		assertEquals(List.of(6, 5, 4, 3, 2, 1), ids);
		// Only the two fetched items count as unread.
		assertEquals(2, model.unreadedNews);
		// The marker moves to the date of the newest item.
		assertEquals(model.news.get(0).getDatePublished(), model.newsUpdateMarker);

		StandIn.stop();
		PullToRefreshTest.pull(list, 200 * list.getResources().getDisplayMetrics().density);
		// the pull shows as the list's top padding until the refresh ends
		assertTrue(list.getPaddingTop() > 0);
		assertTrue(StandIn.loopUntil(() -> list.getPaddingTop() == 0));
		assertEquals(6, list.getAdapter().getCount());
		assertEquals("Состав на матч с «Метеором»", text(list.getAdapter(), 0, R.id.lblHeader));
	}

	private static String text(ListAdapter adapter, int position, int id)
	{
		// getView is given no parent, so the row is inflated without layout params from a list.
		return ((TextView) adapter.getView(position, null, null).findViewById(id)).getText().toString();
	}
}
