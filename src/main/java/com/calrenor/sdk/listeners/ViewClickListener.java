/*
 * Single callback method that receives the Android View that was clicked.
 */
package com.calrenor.sdk.listeners;

import android.view.View;

public interface ViewClickListener {
    void onViewClicked(View view);
}
