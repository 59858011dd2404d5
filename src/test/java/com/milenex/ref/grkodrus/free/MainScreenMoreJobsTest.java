/*
 * Robolectric tests for further main-screen behaviour. They cover the floating button, locating a
 * word pressed in an article, opening an article from a launch intent, storing and restoring
 * reader state, reopening the databases after low memory, and random article queries. The helpers
 * tap a result row at a given level, read the HTML last loaded into a level's WebView, and fake a
 * word press. The word press calls the WebView's chrome client onJsAlert with the word as the
 * message.
 */
package com.milenex.ref.grkodrus.free;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.webkit.JsResult;
import android.webkit.WebView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class MainScreenMoreJobsTest {


	/** Types text into level 0's field and taps result row. */
	private static void tap(MainActivity m, int level, String text, int row) {
		ListLayout list = m.pagerAdapter.readers.get(level).listLayout;
		// A null text leaves the field as it is, for lists that are not searched, such as the
		// history page.
		if (text != null) {
			list.header.searchEdit.setText(text);
		}
		// Passes the row's own view, with the row number as both position and id.
		list.listView.performItemClick(list.listView.getAdapter().getView(row, null, list.listView), row, row);
		AppFixture.idle();
	}

	private static String page(MainActivity m, int level) {
		return shadowOf(m.pagerAdapter.readers.get(level).articleLayout.webView).getLastLoadDataWithBaseURL().data;
	}

	private static void press(ArticleLayout article, String word) {
		WebView web = article.webView;
		// The JsResult's listener does nothing; only the alert message, which carries the word,
		// matters.
		shadowOf(web).getWebChromeClient().onJsAlert(web, "about:blank", word, new JsResult(r -> { }));
		AppFixture.idle();
	}

	@Test
	public void floatingButtonGoesToEmptySearchWithKeyboard() throws Exception {
		MainActivity m = AppFixture.startMain();
		tap(m, 0, "καλ", 0);
		InputMethodManager imm = (InputMethodManager) m.getSystemService(Context.INPUT_METHOD_SERVICE);
		// The keyboard is hidden while the article is open. The floating button must return to
		// level 0 with a single page, an empty focused field, and the keyboard shown.
		assertFalse(shadowOf(imm).isSoftInputVisible());
		m.floatingButton.performClick();
		AppFixture.idle();
		ListLayout list = m.pagerAdapter.readers.get(0).listLayout;
		assertEquals(0, m.pager.getCurrentItem());
		assertEquals(1, m.pagerAdapter.getCount());
		assertEquals("", list.header.searchEdit.getText().toString());
		assertEquals(m.getString(R.string.typewordtosearch), list.emptyText.getText().toString());
		assertTrue(list.header.searchEdit.hasFocus());
		assertTrue(shadowOf(imm).isSoftInputVisible());
	}

	@Test
	public void pressedWordIsLocated() throws Exception {
		MainActivity m = AppFixture.startMain();
		tap(m, 0, "γάτα", 0);
		ArticleLayout article = m.pagerAdapter.readers.get(1).articleLayout;
		// "Xyz" opens the locate panel in lower case; locating shows the nothingfound toast, and
		// cancel hides the panel.
		press(article, "Xyz");
		assertEquals(View.VISIBLE, article.locateLayout.getVisibility());
		assertEquals("xyz", article.locateText.getText().toString());
		article.locateButton.performClick();
		assertEquals(m.getString(R.string.nothingfound), ShadowToast.getTextOfLatestToast());
		article.cancelLocateButton.performClick();
		AppFixture.idle();
		assertEquals(View.GONE, article.locateLayout.getVisibility());

		// A word that is found opens its article one level deeper, at item 2.
		press(article, "кошка");
		assertEquals("кошка", article.locateText.getText().toString());
		article.locateButton.performClick();
		AppFixture.idle();
		assertEquals(2, m.pager.getCurrentItem());
		assertTrue(page(m, 2).contains("η γάτα"));

		// For "добрая", locating returns to level 0 with "добр" in the field and three matching
		// titles.
		press(m.pagerAdapter.readers.get(2).articleLayout, "добрая");
		m.pagerAdapter.readers.get(2).articleLayout.locateButton.performClick();
		AppFixture.idle();
		ListLayout list = m.pagerAdapter.readers.get(0).listLayout;
		assertEquals(0, m.pager.getCurrentItem());
		assertEquals("добр", list.header.searchEdit.getText().toString());
		assertEquals(Arrays.asList("доброе утро", "добрый", "добрый вечер"), list.titles);
	}

	@Test
	public void launchIntentOpensItsArticle() throws Exception {
		AppFixture.closedServer();
		AppFixture.installDictionary();
		// The extras camefromwidget, itemid 9 and itemname open that article at level 1 in
		// layoutMode 3.
		Intent intent = new Intent(AppFixture.app(), MainActivity.class)
				.putExtra("camefromwidget", true).putExtra("itemid", 9).putExtra("itemname", "кошка");
		MainActivity m = Robolectric.buildActivity(MainActivity.class, intent).setup().get();
		AppFixture.idle();
		assertEquals(1, m.pager.getCurrentItem());
		assertEquals(Integer.valueOf(3), m.pagerAdapter.readers.get(1).layoutMode);
		assertTrue(page(m, 1).contains("<h3>кошка"));
	}

	@Test
	public void stateIsStoredAndReopened() throws Exception {
		// The advanced theme setting is on for the stored state.
		AppFixture.app().prefs.edit().putBoolean(ThemeSettings.KEY_ADVANCED, true).commit();
		ActivityController<MainActivity> c = AppFixture.buildMain();
		MainActivity m = c.get();
		// Row 3 of the "καλ" results, followed by the history page and its first row, leads to
		// "καλός".
		tap(m, 0, "καλ", 3);
		m.histButton.performClick();
		AppFixture.idle();
		tap(m, 1, null, 0);
		ReaderController level1 = m.pagerAdapter.readers.get(1);
		level1.articleLayout.header.fullScreenButton.performClick();
		AppFixture.idle();
		// Full screen and a 120 px scroll, so that the stored row for level 1 reads mode 2, id 4,
		// name, 1, 120.
		level1.articleLayout.webView.scrollTo(0, 120);
		// Pausing and stopping must write the state row before destroy.
		c.pause().stop();
		Cursor row = AppFixture.app().database.favDb.rawQuery(
				"SELECT mode, articleid, articlename, articlefullscreen, scrollpos FROM state WHERE level = 1", null);
		assertTrue(row.moveToFirst());
		assertEquals("2 4 καλός 1 120", row.getInt(0) + " " + row.getInt(1) + " " + row.getString(2) + " "
				+ row.getInt(3) + " " + row.getInt(4));
		row.close();
		c.destroy();

		// A fresh activity restores level 0's search "καλ" with its four titles.
		MainActivity again = Robolectric.buildActivity(MainActivity.class).setup().get();
		AppFixture.idle();
		ListLayout list = again.pagerAdapter.readers.get(0).listLayout;
		assertEquals("καλ", list.header.searchEdit.getText().toString());
		assertEquals(4, list.titles.size());
	}

	@Test
	public void lowMemoryClosesDatabasesAndResumeReopens() throws Exception {
		ActivityController<MainActivity> c = AppFixture.buildMain();
		MyApplication app = AppFixture.app();
		// Low memory during the pause closes the databases, and resume must reopen them so that
		// search works again.
		c.pause();
		app.onLowMemory();
		assertFalse(app.database.refreshOpenState());
		c.resume();
		AppFixture.idle();
		assertTrue(app.database.refreshOpenState());
		ListLayout list = c.get().pagerAdapter.readers.get(0).listLayout;
		list.header.searchEdit.setText("σπί");
		assertEquals(Arrays.asList("σπίτι"), list.titles);
	}

	@Test
	public void randomArticlesKeepLimitAndDirection() throws Exception {
		AppFixture.installDictionary();
		DictionaryDatabase db = AppFixture.app().database;
		// getRandomArticle(1, 10, false) is expected to return only rows whose first column is at
		// most 7.
		Cursor c = db.getRandomArticle(1, 10, false);
		assertTrue(c.getCount() > 0);
		while (c.moveToNext()) {
			assertTrue(c.getInt(0) <= 7);
		}
		c.close();
		// With true, exactly 10 rows come back, and the last one's first column is above 7.
		c = db.getRandomArticle(1, 10, true);
		assertEquals(10, c.getCount());
		c.moveToLast();
		assertTrue(c.getInt(0) > 7);
		c.close();
	}
}
