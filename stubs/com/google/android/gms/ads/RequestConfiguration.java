// Stand-in for the Google Mobile Ads SDK's RequestConfiguration (content rating and test devices).
package com.google.android.gms.ads;

import java.util.List;

public class RequestConfiguration {

	public static final String MAX_AD_CONTENT_RATING_G = "G";

	final String maxAdContentRating;
	final List<String> testDeviceIds;

	RequestConfiguration(String maxAdContentRating, List<String> testDeviceIds) {
		this.maxAdContentRating = maxAdContentRating;
		this.testDeviceIds = testDeviceIds;
	}

	public static class Builder {
		private String maxAdContentRating = "";
		/**
		 * Null until set in this stub, unlike the SDK's builder, which starts with an empty list.
		 */
		private List<String> testDeviceIds = null;

		public Builder setMaxAdContentRating(String rating) {
			maxAdContentRating = rating;
			return this;
		}

		public Builder setTestDeviceIds(List<String> ids) {
			testDeviceIds = ids;
			return this;
		}

		public RequestConfiguration build() {
			return new RequestConfiguration(maxAdContentRating, testDeviceIds);
		}
	}
}
