// Stand-in for the AppLovin SDK's AppLovinPrivacySettings (the age-restricted user setting).
package com.applovin.sdk;

import android.content.Context;

public class AppLovinPrivacySettings {

	private static boolean ageRestrictedUser = false;

	public static void setIsAgeRestrictedUser(boolean restricted, Context context) {
		ageRestrictedUser = restricted;
	}
}
