// Stand-in for the AdMob SDK's AdView: a plain placeholder box; the ad service can't be had here.
// A non-empty ad unit id reports loaded, an empty one a failed load.
package com.google.android.gms.ads;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.widget.TextView;

public class AdView extends TextView {

	private String adUnitId;
	private AdListener listener;

	public AdView(Context context) {
		super(context);
		setBackgroundColor(0xFF4285F4);
		setTextColor(Color.WHITE);
		setGravity(Gravity.CENTER);
		setText("Ad \u00b7 AdMob");
	}

	public void setAdUnitId(String id) { adUnitId = id; }

	public void setAdSize(AdSize size) {
		float density = getResources().getDisplayMetrics().density;
		setWidth((int) (size.width * density + 0.5f));
		setHeight((int) (size.height * density + 0.5f));
	}

	public void setAdListener(AdListener l) { listener = l; }

	public void loadAd(AdRequest request) {
		final boolean hasId = adUnitId != null && adUnitId.length() > 0;
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override public void run() {
				// 1 is the SDK's "invalid request" error code.
				if (hasId) listener.onAdLoaded(); else listener.onAdFailedToLoad(1);
			}
		});
	}

	public void destroy() { }
	public void pause() { }
	public void resume() { }
}
