/*
 * Spinner adapter over a list of strings that styles the closed view and the drop-down rows
 * differently. Drop-down rows are always black on white. The closed view uses the accent or the
 * normal text colour, chosen by the constructor flag, and shows the spinner's selected item
 * instead of the position it is asked for.
 */
package com.calrenor.sdk.adapters;

import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.calrenor.sdk.ColorIds;
import com.calrenor.sdk.LayoutIds;
import com.calrenor.sdk.activities.AuthenticatedActivity;

import java.util.List;

public class StringSpinnerAdapter extends ArrayAdapter {

	private AuthenticatedActivity activity;
	private List<String> items;
	private boolean useAccentColor;

	public StringSpinnerAdapter(AuthenticatedActivity activity, int item_layout, List items, boolean useAccentColor) {
		super(activity, item_layout, items);
		this.items = items;
		this.activity = activity;
		this.useAccentColor = useAccentColor;
	}

	private View buildView(int position, View convertView, ViewGroup parent, int layoutRes, boolean isDropDown) {
		// Reuses convertView when one is supplied, which assumes it is a TextView built from the
		// same layout; otherwise it inflates layoutRes.
		TextView item = convertView != null ? (TextView) convertView : (TextView) LayoutInflater.from(activity).inflate(layoutRes, parent, false);

		item.setText(items.get(position));

		if (isDropDown) {
			item.setTextColor(Color.BLACK);
			item.setBackgroundColor(Color.WHITE);
		} else if (this.useAccentColor) {
			item.setTextColor(ContextCompat.getColor(activity, ColorIds.colorAccent));
		} else {
			item.setTextColor(ContextCompat.getColor(activity, ColorIds.colorText));
		}
		return item;
	}

	@Override
	public View getDropDownView(int position, View convertView, ViewGroup parent) {
		return this.buildView(position, convertView, parent, LayoutIds.dropDownItem, true);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		int pos = position;
		// The position passed in is replaced by the spinner's current selection, so the closed
		// view's text follows the selection whenever the parent is an AdapterView.
		if (parent instanceof AdapterView<?>) {
			pos = ((AdapterView<?>) parent).getSelectedItemPosition();
		}
		return this.buildView(pos, convertView, parent, LayoutIds.spinnerItem, false);
	}
}
