/*
 * Stand-in for the ad sizes of the Google Mobile Ads SDK.
 */
package com.google.android.gms.ads;

public final class AdSize {
	public static final AdSize BANNER = new AdSize(50);

	private final int height;

	private AdSize(int height) {
		this.height = height;
	}

	int getHeight() {
		return height;
	}
}
