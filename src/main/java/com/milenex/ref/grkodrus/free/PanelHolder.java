/*
 * Wraps one ad banner, chosen by a mode number, and tracks its display state for a BannerManager.
 * The constructor creates only the banner for its mode (0, 1, 2 or 5). Every other method branches
 * on the same mode to reach that object, so a holder never switches provider. start, pause and
 * stop set the started, paused and stopped flags and their timestamps; start also asks the owner
 * to rotate.
 */
package com.milenex.ref.grkodrus.free;

import android.view.View;

public class PanelHolder
{
    BannerManager owner;
    OfferBanner offerBanner;
    AdmobBanner admobBanner;
    MoPubBanner mopubBanner;
    MobFoxBanner mobFoxBanner;
    Integer mode;

    Boolean started = false;
    Boolean stopped = false;
    Boolean paused = false;
    Double ratio = 0.0;
    Long stopTime = 0L;
    Long pauseTime = 0L;
    Long startTime = 0L;

    Boolean enabled;
    Boolean initialized;

    /**
     * mode must be non-null, since every comparison unboxes it. Any value other than 0, 1, 2 or 5
     * creates no banner, so getView returns null and getWeight returns 0.
     */
    public PanelHolder(Integer mode, MyApplication app, BannerManager owner)
    {
        this.mode=mode;
        this.owner=owner;

        this.started=false;
        this.stopped=false;
        this.paused=false;
        this.stopTime=0L;
        this.pauseTime=0L;
        this.startTime=0L;

        if(this.mode==0) offerBanner = new OfferBanner(owner);
        if(this.mode==1) admobBanner = new AdmobBanner(owner,this,app);
        if(this.mode==2) mopubBanner = new MoPubBanner(owner,this, app);
        if(this.mode==5) mobFoxBanner = new MobFoxBanner(owner,this, app);
    }

    /**
     * Only modes 1, 2 and 5 forward a call here, as in pauseAdView and resumeAdView. Mode 0 has
     * no ad view.
     */
    public void destroyAdView()
    {
        if(this.mode==1) admobBanner.destroy();
        if(this.mode==2) mopubBanner.destroy();
        if(this.mode==5) mobFoxBanner.destroy();
    }

    /**
     * Clears started and paused, but leaves stopped and all timestamps as they are.
     */
    public void resetFlags()
    {
        started=false;
        paused=false;
    }

    public View getView()
    {
        if(mode==0) return offerBanner.bannerView;
        if(mode==1) return admobBanner.adView;
        if(mode==2) return mopubBanner.mopubView;
        if(mode==5) return mobFoxBanner.banner;
        return null;
    }

    /**
     * Weights are read from the owner on each call, so changes there apply at once. Mode 0 weighs
     * 0.
     */
    public int getWeight()
    {
        Integer value=0;

        if(mode==1) value=this.owner.admobWeight;
        if(mode==2) value=this.owner.mopubWeight;
        if(mode==5) value=this.owner.mobFoxWeight;

        return value;
    }

    public void resetStopTime()
    {
        stopTime=0L;
    }

    public void pauseAdView()
    {
        if(this.mode==1) admobBanner.pause();
        if(this.mode==2) mopubBanner.pause();
        if(this.mode==5)
        {
            mobFoxBanner.pause();
        }
    }

    public void start()
    {
        // After start only started is true, whatever the earlier state was.
        this.started=true;
        this.stopped=false;
        this.paused=false;
        this.startTime=System.currentTimeMillis();

        // rotate runs after the flags and startTime are set, so the owner already sees this panel
        // as started.
        this.owner.rotate();
    }

    public void pause()
    {
        // pause leaves stopped unchanged, so a panel stopped earlier stays marked stopped.
        this.started=false;
        this.paused=true;
        this.pauseTime=System.currentTimeMillis();
    }

    public void resumeAdView()
    {
        if(this.mode==1) admobBanner.resume();
        if(this.mode==2) mopubBanner.resume();
        if(this.mode==5)
        {
            mobFoxBanner.resume();
        }
    }

    public void stop()
    {
        this.stopped=true;
        this.stopTime=System.currentTimeMillis();
    }
}
