/*
 * Binds a list of DocumentFlags into rows showing a title, a tick, an edit icon and a warning
 * icon, passing taps back through three ItemClickListener callbacks supplied by the caller.
 * onCreateViewHolder inflates one row layout, and onBindViewHolder hands the item, the select
 * listener and the position to the holder, which sets visibility, tint and alpha and attaches the
 * listeners. The list is kept by reference, so changes the caller makes appear once the adapter is
 * notified.
 */
package com.calrenor.adapters;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.sh80.R;
import com.calrenor.activities.BaseActivity;
import com.calrenor.model.DocumentFlags;
import com.calrenor.sdk.util.SdkUtils;

import java.util.List;

public class SignatureSettingsAdapter extends RecyclerView.Adapter<SignatureSettingsAdapter.SignatureViewHolder> {

    private final BaseActivity activity;
    private final List<DocumentFlags> items;
    /**
     * Each listener receives the tapped view and the row position captured at bind time.
     */
    private final ItemClickListener editListener;
    private final ItemClickListener selectListener;
    private final ItemClickListener faultyListener;
    /**
     * Colours used to tint the edit and tick icons on every bind.
     */
    private final int editColor;
    private final int tickColor;

    public SignatureSettingsAdapter(BaseActivity activity, List<DocumentFlags> items, ItemClickListener editListener, ItemClickListener selectListener, ItemClickListener faultyListener, int editColor, int tickColor) {
        this.activity = activity;
        this.items = items;
        this.editListener = editListener;
        this.selectListener = selectListener;
        this.faultyListener = faultyListener;
        this.editColor = editColor;
        this.tickColor = tickColor;
    }

    @Override
    public void onBindViewHolder(SignatureViewHolder holder, int position) {
        DocumentFlags item = this.items.get(position);
        // The select listener handles taps on the whole row; edit and warning taps use the
        // adapter's other two listeners through the holder.
        holder.bind(item, selectListener, position);
    }

    @Override
    public SignatureViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_layout_signature_settings, parent, false);
        return new SignatureViewHolder(view);
    }

    @Override
    public int getItemCount() {
        return this.items.size();
    }

    public interface ItemClickListener {
        void onItemClick(View view, int position);
    }

    public class SignatureViewHolder extends RecyclerView.ViewHolder {

        private final TextView titleView;
        private final ImageView tickIcon;
        private final ImageView editIcon;
        private final ImageView faultyIcon;

        public SignatureViewHolder(View itemView) {
            super(itemView);
            this.titleView = itemView.findViewById(R.id.textview_title);
            this.tickIcon = itemView.findViewById(R.id.imageview_tick);
            this.editIcon = itemView.findViewById(R.id.imageview_edit);
            this.faultyIcon = itemView.findViewById(R.id.image_view_faulty);
        }

        private void onEditClicked(int position, View view) {
            editListener.onItemClick(view, position);
        }

        private void onFaultyClicked(int position, View view) {
            faultyListener.onItemClick(view, position);
        }

        /**
         * The tick shows for enabled items and the edit icon for locked ones, before the faulty
         * check below may hide the edit icon again.
         */
        public void bind(DocumentFlags item, final ItemClickListener clickListener, final int position) {
            if (item.isEnabled()) {
                tickIcon.setVisibility(View.VISIBLE);
            } else {
                tickIcon.setVisibility(View.GONE);
            }
            if (item.isLocked()) {
                editIcon.setVisibility(View.VISIBLE);
            } else {
                editIcon.setVisibility(View.GONE);
            }
            titleView.setText(item.getLabel());
            // Tints are reapplied on each bind: the warning icon is black, while the edit and tick
            // icons use the constructor colours.
            SdkUtils.setImageColorFilter(faultyIcon, ContextCompat.getColor(activity, R.color.color_black), activity);
            SdkUtils.setImageColorFilter(editIcon, editColor, activity);
            SdkUtils.setImageColorFilter(tickIcon, tickColor, activity);
            // Faulty entries are dimmed and show the warning icon instead of the edit icon
            if (item.isVisible()) {
                faultyIcon.setVisibility(View.VISIBLE);
                if (item.isLocked()) {
                    editIcon.setVisibility(View.GONE);
                }
                titleView.setAlpha(0.4f);
                tickIcon.setAlpha(0.35f);
            } else {
                faultyIcon.setVisibility(View.GONE);
                if (item.isLocked()) {
                    editIcon.setVisibility(View.VISIBLE);
                }
                // Alpha is reset to full here because a reused holder may still be dimmed from a
                // faulty item.
                titleView.setAlpha(1f);
                tickIcon.setAlpha(1f);
            }
            // The lambda's parameter is the clicked View, and the position is the one captured
            // when this row was bound.
            editIcon.setOnClickListener(pos -> onEditClicked(position, pos));
            itemView.setOnClickListener(v -> clickListener.onItemClick(v, position));
            faultyIcon.setOnClickListener(view -> onFaultyClicked(position, view));
        }
    }
}
