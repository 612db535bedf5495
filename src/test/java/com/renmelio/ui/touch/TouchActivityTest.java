package com.renmelio.ui.touch;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.graphics.Matrix;
import android.view.MotionEvent;
import android.widget.ImageView;

import java.util.ArrayList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import com.renmelio.R;
import com.renmelio.StandIn;
import com.renmelio.data.MediaItem;
import com.renmelio.forms.ImagePlayer;

/** TouchActivity's drag and pinch, as the image viewer (its one subclass) gets them. */
@RunWith(RobolectricTestRunner.class)
public class TouchActivityTest
{
	private ImagePlayer player;
	private ImageView image;
	/**
	 * Used as both the down time and the event time of every event, and grown by 500 ms each time.
	 */
	private long downTime;

	@Test
	public void aDragMovesTheImageAndAPinchInStopsAtTheMinimumScale() throws Exception
	{
		StandIn.start();
		ArrayList<MediaItem> photos = new ArrayList<MediaItem>();
		photos.add(new MediaItem());
		photos.get(0).setPhotoUrl(System.getProperty("club.api.url") + "img/photo_a.png");
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), ImagePlayer.class).putExtra(ImagePlayer.PARAMETER_MEDIAS, photos);
		player = Robolectric.buildActivity(ImagePlayer.class, intent).setup().get();
		image = (ImageView) player.findViewById(R.id.zero);
		// The drawable arrives only after the photo is downloaded, and before that the matrix
		// means nothing.
		assertTrue(StandIn.loopUntil(() -> image.getDrawable() != null));
		// The starting matrix, so the drag is measured relative to where the image began.
		float[] before = values();

		touch(MotionEvent.ACTION_DOWN, 100, 100);
		touch(MotionEvent.ACTION_MOVE, 130, 80);
		touch(MotionEvent.ACTION_UP, 130, 80);
		float[] dragged = values();
		// The finger moved +30 in x and −20 in y, and the translation must follow by the same
		// amounts.
		assertEquals(before[Matrix.MTRANS_X] + 30, dragged[Matrix.MTRANS_X], 0.01);
		assertEquals(before[Matrix.MTRANS_Y] - 20, dragged[Matrix.MTRANS_Y], 0.01);

		// Going from 200 px apart to 10 px is a factor of 0.05, far below the minimum, so the
		// scale stops at the minimum.
		pinch(200, 10);
		assertEquals(player.getMinZoomScale(), values()[Matrix.MSCALE_X], 0.0001);
		// Going from 40 to 120 px apart triples the scale, counted from the minimum reached above.
		pinch(40, 120);
		assertEquals(player.getMinZoomScale() * 3, values()[Matrix.MSCALE_X], 0.001);
	}

	private float[] values()
	{
		float[] values = new float[9];
		image.getImageMatrix().getValues(values);
		return values;
	}

	/** Two fingers on a line through the screen's middle, from "from" pixels apart to "to". */
	private void pinch(float from, float to)
	{
		touch(MotionEvent.ACTION_DOWN, 160 - from / 2, 200);
		// The pointer index 1 is put into the action's index bits, so this is the second finger
		// going down while the first is held.
		touch(MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), 160 - from / 2, 200, 160 + from / 2, 200);
		touch(MotionEvent.ACTION_MOVE, 160 - to / 2, 200, 160 + to / 2, 200);
		touch(MotionEvent.ACTION_UP, 160 - to / 2, 200);
	}

	/** Sends one touch event with a pointer at each x, y pair, 500 ms after the last one. */
	private void touch(int action, float... xy)
	{
		downTime += 500;
		int count = xy.length / 2;
		MotionEvent.PointerProperties[] properties = new MotionEvent.PointerProperties[count];
		MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[count];
		for (int i = 0; i < count; i++)
		{
			properties[i] = new MotionEvent.PointerProperties();
			// The pointer ids match the pointer indices, 0 and 1.
			properties[i].id = i;
			coords[i] = new MotionEvent.PointerCoords();
			coords[i].x = xy[2 * i];
			coords[i].y = xy[2 * i + 1];
		}
		// Meta and button state 0, both precisions 1, and device, edge flags, source and flags all
		// 0.
		MotionEvent event = MotionEvent.obtain(downTime, downTime, action, count, properties, coords, 0, 0, 1, 1, 0, 0, 0, 0);
		player.dispatchTouchEvent(event);
		// The event is returned to MotionEvent's pool once it has been dispatched.
		event.recycle();
	}
}
