/*
 * Holds one card's id, its (column, position) index on the table, a resting point derived from
 * that index and a floating point that follows a drag. The layout sizes are static and shared by
 * all cards, so setScreenMode must run before init or setPosition, or positions are built from
 * zeroed sizes. init places the card through setPosition and starts the floating point at the same
 * x and y. getIM maps the stored index, and getUnderIM maps the floating point, onto the
 * integrated index used by CardControl: columns 1..8, hold slots from 9 up.
 */
package com.cyverel.freecell;

import android.util.Log;

public class Card {
	// params
	private int id;		// card id

	/**
	 * Column in x, with 0 for hold slots and 1..8 for table columns, and position in y.
	 */
	private Coord2D coord;	// index coordinate
	/**
	 * point is the resting place computed from coord at z -150, and floatPoint is the dragged
	 * place at z -200.
	 */
	private Point3D point, floatPoint;	// position, floating position
	private float angle, size;				// floating angle, size
	/**
	 * Step that getMoveAngle takes off the angle; it grows by 80% on each call after the first.
	 */
	float absRecoverAngle = 1.0f;	// use for float movement recovery
	private int recoverAngleCount = 0;
	private int drawCount = 0;		// draw counter

	private Consts.Card.Status status;	// card status

	static final String LOG_TAG = "javamaze";

	// base params
	private static float zHeight;
	private static float zWidth;
	private static float zDeckStartWidth;
	private static float zDeckStartHeight;
	private static float zDeckGapWidth;
	private static float zCardGapWidth;
	private static float zCardGapHeight;
	private static float zHeightHalf;
	private static float zWidthHalf;
	private static float zOnHoldHeightHalf;
	private static float zTopMarginHeight;
	private static float zCenterMarginWidth;
	private static float zSideMarginWidth;
	private static float zOnHoldGap;
	private static float zInitVisibleHeight;
	private static float zLogicalScreenWidth;
	private static int zScreenMode;

	public Card(int id) {
		this.id = id;
		coord = new Coord2D();
		point = new Point3D();
		floatPoint = new Point3D();
		status = Consts.Card.Status.DEFAULT;
	}

	public int getId() {
		return id;
	}

	public void clearDrawCount() {
		drawCount = 0;
	}

	/**
	 * Copies the entries for one mode from the Consts tables into the shared statics, using mode
	 * directly as the array index.
	 */
	public static void setScreenMode(int mode) {
		zScreenMode = mode;
		zLogicalScreenWidth = Consts.System.GL_WIDTH[mode];
		zWidth = Consts.Card.WIDTH[mode];
		zHeight = Consts.Card.HEIGHT[mode];
		zWidthHalf = Consts.Card.WIDTH_HALF[mode];
		zHeightHalf = Consts.Card.HEIGHT_HALF[mode];
		zOnHoldHeightHalf = Consts.Card.HEIGHT_ONHOLD_HALF[mode];
		zOnHoldGap = Consts.Card.ONHOLD_GAP[mode];
		zInitVisibleHeight = Consts.Card.INIT_VISIBLE_HEIGHT[mode];
		zTopMarginHeight = Consts.Card.TOP_MARGIN_HEIGHT[mode];
		zSideMarginWidth = Consts.Card.SIDE_MARGIN_WIDTH[mode];
		zDeckStartWidth = Consts.Card.DECK_START_WIDTH[mode];
		zDeckStartHeight = Consts.Card.DECK_START_HEIGHT[mode];
		zDeckGapWidth = Consts.Card.DECK_GAP_WIDTH[mode];
		zCardGapWidth = Consts.Card.CARD_GAP_WIDTH[mode];
		zCardGapHeight = Consts.Card.CARD_GAP_HEIGHT[mode];
		zCenterMarginWidth = Consts.Card.CENTER_MARGIN_WIDTH[mode];
	}

	/**
	 * Resets status and index, then starts the floating point at the resting x and y; a size of
	 * 1.0 is full scale.
	 */
	public void init(int col, int pos) {
		status = Consts.Card.Status.DEFAULT;
		coord = new Coord2D(col, pos);
		setPosition(col, pos);
		floatPoint.setX(point.getX());
		floatPoint.setY(point.getY());
		floatPoint.setZ(-200);
		size = 1.0f;
	}

	public Coord2D getCoord() {
		return coord;
	}

	// index conversions
	public int getCol() {
		return coord.getX();
	}

	public int getPos() {
		return coord.getY();
	}

	// float size under moving
	public float getSize() {
		return size;
	}

	public void setSize(float size) {
		this.size = size;
	}

	// static position of the card
	public Point3D getPoint() {
		return point;
	}

	public float getX() {
		return point.getX();
	}

	public float getY() {
		return point.getY();
	}

	// float position
	public Point3D getFloatPoint() {
		return floatPoint;
	}

	public float getFloatX() {
		return floatPoint.getX();
	}

	public float getFloatY() {
		return floatPoint.getY();
	}

	public Consts.Card.Status getStatus() {
		return status;
	}

	public void setPosition(int col, int pos) {
		// Out-of-range values are only logged and are still stored; for a bad column the table
		// position functions then return -300.
		if (col < 0 || 8 < col) { Log.e(LOG_TAG, "invalid col: " + col); }
		coord.setX(col);
		if (pos < 0 || 20 < pos) { Log.e(LOG_TAG, "invalid pos: " + pos); }
		coord.setY(pos);
		point.setX(getXOnTable(col, pos));
		point.setY(getYOnTable(col, pos));
		point.setZ(-150);
	}

	public void setFloatPosition(float x, float y) {
		floatPoint.setX(x);
		floatPoint.setY(y);
		floatPoint.setZ(-200);
	}

	public void setStatus(Consts.Card.Status status) {
		this.status = status;
	}

	// index conversions
	public int getUnderIM() {
		float x = floatPoint.getX();
		float y = floatPoint.getY();
		int col = 0;
		if (zScreenMode == 0) {
			col = (int)(x / (zLogicalScreenWidth / 8.0f)) + 1;
			if (y - zOnHoldHeightHalf < zHeight + zTopMarginHeight) {
				col = col + 8;
			}
		} else {
			float boardWidth = zWidth * 8.0f + zCardGapWidth * 6.0f + zCenterMarginWidth;
			float x1 = zDeckStartWidth;
			if (x1 <= x && x <= x1 + boardWidth) {
				col = (int)((x - x1) / (boardWidth / 8.0f)) + 1;
			} else if (x < x1) {
				// Each row is one card height plus a gap tall: with height 100 and gap 20, a y of
				// 250 after the offset gives row 2, i.e. slot 11; rows outside 0..3 give 0.
				col = (int)((y - zOnHoldHeightHalf) / (zHeight + zCardGapHeight));
				if (-1 < col && col < 4) {
					col = col + 9;
				} else {
					col = 0;
				}
			} else if (x1 + boardWidth < x) {
				col = (int)((y - zOnHoldHeightHalf) / (zHeight + zCardGapHeight));
				if (-1 < col && col < 4) {
					col = col + 13;
				} else {
					col = 0;
				}
			}
		}
		return col;
	}

	/**
	 * Column 0 maps pos 0..7 to 9..16 and any pos above 7 to 0, columns 1..8 map to themselves,
	 * and any other column gives 0.
	 */
	public int getIM() {
		int col = coord.getX();
		int pos = coord.getY();
		if (col == 0) {
			if (7 < coord.getY()) {
				Log.e(LOG_TAG, "[convertColPos2Ti()] Error - col: " + col + ", pos: " + pos);
				pos = 0;
			} else {
				pos = pos + 9;
			}
		} else if (0 < col && col < 9) {
			pos = col;
		} else {
			pos = 0;
		}
		return pos;
	}

	/**
	 * Moves this.angle toward zero without crossing it. The step starts at 0.8, then becomes 1.44,
	 * then 2.592, so an angle of 5 gives 4.2 and then 3.56. The field angle is not changed here,
	 * and nothing in this class resets recoverAngleCount.
	 */
	private float getMoveAngle() {
		float ret;
		float angle = this.angle;

		// close to original value slowly
		if (recoverAngleCount <= 0) {
			absRecoverAngle = 0.8f;
			recoverAngleCount = 1;
		} else {
			absRecoverAngle = (float)(absRecoverAngle + absRecoverAngle * 0.8);
			recoverAngleCount++ ;
		}

		if (0.0f < angle) {
			ret = angle - absRecoverAngle;
			if (ret < 0) {
				ret = 0.0f;
			}
		} else {
			ret = angle + absRecoverAngle;
			if (0 < ret) {
				ret = 0.0f;
			}
		}
		return ret;
	}

	/**
	 * Columns 1..8 drop each position by one visible-strip height, measured to the card centre.
	 * Hold slots sit on the top row in mode 0 and stack in four rows by pos % 4 otherwise. -300
	 * puts an invalid column off the layout.
	 */
	private float getYOnTable(int col, int pos) {
		float y = 0;
		if (0 < col && col < 9) {
			// normal
			y = zDeckStartHeight + pos * zInitVisibleHeight + zHeightHalf;
		} else if (col == 0) {
			if (zScreenMode == 0) {
				// released card
				y = zTopMarginHeight + zHeightHalf;
			} else {
				y = zTopMarginHeight + ((pos % 4) * (zHeight + zCardGapHeight)) + zHeightHalf;
			}
		} else {
			Log.e(LOG_TAG, "invalid col: " + col);
			y = -300.0f;
		}
		return y;
	}

	/**
	 * Columns 1..8 step by card width plus gap, and columns 5..8 get the centre margin in place of
	 * one gap. In mode 0, hold slots run left to right by pos with the same centre split after
	 * slot 3. In other modes, slots 0..3 sit at the left margin and 4..7 lie past the right edge
	 * of the board.
	 */
	private float getXOnTable(int col, int pos) {
		float x = 0;
		if (0 < col && col < 9) {
			x = zDeckStartWidth + (zWidth + zCardGapWidth) * (col - 1) + zWidthHalf ;
			if (4 < col) {
				x = x + (zCenterMarginWidth - zCardGapWidth);
			}
		} else if (col == 0) {
			if (zScreenMode == 0) {
				x = zSideMarginWidth + (zWidth + zCardGapWidth) * pos + zWidthHalf;
				if (3 < pos) {
					x = (zCenterMarginWidth - zCardGapWidth) + x;
				}
			} else {
				x = zSideMarginWidth + zWidthHalf;
				if (3 < pos) {
					x = (zDeckGapWidth * 2)
							+ (zWidth * 9)
							+ (zCardGapWidth * 6)
							+ zCenterMarginWidth + x;
				}
			}
		} else {
			Log.e(LOG_TAG, "invalid col: " + col);
			x = -300.0f;
		}
		return x;
	}
}
