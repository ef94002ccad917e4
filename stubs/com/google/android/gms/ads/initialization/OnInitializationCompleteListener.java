/*
 * Stand-in for the initialization listener of the Google Mobile Ads SDK.
 */
package com.google.android.gms.ads.initialization;

public interface OnInitializationCompleteListener {
	void onInitializationComplete(InitializationStatus status);
}
