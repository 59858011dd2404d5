/*
 * Installs the dictionary database on first launch or when the stored copy is unusable. onResume
 * checks the saved folder and goes straight to MainActivity when dict.db and fav.db there pass
 * their checks; otherwise DbInfoTask loads the database info and shows the download size, free
 * space and chosen install folder. The install button starts DbDownloadTask, which reloads the
 * info, downloads the zipped database from one of three mirrors with resumable range requests,
 * unzips it, makes sure fav.db exists and saves the folder in shared preferences. The same button
 * cancels a running task. The worker code polls the task's cancel flag and shares bytesDownloaded,
 * installing and unzipping with the click handler and progress updates.
 */
package com.milenex.ref.grkodrus.free;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.text.NumberFormat;
import java.util.Random;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

public class DbDownloadActivity extends Activity {

    /**
     * File names are relative to the chosen install folder; dict.db comes from the downloaded
     * archive and fav.db from the app's assets.
     */
    private static String dictFileName  = "dict.db";
    private static String favFileName   = "fav.db";
    /**
     * Appended to the app data folder (the parent of getFilesDir) to form the internal-memory
     * install folder.
     */
    private static String databasesDir  = "/databases";
    private String appDataPath;
    /**
     * Current install task; downloadFile and unzipDb poll its isCancelled flag, so they must only
     * run while it is set.
     */
    DbDownloadTask downloadTask;
    /**
     * Info from the latest fetchDbInfo; its sizes in bytes drive the space checks and progress,
     * and its version goes into the download path.
     */
    DictionaryUpdater dbInfo;
    TextView statusText;
    TextView freePhoneMemText;
    TextView freeSdCardText;
    TextView mbFreePhoneMemText;
    TextView mbFreeSdCardText;
    TextView installToText;
    TextView downloadVolText;
    ProgressBar progressBar;
    Button installButton;
    TextView recommendWifiText;
    ProgressBar loaderProgressBar;
    MyApplication app;
    /**
     * Install folder used by the validity checks, the asset copy and as the task argument.
     * onResume loads it from the "dbpath" preference, and fetchDbInfo replaces it with the SD card
     * or phone folder it selects. Empty means no folder.
     */
    String dbPath = "";
    int installResult = 0;
    /**
     * Byte counter shared by downloadFile, unzipDb and updateProgress. During download it holds
     * the archive bytes on disk, including a resumed part; unzipDb resets it to count extracted
     * bytes.
     */
    long bytesDownloaded = 0;
    /**
     * Written by the worker thread and read by the click handler on the UI thread, hence volatile;
     * while true, the next tap cancels.
     */
    volatile Boolean installing = false;
    /**
     * Picks the status label in updateProgress: the downloading text while false, the unzipping
     * text while true.
     */
    Boolean unzipping  = false;
    /**
     * Set once fetchDbInfo has shown info with a positive database size; onResume then returns
     * early instead of checking and fetching again.
     */
    Boolean infoLoaded = false;

    /**
     * Called on a worker thread by both tasks. The DictionaryUpdater load runs on that thread
     * between two UI posts, and the second post reads dbInfo only after the load. Returns true in
     * every case; callers learn the outcome from dbInfo.dbSize.
     */
    private Boolean fetchDbInfo()
    {
        runOnUiThread(new Runnable()
        {
            @Override
            public void run()
            {
                loaderProgressBar.setVisibility(View.VISIBLE);
                installButton.setVisibility(View.GONE);
                statusText.setText(getString(R.string.getdbinfo));
            }
        });

        // A fresh updater on each call, so the download task works with the info it has just
        // loaded rather than the info on screen.
        dbInfo = new DictionaryUpdater(app);
        dbInfo.loadDictInfo();

        runOnUiThread(new Runnable()
        {
            @Override
            public void run()
                {
                    installButton.setVisibility(View.VISIBLE);
                    loaderProgressBar.setVisibility(View.GONE);

                    // A database size of zero counts as failed info: the install details are
                    // hidden and the error text is shown.
                    if (dbInfo.dbSize > 0)
                    {
                        infoLoaded = true;
                        String dbVol = "";
                        // Rounds the archive size to hundredths of a MB. E.g. 5,500,000 bytes is
                        // 5.245 MB; times 100 is 524.5, which rounds to 525, so 5.25 is shown.
                        Float dbsize = Math.round(dbInfo.dbZipSize / 1024f / 1024f * 100f) / 100f;
                        dbVol = getString(R.string.downloadvolume)+" "+dbsize.toString()+" "+getString(R.string.mb);
                        downloadVolText.setText(dbVol);
                        downloadVolText.setVisibility(View.VISIBLE);
                        statusText.setText("");
                        // Both lookups run here on the UI thread because they set the free-space
                        // views. Both rows are filled even though only one folder is used.
                        String phoneInstallDir  = findPhoneInstallDir(dbInfo);
                        String sdCardInstallDir = findSdCardInstallDir(dbInfo);

                        NetworkUtils networkUtils = new NetworkUtils();
                        Integer connectionStatus = networkUtils.getConnectionType(getBaseContext());
                        if (connectionStatus == 0)
                        {
                            recommendWifiText.setText(getString(R.string.no_internet_connection));
                            recommendWifiText.setVisibility(View.VISIBLE);
                        }
                        else if (connectionStatus == 1)
                        {
                            recommendWifiText.setText(getString(R.string.installswitchwifi));
                            recommendWifiText.setVisibility(View.VISIBLE);
                        }
                        else
                        {
                            recommendWifiText.setVisibility(View.GONE);
                        }

                        // The SD card folder wins whenever it has room, and the phone folder is
                        // used only otherwise. With neither, the install button is hidden, so no
                        // install can start from this screen.
                        if (!sdCardInstallDir.equals(""))
                        {
                            dbPath = sdCardInstallDir;
                            installToText.setText(getString(R.string.installtosdcard));
                        }
                        else if (!phoneInstallDir.equals(""))
                        {
                            dbPath = phoneInstallDir;
                            installToText.setText(getString(R.string.installtointernalmem));
                        }
                        else
                        {
                            installToText.setText("");
                            installToText.setVisibility(View.GONE);
                            installButton.setVisibility(View.GONE);
                            return;
                        }
                        installToText.setVisibility(View.VISIBLE);
                    }
                    else
                    {
                        installToText.setVisibility(View.GONE);
                        installToText.setText("");
                        downloadVolText.setVisibility(View.GONE);
                        downloadVolText.setText("");
                        statusText.setText(getString(R.string.copydberror));
                    }
                }
        });

        return true;
    }
    
    /**
     * Returns the app's external files folder when storage is mounted read-write and has room for
     * the database, its archive and the images plus 8,192 bytes. Otherwise it returns an empty
     * string and shows the not-available text. It touches views, so it must run on the UI thread.
     */
    private String findSdCardInstallDir(DictionaryUpdater dbInfo)
    {
        String sdCardInstallDir = "";

        Boolean externalStorageAvailable = false;
        Boolean externalStorageWriteable = false;
        String state = Environment.getExternalStorageState();

        if (android.os.Environment.MEDIA_MOUNTED.equals(state))
        {
            // We can read and write the media
            externalStorageAvailable = externalStorageWriteable = true;
        }
        else if (android.os.Environment.MEDIA_MOUNTED_READ_ONLY.equals(state))
        {
            // We can only read the media
            externalStorageAvailable = true;
            externalStorageWriteable = false;
        }
        else
        {
            // Something else is wrong. It may be one of many other states, but all we need
            //  to know is we can neither read nor write
            externalStorageAvailable = externalStorageWriteable = false;
        }

        if (externalStorageAvailable && externalStorageWriteable)
        {
            long bytesFree = 0;
            try
            {
                // getExternalFilesDir can return null when storage is unavailable; the resulting
                // exception is caught and treated as no SD card folder.
                bytesFree =  getExternalFilesDir(null).getUsableSpace();
            }
            catch (Exception e)
            {
                return sdCardInstallDir;
            }
            // Same two-decimal MB rounding as the download size; e.g. 1,073,741,824 free bytes
            // show as 1024.0.
            Float hundredthsOfMbFree = (float) Math.round(bytesFree / 1024f / 1024f * 100f);
            Float mbFree = hundredthsOfMbFree/100f;
            Integer dbdictsize = dbInfo.dbSize;
            // The archive and the extracted files must fit side by side, since the zip is deleted
            // only after extraction. E.g. a 40,000,000-byte database, a 15,000,000-byte zip and
            // 5,000,000 bytes of images need 60,008,192 free bytes.
            if ((dbdictsize+dbInfo.dbZipSize+dbInfo.imagesSize+8*1024) <= bytesFree)
            {
                mbFreeSdCardText.setText(mbFree.toString()+" "+getString(R.string.mbfree));
                mbFreeSdCardText.setVisibility(View.VISIBLE);
                freeSdCardText.setVisibility(View.VISIBLE);
                String extDirPath;
                try
                {
                    extDirPath = getExternalFilesDir(null).getAbsolutePath();
                }
                catch (Exception e)
                {
                    return sdCardInstallDir;
                }
                File f = new File(extDirPath);
                // An existing folder is accepted as is; otherwise it is created. If creation
                // fails, control falls through to the not-available text below.
                if (f.isDirectory()) return extDirPath;
                if (f.mkdirs()) return extDirPath;
            }
        }

        mbFreeSdCardText.setVisibility(View.GONE);
        freeSdCardText.setVisibility(View.VISIBLE);
        freeSdCardText.setText(getString(R.string.cardmemnotavailable));

        return  sdCardInstallDir;

    }

    /**
     * Returns appDataPath plus "/databases" when the data partition has room and the folder exists
     * or can be made; otherwise it returns an empty string. It also fills the phone free-space
     * views, so it runs on the UI thread.
     */
    private String findPhoneInstallDir(DictionaryUpdater dbInfo)
    {
        String phoneInstallDir = "";

        File dataDir = new File(appDataPath);
        long bytesFree = dataDir.getUsableSpace();
        Float hundredthsOfMbFree = (float) Math.round(bytesFree / 1024f / 1024f * 100f);
        Float mbFree = hundredthsOfMbFree/100f;
        Integer dbdictsize = dbInfo.dbSize;
        // Same sum as for the SD card, but with a 100,000-byte margin. Free space is read from
        // the partition of the app's data folder, which the databases folder is made in.
        if ((dbdictsize+dbInfo.dbZipSize+dbInfo.imagesSize+100*1000) > bytesFree)
        {
            freePhoneMemText.setVisibility(View.GONE);
            mbFreePhoneMemText.setVisibility(View.VISIBLE);
            mbFreePhoneMemText.setText(getString(R.string.phonememnotavailable));
        }
        else
        {
            freePhoneMemText.setVisibility(View.VISIBLE);
            mbFreePhoneMemText.setText(mbFree.toString()+" "+getString(R.string.mbfree));
            mbFreePhoneMemText.setVisibility(View.VISIBLE);
            String dbdirpath = appDataPath+databasesDir;
            File f = new File(dbdirpath);
            if (f.isDirectory()) phoneInstallDir = dbdirpath;
            else
            {
                if (f.mkdirs()) phoneInstallDir = dbdirpath;
                else
                {
                    mbFreeSdCardText.setVisibility(View.GONE);
                    freeSdCardText.setVisibility(View.VISIBLE);
                    freeSdCardText.setText(getString(R.string.phonememnotavailable));
                }
            }
        }

        return phoneInstallDir;
    }

    /**
     * Valid means dict.db exists under dbPath, is not empty and opens read-write as SQLite.
     * Opening without the create flag does not make a missing file. The handle is closed at once,
     * since only the open is being tested.
     */
    private boolean isDictDbValid()
    {
        String  dictDbPath = dbPath+"/"+dictFileName;
        File    dictDbFile = new File(dictDbPath);
        Long    dbDictSize = dictDbFile.length();

        if (!dictDbFile.exists()) return false;
        if (dbDictSize!=0)
        {
            SQLiteDatabase db;
            try {
                db = SQLiteDatabase.openDatabase(dictDbPath, null, SQLiteDatabase.OPEN_READWRITE);
            }
            catch (SQLiteException e)
            {
                return false;
            }
            db.close();
            return true;
        }
        return false;
    }

    /**
     * Valid means fav.db exists, is at least as large as the bundled asset and opens read-write.
     * The asset is read first, so an asset error returns false even when the file on disk is fine.
     */
    private boolean isFavDbValid()
    {
        String  dbPathFile  = dbPath+"/"+favFileName;
        File    dbFile      = new File(dbPathFile);
        Long    dbSize      = dbFile.length();
        Long    assetsize;

        // check size of fav.db sqlite file from /assets
        try
        {
            InputStream assets = getAssets().open(favFileName);
            // available() on the freshly opened asset stream is taken as the asset's full length.
            assetsize = (long) assets.available();
            assets.close();
        }
        catch (IOException e)
        {
            e.printStackTrace();
            return false;
        }

        if (!dbFile.exists()) return false;
        // A copy smaller than the asset is treated as truncated and deleted, so the caller's
        // copyFavDbFromAssets writes a fresh one.
        if (dbSize<assetsize)
        {
            dbFile.delete();
            return false;
        }

        SQLiteDatabase db;
        try {
            db = SQLiteDatabase.openDatabase(dbPathFile, null, SQLiteDatabase.OPEN_READWRITE);
        }
        catch (SQLiteException e)
        {
            return false;
        }
        db.close();

        return true;
    }

    /**
     * Replaces fav.db under dbPath with the asset, copied in 1 KB chunks. Any exception, such as
     * an unwritable folder, yields false; callers then report failure or fetch the info again.
     */
    private boolean copyFavDbFromAssets()
    {
        try
        {
            InputStream myInput = getAssets().open(favFileName);
            String outFileName = dbPath+"/"+favFileName;
            File file = new File(outFileName);
            file.delete();
            OutputStream myOutput = new FileOutputStream(outFileName);
            byte[] buffer = new byte[1024];
            int length;
            while ((length = myInput.read(buffer))>0)
            {
                myOutput.write(buffer, 0, length);
            }
            myOutput.flush();
            myOutput.close();
            myInput.close();
            return true;
        }
        catch (Exception e)
        {
            return false;
        }
    }

    /**
     * Downloads the archive to installPath and resumes a partial file with a Range request.
     * Returns true when the full archive is on disk, and false on a size mismatch, a cancel or an
     * I/O error. A cancelled or failed file stays on disk, so the next call, even to another
     * mirror, continues from its length.
     */
    public boolean downloadFile(String downloadUrl, String installPath, DictionaryUpdater dbInfo)
    {
        try
        {
            URL url = new URL(NetworkUtils.serverUrl(downloadUrl));
            HttpURLConnection urlConnection = (HttpURLConnection) url.openConnection();
            urlConnection.setConnectTimeout(5000);
            bytesDownloaded = 0;

            // check if file is not already partially downloaded
            File downLoadFile = new File(installPath);
            if (downLoadFile.exists())
            {
                bytesDownloaded = downLoadFile.length();
                // A file already as long as the archive counts as complete, and no data is read.
                if (bytesDownloaded==dbInfo.dbZipSize) return true;
                // E.g. with 4,000,000 of 10,000,000 bytes on disk, the request asks for bytes from
                // 4,000,000 on, and the length check below accepts only a 6,000,000-byte body.
                urlConnection.setRequestProperty("Range","bytes="+downLoadFile.length()+"-");
            }
            else urlConnection.setRequestProperty("Range","bytes="+bytesDownloaded+"-");
            urlConnection.setDoInput(true);
            urlConnection.connect();
            //controll file size
            if (urlConnection.getContentLength()!=dbInfo.dbZipSize-bytesDownloaded) return false;

            OutputStream fileOut;
            // Status 206 means the range was honoured, so bytes are appended after the existing
            // part, or a new file is started at offset 0. Any other status overwrites the file.
            if (urlConnection.getResponseCode()==HttpURLConnection.HTTP_PARTIAL)
            {
                if (bytesDownloaded==0) fileOut = new FileOutputStream(installPath, false);
                else fileOut = new FileOutputStream(installPath, true);
            }
            else fileOut = new FileOutputStream(installPath, false);

            InputStream in = new BufferedInputStream(urlConnection.getInputStream());
            BufferedOutputStream out = new BufferedOutputStream(fileOut);

            // Cancel is checked before, during and after the copy loop. Each exit flushes and
            // closes both output streams and the input before returning false.
            if (downloadTask.isCancelled())
            {
                out.flush();
                out.close();
                fileOut.flush();
                fileOut.close();
                in.close();
                return false;
            }

            byte[] buffer = new byte[256];
            int len;
            while ((len = in.read(buffer))>0 && !downloadTask.isCancelled())
            {
                out.write(buffer,0,len);
                bytesDownloaded+=len;
                // Same as bytesDownloaded times 100 divided by dbZipSize; e.g. 2,500,000 of
                // 10,000,000 bytes gives 25.
                Double percent = 100.0/((double)dbInfo.dbZipSize/(double)bytesDownloaded);
                int ipercent = (int) Math.round(percent);
                if (downloadTask.isCancelled())
                {
                    out.flush();
                    out.close();
                    fileOut.flush();
                    fileOut.close();
                    in.close();
                    return false;
                }
                downloadTask.updateProgress(ipercent);
            }

            if (downloadTask.isCancelled())
            {
                out.flush();
                out.close();
                fileOut.flush();
                fileOut.close();
                in.close();
                return false;
            }

            out.flush();
            out.close();
            fileOut.flush();
            fileOut.close();
            in.close();

            if (!downloadTask.isCancelled()) return true;
            else return false;
        }
        catch (IOException e)
        {
            return false;
        }
    }

    /**
     * finish() removes this screen, so back navigation from MainActivity does not return to the
     * installer.
     */
    public void openMainActivity()
    {
        Intent intent = new Intent(app, MainActivity.class);
        startActivity(intent);
        finish();
    }

    /**
     * Resolves an entry name against the canonical destination and throws if the result is neither
     * the destination nor inside it. E.g. destination /d with entry "../x" resolves to /x and is
     * rejected. The appended separator keeps a sibling such as /d2 from passing the prefix test.
     */
    private static File resolveZipEntry(String destination, String entryName) throws IOException
    {
        File base = new File(destination).getCanonicalFile();
        File target = new File(base, entryName).getCanonicalFile();
        if (!target.equals(base) && !target.getPath().startsWith(base.getPath() + File.separator))
            throw new IOException("Zip entry outside destination: " + entryName);
        return target;
    }

    /**
     * Extracts every entry into destination and returns true only if an entry named exactly
     * dict.db was seen. The archive is deleted after a full, uncancelled pass and on any
     * exception, such as a rejected entry path. A cancel leaves the archive in place for a later
     * resume.
     */
    public boolean unzipDb(String sourceFile, String destination, DictionaryUpdater dbInfo)
    {
        try
        {
            FileInputStream fis = new FileInputStream(sourceFile);
            BufferedInputStream bis = new BufferedInputStream(fis);
            ZipInputStream zis = new ZipInputStream(bis);
            ZipEntry ze;
            Boolean isDict = false;

            // From here the counter tracks extracted bytes. Progress is measured against dbSize
            // plus imagesSize, the unpacked total, instead of the archive size.
            bytesDownloaded = 0;

            int BUFFER_SIZE = 8192;
            int count;
            byte[] buffer = new byte[BUFFER_SIZE];

            if (downloadTask.isCancelled())
            {
                zis.close();
                return false;
            }

            while ((ze = zis.getNextEntry()) != null && !downloadTask.isCancelled())
            {
                // Only a top-level name matches; a dict.db inside a subfolder would not set the
                // flag.
                if (ze.getName().equals(dictFileName)) isDict = true;
                File entryFile = resolveZipEntry(destination, ze.getName());
                if (ze.isDirectory())
                {
                    File d = entryFile;
                    if (!d.exists()) d.mkdirs();
                    zis.closeEntry();
                    continue;
                }

                File d = entryFile.getParentFile();
                // Parents are created because an entry may name a file in a folder that has no
                // directory entry of its own.
                if (d != null && !d.exists()) d.mkdirs();

                FileOutputStream fout = new FileOutputStream(entryFile);
                BufferedOutputStream bufferOut = new BufferedOutputStream(fout);

                while ((count = zis.read(buffer)) > 0 && !downloadTask.isCancelled())
                {
                    bufferOut.write(buffer, 0, count);
                    bytesDownloaded += count;
                    // E.g. a dbSize of 40,000,000 and an imagesSize of 10,000,000 with 12,500,000
                    // bytes written gives 25 percent.
                    Double percent = 100.0/(((double)(dbInfo.dbSize+dbInfo.imagesSize))/((double)bytesDownloaded));
                    int ipercent = (int) Math.round(percent);
                    if (downloadTask.isCancelled())
                    {
                        bufferOut.flush();
                        bufferOut.close();
                        fout.flush();
                        fout.close();
                        zis.close();
                        return false;
                    }
                    downloadTask.updateProgress(ipercent);
                }

                if (downloadTask.isCancelled())
                {
                    bufferOut.flush();
                    bufferOut.close();
                    fout.flush();
                    fout.close();
                    zis.close();
                    return false;
                }
                bufferOut.flush();
                bufferOut.close();
                fout.flush();
                fout.close();
                zis.closeEntry();
            }
            zis.close();
            bis.close();
            fis.close();
            if (!downloadTask.isCancelled()) new File(sourceFile).delete();
            if (isDict) return true;
            else return false;
        }
        catch (Exception exc)
        {
            new File(sourceFile).delete();
            return false;
        }
    }
    
    /**
     * Binds the views and hides the info rows; fetchDbInfo later shows those that apply. The
     * stored folder and the database info are handled in onResume, not here.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_db_download);

        app = (MyApplication) getApplicationContext();

        appDataPath = getBaseContext().getFilesDir().getParentFile().getPath();

        statusText              = (TextView) findViewById(R.id.db_download_DownloadingTextView);
        freePhoneMemText        = (TextView) findViewById(R.id.db_download_FreePhoneMemTextView);
        freeSdCardText          = (TextView) findViewById(R.id.db_download_FreeSdCardTextView);
        mbFreePhoneMemText      = (TextView) findViewById(R.id.db_download_MBFreePhoneMemTextView);
        mbFreeSdCardText        = (TextView) findViewById(R.id.db_download_MBFreeSdCardTextView);
        installToText           = (TextView) findViewById(R.id.db_download_DbInstallToTextView);
        downloadVolText         = (TextView) findViewById(R.id.db_download_DownloadVolTextView);
        progressBar             = (ProgressBar) findViewById(R.id.db_download_progressBar);
        installButton           = (Button)   findViewById(R.id.db_download_InstallButton);
        recommendWifiText       = (TextView) findViewById(R.id.db_download_recommendWiFiTextView);
        loaderProgressBar       = (ProgressBar) findViewById(R.id.db_download_progressBarLoader);

        statusText.setText("");
        freePhoneMemText.setVisibility(View.GONE);
        freeSdCardText.setVisibility(View.GONE);
        mbFreePhoneMemText.setVisibility(View.GONE);
        mbFreeSdCardText.setVisibility(View.GONE);
        installToText.setVisibility(View.GONE);
        downloadVolText.setVisibility(View.GONE);
        progressBar.setVisibility(View.GONE);

        installButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // A tap while installing cancels the task. The button stays disabled until the
                // task has stopped and onCancelled resets the screen.
                if (installing)
                {
                    installButton.setEnabled(false);
                    if (downloadTask!=null) downloadTask.cancel(true);
                }
                else
                {
                    // The label switches and installing is set before execute, so a second tap
                    // cancels instead of starting another task. The task receives dbPath as it
                    // stands at tap time.
                    installButton.setText(R.string.cancel);
                    downloadTask = new DbDownloadTask();
                    installing = true;
                    downloadTask.execute(dbPath);
                }
            }
        });

    }

    /**
     * Runs fetchDbInfo on a worker thread. Results reach the screen through fetchDbInfo's own UI
     * posts, so the returned 0 is unused.
     */
    public class DbInfoTask extends AsyncTask<String, Void, Integer>
    {
        @Override
        protected Integer doInBackground(String... params)
        {
            fetchDbInfo();
            return 0;
        }
    }

    /**
     * doInBackground returns 0 when installed, -1 when fav.db is neither valid nor copyable, -2
     * when the info has no size or every mirror failed, and -3 when extraction failed or the
     * archive held no dict.db.
     */
    private class DbDownloadTask extends AsyncTask<String, Void, Integer>
    {
        /** The system calls this to perform work in a worker thread and
         * delivers it the parameters given to AsyncTask.execute() */

        @Override
        protected Integer doInBackground(String... args)
        {
            // The info is loaded again before downloading, so the version and sizes are current; a
            // zero size stops with -2.
            fetchDbInfo();

            if (dbInfo.dbSize==0)
            {
                installing = false;
                return -2;
            }

            runOnUiThread(new Runnable()
            {
                @Override
                public void run()
                {
                    progressBar.setVisibility(View.VISIBLE);
                }
            });

            String installPath = args[0]+"/"+dictFileName;
            String testedUrl;
            Boolean downloaded = false;
            // The version from dbInfo goes into the path; only the host part is swapped for each
            // mirror below.
            String baseUrl = "https://www.download-a.example/" + getString(R.string.appfolder) + "/" + getString(R.string.appid) + "/" +
                                dbInfo.dbVersion.toString()+"/dict.db.zip";
            String serverUrl;
            Boolean firstMirrorFailed  = false;
            Boolean secondMirrorFailed = false;
            Boolean thirdMirrorFailed  = false;
            Random rnd = new Random();
            int pickedServer;
            int rndNumber;
            // pick a mirror that has not failed yet, until one download succeeds or all mirrors failed
            while ((!firstMirrorFailed || !secondMirrorFailed || !thirdMirrorFailed) && !downloaded && !downloadTask.isCancelled())
            {
                // Each pass picks a mirror whose flag is still clear, and a failed download sets
                // that mirror's flag, so there are at most three attempts. With none failed,
                // nextInt(300) gives 201–299 to mirror 1, 101–200 to 2 and 0–100 to 3. With 2
                // failed, 0–50 of nextInt(100) picks 3, else 1. With 3 failed, 0–50 picks 2, else
                // 1. With 1 failed, 0–50 picks 3, else 2. With two failed, the remaining one is
                // used.
                if (!firstMirrorFailed)
                {
                    if (secondMirrorFailed)
                    {
                        if (!thirdMirrorFailed && rnd.nextInt(100)<=50)
                        {
                            serverUrl = "https://www.download-a.example/";
                            pickedServer = 3;
                        }
                        else
                        {
                            serverUrl = "https://www.download-b.example/";
                            pickedServer = 1;
                        }
                    }
                    else if (thirdMirrorFailed)
                    {
                        if (rnd.nextInt(100)<=50)
                        {
                            serverUrl = "https://www.download-a.example/";
                            pickedServer = 2;
                        }
                        else
                        {
                            serverUrl = "https://www.download-b.example/";
                            pickedServer = 1;
                        }
                    }
                    else
                    {
                        rndNumber = rnd.nextInt(300);
                        if (rndNumber>200)
                        {
                            serverUrl = "https://www.download-b.example/";
                            pickedServer = 1;
                        }
                        else
                        {
                            if (rndNumber>100)
                            {
                                serverUrl = "https://www.download-a.example/";
                                pickedServer = 2;
                            }
                            else
                            {
                                serverUrl = "https://www.download-a.example/";
                                pickedServer = 3;
                            }
                        }
                    }
                }
                else if (secondMirrorFailed)
                {
                    serverUrl = "https://www.download-a.example/";
                    pickedServer = 3;
                }
                else if (!thirdMirrorFailed)
                {
                    if (rnd.nextInt(100)>50) pickedServer = 2;
                    else pickedServer = 3;
                    serverUrl = "https://www.download-a.example/";
                }
                else
                {
                    serverUrl = "https://www.download-a.example/";
                    pickedServer = 2;
                }

                // The regex matches the scheme and host at the start of baseUrl and replaces it
                // with the chosen server, keeping the folder, app id, version and file name.
                testedUrl = baseUrl.replaceAll("https://([a-z0-9\\-\\.]*?)/", serverUrl);
                unzipping = false;
                downloaded = downloadFile(testedUrl, installPath+".zip", dbInfo);
                if (downloaded) break;
                else
                {
                    if (pickedServer == 1) firstMirrorFailed  = true;
                    if (pickedServer == 2) secondMirrorFailed = true;
                    if (pickedServer == 3) thirdMirrorFailed  = true;
                }
            }

            if (downloaded)
            {
                new File(installPath).delete();
                // Switches updateProgress to the unzipping label; unzipDb also resets
                // bytesDownloaded for the new phase.
                unzipping = true;
                Boolean unzipped = unzipDb(installPath + ".zip", args[0], dbInfo);
                runOnUiThread(new Runnable()
                {
                    @Override
                    public void run()
                    {
                        statusText.setText("");
                    }
                });
                if (!unzipped)
                {
                    installing = false;
                    return -3;
                }
            }
            else
            {
                installing = false;
                return -2;
            }

            // fav.db is kept if valid and otherwise copied from assets. Only then is the folder
            // saved as "dbpath" and in app.dbPath, which onResume reads on the next start to skip
            // this screen.
            if (isFavDbValid() || copyFavDbFromAssets())
            {
                SharedPreferences.Editor ed = PreferenceManager.getDefaultSharedPreferences(getBaseContext()).edit();
                ed.putString("dbpath", args[0]);
                ed.apply();
                app.dbPath = args[0];
            } else {
                installing = false;
                return -1;
            }

            installing = false;
            return 0;
        }

        /** The system calls this to perform work in the UI thread and delivers the result
         *  from doInBackground() */
        @Override
        protected void onPostExecute(Integer result)
        {
            // runOnUiThread runs its block at once here, since onPostExecute is already on the UI
            // thread. A success code opens MainActivity; every other code shows the copy error and
            // restores the install label.
            installResult = result;
            if (result.equals(0))
            {
                runOnUiThread(new Runnable()
                {
                    @Override
                    public void run()
                    {
                        statusText.setText("");
                        progressBar.setVisibility(View.GONE);
                        installButton.setText(R.string.install);
                    }
                });
                installing = false;
                openMainActivity();
            }
            else
            {
                runOnUiThread(new Runnable()
                {
                    @Override
                    public void run()
                    {
                        progressBar.setVisibility(View.GONE);
                        statusText.setText(getString(R.string.copydberror));
                        installButton.setText(R.string.install);
                    }
                });
                installing = false;
            }
        }
        /** Runs on the UI thread once doInBackground of a cancelled task has returned. */
        @Override
        protected void onCancelled()
        {
            // onPostExecute is skipped for a cancelled task, so the install label is restored here
            // instead.
            installButton.setText(R.string.install);
            installButton.setEnabled(true);
            statusText.setText(getString(R.string.cancelled));
        }

        /**
         * Called from the worker thread inside the copy loops. The bar is set from that thread,
         * while the text is posted to the UI thread. The text shows bytesDownloaded with grouping,
         * e.g. 1234567 as 1,234,567 in an English locale.
         */
        protected final void updateProgress(final Integer... values)
        {
            progressBar.setProgress(values[0]);
            runOnUiThread(new Runnable()
            {
                @Override
                public void run()
                {
                    // Skips the update once the task is cancelled, so a late post does not replace
                    // the cancelled message.
                    if (!downloadTask.isCancelled())
                    {
                        NumberFormat nf = NumberFormat.getInstance();
                        nf.setGroupingUsed(true);
                        String downloadSize = nf.format(bytesDownloaded);
                        if (!unzipping)
                            statusText.setText(getString(R.string.downloading) + "\n" + downloadSize + " " + getString(R.string.bytes));
                        else
                            statusText.setText(getString(R.string.unzipping) + "\n" + downloadSize + " " + getString(R.string.bytes));
                    }
                }
            });
        }
    }

    /**
     * Runs on each return to the screen until the info has been loaded. With a stored folder
     * holding a valid dict.db and a usable or restorable fav.db, it goes straight to MainActivity.
     * In every other case, including an exception while copying, it starts DbInfoTask to offer an
     * install.
     */
    @Override
    protected void onResume()
    {
        super.onResume();
        if (infoLoaded) return;

        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(getBaseContext());
        // dbPath must be set before the validity checks, which build their file paths from it.
        dbPath = sp.getString("dbpath","");

        NetworkUtils networkUtils = new NetworkUtils();
        Integer connectionStatus = networkUtils.getConnectionType(getBaseContext());
        if (connectionStatus == 0)
        {
            recommendWifiText.setText(getString(R.string.no_internet_connection));
            recommendWifiText.setVisibility(View.VISIBLE);
        }
        else if (connectionStatus == 1)
        {
            recommendWifiText.setText(getString(R.string.installswitchwifi));
            recommendWifiText.setVisibility(View.VISIBLE);
        }
        else
        {
            recommendWifiText.setVisibility(View.GONE);
        }

        // A new task instance each time, since an AsyncTask can be executed only once.
        DbInfoTask infoTask = new DbInfoTask();

        // check if there is path to local database file
        if (!dbPath.equals(""))
        {
            // check if local SQLite dictionary database exists
            Boolean dictDb = isDictDbValid();
            // check if local SQLite favorites database exists
            Boolean favDb  = isFavDbValid();
            if (dictDb)
            {
                try
                {
                    if (favDb || copyFavDbFromAssets()) openMainActivity();
                    else infoTask.execute();
                }
                catch (Exception e)
                {
                    infoTask.execute();
                }
            }
            else infoTask.execute();
        }
        else infoTask.execute();
    }

    @Override
    protected void onStart()
    {
        super.onStart();
    }

    @Override
    protected void onStop()
    {
        super.onStop();
    }

}
