/*
 * Binds each row of a list page to its title and paints it from the activity's current theme and
 * settings. Rows are reused through convertView, so every attribute is set again on each call.
 */
package com.milenex.ref.grkodrus.free;

import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import java.util.ArrayList;

/**
 * The rows of a list page. Each row shows its title in the theme's text colour and size, on the
 * selected background for listLayout.selectedPosition and on alternating backgrounds otherwise.
 */
public class RowAdapter extends ArrayAdapter<String> {

	private MainActivity activity;
	private ListLayout listLayout;
	private int resourceId;

	public RowAdapter(MyApplication app, MainActivity activity, ListLayout listLayout, int resourceId, ArrayList<String> titles) {
		super(app, resourceId, titles);
		this.activity = activity;
		this.listLayout = listLayout;
		this.resourceId = resourceId;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View rowView = convertView;
		// Because a recycled row may still carry the text, colour, font or background of another
		// position, none of the settings below can be skipped.
		if (rowView == null) {
			rowView = LayoutInflater.from(activity).inflate(resourceId, parent, false);
		}
		TextView label = (TextView) rowView.findViewById(R.id.row_rowlabel);
		label.setText(getItem(position));
		label.setTextColor(activity.getResources().getColor(activity.theme.primaryTextColor));
		// textSize is a Float and is unboxed here, so a null value would throw.
		label.setTextSize(activity.settings.textSize);
		label.setTypeface(activity.settings.customFont ? activity.typeface : Typeface.DEFAULT);

		// The selected row always wins over the stripes. For example, with selectedPosition 4, row
		// 4 gets the selected background, row 2 gets listBackground and row 3 gets
		// listBackgroundAlt.
		if (position == listLayout.selectedPosition) {
			rowView.setBackgroundResource(activity.theme.listBackgroundSelected);
		} else if (position % 2 == 0) {
			rowView.setBackgroundResource(activity.theme.listBackground);
		} else {
			rowView.setBackgroundResource(activity.theme.listBackgroundAlt);
		}
		return rowView;
	}
}
