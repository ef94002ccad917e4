/*
 * Stand-in for the Google Mobile Ads SDK, an ad service that is not rebuilt here: initializing
 * completes at once and loads nothing.
 */
package com.google.android.gms.ads;

import android.content.Context;

import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;

public final class MobileAds {
	private MobileAds() {
	}

	public static void initialize(Context context, OnInitializationCompleteListener listener) {
		// The listener runs inside this call, before initialize returns.
		listener.onInitializationComplete(new InitializationStatus());
	}

	/** No ads are requested, so the settings change nothing. */
	public static void setRequestConfiguration(RequestConfiguration configuration) {
	}
}
