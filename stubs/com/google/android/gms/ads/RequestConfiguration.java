/*
 * Stand-in for the ad request settings of the Google Mobile Ads SDK.
 */
package com.google.android.gms.ads;

import java.util.List;

public class RequestConfiguration {
	private RequestConfiguration() {
	}

	public static final class Builder {
		/** No ads are requested, so no device is told apart. */
		public Builder setTestDeviceIds(List<String> ids) {
			return this;
		}

		public RequestConfiguration build() {
			return new RequestConfiguration();
		}
	}
}
