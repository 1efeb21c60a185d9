package com.calrenor.sdk.dialogs;

import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import com.calrenor.sdk.LayoutIds;
import com.calrenor.sdk.ResourceIds;
import com.calrenor.sdk.StringIds;
import com.calrenor.sdk.activities.BulkPackageSigner;
import com.calrenor.sdk.activities.PackageSigner;
import com.calrenor.sdk.http.AccountHelper;

/**
 * Asks for the password of the signing key before signing, with the user name that goes with it:
 * the account's e-mail, or a name typed in for Active Directory. A custom capacity hides the
 * inputs, so the dialog only confirms. The host signer checks the password with the server.
 */
public class PackageSignDialog extends StyledDialogFragment {

    private String positiveButtonText;
    private boolean nameEditable;
    private boolean hideLayout;
    private EditText userNameInput, passwordInput;

    public void setPositiveButtonText(String positiveButtonText) {
        this.positiveButtonText = positiveButtonText;
    }

    public void setNameEditable(boolean nameEditable) {
        this.nameEditable = nameEditable;
    }

    public void setHideLayout(boolean hideLayout) {
        this.hideLayout = hideLayout;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        View view = getActivity().getLayoutInflater().inflate(LayoutIds.dialogPackageSign, null);
        userNameInput = view.findViewById(ResourceIds.signUserNameInput);
        passwordInput = view.findViewById(ResourceIds.signPasswordInput);
        userNameInput.setText(AccountHelper.getAccountDetail(getActivity()).getUserEmail());
        userNameInput.setEnabled(nameEditable);
        view.findViewById(ResourceIds.signCredentialsLayout).setVisibility(hideLayout ? View.GONE : View.VISIBLE);

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setView(view);
        builder.setTitle(getString(StringIds.signingPasswordTitle).toUpperCase());
        builder.setPositiveButton(positiveButtonText, null);
        builder.setNegativeButton(StringIds.cancel, (dialog, which) -> dismiss());
        return builder.create();
    }

    @Override
    public void onStart() {
        super.onStart();
        AlertDialog dialog = (AlertDialog) getDialog();
        styleDialog(dialog, "");
        // Set here rather than in the builder, so that an empty password keeps the dialog open.
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).setOnClickListener(v -> onSignClicked());
    }

    private void onSignClicked() {
        String password = passwordInput.getText().toString();
        String userName = userNameInput.getText().toString().trim();
        if (!hideLayout && password.isEmpty()) {
            passwordInput.setError(getString(StringIds.passwordRequired));
            return;
        }
        dismiss();
        if (getActivity() instanceof PackageSigner) {
            ((PackageSigner) getActivity()).authenticatePassword(password, userName);
        } else if (getActivity() instanceof BulkPackageSigner) {
            ((BulkPackageSigner) getActivity()).authenticatePassword(password, userName);
        }
    }
}
