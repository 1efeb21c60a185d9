/*
 * Holds one assurance-level row. bindTitle turns a level key into its display title from the
 * system settings' signature types, and setChecked shows or hides the check icon.
 */
package com.calrenor.sdk.adapters;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.calrenor.sdk.AppSettings2;
import com.calrenor.sdk.R;

class LevelViewHolder extends RecyclerView.ViewHolder {
    private final TextView titleView;
    private final ImageView iconView;

    LevelViewHolder(View itemView) {
        super(itemView);
        titleView = itemView.findViewById(R.id.level_of_assurance_item_title);
        iconView = itemView.findViewById(R.id.level_of_assurance_item_icon);
    }

    void bindTitle(String title) {
        // Any key that matches no case leaves the title text as it was.
        switch (title) {
            case "ADVANCED_ELECTRONIC_SIGNATURE":
                // Every case fetches the system settings through the view's context at bind time,
                // so titles follow the current settings.
                titleView.setText(AppSettings2.getSystemSettings(titleView.getContext()).getSignatureTypes().getAdvancedElectronicSignTitle());
                break;
            case "QUALIFIED_ELECTRONIC_SIGNATURE":
                titleView.setText(AppSettings2.getSystemSettings(titleView.getContext()).getSignatureTypes().getQualifiedElectronicSignTitle());
                break;
            case "HIGH_TRUST_ADVANCED":
                titleView.setText(AppSettings2.getSystemSettings(titleView.getContext()).getSignatureTypes().getHighTrustAdvancedSignTitle());
                break;
            case "QUALIFIED_ELECTRONIC_SEAL":
                titleView.setText(AppSettings2.getSystemSettings(titleView.getContext()).getSignatureTypes().getQualifiedESealTitle());
                break;
            case "ELECTRONIC_SEAL":
                titleView.setText(AppSettings2.getSystemSettings(titleView.getContext()).getSignatureTypes().geteSealTitle());
                break;
            case "ADVANCED_ELECTRONIC_SEAL":
                titleView.setText(AppSettings2.getSystemSettings(titleView.getContext()).getSignatureTypes().getAdvancedESealTitle());
                break;
            case "ELECTRONIC_SIGNATURE":
                titleView.setText(AppSettings2.getSystemSettings(titleView.getContext()).getSignatureTypes().getElectronicSignatureTitle());
                break;
        }
    }

    void setChecked(boolean b) {
        // INVISIBLE keeps the icon's space in the layout, so the title does not shift when the
        // check is toggled, unlike GONE.
        iconView.setVisibility(b ? View.VISIBLE : View.INVISIBLE);
    }

}
