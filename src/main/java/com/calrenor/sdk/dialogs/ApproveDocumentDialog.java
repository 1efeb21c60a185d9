/*
 * Asks for an optional approval reason and, on the positive button, approves the document named in
 * the arguments that newInstance builds. submit dismisses at once and stores the reason. It then
 * either hands off to the signing activity's pending actions or sends an ApproveDocument request
 * with the document id, order, reason and gk flag. An expired token is refreshed first and the
 * request is sent from the success callback, with failures routed to handleUnauthorized. The host
 * activity must be an AbstractSigningActivity, since submit casts it without a check.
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
import com.calrenor.sdk.activities.AbstractSigningActivity;
import com.calrenor.sdk.activities.AuthenticatedActivity;
import com.calrenor.sdk.apis.authentication.responses.AuthenticationResponse;
import com.calrenor.sdk.apis.v3.documents.ApproveDocument;
import com.calrenor.sdk.asynctasks.v3.documents.ApproveDocumentTask;
import com.calrenor.sdk.http.AuthenticationManager;
import com.calrenor.sdk.util.SdkUtils;

public class ApproveDocumentDialog extends StyledDialogFragment {
    /**
     * Set only by submit, so getReason returns null until the first submit.
     */
    private String reason;

    private void onCancelClicked(EditText editText, DialogInterface dialog, int id) {
        // Clearing the field before dismissing means a cancelled reason isn't left in the view.
        editText.setText("");
        dismiss();
    }

    /**
     * There is no validation: an empty reason is accepted, and the dialog always closes on the
     * first click.
     */
    private void submit(EditText editText, View view) {
        dismiss();
        final String documentId = (String) getArguments().get("document_id");
        final String order = (String) getArguments().get("order");
        final Activity activity = getActivity();
        reason = editText.getText().toString();
        // When the activity has pending actions, no ApproveDocument request is sent from here; the
        // stored reason stays readable through getReason.
        if (((AbstractSigningActivity) getActivity()).hasPendingActions()) {
            ((AbstractSigningActivity) getActivity()).processPendingActions(false, true, false);
        } else {
            // Refresh the access token first when it has expired
            if (SdkUtils.isExpired(AppSettings2.getLong("expires_in", 0))) {
                AuthenticationManager.getInstance().initLogin(getActivity(), "refresh_token");
                AuthenticationManager.getInstance().authenticate(new AuthenticationManager.AuthenticationCallback() {
                    @Override
                    public void onSuccess(AuthenticationResponse authenticationResponse) {
                        ApproveDocument approveDocumentTask = new ApproveDocument(documentId, String.valueOf(order), reason);
                        approveDocumentTask.setGateKeeper(getArguments().getBoolean("gk", false));
                        // The activity captured before dismissal is used because getActivity() may
                        // already return null by the time the refresh completes.
                        new ApproveDocumentTask(activity).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, approveDocumentTask);
                    }

                    @Override
                    public void onFailure(AuthenticationResponse response) {
                        ((AuthenticatedActivity) activity).handleUnauthorized(response);
                    }
                });
            } else {
                ApproveDocument approveDocumentTask = new ApproveDocument(documentId, String.valueOf(order), reason);
                // The gk flag falls back to false when the argument is absent.
                approveDocumentTask.setGateKeeper(getArguments().getBoolean("gk", false));
                new ApproveDocumentTask(getActivity()).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, approveDocumentTask);
            }
        }
    }

    private void attachSubmitListener(final AlertDialog dialog, EditText editText, DialogInterface d) {
        Button b = dialog.getButton(AlertDialog.BUTTON_POSITIVE);
        b.setOnClickListener(view -> submit(editText, view));
    }

    /**
     * These keys are the ones submit reads back; order is kept as a string throughout.
     */
    public static ApproveDocumentDialog newInstance(String documentId, String order, boolean isGk) {
        ApproveDocumentDialog dialog = new ApproveDocumentDialog();
        Bundle args = new Bundle();
        args.putString("document_id", documentId);
        args.putString("order", order);
        args.putBoolean("gk", isGk);
        dialog.setArguments(args);
        return dialog;
    }

    public String getReason() {
        return reason;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        LayoutInflater inflater = getActivity().getLayoutInflater();
        View view = inflater.inflate(LayoutIds.dialogApproveDocument, null);
        builder.setView(view);

        // Passed into the cancel and show listeners, since the class keeps no field for it.
        EditText limitText = view.findViewById(ResourceIds.approveReasonInput);

        // The title is set on the builder here and set again by styleDialog in onStart.
        builder.setTitle(styleTitle(getString(StringIds.approveDocumentTitle)));
        builder.setPositiveButton(StringIds.approveLabel, null);
        builder.setNegativeButton(StringIds.cancelLabel, (dialog, id) -> {
            onCancelClicked(limitText, dialog, id);
        });
        final AlertDialog dialog = builder.create();
        dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
        // Attached on show because the positive button doesn't exist before then; it replaces the
        // builder's null listener.
        dialog.setOnShowListener(d -> {
            attachSubmitListener((AlertDialog) dialog, limitText, d);

        });

        return dialog;
    }

    @Override
    public void onStart() {
        super.onStart();

        styleDialog((AlertDialog) getDialog(), getString(StringIds.approveDocumentTitle));
    }

}
