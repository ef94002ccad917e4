/*
 * Exercises the game from the deal through play to the stored result. Shuffler.doShuffle2 fills
 * GameInfo.DummyCard, a nine-column array: column 0 holds the free cells in slots 0 to 3, and
 * columns 1 to 8 hold the tableau. The tests then drive one of three things: a bare Cards model, a
 * FreecellGLRenderer built by hand, or the whole Freecell activity, whose renderer is reached by
 * reflection. Frames are drawn against NoGL, so layout and game rules run with no GL context.
 * Results are read back from the gameinfo preferences and from the SecureProfile2 that the @Before
 * step stores.
 */
package com.cyverel.freecell;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.preference.PreferenceManager;

import java.lang.reflect.Field;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;
import java.util.Arrays;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class GameTest {
	// Cards are (number - 1) * 4 + suit, suits spades, hearts, diamonds, clubs.
	private static final int FIVE_HEARTS = 17, SIX_SPADES = 20, SIX_DIAMONDS = 22;
	private final Context context = RuntimeEnvironment.getApplication();
	/**
	 * The gameinfo store that GameInfo reads and commits; a layout committed here before a
	 * Freecell activity is built is the one that activity loads.
	 */
	private SharedPreferences gamePrefs;

	/**
	 * Stores a profile with an id and a name before each test; the win and game counts asserted
	 * later are read back from this store through a newly loaded SecureProfile2.
	 */
	@Before
	public void signedInPlayer() {
		gamePrefs = context.getSharedPreferences("gameinfo", Context.MODE_PRIVATE);
		SecureProfile2 profile = new SecureProfile2(context, 2);
		profile.setUUID2Commit("player");
		profile.setName("player");
		profile.save();
	}

	@Test
	public void aDealHoldsEveryCardOnceAndRepeatsForItsNumber() {
		GameInfo a = new GameInfo(gamePrefs);
		a.GameNumber = 11982;
		new Shuffler().doShuffle2(a);
		int[] seen = new int[52];
		int[] lengths = new int[9];
		// Empty slots hold -1, so only real cards are counted.
		for (int col = 0; col < 9; col++)
			for (int card : a.DummyCard[col])
				if (card != -1) {
					seen[card]++;
					lengths[col]++;
				}
		int[] once = new int[52];
		Arrays.fill(once, 1);
		assertArrayEquals(once, seen);
		// A deal puts no card in column 0; columns 1 to 4 take seven cards and columns 5 to 8 take
		// six, 28 + 24 = 52.
		assertArrayEquals(new int[] { 0, 7, 7, 7, 7, 6, 6, 6, 6 }, lengths);

		GameInfo again = new GameInfo(gamePrefs);
		again.GameNumber = 11982;
		new Shuffler().doShuffle2(again);
		// The same number gives the same deal, so a game number alone is enough to rebuild a
		// layout.
		assertTrue(Arrays.deepEquals(a.DummyCard, again.DummyCard));
		// Reusing the same GameInfo with the next number must give a different layout.
		again.GameNumber = 11983;
		new Shuffler().doShuffle2(again);
		assertFalse(Arrays.deepEquals(a.DummyCard, again.DummyCard));
	}

	@Test
	public void aDraggedCardLandsOnlyOnALegalColumnAndUndoTakesItBack() {
		// The tests rely on a fresh GameInfo holding no cards, so each column below holds just its
		// one card and the slots after it stay -1.
		GameInfo info = emptyLayout();
		info.DummyCard[1][0] = FIVE_HEARTS;
		info.DummyCard[2][0] = SIX_DIAMONDS;
		info.DummyCard[3][0] = SIX_SPADES;
		Cards cards = newCards(info);

		// Column 2 holds a red six: the five goes back to column 1.
		drag(cards, FIVE_HEARTS, 136f, 400f);
		assertEquals(FIVE_HEARTS, info.DummyCard[1][0]);
		assertEquals(-1, info.DummyCard[2][1]);
		// A refused drop records nothing to undo.
		assertFalse(cards.canUnDo());

		// Column 3 holds a black six: the five stays there.
		drag(cards, FIVE_HEARTS, 225f, 400f);
		assertEquals(-1, info.DummyCard[1][0]);
		assertEquals(FIVE_HEARTS, info.DummyCard[3][1]);
		// Only a completed move is recorded for undo.
		assertTrue(cards.canUnDo());

		// Undo puts the five back in column 1 and clears the slot it had taken on the six.
		cards.undo();
		assertEquals(FIVE_HEARTS, info.DummyCard[1][0]);
		assertEquals(-1, info.DummyCard[3][1]);
	}

	@Test
	public void aWonLayoutCountsOneWinThoughLeftTurnedAndDiscarded() throws Exception {
		// Slots 4 to 7 of column 0 get the four kings, 48 to 51 ((13 - 1) * 4 + suit), and no
		// other card is placed, so the layout starts out already won.
		GameInfo info = emptyLayout();
		for (int i = 0; i < 4; i++)
			info.DummyCard[0][4 + i] = 48 + i;
		// Committed so that the activity built next loads this layout instead of dealing one.
		info.commit(GameInfo.Section.ALL);
		ActivityController<Freecell> controller = Robolectric.buildActivity(Freecell.class).setup();
		Freecell game = controller.get();
		FreecellGLRenderer renderer = rendererOf(game);
		// The surface callbacks are driven by hand, with a 1080 by 1920 portrait size, before any
		// frame is drawn.
		renderer.onSurfaceCreated(null, null);
		renderer.onSurfaceChanged(null, 1080, 1920);
		settle(renderer);

		// Leaving and coming back makes the surface again.
		controller.pause().stop().restart().start().resume();
		renderer.onSurfaceChanged(null, 1080, 1920);
		settle(renderer);

		// A turn keeps the screen, and the renderer lays the table out again.
		Configuration turned = new Configuration(game.getResources().getConfiguration());
		turned.orientation = Configuration.ORIENTATION_LANDSCAPE;
		controller.configurationChange(turned);
		// assertSame holds only when the activity takes the orientation change itself instead of
		// being rebuilt, so the renderer reached earlier is still the live one.
		assertSame(game, controller.get());
		renderer.onSurfaceChanged(null, 1920, 1080);
		settle(renderer);

		// Discarding after the win has been counted must not add a loss; idling the main looper
		// runs the work this event posts.
		game.onFreecellEvent(Consts.FreecellEvent.Event.UI_DISCARD);
		ShadowLooper.idleMainLooper();
		assertTrue(game.isFinishing());
		SecureProfile2 profile = new SecureProfile2(context, 2);
		profile.load();
		// One win and one game in all, although the won layout was laid out three times over.
		assertEquals(1, profile.getWin());
		assertEquals(1, profile.getTotal());
	}

	@Test
	public void aLayoutWithNoMoveLeftCountsOneLoss() throws Exception {
		GameInfo info = emptyLayout();
		info.GameNumber = 4321;
		// Every free cell holds a king and every column holds one card, so no column is empty. No
		// ace is in play, and no ten has a jack to go on, so no move is left.
		for (int i = 0; i < 4; i++) {
			info.DummyCard[0][i] = 48 + i;		// kings in the free cells
			info.DummyCard[1 + i][0] = 44 + i;	// queens
			info.DummyCard[5 + i][0] = 36 + i;	// tens
		}
		// The renderer is built without an activity, and its five frames are enough for it to find
		// the dead end and count the loss.
		FreecellGLRenderer renderer = playFrames(info);
		assertEquals(0, renderer.getGameStatus());
		SecureProfile2 profile = new SecureProfile2(context, 2);
		profile.load();
		assertEquals(0, profile.getWin());
		assertEquals(1, profile.getTotal());
		// The lost game's number heads the recent list.
		assertEquals(4321, profile.getRecentGame(0));
	}

	@Test
	public void theGameScreenPlaysLeavesAndResumesItsLayout() throws Exception {
		// Deal 617 is committed as the stored game, and info keeps this start-of-game layout for
		// the restart check further down.
		GameInfo info = new GameInfo(gamePrefs);
		info.GameNumber = 617;
		new Shuffler().doShuffle2(info);
		info.commit(GameInfo.Section.ALL);

		ActivityController<Freecell> controller = Robolectric.buildActivity(Freecell.class).setup();
		FreecellGLRenderer renderer = rendererOf(controller.get());
		renderer.onSurfaceCreated(null, null);
		renderer.onSurfaceChanged(null, 1080, 1920);
		renderer.onDrawFrame(NoGL.GL);

		// A long press on the table opens the menu.
		renderer.handleMotionEventDown(30f, 1800f);
		renderer.onDrawFrame(NoGL.GL);
		renderer.handleMotionEventUp();
		renderer.onDrawFrame(NoGL.GL);
		// A quick press and release does not open the menu.
		assertFalse(renderer.getIsMenuOn());
		renderer.handleMotionEventDown(30f, 1800f);
		renderer.onDrawFrame(NoGL.GL);
		// The second press is held over an 850 ms sleep before the next frame, which counts as a
		// long press.
		Thread.sleep(850);
		renderer.onDrawFrame(NoGL.GL);
		assertTrue(renderer.getIsMenuOn());

		// The top card of column 1 goes to free cell 0.
		Cards cards = (Cards) field(renderer, "cards");
		// Column 1 is dealt seven cards, so slot 6 holds its top card.
		int card = info.DummyCard[1][6];
		cards.setCardsGetup(card);
		// Cards takes the press directly, while the move and the release go through the renderer,
		// which passes them on.
		cards.handleMotionEventDown(46f, 100f);
		renderer.handleMotionEventMove(69f, 237f);
		settle(renderer);
		renderer.handleMotionEventUp();
		settle(renderer);
		int[][] layout = (int[][]) field(renderer, "dummycard");
		assertEquals(card, layout[0][0]);
		// The rows are cloned to fix the played layout at this point, for comparison after the
		// activity is gone.
		int[][] left = new int[9][];
		for (int i = 0; i < 9; i++)
			left[i] = layout[i].clone();

		// Destroying the activity stores the game: status 1 marks it in progress, and the stored
		// layout is the one just played.
		controller.pause().stop().destroy();
		GameInfo kept = new GameInfo(gamePrefs);
		kept.update(GameInfo.Section.ALL);
		assertEquals(1, kept.FreeCellStatus);
		assertTrue(Arrays.deepEquals(left, kept.DummyCard));

		// A new activity loads the stored layout instead of dealing.
		Freecell again = Robolectric.buildActivity(Freecell.class).setup().get();
		assertTrue(Arrays.deepEquals(left, (int[][]) field(rendererOf(again), "dummycard")));

		// Restart deals the same number again from the start.
		again.onFreecellEvent(Consts.FreecellEvent.Event.UI_RESTART);
		ShadowLooper.idleMainLooper();
		// After the restart the layout equals info.DummyCard, the deal made before the first move,
		// and nothing is left to undo.
		assertTrue(Arrays.deepEquals(info.DummyCard, (int[][]) field(rendererOf(again), "dummycard")));
		assertFalse(rendererOf(again).canUnDo());

		// Discard counts a loss and ends the game.
		again.onFreecellEvent(Consts.FreecellEvent.Event.UI_DISCARD);
		ShadowLooper.idleMainLooper();
		assertTrue(again.isFinishing());
		SecureProfile2 profile = new SecureProfile2(context, 2);
		profile.load();
		// One game in total, with 617 at the front of the recent list; FreeCellStatus drops to 0,
		// so no game is left to resume.
		assertEquals(1, profile.getTotal());
		assertEquals(617, profile.getRecentGame(0));
		kept.update(GameInfo.Section.ALL);
		assertEquals(0, kept.FreeCellStatus);
	}

	private GameInfo emptyLayout() {
		return new GameInfo(gamePrefs);
	}

	/**
	 * Builds a bare Cards model over the given layout, using direct buffers in native byte order
	 * as GL client arrays need. init sizes it, and one update places the cards before any drag.
	 */
	private Cards newCards(GameInfo info) {
		FloatBuffer[] layer = {
				ByteBuffer.allocateDirect(4 * 18 * 66).order(ByteOrder.nativeOrder()).asFloatBuffer(),
				ByteBuffer.allocateDirect(4 * 12 * 66).order(ByteOrder.nativeOrder()).asFloatBuffer() };
		ByteBuffer color = ByteBuffer.allocateDirect(52 * 24).order(ByteOrder.nativeOrder());
		Cards cards = new Cards(info.DummyCard, layer, color);
		cards.init(0, 1280f, 100f);
		cards.update(0);
		return cards;
	}

	/** Picks the card up as the colour pick does, drags it to (x, y) and drops it. */
	private static void drag(Cards cards, int card, float x, float y) {
		cards.setCardsGetup(card);
		cards.handleMotionEventDown(x, y);
		// Twenty updates let the pick-up run its course before the move.
		for (int i = 0; i < 20; i++)
			cards.update(0);
		cards.handleMotionEventMove(x, y);
		for (int i = 0; i < 5; i++)
			cards.update(0);
		cards.handleMotionEventUp();
		// Sixty updates after the release let the card finish its flight, so the status is back to
		// DEFAULT.
		for (int i = 0; i < 60; i++)
			cards.update(0);
		assertEquals(Consts.Card.GameStatus.DEFAULT, cards.getStatus());
	}

	/**
	 * Builds a renderer without an activity over the given layout, with a listener that ignores
	 * its events, sizes the surface and draws five frames.
	 */
	private FreecellGLRenderer playFrames(GameInfo info) {
		SharedPreferences defaults = PreferenceManager.getDefaultSharedPreferences(context);
		FreecellGLRenderer renderer = new FreecellGLRenderer(context, info, new SecureProfile2(context, 2),
				context.getSharedPreferences("system", Context.MODE_PRIVATE), defaults);
		renderer.setListener(event -> { });
		renderer.onSurfaceCreated(null, null);
		renderer.onSurfaceChanged(null, 1080, 1920);
		for (int i = 0; i < 5; i++)
			renderer.onDrawFrame(NoGL.GL);
		return renderer;
	}

	/**
	 * Sixty frames, enough for any card animation started before the call to end.
	 */
	private static void settle(FreecellGLRenderer renderer) {
		for (int i = 0; i < 60; i++)
			renderer.onDrawFrame(NoGL.GL);
	}

	/**
	 * The renderer lives in the activity's private glview field.
	 */
	private static FreecellGLRenderer rendererOf(Freecell activity) throws Exception {
		return ((FreecellGLView) field(activity, "glview")).getRenderer();
	}

	/**
	 * getDeclaredField looks only at the owner's own class, so the field must be declared there
	 * and not in a superclass.
	 */
	private static Object field(Object owner, String name) throws Exception {
		Field f = owner.getClass().getDeclaredField(name);
		f.setAccessible(true);
		return f.get(owner);
	}
}
