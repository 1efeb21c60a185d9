/*
 * Feeds a spinner of workflow documents, using one layout for both the collapsed view and the
 * drop-down rows. Both methods inflate only when no view is offered for reuse, then paint the
 * background and name with colours from DocumentManager. The drop-down rows also tint an icon,
 * while the collapsed view hides it. The nameText and iconView fields are overwritten on every
 * call and hold only the views of the row bound last.
 */
package com.calrenor.sdk.adapters;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.calrenor.sdk.LayoutIds;
import com.calrenor.sdk.ResourceIds;
import com.calrenor.sdk.activities.AuthenticatedActivity;
import com.calrenor.sdk.apis.v3.recipients.responses.GetWorkflowDetailsResponse;
import com.calrenor.sdk.http.DocumentManager;
import com.calrenor.sdk.util.SdkUtils;

import java.util.ArrayList;

public class DocumentSpinnerAdapter extends ArrayAdapter<GetWorkflowDetailsResponse.Documents> {

    private final ArrayList<GetWorkflowDetailsResponse.Documents> documents;
    private final AuthenticatedActivity activity;
    private TextView nameText;
    private ImageView iconView;
    public DocumentSpinnerAdapter(AuthenticatedActivity activity, ArrayList<GetWorkflowDetailsResponse.Documents> documents) {
        super(activity, LayoutIds.documentSpinnerLayout, documents);
        this.documents = documents;
        this.activity = activity;
    }

    /**
     * Reads the list given to the constructor by index.
     */
    @Override
    public GetWorkflowDetailsResponse.Documents getItem(int i) {
        return documents.get(i);
    }

    @Override
    public int getCount() {
        return documents.size();
    }

    @Override
    public long getItemId(int position) {
        // Uses the position as the ID, so IDs run from 0 to count-1 and shift if the list changes.
        return position;
    }

    @Override
    public View getDropDownView(int position, View view, ViewGroup parent) {
        View theView = view;
        if (view == null) {
            theView = LayoutInflater.from(activity).inflate(LayoutIds.documentSpinnerLayout, parent, false);
        }
        GetWorkflowDetailsResponse.Documents document = documents.get(position);

        // The background colour is set on each call so reused views pick up the current level-one
        // colour.
        View item = theView.findViewById(ResourceIds.documentSpinnerBackground);

        item.setBackgroundColor(DocumentManager.getLevelOneColor());
        iconView = theView.findViewById(ResourceIds.documentSpinnerIcon);
        nameText = theView.findViewById(ResourceIds.documentName);

        nameText.setTextColor(DocumentManager.getLevelFiveColor());
        // Tints the icon with the same colour as the text.
        SdkUtils.setImageColorFilter(iconView, DocumentManager.getLevelFiveColor(), activity);
        nameText.setText(document.getDocumentName());
        return theView;
    }

    @Override
    public View getView(int position, View view, ViewGroup parent){
        View theView = view;

        if (view == null) {
            theView = LayoutInflater.from(activity).inflate(LayoutIds.documentSpinnerLayout, parent, false);
        }
        GetWorkflowDetailsResponse.Documents document = documents.get(position);

        View item = theView.findViewById(ResourceIds.documentSpinnerBackground);

        item.setBackgroundColor(DocumentManager.getLevelOneColor());
        iconView = theView.findViewById(ResourceIds.documentSpinnerIcon);
        nameText = theView.findViewById(ResourceIds.documentName);

        // Only the collapsed view hides the icon; the drop-down rows leave its visibility as
        // inflated.
        iconView.setVisibility(View.GONE);

        nameText.setText(document.getDocumentName());
        nameText.setTextColor(DocumentManager.getLevelFiveColor());

        return theView;
    }

}
