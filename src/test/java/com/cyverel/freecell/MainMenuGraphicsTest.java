/*
 * Checks the main menu graphics that LayerObject builds from the res_main0 layout. It covers
 * object ids and name lookup, placement given as fractions of the canvas, and which objects update
 * lists as visible under given flags. It also checks a constant-speed rotation, MainGLRenderer's
 * opening scenario in both orientations, and GLText font loading. Drawing goes to NoGL, so only
 * positions, lists and state are checked.
 */
package com.cyverel.freecell;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import java.lang.reflect.Field;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class MainMenuGraphicsTest {
	/**
	 * Flag values for update's second argument: with ON_GAME the resume button is listed, and with
	 * SPINNER the spinner and the dim background are listed in its place.
	 */
	private static final int ON_GAME = 4;
	private static final int SPINNER = 64;
	private final Context context = RuntimeEnvironment.getApplication();

	@Test
	public void menuObjectsHaveEveryNameTheCodeLooksUpWithIdsInOrder() {
		LayerObject lo = new LayerObject(context.getResources(), R.xml.res_main0, new MainScenarioManager(), -100f, 1024f);
		assertEquals(19, lo.getSize());
		for (int i = 0; i < lo.getSize(); i++)
			assertEquals(i, lo.getGO(i).getID());
		String[] names = { "card1", "card2", "card3", "card4", "user_icon_unknown", "user_icon_loggedin",
				"title", "dim_background", "new_game", "resume", "spinner" };
		for (String name : names)
			assertNotNull(name, lo.getGO(name));
		assertEquals(10, lo.getId("new_game"));
		assertEquals(11, lo.getId("resume"));
		assertEquals(18, lo.getId("spinner"));
	}

	@Test
	public void relativePlacesFollowTheCanvasSize() {
		LayerObject lo = new LayerObject(context.getResources(), R.xml.res_main0, new MainScenarioManager(), -100f, 1024f);
		lo.updateScreen(0, 720f, 1280f);
		// At 720 by 1280 the button sits at half the height, 640; at 1600 high it moves to 800,
		// and x is half of 720, 360.
		assertEquals(640f, lo.getGO("new_game").getVtx()[0].getY(), 0.01f);
		lo.updateScreen(0, 720f, 1600f);
		assertEquals(800f, lo.getGO("new_game").getVtx()[0].getY(), 0.01f);
		assertEquals(360f, lo.getGO("new_game").getVtx()[0].getX(), 0.01f);
		// r0.25 gives x = 0.25 * 1080 = 270 after updateWidth, while y stays 0.5 * 1600 = 800 from
		// the last updateScreen.
		lo.getGO("new_game").setVtxInit("r0.25 r0.50 400 100", 0);
		lo.updateWidth(0, 1080f);
		assertEquals(270f, lo.getGO("new_game").getVtx()[0].getX(), 0.01f);
		assertEquals(800f, lo.getGO("new_game").getVtx()[0].getY(), 0.01f);
	}

	@Test
	public void eachVisibleObjectIsListedOnce() {
		ScenarioManager sm = new ScenarioManager();
		new LayerObject(context.getResources(), R.xml.res_main0, sm, -100f, 1024f).update(0, 0);
		// A set of the ids is as large as the list only when no id appears twice.
		assertEquals(new java.util.HashSet<Integer>(sm.objList).size(), sm.objList.size());
	}

	@Test
	public void aConstantSpeedTurnStopsAtItsAngle() {
		GraphicsObject card = new GraphicsObject();
		card.setRotate("0 10 3");
		card.setRotateConstantSpeed("true");
		card.setTransitionRotate();
		for (int frame = 0; frame < 10; frame++)
			card.updateTransition(0);
		// After ten frames the angle is exactly 10 (delta 0), not past it, and the object reports
		// that it has stopped turning.
		assertEquals(10f, card.getRotate(), 0f);
		assertTrue(card.getStatus().contains(GraphicsObject.GO_Status.STAT_STAY_ROTATED));
	}

	@Test
	public void resumeAndSpinnerShowOnlyWhileAskedFor() {
		MainScenarioManager sm = new MainScenarioManager();
		LayerObject lo = new LayerObject(context.getResources(), R.xml.res_main0, sm, -100f, 1024f);
		lo.updateScreen(0, 720f, 1280f);
		int resume = lo.getId("resume");
		int spinner = lo.getId("spinner");

		// With flags 0 neither button is listed.
		lo.update(2, 0);
		assertFalse(sm.objList.contains(resume));
		assertFalse(sm.objList.contains(spinner));
		lo.update(2, ON_GAME);
		assertTrue(sm.objList.contains(resume));
		assertFalse(sm.objList.contains(spinner));
		lo.update(2, SPINNER);
		assertFalse(sm.objList.contains(resume));
		assertTrue(sm.objList.contains(spinner));
		// The dim background is listed along with the spinner.
		assertTrue(sm.objList.contains(lo.getId("dim_background")));
	}

	@Test
	public void openingAnimationEndsInBothOrientations() throws Exception {
		MainGLRenderer renderer = new MainGLRenderer(context);
		renderer.init(true, false, false);
		renderer.setUserIconAndName(false, "guest");
		renderer.onSurfaceCreated(null, null);
		int[][] sizes = { { 1080, 1920 }, { 1920, 1080 } };
		for (int[] size : sizes) {
			// Each size change resets the scenario to 0, so the opening runs again in the new
			// orientation.
			renderer.onSurfaceChanged(null, size[0], size[1]);
			assertEquals(0, scenario(renderer));
			// Frames run until scenario 2, capped at 400, so a stalled animation fails the
			// assertion instead of looping forever.
			for (int frame = 0; frame < 400 && scenario(renderer) != 2; frame++)
				renderer.onDrawFrame(NoGL.GL);
			assertEquals(2, scenario(renderer));
		}
	}

	@Test
	public void glTextLoadsAFontFromTheAssets() {
		GLText text = new GLText(context.getAssets());
		// Loads a font from the test assets; the drawing after it only has to run without error,
		// since no GL output exists.
		assertTrue(text.load("LithosPro-ExtraLight.otf", 25, 2, 2));
		text.begin(1f, 1f, 1f, 1f);
		text.draw("Level 3", 10f, 20f);
		text.end();
	}

	/**
	 * Reads the renderer's private scenario field.
	 */
	private static int scenario(MainGLRenderer renderer) throws Exception {
		Field f = MainGLRenderer.class.getDeclaredField("scenario");
		f.setAccessible(true);
		return f.getInt(renderer);
	}
}
