/*
 * Collects a contact's name and email in an alert dialog and sends them as an AddContact request
 * on the thread-pool executor. onCreateDialog builds the view and keeps both EditText references.
 * The show listener makes submit the positive button's click handler, and submit validates,
 * dismisses, then sends. When the stored expiry says the token has lapsed, the request goes out
 * only from the refresh callback, and a failed refresh goes to the activity's handleUnauthorized.
 * onStart styles the buttons and title once the dialog is showing.
 */
package com.calrenor.sdk.dialogs;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;

import com.calrenor.sdk.AppSettings2;
import com.calrenor.sdk.LayoutIds;
import com.calrenor.sdk.ResourceIds;
import com.calrenor.sdk.StringIds;
import com.calrenor.sdk.activities.AuthenticatedActivity;
import com.calrenor.sdk.apis.authentication.responses.AuthenticationResponse;
import com.calrenor.sdk.apis.v3.recipients.AddContact;
import com.calrenor.sdk.asynctasks.v3.recipients.AddContactTask;
import com.calrenor.sdk.http.AuthenticationManager;
import com.calrenor.sdk.util.SdkUtils;

public class AddContactDialog extends StyledDialogFragment {
    /**
     * Both fields stay null until onCreateDialog runs, so getName, getEmail and submit rely on it
     * having run first.
     */
    public EditText nameField;
    public EditText emailField;

    private void onCancelClicked(DialogInterface dialog, int id) {
        dismiss();
    }

    private void submit(View view) {
        // The checks run in order and return on the first failure, so at most one field shows an
        // error per click and the dialog stays open for a correction.
        if (nameField.getText().toString().isEmpty()) {
            nameField.setError(getActivity().getString(StringIds.nameRequiredError));
            return;
        }

        // An empty email fails here without reaching isValidEmail; every other rejected address is
        // caught by isValidEmail.
        if (emailField.getText().toString().isEmpty() || !SdkUtils.isValidEmail(emailField.getText().toString())) {
            emailField.setError(getActivity().getString(StringIds.invalidEmailError));
            return;

        }

        // Dismissed before sending. The field values are still read afterwards through the held
        // EditText references; the activity is kept here because the fragment may detach first.
        final Activity activity = getActivity();
        dismiss();
        // Refresh the access token first when it has expired
        if (SdkUtils.isExpired(AppSettings2.getLong("expires_in", 0))) {
            AuthenticationManager.getInstance().initLogin(getActivity(), "refresh_token");
            AuthenticationManager.getInstance().authenticate(new AuthenticationManager.AuthenticationCallback() {
                @Override
                public void onSuccess(AuthenticationResponse authenticationResponse) {
                    // AddContact takes the email first and the name second.
                    AddContact addContact = new AddContact(emailField.getText().toString(), nameField.getText().toString());
                    // The callback can run after dismissal, so it uses the activity captured
                    // before dismiss rather than getActivity().
                    new AddContactTask(activity).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, addContact);
                }

                @Override
                public void onFailure(AuthenticationResponse response) {
                    ((AuthenticatedActivity) activity).handleUnauthorized(response);
                }
            });

        } else {
            AddContact addContact = new AddContact(emailField.getText().toString(), nameField.getText().toString());
            new AddContactTask(getActivity()).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, addContact);
        }

    }

    // Replaces the default positive button handler so the dialog stays open on validation errors
    private void attachSubmitListener(final AlertDialog dialog, DialogInterface d) {
        Button b = dialog.getButton(AlertDialog.BUTTON_POSITIVE);
        b.setOnClickListener(view -> submit(view));
    }

    public String getEmail() {
        return emailField.getText().toString();
    }

    public String getName() {
        return nameField.getText().toString();
    }


    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        LayoutInflater inflater = getActivity().getLayoutInflater();
        View view = inflater.inflate(LayoutIds.dialogAddContact, null);
        builder.setView(view);
        nameField = view.findViewById(ResourceIds.contactNameInput);
        emailField = view.findViewById(ResourceIds.contactEmailInput);

        // A null listener still creates the button; its real handler is attached on show, so
        // failed validation doesn't close the dialog.
        builder.setPositiveButton(getActivity().getString(StringIds.confirmLabel), null);

        builder.setNegativeButton(StringIds.cancelLabel,
                (dialog, id) -> {
                    onCancelClicked(dialog, id);
                });
        final AlertDialog dialog = builder.create();
        // Opens the soft keyboard as soon as the dialog appears.
        dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
        dialog.setOnShowListener(d -> { attachSubmitListener((AlertDialog) dialog, d); });
        return dialog;
    }


    @Override
    public void onStart() {
        super.onStart();
        // This runs after super.onStart because the dialog's buttons only exist once it is
        // showing, and styleDialog reads all of them.
        styleDialog((AlertDialog) getDialog(), getString(StringIds.addContactTitle));
    }


}
