/*
 * Creates app-wide state once in onCreate: preferences, the dictionary database, the reference and
 * free flags read from string resources, the stored database path, the updater and the banner
 * manager. It also copies the font file from assets into private storage when it is not already
 * there. Under low memory or on termination the database is closed if it is open, and
 * MainActivity.onResume reopens it when needed.
 */
package com.milenex.ref.grkodrus.free;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import java.io.FileOutputStream;
import java.io.InputStream;

public class MyApplication extends Application {

    public DictionaryDatabase database;
    public SharedPreferences prefs;
    public MainActivity mainActivity;
    public Boolean isReference;
    public Boolean isFree;
    public BannerManager bannerManager;
    public String dbPath;
    public DictionaryUpdater dictionaryUpdater;

    /**
     * Copies assets/fonts/<fileName> into the app's private files in 1 KB chunks. MODE_PRIVATE
     * replaces an existing file. Any exception deletes the partial copy, so the
     * next start copies it again, and yields false.
     */
    private boolean copyFontFromAssets(Context context, String fileName) {
        boolean success = false;
        try {
            FileOutputStream outputStream = context.openFileOutput(fileName, Context.MODE_PRIVATE);
            String assetPath = "fonts/" + fileName;
            InputStream inputStream = context.getAssets().open(assetPath);
            byte[] buffer = new byte[1024];
            while (true) {
                int read = inputStream.read(buffer);
                // read returns -1 at the end of the stream, which ends the loop.
                if (read <= 0) {
                    break;
                }
                outputStream.write(buffer, 0, read);
            }
            outputStream.close();
            inputStream.close();
            success = true;
        } catch (Exception e) {
            context.deleteFile(fileName);
        }
        return success;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        prefs = PreferenceManager.getDefaultSharedPreferences(this);
        database = new DictionaryDatabase(this);
        isReference = false;
        // The match ignores case, so "True" also sets the flag and any other text leaves it false.
        if (getString(R.string.isreference).toLowerCase().equals("true")) {
            isReference = true;
        }
        isFree = false;
        if (getString(R.string.isfree).toLowerCase().equals("true")) {
            isFree = true;
        }
        // copy font if needed
        if (!getFileStreamPath("code2000.ttf").exists()) {
            // font is not in the files dir yet - copy it from assets
            copyFontFromAssets(this, "code2000.ttf");
        }
        // Holds the path stored under dbpath, or an empty string when none is stored.
        dbPath = prefs.getString("dbpath", "");
        dictionaryUpdater = new DictionaryUpdater(this);
        bannerManager = new BannerManager(this);
    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();
        if (database.refreshOpenState()) {
            database.close();
        }
    }

    @Override
    public void onTerminate() {
        super.onTerminate();
        if (database.refreshOpenState()) {
            database.close();
        }
    }
}
