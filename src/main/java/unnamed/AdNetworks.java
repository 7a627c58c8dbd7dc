package unnamed;

import com.google.android.gms.ads.AdRequest;

/**
 * The ad networks the game adds beside AdMob and AppLovin: it adds none, so there is nothing to start or to put
 * into a request.
 */
public class AdNetworks {

	/**
	 * Left empty: requests get no extra network settings and no test devices.
	 */
	public void initCustomNetworks() {
	}

	public void configureAdRequest(AdRequest.Builder builder) {
	}

	public void addTestDevice(String deviceId) {
	}
}
