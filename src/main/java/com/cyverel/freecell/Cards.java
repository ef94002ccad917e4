/*
 * Keeps the cards (indices 0–51) of a solitaire table in the shared dummycard grid and, each
 * frame, writes them as quads into caller-supplied vertex, texture-coordinate and color buffers.
 * Column 0 holds four free cells at positions 0–3 and four home cells at 4–7, columns 1–8 hold the
 * tableau, and a card index encodes rank as index/4 and suit as index%4. Touch handlers and
 * doAutoMove start a move; each update call then advances the status read from CardControl (get
 * up, hold, move, get down, or their automatic forms), scaling and easing cards until the status
 * returns to DEFAULT. init must run before update, because it sets the static layout values every
 * drawing method reads.
 */
package com.cyverel.freecell;

import android.util.Log;

import java.nio.ByteBuffer;
import java.nio.FloatBuffer;
import java.text.DecimalFormat;
import java.util.Stack;

public class Cards {
	static final String LOG_TAG = "javamaze";

	/**
	 * Holds the atlas origin of the yellow highlight quad and, per screen mode (row), one slot
	 * offset for each IM value 1–16 at index IM-1; update_effect adds half a card's width and
	 * height to these to get the quad's center.
	 */
	private static class Z {
		private static final float YELLOW_TEXTURE_X = 1728.0f;
		private static final float YELLOW_TEXTURE_Y = 1808.0f;

		private static final float[][] YELLOW_TI_X = new float[][] {
				{3.0f, 92.0f, 181.0f, 270.0f, 364.0f, 453.0f, 542.0f, 631.0f, 3.0f, 92.0f, 181.0f, 270.0f, 364.0f, 453.0f, 542.0f, 631.0f},
				{188.0f, 301.0f, 414.0f, 527.0f, 656.0f, 769.0f, 882.0f, 995.0f, 8.0f, 8.0f, 8.0f, 8.0f, 1175.0f, 1175.0f, 1175.0f, 1175.0f},
		};
		private static final float[][] YELLOW_TI_Y = new float[][] {
				{124.0f, 124.0f, 124.0f, 124.0f, 124.0f, 124.0f, 124.0f, 124.0f, 4.0f, 4.0f, 4.0f, 4.0f, 4.0f, 4.0f, 4.0f, 4.0f},
				{8.0f, 8.0f, 8.0f, 8.0f, 8.0f, 8.0f, 8.0f, 8.0f, 8.0f, 146.0f, 284.0f, 422.0f, 8.0f, 146.0f, 284.0f, 422.0f},
		};
	}

	private CardControl cardcontrol;

	private Card[] cards;
	private long unpilingTimestamp;
	private long pilingTimestamp;
	private int transCardIndex;
	/**
	 * Grid of card indices indexed [column][position], 9 by 21, with -1 for empty; the same array
	 * reference is handed to CardControl's constructor.
	 */
	private int[][] dummycard;

	/**
	 * layer[0] receives 18 vertex floats and layer[1] 12 texture floats per quad, at offsets
	 * derived from position.
	 */
	private FloatBuffer layer[];
	/**
	 * Receives 24 color bytes per quad, written only by updateWithColor.
	 */
	private ByteBuffer color_buffer;

	/**
	 * Copied from Consts for the current screen mode in init; being static, they are shared by
	 * every Cards instance.
	 */
	private static int zScreenMode;
	private static float zHeight;
	private static float zWidthHalf;
	private static float zHeightHalf;
	/**
	 * Also rewritten by update_status_hold in screen mode 0.
	 */
	private static float zOnHoldGap;
	private static float zDeckStartHeight;
	private static float zLogicalHeight;

	/**
	 * Card under the finger, -1 when nothing is held; holdCol and holdPos locate it, and the held
	 * run covers positions holdPos-holdCount+1 to holdPos of that column.
	 */
	private int holdIndex = -1;
	private int holdCount;
	private int holdPos;
	private int holdCol;
	private int holdIM;
	/**
	 * How many cards of the held run can be dropped on underHoldIM, recomputed by checkMountable
	 * at the start of every update; 0 means no valid target.
	 */
	private int mountableNum;
	private int underHoldIM;
	private int prevUnderHoldIM;
	/**
	 * Card driven by the AUTO_ statuses, -1 when none.
	 */
	private int autoMoveId;
	/**
	 * Moves of the last drop plus any later automatic moves, all reversed together by undo; a new
	 * drag empties it.
	 */
	private Stack<MoveAction> moveHistory;	
	
	/**
	 * Per-frame fraction of the remaining distance in auto move, and per-frame size growth or
	 * shrink in auto get up and get down; init sets 0.3 and 0.1, setAutoAccl overrides them.
	 */
	private float autoMoveAccl;
	private float autoSizeAccl;
	private Consts.Card.HoldStatus holdStatus;
	
	private float touchX;
	private float touchY;
	private Consts.Card.GameStatus status;
	/**
	 * Next free quad slot in the buffers during a drawing pass.
	 */
	private int position;	

	/**
	 * One recorded card move from grid slot (fromCol, fromPos) to (toCol, toPos), used by undo to
	 * send the card back.
	 */
	class MoveAction {
		private int fromCol;
		private int fromPos;
		private int toCol;
		private int toPos;

		public MoveAction(int col1, int pos1, int col2, int pos2) {
			fromCol = col1;
			fromPos = pos1;
			toCol = col2;
			toPos = pos2;
		}
	}

	/**
	 * Allocates one Card per index; clearHold then writes the same idle values set just above.
	 * init must still be called before drawing.
	 */
	public Cards(int[][] dummycard, FloatBuffer layer[], ByteBuffer cbb) {

		this.cards = new Card[Consts.Card.CARD_NUM];
		this.holdIndex = -1;
		this.holdCount = 0;
		this.holdPos = -1;
		this.holdCol = -1;
		this.holdIM = 0;
		this.underHoldIM = 0;
		this.prevUnderHoldIM = 0;
		this.mountableNum = 0;
		this.autoMoveId = -1;
		this.moveHistory = new Stack<MoveAction>();
		
		this.dummycard = dummycard;
		this.layer = layer;
		this.color_buffer = cbb;

		for (int i = 0; i < Consts.Card.CARD_NUM; i++)
			this.cards[i] = new Card(i);

		this.cardcontrol = new CardControl(dummycard);
		
		clearHold();
	}

	/**
	 * Copies per-mode sizes into the static fields, places every card found in the grid at its
	 * column and position, and resets the piling state; grid values outside 0..CARD_NUM-1 are
	 * treated as empty.
	 */
	public void init(int screenMode, float panelHeight, float tileLen) {

		this.autoMoveAccl = 0.3f;
		this.autoSizeAccl = 0.1f;
		zScreenMode = screenMode;
		Card.setScreenMode(screenMode);
		zHeight = Consts.Card.HEIGHT[zScreenMode];
		zWidthHalf = Consts.Card.WIDTH_HALF[zScreenMode];
		zHeightHalf = Consts.Card.HEIGHT_HALF[zScreenMode];
		zOnHoldGap = Consts.Card.ONHOLD_GAP[zScreenMode];
		zDeckStartHeight = Consts.Card.DECK_START_HEIGHT[zScreenMode];

		for (int i = 0; i < Consts.Card.MAXCOL; i++) {
			for (int j = 0; j < Consts.Card.MAXPOS; j++) {
				int index = this.dummycard[i][j];
				if (index > -1 && index < Consts.Card.CARD_NUM) {
					this.cards[index].init(i, j);
				}
			}
		}

		Cards.zLogicalHeight = panelHeight;

		this.cardcontrol.init(screenMode, panelHeight, tileLen);

		initPilingStatus();
	}

	/**
	 * Scratch array reused for every quad so no array is allocated per card; FloatBuffer.put
	 * copies its contents.
	 */
	float[] tex = new float[12];

	/**
	 * Set texture buffer
	 */
	private void setTextureBuffer(int pos, float x, float y, float width, float height, float totalLen, boolean flip, FloatBuffer texBuffer)
	{
		// Writes six texture coordinates matching the six vertices from setVertexBuffer: (x,y)
		// pairs with (x-hw,y-hh), (x,y+height) with (x-hw,y+hh), (x+width,y+height) with
		// (x+hw,y+hh), and so on. Each edge is inset half a texel so sampling stays inside the
		// atlas cell; for x=168 in the 2048 atlas, u0 = 168.5/2048 ≈ 0.0823.
		tex[0] = (x + 0.5f)/totalLen;
		tex[1] = (y + 0.5f)/totalLen;

		tex[2] = (x + 0.5f)/totalLen;
		tex[3] = (y + height - 0.5f)/totalLen;
				
		tex[4] = (x + width - 0.5f)/totalLen;
		tex[5] = (y + height - 0.5f)/totalLen;

		tex[6] = (x + 0.5f)/totalLen;
		tex[7] = (y + 0.5f)/totalLen;

		tex[8] = (x + width - 0.5f)/totalLen;
		tex[9] = (y + height - 0.5f)/totalLen;


		tex[10] = (x + width - 0.5f)/totalLen;
		tex[11] = (y + 0.5f)/totalLen;

		if (flip) {
			
			tex[0] = (x + 0.5f)/totalLen;
			tex[1] = (y + 0.5f)/totalLen;

			tex[2] = (x + height)/totalLen;
			tex[3] = y/totalLen;
					
			tex[4] = (x + height)/totalLen;
			tex[5] = (y - width)/totalLen;

			tex[6] = (x + 0.5f)/totalLen;
			tex[7] = (y + 0.5f)/totalLen;

			tex[8] = (x + height)/totalLen;
			tex[9] = (y - width)/totalLen;

			tex[10] = x/totalLen;
			tex[11] = (y - width)/totalLen;
		}

		texBuffer.position(pos);
		texBuffer.put(tex);
	}
	
	float[] vtx = {0f, 0f, 0f,   0f, 0f, 0f,   0f, 0f, 0f,   0f, 0f, 0f,   0f, 0f, 0f,   0f, 0f, 0f};

	/**
	 * Emits a rectangle of half-size hw by hh centered on (x,y) as two triangles, six xyz vertices
	 * or 18 floats, at float offset pos, which callers pass as quad number times 18.
	 */
	private void setVertexBuffer(int pos, float x, float y, float z, float hw, float hh, FloatBuffer vtxBuffer)
	{
		vtx[0] = x-hw; vtx[1] = y-hh; vtx[2] = z;
		vtx[3] = x-hw; vtx[4] = y+hh; vtx[5] = z;
		vtx[6] = x+hw; vtx[7] = y+hh; vtx[8] = z;

		vtx[9] = x-hw; vtx[10] = y-hh; vtx[11] = z;
		vtx[12] = x+hw; vtx[13] = y+hh; vtx[14] = z;
		vtx[15] = x+hw; vtx[16] = y-hh; vtx[17] = z;

		vtxBuffer.position(pos);
		vtxBuffer.put(vtx);
	}

	/**
	 * Six RGBA vertices, 24 bytes per quad; updateWithColor overwrites only the green byte of each
	 * vertex, so red and blue stay 0 and alpha 255.
	 */
	byte color[] =
	{
		 0,   0,   0, (byte) 255,
		 0,   0,   0, (byte) 255,
		 0,   0,   0, (byte) 255,
		 0,   0,   0, (byte) 255,
		 0,   0,   0, (byte) 255,
		 0,   0,   0, (byte) 255,
	};
	
	/**
	 * Maps a card index to a green value in steps of 4: index 0 gives 5, index 51 gives 209, so
	 * every card gets a distinct one-byte value and 0 never occurs; the byte cast keeps the low 8
	 * bits of values above 127.
	 */
	private int getColor(int index)
	{
		return (index+1)*4+1;
	}
	
	/**
	 * Appends one card quad at position and advances it, using the animated float position when
	 * flooated is true and the resting slot otherwise. moveUpOffset times the card's grid position
	 * pulls stacked cards up so a long column fits.
	 */
	private void addCardToBuffer(int index, float moveUpOffset, boolean flooated) 
	{
		float x;
		float y;

		if (flooated) {
			x = this.cards[index].getFloatX();
			y = this.cards[index].getFloatY();
		}
		else {
			x = this.cards[index].getX();
			y = this.cards[index].getY();
		}
		float size = this.cards[index].getSize();

		float move_up = 0.0f;			
		if (this.cards[index].getPos() != 0)
			move_up = moveUpOffset * this.cards[index].getPos();

		// A card larger than 1 gets an extra quad first, offset by half its scaled half-width and
		// half-height and taken from another atlas region, so it lies beneath the card and the
		// card uses two quad slots.
		if (size > 1.0f) {
			this.setVertexBuffer(this.position * 18, x + zWidthHalf*size/2, y - move_up + zHeightHalf*size/2, -150.f, zWidthHalf*size, zHeightHalf*size, layer[0]);
			this.setTextureBuffer(this.position * 12, 1896.0f, 1808.0f, 134.0f, 177.0f, 2048.0f, false, layer[1]);
			this.position++;
		}

		this.setVertexBuffer(this.position * 18, x, y - move_up, -150.f, zWidthHalf*size, zHeightHalf*size, layer[0]);
		
		// Kept only for an index outside 0..CARD_NUM-1.
		float texture_x = 1728.0f;
		float texture_y = 1808.0f;

		if (index >= 0 && index < Consts.Card.CARD_NUM) {
			int x_index = index/4;
			int y_index = index%4;
		
			// Ranks 0–11 form a grid of 168 by 226 cells, column by rank and row by suit: index 21
			// gives x 5*168=840, y 1*226=226. Rank 12 would start at 12*168=2016 and run past the
			// 2048 atlas edge.
			if (index < 48) {
				texture_x = x_index*168.0f; 
				texture_y = y_index*226.0f; 
			} else {
				// the last rank sits in a separate column of the texture
				texture_x = 1728.0f;
				texture_y = y_index*226.0f + 904.0f;
			}
		}

		this.setTextureBuffer(this.position * 12, texture_x, texture_y, 168.0f, 226.0f, 2048.0f, false, layer[1]);
		this.position++;
	}

	/**
	 * Draws every DEFAULT card in grid order and returns how many it drew, extra quads not
	 * counted. Cards in other statuses are left to the status-specific pass that update runs next,
	 * which places them later in the buffer.
	 */
	public int update_status_default() 
	{
		int count = 0;
		// Indices outside 0..51 count as empty. Column 0 uses continue because any free or home
		// cell may be empty; columns 1–8 stop at their first empty slot.
		for (int i = 0; i < 9; i++) {

			float moveUpOffset = this.cardcontrol.getMoveUpbyCol(i);

			for (int j = 0; j < 21; j++) {
				int index = this.dummycard[i][j];

				if (i == 0) {
					if (index < 0 || 51 < index)
						continue;
				}
				else 
				{
					if (index < 0 || 51 < index)
						break;
				}
				
				if (this.cards[index].getStatus() == Consts.Card.Status.DEFAULT) {

					this.addCardToBuffer(index, moveUpOffset, false);
					count++;
					// transparent effect must be placed to top z-order
					if (this.holdCount > 0 && i == this.holdCol && j == this.holdPos - this.holdCount) {
						int transCardIM = this.cardcontrol.convertIndex2TI(i, j);
						if (holdStatus == Consts.Card.HoldStatus.PILING) {
							int maxMovableNum = this.cardcontrol.getMaxMovableNum(transCardIM);
							if (this.holdCount < maxMovableNum)
								transCardIndex = count-1;
						}
					}
				}
				else if (i == 0 && 3 < j && 3 < index){

					// A home card that is not DEFAULT was skipped, so the previous rank of its
					// suit (index-4) is drawn in that cell while it animates; free cells (j of 3
					// or less) get nothing drawn.
					this.addCardToBuffer(index-4, 0.0f, false);
					count++;
				}
			}
		}

		return count;
	}
	
	/**
	 * Grows each card of the held run by 10% per frame, clamped at 2.0: from 1.0 that takes 8
	 * frames (1.1^7 ≈ 1.95, 1.1^8 ≈ 2.14). Drawing runs from the lowest position to holdPos so the
	 * held card goes last. Once the run's first card reaches 2.0, every card becomes HOLD and the
	 * game status becomes HOLD.
	 */
	public void update_status_getup()
	{		
		if (!checkIfHold()) {
			return;
		}

		float factor = 0.1f;
		for (int i = 0; i < this.holdCount; i++) {
			int index = this.dummycard[this.holdCol][this.holdPos-i];
			float size = this.cards[index].getSize();
			size += size*factor;

			if (size >= 2.0f-0.01f)
				this.cards[index].setSize(2.0f);
			else
				this.cards[index].setSize(size);
		}

		float moveUpOffset = this.cardcontrol.getMoveUpbyCol(this.holdCol);
		for (int i = this.holdPos - this.holdCount + 1; i <= this.holdPos; i++) {

			this.addCardToBuffer(this.dummycard[this.holdCol][i], moveUpOffset, false);
		}
			
		int index = this.dummycard[this.holdCol][this.holdPos - this.holdCount + 1];
		if (this.cards[index].getSize() >= 2.0f) {
			for (int i = 0; i < this.holdCount; i++) {
				index = this.dummycard[this.holdCol][this.holdPos-i];
				this.cards[index].setStatus(Consts.Card.Status.HOLD);
			}
			
			this.cardcontrol.setGameStatus(Consts.Card.GameStatus.HOLD);
		}
	}
	
	public void update_status_hold()
	{
		if (!checkIfHold()) {
			return;
		}

		// The first subtraction below brings y back to touchY, so the held card sits at the touch
		// point and each further card of the run is one gap further on.
		float x = this.touchX;
		float y = this.touchY + zOnHoldGap ;
		
		// y was already computed, so the reduced gap takes effect next frame, and checkMountable
		// reads it too.
		if (zScreenMode == 0) {
			float moveUpOffset = this.cardcontrol.getMoveUpbyCol(this.holdCol);
			zOnHoldGap = Consts.Card.ONHOLD_GAP[zScreenMode] - moveUpOffset;
		}
		
		for (int i = 0; i < this.holdCount; i++) {
			int index = this.dummycard[this.holdCol][this.holdPos-i];
			// In screen mode 1 with more than four cards, cards 2 to holdCount-2 share one gap
			// between them, so the run always spans four gaps: with 6 cards, three middle steps of
			// gap/3.
			if (zScreenMode == 1 && 4 < holdCount && 1 < i && i < holdCount - 1)
				y -= zOnHoldGap/(holdCount-3);
			else 
				y -= zOnHoldGap;
			this.cards[index].setFloatPosition(x, y);
		}
		for (int i = this.holdPos - this.holdCount + 1; i <= this.holdPos; i++) {

			this.addCardToBuffer(this.dummycard[this.holdCol][i], 0.0f, true);

			// While unpiling with a valid target, the run's first card is marked; position-1 is
			// its quad slot in the buffer.
			if (this.mountableNum > 0 && 1 < this.holdCount && i == this.holdPos - this.holdCount + 1 && this.holdStatus == Consts.Card.HoldStatus.UNPILING) {
				this.transCardIndex = this.position - 1;
			}
		}
	}
	
	/**
	 * Eases each card of the run 30% of the remaining way per frame and snaps within 1 unit: 100
	 * units away becomes 70, 49, 34.3 and so on. The target subtracts position times the column
	 * offset, matching addCardToBuffer. After a successful drop holdCol and holdPos already name
	 * the destination, so cards travel there.
	 */
	public void update_status_move()
	{
		if (!checkIfHold()) {
			return;
		}

		float moveUpOffset = this.cardcontrol.getMoveUpbyCol(this.holdCol);
		for (int i = this.holdPos - this.holdCount + 1; i <= this.holdPos; i++) {
			int index = this.dummycard[this.holdCol][i];
			// An empty slot inside the run means the hold fields and the grid disagree; the grid
			// is logged and this frame's move is dropped.
			if (index == -1) {
				Log.e(LOG_TAG, "index is -1, holdCol:" + this.holdCol + ", Pos: " + i);
				printDummyCard();
				return;
			}

			// move a fixed fraction of the remaining distance each frame
			float currentPosX = this.cards[index].getFloatX();
			float currentPosY = this.cards[index].getFloatY();
			float destPosX = this.cards[index].getX();
			float destPosY = this.cards[index].getY() - i*moveUpOffset;
		
			destPosX = currentPosX + (destPosX - currentPosX)*0.3f;
			destPosY = currentPosY + (destPosY - currentPosY)*0.3f;

			if (Math.abs(this.cards[index].getX() - destPosX) < 1.0f)
				destPosX = this.cards[index].getX();
			if (Math.abs((this.cards[index].getY() - i*moveUpOffset) - destPosY) < 1.0f)
				destPosY = this.cards[index].getY() - i*moveUpOffset;

			this.cards[index].setFloatPosition(destPosX, destPosY);

			this.addCardToBuffer(index, 0.0f, true);

			if (destPosX == this.cards[index].getX() && destPosY == (this.cards[index].getY() - i*moveUpOffset))
				this.cards[index].setStatus(Consts.Card.Status.GETDOWN);
		}

		// Each card is flagged GETDOWN on arrival, but the status changes only when the card at
		// holdPos has arrived.
		int index = this.dummycard[this.holdCol][this.holdPos];

		if (this.cards[index].getStatus() == Consts.Card.Status.GETDOWN) 
			this.cardcontrol.setGameStatus(Consts.Card.GameStatus.GETDOWN);
	}
	
	/**
	 * Shrinks each card 10% per frame and snaps to 1.0 and DEFAULT once within 0.02: from 2.0 the
	 * sizes go 1.8, 1.62, 1.46, 1.31, 1.18, 1.06, then 0.96 snaps, 7 frames. When the card at
	 * holdPos is DEFAULT, the game returns to DEFAULT and the hold is cleared.
	 */
	public void update_status_getdown()
	{
		if (!checkIfHold()) {
			return;
		}

		float moveUpOffset = this.cardcontrol.getMoveUpbyCol(this.holdCol);
		for (int i = this.holdPos - this.holdCount + 1; i < this.holdPos+1; i++) {
			int index = this.dummycard[this.holdCol][i];

			float size = this.cards[index].getSize();
			size -= size*0.1f;

			if (size <= 1.0f + 0.02f) {
				this.cards[index].setSize(1.0f);
				this.cards[index].setStatus(Consts.Card.Status.DEFAULT);
			}
			else 
				this.cards[index].setSize(size);

			this.addCardToBuffer(index, moveUpOffset, false);
		}

		int index = this.dummycard[this.holdCol][this.holdPos];

		if (this.cards[index].getStatus() == Consts.Card.Status.DEFAULT) {
			this.cardcontrol.setGameStatus(Consts.Card.GameStatus.DEFAULT);
			this.clearHold();
		}
	}
	
	/**
	 * Needs autoMoveId from doAutoMove. doAutoMove already sets size 2.0, so with a non-negative
	 * autoSizeAccl the first call clamps at 2.0 and AUTO_MOVE starts after one frame.
	 */
	public void update_status_auto_getup()
	{
		int index = this.autoMoveId;
		float size = this.cards[index].getSize();

		size += size*this.autoSizeAccl;

		if (size >= 2.0f-0.01f) {
			this.cards[index].setSize(2.0f);
		} else
			this.cards[index].setSize(size);

		this.addCardToBuffer(index, 0.0f, true);

		if (this.cards[index].getSize() >= 2.0f) {
			this.cards[index].setStatus(Consts.Card.Status.AUTO_MOVE);
			this.cardcontrol.setGameStatus(Consts.Card.GameStatus.AUTO_MOVE);
		}
	}
	
	public void update_status_auto_move()
	{
		int index = this.autoMoveId;
		if (index == -1) {
			Log.e(LOG_TAG, "update_status_auto_move(): index is -1");
			printDummyCard();
			return;
		}

		// move a fraction (autoMoveAccl) of the remaining distance each frame
		float currentPosX = this.cards[index].getFloatX();
		// doAutoMove left the float position at the card's old slot while getX and getY already
		// give the new one, so the card glides between them, covering autoMoveAccl (0.3 by
		// default) of what remains each frame.
		float currentPosY = this.cards[index].getFloatY();
		float destPosX = this.cards[index].getX();
		float destPosY = this.cards[index].getY();

		destPosX = currentPosX + (destPosX - currentPosX)*autoMoveAccl;
		destPosY = currentPosY + (destPosY - currentPosY)*autoMoveAccl;
		
		if (Math.abs(this.cards[index].getX() - destPosX) < 1.0f)
			destPosX = this.cards[index].getX();
		if (Math.abs(this.cards[index].getY() - destPosY) < 1.0f)
			destPosY = this.cards[index].getY();

		this.cards[index].setFloatPosition(destPosX, destPosY);

		this.addCardToBuffer(index, 0.0f, true);

		if (destPosX == this.cards[index].getX() && destPosY == this.cards[index].getY()) {
			this.cards[index].setStatus(Consts.Card.Status.AUTO_GETDOWN);
			this.cardcontrol.setGameStatus(Consts.Card.GameStatus.AUTO_GETDOWN);
		}
	}
	
	/**
	 * Shrinks by autoSizeAccl until within 0.02 of 1.0, 7 frames from 2.0 at 0.1. autoMoveId is
	 * cleared before the final draw, which still uses the local index.
	 */
	public void update_status_auto_getdown()
	{			
		int index = this.autoMoveId;
		float size = this.cards[index].getSize();
		size -= size*this.autoSizeAccl;

		if (size <= 1.0f + 0.02f) {
			this.autoMoveId = -1;
			this.cards[index].setSize(1.0f);
			this.cards[index].setStatus(Consts.Card.Status.DEFAULT);
			this.cardcontrol.setGameStatus(Consts.Card.GameStatus.DEFAULT);
		} else 
			this.cards[index].setSize(size);

		this.addCardToBuffer(index, 0.0f, false);
	}

	/**
	 * Draws the yellow highlight where the held run would land: over the last card of underHoldIM,
	 * lifted by that column's offset times its position, or at the Z table entry for underHoldIM
	 * when the slot is empty.
	 */
	private void update_effect() {
		int lastIndex = this.cardcontrol.getLastIndex(this.underHoldIM);
		float x;
		float y;
		float moveUpOffset;
		
		if (lastIndex < 0) {
			x = Z.YELLOW_TI_X[zScreenMode][this.underHoldIM-1] + zWidthHalf;
			y = Z.YELLOW_TI_Y[zScreenMode][this.underHoldIM-1] + zHeightHalf;
			moveUpOffset = 0.0f;
		} else {
			x = this.cards[lastIndex].getX();
			y = this.cards[lastIndex].getY();
			moveUpOffset = this.cardcontrol.getMoveUpbyCol(this.cardcontrol.getColfromTI(this.underHoldIM)) * this.cards[lastIndex].getPos();
		}

		float texture_x = Z.YELLOW_TEXTURE_X;
		float texture_y = Z.YELLOW_TEXTURE_Y;

		this.setVertexBuffer(this.position * 
				18, 
				x,
				y - moveUpOffset,
				-150.f, zWidthHalf, zHeightHalf, layer[0]);
		this.setTextureBuffer(this.position * 12, texture_x, texture_y, 
				168.0f, 226.0f, 2048.0f, false, layer[1]);
		this.position++;	
	}

	/**
	 * Resets each card's draw counter after a frame, walking the grid with the same skipping rules
	 * as update_status_default.
	 */
	private void clearDrawCount()
	{
		for (int i = 0; i < 9; i++) {
			for (int j = 0; j < 21; j++) {
				int index = this.dummycard[i][j];
				if (i == 0) {
					if (index < 0 || 51 < index)
						continue;
				}
				else 
				{
					if (index < 0 || 51 < index)
						break;
				}
				this.cards[index].clearDrawCount();
			}
		}
	}

	/*
	 * Returns - position
	 */

	public int update(int position) {

		// Writes from quad slot position and returns the next free slot so passes can be chained.
		// checkMountable reads status as left by the previous call, since the field is refreshed
		// only after the default pass. The default pass comes first so animating cards land later
		// in the buffer.
		this.position = position;
		
		mountableNum = checkMountable();
		
		updateHoldCardPosition();
			
		update_status_default();

		status = this.cardcontrol.getGameStatus();
		switch (status) {
		case GETUP:
			update_status_getup();
			break;
		case HOLD:
			// The highlight is drawn before the held cards so they cover it.
			if (mountableNum > 0) {
				update_effect();
			}
			update_status_hold();
			break;
		case MOVE:
			update_status_move();
			break;
		case GETDOWN:
			update_status_getdown();
			break;
		case AUTO_GETUP:
			update_status_auto_getup();
			break;
		case AUTO_MOVE:
			update_status_auto_move();
			break;
		case AUTO_GETDOWN:
			update_status_auto_getdown();
			break;
		default:
			break;
		}

		clearDrawCount();

		return this.position;
	}

	/**
	 * Rewrites the buffers from quad 0 with every card in the grid at base size, giving each
	 * quad's six vertices the card's green value from getColor; home cells contribute only their
	 * top card. No texture coordinates are written in this pass.
	 */
	public int updateWithColor() {

		int count = 0;
		this.position = 0;

		for (int i = 0; i < 9; i++) {

			float moveUpOffset = this.cardcontrol.getMoveUpbyCol(i);

			for (int j = 0; j < 21; j++) {
				int index = this.dummycard[i][j];

				if (i == 0) {
					if (index < 0 || 51 < index)
						continue;
				}
				else 
				{
					if (index < 0 || 51 < index)
						break;
				}

				float x = this.cards[index].getX();
				float y = this.cards[index].getY();

				y = y - j * moveUpOffset;

				this.setVertexBuffer(this.position * 18, x, y, -150.f, zWidthHalf, zHeightHalf, layer[0]);
				color[21] = (byte) getColor(index);
				color[17] = (byte) getColor(index);
				color[13] = (byte) getColor(index);
				color[9] = (byte) getColor(index);
				color[5] = (byte) getColor(index);
				color[1] = (byte) getColor(index);
				color_buffer.position(this.position * 24);
				color_buffer.put(color);
				this.position++;			
				count++;
			}
		}
		
		return count;
	}

	public Consts.Card.GameStatus getStatus() {
		return status;
	}

	/**
	 * Lifts a card only when nothing is held and the card is in a free cell or is the last card of
	 * a column; home cells are not searched, and any other card clears the hold instead. The run
	 * is getMaxMovableNum cards ending at the picked card, all marked GETUP.
	 */
	public void setCardsGetup(int index) {

		if (this.holdIndex != -1 || index == -1)
			return;

		boolean isExist = false;
		for (int i = 0; i < 4; i++) {
			if (index == this.dummycard[0][i]) {
				isExist = true;
				break;
			}
		}
		
		if (!isExist) {
			for (int i = 1; i < 9; i++) {
				if (index == this.cardcontrol.getLastIndex(i)) {
					isExist = true;
					break;
				}
			}			
		}
		
		if (!isExist) {
			clearHold();
			return;
		}
		
		this.holdIndex = index;
		this.holdCol = this.cards[index].getCol();
		this.holdPos = this.cards[this.holdIndex].getPos();
		this.holdIM = this.cards[this.holdIndex].getIM();
		this.holdCount = this.cardcontrol.getMaxMovableNum(this.holdIM);

		this.cards[this.holdIndex].setStatus(Consts.Card.Status.GETUP);

		for (int i = 1; i < this.holdCount; i++) {
			int idx = this.dummycard[this.holdCol][this.holdPos-i];
			this.cards[idx].setStatus(Consts.Card.Status.GETUP);
		}

		this.cardcontrol.setGameStatus(Consts.Card.GameStatus.GETUP);
	}

	public void handleMotionEventDown(float x, float y) {

		this.touchX = x;
		this.touchY = y;
	}

	/**
	 * Ignored unless a card is held. Any drag empties the undo history, so undo only reverses
	 * moves made since the latest drag.
	 */
	public void handleMotionEventMove(float x, float y) {

		if (this.holdIndex < 0 || Consts.Card.CARD_NUM < this.holdIndex)
			return;

		if (this.holdCount < 0) 
			return;

		while (!this.moveHistory.empty()) {
			this.moveHistory.pop();
		}

		this.touchX = x;
		this.touchY = y;
	}
	
	/**
	 * With no target the run is marked MOVE and eases back, since its resting slots are unchanged;
	 * otherwise each card is recorded and then moved. Both cases end in MOVE status.
	 */
	public void handleMotionEventUp() {

		if (!checkIfHold())
			return;

		if (this.mountableNum == 0 ){
			
			int col = this.cards[this.holdIndex].getCol();
			int pos = this.cards[this.holdIndex].getPos() - this.holdCount + 1;
			
			// pos is the run's first card; the bound keeps the loop inside the 21 positions.
			if (pos >= 0 && pos <= 20) {
				for (int i = 0; i < this.holdCount; i++) {
					int index = this.dummycard[col][pos+i];

					this.cards[index].setStatus(Consts.Card.Status.MOVE);
				}
			}
		} else {

			int col = this.cards[this.holdIndex].getCol();
			int pos = this.cards[this.holdIndex].getPos();

			// Recording goes from the held card upward, the card at pos landing at
			// lastPos+mountableNum, the new end of the target column. Moving positions 5–6 onto a
			// column ending at 3 records 6 to 5, then 5 to 4.
			for (int i = 0; i < this.mountableNum; i++) {
				if (this.underHoldIM > 0 && this.underHoldIM < 9) {
					saveMove(col, pos-i, this.cardcontrol.getColfromTI(this.underHoldIM), this.cardcontrol.getLastPos(this.underHoldIM)+this.mountableNum-i);
				} else {
					saveMove(col, pos-i, 0, this.underHoldIM-9);
				}
			}
			int pos1 = this.cards[this.holdIndex].getPos() - this.mountableNum + 1;
			// Moving goes from the top of the run down, each card to the target's next free
			// position, so the run keeps its order. Free and home targets get one card, since
			// checkMountable returns 1 for them.
			for (int i = 0; i < this.mountableNum; i++) {
				
				int index = this.dummycard[col][pos1+i]; 
				move(col, pos1+i, this.underHoldIM);
				this.cards[index].setStatus(Consts.Card.Status.MOVE);
			}
			
			// The hold now names the destination so the move and get-down passes animate the cards
			// in their new slots.
			this.holdIM = this.underHoldIM;
			this.holdCol = this.cards[this.holdIndex].getCol();
			this.holdPos = this.cards[this.holdIndex].getPos();
		}

		this.cardcontrol.setGameStatus(Consts.Card.GameStatus.MOVE);
	}

	/**
	 * Returns 0 when no move is found, 1 when the game is won and 2 otherwise; 0 and 1 also empty
	 * the undo history. An empty free cell or column means play can go on, and only then is the
	 * win check run, which suffices because a won table has every column and free cell empty.
	 */
	public int checkEndGame() {
	
		boolean canContinue = false;
		boolean canWin = false;
		int cards[] = new int[2];
	
		// Step 1. check whether an empty spot exists
		for (int i = 0; i < 4; i++) {
			if (this.dummycard[0][i] == -1) {
				canWin = true;
				canContinue = true;
				break;
			}
		}
		
		if (!canWin) {
			for (int i = 1; i < 9; i++) {
				if (this.dummycard[i][0] == -1) {
					canWin = true;
					canContinue = true;
					break;
				}
			}
		}
		
		// Step 2. check whether card is pair and is able to move		
		if (!canWin) {
			
			// No slot is empty, so look for a legal move: a free cell card onto a column's last
			// card or a home cell, then a column's last card onto another column or a home cell,
			// using CardControl's rule methods.
			for (int cell = 0; cell < 4; cell++) {
				for (int col = 1; col < 9; col++) {
	
					cards[0] = cell;
					cards[1] = this.cardcontrol.getLastPos(col);
					
					if (this.cardcontrol.isCardUpMixedly(this.dummycard[0][cards[0]], this.dummycard[col][cards[1]])) {
						
						canContinue = true;
						Log.i(LOG_TAG, "<case 1> up[0][" + cell + "](" + this.dummycard[0][cell] + ")->down[" + col + "][" + cards[1] + "](" + this.dummycard[col][cards[1]] + ")");
						break;
					}
					
					// <case 2.> - move a free cell card to its home cell
					for (int i = 4; i < 8; i++) {
						if (this.cardcontrol.isCardUpOrderly(this.dummycard[0][cards[0]], this.dummycard[0][i])) {
							canContinue = true;
							Log.i(LOG_TAG, "<case 2> up[0][" + cell + "](" + this.dummycard[0][cell] + ")->down[0][" + i + "](" + this.dummycard[0][i] + ")");
							break;
						}
					}
				}
			}
			
			if(!canContinue) {
				for (int col = 1; col < 9; col++) {
					if (canContinue)
						break;
					cards[0] = this.cardcontrol.getLastPos(col);
		
					for (int i = 1; i < 9; i++) {
		
						if (col == i)
							continue;
						
						cards[1] = this.cardcontrol.getLastPos(i);
										
						if (this.cardcontrol.isCardUpMixedly(this.dummycard[col][cards[0]], this.dummycard[i][cards[1]])) {
							canContinue = true;
							break;
						}
					}
					
					// <case 3.> - move a column's last card to its home cell
					for (int i = 4; i < 8; i++) {
						if (this.cardcontrol.isCardUpOrderly(this.dummycard[col][cards[0]], this.dummycard[0][i])) {
							canContinue = true;
							break;
						}
					}
				}
			}
		}

		// Step 3. congratulation, you win, and reset count 
		if (!canContinue) {

			if (!this.moveHistory.empty()) {
				Log.d(LOG_TAG, "lose - saveResult!!!");
			}
			while (!this.moveHistory.empty())
				this.moveHistory.pop();
			return 0;

		} else if (canWin) {
			
			boolean winGame = true;
			
			// A home cell shows only its top card, so a full suit shows rank 12: cells 4–7 must
			// hold 48–51 in suit order.
			for (int i=0; i < 4; i++) {
				int index = this.dummycard[0][i + 4];
				if (index != 48 + i) {
					winGame = false;
					break;
				}
				else
					canContinue = true;
			}
			
			if (winGame) {
			
				if (!this.moveHistory.empty())
				{
					Log.d(LOG_TAG, "win - saveResult!!!");
				}
				while (!this.moveHistory.empty())
					this.moveHistory.pop();
	
				return 1;
			}
		}

		return 2;
	}

	public boolean canUnDo() {
		if (this.moveHistory.empty())
			return false;
		else
			return true;
	}

	/**
	 * Pops every recorded action, newest first, moving the card at the recorded destination to the
	 * IM value of its origin. Cards are set DEFAULT with their float position on the new slot, so
	 * they jump back without animation.
	 */
	public void undo() {

		while (!this.moveHistory.empty()) {
			MoveAction ma = this.moveHistory.pop();

			int index = this.dummycard[ma.toCol][ma.toPos];
			int toCardIM = this.cardcontrol.convertIndex2TI(ma.fromCol, ma.fromPos);
			Log.i(LOG_TAG, ma.toCol + ", " + ma.toPos + "(" + index + ")" + " -> " + ma.fromCol + ", " + ma.fromPos);
			move(ma.toCol, ma.toPos, toCardIM);
			this.cards[index].setStatus(Consts.Card.Status.DEFAULT);
			this.cards[index].setFloatPosition(this.cards[index].getX(), this.cards[index].getY());
		}
		
		printDummyCard();		
	}
	
	/**
	 * Scans columns and free cells (IM values 1–12) for the first last card that continues its
	 * suit's home cell (IM 13+suit), starts animating only that card and reports whether one was
	 * found.
	 */
	public boolean doAutoMove() {		
	
		boolean movable = false;

		for (int i = 1; i < 13; i++) {
			
			int index = this.cardcontrol.getLastIndex(i);
			if (index == -1)
				continue;

			int col = this.cards[index].getCol();
			int pos = this.cards[index].getPos();
			int suit = index%4;
			int num = index/4 +1;
			int im = suit + 13;

			if (!this.isCardUpOrderly(index, this.cardcontrol.getLastIndex(im))) 
				continue;

			// home cells of the opposite color
			int[] alterCells = new int[2];
			// Suits 0 and 3 form one color and 1 and 2 the other, as in isCardUpMixedly.
			if (suit == 0) {
				alterCells[0] = 1;
				alterCells[1] = 2;
			} else if (suit == 1) {
				alterCells[0] = 0;
				alterCells[1] = 3;
			} else if (suit == 2) {
				alterCells[0] = 0;
				alterCells[1] = 3;
			} else if (suit == 3) {
				alterCells[0] = 1;
				alterCells[1] = 2;
			} else {
				Log.e(LOG_TAG, "[updateGame()] Unknown suit: " + suit);
				continue;
			}
			// Skips a card more than one rank above the lower opposite-color home. Java's -1/4 is
			// 0, so an empty home counts as rank 1 and ranks 1 and 2 always pass; a rank-5 card
			// needs both opposite homes at rank 4 or higher.
			if (num > Math.min(this.dummycard[0][alterCells[0]+4]/4+1, this.dummycard[0][alterCells[1]+4]/4+1) + 1) 
				continue;
				
			// Order matters: the float position is pinned to the old slot before move relocates
			// the card, and update_status_auto_move animates from there.
			saveMove(col, pos, 0, im-9);

			this.cards[index].setSize(2.0f);
			this.cards[index].setFloatPosition(this.cards[index].getX(), this.cards[index].getY());
			move(col, pos, im);
			this.cards[index].setStatus(Consts.Card.Status.AUTO_GETUP);
			this.cardcontrol.setGameStatus(Consts.Card.GameStatus.AUTO_GETUP);

			this.autoMoveId = index;
			movable = true;
			break;
		}

		return movable;		
	}

	/**
	 * Also disarms both timers, so the next piling or unpiling step waits a full delay.
	 */
	public void initPilingStatus() {

		this.transCardIndex = -1;
		this.holdStatus = Consts.Card.HoldStatus.DEFAULT;
		this.unpilingTimestamp = 0;
		this.pilingTimestamp = 0;
	}

	public int getTransparentCardIndex()
	{
		// transCardIndex is only reported while holding.
		if (status == Consts.Card.GameStatus.HOLD)
			return this.transCardIndex;
		else
			return -1;
	}

	public Consts.Card.HoldStatus getHoldStatus() {

		return this.holdStatus;
	}

	public void setAutoAccl(float accl, float factor) {
		
		this.autoMoveAccl = accl;
		this.autoSizeAccl = factor;		
	}
	
	public float getVisibleCardHeightLine() {

		return this.cardcontrol.getVisibleCardHeightLine();		
	}
	
	// private function ----------------------------------------------------------

	private int checkMountable()
	{
		// Works out how many cards of the held run could be dropped on underHoldIM, returning 0
		// for no valid target, without touching the grid. It also drives the piling state used
		// outside screen mode 0.
		int mountableNum = 0;

		// Outside screen mode 0 the piling marker is reset on every call and rebuilt below.
		if (zScreenMode != 0) {
	 		this.transCardIndex = -1;
	 		this.holdStatus = Consts.Card.HoldStatus.DEFAULT;
		}

		if (this.holdIndex < 0 || Consts.Card.CARD_NUM < this.holdIndex || this.holdCount < 0) {
			initPilingStatus();
			return mountableNum;
		}

		// underHoldIM is frozen during drop animations so the destination stays fixed while cards
		// travel.
		if (status != Consts.Card.GameStatus.MOVE && status != Consts.Card.GameStatus.GETDOWN
												&& status != Consts.Card.GameStatus.AUTO_MOVE
												&& status != Consts.Card.GameStatus.AUTO_GETDOWN)
			this.underHoldIM = this.cards[this.holdIndex].getUnderIM();
		this.holdIM = this.cards[this.holdIndex].getIM();
		
		int col = this.cards[this.holdIndex].getCol();

		// Valid IM values are 1–16: 1–8 columns, 9–12 free cells, 13–16 home cells, the same
		// mapping move uses.
		if (this.underHoldIM < 1 || this.underHoldIM > 16 ||
				this.holdIM < 1 || this.holdIM > 16) {
			initPilingStatus();
			return mountableNum;
		}
		
		if (this.underHoldIM == this.holdIM) {
			initPilingStatus();
			return mountableNum;
		}

		/*
		 * detect whether mountable card exists on underHoldIM or not
		 */
		if (this.underHoldIM > 0 && this.underHoldIM < 9) {
			// maxNum is the longest run allowed onto this target; minPos is the top of that run in
			// the source column and minIndex its card.
			int maxNum = this.cardcontrol.getMaxMovableNum(this.holdIM, this.underHoldIM);
			int minPos = this.cardcontrol.getLastPos(this.holdIM) - maxNum + 1;
			
			int minIndex = -1;
			if (this.holdIM > 0 && this.holdIM < 9)
				minIndex = this.dummycard[this.holdIM][minPos];
			else
				minIndex = this.dummycard[0][this.holdIM-9];

			int underLastPos = this.cardcontrol.getLastPos(this.underHoldIM);
			// A target whose last card is at position 20 has no room left.
			if (underLastPos >= 20) {
				Log.e(LOG_TAG, "[checkMountable()] Error - mountable pos is over Consts.Card.MAXPOS limit: " + underLastPos);
				initPilingStatus();
				return 0;
			} else if (underLastPos > -1) {
			
				// numDiff is target rank minus run-top rank; at 1 or less some card of a
				// descending run may fit. With maxNum 4, run top rank 9 and target rank 7, numDiff
				// is -2, mountPos is minPos+3 (the rank-6 card), mountCount is 2, so 1 card
				// mounts.
				int numDiff = this.dummycard[this.underHoldIM][underLastPos]/4+1 - (minIndex/4+1);

				if (numDiff <= 1) {
					if (isCardUpMixedly(minIndex, this.dummycard[this.underHoldIM][underLastPos])) {
						mountableNum = maxNum;
					} else {
						int mountCount = numDiff + maxNum;
						if (mountCount >= 2) {
							int mountPos = minPos - numDiff + 1;
							if (mountPos > -1 && col > 0 && col < 9
									&& isCardUpMixedly(this.dummycard[this.holdIM][mountPos], this.dummycard[this.underHoldIM][underLastPos]))
								mountableNum = mountCount - 1;
						}
					}
				}
			} else if (-1 == underLastPos) {
				mountableNum = maxNum;
			}

			// For an empty column and a run of more than one, the count follows the drag instead
			// of taking the whole run.
			if (1 < mountableNum && underLastPos == -1) {
				float deckLine;
				if (zScreenMode == 0)
					deckLine = zHeight * 2.0f + zDeckStartHeight;
				else
					deckLine = zHeight + zDeckStartHeight;
				float posY = this.cards[this.holdIndex].getFloatY() - zOnHoldGap;
				
				if (zScreenMode == 0) {
					float diff = posY - deckLine;
					if (diff > 0.0f) {
						// Screen mode 0 adds one card per gap the held card is past the deck line,
						// starting at 2: with gap 40 and 100 units past, 100/40 truncates to 2,
						// giving 4, capped at maxNum.
						mountableNum = (int)(diff/zOnHoldGap) + 2; 
						if (mountableNum > maxNum) 
							mountableNum = maxNum;
					} else {
						mountableNum = 1;
					}
				} else {
					// Other modes step one card at a time: a new target offers maxNum, holding
					// past half the logical height adds a card every 1200 ms, and holding above it
					// removes one.
					if (prevUnderHoldIM != this.underHoldIM) {
						initPilingStatus();
						mountableNum = maxNum;
					} else if (zLogicalHeight/2 < posY) {  // Down
					
						if (this.holdCount+1 <= maxNum)
							holdStatus = Consts.Card.HoldStatus.PILING;
						if (isTimeToPiling()) {
							if (maxNum >= this.holdCount+1)
								mountableNum = this.holdCount+1;
							else
								mountableNum = maxNum;
						} else {
							mountableNum = this.holdCount;
						}
					} else {  //  Up 
						holdStatus = Consts.Card.HoldStatus.UNPILING;
						if (isTimeToUnpiling()) {
							if (1 < this.holdCount)
								mountableNum = this.holdCount-1;
							else
								mountableNum = this.holdCount;
						} else {
							mountableNum = this.holdCount;
						}
					}
					if (mountableNum > maxNum)
						mountableNum = maxNum;
				}
			}
		} else if (this.underHoldIM > 8 && this.underHoldIM < 13) { // free cell
			// A free cell takes one card and only when empty.
			if (this.dummycard[0][this.underHoldIM-9] == -1) 
				mountableNum = 1;
		} else if (this.underHoldIM > 12 && this.underHoldIM < 17) { // home
			if (this.holdIndex < 0) {
				Log.e(LOG_TAG, "[checkMountable()] Error - holdIndex can't be null!!!");
			} else {
				// A home cell takes the held card only when it continues that suit.
				if (this.isCardUpOrderly(this.holdIndex, this.dummycard[0][this.underHoldIM-9])) 
					mountableNum = 1;
			}
		}
		
		// When isDebugMaster is true, a column target that found no fit still takes the full
		// movable run.
		if (this.cardcontrol.isDebugMaster() && this.underHoldIM > 0 && this.underHoldIM < 9 && mountableNum == 0)
			mountableNum = this.cardcontrol.getMaxMovableNum(this.holdIM);
		// Kept so the next call can tell when the target changed.
		this.prevUnderHoldIM = this.underHoldIM;

		return mountableNum;
	}

	/**
	 * While holding, resizes the run to mountableNum: missing cards above it are lifted to size 2
	 * and HOLD, surplus ones at its top drop to size 1 and DEFAULT, and with no target it returns
	 * to getMaxMovableNum cards. Holding 2 with mountableNum 3 lifts positions pos, pos-1 and
	 * pos-2.
	 */
	private void updateHoldCardPosition() {

		if (!checkIfHold())
			return;

		if (this.cardcontrol.getGameStatus() == Consts.Card.GameStatus.HOLD) { 
			
			int col = this.cards[this.holdIndex].getCol();
			int pos = this.cards[this.holdIndex].getPos();
			if (this.mountableNum != 0 && this.holdCount < this.mountableNum) {
				for (int i = 0; i < this.mountableNum; i++) {
					int idx = this.dummycard[col][pos-i];
					this.cards[idx].setSize(2.0f);
					this.cards[idx].setStatus(Consts.Card.Status.HOLD);
				}
				this.holdCount = this.mountableNum;
			} else if (this.mountableNum != 0 && this.holdCount > this.mountableNum) {
				for (int i = 0; i < this.holdCount - this.mountableNum; i++) {
					int idx = this.dummycard[col][pos-this.holdCount+1+i];
					this.cards[idx].setSize(1.0f);
					this.cards[idx].setStatus(Consts.Card.Status.DEFAULT);
				}
				this.holdCount = this.mountableNum;
			} else if (this.mountableNum == 0) {
				int maxMovableNum = this.cardcontrol.getMaxMovableNum(this.holdIM);
				if (this.holdCount != maxMovableNum) {
					for (int i = 0; i < maxMovableNum; i++) {
						int idx = this.dummycard[col][pos-i];
						this.cards[idx].setSize(2.0f);
						this.cards[idx].setStatus(Consts.Card.Status.HOLD);
					}
					this.holdCount = maxMovableNum;
				}
			}
		}
	}

	/**
	 * True only when a card index, a non-negative count, a column and a position are all set; the
	 * hold-related update and touch methods return early otherwise.
	 */
	private boolean checkIfHold() {

		if (this.holdIndex < 0 || Consts.Card.CARD_NUM < this.holdIndex)
			return false;

		if (this.holdCount < 0)
			return false;

		if (this.holdCol < 0)
			return false;

		if (this.holdPos < 0)
			return false;

		return true;
	}

	/**
	 * Forces every card in the grid back to size 1 and DEFAULT and ends any hold, abandoning an
	 * animation midway.
	 */
	public void clearStatus() {
		
		for (int i = 0; i < 9; i++) {

			for (int j = 0; j < 21; j++) {
				int index = this.dummycard[i][j];
				
				if (index > -1 && index < Consts.Card.CARD_NUM) {
					this.cards[index].setStatus(Consts.Card.Status.DEFAULT);
					this.cards[index].setSize(1.0f);
				}
			}
		}

		this.cardcontrol.setGameStatus(Consts.Card.GameStatus.DEFAULT);
		
		this.clearHold();
	}

	/**
	 * autoMoveId is reset as well, so clearing a hold also drops any automatic move being tracked.
	 */
	private void clearHold() {
		
		this.holdIndex = -1;
		this.holdCount = 0;
		this.holdPos = -1;
		this.holdCol = -1;
		this.holdIM = 0;
		this.prevUnderHoldIM = 0;
		this.underHoldIM = 0;
		this.mountableNum = 0;
		this.autoMoveId = -1;
	}

	/**
	 * Moves one card from a grid slot to the target named by toCardIM: a column's next free
	 * position, or column 0 slot toCardIM-9. A home target may be occupied because a home cell
	 * stores only its top card; leaving one reveals index-4, the previous rank of the suit, or
	 * empties it for an ace (0–3). CardControl is updated for both slots before the card gets its
	 * new position.
	 */
	private void move(int fromCol, int fromPos, int toCardIM) {

		int index = this.dummycard[fromCol][fromPos];
		int toCol;
		int toPos;
		
		if (toCardIM > 0 && toCardIM < 9) {
			toPos = this.cardcontrol.getLastPos(toCardIM) + 1;
			toCol = toCardIM;
		} else if (toCardIM > 8 && toCardIM < 17) {
			toPos = (toCardIM - 9);
			toCol = 0;
		} else {
			Log.e(LOG_TAG, "invalid im: " + toCardIM);
			return;
		}

		int toCard = this.dummycard[toCol][toPos];

		// Step 1. Sanity test
		if(fromCol < 0 || 8 < fromCol || fromPos < 0 || 20 < fromPos) {
			Log.e(LOG_TAG, "invalid fromCard - [" + fromCol + "][" + fromPos + "]");
			return;
		}
		if(toCol < 0 || 8 < toCol || toPos < 0 || 20 < toPos) {
			Log.e(LOG_TAG, "invalid toCard - [" + toCol + "][" + toPos + "]");
			return;
		}
		if(index < 0) {
			Log.e(LOG_TAG, "tried to move invalid card: cards[" + fromCol + "][" +fromPos+ "] to IndexMap: " + toCardIM);
			return;
		}
		if((toCol == 0 && 3 < toPos && toPos < 8) || (toCard == -1)) {
		} else {
			Log.e(LOG_TAG, "tried to move card to non-empty cell [" + fromCol + "][" +fromPos+ "] -> [" + toCol + "][" +toPos+ "]");
			return;
		}

		// Step 2. Move
		this.dummycard[toCol][toPos] = index;

		if(fromCol == 0 && 3 < fromPos && fromPos < 8 && 3 < index) {		
			this.dummycard[fromCol][fromPos] = index - 4; // uncover the card below in the home cell
		} else if (fromCol == 0 && 3 < fromPos && fromPos < 8) {
			this.dummycard[fromCol][fromPos] = -1;
		} else {		
			this.dummycard[fromCol][fromPos] = -1;
		}

		this.cardcontrol.update(this.cardcontrol.convertIndex2TI(fromCol, fromPos));
		this.cardcontrol.update(this.cardcontrol.convertIndex2TI(toCol, toPos));
		this.cards[index].setPosition(toCol, toPos);
	}

	private void saveMove(int col1, int pos1, int col2, int pos2) {
		
		MoveAction ma = new MoveAction(col1, pos1, col2, pos2);
		this.moveHistory.push(ma);
	}

/*
 * Checks whether the cards which to be mounted are mixed color each other.
 */	

	private boolean isCardUpMixedly(int card1, int card2)
	{
		// True when card1 may go on card2: card2 is exactly one rank higher and of the other
		// color. Index 8 (rank 2, suit 0) fits on 13 or 14. A negative card1 gives a negative
		// remainder and hits default, and a negative card2 never equals card1 plus 2 to 6, so any
		// negative argument yields false.
		if (card1 < 0 && card2 < 0)
			return false;

		int suit = card1 % 4;

		switch (suit) {
		case 0: ///< spades
			if (card1+5 == card2 || card1+6 == card2)
				return true;
			else
				return false;
		case 1: ///< hearts
			if (card1+3 == card2 || card1+6 == card2)
				return true;
			else 
				return false;
		case 2: ///< diamonds
			if (card1+2 == card2 || card1+5 == card2)
				return true;
			else
				return false;
		case 3: ///< clubs
			if (card1+2 == card2 || card1+3 == card2)
				return true;
			else
				return false;
		default:
			return false;
		}
	}
	
	/**
	 * The first call arms the timer and returns false; a call more than 1200 ms later returns true
	 * and disarms both timers, so each further step waits another 1200 ms. isTimeToUnpiling works
	 * the same way.
	 */
	private boolean isTimeToPiling() {
		if (this.pilingTimestamp == 0)
			this.pilingTimestamp = System.currentTimeMillis();
		else if (System.currentTimeMillis() - this.pilingTimestamp > 1200) {
			this.unpilingTimestamp = 0;
			this.pilingTimestamp = 0;
			return true;
		}
		return false;
	}
	
	private boolean isTimeToUnpiling() {
		if (this.unpilingTimestamp == 0)
			this.unpilingTimestamp = System.currentTimeMillis();
		else if (System.currentTimeMillis() - this.unpilingTimestamp > 1200) {
			this.unpilingTimestamp = 0;
			this.pilingTimestamp = 0;
			return true;
		}
		return false;
	}

	/**
	 * Logs the grid one position per row across all nine columns, two digits each; an empty -1
	 * prints as -01.
	 */
	private void printDummyCard() {
		for(int i= 0; i < 21;i++) {

			DecimalFormat formatter = new DecimalFormat("00");
			String index0 = String.valueOf(formatter.format(this.dummycard[0][i]));
			String index1 = String.valueOf(formatter.format(this.dummycard[1][i]));
			String index2 = String.valueOf(formatter.format(this.dummycard[2][i]));
			String index3 = String.valueOf(formatter.format(this.dummycard[3][i]));
			String index4 = String.valueOf(formatter.format(this.dummycard[4][i]));
			String index5 = String.valueOf(formatter.format(this.dummycard[5][i]));
			String index6 = String.valueOf(formatter.format(this.dummycard[6][i]));
			String index7 = String.valueOf(formatter.format(this.dummycard[7][i]));
			String index8 = String.valueOf(formatter.format(this.dummycard[8][i]));
			Log.i(LOG_TAG, "[" + index0 + "] [" + index1 + "] [" + index2 + "] [" + index3 + "] [" + index4 + "] [" + index5 + "] [" + index6 + "] [" + index7 + "] [" + index8 + "] ");
		}
		Log.i(LOG_TAG, "");				
	}
	
	/**
	 * True when card1 is the next card of card2's suit, four indices higher, or is an ace (0–3)
	 * going onto an empty cell.
	 */
	private boolean isCardUpOrderly(int card1, int card2)
	{
		if (card1 < 0 && card2 < 0)
			return false;

		if (card2 == -1 && (card1 >= 0 && card1 <= 3))
			return true;
		
		return card1 == card2 +4;
	}

}
