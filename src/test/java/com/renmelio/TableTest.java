package com.renmelio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import com.renmelio.core.ApiManager;
import com.renmelio.core.Settings;
import com.renmelio.data.Model;
import com.renmelio.forms.TableForm;

@RunWith(RobolectricTestRunner.class)
public class TableTest
{
	private static final String LE_URL = "http://football-club.example/media/matchs/index_comp.html";

	@Before
	public void freshModel()
	{
		// Settings is a shared singleton, so without a fresh Model, standings stored by an earlier
		// test would already be present.
		Settings.getInstance().settingsModel = new Model();
	}

	/** Opens the table as the dashboard's button does, with the standings the splash stored. */
	private TableForm openTable() throws Exception
	{
		StandIn.start();
		// The standings are fetched before the activity exists, so the screen finds them when it
		// is built.
		ApiManager.loadStandingsTable(false);
		TableForm table = Robolectric.buildActivity(TableForm.class, new Intent(RuntimeEnvironment.getApplication(), TableForm.class)).setup().get();
		View pause = table.findViewById(R.id.layPause);
		// The pause layer turning GONE is what marks the loading as finished. assertTrue fails the
		// test if loopUntil gives false.
		assertTrue(StandIn.loopUntil(() -> pause.getVisibility() == View.GONE));
		return table;
	}

	private static TextView cell(ListView list, int row, int id)
	{
		// getChildAt counts only the laid-out children, so an adapter position is shifted by the
		// first visible one. For example, row 2 with first visible 0 is child 2. A row that is not
		// laid out gives a NullPointerException.
		return (TextView) list.getChildAt(row - list.getFirstVisiblePosition()).findViewById(id);
	}

	@Test
	public void clubAndYouthStandingsWithTheClubRowMarkedAndCentred() throws Exception
	{
		TableForm table = openTable();
		ListView list = (ListView) table.findViewById(R.id.lstTable);

		// Eight main-team rows. The selection sits on the club's row, and only that row is drawn
		// in black.
		assertEquals(8, list.getAdapter().getCount());
		assertEquals(2, list.getSelectedItemPosition());
		assertEquals("Клуб", cell(list, 2, R.id.lblTeam).getText().toString());
		assertEquals(Color.BLACK, cell(list, 2, R.id.lblTeam).getCurrentTextColor());
		assertNotEquals(Color.BLACK, cell(list, 1, R.id.lblTeam).getCurrentTextColor());

		table.findViewById(R.id.btnJunior).performClick();
		// After the youth button swaps the adapter, populateItems lays out the new rows. Without
		// it, cell() would read the old children.
		shadowOf(list).populateItems();
		assertEquals(6, list.getAdapter().getCount());
		// In the youth standings the club is the first row.
		assertEquals("Клуб", cell(list, 0, R.id.lblTeam).getText().toString());
		assertEquals(Color.BLACK, cell(list, 0, R.id.lblTeam).getCurrentTextColor());
	}

	@Test
	public void europaLeagueTabLoadsItsPageAndALoadErrorAsksToRetry() throws Exception
	{
		TableForm table = openTable();
		WebView web = (WebView) table.findViewById(R.id.wvLe);
		View pause = table.findViewById(R.id.layPause);
		WebViewClient client = shadowOf(web).getWebViewClient();

		table.findViewById(R.id.btnLe).performClick();
		assertEquals(LE_URL, shadowOf(web).getLastLoadedUrl());
		// The web holder becomes visible as soon as the tab is tapped, before any callback reports
		// the page.
		assertEquals(View.VISIBLE, table.findViewById(R.id.wvHolder).getVisibility());

		// a load error asks to retry; "no" goes back to the league table
		AlertDialog dialog = failLoading(table, client, web);
		// The negative button of the retry dialog.
		dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		// idle() runs the tasks posted by the click, so the views below show its effects.
		shadowOf(table.getMainLooper()).idle();
		assertEquals(View.VISIBLE, table.findViewById(R.id.layTable).getVisibility());
		assertEquals(View.GONE, pause.getVisibility());

		// the tab again, and this time the page loads
		table.findViewById(R.id.btnLe).performClick();
		finishLoading(table, client, web);
		assertEquals(View.GONE, pause.getVisibility());

		// the refresh menu reloads it; on an error "yes" loads the page again
		shadowOf(table).clickMenuItem(1);
		dialog = failLoading(table, client, web);
		// The retry can only be told apart by a reload that changes the last loaded URL. After
		// this blank page, the assertion at 204 passes only if the positive button really loaded
		// the page again.
		web.loadUrl("about:blank"); // to tell the retry by
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(table.getMainLooper()).idle();
		assertEquals(LE_URL, shadowOf(web).getLastLoadedUrl());
		finishLoading(table, client, web);
		assertEquals(View.GONE, pause.getVisibility());
	}

	/** The WebView's callbacks for a page that did not load: an error, then the finish. */
	private static AlertDialog failLoading(TableForm table, WebViewClient client, WebView web)
	{
		// The error arrives before onPageFinished, the order a WebView reports a failed load in.
		// The dialog is expected only after both.
		client.onReceivedError(web, WebViewClient.ERROR_HOST_LOOKUP, "no host", LE_URL);
		finishLoading(table, client, web);
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(dialog.isShowing());
		// getMessage gives a CharSequence, so it is turned into a String before comparing it with
		// the resource text.
		assertEquals(table.getString(R.string.data_load_error), shadowOf(dialog).getMessage().toString());
		assertEquals(View.VISIBLE, table.findViewById(R.id.layPause).getVisibility());
		return dialog;
	}

	private static void finishLoading(TableForm table, WebViewClient client, WebView web)
	{
		client.onPageFinished(web, LE_URL);
		// The main looper is idled so that the work the finish callback posts, such as hiding the
		// pause layer, has run.
		shadowOf(table.getMainLooper()).idle();
	}
}
