package com.cyverel.freecell;

import android.content.SharedPreferences;

/**
 * The game in play, kept in the "gameinfo" preferences: its number, whether it is on
 * (FreeCellStatus 1) or ended (0), and the layout. DummyCard row 0 holds the free cells (0..3) and
 * the home cells (4..7), rows 1..8 the columns from the top; -1 is an empty place and a card is
 * (number - 1) * 4 + suit. The array is read into in place, since the renderer keeps a reference
 * to it.
 */
public class GameInfo {
	static final String LOG_TAG = "javamaze";

	public enum Section { ALL, STATUS }

	public int GameNumber;
	public int FreeCellStatus;
	public int[][] DummyCard = new int[Consts.Card.MAXCOL][Consts.Card.MAXPOS];

	private SharedPreferences pref;

	public GameInfo(SharedPreferences pref) {
		this.pref = pref;
		for (int[] row : DummyCard)
			java.util.Arrays.fill(row, -1);
	}

	public void update(Section section) {
		// The status is read for any section; the number and layout only for ALL.
		FreeCellStatus = pref.getInt("FreeCellStatus", 0);
		if (section != Section.ALL)
			return;

		GameNumber = pref.getInt("GameNumber", 0);
		// A place past the end of the stored list, or empty in it, reads as -1, as when nothing
		// has been committed yet.
		String[] layout = pref.getString("DummyCard", "").split(",");
		for (int i = 0; i < Consts.Card.MAXCOL; i++) {
			for (int j = 0; j < Consts.Card.MAXPOS; j++) {
				int k = i * Consts.Card.MAXPOS + j;
				DummyCard[i][j] = (k < layout.length && !layout[k].isEmpty()) ? Integer.parseInt(layout[k]) : -1;
			}
		}
	}

	public void commit(Section section) {
		SharedPreferences.Editor editor = pref.edit();
		editor.putInt("FreeCellStatus", FreeCellStatus);
		if (section == Section.ALL) {
			StringBuilder layout = new StringBuilder();
			// Row by row, with a comma after each value, in the order update reads back. E.g. a
			// row starting -1, 5 writes "-1,5,".
			for (int[] row : DummyCard) {
				for (int card : row)
					layout.append(card).append(',');
			}
			editor.putInt("GameNumber", GameNumber);
			editor.putString("DummyCard", layout.toString());
		}
		// commit writes synchronously, so the values are stored before the caller goes on.
		editor.commit();
	}
}
