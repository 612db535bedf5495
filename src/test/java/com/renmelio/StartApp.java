/*
 * Finds the app's launcher activity through the package manager and builds it under Robolectric,
 * then waits until it either finishes or shows an alert dialog. If it started another activity,
 * that Intent is built into the next screen, and the screen's texts are printed once they have
 * stopped changing. If it started nothing, the latest toast and dialog are printed instead, as the
 * reason the app stayed on its first screen.
 */
package com.renmelio;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * The README's start command (mvn -q test -Dtest=StartApp): starts the club's server stand-in,
 * builds the launcher activity from the manifest under Robolectric, lets its loading finish and
 * prints the screen it reached and the texts that screen shows.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp
{
	@Test
	public void start() throws Exception
	{
		StandIn.start();
		System.out.println("Club server stand-in: " + System.getProperty("club.api.url"));
		Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
				.setPackage(RuntimeEnvironment.getApplication().getPackageName());
		// The package manager picks the activity whose manifest entry matches MAIN and LAUNCHER in
		// this package. A null result would fail on the next line.
		ResolveInfo launcher = RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(launch, 0);
		Activity splash = build(launcher.activityInfo.name, launch);
		// The boolean that loopUntil returns is ignored here, unlike in the tests. Whatever state
		// the wait ends in is simply printed.
		StandIn.loopUntil(() -> splash.isFinishing() || ShadowAlertDialog.getLatestAlertDialog() != null);

		Intent next = shadowOf(splash).getNextStartedActivity();
		// No started Intent means the first screen never moved on, so what it showed the user is
		// printed instead of a second screen.
		if (next == null)
		{
			AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
			System.out.println("Screen: " + splash.getClass().getSimpleName());
			System.out.println("  toast: " + ShadowToast.getTextOfLatestToast());
			if (dialog != null)
				System.out.println("  dialog: " + shadowOf(dialog).getTitle() + ": " + shadowOf(dialog).getMessage());
			return;
		}
		Activity screen = build(next.getComponent().getClassName(), next);
		// loaded once what it shows has not changed for a second
		String[] shown = { "" };
		// A start of 0 ends the wait at once on a screen with no text: now stays equal to "",
		// since stays 0, and the elapsed time is far above 1000.
		long[] since = { 0 };
		StandIn.loopUntil(() ->
		{
			String now = texts(screen.getWindow().getDecorView());
			if (!now.equals(shown[0]))
			{
				shown[0] = now;
				since[0] = System.currentTimeMillis();
			}
			// Example: the texts last change at t = 5000 ms, and the first check after 6000 ms
			// ends the wait.
			return System.currentTimeMillis() - since[0] > 1000;
		});
		System.out.println("Screen: " + screen.getClass().getSimpleName());
		System.out.print(shown[0]);
	}

	private static Activity build(String name, Intent intent) throws Exception
	{
		// asSubclass throws ClassCastException if the named class is not an Activity.
		Class<? extends Activity> type = Class.forName(name).asSubclass(Activity.class);
		// setup() takes the activity through create, start, resume and visible, so its views exist
		// and its loading has begun.
		return Robolectric.buildActivity(type, intent).setup().get();
	}

	/** The visible texts of a view tree, one a line, indented by depth. */
	private static String texts(View view)
	{
		StringBuilder out = new StringBuilder();
		collect(view, "", out);
		return out.toString();
	}

	private static void collect(View view, String indent, StringBuilder out)
	{
		// isShown is false when the view or any ancestor is not visible, so a hidden subtree is
		// skipped whole.
		if (!view.isShown())
			return;
		// Empty TextViews add nothing. A view's children are indented two more spaces than the
		// view itself.
		if (view instanceof TextView && ((TextView) view).getText().length() > 0)
			out.append(indent).append(((TextView) view).getText()).append('\n');
		if (view instanceof ViewGroup)
		{
			ViewGroup group = (ViewGroup) view;
			for (int i = 0; i < group.getChildCount(); i++)
				collect(group.getChildAt(i), indent + "  ", out);
		}
	}
}
