/*
 * Edits the workflow message of the current package, with a live character counter and an optional
 * read-only lock. onCreateDialog wires the counter and prefills the message from the arguments. It
 * then shows the dialog itself and applies the lock, while the positive button's handler is
 * installed on show. submit rejects a blank message, dismisses, and sends an UpdateWorkflowDetails
 * request for the package id held by PackageCreator. An expired token is refreshed first, and
 * refresh failures go to handleUnauthorized.
 */
package com.calrenor.sdk.dialogs;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.calrenor.sdk.AppSettings2;
import com.calrenor.sdk.LayoutIds;
import com.calrenor.sdk.ResourceIds;
import com.calrenor.sdk.StringIds;
import com.calrenor.sdk.activities.AuthenticatedActivity;
import com.calrenor.sdk.apis.authentication.responses.AuthenticationResponse;
import com.calrenor.sdk.apis.v3.recipients.UpdateWorkflowDetails;
import com.calrenor.sdk.asynctasks.v3.recipients.UpdateWorkflowDetailsTask;
import com.calrenor.sdk.http.AuthenticationManager;
import com.calrenor.sdk.http.PackageCreator;
import com.calrenor.sdk.util.SdkUtils;

import java.util.Locale;

public class EditWorkflowMessageDialog extends StyledDialogFragment {

    private TextView counter;
    private EditText messageField;
    /**
     * Read from the is_workflow_locked argument in onCreateDialog; it stays false when that
     * argument is missing.
     */
    private boolean workflowLocked = false;

    private void onCancelClicked(DialogInterface dialog, int id) {
        dismiss();
    }

    private void submit(View view) {
        // Trimming is only for the check: a whitespace-only message is rejected, but a valid one
        // is sent with its surrounding spaces intact.
        if (messageField.getText().toString().trim().isEmpty()) {
            messageField.setError(getString(StringIds.messageRequiredError));
            return;
        }
        final Activity activity = getActivity();
        // Read before dismiss so that the refresh callback sends the text exactly as it was at the
        // click.
        final String message = messageField.getText().toString();
        dismiss();
        // Refresh the access token first when it has expired
        if (SdkUtils.isExpired(AppSettings2.getLong("expires_in", 0))) {
            AuthenticationManager.getInstance().initLogin(getActivity(), "refresh_token");
            AuthenticationManager.getInstance().authenticate(new AuthenticationManager.AuthenticationCallback() {
                @Override
                public void onSuccess(AuthenticationResponse authenticationResponse) {
                    UpdateWorkflowDetails updateWorkflowDetails =
                            new UpdateWorkflowDetails(PackageCreator.getInstance(activity).getPackageId(), null, false, message);
                    // execute runs on AsyncTask's default serial executor, unlike the thread-pool
                    // executor used by the other requests in these dialogs.
                    new UpdateWorkflowDetailsTask(activity).execute(updateWorkflowDetails);
                }

                @Override
                public void onFailure(AuthenticationResponse response) {
                    ((AuthenticatedActivity) activity).handleUnauthorized(response);
                }
            });
        } else {
            UpdateWorkflowDetails updateWorkflowDetails =
                    new UpdateWorkflowDetails(PackageCreator.getInstance(getActivity()).getPackageId(), null, false, messageField.getText().toString());
            new UpdateWorkflowDetailsTask(getActivity()).execute(updateWorkflowDetails);
        }
    }

    // Replaces the default positive button handler so the dialog stays open on validation errors
    private void attachSubmitListener(final AlertDialog dialog, DialogInterface d) {
        Button b = dialog.getButton(AlertDialog.BUTTON_POSITIVE);
        b.setOnClickListener(view -> submit(view));
    }

    /**
     * A null message leaves the field empty; a true lock flag disables both editing and the
     * confirm button.
     */
    public static EditWorkflowMessageDialog newInstance(String message, boolean isWorkflowLocked) {
        EditWorkflowMessageDialog dialog = new EditWorkflowMessageDialog();
        Bundle args = new Bundle();
        args.putString("message", message);
        args.putBoolean("is_workflow_locked", isWorkflowLocked);
        dialog.setArguments(args);
        return dialog;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        LayoutInflater inflater = getActivity().getLayoutInflater();
        View view = inflater.inflate(LayoutIds.dialogWorkflowMessage, null);
        builder.setView(view);
        builder.setTitle(styleTitle(getString(StringIds.workflowMessageTitle)));
        messageField = view.findViewById(ResourceIds.workflowMessageInput);
        counter = view.findViewById(ResourceIds.messageCounterText);

        messageField.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                if (charSequence != null) {
                    // Shows the current length against 1500, for example 42/1500 after 42
                    // characters; the 1500 is only displayed here.
                    counter.setText(String.format(Locale.getDefault(), "%d/1500", charSequence.length()));
                }
            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });
        // Appending after the watcher is attached fires onTextChanged, so the counter starts at
        // the prefilled length instead of staying blank.
        if (getArguments().get("message") != null) {
            messageField.append((String) getArguments().get("message"));
        }
        if (getArguments().get("is_workflow_locked") != null) {
            // The null check above keeps a missing argument from throwing when the stored Boolean
            // is unboxed.
            workflowLocked = (Boolean) getArguments().get("is_workflow_locked");
        }
        builder.setPositiveButton(getString(StringIds.confirmLabel), null);
        builder.setNegativeButton(StringIds.cancelLabel,
                (dialog, id) -> {
                    onCancelClicked(dialog, id);
                });
        final AlertDialog dialog = builder.create();
        // Pans the window to keep the field visible rather than forcing the keyboard open, unlike
        // the other dialogs.
        dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
        dialog.setOnShowListener(new DialogInterface.OnShowListener() {

            @Override

            public void onShow(DialogInterface d) {

                attachSubmitListener((AlertDialog) dialog, d);

            }
        });
        // Showing here creates the buttons, so getButton below returns the positive button; before
        // show it would return null.
        dialog.show();

        // A locked workflow leaves the message visible but uneditable, and no confirm click can
        // reach submit.
        if (workflowLocked) {
            dialog.getButton(AlertDialog.BUTTON_POSITIVE).setEnabled(false);
            messageField.setEnabled(false);
        }
        return dialog;
    }

    @Override
    public void onStart() {
        super.onStart();
        styleDialog((AlertDialog) getDialog(), getString(StringIds.workflowMessageTitle));
    }
}
