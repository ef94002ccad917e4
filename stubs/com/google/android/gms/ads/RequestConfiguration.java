/*
 * Stand-in for the ad request settings of the Google Mobile Ads SDK: the test device ids.
 */
package com.google.android.gms.ads;

import java.util.ArrayList;
import java.util.List;

public class RequestConfiguration {
	private final List<String> testDeviceIds;

	private RequestConfiguration(List<String> testDeviceIds) {
		this.testDeviceIds = testDeviceIds;
	}

	public static final class Builder {
		private List<String> testDeviceIds = new ArrayList<String>();

		public Builder setTestDeviceIds(List<String> ids) {
			testDeviceIds = new ArrayList<String>(ids);
			return this;
		}

		public RequestConfiguration build() {
			return new RequestConfiguration(testDeviceIds);
		}
	}
}
