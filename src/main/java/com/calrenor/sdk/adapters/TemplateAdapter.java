/*
 * Lists templates with at most one selected row and a case-insensitive name filter. allTemplates
 * keeps the full list, while filteredTemplates is what getCount, getItem and getView read;
 * TemplateFilter builds a new list of matches and swaps it in. Tapping a row notifies the hosting
 * Templates activity and moves the selection. The selected template survives filter changes
 * because it is looked up again in the new list. The context must be a Templates activity, since
 * it is cast to Activity here and to Templates on click.
 */
package com.calrenor.sdk.adapters;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.calrenor.sdk.LayoutIds;
import com.calrenor.sdk.ResourceIds;
import com.calrenor.sdk.activities.Templates;
import com.calrenor.sdk.apis.v3.recipients.responses.GetWorkflowDetailsResponse;
import com.calrenor.sdk.http.DocumentManager;
import com.calrenor.sdk.util.SdkUtils;

import java.util.ArrayList;

public class TemplateAdapter extends ArrayAdapter<GetWorkflowDetailsResponse.Documents.Template> implements Filterable {

	/**
	 * Starts as the same list object as allTemplates and is replaced by each filter result.
	 */
	private ArrayList<GetWorkflowDetailsResponse.Documents.Template> filteredTemplates;
	private final ArrayList<GetWorkflowDetailsResponse.Documents.Template> allTemplates;

	private final Activity activity;

	/**
	 * Index into filteredTemplates, or -1 when nothing is selected.
	 */
	private int selectedPosition = -1;
	private TemplateFilter filter;

	public TemplateAdapter(Context context, ArrayList<GetWorkflowDetailsResponse.Documents.Template> templates) {
		super(context, LayoutIds.templateRow);
		this.allTemplates = templates;
		this.filteredTemplates = templates;
		this.activity = (Activity) context;
	}

	private void onTemplateClicked(GetWorkflowDetailsResponse.Documents.Template template, int pos, View v) {
		((Templates) activity).onTemplateSelected(template);
		// setSelectedPosition calls notifyDataSetChanged, so both the previously selected row and
		// the new one are redrawn.
		setSelectedPosition(pos);
	}

	@Override
	public GetWorkflowDetailsResponse.Documents.Template getItem(int position) {
		return filteredTemplates.get(position);
	}

	public void setSelectedPosition(int pos) {
		selectedPosition = pos;
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return filteredTemplates.size();
	}

	@Override
	public Filter getFilter() {
		if (this.filter == null)
			this.filter = new TemplateFilter();
		return this.filter;
	}



	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		GetWorkflowDetailsResponse.Documents.Template t = filteredTemplates.get(position);

		TemplateViewHolder holder;
		View rowView;
		// Views are looked up once per inflated row and cached in the row's tag; recycled rows
		// reuse that holder instead of searching again.
		if (convertView == null) {
			holder = new TemplateViewHolder();
			LayoutInflater mInflater = LayoutInflater.from(this.getContext());
			rowView = mInflater.inflate(LayoutIds.templateRow, parent, false);
			holder.nameView = rowView.findViewById(ResourceIds.templateName);
			holder.subtitleView = rowView.findViewById(ResourceIds.templateSubtitle);
			holder.checkView = rowView.findViewById(ResourceIds.templateCheck);
			holder.backgroundView = rowView.findViewById(ResourceIds.templateBackground);
			rowView.setTag(holder);
		} else {
			rowView = convertView;
			holder = (TemplateViewHolder) rowView.getTag();
		}

		holder.nameView.setText(t.getTemplateName());
		holder.subtitleView.setVisibility(View.GONE);

		// The listener is reattached on every bind, so a recycled row reports its current template
		// and position.
		rowView.setOnClickListener(v -> {
			onTemplateClicked(t, position, v);
		});

		if (position == selectedPosition) {
			// The selected icon is looked up on the row directly rather than through the holder.
			SdkUtils.setImageColorFilter( (ImageView) rowView.findViewById(ResourceIds.templateSelectedIcon), DocumentManager.getLevelTwoColor(), activity);
			holder.checkView.setVisibility(View.VISIBLE);
			holder.backgroundView.setBackgroundColor(DocumentManager.getLevelTwelveColor());
		} else {
			holder.checkView.setVisibility(View.GONE);
			holder.backgroundView.setBackgroundColor(ContextCompat.getColor(activity, android.R.color.transparent));
		}
		return rowView;
	}

	private class TemplateFilter extends Filter {

		@Override
		protected FilterResults performFiltering(CharSequence constraint) {
			// Matching is a substring test on the lowercased name, so an empty constraint matches
			// every template.
			constraint = constraint.toString().toLowerCase();
			FilterResults result = new FilterResults();
			// performFiltering runs on the Filter's worker thread and only reads allTemplates; the
			// displayed list stays untouched until publishResults swaps in the new one.
			ArrayList<GetWorkflowDetailsResponse.Documents.Template> tempTemplates = allTemplates;
			int count = tempTemplates.size();
			ArrayList<GetWorkflowDetailsResponse.Documents.Template> newValues = new ArrayList<>();
			for (int i = 0; i < count; i++) {
				GetWorkflowDetailsResponse.Documents.Template t = tempTemplates.get(i);
				if (t.getTemplateName().toLowerCase().contains(constraint.toString()))
					newValues.add(t);
			}
			result.values = newValues;
			result.count = newValues.size();
			return result;
		}

		@SuppressWarnings("unchecked")
		@Override
		protected void publishResults(CharSequence constraint, FilterResults results) {
			// Worked: if selected index 3 holds template T and the new list puts T at index 1, the
			// selection becomes 1; if T was filtered out, indexOf gives -1 and nothing is
			// selected.
			GetWorkflowDetailsResponse.Documents.Template selected = selectedPosition >= 0 && selectedPosition < filteredTemplates.size() ? filteredTemplates.get(selectedPosition) : null;
			filteredTemplates = (ArrayList<GetWorkflowDetailsResponse.Documents.Template>) results.values;
			selectedPosition = selected == null ? -1 : filteredTemplates.indexOf(selected);
			notifyDataSetChanged();
		}

	}

	/**
	 * Holds the four row views found on first inflate and is stored as that row's tag.
	 */
	public static class TemplateViewHolder {
		private TextView nameView;
		private TextView subtitleView;
		private View checkView;
		private View backgroundView;
	}
}
