package com.cyverel.freecell;

/**
 * A point in the game's logical space.
 */
public class Point3D {
	private float x;
	private float y;
	private float z;

	/**
	 * All coordinates start at 0.
	 */
	public Point3D() {
	}

	public float getX() { return x; }
	public float getY() { return y; }

	public void setX(float x) { this.x = x; }
	public void setY(float y) { this.y = y; }
	public void setZ(float z) { this.z = z; }
}
