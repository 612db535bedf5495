/*
 * Builds one coming match and shows its countdown twice: on a MatcherFragment card hosted in a
 * bare FragmentActivity, and on a MatcherAdapter row. The main looper is advanced a minute at a
 * time, and the test checks that both views drop a day when the clock turns past midnight and stop
 * at zero.
 */
package com.renmelio.gui;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.Arrays;
import java.util.Date;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import com.renmelio.R;
import com.renmelio.data.Match;
import com.renmelio.data.Team;

/** The countdown of a coming match, on the dashboard's card and on a row of the matches list. */
@RunWith(RobolectricTestRunner.class)
public class CountdownTest
{
	@Test
	public void countdownTicksUsesUpADayAtMidnightAndStopsAtKickOff() throws Exception
	{
		// one day, two minutes and a half from now
		Match match = coming(Duration.ofDays(1).plusMinutes(2).plusSeconds(30));

		// The fragment goes into a frame given the layContent id, because the transaction adds it
		// by that container id.
		FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
		FrameLayout frame = new FrameLayout(host);
		frame.setId(R.id.layContent);
		host.setContentView(frame);
		host.getSupportFragmentManager().beginTransaction().add(R.id.layContent, MatcherFragment.getInstance(match)).commit();
		// executePendingTransactions runs the commit now, so the fragment's view already exists as
		// the frame's first child.
		host.getSupportFragmentManager().executePendingTransactions();
		View card = frame.getChildAt(0);

		// A list with the single match, so the row for position 0 is this match's.
		View row = new MatcherAdapter(host, Arrays.asList(match)).getView(0, null, frame);

		// each tick takes a minute, the first one at once; the day goes with the turn from 00:00 to 23:59
		for (View view : new View[] { card, row })
			assertEquals("1 день 00:01", shown(view));
		idle(Duration.ofMinutes(1));
		for (View view : new View[] { card, row })
			assertEquals("1 день 00:00", shown(view));
		idle(Duration.ofMinutes(1));
		for (View view : new View[] { card, row })
			assertEquals("0 дней 23:59", shown(view));
		// at zero it stops
		idle(Duration.ofHours(26));
		for (View view : new View[] { card, row })
			assertEquals("0 дней 00:00", shown(view));
	}

	private static Match coming(Duration in)
	{
		Match match = new Match();
		match.setStatus("will");
		match.setTitle("Лига Европы");
		match.setIsGuest("0");
		Team opponent = new Team();
		opponent.setName("Альпина");
		match.setOpponentTeam(opponent);
		// whole seconds, as the server sends them
		long start = (System.currentTimeMillis() / 1000 + 1) * 1000 + in.toMillis();
		match.setStartDate(new SimpleDateFormat("dd-MM-yyyy HH:mm:ss Z").format(new Date(start)));
		return match;
	}

	private static void idle(Duration time)
	{
		// idleFor moves the looper's clock forward and runs every task that falls due, including
		// the countdown's repeated ticks.
		shadowOf(Looper.getMainLooper()).idleFor(time);
	}

	private static String shown(View view)
	{
		// Ticks that are already due are run before the texts are read.
		shadowOf(Looper.getMainLooper()).idle();
		// the seconds left are those of the moment the view was made
		return ((TextView) view.findViewById(R.id.day)).getText() + " " + ((TextView) view.findViewById(R.id.lblTick)).getText().subSequence(0, 5);
	}
}
