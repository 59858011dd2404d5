/*
 * Fills one list page with titles and ids from the app database, choosing the source by
 * reader.layoutMode: search results or a structure listing for mode 0, favorites for mode 1 and
 * history for mode 2. init must run first. It binds the owning objects, creates the titles and ids
 * lists, inflates the header and then calls applyLevel. Every fill clears both lists together and
 * adds to both in step, so index i in titles always describes the row whose id is at index i in
 * ids. Structure rows store their id plus 100000000, and the item click handler uses that offset
 * to choose how a row opens.
 */
package com.milenex.ref.grkodrus.free;

import android.content.Context;
import android.database.Cursor;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;

/**
 * A LinearLayout created from XML through the two-argument constructor; every other field stays
 * null until init runs.
 */
public class ListLayout extends LinearLayout {

	HeaderLayout header;
	public ListView listView;
	public TextView emptyText;
	public TextView appNameText;
	public LinearLayout emptyLayout;

	/**
	 * Parallel to ids: titles.get(i) is the shown text and ids.get(i) is what a click on that row
	 * opens.
	 */
	public ArrayList<String> titles;
	public ArrayList<Integer> ids;
	RowAdapter adapter;

	private MainActivity mainActivity;
	private MyApplication app;
	/**
	 * showReferenceList reads reference.wordId, so this must be assigned before a mode 0 reference
	 * list is shown; init does not set it.
	 */
	public ArticleLoader reference;
	private ArticleStack pagerAdapter;

	/**
	 * Index of the checked row, or -1 when nothing is checked; every fill resets it before loading
	 * rows.
	 */
	Integer selectedPosition = -1;

	private ReaderController reader;

	public ListLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/**
	 * Rebuilds the list from the header's trimmed text. Reference apps get structure matches
	 * first, then dictionary matches. Dictionary apps use the words index when hasWordsIndex is
	 * set and a prefix search in header.direction otherwise. A null cursor counts as no rows, and
	 * the nothing-found panel appears only when no cursor yielded a row.
	 */
	private void search() {
		selectedPosition = -1;
		listView.clearChoices();
		String searchText = header.searchEdit.getText().toString().trim();
		Boolean resultAdded = false;
		Log.i("EVO", "ListLayout search " + searchText);

		titles.clear();
		ids.clear();
		selectedPosition = -1;

		if (app.isReference) {
			// structure entries first, their ids are offset by 100000000
			Cursor cursor = app.database.searchStructure(searchText);
			if (cursor != null) {
				if (cursor.moveToFirst()) {
					resultAdded = true;
					int columnTitle = cursor.getColumnIndex("casename");
					int columnId = cursor.getColumnIndex("_id");
					do {
						String title = cursor.getString(columnTitle);
						// For example a structure row with _id 42 is stored as 100000042, which
						// the click handler later recognises as a structure entry.
						Integer id = cursor.getInt(columnId) + 100000000;
						titles.add(title);
						ids.add(id);
					} while (cursor.moveToNext());
				}
				cursor.close();
			}
		}

		// main dictionary next
		Cursor cursor;
		if (app.isReference) {
			// Reference apps always pass direction 0 here rather than the header's direction.
			cursor = app.database.searchDictionary(searchText, 0, app.isReference);
		} else {
			// dictionary search
			if (app.database.hasWordsIndex) {
				// index based search
				cursor = app.database.searchDictionary(searchText, header.direction, app.isReference);
			} else {
				// prefix search
				cursor = app.database.searchPrefix(searchText, header.direction);
			}
		}

		if (cursor != null) {
			if (cursor.moveToFirst()) {
				resultAdded = true;
				int columnTitle = cursor.getColumnIndex("caseword");
				int columnId = cursor.getColumnIndex("_id");
				do {
					String title = cursor.getString(columnTitle);
					Integer id = cursor.getInt(columnId);
					titles.add(title);
					ids.add(id);
				} while (cursor.moveToNext());
			}
			cursor.close();

		}
		// The adapter reads the shared titles list directly, so it is notified only after both
		// lists have been refilled.
		adapter.notifyDataSetChanged();
		if (resultAdded) {
			emptyLayout.setVisibility(View.GONE);
		} else {
			emptyText.setText(mainActivity.getString(R.string.nothingfound));
			emptyLayout.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Updates the header's favorites state and reloads the rows only when this page is in
	 * favorites mode (1).
	 */
	public void favoritesRefresh() {
		Log.i("EVOTHEME", "ListLayout favoritesRefresh");
		header.refreshFavorites();
		if (reader.layoutMode.equals(1)) {
			showFavorites();
		}
	}

	public void historyRefresh() {
		Log.i("EVO", "ListLayout historyRefresh");
		// History is rebuilt only on a history-mode page that is not the one in view, where
		// currentIndex differs from reader.level.
		if (!pagerAdapter.currentIndex.equals(reader.level) && reader.layoutMode.equals(2)) {
			showHistory();
		}
	}

	/**
	 * Loads favorites from the caseword and dict_id columns; an empty or null cursor shows the
	 * list-is-empty text instead.
	 */
	private void showFavorites() {
		Log.i("EVO", "ListLayout showFavorites");

		titles.clear();
		ids.clear();
		selectedPosition = -1;
		listView.clearChoices();

		Cursor cursor = app.database.getFavorites();
		if (cursor != null) {
			if (cursor.moveToFirst()) {
				emptyLayout.setVisibility(View.GONE);
				int columnTitle = cursor.getColumnIndex("caseword");
				int columnId = cursor.getColumnIndex("dict_id");
				do {
					String title = cursor.getString(columnTitle);
					Integer id = cursor.getInt(columnId);
					titles.add(title);
					ids.add(id);
				} while (cursor.moveToNext());
			} else {
				emptyText.setText(mainActivity.getString(R.string.listisempty));
				emptyLayout.setVisibility(View.VISIBLE);
			}
			cursor.close();
		} else {
			emptyText.setText(mainActivity.getString(R.string.listisempty));
			emptyLayout.setVisibility(View.VISIBLE);
		}
		adapter.notifyDataSetChanged();
		if (reader.articleLayout != null) {
			// Restores the check mark that clearChoices removed above, but only when the open
			// article's wordId is among the loaded ids.
			setSelectedListPosition(reader.articleLayout.article.wordId);
		}
	}

	/**
	 * Same fill as showFavorites, but from the history cursor.
	 */
	private void showHistory() {
		Log.i("EVO", "ListLayout showHistory");
		titles.clear();
		ids.clear();
		selectedPosition = -1;
		listView.clearChoices();
		Cursor cursor = app.database.getHistory();
		if (cursor != null) {
			if (cursor.moveToFirst()) {
				emptyLayout.setVisibility(View.GONE);
				int columnTitle = cursor.getColumnIndex("caseword");
				int columnId = cursor.getColumnIndex("dict_id");
				do {
					String title = cursor.getString(columnTitle);
					Integer id = cursor.getInt(columnId);
					titles.add(title);
					ids.add(id);
				} while (cursor.moveToNext());
			} else {
				emptyText.setText(mainActivity.getString(R.string.listisempty));
				emptyLayout.setVisibility(View.VISIBLE);
			}
			cursor.close();
		} else {
			emptyText.setText(mainActivity.getString(R.string.listisempty));
			emptyLayout.setVisibility(View.VISIBLE);
		}
		adapter.notifyDataSetChanged();
		if (reader.articleLayout != null) {
			setSelectedListPosition(reader.articleLayout.article.wordId);
		}
	}

	public void refreshHeader() {
		header.restoreSearchText();
	}

	/**
	 * Every other method reads the fields assigned here. The listeners registered below read ids
	 * and titles at click time, so they always see the latest fill.
	 */
	public void init(MyApplication app, ArticleStack pagerAdapter, MainActivity mainActivity, ReaderController reader) {

		this.app = app;
		this.mainActivity = mainActivity;
		this.pagerAdapter = pagerAdapter;
		this.reader = reader;

		Log.i("EVO", "ListLayout init level " + this.reader.level.toString());

		titles = new ArrayList<String>();
		ids = new ArrayList<Integer>();

		listView = (ListView) findViewById(R.id.list_ListView);
		appNameText = (TextView) findViewById(R.id.list_appName);
		emptyText = (TextView) findViewById(R.id.list_listIsEmpty);
		emptyLayout = (LinearLayout) findViewById(R.id.list_layoutListIsEmpty);
		emptyLayout.setVisibility(View.GONE);

		// The adapter keeps this same titles list object, so later clear and add calls change what
		// it shows without creating a new adapter.
		adapter = new RowAdapter(this.app, mainActivity, this, R.layout.row, titles);
		listView.setAdapter(adapter);

		// header
		LayoutInflater inflater = LayoutInflater.from(mainActivity);
		// Inflated without a parent and added at index 0, so the header sits above the views from
		// this layout's XML.
		header = (HeaderLayout) inflater.inflate(R.layout.layout_header, null, false);
		header.bind(this.pagerAdapter, mainActivity, this.app, this.reader, reference);
		this.addView(header, 0);

		// theme
		mainActivity.theme.applyToList(mainActivity, this);

		// Must follow the header setup, because mode 0 reads header.searchEdit.
		applyLevel();

		listView.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// Returning false lets the list still scroll and receive clicks after the
				// keyboards are hidden.
				mainActivity.hideKeyboards();
				return false;
			}
		});

		// item click event opens item
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> adapterView, View itemView, int position, long id) {
				Log.i("EVO", "ListLayout ListItemClick position " + position);
				// The clicked row stays checked so it remains highlighted; setSelectedListPosition
				// does the same after a rebuild.
				selectedPosition = position;
				listView.setItemChecked(selectedPosition, true);

				// Ids above 100000000 are structure rows and open as item type 0. Other ids open
				// as type 3, or are shown in this page when advancedMode is set.
				if (ids.get(position) > 100000000) {
					// reference
					pagerAdapter.openItem(0, ids.get(position), titles.get(position), "", reader.level, 0);
				} else {
					// dictionary
					if (mainActivity.settings.advancedMode) {
						reader.showArticle(ids.get(position), titles.get(position));
					} else {
						pagerAdapter.openItem(3, ids.get(position), titles.get(position), "", reader.level, 0);
					}
				}
			}
		});
	}

	// apply level
	public void applyLevel() {
		// Refills the list for the current layoutMode; any mode other than 0, 1 or 2 leaves the
		// rows as they are.
		Log.i("EVO", "ListLayout set on level " + reader.level.toString());

		// level zero - search
		if (reader.layoutMode.equals(0)) {
			String searchText = header.searchEdit.getText().toString().trim();
			// Search runs only with non-empty text on pages of level 0 or 1. Otherwise
			// reference apps show the root structure and dictionary apps show the prompt.
			if (!searchText.equals("") && reader.level <= 1) {
				// there is text in header, root level
				search();
			} else {
				if (app.isReference) {
					showReferenceList();
				} else {
					// new screen / request to search
					titles.clear();
					ids.clear();
					selectedPosition = -1;
					adapter.notifyDataSetChanged();
					// Dictionary apps with no query show an empty list together with the
					// type-a-word prompt.
					emptyText.setText(mainActivity.getString(R.string.typewordtosearch));
					emptyLayout.setVisibility(View.VISIBLE);
				}
			}
		}

		// level one - favorites
		if (reader.layoutMode.equals(1)) {
			// favorites
			showFavorites();
		}

		// level two - history
		if (reader.layoutMode.equals(2)) {
			// history
			showHistory();
		}
	}

	/**
	 * Reapplies the theme to the header and the list, then notifies the adapter so rows already on
	 * screen are rebuilt.
	 */
	public void themeChanged() {
		Log.i("EVO THEME", "ListLayout themeChanged");
		header.applyTheme();
		mainActivity.theme.applyToList(mainActivity, this);

		adapter.notifyDataSetChanged();
	}

	/**
	 * Lists the children of reference.wordId: structure entries first, with ids raised by
	 * 100000000 as in search, then dictionary entries. Unlike the other fills, it hides the empty
	 * panel at the start and never shows it, even when both cursors are empty.
	 */
	private void showReferenceList() {
		Log.i("EVO", "ListLayout showReferenceList id " + reference.wordId.toString());

		emptyLayout.setVisibility(View.GONE);
		titles.clear();
		ids.clear();
		selectedPosition = -1;
		listView.clearChoices();
		Cursor cursor = app.database.getStructureEntries(reference.wordId);
		if (cursor != null) {
			if (cursor.moveToFirst()) {
				int columnTitle = cursor.getColumnIndex("casename");
				int columnId = cursor.getColumnIndex("_id");
				do {
					String title = cursor.getString(columnTitle);
					Integer id = cursor.getInt(columnId);
					titles.add(title);
					ids.add(id + 100000000);
				} while (cursor.moveToNext());
			}
			cursor.close();
		}

		Cursor cursor1 = app.database.getDictionaryEntries(reference.wordId);
		if (cursor1 != null) {
			if (cursor1.moveToFirst()) {
				int columnTitle = cursor1.getColumnIndex("caseword");
				int columnId = cursor1.getColumnIndex("_id");
				do {
					String title = cursor1.getString(columnTitle);
					Integer id = cursor1.getInt(columnId);
					titles.add(title);
					ids.add(id);
				} while (cursor1.moveToNext());
			}
			cursor1.close();
		}
		adapter.notifyDataSetChanged();
	}

	/**
	 * Checks the first row whose id equals itemId, comparing boxed Integers with equals. If no row
	 * matches, nothing is checked and selectedPosition keeps its earlier value.
	 */
	public void setSelectedListPosition(Integer itemId) {
		for (int i = 0; i < ids.size(); i++) {
			if (ids.get(i).equals(itemId)) {
				// item found - select it
				selectedPosition = i;
				listView.setItemChecked(selectedPosition, true);
				return;
			}
		}
	}
}
