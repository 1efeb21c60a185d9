package com.calrenor.sdk.dialogs;

import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Bundle;

import com.calrenor.sdk.StringIds;

/**
 * Shows the "title" and "message" arguments with an OK button; the arguments let it survive
 * recreation.
 */
public class MessageDialogFragment extends StyledDialogFragment {

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        return new AlertDialog.Builder(getActivity())
                .setTitle(styleTitle(getArguments().getString("title")))
                .setMessage(getArguments().getString("message"))
                .setPositiveButton(getString(StringIds.ok), (dialog, which) -> dismiss())
                .create();
    }
}
