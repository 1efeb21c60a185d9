/*
 * Static helpers that build and show the SDK's dialogs: a confirm/cancel alert, branded error
 * dialogs, a message alert with a coloured title, a numeric input dialog and a
 * MessageDialogFragment. Title colour comes from DocumentManager.getLevelOneColor, and
 * SdkUtils.applyDialogStyle is called only after show. The input dialog shares the static
 * positiveButton between its show listener, which assigns it, and its text watcher, which toggles
 * it.
 */
package com.calrenor.sdk.util;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.DialogFragment;
import android.app.Fragment;
import android.app.FragmentTransaction;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputFilter;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextWatcher;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;

import com.calrenor.sdk.R;
import com.calrenor.sdk.http.DocumentManager;
import com.calrenor.sdk.listeners.ValueListener;
import com.calrenor.sdk.dialogs.BrandedDialogBuilder;
import com.calrenor.sdk.dialogs.MessageDialogFragment;

public class DialogUtils {

    /**
     * Assigned in the input dialog's show listener and read by that dialog's text watcher.
     */
    @SuppressLint("StaticFieldLeak")
    private static Button positiveButton;

    /**
     * A null positive listener leaves the platform default, where the button just closes the
     * dialog.
     */
    public static void showAlertDialog(Activity activity, String title, String message,
                                       boolean cancelable, String negativeButtonText, String positiveButtonText, DialogInterface.OnClickListener positiveButtonClickListener) {

        androidx.appcompat.app.AlertDialog.Builder builder = new androidx.appcompat.app.AlertDialog.Builder(activity);
        builder.setTitle(title);
        builder.setMessage(message);
        builder.setCancelable(cancelable);
        // The negative button only dismisses; only the positive button runs caller code.
        builder.setNegativeButton(negativeButtonText, (dialog, which) -> dialog.dismiss());
        builder.setPositiveButton(positiveButtonText, positiveButtonClickListener);
        builder.create().show();
    }

    public static void showErrorDialog(Activity activity, String errorMessage) {
        // Shows nothing when the activity is null, finishing or destroyed, because a dialog needs
        // a live window.
        if (activity != null && !activity.isFinishing() && !activity.isDestroyed()) {
            // Hides the keyboard first; the overload with a click listener below does not.
            SdkUtils.hideKeyboard(activity);
            new BrandedDialogBuilder(activity,
                    errorMessage,
                    activity.getString(R.string.ok)).show();
        }
    }

    public static void showErrorDialog(Activity activity, String errorMessage, DialogInterface.OnClickListener onClickListener) {
        if (activity != null && !activity.isFinishing() && !activity.isDestroyed()) {
            new BrandedDialogBuilder(activity, errorMessage, activity.getString(R.string.ok), onClickListener).show();
        }
    }

    public static void showAlert(Context context, String title, String message) {
        final AlertDialog.Builder alertDialog = new AlertDialog.Builder(context);

        final Spannable strTitle = new SpannableString(title);
        // Colours the whole title, from 0 to its length.
        strTitle.setSpan(new ForegroundColorSpan(DocumentManager.getLevelOneColor()),
                0, title.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        alertDialog.setTitle(strTitle);

        alertDialog.setMessage(message).setPositiveButton(context.getString(R.string.ok), null);

        final AlertDialog dialog = alertDialog.create();
        dialog.show();

        // Styling runs after show, once the dialog's views exist.
        SdkUtils.applyDialogStyle(dialog, "");
    }

    public static void showInputDialog(Activity activity, String value, ValueListener listener) {

        final AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        String titleText = activity.getResources().getString(R.string.number_dialog_title).toUpperCase();
        final Spannable strTitle = new SpannableString(titleText);
        strTitle.setSpan(new ForegroundColorSpan(DocumentManager.getLevelOneColor()),
                0, titleText.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        builder.setTitle(strTitle);
        @SuppressLint("InflateParams") final View dialogView = activity.getLayoutInflater().inflate(R.layout.number_input_dialog, null);
        builder.setView(dialogView);

        final EditText input = dialogView.findViewById(R.id.number_input);

        // A value longer than two characters is appended under a three-character limit, so "1234"
        // shows as "123"; the two-character limit set afterwards applies only to later edits, and
        // shorter values get no limit.
        if (value.length() > 2) {
            input.setFilters(new InputFilter[]{new InputFilter.LengthFilter(3)});
        }
        input.append(value);
        if (value.length() > 2) {
            input.setFilters(new InputFilter[]{new InputFilter.LengthFilter(2)});
        }

        input.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }

            @Override
            public void onTextChanged(CharSequence charSequence, int start, int before, int count) {
                // Don't allow 0 entry
                if (start == 0 && charSequence.toString().equals("0")) {
                    // Clearing the text fires this watcher again with empty text, which takes the
                    // else branch and disables confirm.
                    input.setText("");
                } else {
                    // Confirm is enabled only while the field has text.
                    positiveButton.setEnabled(input.getText().toString().length() != 0);
                }
            }

            @Override
            public void afterTextChanged(Editable editable) {
            }
        });

        builder.setPositiveButton(activity.getResources().getString(R.string.confirm).toUpperCase(), null);
        builder.setNegativeButton(R.string.cancel, (dialog, which) -> dialog.dismiss());

        final AlertDialog dialog = builder.create();
        // Asks for the soft keyboard to open together with the dialog.
        dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
        // The button is fetched in the show listener because getButton returns it only after show.
        // Its click listener replaces the default, so a zero value keeps the dialog open with an
        // error instead of closing it.
        dialog.setOnShowListener(__ -> {
            positiveButton = dialog.getButton(AlertDialog.BUTTON_POSITIVE);
            positiveButton.setOnClickListener(_v -> {
                // Catches what the watcher misses, which clears only a "0" typed at position 0:
                // for example, a "0" left after deleting the 5 from "05" is rejected here.
                if (Integer.parseInt(input.getText().toString()) == 0) {
                    input.setError(activity.getString(R.string.invalid_number_error));
                } else {
                    // The listener is called only for nonzero values, after the dialog is
                    // dismissed.
                    dialog.dismiss();
                    listener.onValueChanged(input.getText().toString());
                }
            });
            // Starts disabled even when a value was prefilled, because the watcher was added after
            // the append and fires only on later edits.
            positiveButton.setEnabled(false);
        });
        dialog.show();
        SdkUtils.applyDialogStyle(dialog, "");
    }

    public static void showMessageFragment(Activity activity, String title, String message, boolean autoUpdatePlaceHolder) {
        FragmentTransaction ft = activity.getFragmentManager().beginTransaction();
        final DialogFragment newFragment = new MessageDialogFragment();
        // Avoid showing multiple dialogs
        Fragment prev = activity.getFragmentManager().findFragmentByTag(MessageDialogFragment.class.getCanonicalName());
        if (prev != null) {
            // The old fragment is removed in the same transaction that shows the new one, so at
            // most one dialog with this tag is shown.
            ft.remove(prev);
        }
        // Because the transaction is on the back stack, popping it reverses both the removal and
        // the show.
        ft.addToBackStack(null);
        Bundle bundle = new Bundle();
        bundle.putString("message", message);
        bundle.putString("title", title);
        bundle.putBoolean("auto_update_place_holder", autoUpdatePlaceHolder);
        newFragment.setArguments(bundle);

        // Show DialogFragment
        newFragment.show(ft, MessageDialogFragment.class.getCanonicalName());
    }
}
