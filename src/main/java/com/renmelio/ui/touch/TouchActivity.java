/*
 * Pans and pinch-zooms an ImageView by rewriting its image matrix; the subclass feeds each touch
 * event to onTouchEvented. A gesture must start with ACTION_DOWN, which copies the matrix the
 * image shows into matrix and savedMatrix. Each move then rebuilds matrix from savedMatrix, by a
 * translation in drag mode or a scale in zoom mode.
 */
package com.renmelio.ui.touch;

import android.app.Activity;
import android.graphics.Matrix;
import android.graphics.PointF;
import android.graphics.drawable.Drawable;
import android.view.MotionEvent;
import android.widget.ImageView;

/**
 * An Activity whose subclass passes touches on an image to onTouchEvented: one finger drags the
 * image and two fingers pinch-zoom it, both through the image matrix.
 */
public abstract class TouchActivity extends Activity
{
	private static final int MODE_NONE = 0;
	private static final int MODE_DRAG = 1;
	private static final int MODE_ZOOM = 2;

	/**
	 * Fingers closer than this, in pixels, are too near to measure a pinch by.
	 */
	private static final float MIN_PINCH_DISTANCE = 10f;

	/**
	 * True while the image is zoomed in beyond getMinZoomScale().
	 */
	protected boolean zoomMode = false;

	/**
	 * The matrix last put on the image.
	 */
	protected Matrix matrix = new Matrix();

	private Matrix savedMatrix = new Matrix();
	private PointF start = new PointF();
	private PointF middle = new PointF();
	private float startDistance = 1f;
	private int mode = MODE_NONE;

	/**
	 * The smallest scale the image may be zoomed out to.
	 */
	public abstract float getMinZoomScale();

	/**
	 * Puts the image back to its initial size and place.
	 */
	public abstract void resetImage(ImageView img, Drawable drawable);

	/**
	 * Moves or zooms the image by this touch event. Each gesture starts from the matrix the image
	 * shows at that moment, so a picture scaled elsewhere is taken as it is.
	 *
	 * @return true when the event was used
	 */
	public boolean onTouchEvented(ImageView img, MotionEvent event)
	{
		switch (event.getActionMasked())
		{
			case MotionEvent.ACTION_DOWN:
				// Without the MATRIX scale type, setImageMatrix would not change how the image is
				// drawn.
				img.setScaleType(ImageView.ScaleType.MATRIX);
				matrix = new Matrix(img.getImageMatrix());
				savedMatrix.set(matrix);
				start.set(event.getX(), event.getY());
				mode = MODE_DRAG;
				return true;
			case MotionEvent.ACTION_POINTER_DOWN:
				// Fingers 10 px apart or closer leave the mode as it was, which also keeps
				// startDistance, used as a divisor, above 10 in zoom mode.
				startDistance = distance(event);
				if (startDistance > MIN_PINCH_DISTANCE)
				{
					savedMatrix.set(matrix);
					middle.set((event.getX(0) + event.getX(1)) / 2, (event.getY(0) + event.getY(1)) / 2);
					mode = MODE_ZOOM;
				}
				return true;
			case MotionEvent.ACTION_UP:
			case MotionEvent.ACTION_POINTER_UP:
			case MotionEvent.ACTION_CANCEL:
				// Any lift ends the gesture; a finger left down moves nothing until a new
				// ACTION_DOWN.
				mode = MODE_NONE;
				return true;
			case MotionEvent.ACTION_MOVE:
				if (mode == MODE_DRAG)
				{
					// Starting each move from savedMatrix keeps rounding from piling up across
					// moves.
					matrix.set(savedMatrix);
					matrix.postTranslate(event.getX() - start.x, event.getY() - start.y);
				}
				else if (mode == MODE_ZOOM && event.getPointerCount() > 1)
				{
					float startScale = getScale(savedMatrix);
					// startScale 1 with fingers going from 100 to 150 px apart asks for 1.5; going
					// to 50 px asks for 0.5, which is raised to a minimum of 1.
					float scale = limitScale(startScale, startScale * distance(event) / startDistance, getMinZoomScale());
					matrix.set(savedMatrix);
					// Scaling by the ratio makes the result's scale exactly scale, about the
					// midpoint fixed when the pinch began.
					matrix.postScale(scale / startScale, scale / startScale, middle.x, middle.y);
					zoomMode = scale > getMinZoomScale();
				}
				else
				{
					return false;
				}
				img.setImageMatrix(matrix);
				return true;
		}
		return false;
	}

	/**
	 * Keeps a pinch from going below the minimum scale. An image that already shows smaller than
	 * that may stay as it is but not shrink further, so a pinch never makes it jump.
	 */
	static float limitScale(float startScale, float wantedScale, float minScale)
	{
		// The floor is the smaller of minScale and startScale: minScale 1 and startScale 0.8 keep
		// 0.8 for a wanted 0.7 but allow 0.9.
		return Math.max(wantedScale, Math.min(minScale, startScale));
	}

	private static float getScale(Matrix m)
	{
		float[] values = new float[9];
		m.getValues(values);
		// Only the x scale is read; this code scales both axes equally.
		return values[Matrix.MSCALE_X];
	}

	private static float distance(MotionEvent event)
	{
		if (event.getPointerCount() < 2)
		{
			return 0f;
		}
		float x = event.getX(0) - event.getX(1);
		float y = event.getY(0) - event.getY(1);
		return (float) Math.sqrt(x * x + y * y);
	}
}
