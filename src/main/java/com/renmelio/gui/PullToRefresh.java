/*
 * Turns a downward pull at the top of a ListView into a refresh request. onTouchEvent measures
 * moves from anchorY; once the first row is fully shown and the finger has gone past the touch
 * slop, state becomes pulling and setPullHeight adds half the travel as top padding, in which
 * dispatchDraw draws a hint. A lift past threshold calls the listener and holds refreshHeight of
 * padding until the owner calls onRefreshComplete, the only way out of refreshing. Any other end
 * of a pull snaps back to idle.
 */
package com.renmelio.gui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.ListView;

/**
 * A ListView that asks for a refresh when it is pulled down from its top and let go. The pull is
 * shown as extra top padding with a hint drawn in it, so no header row is added and item positions
 * stay those of the adapter.
 */
public class PullToRefresh extends ListView
{
	/**
	 * Called once per pull that went past the threshold.
	 */
	public interface OnRefreshListener
	{
		public void onRefresh();
	}

	private static final int STATE_IDLE = 0;
	private static final int STATE_PULLING = 1;
	private static final int STATE_REFRESHING = 2;

	/**
	 * The padding grows by half of the finger's travel, so the pull feels stiff.
	 */
	private static final int PULL_RESISTANCE = 2;

	/**
	 * Top padding, in dp, that a pull must reach to trigger a refresh when let go. With the
	 * resistance above the finger travels twice as far.
	 */
	private static final int THRESHOLD_DP = 50;

	/**
	 * Top padding, in dp, kept while refreshing.
	 */
	private static final int REFRESH_HEIGHT_DP = 40;

	private static final String TEXT_PULL = "Потяните, чтобы обновить";
	private static final String TEXT_RELEASE = "Отпустите, чтобы обновить";
	private static final String TEXT_REFRESHING = "Обновление…";

	private OnRefreshListener onRefreshListener;
	private int state = STATE_IDLE;
	/**
	 * Top padding the list had when constructed; every pull is added to it, so a top padding set
	 * later is replaced at the next setPullHeight.
	 */
	private int basePaddingTop;
	private int pullHeight;
	private int threshold;
	private int refreshHeight;
	private int touchSlop;
	private float anchorY;
	private Paint textPaint;

	public PullToRefresh(Context context)
	{
		super(context);
		init(context);
	}

	public PullToRefresh(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		init(context);
	}

	private void init(Context context)
	{
		float density = context.getResources().getDisplayMetrics().density;
		// Truncated to whole pixels: at density 1.5 the threshold is 75 and refreshHeight 60.
		threshold = (int) (THRESHOLD_DP * density);
		refreshHeight = (int) (REFRESH_HEIGHT_DP * density);
		touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
		basePaddingTop = getPaddingTop();

		textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		textPaint.setColor(Color.GRAY);
		textPaint.setTextAlign(Paint.Align.CENTER);
		textPaint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 14,
				context.getResources().getDisplayMetrics()));
	}

	public void setOnRefreshListener(OnRefreshListener onRefreshListener)
	{
		this.onRefreshListener = onRefreshListener;
	}

	/**
	 * Ends the refreshing state and gives the list back its own top padding.
	 */
	public void onRefreshComplete()
	{
		// Also works while idle or pulling; it drops any extra padding at once.
		state = STATE_IDLE;
		setPullHeight(0);
	}

	/**
	 * A clickable row takes the down event itself, so the pull's start is also noted here, where
	 * the list sees every gesture first.
	 */
	@Override
	public boolean onInterceptTouchEvent(MotionEvent event)
	{
		if (event.getActionMasked() == MotionEvent.ACTION_DOWN)
		{
			anchorY = event.getY();
		}
		return super.onInterceptTouchEvent(event);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event)
	{
		// While refreshing no pull is tracked: the list scrolls and taps normally with the held
		// padding in place.
		if (state == STATE_REFRESHING)
		{
			return super.onTouchEvent(event);
		}

		float y = event.getY();
		switch (event.getActionMasked())
		{
			case MotionEvent.ACTION_DOWN:
				anchorY = y;
				break;
			case MotionEvent.ACTION_MOVE:
				if (state == STATE_PULLING)
				{
					// The padding follows the finger at half its travel and never goes below 0:
					// anchorY 300 and y 420 give 60. Returning true keeps the list from scrolling
					// under the pull.
					setPullHeight((int) Math.max(0, (y - anchorY) / PULL_RESISTANCE));
					return true;
				}
				// The anchor follows the finger until the list is at its top, so a pull is
				// measured from where the top was reached.
				if (!isAtTop() || y < anchorY)
				{
					anchorY = y;
				}
				else if (y - anchorY > touchSlop)
				{
					// With touchSlop 16, anchorY 300 and y 320, the 20 px pass the slop and the
					// padding starts at 10, so the slop travel is counted and nothing jumps.
					state = STATE_PULLING;
					setPullHeight((int) ((y - anchorY) / PULL_RESISTANCE));
					if (getParent() != null)
					{
						// From here a parent such as a scrolling container cannot take the gesture
						// away.
						getParent().requestDisallowInterceptTouchEvent(true);
					}
					// The list sees no moves of the pull, so its touch is cancelled now: no row
					// stays pressed, and neither a long press nor the lift counts as a tap.
					MotionEvent cancel = MotionEvent.obtain(event);
					cancel.setAction(MotionEvent.ACTION_CANCEL);
					super.onTouchEvent(cancel);
					cancel.recycle();
					return true;
				}
				break;
			case MotionEvent.ACTION_UP:
			case MotionEvent.ACTION_CANCEL:
				if (state == STATE_PULLING)
				{
					// Only a lift may trigger a refresh; a cancelled gesture always snaps back.
					finishPull(event.getActionMasked() == MotionEvent.ACTION_UP);
					return true;
				}
				break;
		}
		return super.onTouchEvent(event);
	}

	private void finishPull(boolean released)
	{
		// With threshold 75, a lift at pullHeight 80 refreshes and one at 60 returns to idle.
		if (released && pullHeight >= threshold)
		{
			state = STATE_REFRESHING;
			setPullHeight(refreshHeight);
			if (onRefreshListener != null)
			{
				onRefreshListener.onRefresh();
			}
		}
		else
		{
			state = STATE_IDLE;
			setPullHeight(0);
		}
	}

	private boolean isAtTop()
	{
		if (getChildCount() == 0)
		{
			// A list with no laid-out rows counts as at its top, so it can still be pulled.
			return true;
		}
		View first = getChildAt(0);
		// getPaddingTop includes any pull padding; at idle the first row must be the adapter's
		// first and start no higher than the padding, that is, be fully shown.
		return getFirstVisiblePosition() == 0 && first.getTop() >= getPaddingTop();
	}

	private void setPullHeight(int height)
	{
		pullHeight = height;
		setPadding(getPaddingLeft(), basePaddingTop + height, getPaddingRight(), getPaddingBottom());
		invalidate();
	}

	@Override
	protected void dispatchDraw(Canvas canvas)
	{
		super.dispatchDraw(canvas);
		if (state == STATE_IDLE || pullHeight == 0)
		{
			return;
		}
		String text;
		if (state == STATE_REFRESHING)
		{
			text = TEXT_REFRESHING;
		}
		else if (pullHeight >= threshold)
		{
			text = TEXT_RELEASE;
		}
		else
		{
			text = TEXT_PULL;
		}
		float middle = basePaddingTop + pullHeight / 2f;
		// ascent is negative and descent positive, so subtracting their half-sum from the band's
		// centre puts the text's middle on it.
		canvas.drawText(text, getWidth() / 2f, middle - (textPaint.ascent() + textPaint.descent()) / 2, textPaint);
	}
}
