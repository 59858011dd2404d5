// Stand-in for the AdMob SDK's AdRequest: an empty request; the ad service can't be had here.
package com.google.android.gms.ads;

public class AdRequest {

	public static class Builder {
		public Builder addTestDevice(String deviceId) { return this; }
		public AdRequest build() { return new AdRequest(); }
	}
}
