/*
 * Inflates the in-house offer panel, whose button opens the store page of the full app named by
 * the linktofull string resource.
 */
package com.milenex.ref.grkodrus.free;

import android.content.Intent;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

public class OfferBanner {

	public LinearLayout bannerView;
	public LinearLayout offerButton;
	public TextView offerText;

	BannerManager manager;

	public OfferBanner(BannerManager manager){

		this.manager = manager;

		// The layout is inflated with no parent, so it can be attached to a container later.
		bannerView = (LinearLayout) LayoutInflater.from(manager.application).inflate(R.layout.layout_banner, null, false); 
		bannerView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

		offerButton = (LinearLayout) bannerView.findViewById(R.id.banner_bannerOfferFull);
		offerText = (TextView) bannerView.findViewById(R.id.banner_bannerTxtOfferFull);

		offerButton.setOnClickListener(new View.OnClickListener(){
			@Override public void onClick(View v){
				// manager.activity is set in BannerManager.start(), so start must have run before
				// the first click.
				Intent marketIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + OfferBanner.this.manager.application.getString(R.string.linktofull)));
				OfferBanner.this.manager.activity.startActivity(marketIntent);
			}
		});
	}
}
