/*
 * Decides on each call whether to ask the user to rate the app, and builds that dialog.
 * checkRatePrompt counts launches and records the first-launch time in shared preferences, then
 * shows the dialog once 30 launches and 72 hours have both passed. The same editor is handed to
 * the dialog, whose buttons either commit a lasting opt-out or reset the count.
 */
package com.milenex.ref.grkodrus.free;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

public class RatePrompt {

	public void checkRatePrompt(final MainActivity activity, MyApplication application){

		// The prompt is gated by the network check and then by a stored refusal.
		if (!activity.networkUtils.isOnline(activity)) { return; }
	
		if (application.prefs.getBoolean("dontshowagain", false)){
			return;
		}
	
		SharedPreferences.Editor editor = application.prefs.edit();
		
		// The count is raised before the check, so the 30th counted call is the first one that can
		// show the dialog.
		long launch_count = application.prefs.getLong("launch_count", 0) + 1;
		editor.putLong("launch_count", launch_count);
	
		// Get date of first launch
		Long date_firstLaunch = application.prefs.getLong("date_firstlaunch", 0);
		// Zero means no time is stored yet, so the current time becomes the first launch.
		if (date_firstLaunch==0){
			date_firstLaunch = System.currentTimeMillis();
			editor.putLong("date_firstlaunch", date_firstLaunch);
		}
	
		// Wait at least 30 launches and 3 days before opening
		if (launch_count >= 30){
			// 72 * 60 * 60 * 1000 = 259200000 ms, which fits in an int without overflow.
			if (System.currentTimeMillis() >= date_firstLaunch +
				( 72 * 60 * 60 * 1000 ) ){
				showRateDialog(activity, editor);
			}
		}
		// This is applied after the dialog is shown, so the new count and date are saved even when
		// no dialog appears.
		editor.apply();
	}

	public void showRateDialog(final Context context, final SharedPreferences.Editor editor){
		
		final Dialog dialog = new Dialog(context);
		dialog.setTitle(R.string.ratethisapp);

		LinearLayout ll = new LinearLayout(context);
		ll.setOrientation(LinearLayout.VERTICAL);

		TextView tv = new TextView(context);
		tv.setPadding(7, 7, 7, 7);
		tv.setText(R.string.rateifyouenjoy);
		ll.addView(tv);

		Button b1 = new Button(context);
		b1.setText(R.string.ratethisapp);
		b1.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v){
				
				String link = "https://play.google.com/store/apps/details?id=" + context.getPackageName();
				context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(link)));
				
				if (editor != null){
					editor.putBoolean("dontshowagain", true);
					editor.commit();
				}
				dialog.dismiss();
			}
		});
		ll.addView(b1);

		Button b2 = new Button(context);
		b2.setText(R.string.nothanks);
		b2.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v){
				if (editor != null){
					editor.putBoolean("dontshowagain", true);
					editor.commit();
				}
				dialog.dismiss();
			}
		});
		ll.addView(b2);

		Button b3 = new Button(context);
		b3.setText(R.string.remindmelater);
		b3.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
				if (editor != null){
					// Starting the count again at zero means 30 more counted launches before the
					// next prompt; the first-launch date is kept.
					editor.putLong("launch_count", 0);
					editor.commit();
				}
			}
		});
		ll.addView(b3);

		dialog.setContentView(ll);
		dialog.show();        
	}
}
