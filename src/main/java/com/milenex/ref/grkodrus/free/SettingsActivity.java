/*
 * Shows the app's display options and writes each change to the application's prefs as soon as it
 * is made. After every write, refresh() re-themes the screen and updates the value labels; the
 * comment on refresh() says applyToSettings reloads the settings. The labels therefore show what
 * was just saved, because apply() updates the in-memory preferences at once even though the disk
 * write happens later. The tap handlers cover advanced mode, theme, custom font, text size, an
 * about screen and the store page.
 */
package com.milenex.ref.grkodrus.free;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * Settings screen. Every change is written to the default SharedPreferences at once and the
 * screen is themed again; MainActivity.onResume picks up a changed theme, size or font.
 */
public class SettingsActivity extends Activity {
    /**
     * These are the only sizes offered. The chosen one is stored as a float and shown rounded in
     * sizeText.
     */
    static final int[] TEXT_SIZES = {14, 16, 18, 20, 22, 24};

    public SettingsActivity activity;
    public LinearLayout rootLayout;
    public LinearLayout toolbar;
    public View footer;
    public TextView headerText;
    public ImageButton homeButton;
    public ImageButton backButton;
    public ImageButton forwardButton;
    public TextView titleText;
    public TextView summaryText;
    public TextView themeText;
    public TextView fontText;
    public TextView sizeText;
    public TextView aboutText;
    public TextView helpText;
    public TextView feedbackText;
    public TextView versionText;

    MyApplication app;
    ThemeSettings settings;
    ThemeManager theme;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        // Android requires window features to be requested before setContentView, so this call has
        // to stay above it.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_settings);
        // The anonymous listeners below use this field to reach the activity for finish() and
        // dialogs.
        activity = this;
        app = (MyApplication) getApplication();
        // These objects are created once. refresh() brings settings up to date after each write,
        // and the toggles read their current values from it.
        settings = new ThemeSettings(app);
        theme = new ThemeManager(settings);

        rootLayout = (LinearLayout) findViewById(R.id.settings_rootLayout);
        toolbar = (LinearLayout) findViewById(R.id.settings_toolbar);
        footer = findViewById(R.id.settings_footer);
        headerText = (TextView) findViewById(R.id.settings_headerText);
        homeButton = (ImageButton) findViewById(R.id.settings_homeButton);
        backButton = (ImageButton) findViewById(R.id.settings_backButton);
        forwardButton = (ImageButton) findViewById(R.id.settings_forwardButton);
        titleText = (TextView) findViewById(R.id.settings_titleText);
        summaryText = (TextView) findViewById(R.id.settings_summaryText);
        themeText = (TextView) findViewById(R.id.settings_themeText);
        fontText = (TextView) findViewById(R.id.settings_fontText);
        sizeText = (TextView) findViewById(R.id.settings_sizeText);
        aboutText = (TextView) findViewById(R.id.settings_aboutText);
        helpText = (TextView) findViewById(R.id.settings_helpText);
        feedbackText = (TextView) findViewById(R.id.settings_feedbackText);
        versionText = (TextView) findViewById(R.id.settings_versionText);

        // home and back both close the activity; forward is disabled and dimmed.
        forwardButton.setAlpha(0.3f);
        forwardButton.setEnabled(false);

        View.OnClickListener close = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                activity.finish();
            }
        };
        homeButton.setOnClickListener(close);
        backButton.setOnClickListener(close);

        View.OnClickListener toggleAdvanced = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The new value is the negation of settings.advancedMode. This is correct only
                // because refresh() reloads settings after every write, so the next tap reads the
                // value just saved.
                app.prefs.edit().putBoolean(ThemeSettings.KEY_ADVANCED, !settings.advancedMode).apply();
                refresh();
            }
        };
        // Tapping either the title or the summary line toggles the same setting.
        titleText.setOnClickListener(toggleAdvanced);
        summaryText.setOnClickListener(toggleAdvanced);

        themeText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                new AlertDialog.Builder(activity)
                        .setItems(R.array.theme_names, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // the list is in ThemeManager's order, whose themes count from 1
                                app.prefs.edit().putInt(ThemeSettings.KEY_THEME, which + 1).apply();
                                refresh();
                            }
                        })
                        .show();
            }
        });

        fontText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                app.prefs.edit().putBoolean(ThemeSettings.KEY_CUSTOM_FONT, !settings.customFont).apply();
                refresh();
            }
        });

        sizeText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String[] sizes = new String[TEXT_SIZES.length];
                for (int i = 0; i < sizes.length; i++) {
                    sizes[i] = String.valueOf(TEXT_SIZES[i]);
                }
                new AlertDialog.Builder(activity)
                        .setItems(sizes, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // The dialog's position indexes TEXT_SIZES directly. For example,
                                // the third entry stores 18.0.
                                app.prefs.edit().putFloat(ThemeSettings.KEY_TEXT_SIZE, TEXT_SIZES[which]).apply();
                                refresh();
                            }
                        })
                        .show();
            }
        });

        aboutText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(activity, AboutActivity.class));
            }
        });

        feedbackText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // the store page, as RatePrompt links to it
                String link = "https://play.google.com/store/apps/details?id=" + getPackageName();
                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(link)));
            }
        });

        // If the package lookup fails, the version stays empty and the label is still filled in.
        String version = "";
        try {
            version = getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException ignored) {
        }
        versionText.setText(getString(R.string.settings_version, version));

        refresh();
    }

    /**
     * Themes the screen from the saved settings (applyToSettings reloads them) and shows each
     * setting's value.
     */
    void refresh() {
        theme.applyToSettings(this);
        String on = getString(R.string.settings_on);
        String off = getString(R.string.settings_off);
        summaryText.setText(settings.advancedMode ? on : off);
        // index 0 keeps the default colours, which are the dark blue theme's
        String[] names = getResources().getStringArray(R.array.theme_names);
        // themeIndex 3 shows names[2]. A themeIndex of 0 shows names[1].
        themeText.setText(getString(R.string.settings_theme, names[settings.themeIndex > 0 ? settings.themeIndex - 1 : 1]));
        fontText.setText(getString(R.string.settings_font, settings.customFont ? on : off));
        // The float size is rounded for display. For example, 18.0 is shown as 18.
        sizeText.setText(getString(R.string.settings_size, Math.round(settings.textSize)));
    }
}
