/*
 * Single callback method that receives the RecyclerView.ViewHolder that was clicked.
 */
package com.calrenor.sdk.listeners;

import androidx.recyclerview.widget.RecyclerView;

public interface ViewHolderListener {

    void onHolderClicked(RecyclerView.ViewHolder holder);
}
