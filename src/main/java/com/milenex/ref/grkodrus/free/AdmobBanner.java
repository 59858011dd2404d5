/*
 * Wraps an AdMob banner view for one panel slot. It sizes the ad from the shorter screen side in
 * density-independent pixels and starts a load with the view hidden. The slot stays paused and
 * disabled until a listener callback reports back: a successful load calls slot.start() and a
 * failed one calls slot.resetFlags(). Pause, resume and destroy pass straight to the AdView.
 */
package com.milenex.ref.grkodrus.free;

import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;

public class AdmobBanner extends AdListener{

	public AdView adView;
	BannerManager manager;
	PanelHolder slot;

	public AdmobBanner(BannerManager manager, PanelHolder slot, MyApplication application){

		this.manager = manager;
		this.slot = slot;

		adView = new AdView(manager.application);

		DisplayMetrics displaymetrics = new DisplayMetrics();
		// application.mainActivity must be set before any panel is built.
		application.mainActivity.getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);
		
		int height = displaymetrics.heightPixels;
		int width = displaymetrics.widthPixels;

		// The shorter side is used, so the chosen size fits the screen width in either
		// orientation.
		int w = width;
		if (width > height){
			w = height;
		}
		
		float scale = application.getResources().getDisplayMetrics().density;
		// Pixels are converted to dp and truncated: a 1080 px side at density 3.0 gives 360, which
		// picks the 320-wide BANNER, while 1536 px at 2.0 gives 768 and picks LEADERBOARD.
		int dw = (int) (w / scale);

		adView.setAdUnitId(manager.admobId);

		if ( dw >= 728){
			adView.setAdSize(AdSize.LEADERBOARD);
		} else{
			if (dw >= 468){ 
				adView.setAdSize(AdSize.FULL_BANNER);
			} else{
				adView.setAdSize(AdSize.BANNER);
			}
		}

		adView.setAdListener(this);

		AdRequest request = new AdRequest.Builder()
			.addTestDevice("7C8A961FD7F33A4D9D04E4948E4588BD")
			.addTestDevice("691F10EECF7765A895617A558D74D87A")
			.addTestDevice("5D1EA0E6EC852A9FDBFF5AA990D0EFDC")
		.build();

		adView.loadAd(request);
		adView.setVisibility(View.GONE);

		slot.pause();
		slot.enabled = false;
	}

	public void destroy(){ adView.destroy(); }
	public void pause(){ adView.pause(); }
	public void resume(){ adView.resume(); }

	@Override public void onAdFailedToLoad(int errorCode){
		Log.i("EVOADS", "Admob ad failed to load");
		slot.resetFlags();
	}

	@Override public void onAdLoaded(){
		Log.i("EVOADS", "Admob ad successfully loaded");
		slot.start();
	}

	@Override public void onAdClosed(){
	}

	@Override public void onAdLeftApplication(){
	}

	@Override public void onAdOpened(){
	}	
}
