package com.milenex.ref.grkodrus.free;

import android.content.res.Configuration;
import android.widget.ImageButton;
import android.widget.LinearLayout;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;

import java.util.ArrayList;

/**
 * The stack of reader pages behind the ViewPager. Page i is level i: level 0 is the search page,
 * and each opened item adds a page after the one it was opened from. Pages behind and ahead of
 * currentIndex stay until a new item or a search drops them.
 */
public class ArticleStack extends FragmentStatePagerAdapter {

	public ArrayList<ReaderController> readers = new ArrayList<ReaderController>();
	public Integer currentIndex = 0;
	private MyApplication app;
	private MainActivity activity;

	public ArticleStack(FragmentManager fm) {
		super(fm);
	}

	@Override
	public Fragment getItem(int i) {
		return readers.get(i);
	}

	@Override
	public int getCount() {
		return readers.size();
	}

	@Override
	public int getItemPosition(Object object) {
		int index = readers.indexOf(object);
		return index >= 0 ? index : POSITION_NONE;
	}

	/**
	 * Builds level 0, the search page.
	 */
	public void setup(MyApplication app, MainActivity activity) {
		this.app = app;
		this.activity = activity;
		readers.clear();
		currentIndex = 0;
		addPage(0, 0, "", "", 0);
	}

	// The page is added and made current before setUp, which loads an article and refreshes the
	// path menu from the current page.
	private void addPage(Integer type, Integer id, String name, String data, Integer scroll) {
		ReaderController reader = new ReaderController();
		readers.add(reader);
		currentIndex = readers.size() - 1;
		reader.setUp(type, id, name, scroll, currentIndex, data, activity, app, this);
		notifyDataSetChanged();
	}

	private void dropAbove(Integer level) {
		while (readers.size() > level + 1) {
			readers.remove(readers.size() - 1);
		}
	}

	/**
	 * Opens an item of mode type (0 structure list, 1 favorites, 2 history, 3 article) as the page
	 * after fromLevel, dropping the pages that were there.
	 */
	public void openItem(Integer type, Integer id, String name, String data, Integer fromLevel, Integer scroll) {
		dropAbove(fromLevel);
		addPage(type, id, name, data, scroll);
		app.database.saveState(currentIndex, type, id, name, data);
		sync();
	}

	/**
	 * Returns to level 0 and puts text into its search field, whose watcher runs the search.
	 */
	public void openSearch(String text) {
		dropAbove(0);
		notifyDataSetChanged();
		currentIndex = 0;
		sync();
		readers.get(0).listLayout.header.searchEdit.setText(text);
	}

	public boolean goBack() {
		if (currentIndex > 0) {
			currentIndex = currentIndex - 1;
			sync();
			return true;
		}
		return false;
	}

	public boolean goForward() {
		if (currentIndex < readers.size() - 1) {
			currentIndex = currentIndex + 1;
			sync();
			return true;
		}
		return false;
	}

	/**
	 * Shows the current page and enables back, forward and home as the pages allow.
	 */
	public void sync() {
		activity.pager.setCurrentItem(currentIndex);
		enable(activity.backButton, currentIndex > 0);
		enable(activity.forwardButton, currentIndex < readers.size() - 1);
		enable(activity.homeButton, currentIndex > 0);
	}

	private void enable(ImageButton button, boolean enabled) {
		button.setEnabled(enabled);
		button.setAlpha(enabled ? 1.0f : 0.3f);
	}

	public void update() {
		sync();
	}

	public void updateCurrent() {
		sync();
		readers.get(currentIndex).refreshHeaders();
	}

	public void refreshFavorites() {
		for (ReaderController reader : readers) {
			reader.refreshFavorites();
		}
	}

	public void refreshHistory() {
		for (ReaderController reader : readers) {
			reader.refreshHistory();
		}
	}

	public void reload() {
		refreshHistory();
	}

	public void refreshPages() {
		refreshFavorites();
		refreshHistory();
	}

	public void resetPages() {
		for (ReaderController reader : readers) {
			reader.onThemeChanged();
		}
	}

	public void resetAdapter() {
		notifyDataSetChanged();
	}

	/**
	 * Layout weight of an article pane beside its list, whose weight is 1.
	 */
	public float getWeight() {
		if (activity.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
			return 2.0f;
		}
		return 1.5f;
	}

	public void handleConfigChange() {
		for (ReaderController reader : readers) {
			if (reader.articleLayout != null && reader.listLayout != null) {
				LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) reader.articleLayout.getLayoutParams();
				params.weight = getWeight();
				reader.articleLayout.setLayoutParams(params);
			}
		}
	}
}
