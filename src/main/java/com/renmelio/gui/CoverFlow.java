/*
 * Extends Gallery to draw each child through its own static transformation. Turning that feature
 * on in both constructors makes Gallery call getChildStaticTransformation for every child it
 * draws. That method asks getRotation for the child's turn, which comes from the child's distance
 * to the gallery's centre, and turns it into a Camera matrix. One Camera field is shared by all
 * children, and save and restore keep each child's turn separate.
 */
package com.renmelio.gui;

import android.content.Context;
import android.graphics.Camera;
import android.graphics.Matrix;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.Transformation;
import android.widget.Gallery;

/**
 * A Gallery that draws its items as a cover flow: the centred item faces the viewer, and the
 * further an item is from the centre, the more it is turned about its vertical axis and pushed
 * back.
 */
@SuppressWarnings("deprecation")
public class CoverFlow extends Gallery
{
	/**
	 * Turn, in degrees, of an item one item width or more away from the centre.
	 */
	private static final float MAX_ROTATION = 50f;

	/**
	 * Depth, in camera units, that an item one item width or more away is pushed back by.
	 */
	private static final float MAX_DEPTH = 120f;

	/**
	 * Shared by all children; each use is enclosed in save and restore, so no turn carries over to
	 * the next child.
	 */
	private final Camera camera = new Camera();

	public CoverFlow(Context context)
	{
		super(context);
		setStaticTransformationsEnabled(true);
	}

	public CoverFlow(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		setStaticTransformationsEnabled(true);
	}

	@Override
	protected boolean getChildStaticTransformation(View child, Transformation t)
	{
		// Width 0 means the child has not been laid out yet; returning false draws it
		// untransformed rather than computing from a zero size.
		int width = child.getWidth();
		int height = child.getHeight();
		if (width == 0)
		{
			return false;
		}
		float rotation = getRotation(child);

		t.clear();
		t.setTransformationType(Transformation.TYPE_MATRIX);
		Matrix matrix = t.getMatrix();
		camera.save();
		// The depth follows the turn: a child half an item width from the centre has rotation 25
		// and moves back 25 / 50 * 120 = 60 units; a centred one moves back 0.
		camera.translate(0f, 0f, Math.abs(rotation) / MAX_ROTATION * MAX_DEPTH);
		camera.rotateY(rotation);
		camera.getMatrix(matrix);
		// Restores the camera straight after the matrix is taken, so the next child starts from no
		// turn and no depth.
		camera.restore();
		// The turn and the zoom are about the item's own centre.
		matrix.preTranslate(-width / 2f, -height / 2f);
		matrix.postTranslate(width / 2f, height / 2f);
		// Gallery invalidates itself whenever its items move, so this runs again for each frame
		// of a scroll.
		return true;
	}

	/**
	 * The turn, in degrees, of this child: 0 when it is centred, growing with its distance from
	 * the centre up to MAX_ROTATION one item width away. Items left of the centre get a positive
	 * turn and items right of it a negative one, so both face the centre.
	 */
	float getRotation(View child)
	{
		// Width 0 would divide by zero below, so an unmeasured child gets no turn.
		int width = child.getWidth();
		if (width == 0)
		{
			return 0f;
		}
		// Centre of the area inside the padding; with a width of 500 and no padding it is 250.
		int centre = getPaddingLeft() + (getWidth() - getPaddingLeft() - getPaddingRight()) / 2;
		int childCentre = child.getLeft() + width / 2;
		// In item widths: a 100-pixel child whose left is at 100 has its centre at 150, so the
		// offset is (250 - 150) / 100 = 1, which is 50 degrees; left at 300 gives -1, which is -50
		// degrees.
		float offset = (centre - childCentre) / (float) width;
		// Clamped to -1..1, so children further out keep the full turn instead of turning past it.
		return Math.max(-1f, Math.min(1f, offset)) * MAX_ROTATION;
	}
}
