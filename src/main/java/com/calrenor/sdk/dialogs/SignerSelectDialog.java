/*
 * Shows the signature types that the host signing activity allows and opens that activity's
 * signature editor for the tapped type. onCreateDialog reads allowedMethods from a PackageSigner
 * host, or otherwise from a BulkPackageSigner, and shows them in a ListView through a
 * SignatureTypeAdapter. A row click dismisses the dialog and passes that row's adapter key,
 * upper-cased, to the host's openSignatureEditor; the only button is cancel.
 */
package com.calrenor.sdk.dialogs;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.calrenor.sdk.LayoutIds;
import com.calrenor.sdk.StringIds;
import com.calrenor.sdk.activities.BulkPackageSigner;
import com.calrenor.sdk.activities.PackageSigner;
import com.calrenor.sdk.adapters.SignatureTypeAdapter;

public class SignerSelectDialog extends StyledDialogFragment {

    /**
     * The adapter is passed in so the clicked position can be mapped back to its key; a key such
     * as "typed" is passed on as "TYPED".
     */
    private void onItemClicked(SignatureTypeAdapter adapter, AdapterView<?> parent, View view, int position, long id) {

        this.dismiss();

        // If the host is neither signer type, the dialog is already dismissed and nothing opens.
        if (getActivity() instanceof PackageSigner)
            ((PackageSigner) getActivity()).openSignatureEditor(adapter.getKey(position).toUpperCase());
        else if (getActivity() instanceof BulkPackageSigner)
            ((BulkPackageSigner) getActivity()).openSignatureEditor(adapter.getKey(position).toUpperCase());
    }

    private void onCancelClicked(DialogInterface dialog, int which) {
        this.dismiss();
    }

    public static SignerSelectDialog newInstance() {
        return new SignerSelectDialog();
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {

        LinearLayout layout = new LinearLayout(getActivity());
        layout.setOrientation(LinearLayout.VERTICAL);
        ListView listView = new ListView(getActivity());

        String[] list;
        // Any host that is not a PackageSigner is cast to BulkPackageSigner, so the dialog must be
        // shown from one of those two activities.
        if (getActivity() instanceof PackageSigner)
            list = ((PackageSigner) getActivity()).allowedMethods;
        else
            list = ((BulkPackageSigner) getActivity()).allowedMethods;

        SignatureTypeAdapter adapter = new SignatureTypeAdapter(getActivity(), LayoutIds.itemSignatureType, list);
        listView.setAdapter(adapter);
        layout.addView(listView);

        // The lambda captures the local adapter so onItemClicked can resolve the key for the
        // tapped row.
        listView.setOnItemClickListener((parent, view, position, id) -> onItemClicked(adapter, parent, view, position, id));

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());

        builder.setView(layout);
        builder.setTitle(getString(StringIds.selectSignatureTypeTitle).toUpperCase());
        // There is no positive button: choosing a row is the confirmation, and cancel just
        // dismisses.
        builder.setNegativeButton(StringIds.cancel, this::onCancelClicked);

        return builder.create();
    }

    @Override
    public void onStart() {
        super.onStart();
        // getDialog() returns the AlertDialog created in onCreateDialog, which is why the cast
        // holds.
        styleDialog((AlertDialog) getDialog(), "");
    }



}
