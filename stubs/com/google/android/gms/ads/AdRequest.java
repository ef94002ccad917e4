/*
 * Stand-in for an ad request of the Google Mobile Ads SDK; no device is a test device here.
 */
package com.google.android.gms.ads;

import android.content.Context;

public class AdRequest {
	private AdRequest() {
	}

	public boolean isTestDevice(Context context) {
		return false;
	}

	public static final class Builder {
		public AdRequest build() {
			return new AdRequest();
		}
	}
}
