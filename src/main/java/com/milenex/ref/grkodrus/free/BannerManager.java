package com.milenex.ref.grkodrus.free;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.app.Activity;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.mopub.common.MoPub;
import com.mopub.common.SdkConfiguration;
import com.mopub.common.SdkInitializationListener;

import java.util.ArrayList;
import java.util.Random;

/**
 * Runs the ad rotation inside one container. Index 0 of banners is always the zero (offer) panel,
 * and recreate logic never touches it. rotateTask re-checks every rotateInterval.
 */
public class BannerManager{

	// Index of the panel currently shown in banners.
	// Panel modes:
	// 0 - No banner (Panel zero with offer)
	// 1 - Admob
	// 2 - Mopub
	// 5 - Mobfox
	int currentBanner = 0;

	String admobId = "";
	String mopubId320 = "";
	String mopubId728 = "";
	String mobFoxId = "";
	
	MyApplication application;
	Activity activity;

	int mobFoxWeight;
	int admobWeight;
	int mopubWeight;
	
	ArrayList<PanelHolder> banners;

	RelativeLayout container;

	// Necessary delays
	
	int recreateDelayStarted = 1000 * 60 * 10; 
	int refreshDelay = 1000 * 14;
	
	// Panels that did not start are recreated after 2 minutes,
	// started ones after 10 minutes.
	
	int rotateInterval = 1000 * 15;
	int recreateDelay = 1000 * 60 * 2;
	int recreateDelayPaused = 1000 * 60 * 2;
	
	Boolean stopped = false;

	Boolean switching = false;
	Boolean orientationChanged = false;
	Handler handler = new Handler();
	
	//***************
	//Create
	//***************

	public BannerManager(MyApplication application){
		
		this.application = application; 
		
		banners = new ArrayList<PanelHolder>();

		// The zero panel must stay at index 0. rotate(), showZeroBanner() and themeZeroBanner()
		// all read it by that index.
		banners.add(new PanelHolder(0, this.application, this));  // App Zero

		// Init

		loadPreferences();	

		// MOPUB

		SdkConfiguration sdkConfiguration;
		// loadPreferences() must run before this line, or the SDK gets the initial mopubId320
		// instead of the stored one.
		sdkConfiguration = new SdkConfiguration.Builder(mopubId320).build();
		MoPub.initializeSdk(this.application, sdkConfiguration, createInitListener());

	}

	//******************************
	//Recreate banner
	//******************************
	
	private void recreateBanner(int index){
		
		// Removes the panel and appends a new one of the same mode at the end, so every panel
		// after index moves down by one, and currentBanner with them. The zero panel and the panel
		// on screen are never recreated.
		Log.i("EVOADS", "Recreate or refresh " + index);
		
		if (index == 0){ 
			return; 
		}
		
		if (index == currentBanner){ 
			return; 
		}
		
		Log.i("EVOADS", "Recreating " + index);

		PanelHolder panel = banners.get(index);

		Integer mode = panel.mode;
		panel.destroyAdView();
		banners.remove(index);
		if (index < currentBanner) currentBanner--;

		PanelHolder newPanel = new PanelHolder(mode, application, this);
					
		banners.add(newPanel);
	}

	//******************************
	//CheckAndRecreate
	//******************************
	
	private void checkAndRecreate(int index){
		
		// A panel that is started and not stopped is kept. Otherwise the limit depends on its
		// state: paused panels go after recreateDelayPaused counted from pauseTime, and started
		// panels after recreateDelayStarted counted from startTime. Unstarted panels go after
		// recreateDelay counted from pauseTime. Example: pauseTime = t is recreated at the first
		// check after t + 120000 ms.
		Log.i("EVOADS", "CheckAndRecreate " + index);
		
		if (index == 0){ 
			return; 
		}

		Long currentTime = System.currentTimeMillis();

		PanelHolder panel = banners.get(index);
		
		if (!panel.stopped && panel.started){
			return;
		}
		
		if (panel.paused){
			
			if (panel.pauseTime < currentTime - recreateDelayPaused){	
				recreateBanner(index);
			}
			
		} else {

			// Not paused.
			
			if (panel.started){
				
				if (panel.startTime < currentTime - recreateDelayStarted){ 
					recreateBanner(index);
				}
				
			} else {
				
				// Not started...
				
				if (panel.pauseTime < currentTime - recreateDelay){
					recreateBanner(index); 
				}
			}
		}
	}

	//******************************
	//INIT
	//******************************
	
	private void initBanners(){

		// Each mode is added only if absent, so repeated start() calls do not grow the list. Admob
		// gets one panel. MoPub and MobFox get two each, and only from the second day after
		// install.
		Boolean hasAdmob = false;
		Boolean hasMopub = false;
		Boolean hasMobFox = false;

		for (int i=0; i < banners.size(); i++){
			if (banners.get(i).mode == 1){ hasAdmob = true; }
			if (banners.get(i).mode == 2){ hasMopub = true; }
			if (banners.get(i).mode == 5){ hasMobFox = true; }
		}

		if (!hasAdmob){
			if (admobWeight > 0) { banners.add(new PanelHolder(1, application, this)); }
		}

		if (isPastFirstDay()){

			if (!hasMopub){ 
				if (mopubWeight > 0) {
					banners.add(new PanelHolder(2, application, this));
					banners.add(new PanelHolder(2, application, this));
				}
			}

			if (!hasMobFox){ 
				if (mobFoxWeight > 0) {
					banners.add(new PanelHolder(5, application, this));
					banners.add(new PanelHolder(5, application, this));
				}
			}

		}

	}

	//******************************
	//MOPUB INIT LISTENER
	//******************************

	private SdkInitializationListener createInitListener(){
		return new SdkInitializationListener(){
			@Override public void onInitializationFinished(){ 
				Log.i("MOPUB", "onInitializationFinished");
			}
		};
	}

	//******************************
	//REMOVE ALL BANNERS FROM SCREEN
	//******************************
	
	private void removeAllBanners(){
		// container must already be set by start(). Clearing stopTime makes any panel count as due
		// for refresh in rotate().
		for (int i=0; i < banners.size(); i++){

			PanelHolder panel = banners.get(i);
			panel.initialized = false;
			panel.stopTime = 0L;

			if (panel.getView() != null){
				panel.getView().setVisibility(View.GONE);
			}
		}
		container.removeAllViews();
	}

	//******************************
	//REPLACE BANNER
	//******************************
	
	private void replaceBanner(final Integer whichPanel, final Integer showNext){

		Log.i("EVOREPLACE", "Replace banner " + whichPanel + " to " + showNext);
		
		// Only one switch runs at a time. switching stays true until the fade-in in showBanner()
		// ends.
		if (switching){ return; }
		
		switching = true;
		// Set before the animation so rotate() and recreateBanner() already treat showNext as the
		// panel on screen.
		currentBanner = showNext;

		final PanelHolder oldPanel = banners.get(whichPanel);

		if (oldPanel.getView() != null){ 
			
			oldPanel.resetStopTime();
			
			oldPanel.getView().animate().alpha(0.0f).setDuration(200).setListener(new AnimatorListenerAdapter() {
	
				@Override
				public void onAnimationEnd(Animator animation){
					
					Log.i("EVOADS", "onAnimationEnd, will show next = " + showNext);
					
					oldPanel.getView().setVisibility(View.GONE);
					removeAllBanners();
					
					// Alpha is reset so the old view is opaque the next time it is shown.
					oldPanel.getView().setAlpha(1.0f);
					
					// Runs after currentBanner has changed, so the old panel is no longer
					// protected as the current one. Recreating a lower index moves currentBanner
					// down with the next panel.
					checkAndRecreate(whichPanel);
					
					showBanner(currentBanner);
				}
			});
			
		} else {
			Log.i("EVOADS", "ERROR: Now get view is null");
		}
	}
		
	//******************************
	//SHOW BANNER
	//******************************
	
	private void showBanner(Integer whichPanel){

		Log.i("EVOADS", "Show banner: " + whichPanel);
		
		final PanelHolder panel = banners.get(whichPanel); 

		if (panel.getView() != null){ 

			panel.stop();
			// addView must come before the cast below. RelativeLayout converts the child's params
			// to RelativeLayout.LayoutParams when it is added.
			container.addView(panel.getView());

			panel.getView().setAlpha(0.0f);
			panel.getView().setVisibility(View.VISIBLE);
		
			RelativeLayout.LayoutParams rlp = (RelativeLayout.LayoutParams) panel.getView().getLayoutParams();
			rlp.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);
			panel.getView().setLayoutParams(rlp);
			
			panel.getView().animate().alpha(1.0f).setDuration(200).setListener(new AnimatorListenerAdapter() {

				@Override
				public void onAnimationEnd(Animator animation){
					
					panel.getView().setVisibility(View.VISIBLE);
					panel.getView().setAlpha(1.0f);
					
					switching = false;
				}
			});
			
		}
	}

	//******************************
	//Show ZERO banner
	//******************************
	
	private void showZeroBanner(){

		Log.i("EVOADS", "Show zero banner");
		
		PanelHolder panel = banners.get(0); 

		panel.stop();
		
		container.addView(panel.getView());
		panel.getView().setVisibility(View.VISIBLE);

		RelativeLayout.LayoutParams rlp = (RelativeLayout.LayoutParams) panel.getView().getLayoutParams();
		rlp.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);
		panel.getView().setLayoutParams(rlp);

		// With currentBanner at 0, the next rotate() always looks for a replacement.
		currentBanner = 0;
	}

	//******************************
	//Helpers
	//******************************
	
	boolean isPastFirstDay(){

		Long currentTime = System.currentTimeMillis();

		// firstInstallTime exists from API 9. Older devices and a failed package lookup count as
		// past the first day. 24 h = 86400000 ms, which fits in int.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD){
			long installTime;
			try{ 
				installTime = application.getPackageManager().getPackageInfo(application.getPackageName(), 0).firstInstallTime; 
			} catch (PackageManager.NameNotFoundException e) { return true; }
			if (currentTime - installTime < 1000 * 60 * 60 * 24) { return false; }
		}

		return true;	
	}

	//******************************
	//Control
	//******************************
	
	public void destroy(){ 
		Log.i("EVOADS", "Destroy");
		}
	
	public void onConfigurationChanged(Configuration newConfig){

		Boolean isPortrait = false;
		if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT) { isPortrait = true; }

		// Backwards, so a panel appended at the end is not visited again.
		for (int i = banners.size() - 1; i >= 0; i--){

			PanelHolder banner = banners.get(i);

			if (banner.mode == 1){
				if (isPortrait != orientationChanged){
					// In portrait, while orientationChanged is false, Admob panels are replaced by
					// freshly built ones appended at the end. The panel on screen is kept.
					if (!orientationChanged){

						recreateBanner(i);
					}
				}
			}
		}

		rotate();
	}

	//******************************
	//PAUSE
	//******************************
	
	public void pause(){

		// stopped makes rotate() return at once. switching is cleared so a fade cut short here
		// cannot block rotation later.
		stopped = true;
		handler.removeCallbacks(rotateTask);

		removeAllBanners();
		switching = false;

		for (int i=0; i < banners.size(); i++){
			banners.get(i).pauseAdView();
		}
	}

	//******************************
	//VISIBILITY CHANGED
	//******************************
	
	public void onVisibilityChanged(Boolean showOffer){
 	 
		// Only hiding is handled here. Showing again goes through start().
		if (!showOffer){
			handler.removeCallbacks(rotateTask);
			removeAllBanners();
			stopped = true;
		}
	}

	//******************************
	//START
	//******************************	
	
	public void start(Activity hostActivity, RelativeLayout bannerContainer, ThemeManager theme){ 
		
		container = bannerContainer;
		activity = hostActivity;

		if (application.isFree){

			// Расчитываем размер

			DisplayMetrics displaymetrics = new DisplayMetrics();
			hostActivity.getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);

			int height = displaymetrics.heightPixels;
			int width = displaymetrics.widthPixels;

			int w = width;
			if (width>height){
				w = height;
			}
			float scale = hostActivity.getResources().getDisplayMetrics().density;
			// Width of the shorter screen side in dp. Example: 1080 px at density 3.0 gives 360
			// dp.
			int dw = (int) (w / scale);

			int bannerHeight = 50;

			if ( dw >= 728){
				bannerHeight = 90;
			} else{
				if (dw >= 468){
					bannerHeight = 60;
				}
			}

			// 20 dp of padding around the ad height. 360 dp picks 50 + 20 = 70 dp, which is 210 px
			// at density 3.0.
			bannerHeight = bannerHeight + 20;

			bannerHeight = (int) (bannerHeight * (scale) + 0.5f);

			// Максимум широты

			ViewGroup.LayoutParams layoutParams = container.getLayoutParams();
			layoutParams.height = bannerHeight;
			layoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT;

			container.setLayoutParams(layoutParams);

			// Cleared before the list is rebuilt so the zero panel is the only view shown first.
			removeAllBanners();
			switching = false;

			loadPreferences();

			initBanners();

			showZeroBanner();

			themeZeroBanner(theme);

			stopped = false;
			rotate();
			
			// One rotation runs now. rotateTask then posts itself again every 15 s until pause()
			// or onVisibilityChanged(false) removes it.
			handler.postDelayed(rotateTask, rotateInterval);
			
			for (int i=0; i < banners.size(); i++){
				banners.get(i).resumeAdView();
			}

		} else {
			// Passing false stops rotation and empties the container.
			onVisibilityChanged(application.isFree);
		}
	}

	//******************************
	//Action
	//******************************
	
	public void loadPreferences(){
		
		SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(application);
		
		// Default weights are MoPub 1, Admob 10, MobFox 1.
		mopubWeight = sp.getInt("MopubWeight", 1); 
		admobWeight = sp.getInt("AdmobWeight", 10);
		mobFoxWeight = sp.getInt("MobFoxWeight", 1);
		
		mopubId320 = sp.getString("MopubID320", ""); 
		mopubId728 = sp.getString("MopubID728", "");
		admobId = sp.getString("AdmobID", ""); 
		mobFoxId = sp.getString("MobFoxID", "");

		// A network with a blank ID gets weight 0, so initBanners() adds no panel for it. MoPub
		// needs both the 320 and the 728 IDs.
		if (mopubId320.equals("")){ mopubWeight = 0; }
		if (mopubId728.equals("")){ mopubWeight = 0; }
		if (admobId.equals("")){ admobWeight = 0; }
		if (mobFoxId.equals("")){ mobFoxWeight = 0; }

	}

	//******************************
	//Check for rotate
	//******************************
	public void rotate(){ 

		if (stopped){ 
			return; 
		}
		
		if (switching){ 
			return; 
		}
		
		Log.i("EVOADS", "Rotate");

		Boolean needToReplace = false;

		Long currentTime = System.currentTimeMillis();

		// The current panel is replaced when it has shown longer than refreshDelay (14 s), has not
		// started, or is the zero panel. An Admob panel on screen is never replaced here.
		if (banners.get(currentBanner).stopTime < currentTime - refreshDelay){
			needToReplace = true;
		} else if (!banners.get(currentBanner).started){ 
			needToReplace = true;
		}

		if (currentBanner == 0){
			needToReplace = true;
		}

		if (!banners.get(currentBanner).started){ 
			needToReplace = true;
		}

		if (banners.get(currentBanner).mode == 1){
			needToReplace = false;
		}

		// Запускаем алгоритм

		if (needToReplace){

			Random random = new Random();

			// maxValue is at least 1, so the division below never divides by zero.
			int maxValue = 1;
			for (int i = 1; i < banners.size(); i++){

				PanelHolder panel = banners.get(i);
				if (panel.getWeight() > maxValue){
					maxValue = panel.getWeight();
				}
			}

			// Weighted random score for every started panel except the current one. Backwards, so
			// a panel recreated here moves only panels already scored.
			for (int i = banners.size() - 1; i >= 0; i--){

				PanelHolder panel = banners.get(i);

				Double random_value = 0.0;

				if (i != 0){

					if (!panel.started){
						random_value = 0.0;

						checkAndRecreate(i);
					} else {

						if (i != currentBanner){
							// The score is random in [0, MAX_VALUE) scaled by value/maxValue.
							// Values 10 and 1 cap the second panel's scores at a tenth of that
							// range.
							random_value = random.nextInt(Integer.MAX_VALUE) * ((double) panel.getWeight() / maxValue);
						} else {
							// The zero panel, unstarted panels and the current panel always score
							// 0.
							random_value = 0.0;
						}

					}
				}	

				panel.ratio = random_value;

				Log.i("EVOADS", "Banner " + i + ": probability " + panel.ratio);
			}

			// A tie keeps the lower index. If every score is 0, max_banner stays 0.
			int max_banner = 0;
			for (int i = 0; i < banners.size(); i++){ 

				if (banners.get(i).ratio > banners.get(max_banner).ratio){
					max_banner = i;
				}
			}

			// If nothing else scored, a started current panel stays instead of falling back to the
			// zero panel.
			if (currentBanner != 0){
				if (max_banner == 0){
					if (banners.get(currentBanner).started){
						max_banner = currentBanner;
					}
				}
			}

			if (max_banner != currentBanner){

				// The switch happens only to a started panel that has a view.
				if (banners.get(max_banner).started){
					if (banners.get(max_banner).getView() != null){

						// Меняем.
				
						replaceBanner(currentBanner, max_banner);
					}
				}
			}
		} else {
			Log.i("EVOADS", "ROTATE: No need to replace.");
		}
	}

	Runnable rotateTask = new Runnable(){
		@Override
		public void run(){
	
			rotate();
			handler.postDelayed(this, rotateInterval); // run again after rotateInterval

		}
	};

	public void themeZeroBanner(ThemeManager theme){
		theme.randomizePreview(banners.get(0).offerBanner);
	}
}
