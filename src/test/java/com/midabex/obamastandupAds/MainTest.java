/*
 * Robolectric tests that drive the app's main activity through its own screen: the launcher start,
 * taps that play clips, the buttons and options menu that switch lists, the long-press menu for
 * favorites and ringtones, search and the volume keys. Each test starts the activity through
 * start_app, which keeps its controller in a field so a test can end the activity and start a
 * fresh one over the same saved preferences. The main looper holds posted work until idle() runs
 * it, so every helper idles after acting and before a test reads toasts, dialogs or list rows.
 * set_up_host runs before each test, so every test starts on the same fake media and empty
 * storage.
 */
package com.midabex.obamastandupAds;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.SearchManager;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.AssetFileDescriptor;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Looper;
import android.provider.MediaStore;
import android.provider.Settings;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.google.ads.AdView;

import java.io.File;
import java.io.InputStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.util.concurrent.PausedExecutorService;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class MainTest {

	/**
	 * Where the ringtone and notification actions are expected to copy the clip; set_up_host
	 * removes the file and both folders above it, so each test starts without /sdcard/media.
	 */
	private static final File RINGTONE_FILE = new File("/sdcard/media/ringtone/bb-rigntone.mp3");

	/**
	 * Set on every start_app, so it always points at the latest activity; the favorites test
	 * pauses, stops and destroys through it before starting again.
	 */
	private ActivityController<main> controller;

	@Before
	public void set_up_host() {
		// Robolectric's media player decodes nothing: the host tells it every clip is a second long,
		// and names a raw clip's descriptor by its offset in the resource apk.
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(1000, 0));
		// The tap test builds the same "apk@" string from the clip's own descriptor offset to tell
		// which clip the player was given.
		DataSource.setFileDescriptorTransform((fd, offset) -> "apk@" + offset);
		// the ringtone jobs start on storage with no media folder yet
		RINGTONE_FILE.delete();
		// delete() removes a folder only when it is empty, so the file goes first, then the
		// ringtone folder, then the media folder; anything else left inside keeps the folder.
		RINGTONE_FILE.getParentFile().delete();
		RINGTONE_FILE.getParentFile().getParentFile().delete();
	}

	/*** the app as the launcher starts it ***/
	private main start_app(Intent intent) {
		// setup() takes the activity through create, start, resume and visible; the idle
		// afterwards runs what those steps posted.
		controller = Robolectric.buildActivity(main.class, intent).setup();
		idle();
		return controller.get();
	}

	private main start_app() {
		return start_app(new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER));
	}

	private static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	/**
	 * Copies the adapter's items in order; the items are the clip titles, as clip_id and the
	 * search test read them.
	 */
	private static List<Object> rows(main activity) {
		ListAdapter adapter = activity.getListView().getAdapter();
		List<Object> rows = new ArrayList<Object>();
		for (int i = 0; i < adapter.getCount(); i++)
			rows.add(adapter.getItem(i));
		return rows;
	}

	/*** the raw clip of the row at position, as the app maps titles to clips ***/
	private static int clip_id(main activity, int position) {
		// The activity's title-to-clip map has no accessor, so it is read by reflection; a title
		// missing from the map makes the unboxing throw.
		HashMap<String, Integer> sounds = ReflectionHelpers.getField(activity, "sounds");
		return sounds.get(activity.getListView().getItemAtPosition(position));
	}

	/*** long-press the row at position and pick the action from the context menu ***/
	private static void long_press(main activity, int position, String action) {
		idle();
		ListView list = activity.getListView();
		// getChildAt counts only the rows on screen, so the first visible position is subtracted;
		// with the list unscrolled, position 2 is child 2.
		list.getChildAt(position - list.getFirstVisiblePosition()).performLongClick();
		idle();
		// The context menu shows as an AlertDialog whose rows are MenuItems; a row is clicked only
		// when its title equals action exactly, so a wrong title clicks nothing and leaves the
		// dialog open.
		ListView items = ((AlertDialog) ShadowDialog.getLatestDialog()).getListView();
		for (int i = 0; i < items.getCount(); i++)
			if (action.equals(((MenuItem) items.getItemAtPosition(i)).getTitle().toString()))
				shadowOf(items).performItemClick(i);
		idle();
	}

	private static void choose_option(main activity, int id) {
		// Delivers the item id as if it had been picked from the options menu, without opening the
		// menu.
		activity.getWindow().performPanelIdentifierAction(Window.FEATURE_OPTIONS_PANEL, id, 0);
		idle();
	}

	/**
	 * The chosen button must have the pressed background made from btn_press_bg, and the other two
	 * must have none at all.
	 */
	private static void assert_selected(main activity, int selected) {
		for (int id : new int[] { R.id.main_home_btn, R.id.main_star_btn, R.id.main_search_btn }) {
			if (id == selected)
				assertEquals(R.drawable.btn_press_bg, shadowOf(activity.findViewById(id).getBackground()).getCreatedFromResId());
			else
				assertNull(activity.findViewById(id).getBackground());
		}
	}

	private static SharedPreferences favorites(main activity) {
		return activity.getSharedPreferences("favorites", Context.MODE_PRIVATE);
	}

	@Test
	public void open_shows_title_all_clips_and_banner() {
		main activity = start_app();
		assertEquals("Obama Stand Up", ((TextView) activity.findViewById(R.id.textView1)).getText().toString());
		assertEquals(32, rows(activity).size());
		ViewGroup ads = activity.findViewById(R.id.AdsLayout);
		assertEquals(1, ads.getChildCount());
		assertTrue(ads.getChildAt(0) instanceof AdView);
	}

	@Test
	public void tap_plays_its_clip_and_a_tap_while_playing_plays_the_new_one() throws Exception {
		main activity = start_app();
		ListView list = activity.getListView();
		for (int position : new int[] { 0, 1 }) {
			shadowOf(list).performItemClick(position);
			MediaPlayer mp = ReflectionHelpers.getField(activity, "mp");
			try (AssetFileDescriptor afd = activity.getResources().openRawResourceFd(clip_id(activity, position))) {
				assertEquals(DataSource.toDataSource("apk@" + afd.getStartOffset()), shadowOf(mp).getDataSource());
			}
			assertTrue(mp.isPlaying());
		}
	}

	@Test
	public void buttons_and_options_menu_switch_lists() {
		main activity = start_app();
		activity.findViewById(R.id.main_star_btn).performClick();
		// Preferences start empty in every test, so the favorites list is empty and the app shows
		// its toast.
		assertTrue(ShadowToast.getTextOfLatestToast().startsWith("No Favorites in list. "));
		assertEquals(0, rows(activity).size());
		assert_selected(activity, R.id.main_star_btn);

		activity.findViewById(R.id.main_home_btn).performClick();
		assertEquals(32, rows(activity).size());
		assert_selected(activity, R.id.main_home_btn);

		choose_option(activity, main.Opt_menu_favorites);
		assertEquals(0, rows(activity).size());
		assert_selected(activity, R.id.main_star_btn);

		choose_option(activity, main.Opt_menu_home);
		assertEquals(32, rows(activity).size());
		assert_selected(activity, R.id.main_home_btn);
	}

	@Test
	public void favorite_is_added_kept_after_restart_and_removed() {
		main activity = start_app();
		Object title = activity.getListView().getItemAtPosition(2);
		// Picking Cancel first shows that closing the menu stores nothing.
		long_press(activity, 2, "Cancel");
		assertTrue(favorites(activity).getAll().isEmpty());

		long_press(activity, 2, "Add to Favorites");
		assertEquals("Clip added to favorites.", ShadowToast.getTextOfLatestToast());
		// Ends the first activity so the next start_app builds a new one that has to read the
		// favorites back from preferences.
		controller.pause().stop().destroy();

		activity = start_app();
		// Favorites are stored as preference keys named by the clip's title.
		assertEquals(Arrays.asList(title.toString()), new ArrayList<String>(favorites(activity).getAll().keySet()));
		activity.findViewById(R.id.main_star_btn).performClick();
		assertEquals(Arrays.asList(title), rows(activity));

		// In the favorites list the one saved clip is row 0.
		long_press(activity, 0, "Remove from Favorites");
		assertEquals(0, rows(activity).size());
		assertTrue(favorites(activity).getAll().isEmpty());
	}

	@Test
	public void volume_keys_change_the_music_volume() {
		main activity = start_app();
		AudioManager audio = activity.getSystemService(AudioManager.class);
		// Starting at 5, one volume-up gives 6 and two volume-downs give 4, so each key press
		// moves the music stream by one step.
		audio.setStreamVolume(AudioManager.STREAM_MUSIC, 5, 0);
		activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_UP));
		assertEquals(6, audio.getStreamVolume(AudioManager.STREAM_MUSIC));
		activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_DOWN));
		activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_DOWN));
		assertEquals(4, audio.getStreamVolume(AudioManager.STREAM_MUSIC));
	}

	/*** search: the query comes back to main as an ACTION_SEARCH intent ***/
	private main search(String query) {
		// The executor is installed before the activity starts, so the AsyncTask that the search
		// starts is queued instead of run; runAll then does its work, and idle delivers its result
		// to the screen.
		PausedExecutorService executor = new PausedExecutorService();
		ShadowPausedAsyncTask.overrideExecutor(executor);
		main activity = start_app(new Intent(Intent.ACTION_SEARCH).putExtra(SearchManager.QUERY, query));
		executor.runAll();
		idle();
		return activity;
	}

	@Test
	public void search_lists_titles_containing_the_query_in_any_case() {
		// The mixed-case "dAYs" still finds every title containing "days", so matching ignores
		// case; rows are sorted because the test does not check their order.
		main activity = search("dAYs");
		List<Object> found = rows(activity);
		found.sort(null);
		assertEquals(Arrays.asList("Final 100 days", "Next 100 days", "Next 100 days 2", "Next 100 days 3", "Next 100 days 4"), found);
		assert_selected(activity, R.id.main_search_btn);

		// A second search starts another activity; a query that matches nothing leaves the list
		// empty.
		assertEquals(0, rows(search("no such clip")).size());
	}

	/*** ringtone and notification sound, from the context menu ***/
	private ContentValues set_sound(main activity, String action) throws Exception {
		ShadowContentResolver resolver = shadowOf(activity.getContentResolver());
		// Fixes the ids the shadow gives inserted rows, so the tests can expect an exact content
		// URI in the system setting.
		resolver.setNextDatabaseIdForInserts(41);
		long_press(activity, 0, action);
		try (InputStream clip = activity.getResources().openRawResource(clip_id(activity, 0))) {
			// The copied file must hold exactly the bytes of row 0's raw clip.
			assertArrayEquals(clip.readAllBytes(), Files.readAllBytes(RINGTONE_FILE.toPath()));
		}
		// The first insert is the media row that describes the copied file.
		ContentValues row = resolver.getInsertStatements().get(0).getContentValues();
		assertEquals(RINGTONE_FILE.getAbsolutePath(), row.getAsString(MediaStore.MediaColumns.DATA));
		assertEquals("audio/mp3", row.getAsString(MediaStore.MediaColumns.MIME_TYPE));
		return row;
	}

	private static String setting(main activity, String name) {
		return Settings.System.getString(activity.getContentResolver(), name);
	}

	@Test
	public void set_as_ringtone_copies_the_clip_and_makes_it_the_ringtone() throws Exception {
		// Checks that the media folder is really gone, so the app has to create the folders
		// itself.
		assertFalse(RINGTONE_FILE.getParentFile().getParentFile().exists());
		main activity = start_app();
		ContentValues row = set_sound(activity, "Set as ringtone.");
		assertEquals("stand up comedy", row.getAsString(MediaStore.MediaColumns.TITLE));
		assertEquals("Obama", row.getAsString(MediaStore.Audio.Media.ARTIST));
		assertTrue(row.getAsBoolean(MediaStore.Audio.Media.IS_RINGTONE));
		assertFalse(row.getAsBoolean(MediaStore.Audio.Media.IS_NOTIFICATION));
		// The setting is the content URI for the file's volume followed by the inserted row's id.
		assertEquals(MediaStore.Audio.Media.getContentUriForPath(RINGTONE_FILE.getAbsolutePath()) + "/42", setting(activity, Settings.System.RINGTONE));
		assertEquals("Sound set as Ringtone.", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void set_as_notification_makes_it_the_notification_sound_only() throws Exception {
		main activity = start_app();
		ContentValues row = set_sound(activity, "set as notification.");
		assertTrue(row.getAsBoolean(MediaStore.Audio.Media.IS_NOTIFICATION));
		assertFalse(row.getAsBoolean(MediaStore.Audio.Media.IS_RINGTONE));
		assertEquals(MediaStore.Audio.Media.getContentUriForPath(RINGTONE_FILE.getAbsolutePath()) + "/42", setting(activity, Settings.System.NOTIFICATION_SOUND));
		// The notification action must leave the ringtone setting unset.
		assertNull(setting(activity, Settings.System.RINGTONE));
		assertEquals("Sound set as notification sound.", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void set_sound_without_sd_folder_says_so_and_adds_no_row() throws Exception {
		File media = new File("/sdcard/media");
		File aside = new File("/sdcard/media.aside");
		// Any real media folder is moved aside, and a plain file takes its name so that the app
		// cannot create the folder; the finally block deletes that file and moves the folder back,
		// which does nothing when there was none.
		assertTrue(!media.exists() || media.renameTo(aside));
		try {
			media.getParentFile().mkdirs();
			assertTrue(media.createNewFile());
			main activity = start_app();
			long_press(activity, 0, "Set as ringtone.");
			assertEquals("Can not create ringtone file. Make sure SD card is ready.", ShadowToast.getTextOfLatestToast());
			// When the copy fails, no media row may be inserted.
			assertTrue(shadowOf(activity.getContentResolver()).getInsertStatements().isEmpty());
		} finally {
			media.delete();
			aside.renameTo(media);
		}
	}
}
