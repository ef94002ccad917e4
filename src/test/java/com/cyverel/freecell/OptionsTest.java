/*
 * Opens the FreecellOptions screen and checks three of its entries by preference key. Clearing the
 * system config makes the next Main run its first-run step again while the player's profile is
 * kept. The system info dialog lists the stored screen figures. The table list sets the background
 * that a new Freecell renderer uses. The default, VER and system preference stores tie these
 * screens together.
 */
package com.cyverel.freecell;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.preference.Preference;
import android.preference.PreferenceManager;
import android.widget.CheckedTextView;
import android.widget.ListAdapter;
import android.widget.ListView;

import java.lang.reflect.Field;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class OptionsTest {
	private final Context context = RuntimeEnvironment.getApplication();
	private SharedPreferences defaults;
	private FreecellOptions options;

	@Before
	public void openOptions() {
		defaults = PreferenceManager.getDefaultSharedPreferences(context);
		options = Robolectric.buildActivity(FreecellOptions.class).setup().get();
	}

	/**
	 * Calls the preference's click listener directly, as a tap would.
	 */
	private void click(String key) {
		Preference pref = options.findPreference(key);
		pref.getOnPreferenceClickListener().onPreferenceClick(pref);
	}

	@Test
	public void clearSystemConfigMakesTheNextHomeScreenRunItsFirstStep() throws Exception {
		Main first = Robolectric.buildActivity(Main.class).setup().get();
		// The first Main on a fresh store runs its first-run step; the second finds it done.
		assertNotNull(field(first, "glProgressViewFirstTime"));
		Main second = Robolectric.buildActivity(Main.class).setup().get();
		assertNull(field(second, "glProgressViewFirstTime"));
		SharedPreferences ver = context.getSharedPreferences("VER", Context.MODE_PRIVATE);
		// NeedSync is set to false here and must still be false after clearing.
		defaults.edit().putBoolean("NeedSync", false).commit();
		SecureProfile2 profile = new SecureProfile2(context, 2);
		profile.setUUID2Commit("oskar");
		profile.setName("Oskar");
		profile.setScore(30, 9);
		profile.setRecentGame(0, 4321);
		profile.save();

		click("clearSystemConfig");
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		ShadowLooper.idleMainLooper();
		// Clearing drops NoticePopUp and the stored version, which is kept as old_version.
		assertFalse(defaults.contains("NoticePopUp"));
		assertFalse(ver.contains("version"));
		assertTrue(ver.contains("old_version"));
		assertFalse(defaults.getBoolean("NeedSync", true));

		Main third = Robolectric.buildActivity(Main.class).setup().get();
		assertNotNull(field(third, "glProgressViewFirstTime"));
		// The next Main runs the first-run step again, stores version 13 and turns the notice back
		// on. The profile still loads (0), with its name, wins, games and recent game intact.
		assertEquals(13, ver.getInt("version", 0));
		assertTrue(defaults.getBoolean("NoticePopUp", false));
		SecureProfile2 kept = new SecureProfile2(context, 2);
		assertEquals(0, kept.load());
		assertEquals("Oskar", kept.getName());
		assertEquals(9, kept.getWin());
		assertEquals(30, kept.getTotal());
		assertEquals(4321, kept.getRecentGame(0));

		// A store written by version 8 or older still loses its profile on the upgrade.
		ver.edit().clear().putInt("version", 8).commit();
		Robolectric.buildActivity(Main.class).setup();
		// load returns 1 once the profile has been dropped.
		assertEquals(1, kept.load());
	}

	@Test
	public void systemInfoShowsTheStoredFigures() {
		context.getSharedPreferences("system", Context.MODE_PRIVATE).edit()
				.putFloat("screenWidth(w)", 1080f).putInt("density_dpi", 480).commit();
		click("SystemInfo");
		String message = shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
		// Each figure is listed as key: value, with the float printed as 1080.0.
		assertTrue(message.contains("screenWidth(w): 1080.0"));
		assertTrue(message.contains("density_dpi: 480"));
	}

	@Test
	public void theChosenTableReachesTheGameRenderer() throws Exception {
		// With nothing chosen, a new game uses background 1.
		assertEquals(1, backgroundOfNewGame());

		// The table list shows one row per table, the stored (default) one checked.
		ListView list = options.getListView();
		shadowOf(list).populateItems();
		list.performItemClick(list.getChildAt(0), 0, 0);
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		ListAdapter rows = dialog.getListView().getAdapter();
		assertEquals(2, rows.getCount());
		// The checked row is 1, matching the background 1 found above.
		assertTrue(((CheckedTextView) rows.getView(1, null, dialog.getListView()).findViewById(R.id.check)).isChecked());
		dialog.getListView().performItemClick(null, 0, 0);
		// The list preference posts its dismiss to the dialog's window, which Robolectric does not
		// attach; it is done here.
		dialog.dismiss();
		ShadowLooper.idleMainLooper();
		// The choice is stored as the string 0; the renderer ends up with the number 0 below.
		assertEquals("0", defaults.getString("background", null));

		assertEquals(0, backgroundOfNewGame());
	}

	/**
	 * Starts a Freecell activity and reads the background number its renderer took from the
	 * preferences.
	 */
	private int backgroundOfNewGame() throws Exception {
		Freecell game = Robolectric.buildActivity(Freecell.class).setup().get();
		FreecellGLRenderer renderer = ((FreecellGLView) field(game, "glview")).getRenderer();
		return (Integer) field(renderer, "backgroundNum");
	}

	private static Object field(Object owner, String name) throws Exception {
		Field f = owner.getClass().getDeclaredField(name);
		f.setAccessible(true);
		return f.get(owner);
	}
}
