/*
 * Checks that an EllipsizingTextView limited to two lines cuts a long title to a prefix ending in
 * an ellipsis at 200 px. A width of 4000 px gets the full title back, and a short text is never
 * changed. The views are laid out by hand with measure and layout.
 */
package com.renmelio.gui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View.MeasureSpec;
import android.view.ViewGroup;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

/** In LEGACY graphics StaticLayout does not wrap, so the lines are only counted in NATIVE. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class EllipsizingTextViewTest
{
	private static final String TITLE = "Открытая тренировка основного состава перед ответным матчем Лиги Европы";

	@Test
	public void textLongerThanMaxLinesEndsWithAnEllipsisAndComesBackWhenWider() throws Exception
	{
		EllipsizingTextView view = new EllipsizingTextView(RuntimeEnvironment.getApplication());
		view.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
		view.setMaxLines(2);
		view.setText(TITLE);

		layout(view, 200);
		String shown = view.getText().toString();
		assertTrue(shown, shown.endsWith("\u2026"));
		// Everything before the ellipsis must be the start of the title, so nothing was rewritten,
		// only cut.
		assertTrue(shown, TITLE.startsWith(shown.substring(0, shown.length() - 1)));
		assertTrue(view.getLineCount() <= 2);
		// Guards against an ellipsis placed far too early, leaving almost no text.
		assertTrue(shown.length() > 10);

		layout(view, 4000);
		// The full title comes back when the view is wider, so the view has kept it, not only the
		// cut text.
		assertEquals(TITLE, view.getText().toString());

		view.setText("Разминка");
		layout(view, 200);
		assertEquals("Разминка", view.getText().toString());
	}

	private static void layout(EllipsizingTextView view, int width)
	{
		// The exact width sets where lines wrap, and the unspecified height lets the view take as
		// many lines as it wants.
		view.measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
		view.layout(0, 0, view.getMeasuredWidth(), view.getMeasuredHeight());
	}
}
