/*
 * Turns one workflow details response into four label/value rows: package name, status, owner and
 * workflow type. All rows are built once in the constructor into items, with the status and
 * workflow type codes mapped to localized strings. getView then only copies a row's label and
 * value into a freshly inflated layout chosen by the caller.
 */
package com.calrenor.sdk.adapters;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.calrenor.sdk.ResourceIds;
import com.calrenor.sdk.StringIds;
import com.calrenor.sdk.apis.v3.recipients.responses.GetWorkflowDetailsResponse;
import com.calrenor.sdk.models.LegalEntity;

import java.util.ArrayList;

public class PackageDetailsAdapter extends ArrayAdapter<LegalEntity> {
    private final Activity activity;
    /**
     * Public and filled only by the constructor. The count and the rows read this list, not the
     * superclass list, which stays empty.
     */
    public ArrayList<LegalEntity> items;
    private final int layoutResourceId;

    public PackageDetailsAdapter(Activity activity, int layoutResourceId, GetWorkflowDetailsResponse getWorkflowDetailsResponse) {
        super(activity, layoutResourceId);
        this.activity = activity;
        this.layoutResourceId = layoutResourceId;
        items = new ArrayList<LegalEntity>();
        LegalEntity tempEntity;

        tempEntity = new LegalEntity();
        tempEntity.setLabel(activity.getString(StringIds.packageNameLabel));
        tempEntity.setValue(getWorkflowDetailsResponse.getPackageName());
        items.add(tempEntity);

        tempEntity = new LegalEntity();
        tempEntity.setLabel(activity.getString(StringIds.statusLabel));
        // A status code not listed here leaves the value unset, so the row shows only its label.
        switch (getWorkflowDetailsResponse.getPackageStatus()) {
            case "INPROGRESS":
                tempEntity.setValue(activity.getString(StringIds.statusInProgress));
                break;
            case "DRAFT":
                tempEntity.setValue(activity.getString(StringIds.statusDraft));
                break;
            case "SIGNED":
                tempEntity.setValue(activity.getString(StringIds.statusSigned));
                break;
            case "EDITED":
                tempEntity.setValue(activity.getString(StringIds.statusEdited));
                break;
            case "COMPLETED":
                tempEntity.setValue(activity.getString(StringIds.statusCompleted));
                break;
            case "ARCHIVED":
                tempEntity.setValue(activity.getString(StringIds.statusArchived));
                break;
            case "PENDING":
                tempEntity.setValue(activity.getString(StringIds.statusPending));
                break;
            case "DECLINED":
                tempEntity.setValue(activity.getString(StringIds.statusDeclined));
                break;
            case "REVIEWED":
                tempEntity.setValue(activity.getString(StringIds.statusReviewed));
                break;
        }
        items.add(tempEntity);

        tempEntity = new LegalEntity();
        tempEntity.setLabel(activity.getString(StringIds.ownerLabel));
        // Checks the owner field but shows the owner name; an empty or missing owner shows "-".
        if (getWorkflowDetailsResponse.getPackageOwner() != null && !getWorkflowDetailsResponse.getPackageOwner().isEmpty())
            tempEntity.setValue(getWorkflowDetailsResponse.getOwnerName());
        else
            tempEntity.setValue("-");
        items.add(tempEntity);

        tempEntity = new LegalEntity();
        tempEntity.setLabel(activity.getString(StringIds.workflowTypeLabel));
        // The workflow type is shown only under the same owner condition as the owner row; without
        // an owner it shows "-".
        if (getWorkflowDetailsResponse.getPackageOwner() != null && !getWorkflowDetailsResponse.getPackageOwner().isEmpty()) {
            switch (getWorkflowDetailsResponse.getWorkflow().getWorkflowType()) {
                case "CUSTOM":
                    tempEntity.setValue(activity.getString(StringIds.workflowCustom));
                    break;
                case "SERIAL":
                    tempEntity.setValue(activity.getString(StringIds.workflowSerial));
                    break;
                case "INDIVIDUAL":
                    tempEntity.setValue(activity.getString(StringIds.workflowIndividual));
                    break;
                // The last case needs no break. A type not listed leaves the value unset.
                case "PARALLEL":
                    tempEntity.setValue(activity.getString(StringIds.workflowParallel));
            }
        } else {
            tempEntity.setValue("-");
        }
        items.add(tempEntity);
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        LayoutInflater inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Inflates a new row on every call, without reusing convertView and without a parent. The
        // caller's layout must therefore contain detailLabel and detailValue views.
        convertView = inflater.inflate(layoutResourceId, null);
        LegalEntity singleEntity = items.get(position);
        TextView labelTextView = convertView.findViewById(ResourceIds.detailLabel);
        labelTextView.setText(singleEntity.getLabel());

        TextView valueTextView = convertView.findViewById(ResourceIds.detailValue);
        valueTextView.setText(singleEntity.getValue());

        return convertView;
    }
}
