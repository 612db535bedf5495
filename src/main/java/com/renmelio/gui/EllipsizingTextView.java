/*
 * Keeps the full text in fullText and, in each width-bounded measure pass, puts a shortened copy
 * in its place before TextView measures. onTextChanged records only text set from outside, while
 * the ellipsizing flag marks the view's own setText. ellipsize tests candidates with fits, which
 * lays them out in a StaticLayout built like the view's own, and builds them with withEllipsis. A
 * binary search over the text's length finds the longest start that still fits.
 */
package com.renmelio.gui;

import android.content.Context;
import android.text.Layout;
import android.text.StaticLayout;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * A TextView that cuts text which needs more than its maximum number of lines and ends the last
 * shown line with an ellipsis. The whole text is kept, so a wider view shows more of it again.
 */
public class EllipsizingTextView extends TextView
{
	private static final String ELLIPSIS = "\u2026";

	/**
	 * The text as last set from outside. It is filled by onTextChanged, which TextView's own
	 * constructor already calls, so the field has no initialiser that would overwrite it.
	 */
	private CharSequence fullText;

	/**
	 * Set while the shortened text is being put in, so that it is not taken for the full text.
	 */
	private boolean ellipsizing;

	public EllipsizingTextView(Context context)
	{
		super(context);
	}

	public EllipsizingTextView(Context context, AttributeSet attrs)
	{
		super(context, attrs);
	}

	@Override
	protected void onTextChanged(CharSequence text, int start, int lengthBefore, int lengthAfter)
	{
		super.onTextChanged(text, start, lengthBefore, lengthAfter);
		if (!ellipsizing)
		{
			// Stored through toString, so any spans or styling on the text set are dropped from
			// fullText and from every shortened copy.
			fullText = text == null ? "" : text.toString();
		}
	}

	/**
	 * The text is fitted to the width offered before TextView measures, so the height it measures
	 * is that of the shortened text.
	 */
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec)
	{
		// An UNSPECIFIED width sets no limit to fit to, so the text is shown as is.
		if (fullText != null && MeasureSpec.getMode(widthMeasureSpec) != MeasureSpec.UNSPECIFIED)
		{
			// Only the width left between the compound paddings, which is what the text itself is
			// laid out in.
			int width = MeasureSpec.getSize(widthMeasureSpec) - getCompoundPaddingLeft() - getCompoundPaddingRight();
			CharSequence shown = ellipsize(fullText, width);
			// setText is skipped when nothing changed, because each call requests a new layout and
			// would bring onMeasure back with the same result.
			if (!shown.toString().equals(getText().toString()))
			{
				// The flag must be set around setText, or onTextChanged would store the shortened
				// text as the full one and the lost rest could never come back.
				ellipsizing = true;
				setText(shown);
				ellipsizing = false;
			}
		}
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
	}

	/**
	 * Returns the text unchanged when it fits in getMaxLines() lines of this width, or else the
	 * longest start of it that, followed by the ellipsis, still fits.
	 */
	CharSequence ellipsize(CharSequence text, int width)
	{
		// A width of 0 or less, a missing limit or the unlimited Integer.MAX_VALUE leave the text
		// whole.
		int maxLines = getMaxLines();
		if (width <= 0 || maxLines <= 0 || maxLines == Integer.MAX_VALUE || fits(text, width, maxLines))
		{
			return text;
		}
		// Binary search for the longest start that fits; an ellipsis alone always counts as fitting.
		String source = text.toString();
		// Lengths from 0 to one short of the whole text are searched; the whole text was already
		// found not to fit.
		int low = 0;
		int high = source.length() - 1;
		while (low < high)
		{
			// Rounding up makes middle greater than low, so low = middle always moves and the loop
			// ends; for length 11, the first tries are 5, then 8 if 5 fits or 2 if not.
			int middle = (low + high + 1) / 2;
			if (fits(withEllipsis(source, middle), width, maxLines))
			{
				low = middle;
			}
			else
			{
				high = middle - 1;
			}
		}
		// low is the longest start found to fit; with 0 the result is the ellipsis alone.
		return withEllipsis(source, low);
	}

	private static String withEllipsis(String source, int length)
	{
		int end = length;
		// Trailing whitespace is dropped before the ellipsis: "Hello world" cut to 6 characters
		// gives "Hello " and then "Hello…", not "Hello …".
		while (end > 0 && Character.isWhitespace(source.charAt(end - 1)))
		{
			end--;
		}
		return source.substring(0, end) + ELLIPSIS;
	}

	@SuppressWarnings("deprecation")
	private boolean fits(CharSequence text, int width, int maxLines)
	{
		// Built with the view's paint, line spacing and font padding, so its line breaks follow
		// the view's own text settings.
		StaticLayout layout = new StaticLayout(text, getPaint(), width, Layout.Alignment.ALIGN_NORMAL,
				getLineSpacingMultiplier(), getLineSpacingExtra(), getIncludeFontPadding());
		return layout.getLineCount() <= maxLines;
	}
}
