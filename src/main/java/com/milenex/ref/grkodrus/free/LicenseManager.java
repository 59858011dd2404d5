/*
 * Runs a Google Play license check and turns its answer into a grace-period rule for using the
 * app. The constructor starts an asynchronous check. Its callback either records the time of an
 * allowed answer in default shared preferences or, on a refusal, asks isTrialValid whether the
 * stored time or the package install time still permits use, and shows a blocking dialog if
 * neither does. getLastCheckTime and saveLastCheckTime share the "lastlicensecheck" preference and
 * both reassign app.prefs. destroy passes the end of the owner's life on to the checker.
 */
package com.milenex.ref.grkodrus.free;

import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.android.vending.licensing.AESObfuscator;
import com.google.android.vending.licensing.LicenseChecker;
import com.google.android.vending.licensing.LicenseCheckerCallback;
import com.google.android.vending.licensing.ServerManagedPolicy;

public class LicenseManager
{
    // Placeholder salt; replace with the app's own random bytes.
    private static final byte[] SALT = new byte[]
    {
        0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0
    };

    private LicenseChecker licenseChecker;
    private LicenseCheckerCallback licenseCallback;
    private MainActivity activity;
    private MyApplication app;

    public LicenseManager(MyApplication app, MainActivity activity)
    {
        try
        {
            this.app=app;
            this.activity=activity;

            String deviceId = Settings.Secure.getString(this.activity.getContentResolver(),
                    Settings.Secure.ANDROID_ID);

            licenseCallback = new LicenseResultHandler();
            licenseChecker = new LicenseChecker(this.activity, new ServerManagedPolicy(
            this.activity, new AESObfuscator(SALT, app.getPackageName(), deviceId)), this.activity.publicKey);
            licenseChecker.checkAccess(licenseCallback);
        }

        catch (Exception ex)
        {
            // A failure while building or starting the checker is only logged under the "EVO" tag;
            // nothing else reacts to it.
            Log.i("EVO", "Problem checking license: "+ex.getMessage());
        }
    }

    /* Use is allowed for 21 days after the last successful license check,
    otherwise only within 3 days of the first installation. */
    boolean isTrialValid()
    {
        // getLastCheckTime never returns a missing, negative or future time; it substitutes now
        // instead, so on first use diff is 0 and the 21-day test passes.
        Long currentTime = System.currentTimeMillis();
        Long lastCheck = getLastCheckTime();
        Long diff = currentTime - lastCheck;
        Long daysInMills = 3L * 24L * 60L * 60L * 1000L; // 3 days
        Long daysInMills2 = 21L * 24L * 60L * 60L * 1000L; // 21 days

        // In milliseconds, 3 days is 259,200,000 and 21 days is 1,814,400,000. If the last stored
        // check was 25 days ago, this test fails. An install 2 days ago then still returns true,
        // while one 4 days ago returns false.
        if(diff<daysInMills2) return true;

        // NOTE: INSTALL PACKAGE TIME FEATURE IS AVAILABLE
        // ONLY FROM SDK 9.
        if (Build.VERSION.SDK_INT >= 9)
        {
            Long firstInstallTime = 0L;
            try {
                PackageInfo info = this.app.getPackageManager()
                        .getPackageInfo(this.app.getPackageName(), 0);
                firstInstallTime = info.firstInstallTime;
            } catch (PackageManager.NameNotFoundException e)
            {
                // Without package info the install time is unknown, so the trial counts as over.
                return false;
            }
            Long diff2 = currentTime - firstInstallTime;
            if(diff2>=daysInMills)
            {
                return false;
            }
            return true;
        }

        // Below API 9 there is no install time, so only the 21-day window can grant use.
        return false;
    }

    public void destroy()
    {
        licenseChecker.onDestroy();
    }

    Long getLastCheckTime()
    {
        Long currentTime = System.currentTimeMillis();
        this.app.prefs = PreferenceManager.getDefaultSharedPreferences(app);
        Long lastCheckTime = this.app.prefs.getLong("lastlicensecheck",0);

        // Zero (never saved), a time later than now and a negative value all restart the window at
        // now and are written back, so diff in isTrialValid can't be negative.
        if(lastCheckTime.equals(0L) || lastCheckTime>currentTime || lastCheckTime<0)
        {
            lastCheckTime = currentTime;
            // saveLastCheckTime reads the clock again, so the stored value may be a few
            // milliseconds later than the one returned here.
            saveLastCheckTime();
        }

        return lastCheckTime;
    }

    void saveLastCheckTime()
    {
        Long currentTime = System.currentTimeMillis();
        this.app.prefs = PreferenceManager.getDefaultSharedPreferences(app);
        SharedPreferences.Editor editor = this.app.prefs.edit();
        editor.putLong("lastlicensecheck",currentTime);
        // apply writes to disk in the background, but the preferences object already holds the new
        // value for the next read.
        editor.apply();
    }

    public void showUnlicensedDialog(){

        final Dialog unlicensedDialog = new Dialog(activity);
        // The dialog can't be cancelled, so Back and outside taps leave it open. Only the two
        // buttons close it, and both finish the activity.
        unlicensedDialog.setCancelable(false);
        unlicensedDialog.setTitle(R.string.unlicensed_dialog_title);

        LinearLayout layout = new LinearLayout(activity);
        layout.setOrientation(LinearLayout.VERTICAL);

        TextView messageView = new TextView(activity);
        messageView.setPadding(7, 7, 7, 7);

        messageView.setText(R.string.unlicensed_dialog_body);
        layout.addView(messageView);

        Button button = new Button(activity);
        button.setText(R.string.buy_button);
        button.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // The store page's package id comes from the linktofull string resource, not from
                // this app's package name.
                Intent marketIntent = new Intent(Intent.ACTION_VIEW,
                Uri.parse("market://details?id=" + activity.getString(R.string.linktofull)));
                        activity.startActivity(marketIntent);

                activity.finish();
            }
        });
        layout.addView(button);

        Button quitButton = new Button(activity);
        quitButton.setText(R.string.quit_button);
        quitButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                activity.finish();
            }
        });
        layout.addView(quitButton);

        unlicensedDialog.setContentView(layout);
        unlicensedDialog.show();
    }

    private class LicenseResultHandler implements LicenseCheckerCallback
    {

        @Override
        public void allow(int policyReason)
        {
            // Each allowed answer restarts the 21-day window that isTrialValid measures from.
            saveLastCheckTime();

            if (activity.isFinishing())
                return;
        }


        @Override
        public void dontAllow(int policyReason)
        {
            if (activity.isFinishing())
                return;
            // A refusal blocks use only when both the 21-day window since the last allowed answer
            // and the 3-day install window have passed.
            if(!isTrialValid())
            {
                showUnlicensedDialog();
            }
        }

        @Override
        public void applicationError(int errorCode)
        {
        }
    }
}
