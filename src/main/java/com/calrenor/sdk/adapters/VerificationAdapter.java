/*
 * Lists verification results, one row per entry, each showing its signer name. When the first
 * comma-separated part of the name contains "CN=", only the text after that marker is shown.
 */
package com.calrenor.sdk.adapters;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.calrenor.sdk.R;
import com.calrenor.sdk.activities.AuthenticatedActivity;
import com.calrenor.sdk.apis.v3.documents.responses.VerificationResponse;

import java.util.List;

public class VerificationAdapter extends ArrayAdapter<VerificationResponse.Verification> {

    private final AuthenticatedActivity activity;
    private final List<VerificationResponse.Verification> items;

    public VerificationAdapter(AuthenticatedActivity acc, List<VerificationResponse.Verification> objects) {
        super(acc, R.layout.fragment_verification, objects);
        items = objects;
        activity = acc;
    }

    @Override
    public VerificationResponse.Verification getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The row id is simply the row's position.
        return position;
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public View getView(int position, View row, ViewGroup parent) {
        if (row == null) {
            LayoutInflater inflater = LayoutInflater.from(activity);
            row = inflater.inflate(R.layout.verification_item_row, parent, false);
        }
        TextView nameTextView = row.findViewById(R.id.verification_item_signer_name);
        String name = items.get(position).getSignerName();
        try {
            // Only the first comma-separated part is searched. "CN=Signer One,O=Org" shows "Signer
            // One", while "O=Org,CN=Signer One" has no "CN=" in its first part and shows in full.
            String[] parts = name.split(",");
            int cn = parts[0].indexOf("CN=");
            if (cn >= 0) {
                name = parts[0].substring(cn + 3);
            }
        } catch (Exception e) {
            // NOP
        }
        nameTextView.setText(name);
        return row;
    }
}
