package com.milenex.ref.grkodrus.free;

import android.view.View;

/**
 * Holds one banner chosen by mode: 0, 1, 2 or 5. For any other mode no banner exists and getView
 * returns null.
 */
public class PanelHolder
{
    BannerManager owner;
    OfferBanner blankPanel;
    AdmobBanner favoritesPanel;
    MoPubBanner historyPanel;
    MobFoxBanner settingsPanel;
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

    public PanelHolder(Integer modePosition, MyApplication app, BannerManager owner)
    {
        this.mode=modePosition;
        this.owner=owner;

        this.started=false;
        this.stopped=false;
        this.paused=false;
        this.stopTime=0L;
        this.pauseTime=0L;
        this.startTime=0L;

        if(this.mode==0) blankPanel = new OfferBanner(owner);
        if(this.mode==1) favoritesPanel = new AdmobBanner(owner,this,app);
        if(this.mode==2) historyPanel = new MoPubBanner(owner,this, app);
        if(this.mode==5) settingsPanel = new MobFoxBanner(owner,this, app);
    }

    /**
     * Only modes 1, 2 and 5 forward a call here, as in resetPanel and destroy. Mode 0 gets none.
     * This destroys the ad view, while resetPanel pauses it and destroy resumes it.
     */
    public void startPanel()
    {
        if(this.mode==1) favoritesPanel.destroy();
        if(this.mode==2) historyPanel.destroy();
        if(this.mode==5) settingsPanel.destroy();
    }

    /**
     * Leaves stopped and all timestamps unchanged.
     */
    public void resetFlags()
    {
        started=false;
        paused=false;
    }

    public View getView()
    {
        if(mode==0) return blankPanel.bannerView;
        if(mode==1) return favoritesPanel.adView;
        if(mode==2) return historyPanel.mopubView;
        if(mode==5) return settingsPanel.banner;
        return null;
    }

    /**
     * Mode 0 and unknown modes give 0.
     */
    public int getPanelValue()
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

    public void resetPanel()
    {
        if(this.mode==1) favoritesPanel.pause();
        if(this.mode==2) historyPanel.pause();
        if(this.mode==5)
        {
            settingsPanel.pause();
        }
    }

    public void start()
    {
        this.started=true;
        this.stopped=false;
        this.paused=false;
        // Flags and start time are set before rotate(), so the owner already sees this panel as
        // started.
        this.startTime=System.currentTimeMillis();

        this.owner.rotate();
    }

    public void pause()
    {
        this.started=false;
        this.paused=true;
        this.pauseTime=System.currentTimeMillis();
    }

    public void destroy()
    {
        if(this.mode==1) favoritesPanel.resume();
        if(this.mode==2) historyPanel.resume();
        if(this.mode==5)
        {
            settingsPanel.resume();
        }
    }

    public void stop()
    {
        this.stopped=true;
        // Does not clear started or paused.
        this.stopTime=System.currentTimeMillis();
    }
}
