// Stand-in for the MoPub SDK's MoPub entry point: initialisation finishes at once; the ad
// service can't be had here.
package com.mopub.common;

import android.content.Context;

public class MoPub {
	public static void initializeSdk(Context context, SdkConfiguration configuration, SdkInitializationListener listener) {
		listener.onInitializationFinished();
	}
}
