/*
 * Stand-in for the initialization status of the Google Mobile Ads SDK.
 */
package com.google.android.gms.ads.initialization;

public class InitializationStatus {
}
