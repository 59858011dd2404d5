/*
 * Builds a MobFox banner for one panel slot, sized 320x50 or 728x90 from the shorter screen side
 * in dp. It loads the banner hidden and keeps the slot paused and disabled until the listener
 * reacts. A load calls slot.start(), and an error or no fill both call slot.resetFlags(). Pause
 * and resume forward to the banner's lifecycle methods.
 */
package com.milenex.ref.grkodrus.free;

import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;

import com.mobfox.sdk.banner.Banner;

public class MobFoxBanner { 

	public Banner banner;
	BannerManager manager;
	PanelHolder slot;

	public MobFoxBanner(BannerManager manager, PanelHolder slot, MyApplication application){

		this.manager = manager;
		this.slot = slot;

		DisplayMetrics displaymetrics = new DisplayMetrics();
		application.mainActivity.getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);
		
		int height = displaymetrics.heightPixels;
		int width = displaymetrics.widthPixels;

		int w = width;
		if (width > height){
			w = height;
		}
		float scale = application.getResources().getDisplayMetrics().density;
		int dw = (int) (w / scale);

		int bannerHeight = 50;
		int bannerWidth = 320;

		// Only the 728 dp threshold applies here, so a 600 dp screen still gets 320x50 rather than
		// a middle size.
		if ( dw >= 728){
			bannerHeight = 90;
			bannerWidth = 728;
		}

		Banner.Listener listener = new Banner.Listener(){

			@Override public void onBannerLoaded(Banner banner){
				Log.i("EVOADS", "Mobfox ads received");
				MobFoxBanner.this.slot.start();
			}

			@Override public void onBannerError(Banner banner, Exception error){
				Log.i("EVOADS", "Mobfox ads failed");
				MobFoxBanner.this.slot.resetFlags();
			}

			@Override public void onBannerFinished(){ 
			}

			@Override public void onBannerClosed(Banner banner){
			}

			@Override public void onBannerClicked(Banner banner){
			}
			
			// No fill is handled the same as an error, so the slot is reset either way.
			@Override public void onNoFill(Banner banner) {
				Log.i("EVOADS", "Mobfox ads no fill");
				MobFoxBanner.this.slot.resetFlags();
			}
		};

		banner = new Banner(manager.application, bannerWidth, bannerHeight, manager.mobFoxId, listener);

		// The dp size is turned into pixels with rounding: 320x50 at density 2.0 gives 640x100.
		ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams((int) (bannerWidth*scale + 0.5f), (int) (bannerHeight*scale + 0.5f));
		banner.setLayoutParams(layoutParams);
		banner.load();

		banner.setVisibility(View.GONE);

		slot.pause();
		slot.enabled = false;
	}

	public void destroy(){ 
		}

	public void pause(){ banner.onPause(); }
	public void resume(){ banner.onResume(); }
}
