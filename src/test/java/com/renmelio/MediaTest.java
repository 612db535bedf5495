package com.renmelio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Instrumentation;
import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.view.View;
import android.widget.AbsListView;
import android.widget.TextView;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowPackageManager;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import com.keyes.youtube.OpenYouTubePlayerActivity;
import com.renmelio.core.AnjiApplication;
import com.renmelio.forms.ImagePlayer;
import com.renmelio.forms.MediaForm;
import com.renmelio.forms.PhotoGalleryForm;
import com.renmelio.forms.VideoGalleryForm;

@RunWith(RobolectricTestRunner.class)
public class MediaTest
{
	/**
	 * TemporaryFolder makes a new folder before each test and deletes it afterwards, so data
	 * copied by one test never reaches another.
	 */
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	/** The media screen as the dashboard's photo or video button opens it, once loaded. */
	private static MediaForm openMedia(String type) throws Exception
	{
		// The type is set both as an Intent extra and in the static mediaType, so the form finds
		// it whichever one it reads.
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), MediaForm.class).putExtra(MediaForm.PARAMETER_TYPE, type);
		AnjiApplication.mediaType = type;
		MediaForm media = Robolectric.buildActivity(MediaForm.class, intent).setup().get();
		AbsListView list = (AbsListView) media.findViewById(R.id.lstMedia);
		// shown and tap read child views, not the adapter, so the wait also needs laid-out
		// children.
		assertTrue(StandIn.loopUntil(() -> media.findViewById(R.id.layPause).getVisibility() == View.GONE && list.getChildCount() > 0));
		return media;
	}

	/** The media rows shown: each one's title, item count and views. */
	private static String shown(MediaForm media)
	{
		AbsListView list = (AbsListView) media.findViewById(R.id.lstMedia);
		// Idling first lets a pending layout or adapter change reach the children.
		shadowOf(media.getMainLooper()).idle();
		StringBuilder out = new StringBuilder();
		for (int i = 0; i < list.getChildCount(); i++)
		{
			View row = list.getChildAt(i);
			// Rows are joined with "; " and their fields with ", ", giving for instance "Матч с
			// «Восходом», 4 фотографии, 154 просмотра".
			out.append(i > 0 ? "; " : "").append(text(row, R.id.lblHeader)).append(", ").append(text(row, R.id.lblCount)).append(", ").append(text(row, R.id.lblViews));
		}
		return out.toString();
	}

	private static String text(View parent, int id)
	{
		return ((TextView) parent.findViewById(id)).getText().toString();
	}

	/** Taps an item of a list or grid and returns the Intent that tap started. */
	private static Intent tap(Activity screen, int id, int position) throws Exception
	{
		AbsListView list = (AbsListView) screen.findViewById(id);
		// The position doubles as a child index, which matches the adapter position only while the
		// first visible item is item 0.
		list.performItemClick(list.getChildAt(position), position, position);
		// A one-element array lets the lambda store the Intent it found, since captured locals
		// must be effectively final.
		Intent[] next = { null };
		// getNextStartedActivity removes the Intent it returns; when only a dialog appears,
		// next[0] stays null and tap returns null.
		assertTrue(StandIn.loopUntil(() -> (next[0] = shadowOf(screen).getNextStartedActivity()) != null || ShadowAlertDialog.getLatestAlertDialog() != null));
		return next[0];
	}

	@Test
	public void photoAndVideoCategoriesOpenTheirGalleriesOrPlayTheirOneVideo() throws Exception
	{
		StandIn.start();
		MediaForm media = openMedia("photo");
		// The counts check the Russian plural forms: 4 and 3 фотографии, 2 фотографии, 41
		// просмотр.
		assertEquals("Матч с «Восходом», 4 фотографии, 154 просмотра; Тренировка перед Лигой Европы, 3 фотографии, 63 просмотра; "
				+ "Молодежь: победа над «Звездой», 2 фотографии, 41 просмотр", shown(media));
		Intent photos = tap(media, R.id.lstMedia, 1);
		assertEquals(PhotoGalleryForm.class.getName(), photos.getComponent().getClassName());
		// The category at position 1 passes its id as the string "3" together with its title as
		// the gallery header.
		assertEquals("3", photos.getStringExtra(PhotoGalleryForm.PARAMETER_ID));
		assertEquals("Тренировка перед Лигой Европы", photos.getStringExtra(PhotoGalleryForm.PARAMETER_HEADER));

		media.findViewById(R.id.btnVideo).performClick();
		assertEquals("Обзор матча с «Восходом», 1 видео, 87 просмотров; Интервью и тренировки, 3 видео, 212 просмотров", shown(media));
		Intent videos = tap(media, R.id.lstMedia, 1);
		assertEquals(VideoGalleryForm.class.getName(), videos.getComponent().getClassName());
		assertEquals("4", videos.getStringExtra(VideoGalleryForm.PARAMETER_ID));
		// back from the gallery the list still shows the videos
		new Instrumentation().callActivityOnResume(media);
		assertEquals("Обзор матча с «Восходом», 1 видео, 87 просмотров; Интервью и тренировки, 3 видео, 212 просмотров", shown(media));

		// With the YouTube app present, a category holding one video plays it at once through a
		// vnd.youtube Intent instead of opening a gallery.
		installYouTube();
		Intent play = tap(media, R.id.lstMedia, 0);
		assertEquals("vnd.youtube:kLubObzor01", play.getDataString());
	}

	/** Opens the gallery a tap on a media category starts, once its items are shown. */
	private static Activity openGallery(String type, int category) throws Exception
	{
		Intent intent = tap(openMedia(type), R.id.lstMedia, category);
		// The type picks both the gallery class and the id of its grid.
		Class<? extends Activity> form = type.equals("photo") ? PhotoGalleryForm.class : VideoGalleryForm.class;
		Activity gallery = Robolectric.buildActivity(form, intent).setup().get();
		AbsListView grid = (AbsListView) gallery.findViewById(type.equals("photo") ? R.id.grdPhotoGallery : R.id.grdVideoGallery);
		assertTrue(StandIn.loopUntil(() -> gallery.findViewById(R.id.layPause).getVisibility() == View.GONE && grid.getChildCount() > 0));
		return gallery;
	}

	@Test
	public void photoGalleryOpensTheViewerThatStepsRoundTheList() throws Exception
	{
		StandIn.start();
		Activity gallery = openGallery("photo", 0);
		assertEquals("Матч с «Восходом»", text(gallery.getWindow().getDecorView(), R.id.lblHeader));
		assertEquals(4, ((AbsListView) gallery.findViewById(R.id.grdPhotoGallery)).getChildCount());

		// Tapping item 2 opens the viewer showing "3 из 4": the 1-based position out of the item
		// count.
		ImagePlayer player = Robolectric.buildActivity(ImagePlayer.class, tap(gallery, R.id.grdPhotoGallery, 2)).setup().get();
		TextView caption = (TextView) player.findViewById(R.id.lblCaption);
		assertEquals("3 из 4", caption.getText().toString());
		// Next from 4 goes to 1 and Prev from 1 goes to 4, so the viewer steps round the list in
		// both directions.
		String[] shown = { "4 из 4", "1 из 4", "2 из 4", "1 из 4", "4 из 4" };
		int[] buttons = { R.id.btnNext, R.id.btnNext, R.id.btnNext, R.id.btnPrev, R.id.btnPrev };
		for (int i = 0; i < shown.length; i++)
		{
			player.findViewById(buttons[i]).performClick();
			assertEquals(shown[i], caption.getText().toString());
		}
	}

	@Test
	public void aYouTubeVideoGoesToTheYouTubeAppElseAWarningOffersTheMarketOrThePlayer() throws Exception
	{
		StandIn.start();
		Activity gallery = openGallery("video", 1);
		// no YouTube app: OK goes to the market, Cancel to the built-in player
		assertEquals(null, tap(gallery, R.id.grdVideoGallery, 0));
		AlertDialog warning = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(gallery.getString(R.string.youtube_warn_title), shadowOf(warning).getTitle().toString());
		warning.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// The button's handler starts its activity through the main looper, so it is idled before
		// the check.
		shadowOf(gallery.getMainLooper()).idle();
		assertEquals("market://details?id=com.google.android.youtube", shadowOf(gallery).getNextStartedActivity().getDataString());
		// Clearing the recorded dialog makes the next tap wait for a new warning rather than
		// return at once on the old one.
		ShadowAlertDialog.reset();
		tap(gallery, R.id.grdVideoGallery, 1);
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		shadowOf(gallery.getMainLooper()).idle();
		Intent player = shadowOf(gallery).getNextStartedActivity();
		assertEquals(OpenYouTubePlayerActivity.class.getName(), player.getComponent().getClassName());
		// The built-in player gets the same video id under the ytv scheme.
		assertEquals("ytv://kLubTrenr03", player.getDataString());

		installYouTube();
		// Cleared again so tap waits for the started activity rather than stopping on the old
		// dialog.
		ShadowAlertDialog.reset();
		assertEquals("vnd.youtube:kLubIntrv02", tap(gallery, R.id.grdVideoGallery, 0).getDataString());
		// a link elsewhere opens as it is
		Intent other = tap(gallery, R.id.grdVideoGallery, 2);
		assertEquals(Intent.ACTION_VIEW, other.getAction());
		assertEquals("http://video.club.example/goly-mesyaca.mp4", other.getDataString());
	}

	@Test
	public void withTheServerDownTheStoredCategoriesAndGalleryAreShown() throws Exception
	{
		StandIn.start();
		// The first open, with the server up, leaves the categories and the gallery stored.
		openGallery("photo", 0);
		StandIn.stop();
		// The second open, with the port closed, must fall back on what was stored.
		Activity gallery = openGallery("photo", 0);
		assertEquals("Матч с «Восходом»", text(gallery.getWindow().getDecorView(), R.id.lblHeader));
		assertEquals(4, ((AbsListView) gallery.findViewById(R.id.grdPhotoGallery)).getChildCount());
	}

	@Test
	public void aRefreshChangesTheListOnlyWhenItHandsTheNewCategoriesOver() throws Exception
	{
		// The server now reads the copy in the temporary folder, so the test can edit its data
		// while it runs.
		Path data = StandIn.startOnCopy(tmp.newFolder("data").toPath());
		try
		{
			MediaForm media = openMedia("photo");
			AbsListView list = (AbsListView) media.findViewById(R.id.lstMedia);
			assertEquals(3, list.getAdapter().getCount());
			// the server now has one photo category fewer
			Path xml = data.resolve("media.xml");
			// Turns the first photo category into a video one, leaving the server with one photo
			// category fewer.
			Files.write(xml, new String(Files.readAllBytes(xml), StandardCharsets.UTF_8).replaceFirst("<type>photo</type>", "<type>video</type>").getBytes(StandardCharsets.UTF_8));
			// the load runs at once, and its result waits for the main looper
			ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
			shadowOf(media).clickMenuItem(1);
			// The result is not handed over yet, so the adapter still holds the old 3 categories.
			assertEquals(3, list.getAdapter().getCount());
			assertTrue(StandIn.loopUntil(() -> media.findViewById(R.id.layPause).getVisibility() == View.GONE));
			// Once the result is delivered, the changed first category is gone from the photo
			// list.
			assertEquals("Тренировка перед Лигой Европы, 3 фотографии, 63 просмотра; Молодежь: победа над «Звездой», 2 фотографии, 41 просмотр", shown(media));
		}
		finally
		{
			// Runs even when an assertion fails, so later tests don't read data that
			// TemporaryFolder is about to delete.
			StandIn.startOnOwnData();
		}
	}

	/**
	 * Registers an activity with an ACTION_VIEW, DEFAULT and vnd.youtube filter, so such an Intent
	 * now resolves; addActivityIfNotPresent keeps a second call harmless.
	 */
	private static void installYouTube()
	{
		ComponentName app = new ComponentName("com.google.android.youtube", "com.google.android.youtube.UrlActivity");
		IntentFilter filter = new IntentFilter(Intent.ACTION_VIEW);
		filter.addCategory(Intent.CATEGORY_DEFAULT);
		filter.addDataScheme("vnd.youtube");
		ShadowPackageManager packages = shadowOf(RuntimeEnvironment.getApplication().getPackageManager());
		packages.addActivityIfNotPresent(app);
		packages.addIntentFilterForActivity(app, filter);
	}
}
