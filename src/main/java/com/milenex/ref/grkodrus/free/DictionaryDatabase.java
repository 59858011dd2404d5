/*
 * Gives the app access to two SQLite files in a folder read from the dbpath preference: a
 * read-only dictionary with articles, a section tree and word indexes, and a read-write file
 * holding history, favorites and saved screen state. Every public method first calls open() when
 * the isOpen flag is false, and gives up with null, false, -1 or no action when that fails. open()
 * probes the schema once, and the flags it sets choose column lists and insert statements in later
 * queries. Word searches build nested SELECTs, one level per query word, so results must match
 * every word. Returned cursors are never closed here, so the caller must close them.
 */
package com.milenex.ref.grkodrus.free;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.preference.PreferenceManager;

import java.util.ArrayList;
import java.util.Locale;
import java.util.StringTokenizer;

///////////////////////////////////////// DATABASE HELPER /////////////////////////////////////////

public class DictionaryDatabase extends SQLiteOpenHelper {

    /**
     * File names joined to the preference path in open(); dictFileName is also passed to the
     * helper's super constructor.
     */
    private static String dictFileName = "dict.db";
    private static String favFileName = "fav.db";
    /**
     * Opened read-only; every dictionary query runs on it.
     */
    private SQLiteDatabase dictDb;
    /**
     * Read-write handle for history, favorites and state; it is public, so code outside the class
     * can use it directly, and it stays null until open() gets past the favorites file.
     */
    public SQLiteDatabase favDb;
    /**
     * True only after both files are open and the schema has been probed; close() and a failed
     * open() reset it, and refreshOpenState() recomputes it from the handles.
     */
    private boolean isOpen = false;
    /**
     * Schema flags set by detectSchema(): hasDictId adds the id and editiondt columns to article
     * and structure queries, and hasParentId picks the parentid or direction column for history
     * and favorites inserts.
     */
    Boolean hasWordsIndex;
    Boolean hasDictId;
    Boolean hasParentId;
    /**
     * Used only to read the default shared preferences that hold the database folder.
     */
    Context context;

/////////////////////////////////////////// CREATE/OPEN ///////////////////////////////////////////

    public DictionaryDatabase(Context contextLocal) {
        // Version 1 with empty onCreate and onUpgrade; the class opens its files itself with
        // openDatabase instead of going through the helper.
        super(contextLocal, dictFileName, null, 1);
        // The schema flags stay false until open() runs detectSchema().
        hasWordsIndex = false;
        hasDictId = false;
        hasParentId = false;
        context = contextLocal;
    }

    /**
     * Creates the state table and its level index only if they are absent, so running it on every
     * open changes nothing after the first time. open() calls it after setting isOpen, so the
     * isOpen check short-circuits and open() is not entered again.
     */
    private void createStateTable() {
        if (isOpen || open()) {
            favDb.execSQL("CREATE TABLE IF NOT EXISTS state (_id INTEGER PRIMARY KEY, level INTEGER, " +
                    "mode INTEGER, id INTEGER, name TEXT, url TEXT, articleid INTEGER, articlename " +
                    "TEXT, articlefullscreen INTEGER, scrollpos INTEGER);", new Object[0]);
            favDb.execSQL("CREATE INDEX IF NOT EXISTS statelvl ON state(level);", new Object[0]);
        }
    }

    private void detectSchema() {
        // Определяем, есть ли в словаре таблица wordsindex
        Cursor cursor = dictDb.rawQuery("SELECT name FROM sqlite_master WHERE name='wordsindex';", null);
        if (cursor != null) {
            hasWordsIndex = cursor.moveToFirst();
            cursor.close();
        }
        // Определяем, есть ли в словаре поле dictionary.id
        hasDictId = false;
        cursor = dictDb.rawQuery("PRAGMA table_info(dictionary);", null);
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                int nameColIndex = cursor.getColumnIndex("name");
                do {
                    // The comparison is exact and case-sensitive, so only a column named exactly
                    // id sets the flag.
                    if (cursor.getString(nameColIndex).equals("id")) {
                        hasDictId = true;
                    }
                } while (cursor.moveToNext());
            }
            cursor.close();
        }
        // Определить название колонки направления в таблице избранного
        hasParentId = false;
        // The flag comes from the favorites table, but addHistory also uses it to choose the
        // column of its history insert.
        cursor = favDb.rawQuery("PRAGMA table_info(favorites);", null);
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                int nameColIndex = cursor.getColumnIndex("name");
                do {
                    if (cursor.getString(nameColIndex).equals("parentid")) {
                        hasParentId = true;
                    }
                } while (cursor.moveToNext());
            }
            cursor.close();
        }
    }

//////////////////////////////////////// OPEN/CLOSE/ETC /////////////////////////////////////////

    @Override
    public synchronized void close() {
        // Each handle is closed on its own and any exception is swallowed, so close() also works
        // on a half-opened state, as open() relies on after a failure.
        try {
            if (dictDb != null) {
                dictDb.close();
            }
            if (favDb != null) {
                favDb.close();
            }
            isOpen = false;
            super.close();
        } catch (Exception ignored) {
        }
    }

    /**
     * No method here calls getReadableDatabase or getWritableDatabase, so the helper never creates
     * or upgrades a file itself and these callbacks have nothing to do.
     */
    @Override
    public void onCreate(SQLiteDatabase db) {

    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVer, int newVer) {

    }

    /**
     * Recomputes isOpen from the real handles, for example after one was closed outside this
     * class; the result is true only when both are non-null and open.
     */
    public boolean refreshOpenState() {
        if ((dictDb != null) && (favDb != null) && dictDb.isOpen() && favDb.isOpen()) {
            isOpen = true;
        } else {
            isOpen = false;
        }
        return isOpen;
    }

    // Открывает базы избранного и словаря по пути из настроек, возвращает true, если обе открыты
    public boolean open() {
        if (!isOpen) {
            try {
                // The path is read each time a closed instance opens, so a changed preference
                // takes effect on the next open after close().
                String dbPath = PreferenceManager.getDefaultSharedPreferences(context).getString("dbpath", "");
                // Opened read-write without CREATE_IF_NECESSARY, so a missing favorites file
                // throws and open() returns false. The dictionary is opened read-only.
                favDb = SQLiteDatabase.openDatabase(dbPath + "/" + favFileName, null, SQLiteDatabase.OPEN_READWRITE);
                // открываем словарную базу
                dictDb = SQLiteDatabase.openDatabase(dbPath + "/" + dictFileName, null, SQLiteDatabase.OPEN_READONLY);
                // Probing happens before isOpen is set, so an exception here still ends in close()
                // and a false result.
                detectSchema();
                // Set before createStateTable because that method calls open() when isOpen is
                // false; leaving it false would re-enter open() and reopen both files.
                isOpen = true;
                // Создаём таблицу, чтобы хранить последнее состояние программы
                createStateTable();
            } catch (Exception ignored) {
                // Closes a handle that did open, and sets isOpen to false.
                close();
            }
        }
        return isOpen;
    }

/////////////////////////////////////////// SEARCH ////////////////////////////////////////////////

    private static final int WORD_LISTING_LIMIT = 100;

    /**
     * Whole-word search over the wordsindex join. Each query word becomes one nested SELECT level
     * that keeps only articles linked to up to 100 indexed words starting with that word, so the
     * outermost result holds articles matching all the words, sorted by word and capped at 100.
     * With findAnywhere false and hasDictId true, a positive direction also limits each level to
     * that parentid. Returns null when the files cannot be opened or no word survives the
     * filtering.
     */
    public Cursor searchDictionary(String search, Integer direction, Boolean findAnywhere) {
        if (!isOpen) {
            if (!open()) {
                return null;
            }
        }

        // Удаление ID направления (ID вне этого диапазона - это простые записи, поэтому ничего не делаем)
        if (direction > 100000000) {
            // Example: 100000007 becomes 7; values up to 100000000 pass unchanged.
            direction = direction - 100000000;
        }

        // Текст запроса для поиска по отдельным словам в названии статьи
        StringBuilder sql = new StringBuilder(500);
        StringBuilder sqlWhere = new StringBuilder(500);

        // Хранит параметры для запроса
        ArrayList<String> sqlArgs = new ArrayList<>();

        // Если мы ищем на определённом языке, то готовим его для последующего использования в SQL-запросе
        String sqlDirWhere = "";
        if (!findAnywhere && hasDictId && (direction > 0)) {
            // The direction is written into the SQL text rather than bound, so sqlArgs keeps
            // exactly two values per word to match the two placeholders that each level adds.
            sqlDirWhere = "AND (dictionary.parentid = " + direction.toString() + ") ";
        }

        // Используем токенизатор, чтобы разбить запрос на отдельные слова
        StringTokenizer st = new StringTokenizer(search, " ");
        while (st.hasMoreTokens()) {
            StringBuilder inputText = new StringBuilder(100);
            String token = st.nextToken();

            // Исключаем все символы, кроме букв, цифр, дефиса и апострофа, и переводим в нижний регистр
            for (Integer i = 0; i < token.length(); i++) {
                Character ch = token.charAt(i);
                // Example: the token Don't! becomes don't, while a token made only of punctuation
                // becomes empty and is skipped.
                if (Character.isLetter(ch) || Character.isDigit(ch) || (ch == '-') || (ch == '\'')) {
                    inputText.append(ch.toString().toLowerCase());
                }
            }
            String inputTextStr = inputText.toString();
            if (inputTextStr.equals("")) {
                continue;
            }
            // Single-character words pass both checks here, unlike in searchStructure, which drops
            // them.
            if (inputTextStr.length() < 1) {
                continue;
            }

            sqlArgs.add(inputText.toString());
            sqlArgs.add(inputText.append('\uFFFF').toString());

            // В разных версиях словаря имена полей немного отличаются
            if (findAnywhere) {
                // Only the variant without findAnywhere carries parentid up through the levels,
                // because only that variant adds the dictionary.parentid filter.
                sql.append("SELECT DISTINCT " +
                        "dictionary._id AS _id, " +
                        "dictionary.caseword AS caseword, " +
                        "dictionary.word AS word " +
                        "FROM (");
            } else {
                sql.append("SELECT DISTINCT " +
                        "dictionary._id AS _id, " +
                        "dictionary.caseword AS caseword, " +
                        "dictionary.word AS word, " +
                        "dictionary.parentid AS parentid " +
                        "FROM (");
            }

            // These tails are appended in word order while the SELECT heads nest, so the first
            // closing parenthesis ends the innermost level. The first word's placeholders
            // therefore come first in the text, which matches the order of sqlArgs.
            sqlWhere.append(") AS dictionary, " +
                    "wordsindex, " +
                    "(SELECT * FROM words WHERE ((words.word >= ?) AND (words.word < ?)) LIMIT " + WORD_LISTING_LIMIT +
                    ") AS words " +
                    "WHERE (words._id = wordsindex.wordid) AND (dictionary._id = wordsindex.articleid) " + sqlDirWhere +
                    "ORDER BY dictionary.word ASC LIMIT " + WORD_LISTING_LIMIT);
        }

        Cursor cur = null;
        // Объединяем эти два набора данных и выполняем запрос
        String sqlText = sql.toString().concat("dictionary").concat(sqlWhere.toString());
        // An empty sql means every token was filtered out, so cur stays null and no query runs.
        if (!sql.toString().equals("")) {
            String[] sqlParams = sqlArgs.toArray(new String[sqlArgs.size()]);
            cur = dictDb.rawQuery(sqlText, sqlParams);
        }

        return cur;
    }

    /**
     * Prefix lookup on the article word column, lowercased with the default locale, returning at
     * most 150 _id and caseword rows in word order. Direction 0 searches everything. Any other
     * value first takes up to 10000 prefix matches and then keeps those whose direction column
     * equals it, so matches past those first 10000 are never considered.
     */
    public Cursor searchPrefix(String prefix, Integer direction) {
        if (!isOpen) {
            if (!open()) {
                return null;
            }
        }
        prefix = prefix.toLowerCase(Locale.getDefault());

        if (direction.equals(0)) {
            return dictDb.rawQuery(
                    "SELECT dictionary._id, " +
                            "dictionary.caseword " +
                            "FROM dictionary " +
                            "WHERE (dictionary.word >= ?) AND (dictionary.word < ?) " +
                            "ORDER BY dictionary.word LIMIT 150",
                    new String[]{prefix, prefix + '\uFFFF'});
        } else {
            return dictDb.rawQuery(
                    "SELECT dictionary._id, " +
                            "dictionary.caseword " +
                            "FROM (" +
                            "SELECT dictionary._id, " +
                            "dictionary.word, " +
                            "dictionary.caseword, " +
                            "dictionary.direction " +
                            "FROM dictionary " +
                            "WHERE (dictionary.word >= ?) AND (dictionary.word < ?) LIMIT 10000" +
                            ") AS dictionary " +
                            "WHERE (dictionary.direction = ?) " +
                            "ORDER BY dictionary.word LIMIT 150",
                    new String[]{prefix, prefix + '\uFFFF', direction.toString()});
        }
    }

    /**
     * Exact match on the stored word that returns a cursor with at most one _id, or null when the
     * files cannot be opened or the query throws.
     */
    public Cursor findArticleId(String word) {
        if (!isOpen) {
            if (!open()) {
                return null;
            }
        }
        try {
            return dictDb.rawQuery("SELECT _id FROM dictionary WHERE word = ? LIMIT 1",
                    new String[]{word});
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Lists up to 150 articles whose parentid equals the given node, ordered by ordernum and then
     * word. Zero means the root and is replaced by getRootStructureId(); when no root exists that
     * gives -1, which is queried as it is.
     */
    public Cursor getDictionaryEntries(Integer parentId) {
        if (!isOpen) {
            if (!open()) {
                return null;
            }
        }
        // Избавляемся от ID направления
        if (parentId > 100000000) {
            parentId = parentId - 100000000;
        }

        // Корень
        if (parentId.equals(0)) {
            // Находим ID корневой папки словаря
            parentId = getRootStructureId();
            return dictDb.rawQuery("SELECT * FROM dictionary WHERE parentid = ? ORDER BY ordernum, word ASC LIMIT 150", new String[]{parentId.toString()});
        } else { // Не корень
            return dictDb.rawQuery("SELECT * FROM dictionary WHERE parentid = ? ORDER BY ordernum, word ASC LIMIT 150", new String[]{parentId.toString()});
        }
    }

/////////////////////////////////////////// LISTING ///////////////////////////////////////////////

    public Cursor getStructureEntries(Integer parentId) {
        // Same pattern as getDictionaryEntries, but over the structure table and ordered by
        // ordernum and then name: the offset is removed and zero is swapped for the root id.
        if (!isOpen) {
            if (!open()) {
                return null;
            }
        }

        // Избавляемся от ID направления
        if (parentId > 100000000) {
            parentId = parentId - 100000000;
        }

        if (parentId.equals(0)) {
            parentId = getRootStructureId();
            return dictDb.rawQuery("SELECT * FROM structure WHERE parentid=? ORDER BY ordernum, name ASC LIMIT 150", new String[]{parentId.toString()});
        } else { // Не корень
            return dictDb.rawQuery("SELECT * FROM structure WHERE parentid=? ORDER BY ordernum, name ASC LIMIT 150", new String[]{parentId.toString()});
        }
    }

    /**
     * Section-title search built like searchDictionary, using structwords and structwordsindex.
     * Each word of two or more characters adds one nested level, results are ordered by name and
     * capped at 100, and null comes back when no word survives the filter.
     */
    public Cursor searchStructure(String search) {
        if (!isOpen) {
            if (!open()) {
                return null;
            }
        }

        // Текст запроса для поиска по отдельным словам в названии раздела
        StringBuilder sql = new StringBuilder(500);
        StringBuilder sqlWhere = new StringBuilder(500);

        // Хранит параметры для запроса
        ArrayList<String> sqlArgs = new ArrayList<>();

        // Используем токенизатор, чтобы разбить запрос на отдельные слова
        StringTokenizer st = new StringTokenizer(search, " ");
        while (st.hasMoreTokens()) {
            StringBuilder inputText = new StringBuilder(100);
            String token = st.nextToken();

            // Исключаем все символы, кроме букв, цифр, дефиса и апострофа, и переводим в нижний регистр
            for (Integer i = 0; i < token.length(); i++) {
                Character ch = token.charAt(i);
                if (Character.isLetter(ch) || Character.isDigit(ch) || (ch == '-') || (ch == '\'')) {
                    inputText.append(ch.toString().toLowerCase());
                }
            }
            String inputTextStr = inputText.toString();
            if (inputTextStr.equals("")) {
                continue;
            }
            // One-character words are dropped here, so a query such as a b builds no level and
            // returns null.
            if (inputTextStr.length() <= 1) {
                continue;
            }

            sqlArgs.add(inputText.toString());
            sqlArgs.add(inputText.append('\uFFFF').toString());

            sql.append("SELECT DISTINCT " +
                    "structure._id AS _id, " +
                    "structure.casename AS casename, " +
                    "structure.name AS name, " +
                    "structure.ordernum AS ordernum " +
                    "FROM (");

            sqlWhere.append(") AS structure, " +
                    "structwordsindex, " +
                    "(SELECT * FROM structwords WHERE ((structwords.word >= ?) AND (structwords.word < ?)) LIMIT " + WORD_LISTING_LIMIT +
                    ") AS structwords " +
                    "WHERE (structure._id = structwordsindex.structid) AND (structwords._id = structwordsindex.wordid) " +
                    "ORDER BY structure.name ASC LIMIT " + WORD_LISTING_LIMIT);
        }

        Cursor cur = null;
        // Объединяем эти два набора данных и выполняем запрос
        String sqlText = sql.toString().concat("structure").concat(sqlWhere.toString());
        if (!sql.toString().equals("")) {
            String[] sqlParams = sqlArgs.toArray(new String[sqlArgs.size()]);
            cur = dictDb.rawQuery(sqlText, sqlParams);
        }

        return cur;
    }

    /**
     * Fetches one structure row by id after removing the offset. hasDictId was probed on the
     * dictionary table, yet it also decides whether id and editiondt are selected from structure.
     */
    public Cursor getStructureItem(Integer structureId) {
        if (!isOpen) {
            if (!open()) {
                return null;
            }
        }

        // Удаление ID направления (ID вне этого диапазона - это простые записи,
        // поэтому ничего не делаем)
        if (structureId > 100000000) {
            structureId = structureId - 100000000;
        }

        String structureIdStr = structureId.toString();

        if (hasDictId) {
            return dictDb.rawQuery("" +
                            "SELECT _id, parentid, casename, name, id, editiondt FROM " +
                            "structure " +
                            "WHERE (structure._id = ?) LIMIT 1",
                    new String[]{structureIdStr});

        } else {
            return dictDb.rawQuery("" +
                            "SELECT _id, parentid, casename, name FROM " +
                            "structure " +
                            "WHERE (structure._id = ?) LIMIT 1",
                    new String[]{structureIdStr});
        }
    }

    /**
     * Picks a random start id and returns up to limit rows with _id at or above it. start =
     * min(_id) + abs(random()) % (max(_id) - limit - min(_id)). For example, min 1, max 1000 and
     * limit 10 give an offset of 0 to 988 and a start of 1 to 989, which leaves room for limit
     * rows when the ids have no gaps. Any exception returns null.
     */
    public Cursor getRandomArticle(Integer direction, Integer limit, Boolean anyDirection) {
        Cursor cur = null;
        if (!isOpen) {
            if (!open()) {
                return null;
            }
        }

        try {
            // anyDirection ignores direction and also returns parentid.
            if (anyDirection) {
                cur = dictDb.rawQuery("" +
                                "SELECT _id, caseword, parentid, descrblob FROM dictionary " +
                                "WHERE " +
                                "(_id >= (SELECT min(_id) FROM dictionary) + " +
                                "(abs(random()) % " +
                                "((SELECT max(_id) FROM dictionary) " +
                                "- ? " +
                                "- (SELECT min(_id) FROM dictionary)))) " +
                                "LIMIT ?",
                        new String[]{limit.toString(), limit.toString()});
            } else {
                if (direction > 0) {
                    // Same formula limited to one direction: the min and max subqueries and the
                    // row filter all use it. The six values follow the order of the placeholders:
                    // three directions, the limit, a fourth direction, then the LIMIT value.
                    cur = dictDb.rawQuery("" +
                                    "SELECT _id, caseword, descrblob FROM dictionary " +
                                    "WHERE " +
                                    "direction=? AND " +
                                    "(_id >= (SELECT min(_id) FROM dictionary WHERE direction = ?) + " +
                                    "(abs(random()) % " +
                                    "((SELECT max(_id) FROM dictionary WHERE direction=?) " +
                                    "- ? " +
                                    "- (SELECT min(_id) FROM dictionary WHERE direction=?)))) " +
                                    "LIMIT ?",
                            new String[]{direction.toString(),
                                    direction.toString(),
                                    direction.toString(),
                                    limit.toString(),
                                    direction.toString(),
                                    limit.toString()});
                } else {
                    // With direction 0 or below this is the anyDirection query without parentid.
                    // When max - limit - min is 0, SQLite's % returns NULL and no rows come back.
                    cur = dictDb.rawQuery("" +
                                    "SELECT _id, caseword, descrblob FROM dictionary " +
                                    "WHERE " +
                                    "(_id >= (SELECT min(_id) FROM dictionary) + " +
                                    "(abs(random()) % " +
                                    "((SELECT max(_id) FROM dictionary) " +
                                    "- ? " +
                                    "- (SELECT min(_id) FROM dictionary)))) " +
                                    "LIMIT ?",
                            new String[]{limit.toString(), limit.toString()});
                }
            }
        } catch (Exception e) {
            return null;
        }
        return cur;
    }

    /**
     * Loads one article by _id. The fifth column differs: it is parentid when hasDictId is set
     * (then followed by id and editiondt) or when glApp.isReference is true, and direction
     * otherwise, so readers must look it up by the matching name.
     */
    public Cursor getArticle(Integer articleId, MyApplication glApp) {
        Cursor cur = null;
        if (!isOpen) {
            if (!open()) {
                return null;
            }
        }
        try {
            if (hasDictId) {
                cur = dictDb.rawQuery("SELECT _id, word, caseword, descrblob, parentid, id, editiondt FROM " +
                                "dictionary WHERE _id = ? LIMIT 1",
                        new String[]{articleId.toString()});
            } else {
                if (glApp.isReference) {
                    cur = dictDb.rawQuery("SELECT _id, word, caseword, descrblob, parentid FROM " +
                                    "dictionary WHERE _id = ? LIMIT 1",
                            new String[]{articleId.toString()});
                } else {
                    cur = dictDb.rawQuery("SELECT _id, word, caseword, descrblob, direction FROM " +
                                    "dictionary WHERE _id = ? LIMIT 1",
                            new String[]{articleId.toString()});
                }
            }
        } catch (Exception e) {
            return null;
        }
        return cur;
    }

////////////////////////////////////////// HISTORY ////////////////////////////////////////////////

    public void addHistory(ArticleLoader article, MyApplication glApp) {
        // Находим параметры статьи
        String artName = article.word;
        // Records a viewed article keyed by its dict id. An existing history row only gets a new
        // updatetime; otherwise one row is inserted, with the parent value stored in the column
        // that hasParentId selects. The article fields are read before the open check, so a null
        // article fails even when the files cannot be opened.
        String caseName = article.caseWord;
        Integer artParentId = article.parentId;
        Integer artID = article.wordId;

        // Если база данных не открыта, то пытаемся её открыть
        if (!isOpen) {
            if (!open()) {
                return;
            }
        }

        // Делаем запрос во временное хранилище и проверяем, есть ли статья в истории переводов
        Cursor fCursor = favDb.rawQuery("SELECT _id " +
                        "FROM history " +
                        "WHERE dict_id = ? ORDER BY caseword LIMIT 1",
                new String[]{artID.toString()});

        // Milliseconds since the epoch; getHistory sorts on this value, newest first.
        long timeStamp = System.currentTimeMillis();

        // Если статья есть, то обновляем дату последнего просмотра, а если нет - добавляем статью
        if (fCursor.moveToFirst()) {
            // Updates every history row with this dict_id, not only the row that was found.
            favDb.execSQL("UPDATE history SET updatetime = ? WHERE dict_id = ?", new Object[]{timeStamp, artID});
        } else {
            // hasParentId was probed on favorites but picks the history column here too.
            if (hasParentId) {
                favDb.execSQL("INSERT INTO history " +
                                "(word, caseword, parentid, dict_id, updatetime) VALUES " +
                                "(?, ?, ?, ?, ?)",
                        new Object[]{artName, caseName, artParentId, artID, timeStamp});
            } else {
                favDb.execSQL("INSERT INTO history " +
                                "(word, caseword, direction, dict_id, updatetime) VALUES " +
                                "(?, ?, ?, ?, ?)",
                        new Object[]{artName, caseName, artParentId, artID, timeStamp});
            }
        }
        // Closed on both paths, after the write.
        fCursor.close();
    }

    public Cursor getHistory() {
        if (!isOpen) {
            if (!open()) {
                return null;
            }
        }
        // Newest first, capped at 600 rows.
        return favDb.rawQuery("SELECT * FROM history ORDER BY updatetime DESC LIMIT 600", null);
    }

    public void clearHistory() {
        if (!isOpen) {
            if (!open()) {
                return;
            }
        }
        favDb.execSQL("DELETE FROM history", new Object[0]);
        // VACUUM after the delete rebuilds the file so that the space of the removed rows is
        // released.
        favDb.execSQL("VACUUM", new Object[0]);
    }

////////////////////////////////////////// FAVORITES //////////////////////////////////////////////

    public void addFavorite(ArticleLoader article, MyApplication glApp) {
        // Если база данных не открыта, то пытаемся её открыть
        if (!isOpen) {
            if (!open()) {
                return;
            }
        }

        // Находим параметры статьи
        String artName = article.word;
        String caseName = article.caseWord;
        Integer artParentId = article.parentId;
        Integer artID = article.wordId;

        // Делаем запрос во временное хранилище и проверяем, есть ли статья в избранном
        Cursor fCursor = favDb.rawQuery("SELECT _id " +
                        "FROM favorites " +
                        "WHERE dict_id = ? LIMIT 1",
                new String[]{artID.toString()});

        // Same millisecond timestamp as in addHistory.
        long timeStamp = System.currentTimeMillis();

        // Если статья есть, то обновляем дату последнего просмотра, а если нет - добавляем статью
        if (fCursor.moveToFirst()) {
            // The found row is updated by its own _id, whereas addHistory updates by dict_id.
            Integer rowID = fCursor.getInt(fCursor.getColumnIndex("_id"));
            favDb.execSQL("UPDATE favorites SET updatetime=? WHERE _id=?", new Object[]{timeStamp, rowID});
        } else {
            // Column chosen by the same hasParentId rule as in addHistory.
            if (hasParentId) {
                    favDb.execSQL("INSERT INTO favorites " +
                                    "(word, caseword, parentid, dict_id, updatetime) VALUES " +
                                    "(?, ?, ?, ?, ?)",
                            new Object[]{artName, caseName, artParentId, artID, timeStamp});
            } else {
                favDb.execSQL("INSERT INTO favorites " +
                                "(word, caseword, direction, dict_id, updatetime) VALUES " +
                                "(?, ?, ?, ?, ?)",
                        new Object[]{artName, caseName, artParentId, artID, timeStamp});
            }
        }
        fCursor.close();
    }

    public void removeFavorite(Integer artId) {
        if (!isOpen) {
            if (!open()) {
                return;
            }
        }
        // Deletes every favorites row with this dict_id.
        favDb.execSQL("DELETE FROM favorites WHERE dict_id = ?", new String[]{artId.toString()});
    }

    /**
     * Returns false both when the article is not a favorite and when the files cannot be opened.
     */
    public Boolean isFavorite(Integer artId) {
        if (!isOpen) {
            if (!open()) {
                return false;
            }
        }
        Cursor c = favDb.rawQuery("SELECT _id FROM favorites WHERE dict_id = ? LIMIT 1", new String[]{artId.toString()});
        Boolean found = c.moveToFirst();
        c.close();
        return found;
    }

    public Cursor getFavorites() {
        if (!isOpen) {
            if (!open()) {
                return null;
            }
        }
        // Alphabetical by word, capped at 600 rows.
        return favDb.rawQuery("SELECT * FROM favorites ORDER BY word ASC LIMIT 600", null);
    }

    public void clearFavorites() {
        if (!isOpen) {
            if (!open()) {
                return;
            }
        }
        favDb.execSQL("DELETE FROM favorites", new Object[0]);
        favDb.execSQL("VACUUM", new Object[0]);
    }

/////////////////////////////////////////////// STATE /////////////////////////////////////////////

    public void saveState(Integer level, Integer mode, Integer id, String name, String data) {
        // Убеждаемся, что база данных открыта
        if (!isOpen) {
            // Keeps one state row per navigation level. Saving level 2 deletes the rows for level
            // 2 and every deeper level, then inserts a fresh level 2 row with articleid -1,
            // articlefullscreen 0 and scrollpos 0 until saveArticle and saveScrollPosition fill
            // them. Numbers are bound as strings, and the INTEGER affinity of the columns stores
            // and compares them as numbers.
            if (!open()) {
                return;
            }
        }
        // Удаляем состояния этого и более глубоких уровней
        favDb.execSQL("DELETE FROM state WHERE level >= ?", new Object[]{level.toString()});

        // Добавляем состояние
        favDb.execSQL("INSERT INTO state "
                        + "(level, mode, id, name, url, articleid, articlename, articlefullscreen, scrollpos) "
                        + "VALUES (?, ?, ?, ?, ?, -1, \"\", 0, 0)",
                new Object[]{level.toString(), mode.toString(), id.toString(), name, data});
    }

    /**
     * Fills the article fields of the row saved for this level and stores the full-screen flag as
     * 1 or 0; if saveState has not created that level, no row matches and nothing changes.
     */
    public void saveArticle(Integer level, Integer articleId, String articleName, Boolean articleIsFullScreen) {
        // Убеждаемся, что база данных открыта
        if (!isOpen) {
            if (!open()) {
                return;
            }
        }
        // Сохраняем открытую статью в состоянии уровня
        Integer artFullScreen = 0;
        if (articleIsFullScreen.equals(true)) {
            artFullScreen = 1;
        }
        favDb.execSQL("UPDATE state SET articleid = ?, articlename = ?, articlefullscreen = ? "
                        + "WHERE level = ?",
                new Object[]{articleId.toString(), articleName, artFullScreen, level.toString()});
    }

    /**
     * Updates only the scroll position of this level's row; like saveArticle, it needs an earlier
     * saveState for that level.
     */
    public void saveScrollPosition(Integer level, Integer posY) {
        // Убеждаемся, что база данных открыта
        if (!isOpen) {
            if (!open()) {
                return;
            }
        }
        // Сохраняем позицию прокрутки в состоянии уровня
        favDb.execSQL("UPDATE state SET scrollpos = ? "
                        + "WHERE level = ?",
                new Object[]{posY.toString(), level.toString()});
    }

/////////////////////////////////////////////// OTHER /////////////////////////////////////////////

    public Integer getRootStructureId() {
        // Returns the _id of the first structure row with parentid 0, or -1 when the files cannot
        // be opened or no such row exists; getDictionaryEntries and getStructureEntries use it for
        // the root.
        if (!isOpen) {
            if (!open()) {
                return -1;
            }
        }

        // Находим ID корневой папки словаря
        Cursor sCur = dictDb.rawQuery("SELECT _id FROM structure WHERE parentid=0 LIMIT 1", null);
        Integer parentId;
        if (sCur.moveToFirst()) {
            parentId = sCur.getInt(sCur.getColumnIndex("_id"));
        } else {
            // Closed before the early return so the cursor is not left open.
            sCur.close();
            return -1;
        }
        sCur.close();
        return parentId;
    }

}
