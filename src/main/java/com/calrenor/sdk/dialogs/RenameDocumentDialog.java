/*
 * Lets the user rename one document of the current package. onCreate copies the document id and
 * current name from the arguments. onCreateDialog prefills the input with that name and defers the
 * positive button's listener until the dialog is shown. The click handler rejects a blank trimmed
 * name, otherwise dismisses and sends a RenameDocument request on the thread-pool executor, after
 * a refresh-token login when the stored expiry has passed.
 */
package com.calrenor.sdk.dialogs;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;

import com.calrenor.sdk.LayoutIds;
import com.calrenor.sdk.ResourceIds;
import com.calrenor.sdk.StringIds;
import com.calrenor.sdk.activities.AuthenticatedActivity;
import com.calrenor.sdk.apis.authentication.responses.AuthenticationResponse;
import com.calrenor.sdk.apis.v3.documents.RenameDocument;
import com.calrenor.sdk.asynctasks.v3.documents.RenameDocumentTask;
import com.calrenor.sdk.AppSettings2;
import com.calrenor.sdk.http.AuthenticationManager;
import com.calrenor.sdk.http.PackageCreator;
import com.calrenor.sdk.util.SdkUtils;

public class RenameDocumentDialog extends StyledDialogFragment {

    private EditText nameField;
    /**
     * Read from the "document_ID" argument key, whose capitalisation differs from "document_name".
     */
    private String documentId;
    private String documentName;

    private void onCancelClicked(DialogInterface dialog, int which) {
        this.dismiss();
    }

    private void onRenameClicked(View v) {

        // Trimming means whitespace-only input such as "   " is rejected; the early return keeps
        // the dialog open with the error shown.
        if (nameField.getText().toString().trim().isEmpty()) {
            nameField.setError(getString(StringIds.errorDocumentNameRequired));
            return;
        }

        // Captured before dismiss so the login callback, which may run later, uses this reference;
        // nameField stays referenced after dismissal, so its text is still readable there.
        final Activity activity = getActivity();
        this.dismiss();
        if (SdkUtils.isExpired(AppSettings2.getLong("expires_in", 0))) {
            AuthenticationManager.getInstance().initLogin(getActivity(), "refresh_token");
            AuthenticationManager.getInstance().authenticate(new AuthenticationManager.AuthenticationCallback() {
                @Override
                public void onSuccess(AuthenticationResponse response) {
                    RenameDocument renameDocument = new RenameDocument(PackageCreator.getInstance(activity).getPackageId(), documentId, nameField.getText().toString().trim());
                    // executeOnExecutor with THREAD_POOL_EXECUTOR runs the task in parallel
                    // instead of on AsyncTask's default serial executor, so it is not queued
                    // behind other tasks.
                    new RenameDocumentTask(activity).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, renameDocument);
                }

                @Override
                public void onFailure(AuthenticationResponse response) {
                    ((AuthenticatedActivity) activity).handleUnauthorized(response);
                }
            });
        } else {
            // Token still valid: the trimmed name is sent at once, without a login round trip.
            RenameDocument renameDocument = new RenameDocument(PackageCreator.getInstance(getActivity()).getPackageId(), documentId, nameField.getText().toString().trim());
            new RenameDocumentTask(getActivity()).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, renameDocument);
        }
    }

    private void bindPositiveButton(AlertDialog d, DialogInterface dialog) {
        d.getButton(Dialog.BUTTON_POSITIVE).setOnClickListener(this::onRenameClicked);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        documentId = getArguments().getString("document_ID");
        documentName = getArguments().getString("document_name");
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());

        View v = getActivity().getLayoutInflater().inflate(LayoutIds.dialogRenameDocument, null);
        builder.setView(v);

        nameField = v.findViewById(ResourceIds.documentNameInput);

        // append leaves the cursor after the inserted name, so the user can edit its end straight
        // away.
        nameField.append(documentName);

        builder.setTitle(styleTitle(getString(StringIds.renameDocumentTitle)));

        // No listener is given so the default dismiss-on-click is replaced later by
        // bindPositiveButton.
        builder.setPositiveButton(this.getString(StringIds.ok), null);
        builder.setNegativeButton(StringIds.cancel, this::onCancelClicked);

        AlertDialog d = builder.create();
        d.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
        d.setOnShowListener(dialog -> bindPositiveButton(d, dialog));

        return d;
    }

    @Override
    public void onStart() {
        super.onStart();
        // Unlike the other dialogs, this one passes its real title text to styleDialog.
        styleDialog((AlertDialog) getDialog(), getString(StringIds.renameDocumentTitle));
    }
}
