/*
 * Shows packages as rows with a name, a short modified date, a sender line and a tinted status
 * icon, and runs a multi-select mode used for deleting or bulk actions. Two lists are kept:
 * allPackages is a copy of the starting list that the filter searches, and visiblePackages is what
 * rows are drawn from and what the filter replaces. A long press enters selection mode, and later
 * taps toggle items, keeping selectedCount and pendingCount in step and updating the owning
 * activity's toolbar and menu until clearSelection leaves the mode. Outside selection mode a tap
 * loads the package's workflow details through DocumentManager.
 */
package com.calrenor.adapters;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.core.content.ContextCompat;

import com.sh80.R;
import com.calrenor.SessionPreferences;
import com.calrenor.activities.PackageListing;
import com.calrenor.sdk.AppSettings2;
import com.calrenor.sdk.apis.v3.workflow.DeletePackage;
import com.calrenor.sdk.apis.v3.workflow.responses.PackageResponse;
import com.calrenor.sdk.http.DocumentManager;
import com.calrenor.sdk.util.SdkUtils;
import com.calrenor.tasks.DeletePackageTask;

import java.text.DateFormatSymbols;
import java.text.NumberFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Objects;

public class PackageListAdapter extends ArrayAdapter<PackageResponse> implements Filterable {

    private final PackageListing activity;
    private final int itemLayoutResId;
    /**
     * Number of checked items; set by the click handlers, recountSelected and clearSelection, and
     * shown in the toolbar title such as "3 Selected".
     */
    public int selectedCount;
    /**
     * Checked items whose status was PENDING when toggled; the activity reads it through
     * getPendingCount after each menu invalidation.
     */
    private int pendingCount = 0;
    private boolean selectionMode;
    /**
     * Re-read from the user's role on every long press, and also decides whether publishResults
     * refreshes the selection title.
     */
    private boolean deleteAllowed;
    /**
     * A separate copy, so filtering down visiblePackages never removes items from the search
     * source.
     */
    public ArrayList<PackageResponse> allPackages;
    public List<PackageResponse> visiblePackages;
    private PackageFilter filter;
    /**
     * Bitmaps built once in the constructor and keyed by the status string.
     */
    private final HashMap<String, Bitmap> statusIcons;

    public PackageListAdapter(PackageListing activity, int itemLayoutResId, List<PackageResponse> packages) {
        super(activity, itemLayoutResId, packages);
        this.activity = activity;
        this.itemLayoutResId = itemLayoutResId;
        this.allPackages = new ArrayList<>();
        this.allPackages.addAll(packages);
        // Starts as the same list object handed to ArrayAdapter, until the first filter result
        // replaces it with a new list.
        this.visiblePackages = packages;
        this.deleteAllowed = false;
        this.selectedCount = 0;
        this.statusIcons = new HashMap<>();
        // Must run after activity is assigned, because the icon colours are read from it.
        loadStatusIcons();
    }

    @Override
    public int getCount() {
        // Counted from visiblePackages rather than the ArrayAdapter's own list, so the row count
        // follows the latest filter result.
        return this.visiblePackages.size();
    }

    @Override
    public Filter getFilter() {
        // Created lazily and reused, so every getFilter call returns the same PackageFilter.
        if (this.filter == null) {
            this.filter = new PackageFilter();
        }
        return this.filter;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = convertView;
        if (view == null) {
            LayoutInflater vi = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            view = vi.inflate(this.itemLayoutResId, null);
        }
        PackageResponse item = this.visiblePackages.get(position);
        if (item != null) {
            String fromLabel = activity.getString(R.string.COMMON_FROM);
            RelativeLayout rl = view.findViewById(R.id.document_cell_layout);
            TextView date = view.findViewById(R.id.date);
            TextView documentName = view.findViewById(R.id.document_name);
            Calendar c = Calendar.getInstance();
            SimpleDateFormat inputFormatter = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.ENGLISH);
            documentName.setText(item.getPackageName());
            try {
                // If parsing fails the calendar keeps the current time, so the row shows today's
                // date.
                c.setTime(inputFormatter.parse(item.getModifiedOn()));
            } catch (ParseException ignored) { }
            DateFormatSymbols dfs = new DateFormatSymbols(Locale.ENGLISH);
            String month;
            try {
                // Takes the first three letters of the English month name; the catch falls back to
                // the full name.
                month = dfs.getMonths()[c.get(Calendar.MONTH)].substring(0, 3);
            } catch (Exception e) {
                month = dfs.getMonths()[c.get(Calendar.MONTH)];
            }
            // The two-digit year is only shown for dates outside the current year
            if (c.get(Calendar.YEAR) == Calendar.getInstance().get(Calendar.YEAR)) {
                date.setText(NumberFormat.getInstance(Locale.ENGLISH).format(c.get(Calendar.DAY_OF_MONTH)) + " " + month);
            } else {
                // The year is printed as an int modulo 100, so a year ending in 07 shows as 7, not
                // 07.
                date.setText(NumberFormat.getInstance(Locale.ENGLISH).format(c.get(Calendar.DAY_OF_MONTH)) + " " + month + " " + c.get(Calendar.YEAR) % 100);
            }
            TextView owner = view.findViewById(R.id.owner);
            ImageView status = view.findViewById(R.id.status_icon);
            // A status with no entry in statusIcons gives a null bitmap, which leaves the image
            // empty.
            status.setImageBitmap(this.statusIcons.get(item.getPackageStatus()));
            ImageView tick = view.findViewById(R.id.tick);
            SdkUtils.setImageColorFilter(tick, activity.getLevelTwoColor(), activity);
            // PENDING, EDITED, REVIEWED and SIGNED show "From: owner"-style text; DECLINED clears
            // it; the remaining listed statuses show a single space.
            switch (item.getPackageStatus()) {
                case "PENDING":
                case "EDITED":
                case "REVIEWED":
                case "SIGNED":
                    owner.setText(String.format("%s: %s", fromLabel, item.getOwnerName()));
                    break;
                case "DECLINED":
                    owner.setText("");
                    break;
                case "DRAFT":
                case "INPROGRESS":
                case "COMPLETED":
                case "ARCHIVED":
                    owner.setText(" ");
                    break;
            }
            // Both branches set the icon, tick and background, because a recycled row may still
            // hold another item's state.
            if (item.isChecked()) {
                status.setVisibility(View.GONE);
                tick.setVisibility(View.VISIBLE);
                rl.setBackgroundColor(activity.getLevelTwelveColor());
            } else {
                status.setVisibility(View.VISIBLE);
                tick.setVisibility(View.GONE);
                rl.setBackgroundColor(Color.TRANSPARENT);
            }
            documentName.setTypeface(null, item.isUnread() ? Typeface.BOLD : Typeface.NORMAL);
            // Listeners are reattached on every bind so they capture this row's current position
            // and item.
            rl.setOnClickListener(v -> handleItemClick(position, item, v));
            rl.setOnLongClickListener(v -> handleItemLongClick(item, position, v));
        }
        return view;
    }

    /**
     * In normal mode it remembers the position, sets the subtitle to the package id and loads
     * workflow details with the current locale and saved branding; in selection mode it toggles
     * the item and updates the counters.
     */
    private void handleItemClick(int position, PackageResponse item, View view) {
        if (!this.selectionMode) {
            activity.setSelectedPosition(position);
            DocumentManager documentManager = new DocumentManager(activity);
            documentManager.setLanguage(activity.getResources().getConfiguration().locale.toString());
            documentManager.applyBranding(SessionPreferences.loadBranding(activity));
            documentManager.loadWorkflowDetails(String.valueOf(item.getPackageId()));
            activity.setSubtitle(String.valueOf(item.getPackageId()));
        } else {
            if (item.isChecked()) {
                item.setChecked(false);
                this.selectedCount--;
                // PENDING is judged from the visible row's status, so pendingCount moves only for
                // pending packages.
                if (this.visiblePackages.get(position).getPackageStatus().equals("PENDING")) {
                    this.pendingCount--;
                    if (this.pendingCount == 0) {
                        // Invalidating the menu when the last pending item is unchecked lets the
                        // activity rebuild it from getPendingCount.
                        activity.invalidateOptionsMenu();
                    }
                }
                if (this.selectedCount == 0) {
                    // When nothing remains checked, control goes to the activity's back handling.
                    activity.onBackPressed();
                }
            } else {
                item.setChecked(true);
                if (this.visiblePackages.get(position).getPackageStatus().equals("PENDING")) {
                    this.pendingCount++;
                    if (this.pendingCount > 0) {
                        activity.invalidateOptionsMenu();
                    }
                }
                this.selectedCount++;
            }
            notifyDataSetChanged();
            // Throws if the activity has no support action bar.
            Objects.requireNonNull(activity.getSupportActionBar()).setTitle(this.selectedCount + " Selected");
            activity.getToolbar().setTitleTextColor(activity.getLevelTwoColor());
        }
    }

    // Enters multi-selection mode when deleting or bulk signing is allowed
    private boolean handleItemLongClick(PackageResponse item, int position, View view) {
        this.deleteAllowed = AppSettings2.getUserRole(activity).getUserSetting().isAllowDeleteDocument();
        // Only acts outside selection mode and when deleting or bulk signing is allowed; returning
        // false otherwise leaves the long press unconsumed.
        if (!this.selectionMode && (this.deleteAllowed || activity.isBulkSigningEnabled())) {
            this.selectionMode = true;
            item.setChecked(true);
            if (this.visiblePackages.get(position).getPackageStatus().equals("PENDING")) {
                this.pendingCount++;
            }
            // Set to 1 rather than incremented, since the pressed item is the first selection.
            this.selectedCount = 1;
            ActionBar actionBar = activity.getSupportActionBar();
            if (actionBar != null) {
                actionBar.setTitle(this.selectedCount + " Selected");
            }
            activity.getToolbar().setTitleTextColor(activity.getLevelTwoColor());
            actionBar.setDisplayHomeAsUpEnabled(true);
            activity.getDrawerToggle().setDrawerIndicatorEnabled(false);
            activity.getSpinner().setVisibility(View.GONE);
            activity.getSearchView().setVisibility(View.GONE);
            activity.getSupportActionBar().setDisplayShowTitleEnabled(true);
            activity.getSupportActionBar().setDisplayShowHomeEnabled(true);
            // Refreshing is switched on and the progress bar hidden here; clearSelection switches
            // refreshing off and shows the bar again.
            activity.setRefreshing(true);
            activity.getProgressBar().setVisibility(View.GONE);
            notifyDataSetChanged();
            activity.invalidateOptionsMenu();
            return true;
        }
        return false;
    }

    // Pre-tinted status icons keyed by package status
    private void loadStatusIcons() {
        this.statusIcons.put("DRAFT", createStatusIcon(R.drawable.app_draft, activity.getLevelOneColor()));
        this.statusIcons.put("PENDING", createStatusIcon(R.drawable.app_pending, activity.getLevelOneColor()));
        this.statusIcons.put("INPROGRESS", createStatusIcon(R.drawable.app_in_progress, activity.getLevelOneColor()));
        this.statusIcons.put("SIGNED", createStatusIcon(R.drawable.app_signed, activity.getLevelOneColor()));
        this.statusIcons.put("DECLINED", createStatusIcon(R.drawable.app_declined, activity.getLevelOneColor()));
        this.statusIcons.put("REVIEWED", createStatusIcon(R.drawable.app_approved, activity.getLevelOneColor()));
        this.statusIcons.put("EDITED", createStatusIcon(R.drawable.app_edited, activity.getLevelOneColor()));
        // COMPLETED is tinted with the level-two colour; every other status uses level one.
        this.statusIcons.put("COMPLETED", createStatusIcon(R.drawable.app_completed, activity.getLevelTwoColor()));
        this.statusIcons.put("ARCHIVED", createStatusIcon(R.drawable.app_archived, activity.getLevelOneColor()));
    }

    /**
     * Starts one DeletePackageTask per checked visible item on the thread pool executor, so the
     * deletes can run in parallel; checked items hidden by the current filter are not included.
     */
    public void deleteCheckedPackages() {
        for (int i = 0; i < this.visiblePackages.size(); i++) {
            if (this.visiblePackages.get(i).isChecked()) {
                DeletePackage deletePackage = new DeletePackage(this.visiblePackages.get(i));
                DeletePackageTask deletePackageTask = new DeletePackageTask(activity);
                deletePackageTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, deletePackage);
            }
        }
    }

    /**
     * Matches a case-insensitive substring of the package name or owner name against allPackages;
     * for example "ann" matches an owner named "Joanna", and an empty constraint matches every
     * item because contains("") is true.
     */
    private class PackageFilter extends Filter {

        @Override
        protected FilterResults performFiltering(CharSequence constraint) {
            // Filter runs this method on a worker thread, so it only builds a new list and touches
            // no views.
            String filterString = constraint.toString().toLowerCase();
            FilterResults results = new FilterResults();
            ArrayList<PackageResponse> list = allPackages;
            int count = list.size();
            ArrayList<PackageResponse> newList = new ArrayList<>();
            for (int i = 0; i < count; i++) {
                PackageResponse item = list.get(i);
                if (item.getPackageName().toLowerCase().contains(filterString) ||
                        item.getOwnerName().toLowerCase().contains(filterString)) {
                    newList.add(item);
                }
            }
            results.values = newList;
            results.count = newList.size();
            return results;
        }

        @Override
        protected void publishResults(CharSequence constraint, FilterResults results) {
            // Runs on the UI thread; the count is recomputed because the new list may hide some
            // checked items.
            visiblePackages = (ArrayList<PackageResponse>) results.values;
            recountSelected();
            if (deleteAllowed) {
                Objects.requireNonNull(activity.getSupportActionBar()).setTitle(selectedCount + " Selected");
            }
            notifyDataSetChanged();
        }
    }

    /**
     * Looks only at visible rows, matching what deleteCheckedPackages would act on.
     */
    public boolean hasCheckedPackages() {
        for (int i = 0; i < this.visiblePackages.size(); i++) {
            if (this.visiblePackages.get(i).isChecked()) {
                return true;
            }
        }
        return false;
    }

    /**
     * Draws the drawable at its intrinsic size into an ARGB bitmap; SRC_ATOP keeps the icon's
     * alpha shape while replacing its colours with the given colour, and requireNonNull throws if
     * the resource cannot be loaded.
     */
    public Bitmap createStatusIcon(int resId, int color) {
        Drawable drawable = ContextCompat.getDrawable(activity, resId);
        Objects.requireNonNull(drawable);
        Bitmap bitmap = Bitmap.createBitmap(drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight(),
                Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        drawable.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
        drawable.setColorFilter(new PorterDuffColorFilter(color, PorterDuff.Mode.SRC_ATOP));
        drawable.draw(canvas);
        return bitmap;
    }

    public int getPendingCount() {
        return this.pendingCount;
    }

    public boolean isSelectionMode() {
        return this.selectionMode;
    }

    public boolean isDeleteAllowed() {
        return this.deleteAllowed;
    }

    /**
     * Counts checked items among visible rows only and leaves pendingCount unchanged.
     */
    public void recountSelected() {
        this.selectedCount = 0;
        for (int i = 0; i < this.visiblePackages.size(); i++) {
            if (this.visiblePackages.get(i).isChecked()) {
                this.selectedCount++;
            }
        }
    }

    /**
     * Resets both counters and both flags, unchecks the visible items, then restores the toolbar,
     * spinner, refresh state and progress bar changed by handleItemLongClick.
     */
    public void clearSelection() {
        this.selectedCount = 0;
        this.pendingCount = 0;
        this.deleteAllowed = false;
        this.selectionMode = false;
        for (int i = 0; i < this.visiblePackages.size(); i++) {
            this.visiblePackages.get(i).setChecked(false);
        }
        notifyDataSetChanged();
        ActionBar actionBar = activity.getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayShowHomeEnabled(false);
            actionBar.setDisplayShowTitleEnabled(false);
            actionBar.setDisplayHomeAsUpEnabled(false);
        }
        activity.initColorStates();
        activity.getSpinner().setVisibility(View.VISIBLE);
        activity.setRefreshing(false);
        activity.getProgressBar().setVisibility(View.VISIBLE);
        activity.invalidateOptionsMenu();
    }
}
