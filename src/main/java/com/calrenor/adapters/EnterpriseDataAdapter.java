/*
 * Binds EnterpriseData title and value rows into a RecyclerView. The row whose title is the mobile
 * label shows its value through SdkUtils.maskString, and its eye icon toggles between masked and
 * full text. The masked flag is one field for the whole adapter, and binding a mobile row with a
 * real value resets it.
 */
package com.calrenor.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.sh80.R;
import com.calrenor.models.EnterpriseData;
import com.calrenor.sdk.util.SdkUtils;

import java.util.List;

public class EnterpriseDataAdapter extends RecyclerView.Adapter<EnterpriseDataAdapter.EnterpriseDataViewHolder> {

    private List<EnterpriseData> items;
    private final Context context;
    /**
     * False while the masked text is on screen and true while the full value is;
     * toggleValueVisibility flips it.
     */
    private boolean masked;

    public EnterpriseDataAdapter(List<EnterpriseData> data, Context context) {
        this.items = data;
        this.context = context;
    }

    static class EnterpriseDataViewHolder extends RecyclerView.ViewHolder {
        TextView titleView;
        TextView valueView;
        ImageView eyeIcon;

        public EnterpriseDataViewHolder(View itemView) {
            super(itemView);
            titleView = itemView.findViewById(R.id.tv_title_option);
            valueView = itemView.findViewById(R.id.tv_value_option);
            eyeIcon = itemView.findViewById(R.id.eye_icon);
        }
    }

    @Override
    public EnterpriseDataViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.row_enterprise_data, parent, false);
        return new EnterpriseDataViewHolder(view);
    }

    @Override
    public void onBindViewHolder(EnterpriseDataViewHolder holder, int position) {
        EnterpriseData item = items.get(position);
        holder.titleView.setText(item.getTitle());

        // Only the row whose title equals the localized mobile label gets masking; the comparison
        // is exact and case-sensitive.
        if (item.getTitle().equals(context.getString(R.string.PROFILE_ENTERPRISE_PAGE_LABEL_MOBILE))) {

            // A value of exactly "-" is shown unmasked with the icon hidden, though the click
            // listener below is still attached.
            if (!item.getValue().equals("-")) {
                holder.valueView.setText(SdkUtils.maskString(item.getValue()));
                holder.eyeIcon.setImageResource(R.drawable.ic_visibility);
                masked = false;
                holder.eyeIcon.setVisibility(View.VISIBLE);
            } else {
                holder.valueView.setText(item.getValue());
                holder.eyeIcon.setVisibility(View.GONE);
            }
            holder.eyeIcon.setOnClickListener(view -> toggleValueVisibility(holder, item, view));
        } else {
            holder.valueView.setText(item.getValue());
            holder.eyeIcon.setVisibility(View.GONE);
            // A recycled holder may still carry the mobile row's listener, so every other row
            // clears it.
            holder.eyeIcon.setOnClickListener(null);
        }
    }

    private void toggleValueVisibility(EnterpriseDataViewHolder holder, EnterpriseData item, View view) {
        // Example: after a bind the flag is false, so the first tap shows the full value with the
        // visibility-off icon and sets it true; a second tap masks the value again.
        if (masked) {
            holder.eyeIcon.setImageResource(R.drawable.ic_visibility);
            holder.valueView.setText(SdkUtils.maskString(item.getValue()));
            masked = false;
        } else {
            holder.eyeIcon.setImageResource(R.drawable.ic_visibility_off);
            holder.valueView.setText(item.getValue());
            masked = true;
        }
    }

    @Override
    public int getItemCount() {
        // A null list counts as empty.
        if (items != null)
            return items.size();
        return 0;
    }
}
