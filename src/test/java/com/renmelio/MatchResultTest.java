/*
 * Robolectric tests of MatchResultForm for a played home match, a played away match and a coming
 * friendly: the result row, the goal lists by side, the place, the referees, and the intents its
 * links start with their string extras. Before each test the shared Settings model and
 * AnjiApplication.sharedMatch are reset and StandIn is started. click checks one link's target
 * class and returns its intent.
 */
package com.renmelio;

import static com.renmelio.MatchesTest.openMatch;
import static com.renmelio.MatchesTest.text;
import static com.renmelio.MatchesTest.texts;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import java.util.Arrays;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import com.renmelio.core.AnjiApplication;
import com.renmelio.core.Settings;
import com.renmelio.data.Model;
import com.renmelio.forms.MatchGraphForm;
import com.renmelio.forms.MatchPlayersForm;
import com.renmelio.forms.MatchResultForm;
import com.renmelio.forms.MatchTextTranslationForm;

@RunWith(RobolectricTestRunner.class)
public class MatchResultTest
{
	@Before
	public void freshModel() throws Exception
	{
		Settings.getInstance().settingsModel = new Model();
		// Static state, cleared so that no match carries over between tests.
		AnjiApplication.sharedMatch = null;
		StandIn.start();
	}

	@Test
	public void homeMatchShowsRowGoalsPlaceRefereesAndLinks() throws Exception
	{
		// Match 4 is the home match won 3:2.
		MatchResultForm form = openMatch(4);
		assertEquals(form.getString(R.string.played_match), text(form.getWindow().getDecorView(), R.id.lblCaption));
		ListView row = form.findViewById(R.id.lstResult);
		View match = row.getAdapter().getView(0, null, row);
		// Home team, score and guest team joined into one line to compare at once.
		assertEquals("Клуб 3:2 Восход", text(match, R.id.lblHomeTeamName) + " " + text(match, R.id.lblLeftScore) + ":"
				+ text(match, R.id.lblRightScore) + " " + text(match, R.id.lblGuestTeamName));

		ViewGroup home = form.findViewById(R.id.layGoalsHome);
		ViewGroup guest = form.findViewById(R.id.layGoalsGuest);
		// Scorers in the order of their minutes 9, 44 and 88, each followed by a number in
		// parentheses.
		assertEquals(Arrays.asList("Кирилл Ветров (10)", "Никита Соколов (9)", "Артём Громов (8)"), texts(home, R.id.lblPlayer));
		assertEquals(Arrays.asList("9", "44", "88"), texts(home, R.id.lblMinute));
		assertEquals(Arrays.asList("Родион Овчинников (10)", "Савва Пестов (11)"), texts(guest, R.id.lblPlayer));
		// The place text is the stadium and the town joined by a comma.
		assertEquals("Стадион «Центральный», Приозёрск", text(form.getWindow().getDecorView(), R.id.lblPlace));
		assertEquals("Сергей Лаптев", text(form.getWindow().getDecorView(), R.id.lblJudges));

		Intent lineUps = click(form, R.id.layTeamMembers, MatchPlayersForm.class);
		assertEquals("4", lineUps.getStringExtra(MatchPlayersForm.PARAMETER_MATCH_ID));
		// The extras are strings: "0" marks the club as not the guest, and the opponent's name
		// goes along.
		assertEquals("0", lineUps.getStringExtra(MatchPlayersForm.PARAMETER_IS_GUEST));
		assertEquals("Восход", lineUps.getStringExtra(MatchPlayersForm.PARAMETER_OPPONENT_TEAM_NAME));
		Intent timeline = click(form, R.id.layGameGraph, MatchGraphForm.class);
		assertEquals("4", timeline.getStringExtra(MatchGraphForm.PARAMETER_MATCH_ID));
		// "1" marks a home match for the timeline.
		assertEquals("1", timeline.getStringExtra(MatchGraphForm.PARAMETER_AT_HOME));
		Intent text = click(form, R.id.layTransl, MatchTextTranslationForm.class);
		assertEquals("4", text.getStringExtra(MatchTextTranslationForm.PARAMETER_MATCH_ID));
	}

	@Test
	public void awayGoalsGoRightAndAMatchWithoutTextVersionHasNoLinks() throws Exception
	{
		// away (0:2): the club's goals are the guest's, on the right
		MatchResultForm away = openMatch(3);
		assertEquals(0, ((ViewGroup) away.findViewById(R.id.layGoalsHome)).getChildCount());
		assertEquals(Arrays.asList("Никита Соколов (9)", "Тимур Байрамов (19)"), texts(away.findViewById(R.id.layGoalsGuest), R.id.lblPlayer));
		// "0" for an away match.
		assertEquals("0", click(away, R.id.layGameGraph, MatchGraphForm.class).getStringExtra(MatchGraphForm.PARAMETER_AT_HOME));

		// a coming friendly: no goals, no place ("-, -"), no referees, no text version
		MatchResultForm coming = openMatch(8);
		assertEquals(coming.getString(R.string.future_match), text(coming.getWindow().getDecorView(), R.id.lblCaption));
		// Every block without data is hidden: goals, place, referees and their labels, line-ups
		// and timeline.
		for (int id : new int[] { R.id.layGoals, R.id.lblPlace, R.id.MatchPlace, R.id.lblJudges, R.id.lblJudgesHeader, R.id.layTeamMembers, R.id.layGraph })
			assertEquals(View.GONE, coming.findViewById(id).getVisibility());
		coming.findViewById(R.id.layTransl).performClick();
		// The text link starts nothing when there is no text version.
		assertNull(shadowOf(coming).getNextStartedActivity());
	}

	private static Intent click(MatchResultForm form, int id, Class<?> opens)
	{
		// Takes the intent the click queued and checks its target class.
		form.findViewById(id).performClick();
		Intent next = shadowOf(form).getNextStartedActivity();
		assertEquals(opens.getName(), next.getComponent().getClassName());
		return next;
	}
}
