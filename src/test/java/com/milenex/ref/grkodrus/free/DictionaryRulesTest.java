/*
 * Checks DictionaryDatabase's search, schema detection, favorites and history on the installed
 * sample dictionary and on an older, hand-built layout. It also checks the HTML that ArticleLoader
 * builds for articles. The helpers read a cursor's caseword column, build loaders without an
 * activity, and read the first value of a query bound to id 9.
 */
package com.milenex.ref.grkodrus.free;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class DictionaryRulesTest {

	/**
	 * Consumes the cursor to its end and closes it, so callers must not reuse it afterwards.
	 */
	private static List<String> titles(Cursor c) {
		List<String> list = new ArrayList<>();
		while (c.moveToNext()) {
			list.add(c.getString(c.getColumnIndex("caseword")));
		}
		c.close();
		return list;
	}

	/**
	 * Uses a null activity and overwrites the word fields. In this helper, parentId carries the
	 * direction that addFavorite and addHistory store.
	 */
	private static ArticleLoader loader(int id, String word, int direction) {
		ArticleLoader a = new ArticleLoader(id, 1, AppFixture.app(), null);
		a.word = word;
		a.caseWord = word;
		a.parentId = direction;
		return a;
	}

	/**
	 * Binds the string "9" to the query's single placeholder, which matches the dict_id of the
	 * rows added below.
	 */
	private static int first(SQLiteDatabase db, String sql) {
		Cursor c = db.rawQuery(sql, new String[] {"9"});
		c.moveToFirst();
		int value = c.getInt(0);
		c.close();
		return value;
	}

	@Test
	public void searchCleansTokensJoinsWordsAndFiltersDirection() throws Exception {
		AppFixture.installDictionary();
		DictionaryDatabase db = AppFixture.app().database;
		// Brackets, commas, punctuation and capitals in the query do not prevent a match. A query
		// made of two word prefixes finds the two-word entry under direction 1 but not under
		// direction 2.
		assertEquals(Arrays.asList("καλή νύχτα"), titles(db.searchDictionary("(Καλή), νύχτα!", 0, false)));
		assertEquals(Arrays.asList("καλή νύχτα"), titles(db.searchDictionary("καλ νύχ", 1, false)));
		assertEquals(0, titles(db.searchDictionary("καλ νύχ", 2, false)).size());
		assertEquals(Arrays.asList("кошка"), titles(db.searchDictionary("кошка", 100000002, false)));
		assertEquals(Arrays.asList("кошка"), titles(db.searchDictionary("кошка", 1, true)));
		// A query made only of punctuation and spaces gives a null cursor rather than an empty
		// one.
		assertNull(db.searchDictionary("?! ...", 1, false));

		// The prefix search is case-insensitive here and returns these four titles in the listed
		// order.
		assertEquals(Arrays.asList("καλή νύχτα", "καλημέρα", "καλησπέρα", "καλός"), titles(db.searchPrefix("ΚΑΛ", 0)));
		assertEquals(4, titles(db.searchPrefix("καλ", 1)).size());
		assertEquals(0, titles(db.searchPrefix("καλ", 2)).size());
	}

	@Test
	public void schemaFlagsFollowTheFiles() throws Exception {
		AppFixture.installDictionary();
		MyApplication app = AppFixture.app();
		DictionaryDatabase db = app.database;
		assertTrue(db.open());
		assertTrue(db.hasWordsIndex && db.hasDictId && db.hasParentId);
		db.close();

		// Builds, in a separate folder, a dictionary and fav.db whose tables lack the columns of
		// the sample dictionary's schema. open() is expected to report hasDictId and hasParentId
		// as false for it.
		File dir = new File(app.getFilesDir(), "old");
		dir.mkdirs();
		SQLiteDatabase d = SQLiteDatabase.openOrCreateDatabase(new File(dir, "dict.db"), null);
		d.execSQL("CREATE TABLE dictionary (_id INTEGER PRIMARY KEY, word TEXT, caseword TEXT, descrblob BLOB, parentid INTEGER, direction INTEGER)");
		d.execSQL("INSERT INTO dictionary VALUES (?, ?, ?, ?, ?, ?)", new Object[] {9, "кошка", "кошка", new byte[0], 2, 2});
		d.execSQL("CREATE TABLE words (_id INTEGER PRIMARY KEY, word TEXT)");
		d.execSQL("INSERT INTO words VALUES (?, ?)", new Object[] {1, "кошка"});
		d.execSQL("CREATE TABLE wordsindex (wordid INTEGER, articleid INTEGER)");
		d.execSQL("INSERT INTO wordsindex VALUES (?, ?)", new Object[] {1, 9});
		SQLiteDatabase f = SQLiteDatabase.openOrCreateDatabase(new File(dir, "fav.db"), null);
		for (String table : new String[] {"favorites", "history"}) {
			f.execSQL("CREATE TABLE " + table + " (_id INTEGER PRIMARY KEY, word TEXT, caseword TEXT, direction INTEGER, dict_id INTEGER, updatetime INTEGER)");
		}
		f.close();
		// Repointing dbpath makes the next open() read these files instead of the sample
		// dictionary.
		app.prefs.edit().putString("dbpath", dir.getPath()).commit();
		assertTrue(db.open());
		assertTrue(db.hasWordsIndex);
		assertFalse(db.hasDictId || db.hasParentId);
		assertEquals(Arrays.asList("кошка"), titles(db.searchDictionary("кошка", 1, false)));
		Cursor article = db.getArticle(9, app);
		// On this layout, the article cursor has no "id" column.
		assertEquals(-1, article.getColumnIndex("id"));
		article.close();
		ArticleLoader cat = loader(9, "кошка", 2);
		db.addFavorite(cat, app);
		db.addHistory(cat, app);
		// Even without the newer columns, the favorites and history rows keep the loader's
		// direction, 2.
		assertEquals(2, first(db.favDb, "SELECT direction FROM favorites WHERE dict_id = ?"));
		assertEquals(2, first(db.favDb, "SELECT direction FROM history WHERE dict_id = ?"));
		db.close();

		// Reopening after the index table is dropped turns hasWordsIndex off.
		d.execSQL("DROP TABLE wordsindex");
		d.close();
		assertTrue(db.open());
		assertFalse(db.hasWordsIndex);
	}

	@Test
	public void favoritesToggleAndHistoryUpdatesOrInserts() throws Exception {
		AppFixture.installDictionary();
		MyApplication app = AppFixture.app();
		DictionaryDatabase db = app.database;
		ArticleLoader cat = loader(9, "кошка", 2);
		db.addFavorite(cat, app);
		// Adding the same favorite twice still leaves a single row, as getFavorites shows below.
		db.addFavorite(cat, app);
		assertTrue(db.isFavorite(9));
		assertFalse(db.isFavorite(10));
		assertEquals(Arrays.asList("кошка"), titles(db.getFavorites()));
		// With the sample schema, the favorites row stores the direction in its parentid column.
		assertEquals(2, first(db.favDb, "SELECT parentid FROM favorites WHERE dict_id = ?"));
		db.removeFavorite(9);
		assertFalse(db.isFavorite(9));

		db.addHistory(cat, app);
		// The short sleeps give each history write a later updatetime. Re-adding the first word
		// updates its row rather than duplicating it, so it comes first again.
		Thread.sleep(5);
		db.addHistory(loader(10, "собака", 2), app);
		Thread.sleep(5);
		db.addHistory(cat, app);
		assertEquals(Arrays.asList("кошка", "собака"), titles(db.getHistory()));
	}

	@Test
	public void articlePageHeaderListsAndColours() throws Exception {
		MainActivity m = AppFixture.startMain();
		MyApplication app = AppFixture.app();
		String house = new ArticleLoader(1, 3, app, m).html;
		// The article built from id 1 has no h3 language heading, while the one from id 4 below
		// has one.
		assertFalse(house.contains("<h3>"));
		assertTrue(house.contains("\"><h2>σπίτι</h2><p><b1>{n}</b1> дом"));

		ArticleLoader good = new ArticleLoader(4, 3, app, m);
		String grey = good.getStringResource(m.theme.secondaryTextColor);
		assertTrue(good.html.contains("<h3>καλός&nbsp;<span style=\"color:" + grey + "; font-size: 8pt;\">(EL)</span></h3>"));
		assertTrue(good.html.contains("<p><b1>1. </b1>хороший"));
		assertTrue(good.html.contains("<p><b3>a)</b3> о человеке"));
		// Replacing the text and the direction, then rebuilding, switches the heading to the other
		// language. Markers like "1) " get b2 and ones like "1.1. " get b1.
		good.text = "1) one<br>1.1. two";
		good.parentId = 2;
		good.buildHtml();
		assertTrue(good.html.contains("(RU)</span></h3><b2>1) </b2>one<br><b1>1.1. </b1>two"));

		// getStringResource returns a colour as a hex string and a string resource as its text.
		assertEquals("#212121", good.getStringResource(R.color.black_primary));
		assertEquals("EL", good.getStringResource(R.string.direction1locale));
	}
}
