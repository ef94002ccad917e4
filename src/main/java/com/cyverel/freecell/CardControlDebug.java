/*
 * Tracks, for each of sixteen table slots of a FreeCell layout, how many cards it holds, which
 * trailing run can be moved, and how far column cards must be squeezed to fit the screen. The
 * caller's dummycard array holds the cards: row 0 holds free-cell cards and rows 1 to 8 hold the
 * columns, with -1 marking an empty place. init copies screen-mode sizes from Consts into static
 * fields, works out how many cards fit at full spacing, then runs update on every slot. update
 * rebuilds one slot's cached IndexMap and the getters mostly read that cache, so update must run
 * again after the array changes.
 */
package com.cyverel.freecell;

import android.util.Log;

public class CardControlDebug {
    /**
     * Layout sizes for the current screen mode, copied from Consts by init; being static, they are
     * shared by every instance and the last init call sets them for all.
     */
    static private int zScreenMode;
    static private float zLogicalScreenWidth;
    static private float zWidth;
    static private float zHeight;
    static private float zWidthHalf;
    static private float zHeightHalf;
    static private float zOnHoldGap;
    static private float zInitVisibleHeight;
    static private float zTopMarginHeight;
    static private float zSideMarginWidth;
    static private float zDeckStartWidth;
    static private float zDeckStartHeight;
    static private float zCardGapWidth;
    static private float zCardGapHeight;
    static private float zCenterMarginWidth;

    static final String LOG_TAG = "javamaze"; 
    
    /* current game status */
    private Consts.Card.GameStatus gameStatus;

    /**
     * The caller's card grid, kept by reference so later changes are seen on the next update; row
     * 0 is read at places 0 to 7 for slots 9 to 16, and rows 1 to 8 are read up to MAXPOS places
     * each.
     */
    private int[][] dummycard;

    /**
     * Slot indices run 1 to 16: 1 to 8 are columns, 9 to 16 map to dummycard[0][0..7], and index 0
     * is unused.
     */
    private final int MAXITEM = 17;
    private IndexMap[] indexmap;
    
    /**
     * Cached result of update for one slot.
     */
    class IndexMap {
        /**
         * Number of cards in the slot, counted from the top up to the first -1.
         */
        private int num;
        /**
         * Position where the trailing movable run begins, or -1 when the slot is empty.
         */
        private int movableStart;
        private int movableNum;
        /**
         * How far each card is pulled up from the default spacing: zInitVisibleHeight minus the
         * per-card height update returned, so 0 unless the column had to be compressed.
         */
        private float moveUp;
    };

    /**
     * Largest column that still fits at the default half-card spacing; set by init before any
     * update.
     */
    private int maxcardnum_with_maxvisible_height;
    /**
     * Height left for a column's cards once the deck offset, the bottom margin and, in portrait,
     * one card height are subtracted.
     */
    private float visible_card_height;

    /**
     * Slot 0 gets no IndexMap and stays null; every accessor rejects ti below 1 before indexing,
     * so it is never read.
     */
    public CardControlDebug(int[][] _dummycard) {
        dummycard = _dummycard;
        indexmap = new IndexMap[MAXITEM];
        for(int i = 1 ; i < MAXITEM ; i++) {
            indexmap[i] = new IndexMap();
        }
    }

    public void init(int screenMode, float visible_height, float card_margin_bottom) {
        gameStatus = Consts.Card.GameStatus.DEFAULT;

        zScreenMode = screenMode;
        zLogicalScreenWidth = Consts.System.GL_WIDTH[screenMode];
        zWidth = Consts.Card.WIDTH[screenMode];
        zHeight = Consts.Card.HEIGHT[screenMode];
        zWidthHalf = Consts.Card.WIDTH_HALF[screenMode];
        zHeightHalf = Consts.Card.HEIGHT_HALF[screenMode];
        zOnHoldGap = Consts.Card.ONHOLD_GAP[screenMode];
        zInitVisibleHeight = Consts.Card.INIT_VISIBLE_HEIGHT[screenMode];
        zTopMarginHeight = Consts.Card.TOP_MARGIN_HEIGHT[screenMode];
        zSideMarginWidth = Consts.Card.SIDE_MARGIN_WIDTH[screenMode];
        zDeckStartWidth = Consts.Card.DECK_START_WIDTH[screenMode];
        zDeckStartHeight = Consts.Card.DECK_START_HEIGHT[screenMode];
        zCardGapWidth = Consts.Card.CARD_GAP_WIDTH[screenMode];
        zCardGapHeight = Consts.Card.CARD_GAP_HEIGHT[screenMode];
        zCenterMarginWidth = Consts.Card.CENTER_MARGIN_WIDTH[screenMode];

        /* calculate the number of cards can be seen with the initial visible height */
        if(zScreenMode == 0) {
            // Portrait takes off one extra card height; landscape does not.
            visible_card_height = visible_height - zDeckStartHeight - zHeight - card_margin_bottom;
        } else {
            visible_card_height = visible_height - zDeckStartHeight - card_margin_bottom;
        }
        // Worked example for portrait with visible_height 1280 and margin 0: 1280 - 124 - 116 =
        // 1040, and 1040 / 58 = 17.9, truncated to 17 rows, so 16 cards fit.
        int row_num = (int)(visible_card_height / (zHeight / 2));
        maxcardnum_with_maxvisible_height = row_num - 1;
        
        // Must run after the two values above are set, since update reads them to decide whether
        // to compress a column.
        for(int i = 1 ; i < MAXITEM ; i++) {
            update(i);
        }
    }

    /* update indexmap array
     * input: ti (table index)
     * output: visible height of each card in the column */
    public float update(int ti) {
        
        // Out-of-range slots are logged and give 0 without touching the cache.
        if(ti < 1 || MAXITEM -1 < ti) {
            Log.e(LOG_TAG, "invalid ti: " + ti);
            return 0;
        }

        // Returned unchanged for free cells and for empty or single-card columns; only a column
        // longer than maxcardnum_with_maxvisible_height lowers it.
        float moveUp = zInitVisibleHeight;

        if(8 < ti && ti < MAXITEM) {
            /* for free cell */
            if(dummycard[0][ti - 9] == -1) {
                // A free-cell slot holds at most one card, which is movable and never shifted.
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
        } else {
            /* for columns */
            int pos;
            indexmap[ti].num = 0;                
            indexmap[ti].movableStart = -1;
            indexmap[ti].movableNum = -1;
            indexmap[ti].moveUp = 0;
            // Counts cards from the top until the first -1 or MAXPOS places.
            for(pos = 0 ; pos < Consts.Card.MAXPOS && dummycard[ti][pos] != -1 ; pos++) {
            }
            indexmap[ti].num = pos;
            if(indexmap[ti].num == 0) {
                /* empty column */
                indexmap[ti].movableNum = 0;
                indexmap[ti].movableStart = -1;
            } else if (indexmap[ti].num == 1) {
                /* one movable card */
                indexmap[ti].movableStart = 0;
                indexmap[ti].movableNum = 1;
            } else {
                // Walks upward from the bottom card while each card and the one above it pass
                // isCardUpMixedly, stopping at the first failure or at position 0. Example: with
                // five cards where only the last three form such a sequence, it stops at pos 2, so
                // movableStart is 2 and movableNum is 3.
                for(pos = (indexmap[ti].num - 1) ; pos > 0 ; pos--) {
                    /* check if the cards is in the right movable order */
                    if(!isCardUpMixedly(dummycard[ti][pos], dummycard[ti][pos - 1])) {
                        break;
                    }
                }
                indexmap[ti].movableStart = pos;
                indexmap[ti].movableNum = (indexmap[ti].num - indexmap[ti].movableStart);

                // Example: with visible_card_height 1040 and 20 cards against a limit of 16, each
                // card gets 1040 / 21 ≈ 49.5, and the stored offset below is 58 - 49.5 ≈ 8.5.
                if(maxcardnum_with_maxvisible_height < indexmap[ti].num) {
                    moveUp = visible_card_height / (indexmap[ti].num + 1);
                }
                indexmap[ti].moveUp = zInitVisibleHeight - moveUp;
            }
        }
        
        return moveUp;
    }

    public Consts.Card.GameStatus getGameStatus() {
        return gameStatus;
    }
    
    public void setGameStatus(Consts.Card.GameStatus _gameStatus) {
        this.gameStatus = _gameStatus;
    }

    public int getNum(int ti) {
        int num;

        if(ti < 1 || MAXITEM - 1 < ti) {
            Log.e(LOG_TAG, "[SmartCardControl.getNum()] invalid ti: " + ti);
            return 0;
        }
        
        num = indexmap[ti].num;
        
        return num;
    }
    
    /**
     * Returns a card value, not a position: the bottom card of a column or the free cell's
     * content, -1 when empty or invalid; columns use the cached count, free cells read the array
     * directly.
     */
    public int getLastIndex(int ti) {
        int last = -1;

        if(ti < 1 || MAXITEM - 1 < ti) {
            Log.e(LOG_TAG, "[SmartCardControl.getLastPos()] invalid ti: " + ti);
            return -1;
        }
        
        if(0 < ti && ti < 9) {
            if(indexmap[ti].num >= 1)
                last = dummycard[ti][indexmap[ti].num - 1];
        } else if (8 < ti && ti < MAXITEM) {
            last = dummycard[0][ti - 9];
        }

        return last;
    }

    /**
     * Bottom position taken from the cached count, so an empty slot gives -1.
     */
    public int getLastPos(int ti) {
        int last = -1;

        if(ti < 1 || MAXITEM - 1 < ti) {
            Log.e(LOG_TAG, "[SmartCardControl.getLastPos()] invalid ti: " + ti);
            return -1;
        }
        
        last = indexmap[ti].num - 1;

        return last;
    }

    public int getMaxMovableStart(int ti) {
        int movable_start;

        if(ti < 1 || MAXITEM - 1 < ti) {
            Log.e(LOG_TAG, "[SmartCardControl.getMaxMovableStart()] invalid ti: " + ti);
            return -1;
        }

        movable_start = indexmap[ti].movableStart;

        return movable_start;
    }

    /**
     * Reads row 0 of dummycard directly and counts only its first four places, so it does not
     * depend on update.
     */
    public int getFreeCellNum() {
        int i, num = 0;

        for(i = 0 ; i < 4 ; i++) {
            if(dummycard[0][i] == -1) {
                num++;
            }
        }

        return num;
    }

    /**
     * Uses the cached counts of columns 1 to 8, so it is current only after update has run on each
     * changed column.
     */
    public int getEmptyColNum() {
        int i, num = 0;

        for(i = 1 ; i < 9 ; i++) {
            if(indexmap[i].num == 0) {
                num++;
            }
        }

        return num;
    }

    public int getMaxMovableNum(int hold_ti) {
        int max_num;

        if(hold_ti < 1 || MAXITEM -1 < hold_ti) {
            Log.e(LOG_TAG, "[SmartCardControl.getMaxMovableNum()] invalid hold_ti: " + hold_ti);
            return 0;
        }
        
        max_num = indexmap[hold_ti].movableNum;

        return max_num;
    }

    /**
     * Both slots must be in 1 to 16 or 0 is returned; the value is the held slot's cached movable
     * count alone.
     */
    public int getMaxMovableNum(int hold_ti, int mount_ti) {
        int max_num;

        if(hold_ti < 1 || MAXITEM -1 < hold_ti) {
            Log.e(LOG_TAG, "[SmartCardControl.getMaxMovableNum()] invalid hold_ti: " + hold_ti);
            return 0;
        }

        if(mount_ti < 1 || MAXITEM -1 < mount_ti) {
            Log.e(LOG_TAG, "[SmartCardControl.getMaxMovableNum()] invalid mount_ti: " + mount_ti);
            return 0;
        }
        
        max_num = indexmap[hold_ti].movableNum;

        return max_num;
    }
    
    /**
     * Free-cell slots give 0 here; columns return their cached offset.
     */
    public float getMoveUpbyTI(int ti) {
        float moveUp = 0;
        
        if(ti < 1 || MAXITEM -1 < ti) {
            Log.e(LOG_TAG, "[SmartCardControl.getMoveUp()] invalid ti: " + ti);
            return 0;
        }
        if(8 < ti && ti < MAXITEM) {
            /* free cells never move up */
        } else {
            moveUp = indexmap[ti].moveUp;
        }

        return moveUp;
    }

    /**
     * Accepts 1 to 9 without logging; slot 9 is a free cell, whose offset update sets to 0.
     */
    public float getMoveUpbyCol(int col) {
        float moveUp = 0;

        if(col < 1 || 9 < col) {
            return 0;
        }

        moveUp = indexmap[col].moveUp;

        return moveUp;
    }
    
    /**
     * Maps a dummycard row and place to a slot: row 0 with place 2 gives slot 11, rows 1 to 8 give
     * themselves, and any other row gives 0 with a log; pos is not range-checked.
     */
    public int convertIndex2TI(int index, int pos) {
        int ti = 0;

        if(index == 0) {
            ti = pos + 9;
        } else if(0 < index && index < 9) {
            ti = index;
        } else {
            ti = 0;
            Log.e(LOG_TAG, "invalid index(" + index + ", " + pos + ")");
        }

        return ti;
    }

    /**
     * Opposite mapping: a column slot gives its row, any free-cell slot gives row 0, and other
     * values give -1.
     */
    public int getColfromTI(int ti) {
        int col = 0;

        if(0 < ti && ti < 9) {
            col = ti;
        } else if(8 < ti && ti < MAXITEM) {
            col = 0;
        } else {
            col = -1;
            Log.e(LOG_TAG, "invalid ti: " + ti);
        }

        return col;
    }

    /**
     * True when num2 lies in the next block of four values after num1's block and num2 % 4 falls
     * in the other pair of {0, 3} and {1, 2} from num1 % 4. Example: num1 5, remainder 1, matches
     * only 8 or 11.
     */
    public boolean isCardUpMixedly(int num1, int num2) {

        boolean ret = false;

        // Only the both-negative case returns early; a num1 of -1 gives remainder -1 in Java,
        // which matches no case, so the result is still false.
        if(num1 < 0 && num2 < 0) {
            return ret;
        }
        
        switch (num1 % 4) {
        case 0:
            if(num1 + 5 == num2 ||
               num1 + 6 == num2) {
                ret = true;
            }
            break;
        case 1:
            if(num1 + 3 == num2 ||
               num1 + 6 == num2) {
                ret = true;
            }
            break;
        case 2:
            if(num1 + 2 == num2 ||
               num1 + 5  == num2) {
                ret = true;
            }
            break;
        case 3:
            if(num1 + 2 == num2 ||
               num1 + 3  == num2) {
                ret = true;
            }
            break;
        }

        return ret;
    }

    /**
     * True when num1 is num2 plus 4, the same remainder in the next block, or when num2 is -1 and
     * num1 is 0 to 3. Example: 10 on 6 passes, and 0 on an empty -1 passes.
     */
    public boolean isCardUpOrderly(int num1, int num2) {

        boolean ret = false;

        if(num1 < 0 && num2 < 0) {
            return ret;
        }

        if(num2 == -1 && 0 <= num1 && num1 <= 3) {
            ret = true;
        } else if(num1 == (num2 + 4)) {
            ret = true;
        }

        return ret;
    }

    /**
     * Always returns true.
     */
    public boolean isDebugMaster() {
        return true;
    }
}
