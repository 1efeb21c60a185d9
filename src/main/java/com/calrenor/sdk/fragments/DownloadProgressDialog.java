/*
 * Shows a modal download progress dialog with a title, a progress bar, a "done/total" size label
 * and a cancel control whose click handler the caller supplies. The constructor builds and
 * configures the dialog once. Worker threads can call postProgress, which moves the update onto
 * the UI thread. show and dismiss act only while the activity is neither destroyed nor finishing,
 * and they check the dialog's showing state, so repeated calls do nothing.
 */
package com.calrenor.sdk.fragments;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Color;
import android.graphics.LightingColorFilter;
import android.view.View;
import android.view.Window;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.calrenor.sdk.LayoutIds;
import com.calrenor.sdk.ResourceIds;
import com.calrenor.sdk.http.DocumentManager;
import com.calrenor.sdk.util.SdkUtils;

public class DownloadProgressDialog {
    private final Dialog dialog;
    private final Activity activity;
    private final TextView progressText;
    private final ProgressBar progressBar;

    public DownloadProgressDialog(Activity activity, String title, View.OnClickListener onClick){
        this.activity = activity;
        dialog = new Dialog(activity);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(LayoutIds.dialogDownloadProgress);

        progressBar = dialog.findViewById(ResourceIds.progressBar);
        TextView label = dialog.findViewById(ResourceIds.titleText);
        progressText = dialog.findViewById(ResourceIds.progressText);
        TextView cancel = dialog.findViewById(ResourceIds.cancelButton);

        label.setText(title);
        cancel.setOnClickListener(onClick);

        // Back presses and outside touches cannot close the dialog, so it closes only through
        // dismiss() or whatever the supplied cancel listener does.
        dialog.setCancelable(false);
        dialog.setCanceledOnTouchOutside(false);
        // Multiplying by black clears the drawable's own colours and then adds the level-two
        // colour, which paints the bar in that colour.
        progressBar.getProgressDrawable().setColorFilter(new LightingColorFilter(Color.BLACK, DocumentManager.getLevelTwoColor()));
    }

    private void updateProgress(long progress, long partValue, long value){
        // The long progress is narrowed to int, so callers must pass a value already in the bar's
        // range.
        progressBar.setProgress((int)progress);
        progressText.setText(String.format("%s/%s", SdkUtils.formatSize(partValue), SdkUtils.formatSize(value)));
    }

    public void dismiss(){
        if(activity != null && !activity.isDestroyed() && !activity.isFinishing()){
            if(dialog != null && dialog.isShowing()){
                dialog.dismiss();
            }
        }
    }

    public void postProgress(long progress, long partValue, long value){
        // Callers may be on any thread; runOnUiThread runs the update at once if already on the UI
        // thread and posts it otherwise.
        activity.runOnUiThread(() -> updateProgress(progress, partValue, value));
    }

    public void show(){
        if(activity != null && !activity.isDestroyed() && !activity.isFinishing()){
            if(dialog != null && !dialog.isShowing()){
                dialog.show();
            }
        }
    }
}
