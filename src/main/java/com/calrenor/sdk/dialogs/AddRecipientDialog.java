/*
 * Shows a text-input dialog that collects a placeholder recipient's name, then adds that recipient
 * to the current package's workflow or updates an existing one. The choice depends on whether the
 * "placeholder" argument is empty. newInstance packs order, signing order, role and the existing
 * name into the fragment arguments. onCreateDialog reads them to pick the title and prefill the
 * field, and the submit handler reads them again to build the Recipient. Both network paths first
 * refresh the login if the stored expiry has passed, then start an async task with the package id
 * from PackageCreator.
 */
package com.calrenor.sdk.dialogs;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;

import com.calrenor.sdk.LayoutIds;
import com.calrenor.sdk.ResourceIds;
import com.calrenor.sdk.StringIds;
import com.calrenor.sdk.activities.AuthenticatedActivity;
import com.calrenor.sdk.apis.authentication.responses.AuthenticationResponse;
import com.calrenor.sdk.apis.v3.recipients.AddRecipientToWorkflow;
import com.calrenor.sdk.apis.v3.recipients.UpdateRecipient;
import com.calrenor.sdk.asynctasks.v3.recipients.AddRecipientToWorkflowTask;
import com.calrenor.sdk.asynctasks.v3.recipients.UpdateRecipientTask;
import com.calrenor.sdk.AppSettings2;
import com.calrenor.sdk.http.AuthenticationManager;
import com.calrenor.sdk.http.DocumentManager;
import com.calrenor.sdk.http.PackageCreator;
import com.calrenor.sdk.util.SdkUtils;
import com.calrenor.sdk.models.Recipient;

import java.util.ArrayList;

public class AddRecipientDialog extends StyledDialogFragment {

    /**
     * Assigned in onCreateDialog; addRecipient and updateRecipient read the name from it, so they
     * only work after the dialog has been created.
     */
    private EditText inputField;

    private void onCancelClicked(DialogInterface dialog, int which) {
        this.dismiss();
    }

    /**
     * Only an exactly empty string is rejected, so a name of spaces passes. On error the dialog
     * stays open. Otherwise it is dismissed and the stored "placeholder" decides the request: ""
     * leads to addRecipient, while an existing name such as "Signer 1" leads to updateRecipient.
     */
    private void onSubmitClicked(View b) {
        if (inputField.getText().toString().isEmpty())
            inputField.setError(getActivity().getString(StringIds.errorNameRequired));
        else {
            this.dismiss();
            if (this.getArguments().getString("placeholder").isEmpty())
                this.addRecipient();
            else
                this.updateRecipient();
        }
    }

    /**
     * Replacing the positive button's listener after the dialog is shown bypasses AlertDialog's
     * default handler, which would dismiss on every click; this is what lets validation keep the
     * dialog open.
     */
    private void bindPositiveButton(AlertDialog d, DialogInterface dialog) {
        d.getButton(Dialog.BUTTON_POSITIVE).setOnClickListener(this::onSubmitClicked);
    }

    /**
     * Pass an empty string as name for a new recipient; onCreateDialog and onSubmitClicked both
     * call isEmpty() on the stored "placeholder" value.
     */
    public static AddRecipientDialog newInstance(int order, int signingOrder, String role, String name) {
        AddRecipientDialog a = new AddRecipientDialog();
        Bundle b = new Bundle();
        b.putInt("order", order);
        b.putInt("signing_order", signingOrder);
        b.putString("role", role);
        b.putString("placeholder", name);
        a.setArguments(b);
        return a;
    }

    /**
     * adds a placeholder recipient to the workflow.
     */
    public void addRecipient() {

        // The add request takes a list, which here always holds exactly one recipient.
        final ArrayList<Recipient> recipients = new ArrayList<>();
        Recipient newInboundRecipient = new Recipient();
        newInboundRecipient.setOrder(getArguments().getInt("order"));
        newInboundRecipient.setSigningOrder(getArguments().getInt("signing_order"));
        newInboundRecipient.setRole(getArguments().getString("role"));
        newInboundRecipient.setName(inputField.getText().toString());
        // Add and update both send the same type, so the two requests differ only in the API call,
        // not in the recipient built.
        newInboundRecipient.setType("placeholder");
        recipients.add(newInboundRecipient);
        // Held in a final local so the anonymous authentication callback below can reach the
        // activity.
        final Activity activity = getActivity();

        // If the saved expiry (default 0) is past, a refresh-token login runs first and the
        // request is sent only from onSuccess; onFailure casts the activity to
        // AuthenticatedActivity, so the host must be one for that path.
        if (SdkUtils.isExpired(AppSettings2.getLong("expires_in", 0))) {
            AuthenticationManager.getInstance().initLogin(getActivity(), "refresh_token");
            AuthenticationManager.getInstance().authenticate(new AuthenticationManager.AuthenticationCallback() {
                @Override
                public void onSuccess(AuthenticationResponse response) {
                    AddRecipientToWorkflow addRecipientToWorkflow = new AddRecipientToWorkflow(PackageCreator.getInstance(activity).getPackageId(), recipients);
                    new AddRecipientToWorkflowTask(activity).execute(addRecipientToWorkflow);
                }

                @Override
                public void onFailure(AuthenticationResponse response) {
                    ((AuthenticatedActivity) activity).handleUnauthorized(response);
                }
            });
        } else {
            // Token still valid: the request starts immediately with no login round trip.
            AddRecipientToWorkflow addRecipientToWorkflow = new AddRecipientToWorkflow(PackageCreator.getInstance(getActivity()).getPackageId(), recipients);
            new AddRecipientToWorkflowTask(getActivity()).execute(addRecipientToWorkflow);
        }
    }

    /**
     * updates the placeholder recipient in the workflow.
     */
    public void updateRecipient() {

        // Builds the same recipient fields as addRecipient, with the name taken from the edited
        // text, but sends the single object through UpdateRecipient instead of a list.
        Recipient newInboundRecipient = new Recipient();
        newInboundRecipient.setOrder(getArguments().getInt("order"));
        newInboundRecipient.setSigningOrder(getArguments().getInt("signing_order"));
        newInboundRecipient.setRole(getArguments().getString("role"));
        newInboundRecipient.setName(inputField.getText().toString());
        newInboundRecipient.setType("placeholder");

        final Activity activity = getActivity();
        if (SdkUtils.isExpired(AppSettings2.getLong("expires_in", 0))) {
            AuthenticationManager.getInstance().initLogin(getActivity(), "refresh_token");
            AuthenticationManager.getInstance().authenticate(new AuthenticationManager.AuthenticationCallback() {
                @Override
                public void onSuccess(AuthenticationResponse response) {
                    UpdateRecipient updateRecipient = new UpdateRecipient(PackageCreator.getInstance(activity).getPackageId(), newInboundRecipient);
                    new UpdateRecipientTask(activity).execute(updateRecipient);
                }

                @Override
                public void onFailure(AuthenticationResponse response) {
                    ((AuthenticatedActivity) activity).handleUnauthorized(response);
                }
            });
        } else {
            UpdateRecipient updateRecipient = new UpdateRecipient(PackageCreator.getInstance(getActivity()).getPackageId(), newInboundRecipient);
            new UpdateRecipientTask(getActivity()).execute(updateRecipient);
        }
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());

        String title;
        // An empty "placeholder" means a new recipient, so the add title is shown; any existing
        // name selects the update title. Both are upper-cased.
        if (this.getArguments().getString("placeholder").isEmpty())
            title = this.getString(StringIds.addRecipientTitle).toUpperCase();
        else
            title = getString(StringIds.updateRecipientTitle).toUpperCase();

        // The colour span runs from 0 to title.length(), so the whole upper-cased title takes
        // DocumentManager's level-one colour.
        Spannable text = new SpannableString(title);
        text.setSpan(new ForegroundColorSpan(DocumentManager.getLevelOneColor()), 0, title.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        builder.setTitle(text);

        View v = getActivity().getLayoutInflater().inflate(LayoutIds.dialogAddRecipient, null);
        builder.setView(v);

        inputField = v.findViewById(ResourceIds.recipientNameInput);
        // Prefills the existing name when updating, and puts the cursor after its last character
        // so typing appends.
        inputField.setText(this.getArguments().getString("placeholder"));
        inputField.setSelection(inputField.getText().length());

        // A null listener here is deliberate: the real click handler is attached in
        // bindPositiveButton once the dialog is shown.
        builder.setPositiveButton(this.getString(StringIds.ok).toUpperCase(), null);
        builder.setNegativeButton(StringIds.cancel, this::onCancelClicked);

        AlertDialog d = builder.create();
        // Requests that the soft keyboard open with the dialog so the name can be typed straight
        // away.
        d.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
        d.setOnShowListener(dialog -> bindPositiveButton(d, dialog));

        return d;
    }

    @Override
    public void onStart() {
        super.onStart();
        // getDialog() returns the AlertDialog built in onCreateDialog, which is why the cast
        // holds.
        styleDialog((AlertDialog) getDialog(), "");
    }
}
