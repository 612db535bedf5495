/*
 * Holds one child per adapter position and places them itself. A DataSetObserver or setAdapter
 * only sets dataChanged and asks for a layout. The next onMeasure calls fillChildren to rebuild
 * the children, then measures each one. positionChildren then clamps scrollOffset and places the
 * children in a row, both after layout and during a drag. All touches go to a GestureDetector: a
 * scroll changes scrollOffset, and a tap hits the child under the finger.
 */
package com.renmelio.gui;

import android.content.Context;
import android.database.DataSetObserver;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListAdapter;

/**
 * Shows every view of its adapter side by side in one row that scrolls sideways with the finger.
 * It is meant for short lists such as the news category strip: all items are kept as children
 * (child i shows position i), and a data change rebuilds them, handing each old child back to the
 * adapter for reuse.
 */
public class HorizontalListView extends AdapterView<ListAdapter>
{
	private ListAdapter adapter;
	/**
	 * Set by the observer and setAdapter; cleared only by fillChildren, which runs in the next
	 * measure.
	 */
	private boolean dataChanged;
	/**
	 * How far, in pixels, the row is scrolled to the left.
	 */
	private int scrollOffset;
	private GestureDetector gestureDetector;

	/**
	 * Changes and invalidations are handled alike: the children are not touched here, only marked
	 * for rebuilding on the next measure.
	 */
	private final DataSetObserver observer = new DataSetObserver()
	{
		@Override
		public void onChanged()
		{
			dataChanged = true;
			requestLayout();
			invalidate();
		}

		@Override
		public void onInvalidated()
		{
			onChanged();
		}
	};

	public HorizontalListView(Context context)
	{
		super(context);
		init(context);
	}

	public HorizontalListView(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		init(context);
	}

	private void init(Context context)
	{
		gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener()
		{
			@Override
			public boolean onDown(MotionEvent e)
			{
				return true;
			}

			@Override
			public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY)
			{
				// Keeps a scrolling parent, such as a vertical list, from taking over the rest of
				// this drag.
				if (getParent() != null)
				{
					getParent().requestDisallowInterceptTouchEvent(true);
				}
				// distanceX is positive when the finger moves left, so the offset grows and the
				// row moves left; the int cast drops the fraction of each event, so a distance of
				// 2.7 adds 2.
				scrollOffset += (int) distanceX;
				positionChildren();
				return true;
			}

			@Override
			public boolean onSingleTapUp(MotionEvent e)
			{
				// Event coordinates are in this view's space, as are child hit rects, so they can
				// be compared directly.
				return clickChildAt((int) e.getX(), (int) e.getY());
			}
		});
	}

	@Override
	public ListAdapter getAdapter()
	{
		return adapter;
	}

	@Override
	public void setAdapter(ListAdapter adapter)
	{
		// The old adapter's observer is removed first, so later changes in it no longer rebuild
		// this row.
		if (this.adapter != null)
		{
			this.adapter.unregisterDataSetObserver(observer);
		}
		this.adapter = adapter;
		if (adapter != null)
		{
			adapter.registerDataSetObserver(observer);
		}
		// The old children came from the previous adapter, so they are removed rather than offered
		// for reuse.
		removeAllViewsInLayout();
		scrollOffset = 0;
		dataChanged = true;
		requestLayout();
		invalidate();
	}

	@Override
	public View getSelectedView()
	{
		return null;
	}

	/**
	 * Scrolls the row so that the item at this position starts at its left edge.
	 */
	@Override
	public void setSelection(int position)
	{
		// Child index equals adapter position, so this is the item's view; a position that has no
		// child yet does nothing.
		View child = getChildAt(position);
		if (child != null)
		{
			// Adds the item's distance from the content edge: with a left padding of 10 and the
			// child's left at 210, the offset grows by 200. The clamp in positionChildren may stop
			// it earlier near the end of the row.
			scrollOffset += child.getLeft() - getPaddingLeft();
			positionChildren();
		}
	}

	/**
	 * Rebuilds the children from the adapter. When all items share one view type, the old child
	 * at the same position is handed to getView for reuse.
	 */
	private void fillChildren()
	{
		// The old children are collected before removal, so they can still be offered to getView
		// as convert views.
		View[] old = new View[getChildCount()];
		for (int i = 0; i < old.length; i++)
		{
			old[i] = getChildAt(i);
		}
		removeAllViewsInLayout();
		int count = adapter == null ? 0 : adapter.getCount();
		// With more than one view type, the old child at a position may be of another type, so
		// nothing is reused then.
		boolean reuse = adapter != null && adapter.getViewTypeCount() == 1;
		for (int i = 0; i < count; i++)
		{
			View convertView = reuse && i < old.length ? old[i] : null;
			View child = adapter.getView(i, convertView, this);
			LayoutParams params = child.getLayoutParams();
			if (params == null)
			{
				// ViewGroup's default gives wrap_content in both directions.
				params = generateDefaultLayoutParams();
			}
			// Adds without requesting a layout, which would otherwise be requested again from
			// within this measure pass.
			addViewInLayout(child, -1, params, true);
		}
		dataChanged = false;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec)
	{
		if (dataChanged)
		{
			fillChildren();
		}
		int verticalPadding = getPaddingTop() + getPaddingBottom();
		int contentWidth = 0;
		int maxHeight = 0;
		for (int i = 0; i < getChildCount(); i++)
		{
			View child = getChildAt(i);
			LayoutParams params = child.getLayoutParams();
			// A fixed width is kept exactly; wrap_content and match_parent both leave the child
			// free to take its natural width, since the row may be wider than the view.
			int childWidthSpec = params.width >= 0
					? MeasureSpec.makeMeasureSpec(params.width, MeasureSpec.EXACTLY)
					: MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
			// The height follows the parent's spec less the vertical padding, as in other view
			// groups.
			int childHeightSpec = getChildMeasureSpec(heightMeasureSpec, verticalPadding, params.height);
			child.measure(childWidthSpec, childHeightSpec);
			contentWidth += child.getMeasuredWidth();
			maxHeight = Math.max(maxHeight, child.getMeasuredHeight());
		}
		// resolveSize keeps the content width unless the spec caps or fixes it: 600 pixels of
		// items under an AT_MOST of 400 measure 400.
		int width = resolveSize(contentWidth + getPaddingLeft() + getPaddingRight(), widthMeasureSpec);
		int height = resolveSize(maxHeight + verticalPadding, heightMeasureSpec);
		setMeasuredDimension(width, height);
	}

	@Override
	protected void onLayout(boolean changed, int left, int top, int right, int bottom)
	{
		// The rebuild usually runs in onMeasure; a change that arrives between measure and layout
		// is caught below.
		super.onLayout(changed, left, top, right, bottom);
		if (dataChanged)
		{
			// A change that came after the last measure: the new children need measuring first.
			measure(MeasureSpec.makeMeasureSpec(getWidth(), MeasureSpec.EXACTLY),
					MeasureSpec.makeMeasureSpec(getHeight(), MeasureSpec.EXACTLY));
		}
		// Runs on every layout, so a size change clamps the scroll offset again.
		positionChildren();
	}

	/**
	 * Lays the children out left to right, shifted by the scroll offset, which is first kept
	 * between 0 and the width that does not fit. Each child is centred vertically.
	 */
	private void positionChildren()
	{
		int contentWidth = 0;
		for (int i = 0; i < getChildCount(); i++)
		{
			contentWidth += getChildAt(i).getMeasuredWidth();
		}
		int visibleWidth = getWidth() - getPaddingLeft() - getPaddingRight();
		// Clamps to the part that does not fit: 600 pixels of items in a 400-pixel row allow
		// offsets 0 to 200; items narrower than the row give a negative limit, which max turns
		// into 0.
		scrollOffset = Math.max(0, Math.min(scrollOffset, contentWidth - visibleWidth));

		int innerHeight = getHeight() - getPaddingTop() - getPaddingBottom();
		int x = getPaddingLeft() - scrollOffset;
		for (int i = 0; i < getChildCount(); i++)
		{
			View child = getChildAt(i);
			int childWidth = child.getMeasuredWidth();
			int childHeight = child.getMeasuredHeight();
			// max(0, …) keeps a child taller than the row at the top padding instead of moving it
			// above it.
			int y = getPaddingTop() + Math.max(0, (innerHeight - childHeight) / 2);
			child.layout(x, y, x + childWidth, y + childHeight);
			x += childWidth;
		}
		// Children are moved with layout directly, outside a layout pass, so the row is redrawn
		// here.
		invalidate();
	}

	private boolean clickChildAt(int x, int y)
	{
		Rect hit = new Rect();
		for (int i = 0; i < getChildCount(); i++)
		{
			View child = getChildAt(i);
			child.getHitRect(hit);
			if (hit.contains(x, y))
			{
				// getItemId is only reached when a child exists, and children exist only while an
				// adapter is set.
				return performItemClick(child, i, adapter.getItemId(i));
			}
		}
		return false;
	}

	/**
	 * The row takes every gesture itself, so item views never see touches: a drag scrolls the row
	 * and a tap clicks the item under it.
	 */
	@Override
	public boolean onInterceptTouchEvent(MotionEvent event)
	{
		return true;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event)
	{
		// Returning true whatever the detector reports keeps the later events of the gesture
		// coming to this view.
		gestureDetector.onTouchEvent(event);
		return true;
	}
}
