/*
 * Robolectric tests that drive MainActivity and its settings, about and reference screens through
 * real clicks and taps, then check view state, saved preferences, the article HTML handed to the
 * WebView and the favourites database. Most tests begin with startOverSample, so the app starts
 * over the sample dictionary with the download server closed, and start() must run before any
 * helper that reads main. Pages are reached through pagerAdapter.readers by level: in the default
 * mode a tapped row opens its article on the next level, while advanced mode shows it beside the
 * list on the same page.
 */
package com.milenex.ref.grkodrus.free;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.SystemClock;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class SettingsAndModesTest {

	/**
	 * Set by start(); null until then, so every helper below needs start() to have run.
	 */
	private ActivityController<MainActivity> controller;
	private MainActivity main;

	private void start() {
		// setup() takes the activity through create, start and resume before the test sees it.
		controller = Robolectric.buildActivity(MainActivity.class).setup();
		AppFixture.idle();
		main = controller.get();
	}

	/**
	 * The server and dictionary are prepared before start() so MainActivity finds them while it is
	 * being built.
	 */
	private void startOverSample() throws Exception {
		AppFixture.closedServer();
		AppFixture.installDictionary();
		start();
	}

	private ReaderController reader(int level) {
		return main.pagerAdapter.readers.get(level);
	}

	private ListLayout list(int level) {
		return reader(level).listLayout;
	}

	/**
	 * Typing into the level 0 search field is what runs the search; callers read list(0) only
	 * after this returns.
	 */
	private void search(String text) {
		list(0).header.searchEdit.setText(text);
		AppFixture.idle();
	}



	/**
	 * Compares the resource id the drawable was made from, so the test can tell which icon a
	 * button shows.
	 */
	private static int iconOf(ImageButton button) {
		return shadowOf(button.getDrawable()).getCreatedFromResId();
	}

	private static String html(WebView web) {
		return shadowOf(web).getLastLoadDataWithBaseURL().data;
	}

	/**
	 * Opens the side menu, taps a row, and returns the activity intent that tap started, or null
	 * if it started none.
	 */
	private Intent menuRow(int position) {
		AppFixture.click(main.menuButton);
		AppFixture.tap(main.sideMenuList, position);
		return shadowOf(main).getNextStartedActivity();
	}

	/**
	 * Positions are zero-based on the latest dialog's list; the settings test expects pick(7) to
	 * save theme 8.
	 */
	private static void pick(int position) {
		ListView items = ShadowAlertDialog.getLatestAlertDialog().getListView();
		AppFixture.tap(items, position);
	}

	/**
	 * The result of moveToFirst is not checked, so call this only once that level has a state row;
	 * the flag comes back as the text "1" or "0".
	 */
	private static String fullScreenState(int level) {
		Cursor c = AppFixture.app().database.favDb.rawQuery(
				"SELECT articlefullscreen FROM state WHERE level = ?", new String[]{String.valueOf(level)});
		c.moveToFirst();
		String value = c.getString(0);
		c.close();
		return value;
	}

	/**
	 * Two 20 ms down/up pairs whose downs are 100 ms apart; i & 2 picks each event's down time, 0
	 * for events 0 and 1 and 100 for events 2 and 3, so each UP shares the down time of its own
	 * DOWN.
	 */
	private static void doubleTap(View view) {
		long t = SystemClock.uptimeMillis();
		int[] actions = {MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP, MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP};
		long[] at = {0, 20, 100, 120};
		for (int i = 0; i < 4; i++) {
			view.dispatchTouchEvent(MotionEvent.obtain(t + at[i & 2], t + at[i], actions[i], 10, 10, 0));
		}
		AppFixture.idle();
	}

	@Test
	public void settingsSaveAtOnceAndMainRebuildsPages() throws Exception {
		startOverSample();
		search("σπίτι");
		AppFixture.tap(list(0).listView, 0);
		WebView web = reader(1).articleLayout.webView;
		// Before any change the article uses white 12pt text, the baseline the later check differs
		// from.
		assertTrue(html(web).contains("color:#ffffff; font-size: 12pt"));

		Intent intent = menuRow(main.leftDrawerController.settingsIndex);
		assertEquals(SettingsActivity.class.getName(), intent.getComponent().getClassName());
		// Main is paused as it would be behind the settings screen, so the resume below is where
		// it must take up the new settings.
		controller.pause();
		SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class, intent).setup().get();
		SharedPreferences prefs = AppFixture.app().prefs;
		AppFixture.click(settings.themeText);
		pick(7);
		assertEquals(8, prefs.getInt(ThemeSettings.KEY_THEME, 0));
		// The settings screen's own icon changes at once, as soon as the theme is picked.
		assertEquals(R.drawable.ic_home_black_36dp, iconOf(settings.homeButton));
		AppFixture.click(settings.sizeText);
		pick(5);
		// Picking position 5 stores 24; after the resume the article shows 18pt.
		assertEquals(24f, prefs.getFloat(ThemeSettings.KEY_TEXT_SIZE, 0), 0);
		AppFixture.click(settings.fontText);
		// Each of these clicks turns its flag from false to true.
		assertTrue(prefs.getBoolean(ThemeSettings.KEY_CUSTOM_FONT, false));
		AppFixture.click(settings.titleText);
		assertTrue(prefs.getBoolean(ThemeSettings.KEY_ADVANCED, false));

		controller.resume();
		AppFixture.idle();
		// After resume the page already shown is rebuilt with the custom font, the new colour and
		// the new size.
		assertTrue(html(web).contains("font-family: 'Code2000'; color:#212121; font-size: 18pt"));
		assertEquals(0xFF616161, list(0).emptyText.getCurrentTextColor());
		assertEquals(R.drawable.ic_home_black_36dp, iconOf(main.homeButton));
	}

	@Test
	public void aboutClosesAndSendsPrivacyLink() throws Exception {
		startOverSample();
		Intent intent = menuRow(main.leftDrawerController.aboutIndex);
		assertEquals(AboutActivity.class.getName(), intent.getComponent().getClassName());
		AboutActivity about = Robolectric.buildActivity(AboutActivity.class, intent).setup().get();
		assertFalse(about.forwardButton.isEnabled());
		AppFixture.click(about.privacyPolicyButton);
		Intent link = shadowOf(about).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, link.getAction());
		// Only the scheme's start is checked, so http and https links both pass.
		assertTrue(link.getData().getScheme().startsWith("http"));
		AppFixture.click(about.homeButton);
		assertTrue(about.isFinishing());
		// The first screen is finishing, so a fresh one is built to test the back button.
		about = Robolectric.buildActivity(AboutActivity.class, intent).setup().get();
		AppFixture.click(about.backButton);
		assertTrue(about.isFinishing());
	}

	@Test
	public void advancedModeShowsArticleBesideList() throws Exception {
		// Stored before start so MainActivity is built in advanced mode.
		AppFixture.app().prefs.edit().putBoolean(ThemeSettings.KEY_ADVANCED, true).commit();
		startOverSample();
		search("σπίτι");
		AppFixture.tap(list(0).listView, 0);
		ReaderController first = reader(0);
		// The tap adds no page: the article opens on page 0 next to its list.
		assertEquals(1, main.pagerAdapter.readers.size());
		assertEquals(View.VISIBLE, first.articleLayout.getVisibility());
		assertEquals(View.VISIBLE, first.listLayout.getVisibility());
		assertEquals(View.VISIBLE, first.articleLayout.header.fullScreenButton.getVisibility());
		assertEquals(View.VISIBLE, first.articleLayout.header.closeArticleButton.getVisibility());

		// the history page has a state row for saveArticle to update
		AppFixture.click(main.histButton);
		ReaderController r = reader(1);
		AppFixture.tap(r.listLayout.listView, 0);
		HeaderLayout header = r.articleLayout.header;
		AppFixture.click(header.fullScreenButton);
		// Full screen slides the list out, swaps the icon and stores "1" for level 1; a double tap
		// on the article undoes all three.
		assertTrue(r.listSlidOut);
		assertEquals(View.GONE, r.listLayout.getVisibility());
		assertEquals(R.drawable.ic_fullscreen_exit_white_36dp, iconOf(header.fullScreenButton));
		assertEquals("1", fullScreenState(1));
		doubleTap(r.articleLayout.webView);
		assertFalse(r.listSlidOut);
		assertEquals(View.VISIBLE, r.listLayout.getVisibility());
		assertEquals(R.drawable.ic_fullscreen_white_36dp, iconOf(header.fullScreenButton));
		assertEquals("0", fullScreenState(1));
		AppFixture.click(header.closeArticleButton);
		assertEquals(View.GONE, r.articleLayout.getVisibility());

		// first is the reader kept from before the change, so the new weight must be applied to
		// the existing layout.
		assertEquals(1.5f, ((LinearLayout.LayoutParams) first.articleLayout.getLayoutParams()).weight, 0);
		RuntimeEnvironment.setQualifiers("+land");
		controller.configurationChange(AppFixture.app().getResources().getConfiguration());
		assertEquals(2.0f, ((LinearLayout.LayoutParams) first.articleLayout.getLayoutParams()).weight, 0);
	}

	@Test
	public void referenceModeBrowsesSectionsAndPath() throws Exception {
		// Set before start() so the first page is built as a reference browser.
		AppFixture.app().isReference = true;
		AppFixture.closedServer();
		File dir = AppFixture.installDictionary();
		// a section word sharing a prefix with articles, so one search finds both
		SQLiteDatabase db = SQLiteDatabase.openDatabase(new File(dir, "dict.db").getPath(), null, 0);
		db.execSQL("INSERT INTO structwords VALUES (?, ?)", new Object[]{7, "καλά"});
		db.execSQL("INSERT INTO structwordsindex VALUES (?, ?)", new Object[]{7, 1});
		// Closed before start() so the app opens a file that already holds the new rows.
		db.close();
		start();
		String greek = "Ελληνικά – Русский";
		String russian = "Русский – Ελληνικά";
		assertEquals(Arrays.asList("Λέξεις και φράσεις · Слова и фразы"), list(0).titles);
		assertEquals(View.GONE, list(0).header.dirLayoutButton.getVisibility());
		ViewGroup content = main.findViewById(android.R.id.content);
		// Reference mode adds no FloatingActionButton to the content view.
		for (int i = 0; i < content.getChildCount(); i++) {
			assertFalse(content.getChildAt(i) instanceof FloatingActionButton);
		}
		search("καλ");
		// The section title sorts ahead of the matching articles.
		assertEquals(Arrays.asList(greek, "καλή νύχτα", "καλημέρα", "καλησπέρα", "καλός"), list(0).titles);
		// Clearing the search brings back the section list before row 0 is tapped.
		search("");
		AppFixture.tap(list(0).listView, 0);
		assertEquals(Arrays.asList(greek, russian), list(1).titles);
		AppFixture.tap(list(1).listView, 0);
		assertEquals("γάτα", list(2).titles.get(0));
		// Each tap opens one level deeper, so the article lands on level 3.
		AppFixture.tap(list(2).listView, 0);

		ArticleLayout article = reader(3).articleLayout;
		HeaderLayout header = article.header;
		assertEquals(View.VISIBLE, header.pathLayout.getVisibility());
		assertEquals("γάτα", header.pathTextView.getText().toString());
		assertEquals(View.GONE, header.speechButton.getVisibility());
		AppFixture.click(header.pathMenuButton);
		// Called by hand to move the drawer's slide on, as no frames are drawn in the test.
		main.rightSlideHolder.computeScroll();
		assertTrue(main.rightSlideHolder.isDrawerVisible(Gravity.END));
		// The path runs from the root to the section holding the article.
		assertEquals(Arrays.asList("Ελληνορωσικό λεξικό", "Λέξεις και φράσεις · Слова и фразы", greek),
				main.rightDrawerController.menuItems);
		AppFixture.tap(main.pathMenuList, 1);
		// Tapping a path item opens that section on a new page, level 4, rather than going back.
		assertEquals(4, main.pagerAdapter.currentIndex.intValue());
		assertEquals(Arrays.asList(greek, russian), list(4).titles);
	}

	@Test
	public void loadColorsTakesChosenThemeOrDefault() {
		MyApplication app = AppFixture.app();
		ThemeManager theme = new ThemeManager(new ThemeSettings(app));
		// The constructor loads colours at once, so with no theme stored the default theme
		// applies.
		assertEquals(R.color.darkblue_primary, theme.primaryColor);
		assertTrue(theme.lightSearchIcons);
		app.prefs.edit().putInt(ThemeSettings.KEY_THEME, 3).commit();
		// A stored change is taken up only when loadColors is called again.
		theme.loadColors();
		assertEquals(R.color.oldgreen_primary, theme.primaryColor);
		assertEquals(R.color.oldgreen_top_text, theme.topTextColor);
		assertFalse(theme.lightSearchIcons);
		assertTrue(theme.lightIcons);
	}

	@Test
	public void applyLevelChoosesSearchReferenceListOrPrompt() throws Exception {
		startOverSample();
		ListLayout list = list(0);
		// Flipped after start, so applyLevel must be called by hand for the same list to choose
		// its content again.
		AppFixture.app().isReference = true;
		list.applyLevel();
		assertEquals(Arrays.asList(100000004), list.ids);
		assertEquals(View.GONE, list.emptyLayout.getVisibility());
		search("русский");
		assertEquals(Arrays.asList(100000001, 100000002), list.ids);
		AppFixture.app().isReference = false;
		// With the flag off, an empty search leaves no rows and shows the type-a-word prompt.
		search("");
		assertTrue(list.ids.isEmpty());
		assertEquals(main.getString(R.string.typewordtosearch), list.emptyText.getText().toString());
		assertEquals(View.VISIBLE, list.emptyLayout.getVisibility());
	}
}
