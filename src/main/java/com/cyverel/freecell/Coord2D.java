package com.cyverel.freecell;

/**
 * A place in the layout: x is the row of DummyCard (0 for the cells, 1..8 for the columns) and y
 * the position in it.
 */
public class Coord2D {
	private int x;
	private int y;

	/**
	 * With no arguments the place is (0, 0), the first free cell.
	 */
	public Coord2D() {
	}

	public Coord2D(int x, int y) {
		this.x = x;
		this.y = y;
	}

	public int getX() { return x; }
	public int getY() { return y; }

	public void setX(int x) { this.x = x; }
	public void setY(int y) { this.y = y; }
}
