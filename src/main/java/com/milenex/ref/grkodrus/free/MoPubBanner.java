/*
 * Wraps a MoPub banner view for one panel slot. It chooses the ad unit by screen size, loads it
 * hidden, and keeps the slot paused and disabled until onBannerLoaded calls slot.start() or
 * onBannerFailed calls slot.resetFlags(). Its pause, resume and destroy do nothing.
 */
package com.milenex.ref.grkodrus.free;

import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;

import com.mopub.mobileads.MoPubErrorCode;
import com.mopub.mobileads.MoPubView;

public class MoPubBanner implements  MoPubView.BannerAdListener{

	public MoPubView mopubView;
	BannerManager manager;
	PanelHolder slot;

	public MoPubBanner(BannerManager manager, PanelHolder slot, MyApplication application){

		this.manager = manager;
		this.slot = slot;

		mopubView = new MoPubView(manager.application);

		mopubView.setAdUnitId(manager.mopubId320);
		mopubView.setBannerAdListener(this);

		DisplayMetrics displaymetrics = new DisplayMetrics();
		application.mainActivity.getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);
		
		int height = displaymetrics.heightPixels;
		int width = displaymetrics.widthPixels;

		int w = width;
		if (width > height){
			w = height;
		}
		
		float scale = application.getResources().getDisplayMetrics().density;
		// This is the shorter screen side in dp: 360 keeps the 320 unit, while 768 (at least 728)
		// switches to the 728 unit id read in loadPreferences().
		int dw = (int) (w / scale);

		if ( dw >= 728){
			mopubView.setAdUnitId(manager.mopubId728);
		} else {
			mopubView.setAdUnitId(manager.mopubId320);
		}

		mopubView.setVisibility(View.GONE);
		mopubView.loadAd();

		// The slot stays paused and disabled until a listener callback reports the load result.
		slot.pause();
		slot.enabled = false;
	}

	public void destroy(){  }
	public void pause(){
	}
	public void resume(){
	}

	@Override public void onBannerClicked(MoPubView banner){
	}

	@Override public void onBannerCollapsed(MoPubView banner){
	}

	@Override public void onBannerExpanded(MoPubView banner){
	}

	@Override public void onBannerFailed(MoPubView banner, MoPubErrorCode errorCode) {
		Log.i("EVOADS", "Mopub ads failed");
		slot.resetFlags();
	}

	@Override public void onBannerLoaded(MoPubView view) {
		Log.i("EVOADS", "Mopub ads received");
		slot.start();
	}
}
