/*
 * Tracks, for each integrated index, how many cards a table column or hold slot has, where its
 * movable run starts and how far its cards must be squeezed to fit the screen. Card ids come from
 * the shared grid dummycard: row 0 holds the hold slots, rows 1..8 hold the columns, and -1 marks
 * empty. init loads the layout sizes and visible height, then calls update for every index. After
 * the grid changes, update must run again for each changed index, or the counts read by the
 * getters go stale. The move limits combine these counts with tallies of free cells and empty
 * columns.
 */
package com.cyverel.freecell;

import android.util.Log;

// Integration Methodology(IM)
// [C1 ... C8 | OH0 ... OH7]
// C : Column
// OH : On Hold
//
// Card Index(Column, Position) ==> Integrated Index on TI

public class CardControl {

	static final String LOG_TAG = "javamaze";
	/**
	 * Only indices 1..16 are used; slot 0 is never allocated, so every accessor rejects a ti below
	 * 1.
	 */
	private final int MAXITEM = 17;

	private IndexMap[] indexmap;
	/**
	 * Kept by reference, so the caller's changes are seen directly here, though cached counts
	 * follow them only after update.
	 */
	private int[][] dummycard;
	/**
	 * Lowest y that cards may reach; in mode 0 one card height is also kept clear above the bottom
	 * margin.
	 */
	private float visible_card_height_line;
	private float visible_card_height;
	/**
	 * Number of cards at half-height spacing that fit in the visible height, less one; longer
	 * columns are compressed.
	 */
	private int maxcardnum_with_maxvisible_height;
	private Consts.Card.GameStatus gameStatus;

	// base params
	private static float zHeight;
	private static float zWidth;
	private static float zDeckStartWidth;
	private static float zDeckStartHeight;
	private static float zCardGapWidth;
	private static float zCardGapHeight;
	private static float zHeightHalf;
	private static float zWidthHalf;
	private static float zTopMarginHeight;
	private static float zCenterMarginWidth;
	private static float zSideMarginWidth;
	private static float zOnHoldGap;
	private static float zInitVisibleHeight;
	private static float zLogicalScreenWidth;
	private static int zScreenMode;

	// calc force y
	class IndexMap {
		private int num;		// card number in row
		private int movableStart;	// index for max number of movable
		private int movableNum;	// max number of movable
		private float moveUp;	// move up distance
		
	}
	
	public CardControl(int[][] c) {
		dummycard = c;
		indexmap = new IndexMap[MAXITEM];
		for (int i = 1; i < MAXITEM; i++) {
			indexmap[i] = new IndexMap();   
		}
	}
	
	public void init(
			int screenMode,
			float logicalScreenHeight,
			float bottomMargin) {
		gameStatus = Consts.Card.GameStatus.DEFAULT;
		zScreenMode = screenMode;
		zLogicalScreenWidth = Consts.System.GL_WIDTH[zScreenMode];
		zWidth = Consts.Card.WIDTH[zScreenMode];
		zHeight = Consts.Card.HEIGHT[zScreenMode];
		zWidthHalf = Consts.Card.WIDTH_HALF[zScreenMode];
		zHeightHalf = Consts.Card.HEIGHT_HALF[zScreenMode];
		zOnHoldGap = Consts.Card.ONHOLD_GAP[zScreenMode];
		zInitVisibleHeight = Consts.Card.INIT_VISIBLE_HEIGHT[zScreenMode];
		zTopMarginHeight = Consts.Card.TOP_MARGIN_HEIGHT[zScreenMode];
		zSideMarginWidth = Consts.Card.SIDE_MARGIN_WIDTH[zScreenMode];
		zDeckStartWidth = Consts.Card.DECK_START_WIDTH[zScreenMode];
		zDeckStartHeight = Consts.Card.DECK_START_HEIGHT[zScreenMode];
		zCardGapWidth = Consts.Card.CARD_GAP_WIDTH[zScreenMode];
		zCardGapHeight = Consts.Card.CARD_GAP_HEIGHT[zScreenMode];
		zCenterMarginWidth = Consts.Card.CENTER_MARGIN_WIDTH[zScreenMode];

		if (zScreenMode == 0) {
			visible_card_height_line = logicalScreenHeight - zHeight - bottomMargin;
		} else {
			visible_card_height_line = logicalScreenHeight - bottomMargin;
		}
		visible_card_height = visible_card_height_line - zDeckStartHeight;
		// E.g. a visible height of 600 and a card height of 100 give 600 / 50 = 12, then 11 after
		// the decrement.
		maxcardnum_with_maxvisible_height = (int)(visible_card_height / (zHeight / 2));
		maxcardnum_with_maxvisible_height--;

		for (int col = 1; col < MAXITEM; col++) {
			update(col);
		}
	}

	/**
	 * Recomputes one index and returns the vertical spacing for its cards: zInitVisibleHeight
	 * normally, or a smaller value when a long column must fit. Hold slots count 0 or 1 cards and
	 * are never compressed.
	 */
	public float update(int ti) {
		float moveup = 0;
		int i;

		if (ti < 1 || MAXITEM - 1 < ti) {
			Log.e(LOG_TAG, "invalid ti: " + ti);
			return moveup;
		}
		moveup = zInitVisibleHeight;
		if (8 < ti && ti < 17)
		{
			// card holding
			if (dummycard[0][ti - 9] == -1) {
				// card releasing
				indexmap[ti].num = 0;
				indexmap[ti].movableNum = 0;
				indexmap[ti].movableStart = -1;
				indexmap[ti].moveUp = 0;
			} else {
				indexmap[ti].num = 1;
				indexmap[ti].movableNum = 1;
				indexmap[ti].movableStart = 0;
				indexmap[ti].moveUp = 0;
			}
			return moveup;
		}
		// card deck
		indexmap[ti].num = 0;
		indexmap[ti].movableStart = -1;
		indexmap[ti].movableNum = -1;
		indexmap[ti].moveUp = 0;
		// Counts cards up to the first -1; a full column stops at MAXPOS.
		for (i = 0; i < Consts.Card.MAXPOS; ++i) {
			if (dummycard[ti][i] == -1) {
				break;
			}
		}
		indexmap[ti].num = i;
		if (indexmap[ti].num == 0) {
			indexmap[ti].movableNum = 0;
			indexmap[ti].movableStart = -1;
		} else if (indexmap[ti].num == 1) {
			indexmap[ti].movableNum = 1;
			indexmap[ti].movableStart = 0;
		} else {
			// search movable card number
			for (i = indexmap[ti].num - 1; i > 0; i--) {
				int current = dummycard[ti][i];
				int bottom = dummycard[ti][i - 1];
				if (!isCardUpMixedly(current, bottom)) {
					break;
				}
			}
			indexmap[ti].movableStart = i;
			indexmap[ti].movableNum = indexmap[ti].num - i;

			// E.g. a visible height of 600, a card height of 100 and 21 cards give a spacing of
			// 500 / 20 = 25, which puts the last card's bottom on the visible limit; with
			// zInitVisibleHeight 40, moveUp is 15.
			if (maxcardnum_with_maxvisible_height < indexmap[ti].num) {
				moveup = (visible_card_height - zHeight)
						/ (float)(indexmap[ti].num - 1);
			}
			indexmap[ti].moveUp = zInitVisibleHeight - moveup;
		}
		return moveup;
	}
	
	public Consts.Card.GameStatus getGameStatus() {
		return gameStatus;
	}
	
	public void setGameStatus(Consts.Card.GameStatus gameStatus) {
		this.gameStatus = gameStatus;
	}

	public int getNum(int ti) {
		if (ti < 1 || MAXITEM - 1 < ti) {
			Log.e(LOG_TAG, "[SmartCardControl.getNum()] invalid ti: " + ti);
			return 0;
		}
		return indexmap[ti].num;
	}

	/**
	 * Returns the id of the top card, not its position: the last filled entry for a column or the
	 * slot content for 9..16, and -1 when empty or invalid.
	 */
	public int getLastIndex(int ti) {
		int pos = -1;

		if (ti < 1 || MAXITEM - 1 < ti) {
			Log.e(LOG_TAG, "[SmartCardControl.getLastPos()] invalid ti: " + ti);
			return pos;
		}

		if (ti > 0 && ti < 9) {
			if (indexmap[ti].num >= 1) {
				pos = dummycard[ti][indexmap[ti].num - 1];
			}
		} else if (8 < ti && ti < 17) {
			pos = dummycard[0][ti - 9];
		}
		return pos;
	}

	/**
	 * Gives num - 1, so -1 for an empty column or hold slot.
	 */
	public int getLastPos(int ti) {
		if (ti < 1 || MAXITEM - 1 < ti) {
			Log.e(LOG_TAG, "[SmartCardControl.getLastPos()] invalid ti: " + ti);
			return -1;
		}
		return indexmap[ti].num - 1;
	}

	public int getMaxMovableStart(int ti) {
		if (ti < 1 || MAXITEM - 1 < ti) {
			Log.e(LOG_TAG, "[SmartCardControl.getMaxMovableStart()] invalid ti: " + ti);
			return -1;
		}
		return indexmap[ti].movableStart;
	}

	/**
	 * Only entries 0..3 of row 0 count as free cells, and they are read straight from the grid.
	 */
	public int getFreeCellNum() {
		int ret = 0;
		for (int i = 0; i < 4; i++) {
			if (dummycard[0][i] == -1) {
				ret++;
			}
		}
		return ret;
	}

	/**
	 * Reads the cached num values, so it relies on update having run for columns 1..8.
	 */
	public int getEmptyColNum() {
		int ret = 0;
		for (int i = 1; i < 9; i++) {
			if (indexmap[i].num == 0) {
				ret++;
			}
		}
		return ret;
	}

	// Card movement method 1 : sub-method
	public int getMaxMovableNum(int hold_ti) {
		if (hold_ti < 1 || MAXITEM - 1 < hold_ti) {
			Log.e(LOG_TAG, "[SmartCardControl.getMaxMovableNum()] invalid hold_ti: " + hold_ti);
			return 0;
		}

		if (13 <= hold_ti && hold_ti <= 16)
		{
			return 0;
		}
		// E.g. 2 free cells and 1 empty column allow 3 * 2 = 6 cards, capped by the length of the
		// movable run; indices 13..16 always give 0.
		int maxnum = (getFreeCellNum() + 1) * (getEmptyColNum() + 1);
		return Math.min(indexmap[hold_ti].movableNum, maxnum);
	}

	// Card movement method 1 : sub-method
	public int getMaxMovableNum(int hold_ti, int mount_ti) {

		if (hold_ti < 1 || MAXITEM - 1 < hold_ti) {
			Log.e(LOG_TAG, "[SmartCardControl.getMaxMovableNum()] invalid hold_ti: " + hold_ti);
			return 0;
		}

		if (mount_ti < 1 || MAXITEM - 1 < mount_ti) {
			Log.e(LOG_TAG, "[SmartCardControl.getMaxMovableNum()] invalid mount_ti: " + mount_ti);
			return 0;
		}

		if (13 <= hold_ti && hold_ti <= 16)
		{
			return 0;
		}

		int maxnum;
		// An empty destination column cannot also hold cards in passing, so it drops out of the
		// count: 2 free cells and 1 empty column as the target give 3 * 1 = 3.
		if (indexmap[mount_ti].num == 0) {
			maxnum = (getFreeCellNum() + 1) * getEmptyColNum();
		} else {
			maxnum = (getFreeCellNum() + 1) * (getEmptyColNum() + 1);
		}
		return Math.min(indexmap[hold_ti].movableNum, maxnum);
	}

	// visual effect method
	public float getMoveUpbyTI(int ti) {
		float ret;
		if (ti < 1 || MAXITEM - 1 < ti) {
			Log.e(LOG_TAG, "[SmartCardControl.getMoveUp()] invalid ti: " + ti);
			return 0.0f;
		}
		if (8 < ti && ti < 17) {
			ret = 0.0f;
		} else {
			ret = indexmap[ti].moveUp;
		}
		return ret;
	}

	public float getMoveUpbyCol(int col) {
		float ret = 0.0f;
		// Accepts 9, which reads hold slot 9, whose moveUp update always sets to 0.
		if (col < 1 || 9 < col) {
			return ret;
		}
		ret = indexmap[col].moveUp;
		return ret;
	}

	/**
	 * Same mapping as Card.getIM, without the pos range check.
	 */
	public int convertIndex2TI(int col, int pos) {
		int ti;

		if (col == 0) {
			ti = pos + 9;
		} else if (0 < col && col < 9) {
			ti = col;
		} else {
			Log.e(LOG_TAG, "invalid index(" + col + ", " + pos +")");
			ti = 0;
		}
		return ti;
	}

	public int getColfromTI(int ti) {
		int col;
		if (0 < ti && ti < 9) {
			col = ti;
		} else if (8 < ti && ti < 17) {
			col = 0;
		} else {
			Log.e(LOG_TAG, "invalid ti: " + ti);
			col = -1;
		}
		return col;
	}

	// true if top_id is one rank above current_id and of the other colour
	public boolean isCardUpMixedly(int current_id, int top_id) {
		int id;
		boolean ret = false;

		if (current_id < 0 && top_id < 0) {
			return ret;
		}

		// Remainders 0 and 3 pair only with 1 and 2, and the match must lie in the next block of
		// four ids; e.g. 8, with remainder 0, accepts 13 or 14. A negative id on either side
		// matches no branch and gives false.
		id = current_id % 4;
		if (id == 0) {
			if (current_id + 5 == top_id || current_id + 6 == top_id) {
				ret = true;
			}
		} else if (id == 1) {
			if (current_id + 3 == top_id || current_id + 6 == top_id) {
				ret = true;
			}
		} else if (id == 2) {
			if (current_id + 2 == top_id || current_id + 5 == top_id) {
				ret = true;
			}
		} else if (id == 3) {
			if (current_id + 2 == top_id || current_id + 3 == top_id) {
				ret = true;
			}
		}
		return ret;
	}

	public float getVisibleCardHeightLine() {
		return visible_card_height_line;
	}

	/**
	 * True when current_id is 0..3 and top_id is the empty marker -1, or when current_id is
	 * exactly four above top_id, e.g. 6 on 2.
	 */
	public boolean isCardUpOrderly(int current_id, int top_id) {
		boolean ret = false;

		if (current_id < 0 && top_id < 0) {
			return ret;
		}

		if (top_id == -1 && (current_id >= 0 && current_id <= 3)) {
			ret = true;
		} else if (current_id == top_id + 4) {
			ret = true;
		}
		return ret;
	}

	public boolean isDebugMaster() {
		return false;
	}

}
