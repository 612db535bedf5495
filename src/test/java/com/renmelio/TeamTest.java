package com.renmelio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import com.renmelio.core.Settings;
import com.renmelio.data.Model;
import com.renmelio.forms.PlayerProfileForm;
import com.renmelio.forms.TeamForm;

@RunWith(RobolectricTestRunner.class)
public class TeamTest
{
	@Before
	public void freshModel()
	{
		// A fresh Model so that a roster stored by an earlier test cannot fill the cover flow
		// early.
		Settings.getInstance().settingsModel = new Model();
	}

	/** The team screen as the dashboard opens it, once its download has filled the cover flow. */
	private static TeamForm openTeam() throws Exception
	{
		StandIn.start();
		TeamForm team = Robolectric.buildActivity(TeamForm.class, new Intent(RuntimeEnvironment.getApplication(), TeamForm.class)).setup().get();
		AdapterView<?> covers = (AdapterView<?>) team.findViewById(R.id.coverFlow);
		// Both conditions are needed: covers can be counted while the pause layer is still shown,
		// and the pause layer can go away before the adapter has items.
		assertTrue(StandIn.loopUntil(() -> covers.getCount() > 0 && team.findViewById(R.id.layPause).getVisibility() == View.GONE));
		return team;
	}

	/** The covers of the cover flow, each drawn by its adapter: name and number. */
	private static String covers(TeamForm team)
	{
		AdapterView<?> covers = (AdapterView<?>) team.findViewById(R.id.coverFlow);
		// A tab click posts its change to the main looper, so the looper is idled before the
		// adapter is read.
		shadowOf(team.getMainLooper()).idle();
		StringBuilder out = new StringBuilder();
		for (int i = 0; i < covers.getCount(); i++)
		{
			// With a null convertView the adapter builds a new cover for each position, so all
			// positions are read, not only those laid out on screen.
			View cover = covers.getAdapter().getView(i, null, covers);
			// trim() removes the trailing space when the number is empty. For example, a coach's
			// cover gives "name " + "", which becomes just the name.
			out.append(i > 0 ? ", " : "").append((text(cover, R.id.lblPlayer) + " " + text(cover, R.id.numberPlayer)).trim());
		}
		return out.toString();
	}

	private static String text(View parent, int id)
	{
		return ((TextView) parent.findViewById(id)).getText().toString();
	}

	/** Taps a cover as a user does and opens the profile with the Intent the tap starts. */
	private static PlayerProfileForm tap(TeamForm team, int position) throws Exception
	{
		AdapterView<?> covers = (AdapterView<?>) team.findViewById(R.id.coverFlow);
		// The child index is shifted by the first visible position, as in a list. The position is
		// also passed as the id.
		covers.performItemClick(covers.getChildAt(position - covers.getFirstVisiblePosition()), position, position);
		Intent intent = shadowOf(team).getNextStartedActivity();
		// A null Intent, when the tap started nothing, fails here with a NullPointerException
		// rather than an assertion message.
		assertEquals(PlayerProfileForm.class.getName(), intent.getComponent().getClassName());
		PlayerProfileForm profile = Robolectric.buildActivity(PlayerProfileForm.class, intent).setup().get();
		// The pause layer only has to stop being VISIBLE, so either INVISIBLE or GONE counts. The
		// name check makes sure the profile's data has actually arrived.
		assertTrue(StandIn.loopUntil(() -> profile.findViewById(R.id.layPause).getVisibility() != View.VISIBLE
				&& text(profile.getWindow().getDecorView(), R.id.lblPlayerName).length() > 0));
		return profile;
	}

	@Test
	public void playersByPositionAndCoachesOfEitherTeamAndATapOpensTheProfile() throws Exception
	{
		TeamForm team = openTeam();
		assertEquals("Андрей Волков 1, Денис Сорокин 16", covers(team));
		team.findViewById(R.id.btnForward).performClick();
		// The position buttons filter the chosen team's players.
		assertEquals("Никита Соколов 9, Ильдар Хасанов 11, Тимур Байрамов 19", covers(team));
		team.findViewById(R.id.btnYouthTeam).performClick();
		// Switching the team keeps the chosen position, so this shows the youth team's forwards.
		assertEquals("Ярослав Гусев 9, Лев Киселев 11", covers(team));
		team.findViewById(R.id.btnCoach).performClick();
		// The coach tab for the youth team has one cover with no number.
		assertEquals("Борис Андреев", covers(team));
		team.findViewById(R.id.btnMainTeam).performClick();
		// Back to the main team, still on the coach tab.
		assertEquals("Виктор Степанов, Геннадий Фролов", covers(team));

		// a coach's profile; this one gives no country
		PlayerProfileForm profile = tap(team, 1);
		View screen = profile.getWindow().getDecorView();
		assertEquals("Тренер", text(screen, R.id.lblCaption));
		assertEquals("Геннадий Фролов", text(screen, R.id.lblPlayerName));
		assertEquals("Тренер вратарей", text(screen, R.id.lblAmplua));
		assertEquals("Дата рождения: 02.11.1966", text(screen, R.id.lblPlayerInfo));
		// The country and number are INVISIBLE rather than GONE, so the layout keeps their space.
		assertEquals(View.INVISIBLE, profile.findViewById(R.id.lblCountry).getVisibility());
		assertEquals(View.INVISIBLE, profile.findViewById(R.id.layNumberHolder).getVisibility());

		// previous: a coach who has a country and a flag shows them again
		profile.findViewById(R.id.btnPrev).performClick();
		// Previous from position 1 loads position 0, which needs a new download, so the test waits
		// for the new name as well as the pause layer.
		assertTrue(StandIn.loopUntil(() -> text(screen, R.id.lblPlayerName).equals("Виктор Степанов")
				&& profile.findViewById(R.id.layPause).getVisibility() != View.VISIBLE));
		assertEquals("Россия", text(screen, R.id.lblCountry));
		assertEquals(View.VISIBLE, profile.findViewById(R.id.lblCountry).getVisibility());
		assertEquals(View.VISIBLE, profile.findViewById(R.id.imgFlag).getVisibility());
	}

	@Test
	public void aPlayersProfileWithMatchStatisticsStepsThroughTheList() throws Exception
	{
		TeamForm team = openTeam();
		team.findViewById(R.id.btnForward).performClick();
		// The forward list is posted, so the looper is idled before the tap; otherwise the tap
		// could hit the old list.
		shadowOf(team.getMainLooper()).idle();
		// Position 1 among the forwards.
		PlayerProfileForm profile = tap(team, 1);
		View screen = profile.getWindow().getDecorView();
		assertEquals("Ильдар Хасанов", text(screen, R.id.lblPlayerName));
		assertEquals("Основной состав", text(screen, R.id.lblTeam));
		assertEquals("Нападающий", text(screen, R.id.lblAmplua));
		assertEquals("Россия", text(screen, R.id.lblCountry));
		assertEquals("23 лет, 176 см, 73 кг", text(screen, R.id.lblPlayerInfo));
		assertEquals("11", text(screen, R.id.lblNumber));

		profile.findViewById(R.id.btnStat).performClick();
		ListView stats = (ListView) profile.findViewById(R.id.lstStat);
		// Laying out the items puts all four rows in place, so getChildAt(3) below reaches the
		// last match.
		shadowOf(stats).populateItems();
		assertEquals(4, stats.getAdapter().getCount());
		// a home match shows the club on the left, an away match on the right
		assertEquals("Команда 2 : 1 Заря", row(stats, 0));
		assertEquals("Звезда 1 : 1 Команда", row(stats, 1));
		assertEquals("85", text(stats.getChildAt(3), R.id.lblPlayTime));

		// next to the last player, where next stays; previous back to the first, where it stays
		String[] shown = { "Тимур Байрамов", "Тимур Байрамов", "Ильдар Хасанов", "Никита Соколов", "Никита Соколов" };
		int[] buttons = { R.id.btnNext, R.id.btnNext, R.id.btnPrev, R.id.btnPrev, R.id.btnPrev };
		for (int i = 0; i < shown.length; i++)
		{
			profile.findViewById(buttons[i]).performClick();
			String name = shown[i];
			// The expected name is the assertion message, so a failure shows which step went
			// wrong.
			assertTrue(name, StandIn.loopUntil(() -> text(screen, R.id.lblPlayerName).equals(name)
					&& profile.findViewById(R.id.layPause).getVisibility() != View.VISIBLE));
		}
	}

	private static String row(ListView stats, int position)
	{
		View row = stats.getChildAt(position);
		// Home name, score and guest name joined by single spaces, as read from one laid-out stats
		// row.
		return text(row, R.id.lblHomeTeamName) + " " + text(row, R.id.lblMatchScore) + " " + text(row, R.id.lblGuestTeamName);
	}
}
