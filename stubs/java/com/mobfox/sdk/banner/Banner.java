// Stand-in for the MobFox SDK's Banner: a plain placeholder box; the ad service can't be had
// here. A non-empty inventory id reports loaded, an empty one no fill. The caller sets the size.
package com.mobfox.sdk.banner;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.widget.TextView;

public class Banner extends TextView {

	public interface Listener {
		void onBannerLoaded(Banner banner);
		void onBannerError(Banner banner, Exception error);
		void onBannerFinished();
		void onBannerClosed(Banner banner);
		void onBannerClicked(Banner banner);
		void onNoFill(Banner banner);
	}

	private final String id;
	private final Listener listener;

	public Banner(Context context, int width, int height, String id, Listener listener) {
		super(context);
		this.id = id;
		this.listener = listener;
		setBackgroundColor(0xFFF58220);
		setTextColor(Color.WHITE);
		setGravity(Gravity.CENTER);
		setText("Ad \u00b7 MobFox");
	}

	public void load() {
		final boolean hasId = id != null && id.length() > 0;
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override public void run() {
				if (hasId) listener.onBannerLoaded(Banner.this); else listener.onNoFill(Banner.this);
			}
		});
	}

	public void onPause() { }
	public void onResume() { }
}
