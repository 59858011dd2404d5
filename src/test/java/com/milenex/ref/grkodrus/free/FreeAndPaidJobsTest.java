/*
 * Robolectric tests for the ad panels shown when the app is free, the rate prompt, the licence
 * trial when isFree is false, and the two speech paths. The helpers fake the passing of time
 * instead of waiting. pass() moves every panel's stop, start and pause times back and runs the
 * main looper for the same span. age() and installed() rewrite the last licence check in prefs and
 * the package's first install time. The ad tests seed ids and weights through ads(), then read
 * BannerManager's panel list, each panel's mode, and the single view in adsLayout. Dialog buttons
 * are found by their text through the recursive tap().
 */
package com.milenex.ref.grkodrus.free;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.res.Configuration;
import android.media.AudioManager;
import android.net.ConnectivityManager;
import android.os.Build;
import android.os.Looper;
import android.speech.tts.TextToSpeech;
import android.util.Base64;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowTextToSpeech;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.net.URLEncoder;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import tts.player.ApiConfig;

@RunWith(RobolectricTestRunner.class)
public class FreeAndPaidJobsTest {

	/**
	 * The L keeps DAY a long, so products such as 30 * DAY = 2 592 000 000 do not overflow an int.
	 */
	static final long DAY = 24L * 60 * 60 * 1000;
	/**
	 * The store link that both the offer button and the buy button are expected to open.
	 */
	static final String STORE = "market://details?id=com.milenex.ref.grkodrus";

	@Test
	public void adsShowOfferThenRotateLoadedNetworksUntilPause() throws Exception {
		// An empty AdmobID, so no panel needs that id.
		MyApplication app = ads("");
		AppFixture.closedServer();
		AppFixture.installDictionary();
		// Only create() runs here, so that the hierarchy listener is attached before any banner
		// view is added to adsLayout.
		ActivityController<MainActivity> c = Robolectric.buildActivity(MainActivity.class).create();
		MainActivity m = c.get();
		final List<View> added = new ArrayList<>();
		m.adsLayout.setOnHierarchyChangeListener(new ViewGroup.OnHierarchyChangeListener() {
			public void onChildViewAdded(View parent, View child) { added.add(child); }
			public void onChildViewRemoved(View parent, View child) { }
		});
		// Runs the rest of the lifecycle; from here on, every child added to adsLayout is recorded
		// in added.
		c.start().postCreate(null).resume().visible();
		BannerManager b = app.bannerManager;
		// Panel 0 holds the offer banner, and its view must be the first child ever added.
		OfferBanner offer = b.banners.get(0).offerBanner;
		assertSame(offer.bannerView, added.get(0));
		assertNotNull(offer.offerButton.getBackground());
		// no AdMob panel without its id, no MoPub without the 728 id; MobFox loaded and rotated in
		assertEquals("[0, 5, 5]", modes(b));
		// Panel 1 is shown first; after one rotateInterval, panel 2 replaces it.
		assertSame(b.banners.get(1).getView(), shown(m));
		pass(b, b.rotateInterval);
		assertSame(b.banners.get(2).getView(), shown(m));
		offer.offerButton.performClick();
		assertEquals(STORE, shadowOf(m).getNextStartedActivity().getDataString());
		// After the pause, the next rotation period must leave adsLayout with no child.
		c.pause();
		pass(b, b.rotateInterval);
		assertEquals(0, m.adsLayout.getChildCount());
	}

	@Test
	public void ratePromptFromThirtiethLaunchThreeDaysOn() throws Exception {
		MyApplication app = AppFixture.app();
		// The launch count is 28 and the first launch lies four days back. The build shows no
		// dialog; the pause and resume that follow are expected to bring up the prompt.
		long first = System.currentTimeMillis() - 4 * DAY;
		app.prefs.edit().putLong("launch_count", 28).putLong("date_firstlaunch", first).commit();
		ActivityController<MainActivity> c = AppFixture.buildMain();
		assertNull(ShadowDialog.getLatestDialog());
		c.pause().resume();
		Dialog d = ShadowDialog.getLatestDialog();
		assertTrue(d.isShowing());
		// "Remind me later" resets launch_count to 0 but keeps the date of the first launch.
		assertTrue(tap(d, R.string.remindmelater));
		assertEquals(0, app.prefs.getLong("launch_count", -1));
		assertEquals(first, app.prefs.getLong("date_firstlaunch", 0));
		// Setting the count to 29 again makes the next resume prompt once more, with a new dialog.
		app.prefs.edit().putLong("launch_count", 29).commit();
		c.pause().resume();
		Dialog rate = ShadowDialog.getLatestDialog();
		assertNotSame(d, rate);
		// The rate button opens the store page of the free package.
		assertTrue(tap(rate, R.string.ratethisapp));
		assertEquals("https://play.google.com/store/apps/details?id=com.milenex.ref.grkodrus.free",
				shadowOf(c.get()).getNextStartedActivity().getDataString());
		c.pause().resume();
		// Once the user has chosen to rate, a further resume shows no new dialog: the latest
		// dialog is still the old one, now hidden.
		assertSame(rate, ShadowDialog.getLatestDialog());
		assertFalse(rate.isShowing());
	}

	@Test
	public void paidBuildPastBothWindowsShowsUnlicensedDialog() throws Exception {
		AppFixture.app().isFree = false;
		// The last licence check is 22 days back and the install 4 days back, which the test
		// expects to be past both windows.
		age(22, 4);
		MainActivity m = AppFixture.startMain();
		// In the paid build the ads layout is hidden.
		assertEquals(View.GONE, m.adsLayout.getVisibility());
		Dialog d = ShadowDialog.getLatestDialog();
		assertTrue(d.isShowing());
		// The buy button opens the store link and finishes the activity.
		assertTrue(tap(d, R.string.buy_button));
		assertEquals(STORE, shadowOf(m).getNextStartedActivity().getDataString());
		assertTrue(m.isFinishing());
	}

	@Test
	public void speakButtonSpeaksCasewordOnDeviceEngineAndStops() throws Exception {
		// the engine's Greek voice; the shadow answers LANG_COUNTRY_AVAILABLE for el_GR then
		ShadowTextToSpeech.addLanguageAvailability(new Locale("el", "GR", "POSIX"));
		MainActivity m = AppFixture.startMain();
		// The shadow's last engine is the one MainActivity created, and calling onInit with
		// SUCCESS completes its setup by hand.
		ShadowTextToSpeech engine = shadowOf(ShadowTextToSpeech.getLastTextToSpeechInstance());
		engine.getOnInitListener().onInit(TextToSpeech.SUCCESS);
		HeaderLayout h = openArticle(m, "σπίτι");
		assertEquals(View.VISIBLE, h.speechButton.getVisibility());
		h.speechButton.performClick();
		assertEquals("σπίτι", engine.getLastSpokenText());
		// The locale was registered as el_GR with the POSIX variant, yet the engine's language is
		// expected to be plain el_GR.
		assertEquals(new Locale("el", "GR"), engine.getCurrentLanguage());
		// One main-looper task runs between the taps, after which the second tap is expected to
		// stop the speech instead of speaking again.
		shadowOf(Looper.getMainLooper()).runOneTask();
		h.speechButton.performClick();
		assertTrue(engine.isStopped());
		// Only the first tap produced an utterance.
		assertEquals(1, engine.getSpokenTextList().size());
	}

	@Test
	public void remoteVoicePlaysRequestUrlOrToastsOffline() throws Exception {
		MainActivity m = AppFixture.startMain();
		MyApplication app = AppFixture.app();
		HeaderLayout h = openArticle(m, "дом");
		// The request URL is built from the API url, the key, the URL-encoded word, a fixed device
		// type, action and voice, and meta. Meta is Base64 of the model and SDK, URL-encoded
		// because Base64 output can contain +, / and =.
		String url = ApiConfig.getApiUrl(app) + "?apikey=YOUR_SPEECH_API_KEY&text=" + URLEncoder.encode("дом", "UTF-8")
				+ "&deviceType=android&action=convert&voice=rurussianfemale&meta="
				+ URLEncoder.encode(Base64.encodeToString(("model=" + Build.MODEL + "&sdk=" + Build.VERSION.SDK_INT).getBytes(), Base64.NO_WRAP), "UTF-8");
		// The shadow player gets a 5000 ms clip for exactly that URL, so it plays only if the app
		// requests that URL.
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(url), new ShadowMediaPlayer.MediaInfo(5000, 0));
		AudioManager audio = app.getSystemService(AudioManager.class);
		// The music stream is muted, and manageVolume lets the speech path change the volume.
		audio.setStreamVolume(AudioManager.STREAM_MUSIC, 0, 0);
		ApiConfig.manageVolume = true;
		try {
			h.speechButton.performClick();
			assertNull(ShadowToast.getTextOfLatestToast());
			// a muted stream is raised to half for the speech and muted again when it ends
			assertEquals(audio.getStreamMaxVolume(AudioManager.STREAM_MUSIC) / 2, audio.getStreamVolume(AudioManager.STREAM_MUSIC));
			h.speechButton.performClick();
			// A tap while the clip is still playing shows err_sdkbusy instead of starting a second
			// clip.
			assertEquals(app.getString(R.string.err_sdkbusy), ShadowToast.getTextOfLatestToast());
			// 6000 ms runs past the end of the 5000 ms clip, after which the stream must be muted
			// again.
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(6000));
			assertEquals(0, audio.getStreamVolume(AudioManager.STREAM_MUSIC));
		} finally {
			// The static flag is reset even when an assertion fails, so that later tests start
			// without volume handling.
			ApiConfig.manageVolume = false;
		}
		// With no active network, the remote voice only shows the no_internet_connection toast.
		shadowOf(app.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(null);
		h.speechButton.performClick();
		assertEquals(app.getString(R.string.no_internet_connection), ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void rotateKeepsStartedPanelOverZeroAndTiesToLowerIndex() throws Exception {
		MyApplication app = ads("");
		MainActivity m = AppFixture.startMain();
		BannerManager b = app.bannerManager;
		View first = shown(m);
		// After its flags are reset, panel 2 is no longer started, so the next rotation keeps the
		// panel already on screen.
		b.banners.get(2).resetFlags();
		pass(b, b.rotateInterval);
		assertSame(first, shown(m));
		// With MobFoxWeight reloaded as 0 and panel 2 started again, rotation must still keep the
		// first view.
		app.prefs.edit().putInt("MobFoxWeight", 0).commit();
		b.loadPreferences();
		b.banners.get(2).start();
		pass(b, b.rotateInterval);
		assertSame(first, shown(m));
	}

	@Test
	public void admobPanelOnScreenStays() throws Exception {
		// A non-empty AdmobID adds one more panel, so index 3 exists and must already be started.
		MyApplication app = ads("ad");
		MainActivity m = AppFixture.startMain();
		BannerManager b = app.bannerManager;
		assertTrue(b.banners.get(3).started);
		pass(b, b.rotateInterval);
		PanelHolder admob = b.banners.get(1);
		assertSame(admob.admobBanner.adView, shown(m));
		// turned to portrait: the Admob panel on screen is kept, not rebuilt under it
		Configuration portrait = new Configuration(m.getResources().getConfiguration());
		portrait.orientation = Configuration.ORIENTATION_PORTRAIT;
		m.onConfigurationChanged(portrait);
		pass(b, b.rotateInterval);
		// After the next interval, the same holder must be at currentBanner, with the same adView
		// shown.
		assertSame(admob, b.banners.get(b.currentBanner));
		assertSame(admob.admobBanner.adView, shown(m));
	}

	@Test
	public void recreatingAnIdlePanelBelowTheShownOneKeepsIt() throws Exception {
		MyApplication app = ads("");
		MainActivity m = AppFixture.startMain();
		BannerManager b = app.bannerManager;
		// After one interval, panel 2 is the one shown.
		pass(b, b.rotateInterval);
		PanelHolder shownPanel = b.banners.get(2);
		assertSame(shownPanel.getView(), shown(m));
		PanelHolder idle = b.banners.get(1);
		// Panel 1 is made idle, with its pause dated recreateDelay back, and the shown panel's
		// stop is dated more than refreshDelay back.
		idle.resetFlags();
		idle.pauseTime -= b.recreateDelay;
		shownPanel.stopTime -= b.refreshDelay + 1000;
		// Calls rotate() directly: the idle panel is dropped from the list, while the shown panel
		// stays at currentBanner.
		b.rotate();
		assertFalse(b.banners.contains(idle));
		assertSame(shownPanel, b.banners.get(b.currentBanner));
		// the shown panel, alone in the running, stays without a fade out and in
		assertFalse(b.switching);
	}

	@Test
	public void checkAndRecreateWaitsItsDelays() throws Exception {
		MyApplication app = ads("");
		MainActivity m = AppFixture.startMain();
		BannerManager b = app.bannerManager;
		PanelHolder old = b.banners.get(1);
		PanelHolder next = b.banners.get(2);
		// The old panel's start is dated recreateDelayStarted back, so after one interval the next
		// panel is shown and has moved up to index 1, and the old one is gone.
		old.startTime -= b.recreateDelayStarted;
		pass(b, b.rotateInterval);
		assertSame(next.getView(), shown(m));
		assertEquals(1, b.banners.indexOf(next));
		assertFalse(b.banners.contains(old));
		PanelHolder paused = b.banners.get(2);
		// The paused panel stays for 1000 ms less than recreateDelayPaused; once 2000 ms more have
		// passed, 1000 ms past the delay, it is replaced.
		paused.pause();
		pass(b, b.recreateDelayPaused - 1000);
		assertSame(paused, b.banners.get(2));
		pass(b, 2000);
		assertFalse(b.banners.contains(paused));
		// After both replacements, the list has the same modes as at start.
		assertEquals("[0, 5, 5]", modes(b));
	}

	@Test
	public void trialWindowsAndQuit() throws Exception {
		MyApplication app = AppFixture.app();
		app.isFree = false;
		// Last check 20 days back and install 30 days back: starting the activity shows no dialog.
		age(20, 30);
		MainActivity m = AppFixture.startMain();
		assertNull(ShadowDialog.getLatestDialog());
		LicenseManager licence = m.licenseManager;
		// With the last check 22 days back, a 2-day-old install is valid and a 3-day-old one is
		// not. A check 21 days back does not save an install 30 days old.
		age(22, 2);
		assertTrue(licence.isTrialValid());
		age(22, 3);
		assertFalse(licence.isTrialValid());
		age(21, 30);
		assertFalse(licence.isTrialValid());
		// A last check dated in the future counts as valid.
		app.prefs.edit().putLong("lastlicensecheck", System.currentTimeMillis() + DAY).commit();
		assertTrue(licence.isTrialValid());
		// With no stored check, the trial is valid, and the call stores a positive check time.
		app.prefs.edit().remove("lastlicensecheck").commit();
		assertTrue(licence.isTrialValid());
		assertTrue(app.prefs.getLong("lastlicensecheck", 0) > 0);
		licence.showUnlicensedDialog();
		// Quit finishes the activity without starting any other.
		assertTrue(tap(ShadowDialog.getLatestDialog(), R.string.quit_button));
		assertTrue(m.isFinishing());
		assertNull(shadowOf(m).getNextStartedActivity());
	}

	@Test
	public void speechChoosesEngineLocaleThenVoice() throws Exception {
		// The shadow engine offers Greek (el_GR) and Russian.
		ShadowTextToSpeech.addLanguageAvailability(new Locale("el", "GR", "POSIX"));
		ShadowTextToSpeech.addLanguageAvailability(new Locale("ru"));
		MainActivity m = AppFixture.startMain();
		MyApplication app = AppFixture.app();
		TextToSpeaker tts = m.speaker;
		// Before the engine's init, no local locale is available.
		assertNull(tts.getLocale(1));
		shadowOf(ShadowTextToSpeech.getLastTextToSpeechInstance()).getOnInitListener().onInit(TextToSpeech.SUCCESS);
		// After init, slot 0 gets el_GR and slot 2 stays null even though Russian was registered;
		// slots 1 and 2 have names for the remote voice.
		assertEquals(new Locale("el", "GR"), tts.getLocale(0));
		assertNull(tts.getLocale(2));
		assertEquals("eurgreekfemale", tts.getVoiceName(1));
		assertEquals("rurussianfemale", tts.getVoiceName(2));
		// With isReference set, slot 1 reports no speech, and speaking shows the ttsnotinit toast.
		app.isReference = true;
		assertFalse(tts.isSpeechAvailable(1));
		tts.speak("σπίτι", 1, null, true);
		assertEquals(app.getString(R.string.ttsnotinit), ShadowToast.getTextOfLatestToast());
	}


	/** Ad ids as the server's info leaves them (MoPub lacks its 728 id), installed two days ago. */
	private static MyApplication ads(String admobId) {
		MyApplication app = AppFixture.app();
		app.prefs.edit().putString("AdmobID", admobId).putString("MopubID320", "mp")
				.putString("MobFoxID", "mf").putInt("MobFoxWeight", 2).commit();
		installed(System.currentTimeMillis() - 2 * DAY);
		return app;
	}

	/** As if ms passed: the panels' times move back by ms and the main looper runs that long. */
	private static void pass(BannerManager b, long ms) {
		// Every panel's times move back by ms, since the panels measure their delays from these
		// times.
		for (PanelHolder p : b.banners) {
			p.stopTime -= ms;
			p.startTime -= ms;
			p.pauseTime -= ms;
		}
		// Then the main looper runs for ms, so that any rotation posted for that span fires.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
	}

	/**
	 * Lists each panel's mode in list order, for example "[0, 5, 5]", so that a whole lineup can
	 * be compared as one string.
	 */
	private static String modes(BannerManager b) {
		List<Integer> modes = new ArrayList<>();
		for (PanelHolder p : b.banners) {
			modes.add(p.mode);
		}
		return modes.toString();
	}

	private static View shown(MainActivity m) {
		// Fails unless exactly one ad view is in adsLayout.
		assertEquals(1, m.adsLayout.getChildCount());
		return m.adsLayout.getChildAt(0);
	}

	/** The last allowed licence check and the install lie this many days back. */
	private static void age(long lastCheckDays, long installDays) {
		MyApplication app = AppFixture.app();
		long now = System.currentTimeMillis();
		app.prefs.edit().putLong("lastlicensecheck", now - lastCheckDays * DAY).commit();
		installed(now - installDays * DAY);
	}

	private static void installed(long time) {
		MyApplication app = AppFixture.app();
		// Robolectric's mutable package info lets a test set firstInstallTime directly.
		shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).firstInstallTime = time;
	}

	private static HeaderLayout openArticle(MainActivity m, String word) {
		ListLayout list = m.pagerAdapter.readers.get(0).listLayout;
		list.header.searchEdit.setText(word);
		AppFixture.idle();
		// Clicks the first result row, and then reads the header of the article at
		// pagerAdapter.currentIndex.
		list.listView.performItemClick(list.listView.getAdapter().getView(0, null, list.listView), 0, 0);
		AppFixture.idle();
		return m.pagerAdapter.readers.get(m.pagerAdapter.currentIndex).articleLayout.header;
	}

	private static boolean tap(Dialog d, int text) {
		// Searches the dialog's whole decor view for a button labelled with the given string
		// resource.
		return tap(d.getWindow().getDecorView(), d.getContext().getString(text));
	}

	/**
	 * Depth-first search that clicks the first Button whose text matches exactly and returns what
	 * performClick returns; false if no button matches.
	 */
	private static boolean tap(View v, String text) {
		if (v instanceof Button && ((Button) v).getText().toString().equals(text)) {
			return v.performClick();
		}
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				if (tap(((ViewGroup) v).getChildAt(i), text)) {
					return true;
				}
			}
		}
		return false;
	}
}
