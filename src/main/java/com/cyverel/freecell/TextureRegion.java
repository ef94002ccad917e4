/*
 * Turns a pixel rectangle in a texture into normalized UVs. For example, x=64 and width=32 in a
 * 256-wide texture give u1=0.25 and u2=0.375.
 */
package com.cyverel.freecell;

class TextureRegion {
	public float u1;
	public float v1;
	public float u2;
	public float v2;

	public TextureRegion(float textureWidth, float textureHeight, float x, float y, float width, float height) {
		this.u1 = x / textureWidth;
		this.v1 = y / textureHeight;
		this.u2 = this.u1 + width / textureWidth;
		this.v2 = this.v1 + height / textureHeight;
	}
}
