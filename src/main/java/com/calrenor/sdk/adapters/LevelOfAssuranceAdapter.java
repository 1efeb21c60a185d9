/*
 * Shows assurance levels as a multi-select RecyclerView list whose picks are held in selected. A
 * click toggles a level, with "ELECTRONIC_SIGNATURE" kept exclusive: choosing it clears every
 * other pick, and choosing any other level removes it. The activity is told through
 * onSelectionChanged after each click.
 */
package com.calrenor.sdk.adapters;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.calrenor.sdk.R;
import com.calrenor.sdk.activities.ChangeLevelOfAssurance;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class LevelOfAssuranceAdapter extends RecyclerView.Adapter<LevelViewHolder> {

    private final String[] levels;
    /**
     * Holds level keys in the order they were picked; getSelected hands out this same list.
     */
    private final List<String> selected;
    private final ChangeLevelOfAssurance activity;


    public LevelOfAssuranceAdapter(ChangeLevelOfAssurance activity, String[] levels) {
        this.levels = levels;
        this.activity = activity;
        selected = new ArrayList<>();
    }

    @NonNull
    @Override
    public LevelViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.level_of_assurance_raw_item, parent, false);
        return new LevelViewHolder(view);
    }

    @Override
    public void onBindViewHolder(LevelViewHolder holder, int position) {
        holder.bindTitle(levels[position]);
        holder.setChecked(selected.contains(levels[position]));
        // The listener is set again on every bind, and the click reads the holder's current
        // adapter position rather than the position bound here.
        holder.itemView.setOnClickListener(v -> onItemClick(holder, v));
    }

    private void onItemClick(LevelViewHolder holder, View v) {
        boolean included = selected.contains(levels[holder.getAdapterPosition()]);
        // Deselecting changes only the clicked row, so its check icon is cleared directly, with no
        // full refresh.
        if (included) {
            selected.remove(levels[holder.getAdapterPosition()]);
            holder.setChecked(false);
            activity.onSelectionChanged();
        } else {
            // With [ELECTRONIC_SIGNATURE] selected, picking ADVANCED_ELECTRONIC_SIGNATURE drops it
            // and gives [ADVANCED_ELECTRONIC_SIGNATURE]. With two other levels selected, picking
            // ELECTRONIC_SIGNATURE clears both.
            if (!levels[holder.getAdapterPosition()].equals("ELECTRONIC_SIGNATURE")) {
                int loc = -1;
                for (int i = 0; i < selected.size(); i++) {
                    if (selected.get(i).equals("ELECTRONIC_SIGNATURE")) {
                        loc = i;
                        break;
                    }
                }
                if (loc != -1) {
                    selected.remove(loc);
                }
            } else {
                selected.clear();
            }
            selected.add(levels[holder.getAdapterPosition()]);
            holder.setChecked(true);
            activity.onSelectionChanged();
            // Other rows may have lost their check, so all rows are rebound.
            notifyDataSetChanged();
        }
    }

    @Override
    public int getItemCount() {
        return levels.length;
    }

    public List<String> getSelected() {
        return selected;
    }

    /**
     * Values are appended as given, with no exclusivity rule or duplicate check; a null array is
     * ignored.
     */
    public void addSelected(String[] values) {
        if (values != null)
            selected.addAll(Arrays.asList(values));
    }

    public boolean hasSelection() {
        return !selected.isEmpty();
    }
}
