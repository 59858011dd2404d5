// Stand-in for the licensing library's LicenseChecker: the licence service can't be had here, so
// every check is refused (never allowed), answered on the main thread.
package com.google.android.vending.licensing;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class LicenseChecker {

	public LicenseChecker(Context context, ServerManagedPolicy policy, String encodedPublicKey) { }

	public void checkAccess(final LicenseCheckerCallback callback) {
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override public void run() {
				// 0x0231 is the library's Policy.NOT_LICENSED.
				callback.dontAllow(0x0231);
			}
		});
	}

	public void onDestroy() { }
}
