package com.cyverel.freecell;

/**
 * Deals a numbered game. The game number seeds a linear congruential generator, so the same
 * number always gives the same deal on every device.
 */
public class Shuffler {
	static final String LOG_TAG = "javamaze";

	/**
	 * Deals the 52 cards for info.GameNumber into info.DummyCard: the cells empty, and the cards
	 * dealt row by row over the eight columns, which gives columns of 7, 7, 7, 7, 6, 6, 6, 6.
	 */
	public void doShuffle2(GameInfo info) {
		int[] deck = new int[Consts.Card.CARD_NUM];
		for (int i = 0; i < deck.length; i++)
			deck[i] = i;

		for (int[] row : info.DummyCard)
			java.util.Arrays.fill(row, -1);

		// The number is taken as unsigned 32 bits, so a negative number still gives a seed.
		long seed = info.GameNumber & 0xffffffffL;
		int left = deck.length;
		for (int i = 0; i < Consts.Card.CARD_NUM; i++) {
			seed = (seed * 214013L + 2531011L) & 0x7fffffffL;
			// The high bits of the 31-bit state pick among the cards left. The picked card is
			// replaced by the last one, so each card is dealt once.
			int pick = (int)((seed >> 16) % left);
			int card = deck[pick];
			deck[pick] = deck[--left];
			// E.g. the ninth card (i = 8) goes to column 1, position 1.
			info.DummyCard[1 + i % 8][i / 8] = card;
		}
	}
}
