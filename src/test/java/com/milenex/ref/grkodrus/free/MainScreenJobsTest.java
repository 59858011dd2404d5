/*
 * Robolectric tests for the main dictionary screen. They cover search results and their empty
 * texts, the direction button, article pages with back, forward, home and the back key, the
 * favourites and history pages, and the side menu. Each test starts MainActivity through
 * AppFixture and keeps it in main, which the helpers use. The helpers reach the reader at a pager
 * level, type into level 0's search field, and idle the looper. They read the favourites database
 * with raw SQL, so that stored rows can be checked next to what the screen shows.
 */
package com.milenex.ref.grkodrus.free;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.database.Cursor;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class MainScreenJobsTest {

	/**
	 * Set at the start of each test, before any helper uses it.
	 */
	private MainActivity main;

	/**
	 * The list layout of the reader at the given pager level.
	 */
	private ListLayout list(int level) {
		return main.pagerAdapter.readers.get(level).listLayout;
	}

	private void search(String text) {
		list(0).header.searchEdit.setText(text);
		// Idling lets the results that the text change triggers be loaded before assertions.
		AppFixture.idle();
	}



	private void openArticle(String word) {
		search(word);
		AppFixture.tap(list(0).listView, 0);
	}

	/**
	 * Collects the first column of each row as a string and closes the cursor; an empty query
	 * result gives an empty list.
	 */
	private List<String> favDb(String sql) {
		List<String> rows = new ArrayList<String>();
		Cursor c = AppFixture.app().database.favDb.rawQuery(sql, null);
		while (c.moveToNext()) {
			rows.add(c.getString(0));
		}
		c.close();
		return rows;
	}

	private void assertButtons(boolean back, boolean forward, boolean home) {
		assertEquals(back, main.backButton.isEnabled());
		assertEquals(forward, main.forwardButton.isEnabled());
		assertEquals(home, main.homeButton.isEnabled());
	}

	/**
	 * The resource id the button's drawable was created from, so that icons can be compared by
	 * resource.
	 */
	private static int iconOf(ImageButton button) {
		return shadowOf(button.getDrawable()).getCreatedFromResId();
	}

	/**
	 * Looks only at the direct children of the latest dialog's first content child, and throws if
	 * no Button there has the given text.
	 */
	private static Button dialogButton(String text) {
		ViewGroup content = (ViewGroup) ShadowDialog.getLatestDialog().findViewById(android.R.id.content);
		ViewGroup ll = (ViewGroup) content.getChildAt(0);
		for (int i = 0; i < ll.getChildCount(); i++) {
			View child = ll.getChildAt(i);
			if (child instanceof Button && ((Button) child).getText().toString().equals(text)) {
				return (Button) child;
			}
		}
		throw new AssertionError("no button " + text);
	}

	@Test
	public void searchListsMatchesAndPanels() throws Exception {
		main = AppFixture.startMain();
		ListLayout list = list(0);
		// "καλ" lists four titles in this order, and the empty panel is hidden.
		search("καλ");
		assertEquals(Arrays.asList("καλή νύχτα", "καλημέρα", "καλησπέρα", "καλός"), list.titles);
		assertEquals(View.GONE, list.emptyLayout.getVisibility());
		// Parentheses, commas and "!" in the query still find the single title "добрый вечер".
		search("(добр), вечер!");
		assertEquals(Arrays.asList("добрый вечер"), list.titles);
		// When nothing matches, the empty panel shows nothingfound; an empty query shows
		// typewordtosearch instead.
		search("xyz");
		assertTrue(list.titles.isEmpty());
		assertEquals(View.VISIBLE, list.emptyLayout.getVisibility());
		assertEquals(main.getString(R.string.nothingfound), list.emptyText.getText().toString());
		search("");
		assertEquals(main.getString(R.string.typewordtosearch), list.emptyText.getText().toString());
	}

	@Test
	public void directionButtonCyclesAndFiltersSearch() throws Exception {
		main = AppFixture.startMain();
		HeaderLayout header = list(0).header;
		String hint = main.getString(R.string.typewordhere);
		// Each click moves dictdirection to (i + 1) % 3: 0→1, 1→2, 2→0. For example, at i = 0 the
		// direction becomes 1, the hint ends in " - EL", and the Russian word finds nothing.
		int[] backgrounds = {R.drawable.editbox_loc_1, R.drawable.editbox_loc_2, R.drawable.editbox_loc_both};
		String[] hints = {hint + " - EL", hint + " - RU", hint};
		String[] found = {"", "кошка", "кошка"};
		for (int i = 0; i < 3; i++) {
			search("кошка");
			AppFixture.click(header.dirLayoutButton);
			assertEquals((i + 1) % 3, AppFixture.app().prefs.getInt("dictdirection", -1));
			assertEquals(hints[i], header.searchEdit.getHint().toString());
			assertEquals(backgrounds[i], shadowOf(header.searchEdit.getBackground()).getCreatedFromResId());
			// Each click also clears the search field.
			assertEquals("", header.searchEdit.getText().toString());
			assertEquals(main.getString(R.string.typewordtosearch), list(0).emptyText.getText().toString());
			search("кошка");
			assertEquals(found[i], String.join(",", list(0).titles));
		}
	}

	@Test
	public void articleOpensWithHistoryNavigationAndBackKey() throws Exception {
		main = AppFixture.startMain();
		openArticle("καλός");
		// Opening a result shows its article at pager item 1.
		assertEquals(1, main.pager.getCurrentItem());
		String html = shadowOf(main.pagerAdapter.readers.get(1).articleLayout.webView).getLastLoadDataWithBaseURL().data;
		assertTrue(html.contains("<h3>καλός&nbsp;<span style=\"color:#b3c7e6; font-size: 8pt;\">(EL)</span></h3>"));
		assertTrue(html.contains("color:#ffffff; font-size: 12pt;"));
		assertTrue(html.contains("<body bgcolor=\"#0d2a4f\">"));
		assertTrue(html.contains("<b1>1. </b1>") && html.contains("<b3>a)</b3>"));
		// Opening the article stores a history row with dict_id 4.
		assertEquals(Arrays.asList("4"), favDb("SELECT dict_id FROM history"));
		assertButtons(true, false, true);
		// Back returns to the list and enables forward; home returns to the list, clears the
		// field, and turns all three buttons off.
		AppFixture.click(main.backButton);
		assertEquals(0, main.pager.getCurrentItem());
		assertButtons(false, true, false);
		AppFixture.click(main.forwardButton);
		assertEquals(1, main.pager.getCurrentItem());
		AppFixture.click(main.homeButton);
		assertEquals(0, main.pager.getCurrentItem());
		assertEquals("", list(0).header.searchEdit.getText().toString());
		assertButtons(false, false, false);

		openArticle("καλός");
		// The drawer opens without animation, so the first back press only closes it and the
		// article stays at item 1.
		main.leftSlideHolder.openDrawer(Gravity.START, false);
		main.onBackPressed();
		AppFixture.idle();
		// computeScroll settles the drawer's position before its visibility is checked.
		main.leftSlideHolder.computeScroll();
		assertFalse(main.leftSlideHolder.isDrawerVisible(Gravity.START));
		assertEquals(1, main.pager.getCurrentItem());
		main.onBackPressed();
		assertEquals(0, main.pager.getCurrentItem());
		// The press that returns to item 0 doesn't finish the activity; the next press at item 0,
		// 1.3 s later, does.
		assertFalse(main.isFinishing());
		Thread.sleep(1300);
		main.onBackPressed();
		assertTrue(main.isFinishing());
	}

	@Test
	public void favouriteButtonTogglesAndFavouritesPageClears() throws Exception {
		main = AppFixture.startMain();
		openArticle("καλός");
		ImageButton fav = main.pagerAdapter.readers.get(1).articleLayout.header.addToFavButton;
		// The icon is the outline until the entry is a favourite. A click adds dict_id 4 and fills
		// the icon, and a second click removes the row.
		assertEquals(R.drawable.ic_favorite_outline_white_36dp, iconOf(fav));
		AppFixture.click(fav);
		assertEquals(Arrays.asList("4"), favDb("SELECT dict_id FROM favorites"));
		assertEquals(R.drawable.ic_favorite_white_36dp, iconOf(fav));
		AppFixture.click(fav);
		assertTrue(favDb("SELECT dict_id FROM favorites").isEmpty());
		assertEquals(R.drawable.ic_favorite_outline_white_36dp, iconOf(fav));
		// A third click makes the entry a favourite again, for the favourites page checks below.
		AppFixture.click(fav);

		// favButton opens the favourites page at item 2, and a second press goes back to item 1;
		// forward returns to item 2.
		AppFixture.click(main.favButton);
		assertEquals(2, main.pager.getCurrentItem());
		assertEquals(Arrays.asList("καλός"), list(2).titles);
		AppFixture.click(main.favButton);
		assertEquals(1, main.pager.getCurrentItem());
		AppFixture.click(main.forwardButton);
		AppFixture.click(list(2).header.clearFavHistButton);
		// Cancel keeps the rows. OK empties the table and the list, shows listisempty, and closes
		// the dialog.
		dialogButton(main.getString(R.string.cancel)).performClick();
		assertEquals(Arrays.asList("καλός"), list(2).titles);
		assertEquals(1, favDb("SELECT dict_id FROM favorites").size());
		AppFixture.click(list(2).header.clearFavHistButton);
		dialogButton(main.getString(R.string.ok)).performClick();
		assertTrue(favDb("SELECT dict_id FROM favorites").isEmpty());
		assertTrue(list(2).titles.isEmpty());
		assertEquals(main.getString(R.string.listisempty), list(2).emptyText.getText().toString());
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
	}

	@Test
	public void historyListsNewestFirstAndClears() throws Exception {
		main = AppFixture.startMain();
		openArticle("καλός");
		// Keeps the two visits apart in time, so that the newest-first order is decided.
		Thread.sleep(5);
		AppFixture.click(main.homeButton);
		openArticle("γάτα");
		AppFixture.click(main.histButton);
		assertEquals(2, main.pager.getCurrentItem());
		// History lists the newest visit first.
		assertEquals(Arrays.asList("γάτα", "καλός"), list(2).titles);
		AppFixture.click(list(2).header.clearFavHistButton);
		dialogButton(main.getString(R.string.ok)).performClick();
		assertTrue(favDb("SELECT dict_id FROM history").isEmpty());
		assertTrue(list(2).titles.isEmpty());
	}

	@Test
	public void sideMenuOpensAndEachRowActs() throws Exception {
		main = AppFixture.startMain();
		AppFixture.click(main.menuButton);
		main.leftSlideHolder.computeScroll();
		// The menu button opens the drawer; its four rows are read from the adapter in order.
		assertTrue(main.leftSlideHolder.isDrawerVisible(Gravity.START));
		ListView menu = main.sideMenuList;
		String[] rows = {"Favorites", "History", "Settings", "Information"};
		for (int i = 0; i < 4; i++) {
			assertEquals(rows[i], menu.getAdapter().getItem(i));
		}
		main.leftSlideHolder.closeDrawer(Gravity.START, false);
		// The hardware menu key is handled (returns true) and opens the drawer again.
		assertTrue(main.onKeyDown(KeyEvent.KEYCODE_MENU, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MENU)));
		AppFixture.idle();
		main.leftSlideHolder.computeScroll();
		assertTrue(main.leftSlideHolder.isDrawerVisible(Gravity.START));

		// Row 0 closes the drawer and shows a level in layoutMode 1, and row 1 shows mode 2. Rows
		// 2 and 3 start SettingsActivity and AboutActivity.
		AppFixture.tap(menu, 0);
		main.leftSlideHolder.computeScroll();
		assertFalse(main.leftSlideHolder.isDrawerVisible(Gravity.START));
		assertEquals(1, main.pagerAdapter.readers.get(main.pager.getCurrentItem()).layoutMode.intValue());
		AppFixture.tap(menu, 1);
		assertEquals(2, main.pagerAdapter.readers.get(main.pager.getCurrentItem()).layoutMode.intValue());
		AppFixture.tap(menu, 2);
		assertEquals(SettingsActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
		AppFixture.tap(menu, 3);
		assertEquals(AboutActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
	}
}
