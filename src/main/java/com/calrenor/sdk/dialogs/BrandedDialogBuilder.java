/*
 * Builds a message alert that back presses and outside taps cannot cancel, with one positive
 * button, and styles it through SdkUtils once shown.
 */
package com.calrenor.sdk.dialogs;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;

import com.calrenor.sdk.util.SdkUtils;

/**
 * A message dialog with a single button, styled with the branding colours once shown.
 */
public class BrandedDialogBuilder {
    private final AlertDialog.Builder builder;

    public BrandedDialogBuilder(Activity activity, String message, String buttonText) {
        // Without a listener, the button just dismisses the dialog.
        this(activity, message, buttonText, (dialog, which) -> dialog.dismiss());
    }

    public BrandedDialogBuilder(Activity activity, String message, String buttonText, DialogInterface.OnClickListener onClickListener) {
        builder = new AlertDialog.Builder(activity).setMessage(message).setCancelable(false)
                .setPositiveButton(buttonText, onClickListener);
    }

    public AlertDialog show() {
        AlertDialog dialog = builder.show();
        // Styling follows show(), as an AlertDialog creates its buttons only when first shown.
        SdkUtils.applyDialogStyle(dialog, "");
        return dialog;
    }
}
