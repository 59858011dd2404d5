package com.milenex.ref.grkodrus.free;

import android.content.SharedPreferences;

/**
 * The saved display settings, read from the default SharedPreferences. themeIndex 0 keeps
 * ThemeManager's default colours and 1 to 25 pick its themes. reload() re-reads every value.
 */
public class ThemeSettings {

	public static final String KEY_THEME = "themeindex";
	public static final String KEY_TEXT_SIZE = "textsize";
	public static final String KEY_CUSTOM_FONT = "customfont";
	public static final String KEY_ADVANCED = "advancedmode";

	private MyApplication app;

	public Integer themeIndex;
	/**
	 * In sp for the search field and lists. Articles get textSize - 6 pt.
	 */
	public Float textSize;
	public Boolean customFont;
	/**
	 * Opens an article beside its list, and enables double tap and the header's full-screen and
	 * close buttons.
	 */
	public Boolean advancedMode;
	public String lastWord;

	public ThemeSettings(MyApplication app) {
		this.app = app;
		reload();
	}

	public void reload() {
		SharedPreferences prefs = app.prefs;
		themeIndex = prefs.getInt(KEY_THEME, 0);
		textSize = prefs.getFloat(KEY_TEXT_SIZE, 18f);
		customFont = prefs.getBoolean(KEY_CUSTOM_FONT, false);
		advancedMode = prefs.getBoolean(KEY_ADVANCED, false);
		lastWord = prefs.getString("lastword", "");
	}

	/**
	 * Stores the page in view and the search text that the next start reopens as lastWord.
	 */
	public void saveState(Integer level, String word) {
		lastWord = word;
		app.prefs.edit().putInt("lastlevel", level).putString("lastword", word).apply();
	}
}
