package com.cyverel.freecell;

/**
 * A rectangle of the menu layer: x and y are its centre, w and h its size, in canvas units.
 * A relative x or y (an "r" value in the object XML) is a ratio of the canvas width or height;
 * updateWidth and updateHeight turn it into canvas units for the current canvas size, while plain
 * values stay as they are.
 */
public class Object2D {
	private float x;
	private float y;
	private float w;
	private float h;

	private boolean relative;
	private boolean hasXRelative;
	private boolean hasYRelative;
	private float xRelative;
	private float yRelative;

	public Object2D() {
	}

	/**
	 * Copies every field, the relative values included.
	 */
	public Object2D(Object2D o) {
		x = o.x;
		y = o.y;
		w = o.w;
		h = o.h;
		relative = o.relative;
		hasXRelative = o.hasXRelative;
		hasYRelative = o.hasYRelative;
		xRelative = o.xRelative;
		yRelative = o.yRelative;
	}

	public float getX() { return x; }
	public float getY() { return y; }
	public float getW() { return w; }
	public float getH() { return h; }

	public void setX(float x) { this.x = x; }
	public void setY(float y) { this.y = y; }
	public void setW(float w) { this.w = w; }
	public void setH(float h) { this.h = h; }

	public void setXY(float x, float y) {
		this.x = x;
		this.y = y;
	}

	public void setWH(float w, float h) {
		this.w = w;
		this.h = h;
	}

	/**
	 * false drops the relative values, so the position no longer follows the canvas size.
	 */
	public void setRelativeHeight(boolean relative) {
		this.relative = relative;
		if (!relative) {
			hasXRelative = false;
			hasYRelative = false;
		}
	}

	/**
	 * This takes effect only while setRelativeHeight(true) is also set.
	 */
	public void setXRelative(float ratio) {
		xRelative = ratio;
		hasXRelative = true;
	}

	public void setYRelative(float ratio) {
		yRelative = ratio;
		hasYRelative = true;
	}

	/**
	 * E.g. xRelative 0.5 on a width of 480 puts x at 240. The size w is never scaled.
	 */
	public void updateWidth(float width) {
		if (relative && hasXRelative)
			x = xRelative * width;
	}

	public void updateHeight(float height) {
		if (relative && hasYRelative)
			y = yRelative * height;
	}

	@Override
	public String toString() {
		return "(" + x + ", " + y + ", " + w + ", " + h + (relative ? ", relative" : "") + ")";
	}
}
