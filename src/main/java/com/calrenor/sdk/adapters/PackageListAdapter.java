/*
 * Shows a list of packages in a RecyclerView in two modes. Until setPackages is first called, rows
 * come from packageResponses, and any error is looked up among the bulk-sign pre-response's failed
 * packages. After that, rows come from the Packages array and show an error, a completed icon or a
 * tinted progress bar. Each holder keeps its row's inflated background and icon so recycled rows
 * can be put back to their default look. Later setPackages calls refresh only the rows whose
 * status changed.
 */
package com.calrenor.sdk.adapters;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.calrenor.sdk.DrawableIds;
import com.calrenor.sdk.LayoutIds;
import com.calrenor.sdk.ResourceIds;
import com.calrenor.sdk.apis.v3.workflow.responses.PackageResponse;
import com.calrenor.sdk.apis.v4.responses.BulkSignPreResponse;
import com.calrenor.sdk.apis.v4.responses.Packages;
import com.calrenor.sdk.http.DocumentManager;

import java.util.ArrayList;

public class PackageListAdapter extends RecyclerView.Adapter<PackageListAdapter.PackageViewHolder> {

    private final Activity activity;
    private final ArrayList<PackageResponse> packageResponses;
    private final BulkSignPreResponse bulkSignResponse;

    /**
     * Stays null until setPackages is called, and whether it is null decides which list binding
     * and item count read from.
     */
    private Packages[] packages;

    public PackageListAdapter(Activity activity, ArrayList<PackageResponse> packageResponses, BulkSignPreResponse bulkSignResponse) {
        this.activity = activity;
        this.packageResponses = packageResponses;
        this.bulkSignResponse = bulkSignResponse;
    }

    /**
     * Scans the failed packages in order, and the first one whose id matches wins. Returns null
     * when none match. For example, id 7 against failed ids [3, 7] returns the second entry's
     * error.
     */
    private String findError(long packageId) {
        String error = null;
        for (int i = 0; i < bulkSignResponse.getFailedPackages().length; i++)
            if (bulkSignResponse.getFailedPackages()[i].getId() == packageId) {
                error = bulkSignResponse.getFailedPackages()[i].getError();
                break;
            }
        return error;
    }

    @Override
    public void onBindViewHolder(PackageViewHolder holder, int position) {
        // First mode, where only a non-null error from findError counts as a failure.
        if (packages == null) {
            PackageResponse p = packageResponses.get(position);
            holder.nameView.setText(p.getPackageName());

            String error = findError(p.getPackageId());
            // Both branches set the background, error text and icon, so a recycled holder never
            // keeps the styling of the row it showed before.
            if (error != null) {
                holder.itemLayout.setBackgroundColor(Color.TRANSPARENT);
                holder.errorView.setText(error);
                holder.errorView.setVisibility(View.VISIBLE);
                holder.statusIcon.setImageResource(DrawableIds.iconFailed);
            } else {
                holder.itemLayout.setBackground(holder.defaultBackground);
                holder.errorView.setText(null);
                holder.errorView.setVisibility(View.GONE);
                holder.statusIcon.setImageDrawable(holder.defaultIcon);
            }
        } else {
            Packages p = packages[position];
            String error = p.getError();
            holder.nameView.setText(p.getName());
            // In this mode an empty error string is treated the same as no error.
            if (error != null && !error.isEmpty()) {
                holder.itemLayout.setBackgroundColor(Color.TRANSPARENT);
                holder.errorView.setText(error);
                holder.errorView.setVisibility(View.VISIBLE);
                holder.progressBar.setVisibility(View.GONE);
                holder.statusIcon.setVisibility(View.VISIBLE);
                holder.statusIcon.setImageResource(DrawableIds.iconFailed);
            } else {
                holder.errorView.setVisibility(View.GONE);

                // The status is matched against "Completed" without regard to case. Any other
                // status counts as still in progress.
                if (p.getStatus().equalsIgnoreCase("Completed")) {
                    holder.statusIcon.setVisibility(View.VISIBLE);
                    holder.progressBar.setVisibility(View.GONE);
                    holder.statusIcon.setImageResource(DrawableIds.iconCompleted);
                } else {
                    // The bar is tinted with the level-two color and swapped in only when it is
                    // hidden. Rebinding a row that already shows the bar therefore leaves it as it
                    // is.
                    if (holder.progressBar.getVisibility() == View.GONE) {
                        holder.progressBar.getIndeterminateDrawable().setColorFilter(DocumentManager.getLevelTwoColor(), PorterDuff.Mode.SRC_IN);
                        holder.progressBar.getProgressDrawable().setColorFilter(DocumentManager.getLevelTwoColor(), PorterDuff.Mode.SRC_IN);
                        holder.progressBar.setVisibility(View.VISIBLE);
                        holder.statusIcon.setVisibility(View.GONE);
                    }
                }
            }
        }
    }

    @Override
    public PackageViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(activity).inflate(LayoutIds.packageListItem, parent, false);
        return new PackageViewHolder(v);
    }

    static class PackageViewHolder extends RecyclerView.ViewHolder {

        private final ImageView statusIcon;
        private final TextView nameView, errorView;
        private final RelativeLayout itemLayout;
        private final ProgressBar progressBar;
        private final Drawable defaultBackground, defaultIcon;

        public PackageViewHolder(View v) {
            super(v);
            statusIcon = v.findViewById(ResourceIds.packageStatusIcon);
            nameView = v.findViewById(ResourceIds.packageName);
            errorView = v.findViewById(ResourceIds.packageError);
            itemLayout = v.findViewById(ResourceIds.packageItemLayout);
            progressBar = v.findViewById(ResourceIds.packageProgress);
            // Read straight after inflation, before any binding changes them, so list-mode binding
            // can restore them.
            defaultBackground = itemLayout.getBackground();
            defaultIcon = statusIcon.getDrawable();
        }
    }

    // Once packages are set, only entries whose status changed are replaced and refreshed.
    public void setPackages(Packages[] packages) {
        // Statuses are compared index by index over the current array's length, so the new array
        // must be at least that long. An entry whose status string is unchanged keeps its old
        // object, including that object's error.
        if(this.packages != null) {
            for(int index = 0; index < this.packages.length; index++) {
                if(!this.packages[index].getStatus().equals(packages[index].getStatus())) {
                    this.packages[index] = packages[index];
                    notifyItemChanged(index);
                }
            }
            return;
        }

        // The first call switches the adapter from the response list to this array, so every row
        // is rebound.
        this.packages = packages;
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        // The Packages array takes priority, then the response list. The count is zero when both
        // are null.
        return packages != null ? packages.length : packageResponses != null ? packageResponses.size() : 0;
    }
}
