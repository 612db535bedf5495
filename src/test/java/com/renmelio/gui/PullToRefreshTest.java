/*
 * Drives a three-row PullToRefresh with synthetic downward pulls from its top row. It checks that
 * a pull short of the threshold does nothing, and that a pull past it calls the listener once.
 * Further pulls are ignored until onRefreshComplete is called.
 */
package com.renmelio.gui;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View.MeasureSpec;
import android.widget.ArrayAdapter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class PullToRefreshTest
{
	/**
	 * A field, because the listener lambda cannot increment a local variable.
	 */
	private int refreshes;

	@Test
	public void onlyAPullPastTheThresholdRefreshesAndOnlyOnceUntilComplete()
	{
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		PullToRefresh list = new PullToRefresh(activity);
		list.setAdapter(new ArrayAdapter<String>(activity, android.R.layout.simple_list_item_1, new String[] { "a", "b", "c" }));
		list.setOnRefreshListener(() -> refreshes++);
		// the threshold is 50 dp of padding, which the finger's travel gives at half
		float threshold = 100 * activity.getResources().getDisplayMetrics().density;

		// 10 px short of the threshold: the rows stay in place and no refresh happens.
		pull(list, threshold - 10);
		assertEquals(3, list.getChildCount());
		assertEquals(0, refreshes);

		pull(list, threshold + 10);
		assertEquals(1, refreshes);
		// While a refresh is running, another full pull does not call the listener again.
		pull(list, threshold + 10);
		assertEquals(1, refreshes);

		// Completing the refresh lets the next pull past the threshold count again.
		list.onRefreshComplete();
		pull(list, threshold + 10);
		assertEquals(2, refreshes);
	}

	/** Lays the list out, then a finger goes down on its top row, moves straight down by distance in a few steps, and up. */
	public static void pull(PullToRefresh list, float distance)
	{
		// The list is measured and laid out before every pull, so the rows sit at known places
		// when the touches arrive.
		list.measure(MeasureSpec.makeMeasureSpec(320, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(400, MeasureSpec.EXACTLY));
		list.layout(0, 0, 320, 400);
		long t = SystemClock.uptimeMillis();
		float y = 10;
		list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 50, y, 0));
		for (int i = 1; i <= 4; i++)
			list.dispatchTouchEvent(MotionEvent.obtain(t, t + 10 * i, MotionEvent.ACTION_MOVE, 50, y + distance * i / 4, 0));
		list.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, 50, y + distance, 0));
	}
}
