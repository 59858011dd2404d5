// Stand-in for the MoPub SDK's MoPubView: a plain 320x50 dp placeholder box; the ad service
// can't be had here. A non-empty ad unit id reports loaded, an empty one a failed load.
package com.mopub.mobileads;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.widget.TextView;

public class MoPubView extends TextView {

	public interface BannerAdListener {
		void onBannerLoaded(MoPubView banner);
		void onBannerFailed(MoPubView banner, MoPubErrorCode errorCode);
		void onBannerClicked(MoPubView banner);
		void onBannerExpanded(MoPubView banner);
		void onBannerCollapsed(MoPubView banner);
	}

	private String adUnitId;
	private BannerAdListener listener;

	public MoPubView(Context context) {
		super(context);
		float density = getResources().getDisplayMetrics().density;
		setWidth((int) (320 * density + 0.5f));
		setHeight((int) (50 * density + 0.5f));
		setBackgroundColor(0xFF333F48);
		setTextColor(Color.WHITE);
		setGravity(Gravity.CENTER);
		setText("Ad \u00b7 MoPub");
	}

	public void setAdUnitId(String id) { adUnitId = id; }

	public void setBannerAdListener(BannerAdListener l) { listener = l; }

	public void loadAd() {
		final boolean hasId = adUnitId != null && adUnitId.length() > 0;
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override public void run() {
				if (hasId) listener.onBannerLoaded(MoPubView.this);
				else listener.onBannerFailed(MoPubView.this, MoPubErrorCode.MISSING_AD_UNIT_ID);
			}
		});
	}
}
