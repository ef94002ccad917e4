/*
 * Tests the statistics screen against a saved profile. Setup saves a profile, starts the
 * Statistics activity, and reaches its renderer through the private glview and render fields. It
 * then drives one surface create, resize and draw with NoGL.GL. Each test reads renderer or saved
 * state back, by reflection or through a new SecureProfile2, after acting through the menu, the
 * clipboard helper, a resize or a tap.
 */
package com.cyverel.freecell;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.view.ViewGroup;

import com.google.android.gms.ads.AdView;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.nio.FloatBuffer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class StatisticsTest {
	private Statistics statistics;
	private StatisticsGLRenderer renderer;

	@Before
	public void openWithAProfile() throws Exception {
		Context context = RuntimeEnvironment.getApplication();
		SecureProfile2 profile = new SecureProfile2(context, 2);
		profile.setUUID2Commit("player");
		profile.setName("Ann");
		// setScore(20, 12) gives 20 games and 12 wins, the values the first test reads back.
		profile.setScore(20, 12);
		profile.setRecentGame(0, 1234);
		profile.save();

		statistics = Robolectric.buildActivity(Statistics.class).setup().get();
		// Both fields are private, so field() is used twice. The three renderer calls below follow
		// the order a GL surface makes them, on a 1080 by 1920 surface.
		renderer = (StatisticsGLRenderer) field(field(statistics, "glview"), "render");
		renderer.onSurfaceCreated(null, null);
		renderer.onSurfaceChanged(null, 1080, 1920);
		renderer.onDrawFrame(NoGL.GL);
	}

	@Test
	public void theScreenShowsTheProfileWithABanner() throws Exception {
		SecureProfile2 shown = (SecureProfile2) field(renderer, "sProfile");
		assertEquals("Ann", shown.getName());
		assertEquals(12, shown.getWin());
		assertEquals(20, shown.getTotal());
		assertEquals(1, shown.getLevel());
		ViewGroup layout = statistics.findViewById(R.id.statisticslayout);
		// The ad banner is expected to be the layout's last child.
		assertTrue(layout.getChildAt(layout.getChildCount() - 1) instanceof AdView);
	}

	@Test
	public void clearStatsKeepsTheNameAndZeroesTheScores() {
		shadowOf(statistics).clickMenuItem(R.id.item_clear_stat);
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		// Idling the main looper runs anything the click posted before the saved profile is read
		// back.
		ShadowLooper.idleMainLooper();

		SecureProfile2 profile = new SecureProfile2(statistics, 2);
		profile.load();
		assertEquals("Ann", profile.getName());
		assertEquals(0, profile.getWin());
		assertEquals(0, profile.getTotal());
		assertEquals(-1, profile.getRecentGame(0));
	}

	@Test
	public void aRecentGameNumberIsCopiedAndAnEmptySlotCopiesNothing() throws Exception {
		Method copy = StatisticsGLRenderer.class.getDeclaredMethod("copyToClipboard", int.class);
		copy.setAccessible(true);
		ClipboardManager clipboard = (ClipboardManager) statistics.getSystemService(Context.CLIPBOARD_SERVICE);

		copy.invoke(renderer, 0);
		// Game 1234 is copied zero-padded to eight digits. Slot 1 holds no recent game, so the
		// clipboard keeps the text from the first copy.
		assertEquals("00001234", clipboard.getText().toString());
		copy.invoke(renderer, 1);
		assertEquals("00001234", clipboard.getText().toString());
	}

	@Test
	public void aMillionWinsShowAsSixDigits() throws Exception {
		((SecureProfile2) field(renderer, "sProfile")).setScore(2000000, 1000000);
		renderer.onSurfaceChanged(null, 1080, 1920);
		// onSurfaceChanged runs again so that numWinCount is recomputed from the new 1000000 wins.
		assertEquals(6, field(renderer, "numWinCount"));
	}

	@Test
	public void onAShortScreenATapIsPickedWhereTheRecentGameIsDrawn() throws Exception {
		renderer.onSurfaceChanged(null, 1080, 1200);
		// A 1080 by 1200 surface is short enough to make adjustHeight negative.
		assertTrue((Float) field(renderer, "adjustHeight") < 0);
		// A frame is drawn after the tap so the layer buffers hold current positions before they
		// are compared.
		renderer.handleMotionEventDown(300, 900);
		renderer.onDrawFrame(NoGL.GL);
		// Quad 0 of the pick layer is drawn over by the icon; quad 1 is the second recent game.
		float drawn = ((FloatBuffer[]) field(renderer, "layerRoundRect"))[0].get(18 + 1);
		// Index 19 (18 + 1) of the pick layer and of the drawn layer must agree within 0.01, so
		// the tap target lines up with where that recent game is drawn.
		assertEquals(drawn, ((FloatBuffer[]) field(renderer, "layerObjs"))[0].get(18 + 1), 0.01f);
	}

	/**
	 * getDeclaredField looks only at the owner's own class, not its superclasses, so an inherited
	 * field name throws NoSuchFieldException.
	 */
	private static Object field(Object owner, String name) throws Exception {
		Field f = owner.getClass().getDeclaredField(name);
		f.setAccessible(true);
		return f.get(owner);
	}
}
