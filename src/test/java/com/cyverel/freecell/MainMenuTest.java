/*
 * Drives the Main activity's menu by calling onObjectClicked with object ids: 10 new game, 11
 * resume, 12 select game, 13 statistics, 14 and 15 leaderboards and achievements, 16 options, 17
 * help and 6 cloud sync. Game state is shared through the gameinfo preferences and the
 * SecureProfile2 store, so each test writes the profile and game it needs, then reads back what
 * Main committed. Started activities and shown dialogs are taken from Robolectric shadows. The
 * back key and the first-run progress screen are covered as well.
 */
package com.cyverel.freecell;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.view.KeyEvent;
import android.widget.EditText;

import java.lang.reflect.Field;
import java.util.Arrays;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class MainMenuTest {
	private Main main;
	private SharedPreferences gamePrefs;

	@Before
	public void startMain() {
		// Idling the main looper runs what setup posts, so the menu is ready before a test clicks.
		main = Robolectric.buildActivity(Main.class).setup().get();
		ShadowLooper.idleMainLooper();
		gamePrefs = main.getSharedPreferences("gameinfo", Context.MODE_PRIVATE);
	}

	/**
	 * Stores a player id and a name; the game buttons ask for a sign-in until one exists.
	 */
	private void signedInOnce() {
		SecureProfile2 profile = new SecureProfile2(main, 2);
		profile.setUUID2Commit("player");
		profile.setName("player");
		profile.save();
	}

	/**
	 * Stores a shuffled deal marked in progress (FreeCellStatus 1), then pauses and resumes Main
	 * so it takes up the stored game, as the resume and discard cases need.
	 */
	private void gameOn(int number) {
		GameInfo info = new GameInfo(gamePrefs);
		info.GameNumber = number;
		new Shuffler().doShuffle2(info);
		info.FreeCellStatus = 1;
		info.commit(GameInfo.Section.ALL);
		main.onPause();
		main.onResume();
		ShadowLooper.idleMainLooper();
	}

	/**
	 * Takes the next started intent off the shadow's queue, or null if there is none, so each call
	 * sees a new start.
	 */
	private Intent nextStarted() {
		return shadowOf(main).getNextStartedActivity();
	}

	private static String message(AlertDialog dialog) {
		return shadowOf(dialog).getMessage().toString();
	}

	@Test
	public void gamesNeedASignInFirst() {
		// Each of the three game buttons shows the sign-in message instead of starting a game.
		for (int id : new int[] { 10, 11, 12 }) {
			main.onObjectClicked(id);
			assertEquals(main.getString(R.string.needuuid2_message), message(ShadowAlertDialog.getLatestAlertDialog()));
			ShadowAlertDialog.getLatestAlertDialog().dismiss();
		}
		assertNull(nextStarted());
	}

	@Test
	public void newGameDealsACommittedGameAndStartsIt() {
		signedInOnce();
		main.onObjectClicked(10);
		// New game starts Freecell and stores a deal; reshuffling the stored number gives the same
		// layout.
		assertEquals(Freecell.class.getName(), nextStarted().getComponent().getClassName());
		GameInfo stored = new GameInfo(gamePrefs);
		stored.update(GameInfo.Section.ALL);
		GameInfo dealt = new GameInfo(gamePrefs);
		dealt.GameNumber = stored.GameNumber;
		new Shuffler().doShuffle2(dealt);
		assertTrue(Arrays.deepEquals(dealt.DummyCard, stored.DummyCard));

		// Resume starts only a game in progress.
		main.onObjectClicked(11);
		// A stored deal alone is not a game in progress: resume starts nothing until gameOn sets
		// status 1.
		assertNull(nextStarted());
		gameOn(55);
		main.onObjectClicked(11);
		assertEquals(Freecell.class.getName(), nextStarted().getComponent().getClassName());
	}

	@Test
	public void selectGameDealsTheTypedNumberAndRefusesBadInput() {
		signedInOnce();
		main.onObjectClicked(12);
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		((EditText) shadowOf(dialog).getView()).setText("12x");
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		ShadowLooper.idleMainLooper();
		assertEquals("Not a valid game number", ShadowToast.getTextOfLatestToast());
		assertNull(nextStarted());

		main.onObjectClicked(12);
		dialog = ShadowAlertDialog.getLatestAlertDialog();
		((EditText) shadowOf(dialog).getView()).setText("11982");
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		ShadowLooper.idleMainLooper();
		assertEquals(Freecell.class.getName(), nextStarted().getComponent().getClassName());
		GameInfo stored = new GameInfo(gamePrefs);
		stored.update(GameInfo.Section.ALL);
		// A valid number is stored and dealt, as shuffling 11982 again shows.
		assertEquals(11982, stored.GameNumber);
		GameInfo dealt = new GameInfo(gamePrefs);
		dealt.GameNumber = 11982;
		new Shuffler().doShuffle2(dealt);
		assertTrue(Arrays.deepEquals(dealt.DummyCard, stored.DummyCard));
	}

	@Test
	public void discardingAGameCountsALossAndKeepsTheRecentListFreeOfDuplicates() {
		signedInOnce();
		SecureProfile2 profile = new SecureProfile2(main, 2);
		profile.load();
		// All six recent slots are in use.
		int[] recent = { 11, 22, 33, 44, 55, 66 };
		for (int i = 0; i < 6; i++)
			profile.setRecentGame(i, recent[i]);
		profile.save();

		gameOn(44);
		main.onObjectClicked(10);
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		// With game 44 in progress, new game first asks to discard it and names its number.
		assertTrue(message(dialog).contains("#44"));
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		ShadowLooper.idleMainLooper();
		profile.load();
		assertEquals(1, profile.getTotal());
		int[] now = new int[6];
		for (int i = 0; i < 6; i++)
			now[i] = profile.getRecentGame(i);
		// The discarded 44 moves to the front and its old slot closes up: 11, 22 and 33 shift down
		// one, while 55 and 66 stay.
		assertArrayEquals(new int[] { 44, 11, 22, 33, 55, 66 }, now);
		// The new game button is pressed again, now with no game on.
		assertEquals(Freecell.class.getName(), nextStarted().getComponent().getClassName());

		gameOn(77);
		// Select game also asks to discard 77 first; confirming counts a second game.
		main.onObjectClicked(12);
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		ShadowLooper.idleMainLooper();
		profile.load();
		assertEquals(2, profile.getTotal());
		// 77 goes in front and pushes each entry down one (44, 11, 22, 33, 55), so 66 falls off
		// the six slots.
		assertEquals(77, profile.getRecentGame(0));
		assertEquals(44, profile.getRecentGame(1));
		assertEquals(33, profile.getRecentGame(4));
		// Once the discard is done, the select game dialog opens.
		assertEquals("Select Game", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());
	}

	@Test
	public void menuButtonsOpenTheirScreens() {
		// These three buttons open their screens without any sign-in.
		main.onObjectClicked(13);
		assertEquals(Statistics.class.getName(), nextStarted().getComponent().getClassName());
		main.onObjectClicked(16);
		assertEquals(FreecellOptions.class.getName(), nextStarted().getComponent().getClassName());
		main.onObjectClicked(17);
		Intent help = nextStarted();
		assertEquals(Intent.ACTION_VIEW, help.getAction());
		// Help opens a web address in a viewer.
		assertTrue(help.getData().toString().startsWith("http"));

		// Signed out, leaderboards, achievements and cloud sync say so.
		main.onObjectClicked(14);
		assertEquals(main.getString(R.string.leaderboards_not_available), message(ShadowAlertDialog.getLatestAlertDialog()));
		main.onObjectClicked(15);
		assertEquals(main.getString(R.string.achievements_not_available), message(ShadowAlertDialog.getLatestAlertDialog()));
		main.onObjectClicked(6);
		assertEquals(main.getString(R.string.cloudsync_not_available), message(ShadowAlertDialog.getLatestAlertDialog()));
	}

	@Test
	public void backWarnsOnceThenExits() {
		// The first back only warns with a toast.
		main.onKeyUp(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
		assertEquals(main.getString(R.string.exit_message), ShadowToast.getTextOfLatestToast());
		assertFalse(main.isFinishing());
		main.onKeyUp(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
		assertTrue(main.isFinishing());
	}

	@Test
	public void theFirstRunStoresTheScreenFiguresAndShowsTheNotice() throws Exception {
		// Main shows its first-run progress view on a fresh store; the view's renderer is driven
		// by hand for 101 frames.
		Object progressView = field(main, "glProgressViewFirstTime");
		ProgressGLRenderer progress = (ProgressGLRenderer) field(progressView, "render");
		progress.onSurfaceCreated(null, null);
		progress.onSurfaceChanged(null, 1080, 1920);
		for (int i = 0; i < 101; i++)
			progress.onDrawFrame(NoGL.GL);
		// Polls for up to about a second, 50 waits of 20 ms with the main looper idled each time,
		// until Main drops the first-run view.
		for (int i = 0; i < 50 && field(main, "glProgressViewFirstTime") != null; i++) {
			Thread.sleep(20);
			ShadowLooper.idleMainLooper();
		}
		assertNull(field(main, "glProgressViewFirstTime"));

		SharedPreferences system = main.getSharedPreferences("system", Context.MODE_PRIVATE);
		// The first run stores screen figures in the system preferences.
		assertEquals(1080f, system.getFloat("screenWidth(w)", 0), 0.01f);
		assertEquals(1280f, system.getFloat("height", 0), 0.01f);
		assertTrue(system.contains("density_dpi"));

		AlertDialog notice = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(main.getString(R.string.notice_message), message(notice));
		// Declining the notice turns NoticePopUp off in the default preferences.
		notice.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		ShadowLooper.idleMainLooper();
		assertFalse(PreferenceManager.getDefaultSharedPreferences(main).getBoolean("NoticePopUp", true));
	}

	/**
	 * Delegates to JUnit, which names the first index where the recent lists differ.
	 */
	private static void assertArrayEquals(int[] expected, int[] actual) {
		org.junit.Assert.assertArrayEquals(expected, actual);
	}

	/**
	 * Reads a field declared on the owner's own class, private ones included.
	 */
	private static Object field(Object owner, String name) throws Exception {
		Field f = owner.getClass().getDeclaredField(name);
		f.setAccessible(true);
		return f.get(owner);
	}
}
