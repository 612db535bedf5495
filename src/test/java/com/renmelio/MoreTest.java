/*
 * Checks that MoreForm lists exactly two rows, team and table, each row being a TextView, and that
 * tapping them opens TeamForm and TableForm.
 */
package com.renmelio;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import com.renmelio.forms.MoreForm;
import com.renmelio.forms.TableForm;
import com.renmelio.forms.TeamForm;

@RunWith(RobolectricTestRunner.class)
public class MoreTest
{
	@Test
	public void theTwoRowsOpenTeamAndTable()
	{
		MoreForm more = Robolectric.buildActivity(MoreForm.class).setup().get();
		ListView rows = (ListView) more.findViewById(R.id.lstMore);
		assertEquals(2, rows.getAdapter().getCount());
		// The adapter's row view is itself the TextView, so it is cast directly.
		assertEquals(more.getString(R.string.team), ((TextView) rows.getAdapter().getView(0, null, rows)).getText().toString());
		assertEquals(more.getString(R.string.table), ((TextView) rows.getAdapter().getView(1, null, rows)).getText().toString());

		// getNextStartedActivity removes the Intent it returns, so the second check sees only the
		// second tap's Intent.
		rows.performItemClick(null, 0, 0);
		assertEquals(TeamForm.class.getName(), shadowOf(more).getNextStartedActivity().getComponent().getClassName());
		rows.performItemClick(null, 1, 1);
		assertEquals(TableForm.class.getName(), shadowOf(more).getNextStartedActivity().getComponent().getClassName());
	}
}
