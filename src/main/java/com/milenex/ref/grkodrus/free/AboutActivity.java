/*
 * Shows an about screen without a title bar, where the home and back buttons both close the screen
 * and the forward button is dimmed and disabled. A privacy-policy button hands a fixed web address
 * to whichever app handles viewing it.
 */
package com.milenex.ref.grkodrus.free;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageButton;

public class AboutActivity extends Activity {
    /**
     * Holds this activity so the anonymous click listeners can call finish on it; it is assigned
     * in onCreate before any listener is attached.
     */
    public AboutActivity activity;
    public ImageButton homeButton;
    public ImageButton backButton;
    public ImageButton forwardButton;
    public Button privacyPolicyButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        // hide the title bar
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        // This comes after the title-bar request because Android requires window features to be
        // requested before content is set.
        setContentView(R.layout.activity_about);
        activity = this;

        homeButton = (ImageButton) findViewById(R.id.about_homeButton);
        backButton = (ImageButton) findViewById(R.id.about_backButton);
        forwardButton = (ImageButton) findViewById(R.id.about_forwardButton);
        privacyPolicyButton = (Button) findViewById(R.id.about_priv_pol_button);

        // home and back both close the activity; forward is disabled.
        homeButton.setAlpha(1.0f);
        homeButton.setEnabled(true);
        backButton.setAlpha(1.0f);
        backButton.setEnabled(true);
        // An alpha of 0.3 only dims the button; setEnabled(false) is what stops it from taking
        // clicks.
        forwardButton.setAlpha(0.3f);
        forwardButton.setEnabled(false);

        homeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                activity.finish();
            }
        });

        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                activity.finish();
            }
        });

        privacyPolicyButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String url = "http://app-developer.example/privacy-policy/";
                // An ACTION_VIEW intent with an http Uri lets the system pick a browser;
                // startActivity throws ActivityNotFoundException if no app can handle it.
                Intent i = new Intent(Intent.ACTION_VIEW);
                i.setData(Uri.parse(url));
                startActivity(i);
            }
        });
    }



}
