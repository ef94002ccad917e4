package com.cyverel.freecell;

import android.app.Activity;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.Log;

/**
 * The game screen. It plays the game committed in the "gameinfo" preferences, marks it on while it
 * is played, and commits the layout whenever the screen is left, so that the home screen can
 * resume it.
 */
public class Freecell extends Activity implements FreecellGLView.OnFreecellEventListener
{
	private final String LOG_TAG = "javamaze";
	private final int FREECELL_STATUS_ENDGAME = 0;
	private final int FREECELL_STATUS_ONGAME  = 1;

	private GameInfo gameinfo;
	private SecureProfile2 sProfile;
	private SharedPreferences pref_default;
	private SharedPreferences pref_system;
	private FreecellGLView glview;

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		pref_default = PreferenceManager.getDefaultSharedPreferences(this);
		pref_system = getSharedPreferences("system", MODE_PRIVATE);
		sProfile = new SecureProfile2(this, 2);

		gameinfo = new GameInfo(getSharedPreferences("gameinfo", MODE_PRIVATE));
		gameinfo.update(GameInfo.Section.ALL);
		// The status alone is committed at once, so the home screen sees the game as on before the
		// layout is next committed.
		gameinfo.FreeCellStatus = FREECELL_STATUS_ONGAME;
		gameinfo.commit(GameInfo.Section.STATUS);

		showGame();
	}

	/**
	 * A new view brings a new renderer, so a restarted deal begins with no history to undo.
	 */
	private void showGame()
	{
		glview = new FreecellGLView(this, gameinfo, sProfile, pref_system, pref_default);
		glview.setOnFreecellEventListener(this);
		// The table chosen in the options; the renderer loads res_argb_<number> as its atlas.
		glview.getRenderer().setBackground(Integer.parseInt(pref_default.getString("background", "1")));
		setContentView(glview);
	}

	@Override
	public void onResume()
	{
		super.onResume();
		glview.onResume();
	}

	@Override
	public void onPause()
	{
		glview.onPause();
		// A won or lost game is no longer on; the layout is kept either way.
		int result = glview.getRenderer().getGameStatus();
		if (result == 0 || result == 1)
			gameinfo.FreeCellStatus = FREECELL_STATUS_ENDGAME;
		gameinfo.commit(GameInfo.Section.ALL);
		super.onPause();
	}

	/**
	 * Called on the GL thread.
	 */
	@Override
	public void onFreecellEvent(Consts.FreecellEvent.Event event)
	{
		Log.i(LOG_TAG, "Freecell::onFreecellEvent() - " + event);
		switch (event) {
			case LONG_CLICK:
				glview.getRenderer().showMenu();
				break;
			case UI_UNDO:
				glview.getRenderer().undo();
				break;
			case UI_RESTART:
				// The view is replaced, so this runs on the UI thread. The old view is paused
				// before the deal is replaced and committed, and the new one is resumed after
				// setContentView.
				runOnUiThread(new Runnable() {
					public void run() {
						glview.onPause();
						new Shuffler().doShuffle2(gameinfo);
						gameinfo.commit(GameInfo.Section.ALL);
						showGame();
						glview.onResume();
					}
				});
				break;
			case UI_HOME:
				runOnUiThread(new Runnable() {
					public void run() {
						finish();
					}
				});
				break;
			case UI_DISCARD:
				runOnUiThread(new Runnable() {
					public void run() {
						// A won or lost game has counted its result already.
						if (glview.getRenderer().getGameStatus() == 2)
							discard();
						finish();
					}
				});
				break;
			default:
				break;
		}
	}

	/**
	 * Ends the game as a loss, as the home screen's discard does: the loss is counted and the game
	 * number goes first in the recent lose list, without a duplicate.
	 */
	private void discard()
	{
		// The profile is loaded first, so the counts written back are the stored ones plus this
		// loss.
		sProfile.load();
		sProfile.increaseLose();
		// t is the last of the six recent slots holding this number, else 5, whose entry the shift
		// drops. E.g. with recent [a, b, G, c, d, e] and G this game, t = 2: a and b move down one
		// and G goes first.
		int t = 5;
		for (int cnt = 0; cnt < 6; cnt++) {
			if (gameinfo.GameNumber == sProfile.getRecentGame(cnt))
				t = cnt;
		}
		for (int pos = t; pos > 0; pos--)
			sProfile.setRecentGame(pos, sProfile.getRecentGame(pos - 1));
		sProfile.setRecentGame(0, gameinfo.GameNumber);
		sProfile.save();

		gameinfo.FreeCellStatus = FREECELL_STATUS_ENDGAME;
		gameinfo.commit(GameInfo.Section.STATUS);
	}
}
