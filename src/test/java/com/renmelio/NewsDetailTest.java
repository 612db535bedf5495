/*
 * Tests the news detail screen opened from the news list, which itself starts from the Intent
 * DashboardTest.tapOnDashboard gives for the news button. The shown title, category, date, HTML
 * body and photo are compared with the first NewsItem of the shared model. Next is then clicked to
 * the last item while the Prev and Next backgrounds are checked as markers of the ends, and last
 * come the Intents of the Goto and Share buttons.
 */
package com.renmelio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import java.util.Vector;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import com.renmelio.core.Settings;
import com.renmelio.data.Model;
import com.renmelio.data.NewsItem;
import com.renmelio.forms.NewsDetailForm;
import com.renmelio.forms.NewsForm;

@RunWith(RobolectricTestRunner.class)
public class NewsDetailTest
{
	@Before
	public void freshModel()
	{
		// Settings is a singleton, so a fresh Model keeps an earlier test's news out of this one.
		Settings.getInstance().settingsModel = new Model();
	}

	@Test
	public void showsTheItemStepsThroughTheListWithEndsDisabledAndOpensOrSharesTheSource() throws Exception
	{
		NewsForm list = Robolectric.buildActivity(NewsForm.class, DashboardTest.tapOnDashboard(R.id.btnNews)).setup().get();
		((ListView) list.findViewById(R.id.lstNews)).performItemClick(null, 0, 0);
		NewsDetailForm detail = Robolectric.buildActivity(NewsDetailForm.class, shadowOf(list).getNextStartedActivity()).setup().get();
		// Idling runs the UI updates the screen posts after start.
		shadowOf(Looper.getMainLooper()).idle();
		Vector<NewsItem> news = Settings.getInstance().settingsModel.news;
		NewsItem first = news.get(0);
		assertEquals(first.getTitle(), text(detail, R.id.lblNewsCaption));
		assertEquals("Матчи", text(detail, R.id.lblCategory));
		// The date shows the first 10 characters of datePublished with dashes turned to dots, so
		// yyyy-MM-dd becomes yyyy.MM.dd.
		assertEquals(first.getDatePublished().substring(0, 10).replace('-', '.'), text(detail, R.id.lblDate));
		// The body is checked through the data last passed to loadDataWithBaseURL, which must
		// contain the item's HTML.
		assertTrue(shadowOf((WebView) detail.findViewById(R.id.wvInfo)).getLastLoadDataWithBaseURL().data.contains(first.getHtmlDesc()));
		ImageView photo = (ImageView) detail.findViewById(R.id.imgPhoto);
		// The photo arrives later than the text, so the loop waits for a drawable.
		assertTrue(StandIn.loopUntil(() -> photo.getDrawable() != null));
		// On the first item Prev shows the transparent background, marking it as the start of the
		// list.
		assertEquals(R.drawable.navbar_prev_trans, background(detail, R.id.btnNewsPrev));

		View next = detail.findViewById(R.id.btnNewsNext);
		next.performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(news.get(1).getTitle(), text(detail, R.id.lblNewsCaption));
		assertEquals(R.drawable.news_prev_button, background(detail, R.id.btnNewsPrev));
		// More clicks than items remain, so the extra clicks at the end must leave the screen on
		// the last item.
		for (int i = 0; i < news.size(); i++)
			next.performClick();
		shadowOf(Looper.getMainLooper()).idle();
		NewsItem last = news.lastElement();
		assertEquals(last.getTitle(), text(detail, R.id.lblNewsCaption));
		assertEquals(R.drawable.navbar_next_trans, background(detail, R.id.btnNewsNext));

		detail.findViewById(R.id.btnGoto).performClick();
		Intent view = shadowOf(detail).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, view.getAction());
		assertEquals(last.getSourceUrl(), view.getDataString());
		detail.findViewById(R.id.btnShare).performClick();
		Intent chooser = shadowOf(detail).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		// The share chooser carries the SEND Intent as its EXTRA_INTENT.
		Intent send = (Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertNotNull(send);
		assertEquals(Intent.ACTION_SEND, send.getAction());
		assertEquals(last.getSourceUrl(), send.getStringExtra(Intent.EXTRA_TEXT));
	}

	private static String text(NewsDetailForm detail, int id)
	{
		return ((TextView) detail.findViewById(id)).getText().toString();
	}

	private static int background(NewsDetailForm detail, int id)
	{
		// Compares the drawable resource the background was created from, through its shadow.
		return shadowOf(detail.findViewById(id).getBackground()).getCreatedFromResId();
	}
}
