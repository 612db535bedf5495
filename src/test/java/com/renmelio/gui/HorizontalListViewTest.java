/*
 * Lays out a HorizontalListView of fixed-width items by hand and sends it raw touch events. A tap
 * must click the item under the finger, a drag must click nothing, and a tap after the drag must
 * land on the item that the scroll moved under the finger.
 */
package com.renmelio.gui;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.MeasureSpec;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class HorizontalListViewTest
{
	@Test
	public void aTapClicksTheItemUnderItAlsoAfterADragWhichClicksNothing()
	{
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		HorizontalListView row = new HorizontalListView(activity);
		// five items 100 px wide in a row 320 px wide
		row.setAdapter(new ArrayAdapter<String>(activity, 0, new String[] { "0", "1", "2", "3", "4" })
		{
			@Override
			public View getView(int position, View convertView, ViewGroup parent)
			{
				TextView item = new TextView(activity);
				item.setText(getItem(position));
				item.setLayoutParams(new AbsListView.LayoutParams(100, ViewGroup.LayoutParams.MATCH_PARENT));
				return item;
			}
		});
		List<Integer> clicked = new ArrayList<Integer>();
		row.setOnItemClickListener((parent, view, position, id) -> clicked.add(position));
		// After layout the items span 0–100, 100–200 and 200–300 px, and the fourth is cut off at
		// 320.
		row.measure(MeasureSpec.makeMeasureSpec(320, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(40, MeasureSpec.EXACTLY));
		row.layout(0, 0, 320, 40);

		// x = 150 falls inside item 1.
		tap(row, 150);
		assertEquals(List.of(1), clicked);

		// a drag one item to the left
		long t = SystemClock.uptimeMillis();
		// 250 to 150 is 100 px, exactly one item's width, in steps of 50 px.
		row.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 250, 20, 0));
		row.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_MOVE, 200, 20, 0));
		row.dispatchTouchEvent(MotionEvent.obtain(t, t + 40, MotionEvent.ACTION_MOVE, 150, 20, 0));
		row.dispatchTouchEvent(MotionEvent.obtain(t, t + 60, MotionEvent.ACTION_UP, 150, 20, 0));
		assertEquals(List.of(1), clicked);

		// The row has scrolled 100 px, so x = 150 now falls at 250 in the content, which is item
		// 2.
		tap(row, 150);
		assertEquals(List.of(1, 2), clicked);
	}

	private static void tap(HorizontalListView row, float x)
	{
		long t = SystemClock.uptimeMillis();
		// Down and up at the same point 50 ms apart, with no move in between.
		row.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, 20, 0));
		row.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, 20, 0));
	}
}
