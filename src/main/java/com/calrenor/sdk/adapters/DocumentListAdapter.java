/*
 * Shows workflow documents as name-only rows, highlighting the one at the index given when the
 * adapter was built. Rows are recycled through a view holder stored as the view's tag, and both
 * the count and the rows come straight from the documents list passed in.
 */
package com.calrenor.sdk.adapters;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Filterable;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.calrenor.sdk.LayoutIds;
import com.calrenor.sdk.ResourceIds;
import com.calrenor.sdk.apis.v3.recipients.responses.GetWorkflowDetailsResponse;
import com.calrenor.sdk.http.DocumentManager;

import java.util.List;

public class DocumentListAdapter extends ArrayAdapter<GetWorkflowDetailsResponse.Documents> implements Filterable {

    private final List<GetWorkflowDetailsResponse.Documents> documents;
    private final Activity activity;
    public static class DocumentViewHolder {
        private TextView nameText;
        private View rowBackground;
    }
    /**
     * Fixed at construction, so moving the highlight needs a new adapter. A value outside 0 to
     * count-1, such as -1, highlights no row.
     */
    private final int selectedIndex;

    public DocumentListAdapter(Activity activity, List<GetWorkflowDetailsResponse.Documents> documents, int selectedIndex) {
        super(activity, LayoutIds.documentRowLayout, documents);
        this.documents = documents;
        this.activity = activity;
        this.selectedIndex = selectedIndex;
    }

    @Override
    public int getCount() {
        // Reads the passed list directly, so changes to that list appear after
        // notifyDataSetChanged.
        return documents.size();
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        final DocumentViewHolder viewHolder;
        View view;
        final GetWorkflowDetailsResponse.Documents data = documents.get(position);
        if (convertView == null) {
            viewHolder = new DocumentViewHolder();
            view = LayoutInflater.from(getContext()).inflate(LayoutIds.documentRowLayout, parent, false);
            viewHolder.nameText = view.findViewById(ResourceIds.documentName);
            viewHolder.rowBackground = view.findViewById(ResourceIds.rowBackground);
            view.setTag(viewHolder);
        } else {
            viewHolder = (DocumentViewHolder) convertView.getTag();
            view = convertView;
        }
        viewHolder.nameText.setText(data.getDocumentName());
        // Both branches set a colour because a recycled row may still carry the highlight from an
        // earlier position.
        if(selectedIndex == position){
            viewHolder.rowBackground.setBackgroundColor(DocumentManager.getLevelTwelveColor());
        }else{
            viewHolder.rowBackground.setBackgroundColor(ContextCompat.getColor(activity, android.R.color.transparent));
        }
        return view;
    }

}
