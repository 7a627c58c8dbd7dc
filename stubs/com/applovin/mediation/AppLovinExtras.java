// Stand-in for the AppLovin mediation adapter's AppLovinExtras (the extras bundle of an ad request).
package com.applovin.mediation;

import android.os.Bundle;

public class AppLovinExtras {

	public static class Builder {
		private boolean muteAudio = false;

		public Builder setMuteAudio(boolean muteAudio) {
			this.muteAudio = muteAudio;
			return this;
		}

		public Bundle build() {
			Bundle extras = new Bundle();
			extras.putBoolean("mute_audio", muteAudio);
			return extras;
		}
	}
}
