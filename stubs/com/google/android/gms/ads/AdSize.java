/*
 * Stand-in for the ad sizes of the Google Mobile Ads SDK.
 */
package com.google.android.gms.ads;

public final class AdSize {
	public static final AdSize BANNER = new AdSize(320, 50);

	private final int width;
	private final int height;

	private AdSize(int width, int height) {
		this.width = width;
		this.height = height;
	}

	int getHeight() {
		return height;
	}
}
