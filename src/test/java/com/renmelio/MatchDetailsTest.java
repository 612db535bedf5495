/*
 * Robolectric tests of the line-up, timeline and text commentary screens, each reached by clicking
 * a link on a MatchResultForm from MatchesTest.openMatch and building the activity its intent
 * names. Before each test the shared Settings model and AnjiApplication.sharedMatch are reset and
 * StandIn is started. The commentary refresh test runs StandIn on a copy of its data in a
 * temporary folder, edits match_details.xml between refreshes, and always switches back to
 * StandIn's own data in finally. Helpers turn list rows into strings so that whole screens compare
 * as lists.
 */
package com.renmelio;

import static com.renmelio.MatchesTest.openMatch;
import static com.renmelio.MatchesTest.text;
import static com.renmelio.MatchesTest.texts;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.ExecutorService;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import com.renmelio.core.AnjiApplication;
import com.renmelio.core.Settings;
import com.renmelio.data.Event;
import com.renmelio.data.Model;
import com.renmelio.forms.MatchGraphForm;
import com.renmelio.forms.MatchPlayersForm;
import com.renmelio.forms.MatchResultForm;
import com.renmelio.forms.MatchTextTranslationForm;

/** Line-ups, timeline and text commentary, each opened from the match screen. */
@RunWith(RobolectricTestRunner.class)
public class MatchDetailsTest
{
	/**
	 * A new folder for each test, deleted by JUnit afterwards.
	 */
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	@Before
	public void freshModel() throws Exception
	{
		Settings.getInstance().settingsModel = new Model();
		// sharedMatch is static, so a match left by an earlier test would otherwise carry over.
		AnjiApplication.sharedMatch = null;
		StandIn.start();
	}

	@Test
	public void lineUpsPutTheClubLeftAtHomeAndRightAway() throws Exception
	{
		MatchPlayersForm home = (MatchPlayersForm) open(openMatch(1), R.id.layTeamMembers).get();
		assertTrue(StandIn.loopUntil(() -> home.findViewById(R.id.layMatchPlayersScrollView).getVisibility() == View.VISIBLE));
		// The team labels are looked up in the decor view because the text helper takes a View.
		assertEquals("Клуб | Заря", text(home.getWindow().getDecorView(), R.id.lblLeftTeam) + " | " + text(home.getWindow().getDecorView(), R.id.lblRightTeam));
		assertEquals("Андрей Волков", names(home, R.id.layMainLeft).get(0));
		// Eleven names in the starting column.
		assertEquals(11, names(home, R.id.layMainLeft).size());
		assertEquals(Arrays.asList("Денис Сорокин", "Максим Ершов"), names(home, R.id.layBackupLeft));
		assertEquals("Алексей Абрамов", names(home, R.id.layMainRight).get(0));
		assertEquals(Arrays.asList("Николай Носов", "Олег Осипов"), names(home, R.id.layBackupRight));

		// Match 2 is away, so the columns swap: the opponent is on the left and the club on the
		// right with the same players.
		MatchPlayersForm away = (MatchPlayersForm) open(openMatch(2), R.id.layTeamMembers).get();
		assertTrue(StandIn.loopUntil(() -> away.findViewById(R.id.layMatchPlayersScrollView).getVisibility() == View.VISIBLE));
		assertEquals("Звезда | Клуб", text(away.getWindow().getDecorView(), R.id.lblLeftTeam) + " | " + text(away.getWindow().getDecorView(), R.id.lblRightTeam));
		assertEquals("Пётр Пахомов", names(away, R.id.layMainLeft).get(0));
		assertEquals(Arrays.asList("Герман Власов", "Давид Гаврилов"), names(away, R.id.layBackupLeft));
		assertEquals("Андрей Волков", names(away, R.id.layMainRight).get(0));
		assertEquals(11, names(away, R.id.layMainRight).size());
		assertEquals(Arrays.asList("Денис Сорокин", "Максим Ершов"), names(away, R.id.layBackupRight));
	}

	@Test
	public void timelinePutsEachTeamsEventsOnItsSideAndOpensTheTextCommentary() throws Exception
	{
		// Match 1 is at home and match 2 away; each string holds the minute, then the left side's
		// names and the right side's.
		assertEquals(Arrays.asList("23 Соколов |", "34 Карпов |", "56 | Ларин", "70 Байрамов Ершов |", "78 Ветров |"), timeline(1));
		assertEquals(Arrays.asList("30 Агеев |", "51 | Орлов", "64 | Хасанов", "70 Тихонов |", "75 | Ветров Ершов"), timeline(2));

		Activity graph = open(openMatch(2), R.id.layGameGraph).get();
		graph.findViewById(R.id.btnTextTrans).performClick();
		Intent next = shadowOf(graph).getNextStartedActivity();
		assertEquals(MatchTextTranslationForm.class.getName(), next.getComponent().getClassName());
		// The match id travels as the string "2".
		assertEquals("2", next.getStringExtra(MatchTextTranslationForm.PARAMETER_MATCH_ID));
	}

	@Test
	public void textCommentaryShowsNewestFirstAndRefreshAddsNewerEvents() throws Exception
	{
		// a copy of the stand-in's data, so that a newer event can come in while it runs
		Path data = StandIn.startOnCopy(tmp.newFolder("data").toPath());
		try
		{
			// Match 5 is the live one, so its commentary can be refreshed and it also marks the
			// match screen for update.
			ActivityController<? extends Activity> controller = open(openMatch(5), R.id.layTransl);
			Activity form = controller.get();
			ListView events = form.findViewById(R.id.lstTextTranslation);
			// The list fills asynchronously; seven events are awaited before any row is read.
			assertTrue(StandIn.loopUntil(() -> events.getAdapter().getCount() == 7));
			// Newest first: row 0 is minute 50 and the last row minute 0.
			assertEquals("50 Соперник владеет мячом, но «Клуб» надёжно обороняется.", row(events, 0));
			assertEquals("0 Стартовый свисток, матч начался.", row(events, 6));
			// The list's items are Event objects whose icon url ends in img/grey.png.
			assertTrue(((Event) events.getAdapter().getItem(6)).getUrl().endsWith("img/grey.png"));
			ListView match = form.findViewById(R.id.lstMatchResult);
			View top = match.getAdapter().getView(0, null, match);
			assertEquals("Клуб 1:0 Метеор", text(top, R.id.lblHomeTeamName) + " " + text(top, R.id.lblLeftScore) + ":"
					+ text(top, R.id.lblRightScore) + " " + text(top, R.id.lblGuestTeamName));
			// live: the match screen is asked to refresh
			assertEquals(MatchResultForm.RESULT_CODE_UPDATE, shadowOf(form).getResultCode());

			// Inserts event 508, at minute 55, just before event 507 in the copied file, so the
			// next refresh has one newer event.
			File details = data.resolve("match_details.xml").toFile();
			String s = new String(Files.readAllBytes(details.toPath()), StandardCharsets.UTF_8);
			Files.write(details.toPath(), s.replace("<event><id>507</id>", "<event><id>508</id><type>comment</type><time>55</time>"
					+ "<description>Угловой.</description><icon>{BASE}img/grey.png</icon></event><event><id>507</id>").getBytes(StandardCharsets.UTF_8));
			form.findViewById(R.id.btnRefresh).performClick();
			// Eight rows after the refresh, with the new event on top.
			assertTrue(StandIn.loopUntil(() -> events.getAdapter().getCount() == 8));
			assertEquals("55 Угловой.", row(events, 0));
			assertEquals("50 Соперник владеет мячом, но «Клуб» надёжно обороняется.", row(events, 1));

			// a refresh that ends after the screen is closed leaves no polling behind
			Files.write(details.toPath(), new String(Files.readAllBytes(details.toPath()), StandardCharsets.UTF_8).replace("<event><id>508</id>",
					"<event><id>509</id><type>comment</type><time>56</time><description>Удар.</description><icon>{BASE}img/grey.png</icon></event><event><id>508</id>").getBytes(StandardCharsets.UTF_8));
			// AsyncTask work is collected here instead of being run, so the refresh's background
			// part runs only after the screen is destroyed.
			List<Runnable> background = new ArrayList<>();
			ShadowPausedAsyncTask.overrideExecutor(background::add);
			form.findViewById(R.id.btnRefresh).performClick();
			controller.destroy();
			background.forEach(Runnable::run);
			// Reads the form's private executor field by reflection to check that it was shut
			// down.
			Field executor = MatchTextTranslationForm.class.getDeclaredField("executor");
			executor.setAccessible(true);
			assertTrue(((ExecutorService) executor.get(form)).isShutdown());
		}
		finally
		{
			// Runs even when an assertion fails, so later tests see StandIn on its own data again.
			StandIn.startOnOwnData();
		}
	}

	@Test
	public void textCommentaryOfflineRepeatsNoEventsAndKeepsItsFullStoredCopy() throws Exception
	{
		// Match 5 again, this time on StandIn's own data.
		MatchResultForm match = openMatch(5);
		ActivityController<? extends Activity> controller = open(match, R.id.layTransl);
		ListView events = controller.get().findViewById(R.id.lstTextTranslation);
		View refresh = controller.get().findViewById(R.id.btnRefresh);
		// The refresh button must be visible again before it is clicked.
		assertTrue(StandIn.loopUntil(() -> events.getAdapter().getCount() == 7 && refresh.getVisibility() == View.VISIBLE));
		// nothing newer on the server
		refresh.performClick();
		// A refresh with nothing newer on the server leaves the count at seven.
		assertTrue(StandIn.loopUntil(() -> refresh.getVisibility() == View.VISIBLE));
		assertEquals(7, events.getAdapter().getCount());
		// the server down: a refresh brings nothing and repeats nothing
		StandIn.stop();
		refresh.performClick();
		assertTrue(StandIn.loopUntil(() -> refresh.getVisibility() == View.VISIBLE));
		assertEquals(7, events.getAdapter().getCount());
		assertEquals("50 Соперник владеет мячом, но «Клуб» надёжно обороняется.", row(events, 0));
		controller.destroy();

		// reopened with the server down: the stored copy still has them all
		controller = open(match, R.id.layTransl);
		ListView stored = controller.get().findViewById(R.id.lstTextTranslation);
		assertTrue(StandIn.loopUntil(() -> stored.getAdapter().getCount() == 7));
		controller.destroy();
	}

	/** Clicks the link on the match screen and builds the screen it starts from its Intent. */
	private static ActivityController<? extends Activity> open(MatchResultForm match, int link) throws Exception
	{
		match.findViewById(link).performClick();
		Intent next = shadowOf(match).getNextStartedActivity();
		// The activity class is loaded by the name in the intent; asSubclass throws if it is not
		// an Activity.
		Class<? extends Activity> type = Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class);
		return Robolectric.buildActivity(type, next).setup();
	}

	private static List<String> names(Activity form, int column)
	{
		// Player names in one column, top to bottom.
		return texts(form.findViewById(column), R.id.lblPlayerName);
	}

	/** Each timeline row as "time left players | right players". */
	private static List<String> timeline(int matchId) throws Exception
	{
		Activity graph = open(openMatch(matchId), R.id.layGameGraph).get();
		ListView list = graph.findViewById(R.id.lstMatchGraph);
		assertTrue(StandIn.loopUntil(() -> list.getAdapter().getCount() > 0));
		List<String> out = new ArrayList<String>();
		for (int i = 0; i < list.getAdapter().getCount(); i++)
		{
			View row = list.getAdapter().getView(i, null, list);
			String left = String.join(" ", texts((ViewGroup) row.findViewById(R.id.layGraphLeftAnchor), R.id.lblPlayerName));
			String right = String.join(" ", texts((ViewGroup) row.findViewById(R.id.layGraphRghtAnchor), R.id.lblPlayerName));
			// Whitespace is collapsed and trimmed, so an empty right side ends the string in "|":
			// time 23, left X and nothing on the right give "23 X |".
			out.add((text(row, R.id.lblGraphTime) + " " + left + " | " + right).replaceAll("\\s+", " ").trim());
		}
		return out;
	}

	private static String row(ListView list, int i)
	{
		// Joined as time, a space, then the comment, matching the strings asserted above.
		View row = list.getAdapter().getView(i, null, list);
		return text(row, R.id.lblEventTime) + " " + text(row, R.id.lblEventComment);
	}
}
