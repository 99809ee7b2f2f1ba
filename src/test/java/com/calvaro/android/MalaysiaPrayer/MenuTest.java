/*
 * Drives the main screen's options menu under Robolectric and checks what each item does. The two
 * adhan items play a bundled clip behind a dialog. Share saves a screenshot to the media store and
 * offers it through a chooser. The remaining items start their screens. Each test starts
 * MainActivity through DayViewTest.start() after the @Before step stores settled settings and
 * registers a clip length with ShadowMediaPlayer. The player is read from the activity's private
 * mPlayer field by reflection, so renaming that field breaks these tests. The last test instead
 * wipes the stored settings to follow the first-run path.
 */
package com.calvaro.android.MalaysiaPrayer;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.provider.MediaStore;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class MenuTest {

	@Before
	public void settled() {
		// Marks the first run as done, so starting MainActivity shows the day view rather than the
		// first-run path that the last test exercises.
		TestData.settled(0, 0);
		// MediaInfo(1000, 0) gives each clip a 1000 ms duration and no preparation delay, so
		// playback starts at once and ends after one second of looper time. The data source must
		// match the one MainActivity builds from NOTIFICATION_URI_BASE plus the raw resource id,
		// or the shadow player cannot load it.
		for (int raw : new int[] { R.raw.azan12, R.raw.azanfajr })
			ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(MainActivity.NOTIFICATION_URI_BASE + raw),
					new ShadowMediaPlayer.MediaInfo(1000, 0));
	}

	/**
	 * Returns null once the activity has released and cleared its player, which the tests use to
	 * check release.
	 */
	private static MediaPlayer player(MainActivity a) {
		return ReflectionHelpers.getField(a, "mPlayer");
	}

	@Test
	public void adhanPlaysWithADialogThatItsButtonStops() {
		MainActivity a = DayViewTest.start();
		// The plain adhan item plays azan12; the Subuh item in the next test plays azanfajr.
		shadowOf(a).clickMenuItem(R.id.menu_main_adhan);
		MediaPlayer player = player(a);
		assertTrue(player.isPlaying());
		assertEquals(DataSource.toDataSource(MainActivity.NOTIFICATION_URI_BASE + R.raw.azan12), shadowOf(player).getDataSource());
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertTrue(dialog.isShowing());

		// The dialog's button must both dismiss the dialog and release the player: END is the
		// state MediaPlayer.release() leaves behind, and the field is cleared afterwards.
		dialog.findViewById(R.id.button_dialog_alertadhan).performClick();
		assertFalse(dialog.isShowing());
		assertEquals(ShadowMediaPlayer.State.END, shadowOf(player).getState());
		assertNull(player(a));
	}

	@Test
	public void adhanSubuhDialogClosesAtTheEndOfTheAudio() {
		MainActivity a = DayViewTest.start();
		shadowOf(a).clickMenuItem(R.id.menu_main_adhanfajr);
		assertEquals(DataSource.toDataSource(MainActivity.NOTIFICATION_URI_BASE + R.raw.azanfajr), shadowOf(player(a)).getDataSource());
		Dialog dialog = ShadowDialog.getLatestDialog();
		// 1100 ms is 100 ms past the 1000 ms length registered in settled(), so completion has
		// fired and the dialog closes on its own with the player released.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1100));
		assertFalse(dialog.isShowing());
		assertNull(player(a));
	}

	@Test
	public void shareSendsAScreenshotThroughTheChooser() {
		MainActivity a = DayViewTest.start();
		shadowOf(a).clickMenuItem(R.id.menu_main_share);
		Intent chooser = shadowOf(a).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, send.getAction());
		Uri image = send.getParcelableExtra(Intent.EXTRA_STREAM);
		// Only the prefix is checked because the new row's id is appended to the media store URI;
		// exactly one insert means one screenshot row per share.
		assertTrue(image.toString().startsWith(MediaStore.Images.Media.EXTERNAL_CONTENT_URI.toString()));
		assertEquals(1, shadowOf(a.getContentResolver()).getInsertStatements().size());
	}

	@Test
	public void failedCaptureShowsTheToast() {
		MainActivity a = DayViewTest.start();
		// A media store that takes no image
		ShadowContentResolver.registerProviderInternal(MediaStore.AUTHORITY, new ContentProvider() {
			public boolean onCreate() { return true; }
			public Cursor query(Uri u, String[] p, String s, String[] a, String o) { return null; }
			public String getType(Uri u) { return null; }
			// Returning null from insert is what makes the capture fail: with no URI, no chooser
			// is started and the failure toast appears instead.
			public Uri insert(Uri u, ContentValues v) { return null; }
			public int delete(Uri u, String s, String[] a) { return 0; }
			public int update(Uri u, ContentValues v, String s, String[] a) { return 0; }
		});
		shadowOf(a).clickMenuItem(R.id.menu_main_share);
		assertNull(shadowOf(a).getNextStartedActivity());
		assertEquals(a.getString(R.string.info_screen_capture_failed), ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void menusOpenTheOtherScreens() {
		MainActivity a = DayViewTest.start();
		// The two arrays run in parallel: the item at index i must start the screen at index i, so
		// both must keep the same order and length.
		int[] items = { R.id.menu_main_qibla, R.id.menu_main_settings, R.id.menu_main_support, R.id.menu_main_about,
				R.id.menu_main_eidptime, R.id.menu_main_maddress };
		Class<?>[] screens = { QiblaActivity.class, Settings.class, Support.class, About.class,
				EidPTimeActivity.class, MAddressActivity.class };
		for (int i = 0; i < items.length; i++) {
			shadowOf(a).clickMenuItem(items[i]);
			assertEquals(screens[i].getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
		}
		// The other screens are also built and set up once to check they start without error;
		// About shows the version name.
		About about = Robolectric.buildActivity(About.class).setup().get();
		assertEquals("Version 1.0", ((TextView) about.findViewById(R.id.textAboutVersion)).getText().toString());
		Robolectric.buildActivity(Support.class).setup();

		Settings settings = Robolectric.buildActivity(Settings.class).setup().get();
		// The home (up) button in Settings returns by starting MainActivity.
		shadowOf(settings).clickMenuItem(android.R.id.home);
		assertEquals(MainActivity.class.getName(), shadowOf(settings).getNextStartedActivity().getComponent().getClassName());
		AlarmActivity alarm = Robolectric.buildActivity(AlarmActivity.class).setup().get();
		shadowOf(alarm).clickMenuItem(R.id.menu_main_settings);
		assertEquals(Settings.class.getName(), shadowOf(alarm).getNextStartedActivity().getComponent().getClassName());
		MAddressActivity places = Robolectric.buildActivity(MAddressActivity.class).setup().get();
		shadowOf(places).clickMenuItem(R.id.menu_main_about);
		assertEquals(About.class.getName(), shadowOf(places).getNextStartedActivity().getComponent().getClassName());
		// Leaving the mosque address screen through its menu also finishes that screen.
		assertTrue(places.isFinishing());
	}

	@Test
	public void firstRunClearsStoredSettingsOnceAndTellsTheUser() {
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(TestData.context());
		// Clearing removes the first-run flags that settled() stored, so this start takes the
		// first-run path; the colour is a stored value that should not survive it.
		prefs.edit().clear().putInt(TestData.context().getString(R.string.key_color), 0xFF00FF00).commit();
		MainActivity a = DayViewTest.start();
		// The first run asks for a location by starting ActivityListMain for a result, wipes
		// stored settings such as the colour, and tells the user with an alert.
		assertEquals(ActivityListMain.class.getName(),
				shadowOf(a).getNextStartedActivityForResult().intent.getComponent().getClassName());
		assertFalse(prefs.contains(TestData.context().getString(R.string.key_color)));
		assertEquals(TestData.context().getString(R.string.info_clear_user_data),
				shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());

		// Reset so that an alert from the second start, if any, cannot be mistaken for the first
		// one.
		ShadowAlertDialog.reset();
		prefs.edit().putInt(TestData.context().getString(R.string.key_color), 0xFF00FF00).commit();
		// The second start finds the state the first run stored, so it neither clears the colour
		// again nor shows the alert.
		DayViewTest.start();
		assertTrue(prefs.contains(TestData.context().getString(R.string.key_color)));
		assertNull(ShadowAlertDialog.getLatestAlertDialog());
	}
}
