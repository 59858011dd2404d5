/*
 * Robolectric tests for the dictionary download screen. Before each test, setUp starts a local
 * DictionaryServer and publishes its base URL in the "dictserver" system property, which the tests
 * expect the app to read. The tests launch DbDownloadActivity and press its install button, and
 * they do not assert until the background work is done. For that, loaded() polls until infoLoaded
 * is set and started() polls until another activity is started. The tests cover the info lines
 * shown before install, a full install that opens MainActivity, cancelling and then resuming with
 * a Range request, a zip entry that points outside its folder, info parsing, and the ad settings
 * that reach BannerManager.
 */
package com.milenex.ref.grkodrus.free;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.os.Environment;
import android.view.View;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;

import dictserver.DictionaryServer;

@RunWith(RobolectricTestRunner.class)
public class DownloadJobsTest {

	/**
	 * One application instance from the fixture, whose prefs and resources are shared by all tests
	 * in the class.
	 */
	private final MyApplication app = AppFixture.app();
	private DictionaryServer server;

	@Before
	public void setUp() throws Exception {
		// External storage must read as mounted, because the info test expects an SD-card
		// free-space line and a dbPath under getExternalFilesDir.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		// The server is built with port 0, and its actual address is read back afterwards through
		// baseUrl().
		server = new DictionaryServer(0, app.getString(R.string.appfolder), app.getString(R.string.appid));
		// Set before any activity is launched, so the first info load already goes to this server.
		System.setProperty("dictserver", server.baseUrl());
	}

	@After
	public void tearDown() {
		// Stops the server so that a later test does not find the previous one still running.
		server.stop();
	}

	/**
	 * Blocks until the activity's background info load sets infoLoaded, then returns the same
	 * activity so that calls can be chained.
	 */
	private static DbDownloadActivity loaded(DbDownloadActivity a) throws InterruptedException {
		AppFixture.waitUntil(() -> a.infoLoaded);
		return a;
	}

	private static DbDownloadActivity launcher() throws InterruptedException {
		// setup() takes the activity through create, start, resume and visible, and loaded() then
		// waits for the info.
		return loaded(Robolectric.buildActivity(DbDownloadActivity.class).setup().get());
	}

	private static String text(TextView v) {
		return v.getText().toString();
	}

	/**
	 * Polls with peek, which does not remove the intent, and then takes the intent with
	 * getNextStartedActivity once one is there.
	 */
	private static Intent started(DbDownloadActivity a) throws InterruptedException {
		AppFixture.waitUntil(() -> shadowOf(a).peekNextStartedActivity() != null);
		return shadowOf(a).getNextStartedActivity();
	}

	@Test
	public void infoShowsVolumeFreeSpaceTargetAndWifiAdvice() throws Exception {
		// a device without Wi-Fi hardware, online over mobile data
		shadowOf(app.getSystemService(ConnectivityManager.class)).setNetworkInfo(ConnectivityManager.TYPE_WIFI, null);
		// With the fixture's closed server, the first load is expected to end in copydberror, with
		// the install-to line and the volume line hidden.
		AppFixture.closedServer();
		ActivityController<DbDownloadActivity> c = Robolectric.buildActivity(DbDownloadActivity.class).setup();
		DbDownloadActivity a = c.get();
		AppFixture.waitUntil(() -> text(a.statusText).equals(a.getString(R.string.copydberror)));
		assertEquals(View.GONE, a.installToText.getVisibility());
		assertEquals(View.GONE, a.downloadVolText.getVisibility());

		// 15728640 / 1048576 = 15.0, which is the MB figure expected in the volume line after the
		// reload.
		server.settings.put("dictdbzipsize", "15728640");
		System.setProperty("dictserver", server.baseUrl());
		// The pause and resume cycle makes the activity load the info again, this time from the
		// live server.
		c.pause().resume();
		loaded(a);
		assertEquals(a.getString(R.string.downloadvolume) + " 15.0 " + a.getString(R.string.mb), text(a.downloadVolText));
		assertEquals(View.VISIBLE, a.mbFreeSdCardText.getVisibility());
		assertTrue(text(a.mbFreeSdCardText).endsWith(" " + a.getString(R.string.mbfree)));
		assertTrue(text(a.mbFreePhoneMemText).endsWith(" " + a.getString(R.string.mbfree)));
		assertEquals(a.getString(R.string.installtosdcard), text(a.installToText));
		assertEquals(View.VISIBLE, a.installToText.getVisibility());
		assertEquals(a.getExternalFilesDir(null).getAbsolutePath(), a.dbPath);
		// There is no Wi-Fi network, only mobile data, so the advice line asks the user to switch
		// to Wi-Fi, and the error status is cleared.
		assertEquals(a.getString(R.string.installswitchwifi), text(a.recommendWifiText));
		assertEquals("", text(a.statusText));
	}

	@Test
	public void installOpensMainWhereSearchFindsSampleWord() throws Exception {
		DbDownloadActivity a = launcher();
		// The click runs the download and unpacking in the background; started() returns only once
		// that work has opened MainActivity.
		a.installButton.performClick();
		Intent intent = started(a);
		assertEquals(MainActivity.class.getName(), intent.getComponent().getClassName());
		// A finished install stores dbPath in prefs, leaves a non-empty dict.db and a fav.db in
		// that folder, and deletes the downloaded zip.
		assertEquals(a.dbPath, app.prefs.getString("dbpath", ""));
		assertTrue(new File(a.dbPath, "dict.db").length() > 0);
		assertTrue(new File(a.dbPath, "fav.db").exists());
		assertFalse(new File(a.dbPath, "dict.db.zip").exists());

		// The intent started by the download screen is reused, so MainActivity opens just as it
		// would after an install.
		MainActivity main = Robolectric.buildActivity(MainActivity.class, intent).setup().get();
		AppFixture.idle();
		ListLayout list = main.pagerAdapter.readers.get(0).listLayout;
		list.header.searchEdit.setText("γάτα");
		AppFixture.idle();
		assertEquals("[γάτα]", list.titles.toString());
	}

	@Test
	public void cancelKeepsPartialZipAndNextInstallResumesIt() throws Exception {
		DbDownloadActivity a = launcher();
		// The full zip size from the server settings is the upper bound for the partial file
		// checked below.
		int zipSize = Integer.parseInt(server.settings.get("dictdbzipsize"));
		// A 100 ms pause on the server keeps the download running long enough for the second tap
		// to cancel it partway.
		server.pauseMs = 100;
		a.installButton.performClick();
		AppFixture.waitUntil(() -> a.bytesDownloaded > 0);
		// A second tap on the same button cancels the running install.
		a.installButton.performClick();
		// the tap returns at once; the screen resets when the task has stopped
		assertFalse(a.installButton.isEnabled());
		AppFixture.waitUntil(() -> text(a.statusText).equals(a.getString(R.string.cancelled)));
		assertEquals(a.getString(R.string.install), text(a.installButton));
		assertTrue(a.installButton.isEnabled());
		// The partial zip stays on disk, strictly larger than 0 and smaller than the full size.
		long partial = new File(a.dbPath, "dict.db.zip").length();
		assertTrue(partial > 0 && partial < zipSize);
		AppFixture.idle();
		// Even after idling, the cancelled task must not have opened any activity.
		assertNull(shadowOf(a).peekNextStartedActivity());

		// With the pause removed, the next install must resume the download: a 1000-byte partial
		// file gives the request header "bytes=1000-".
		server.pauseMs = 0;
		a.installButton.performClick();
		started(a);
		assertEquals("bytes=" + partial + "-", server.lastRange);
		assertTrue(new File(a.dbPath, "dict.db").length() > 0);
		assertEquals(a.dbPath, app.prefs.getString("dbpath", ""));
	}

	@Test
	public void zipEntryOutsideFolderFailsAndBadInfoZeroesSizes() throws Exception {
		// The served zip holds a single entry, "../evil.db", whose path leads one folder above
		// dbPath.
		server.serveZip(DictionaryServer.zip("../evil.db", new byte[] {1, 2, 3}));
		DbDownloadActivity a = launcher();
		a.installButton.performClick();
		// The install must end in copydberror, with no zip left, no file written in the parent
		// folder, no activity started, and dbpath unset.
		AppFixture.waitUntil(() -> text(a.statusText).equals(a.getString(R.string.copydberror)));
		File dir = new File(a.dbPath);
		assertFalse(new File(dir, "dict.db.zip").exists());
		assertFalse(new File(dir.getParentFile(), "evil.db").exists());
		assertNull(shadowOf(a).peekNextStartedActivity());
		assertEquals("", app.prefs.getString("dbpath", ""));

		// The DictionaryUpdater the screen loaded with still holds the sizes from the good info.
		DictionaryUpdater info = a.dbInfo;
		assertTrue(info.dbSize > 0 && info.dbZipSize > 0);
		server.infoText = "not xml";
		// When the info text cannot be parsed, loadDictInfo returns false and resets the version
		// and all three sizes, so the four values must add up to 0.
		assertFalse(info.loadDictInfo());
		assertEquals(0, (int) info.dbVersion + info.dbSize + info.dbZipSize + info.imagesSize);
	}

	@Test
	public void mainResumeUpdateGivesBannerManagerServerAdSettings() throws Exception {
		// The server info carries ad ids and weights, and the update MainActivity runs on resume
		// must copy them into the shared BannerManager.
		server.settings.put("admobidandroid", "job-admob");
		server.settings.put("mopubid320android", "job-mopub320");
		server.settings.put("mobfoxidandroid", "job-mobfox");
		server.settings.put("admobweight", "7");
		server.settings.put("mopubweight", "5");
		server.settings.put("mobfoxweight", "3");
		// With a dictionary already installed, MainActivity opens directly, without going through
		// the download screen.
		AppFixture.installDictionary();
		Robolectric.buildActivity(MainActivity.class).setup();
		BannerManager banners = app.bannerManager;
		// The MobFox id arriving serves as the signal that the update has reached the banners; the
		// other ids and weights are then checked.
		AppFixture.waitUntil(() -> "job-mobfox".equals(banners.mobFoxId));
		assertEquals("job-admob", banners.admobId);
		assertEquals("job-mopub320", banners.mopubId320);
		assertEquals(7, banners.admobWeight);
		assertEquals(5, banners.mopubWeight);
		assertEquals(3, banners.mobFoxWeight);
	}

	@Test
	public void parseDictInfoKeepsEarlierValuesOnMissingOrBadNumbers() {
		SharedPreferences prefs = app.prefs;
		// Earlier values stored in prefs, which missing or invalid entries in the info must not
		// overwrite.
		prefs.edit().putInt("AdmobWeight", 9).putString("AdmobID", "old").commit();
		DictionaryUpdater info = new DictionaryUpdater(app);
		info.dbVersion = 3;
		info.dbSize = 100;
		info.dbZipSize = 50;
		info.imagesSize = 4;
		// Trace: "x2" is not a number, so dbVersion stays 3. dictdbsize 200 replaces 100.
		// dictdbzipsize is absent, so 50 stays. An empty imagessize keeps 4. admobweight "many"
		// keeps the stored 9, no admob id keeps "old", and mobfoxweight 4 is stored.
		info.parseDictInfo("<?xml version=\"1.0\" encoding=\"utf-8\"?><resources>"
				+ "<string name=\"dbversion\">x2</string><string name=\"dictdbsize\">200</string>"
				+ "<string name=\"imagessize\"></string><string name=\"admobweight\">many</string>"
				+ "<string name=\"mobfoxweight\">4</string></resources>");
		assertEquals(3, (int) info.dbVersion);
		assertEquals(200, (int) info.dbSize);
		assertEquals(50, (int) info.dbZipSize);
		assertEquals(4, (int) info.imagesSize);
		assertEquals(9, prefs.getInt("AdmobWeight", 0));
		assertEquals("old", prefs.getString("AdmobID", ""));
		assertEquals(4, prefs.getInt("MobFoxWeight", 0));
	}
}
