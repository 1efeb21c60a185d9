/*
 * Renders a list of legal-entity rows. Entries with a value are shown as title/value pairs, and
 * entries without one are styled as section headers. Rows come from the entries list handed to the
 * constructor rather than from ArrayAdapter's own storage, so getCount and getView both read that
 * list. When an entry's title matches the LEI string resource, its value is tinted and tapping it
 * opens the entity's public record page in a browser through openUrl.
 */
package com.calrenor.sdk.adapters;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.calrenor.sdk.ColorIds;
import com.calrenor.sdk.ResourceIds;
import com.calrenor.sdk.StringIds;
import com.calrenor.sdk.models.LegalEntity;

import java.util.ArrayList;

public class LegalEntityAdapter extends ArrayAdapter<LegalEntity> {


	final private Activity activity;
	final private int layoutResId;
	/**
	 * Public and read directly by getCount and getView, so after changing it callers should call
	 * notifyDataSetChanged to make the list re-query the count and rows.
	 */
	public ArrayList<LegalEntity> entries;

	public LegalEntityAdapter(Activity context, int LegalEntityListLayoutResourceId, ArrayList<LegalEntity> entries) {
		super(context, LegalEntityListLayoutResourceId);
		this.activity = context;
		this.layoutResId = LegalEntityListLayoutResourceId;
		this.entries = entries;
	}

	/**
	 * Appends the entry's value to a fixed record-search path and hands the result to openUrl,
	 * which decides whether a browser can take it.
	 */
	private void onLeiClick(LegalEntity legalEntity, View v) {
		String LEI = legalEntity.getValue();
		openUrl("http://search.gleif.org/#/record/" + LEI);
	}

	private void openUrl(String uri) {
		Uri webpage = Uri.parse(uri);
		Intent intent = new Intent(Intent.ACTION_VIEW, webpage);
		// resolveActivity returns null when no installed app can view the URI; starting the intent
		// then would throw ActivityNotFoundException, so a toast is shown instead.
		if (intent.resolveActivity(activity.getPackageManager()) == null) {
			Toast.makeText(activity, "No web-browser found! Please install and try again", Toast.LENGTH_LONG).show();
		} else {
			activity.startActivity(intent);
		}
	}

	@Override
	public int getCount() {
		return entries.size();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		LayoutInflater mInflater = (LayoutInflater) activity.getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
		// A fresh row is inflated on every call, so no styling, visibility or click listener from
		// a previously shown entry carries over.
		View rowView = mInflater.inflate(layoutResId, parent, false);

		RelativeLayout infoLayout = rowView.findViewById(ResourceIds.legalEntityInfo);
		final LegalEntity legalEntity = entries.get(position);

		// Add title to the Legal Entity View
		TextView titleTextView = rowView.findViewById(ResourceIds.legalEntityTitle);
		titleTextView.setText(legalEntity.getTitle());

		// Add Divider under Legal Entity if not the last item in Legal Entity list
		View leDivider = rowView.findViewById(ResourceIds.legalEntityDivider);
		// Worked: three valued entries show dividers under rows 0 and 1 and hide the one under row
		// 2, while a header entry never gets a divider.
		if (legalEntity.hasValue()) // If value object existed
		{
			if (position == entries.size() - 1) // if it's the last item in list
				leDivider.setVisibility(View.GONE);
			else
				leDivider.setVisibility(View.VISIBLE);
		} else
			leDivider.setVisibility(View.GONE);

		// if no value object, style the Legal Entity title as a header
		if (legalEntity.hasValue()) {
			infoLayout.setBackgroundColor(Color.WHITE);
			titleTextView.setTypeface(Typeface.DEFAULT);
		} else {
			titleTextView.setTypeface(Typeface.DEFAULT_BOLD);
			infoLayout.setBackgroundColor(activity.getResources().getColor(ColorIds.colorHighlight));
		}

		TextView valueTextView = rowView.findViewById(ResourceIds.legalEntityValue);
		// Two separate checks apply: a null or empty value always hides the text, and a non-empty
		// value is still hidden when hasValue is false.
		if (legalEntity.getValue() == null || legalEntity.getValue().isEmpty()) {
			valueTextView.setVisibility(View.GONE);
		} else {
			int textVisibility = legalEntity.hasValue() ? View.VISIBLE : View.GONE;
			valueTextView.setVisibility(textVisibility);
			valueTextView.setText(legalEntity.getValue());

			// Only the row whose title equals the localized LEI label gets the accent colour and a
			// click handler; other values stay plain text.
			if (legalEntity.getTitle().equals(activity.getString(StringIds.stringLei))) {
				valueTextView.setTextColor(activity.getResources().getColor(ColorIds.colorAccent));
				valueTextView.setOnClickListener(v -> {
					onLeiClick(legalEntity, v);
				});
			}
		}
		return rowView;
	}

}
