/*
 * Manages the bottom bar of a DraftViewer screen while fields are placed on a document. The bar
 * holds either the main field panel or a single row for the selected field, because each of them
 * clears and refills the same container. The panel's add button opens a picker whose entries come
 * from the account's allowed features, the user role's field permissions and the current
 * recipient's role. A pick calls back into the current page fragment to add that field. Row
 * buttons open FieldSettings, start the field's own click action, or delete the field on the
 * server, refreshing an expired token first. Launched screens report back to the viewer under
 * request codes 8, 9 and 10.
 */
package com.calrenor.sdk.http;

import android.content.Intent;
import android.os.AsyncTask;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.PopupMenu;

import com.calrenor.sdk.AppSettings2;
import com.calrenor.sdk.DrawableIds;
import com.calrenor.sdk.LayoutIds;
import com.calrenor.sdk.MenuIds;
import com.calrenor.sdk.ResourceIds;
import com.calrenor.sdk.StringIds;
import com.calrenor.sdk.activities.AbstractSigningActivity;
import com.calrenor.sdk.activities.DocumentList;
import com.calrenor.sdk.activities.DraftViewer;
import com.calrenor.sdk.activities.FieldSettings;
import com.calrenor.sdk.activities.PackagePreparer;
import com.calrenor.sdk.activities.VerificationList;
import com.calrenor.sdk.adapters.IconTextAdapter;
import com.calrenor.sdk.apis.authentication.responses.AuthenticationResponse;
import com.calrenor.sdk.apis.v3.account.responses.GetUserRoleResponse;
import com.calrenor.sdk.apis.v3.fields.DeleteDocumentField;
import com.calrenor.sdk.apis.v3.fields.responses.GetDocumentFieldsResponse;
import com.calrenor.sdk.apis.v3.recipients.responses.GetWorkflowDetailsResponse;
import com.calrenor.sdk.asynctasks.v3.fields.DeleteDocumentFieldTask;
import com.calrenor.sdk.fragments.DocumentFieldFragment;
import com.calrenor.sdk.helper.ObjectStash;
import com.calrenor.sdk.models.AccountSettings;
import com.calrenor.sdk.util.DialogUtils;
import com.calrenor.sdk.util.SdkUtils;
import com.calrenor.sdk.views.dragviews.FieldWidget;
import com.calrenor.sdk.views.dragviews.DragFieldView;
import com.calrenor.sdk.views.dragviews.InputFieldView;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Holds no view of its own until showFieldPanel or one of the show...Row methods inflates one into
 * the viewer's bottom bar container. Workflow, document, page and selection state are read from
 * the viewer on each call rather than kept here.
 */
public class FieldMenuController {

    /**
     * The owning screen. It serves as the Context for dialogs, intents and inflation, and as the
     * source of workflow, document and selection state.
     */
    private final DraftViewer viewer;
    /**
     * Options shown in the field-type picker, in display order. The picker's click position
     * indexes straight into this list, so it must not change while the dialog is open.
     */
    private final ArrayList<FieldOption> fieldOptions = new ArrayList<>();
    /**
     * Role permission flags for the signature-type options. loadUserPermissions resets them to
     * all-true and then narrows them before each picker build.
     */
    private final GetUserRoleResponse.SignatureFields signatureFields = new GetUserRoleResponse.SignatureFields();
    private final GetUserRoleResponse.FormFields formFields = new GetUserRoleResponse.FormFields();
    /**
     * The inflated field panel, kept so that refresh can re-run the visibility rules. It stays
     * null until showFieldPanel runs.
     */
    private View fieldsView;
    /**
     * The verification button, which is looked up on the activity rather than inside the panel.
     * bindActionButtons and setVerificationButtonVisible each fetch and store it again.
     */
    private View toggleButton;

    public FieldMenuController(DraftViewer viewer) {
        this.viewer = viewer;
    }

    /**
     * Wires the four panel buttons and the verification button, then calls updateButtonVisibility
     * last. That method can hide the add and overflow buttons but never shows the add button
     * again, so it only narrows what showFieldPanel decided.
     */
    private void bindActionButtons(View fv) {
        View btn = fv.findViewById(ResourceIds.editPackageButton);
        btn.setOnClickListener(view -> openPackagePreparer(view));
        btn = fv.findViewById(ResourceIds.documentListButton);
        btn.setOnClickListener(view -> openDocumentList(view));
        btn = fv.findViewById(ResourceIds.overflowMenuButton);
        btn.setOnClickListener(this::showOverflowMenu);
        btn = fv.findViewById(ResourceIds.addFieldButton);
        btn.setOnClickListener(view -> onSignClick(view));

        // Found on the activity, not on fv, so this button may sit outside the panel layout.
        // isPendingFlag decides whether it shows.
        toggleButton = viewer.findViewById(ResourceIds.verificationButton);
        if (viewer.isPendingFlag()) {
            toggleButton.setVisibility(View.VISIBLE);
        } else {
            toggleButton.setVisibility(View.GONE);
        }

        toggleButton.setOnClickListener(c -> openVerificationList(c));
        updateButtonVisibility(fv);
    }

    /**
     * The delete handlers here and below all forward to deleteField. The settings handlers forward
     * to openFieldSettings with a type string that the settings screen receives as "field_type".
     */
    private void onClearFieldClick(View v) {
        deleteField();
    }

    /**
     * Like the other bind methods, this fills the row made by addRowView. Embedded fields get no
     * delete button, and other fields get one that calls deleteField, which acts on the viewer's
     * selected field rather than on fv.
     */
    private void bindDropdownField(View rv, DragFieldView fv) {
        View btn = rv.findViewById(ResourceIds.fieldActionButton);
        btn.setVisibility(View.GONE);
        btn = rv.findViewById(ResourceIds.fieldTitleText);
        ((TextView) btn).setText(viewer.getString(StringIds.formFieldTitle));
        btn = rv.findViewById(ResourceIds.fieldSettingsButton);
        btn.setOnClickListener(view -> onDropdownSettingsClick(view));
        if (fv.getFieldResponse().isEmbedded()) {
            rv.findViewById(ResourceIds.deleteFieldButton).setVisibility(View.GONE);
        } else {
            btn = rv.findViewById(ResourceIds.deleteFieldButton);
            btn.setOnClickListener(view -> onDeleteTap(view));
        }
    }

    /**
     * Hides the action button when isActiveOrder rejects the field's signing order. For
     * non-embedded fields, the action button forwards the tap to the field widget's own
     * onViewClicked.
     */
    private void bindInPersonField(View rv, DragFieldView fv) {
        if (!viewer.isActiveOrder(fv.getFieldResponse().getOrder())) {
            View btn = rv.findViewById(ResourceIds.fieldActionButton);
            btn.setVisibility(View.GONE);
        }
        View btn = rv.findViewById(ResourceIds.fieldTitleText);
        ((TextView) btn).setText(viewer.getString(StringIds.inPersonFieldTitle));
        btn = rv.findViewById(ResourceIds.fieldSettingsButton);
        btn.setOnClickListener(view -> onInPersonSettingsClick(view));
        if (fv.getFieldResponse().isEmbedded()) {
            rv.findViewById(ResourceIds.deleteFieldButton).setVisibility(View.GONE);
        } else {
            btn = rv.findViewById(ResourceIds.deleteFieldButton);
            btn.setOnClickListener(view -> onInPersonDeleteClick(view));
            btn = rv.findViewById(ResourceIds.fieldActionButton);
            // The cast assumes fv also implements FieldWidget; a view that does not would throw
            // ClassCastException when tapped.
            btn.setOnClickListener(view -> ((FieldWidget)fv).onViewClicked(fv));
        }
    }

    private void onRadioSettingsClick(View v) {
        openFieldSettings("radio", false);
    }

    /**
     * Embedded initials hide both the delete and settings buttons and leave the label untouched.
     * Non-embedded initials set their label on fieldLabelText, not on the fieldTitleText used by
     * the other rows, and make the settings button visible.
     */
    private void bindInitialsField(View rv, DragFieldView fv) {
        if (!viewer.isActiveOrder(fv.getFieldResponse().getOrder())) {
            View btn = rv.findViewById(ResourceIds.fieldActionButton);
            btn.setVisibility(View.GONE);
        }
        if (fv.getFieldResponse().isEmbedded()) {
            rv.findViewById(ResourceIds.deleteFieldButton).setVisibility(View.GONE);
            rv.findViewById(ResourceIds.fieldSettingsButton).setVisibility(View.GONE);
        } else {
            View btn = rv.findViewById(ResourceIds.fieldLabelText);
            ((TextView) btn).setText(viewer.getString(StringIds.initialsFieldTitle));
            btn = rv.findViewById(ResourceIds.deleteFieldButton);
            btn.setOnClickListener(view -> onSignatureDeleteClick(view));
            btn = rv.findViewById(ResourceIds.fieldActionButton);
            btn.setOnClickListener(view -> ((FieldWidget)fv).onViewClicked(fv));
            rv.findViewById(ResourceIds.fieldSettingsButton).setVisibility(View.VISIBLE);
            rv.findViewById(ResourceIds.fieldSettingsButton).setOnClickListener(view -> onInitialsSettingsClick(view));
        }
    }

    /**
     * Text rows pass fv on so that onTextSettingsClick can tell a multiline input from a
     * single-line one.
     */
    private void bindTextField(View rv, DragFieldView fv) {
        View btn = rv.findViewById(ResourceIds.fieldActionButton);
        btn.setVisibility(View.GONE);
        btn = rv.findViewById(ResourceIds.fieldTitleText);
        ((TextView) btn).setText(viewer.getString(StringIds.formFieldTitle));
        btn = rv.findViewById(ResourceIds.fieldSettingsButton);
        btn.setOnClickListener(view -> onTextSettingsClick(fv, view));
        if (fv.getFieldResponse().isEmbedded()) {
            rv.findViewById(ResourceIds.deleteFieldButton).setVisibility(View.GONE);
        } else {
            btn = rv.findViewById(ResourceIds.deleteFieldButton);
            btn.setOnClickListener(view -> onVerifyDeleteClick(view));
        }
    }

    private void onRemoveFieldClick(View c) {
        deleteField();
    }

    private void bindQrCodeField(View rv, DragFieldView fv) {
        View btn = rv.findViewById(ResourceIds.fieldActionButton);
        btn.setVisibility(View.GONE);
        btn = rv.findViewById(ResourceIds.fieldTitleText);
        ((TextView) btn).setText(viewer.getString(StringIds.qrCodeFieldTitle));
        btn = rv.findViewById(ResourceIds.fieldSettingsButton);
        btn.setOnClickListener(view -> onQrCodeSettingsClick(view));
        if (fv.getFieldResponse().isEmbedded()) {
            rv.findViewById(ResourceIds.deleteFieldButton).setVisibility(View.GONE);
        } else {
            btn = rv.findViewById(ResourceIds.deleteFieldButton);
            btn.setOnClickListener(view -> onClearFieldClick(view));
        }
    }
    
    private void bindRadioField(View rv, DragFieldView fv) {
        View btn = rv.findViewById(ResourceIds.fieldActionButton);
        btn.setVisibility(View.GONE);
        btn = rv.findViewById(ResourceIds.fieldTitleText);
        ((TextView) btn).setText(viewer.getString(StringIds.formFieldTitle));
        btn = rv.findViewById(ResourceIds.fieldSettingsButton);
        btn.setOnClickListener(view -> onRadioSettingsClick(view));
        if (fv.getFieldResponse().isEmbedded()) {
            rv.findViewById(ResourceIds.deleteFieldButton).setVisibility(View.GONE);
        } else {
            btn = rv.findViewById(ResourceIds.deleteFieldButton);
            btn.setOnClickListener(view -> onRemoveFieldClick(view));
        }
    }

    /**
     * "Fill fields" passes true for all three flags. "Fill and sign" first marks a signature as
     * required and passes embed as the third flag. embed is true when the viewer reports a field
     * type other than NONE for getSigningOrder2. Returning false reports the click as not consumed
     * to PopupMenu.
     */
    private boolean onMenuItemClicked(MenuItem mi) {
        boolean embed = (viewer.getFieldType(viewer.getSigningOrder2()) != AbstractSigningActivity.FieldType.NONE);
        if (mi.getItemId() == ResourceIds.fillFieldsMenuItem) {
            viewer.fillAllFormFields(true, true, true);
        } else if (mi.getItemId() == ResourceIds.fillAndSignMenuItem) {
            viewer.setSignatureRequired(true);
            viewer.fillAllFormFields(true, true, embed);
        }
        return false;
    }

    /**
     * Role checks compare the workflow's role strings case-insensitively, so "editor" and "EDITOR"
     * match alike.
     */
    private boolean isCarbonCopy(GetWorkflowDetailsResponse.Users user) {
        return user.getRole().equalsIgnoreCase("CARBON_COPY");
    }

    private boolean isEditor(GetWorkflowDetailsResponse.Users user) {
        return user.getRole().equalsIgnoreCase("EDITOR");
    }

    /**
     * Starts with every field allowed and turns off each one the stored user role disables. With
     * no stored role nothing is turned off, so every option stays permitted. This must run before
     * the get...Items builders, which read these flags.
     */
    private void loadUserPermissions() {
        signatureFields.setAll(true);
        formFields.setAll(true);
        GetUserRoleResponse userRole = AppSettings2.getUserRole(viewer);
        if (userRole != null) {
            if (!userRole.getUserSetting().getSignatureFields().isSignature()) {
                signatureFields.setSignature(false);
            }
            if (!userRole.getUserSetting().getSignatureFields().isElectronicSignature()) {
                signatureFields.setElectronicSignature(false);
            }
            if (!userRole.getUserSetting().getSignatureFields().isInpersonSignature()) {
                signatureFields.setInpersonSignature(false);
            }
            if (!userRole.getUserSetting().getSignatureFields().isInitials()) {
                signatureFields.setInitials(false);
            }

            if (!userRole.getUserSetting().getFormFields().isName()) {
                formFields.setName(false);
            }
            if (!userRole.getUserSetting().getFormFields().isEmail()) {
                formFields.setEmail(false);
            }
            if (!userRole.getUserSetting().getFormFields().isCompany()) {
                formFields.setCompany(false);
            }
            if (!userRole.getUserSetting().getFormFields().isJobTitle()) {
                formFields.setJobTitle(false);
            }
            if (!userRole.getUserSetting().getFormFields().isDate()) {
                formFields.setDate(false);
            }
            if (!userRole.getUserSetting().getFormFields().isText()) {
                formFields.setText(false);
            }
            if (!userRole.getUserSetting().getFormFields().isTextArea()) {
                formFields.setTextArea(false);
            }
            if (!userRole.getUserSetting().getFormFields().isRadioButton()) {
                formFields.setRadioButton(false);
            }
            if (!userRole.getUserSetting().getFormFields().isCheckbox()) {
                formFields.setCheckbox(false);
            }
            if (!userRole.getUserSetting().getFormFields().isQrCode()) {
                formFields.setQrCode(false);
            }
        }

    }

    private boolean isInPersonHost(GetWorkflowDetailsResponse.Users user) {
        return user.getRole().equalsIgnoreCase("INPERSON_HOST");
    }

    private boolean isReviewer(GetWorkflowDetailsResponse.Users users) {
        return (users.getRole().equalsIgnoreCase("REVIEWER"));
    }

    /**
     * Maps the tapped row back to a field type by comparing its label with each localized option
     * string, ignoring case; equal labels would resolve to the first matching branch. Signature,
     * initials, in-person and QR code options are added without a check. Every form field also
     * needs isSignableByMe for the page's package index, and sets noRights otherwise. A label that
     * matches no branch just closes the dialog.
     */
    private void onFieldTypeSelected(
            final DocumentFieldFragment fieldFragment,
            final AlertDialog dialog,
            AdapterView parent,
            View view,
            int position,
            long id) {
        // position comes from the adapter built on this same fieldOptions list in
        // showFieldTypePicker, so it indexes the list directly.
        String selectedItemName = fieldOptions.get(position).getLabel();
        boolean noRights = false;
        if (selectedItemName.equalsIgnoreCase(viewer.getString(StringIds.digitalSignatureOption))) {
            fieldFragment.addSignatureField();
        } else if (selectedItemName.equalsIgnoreCase(viewer.getString(StringIds.initialsOption))) {
            fieldFragment.addInitialsField();
        } else if (selectedItemName.equalsIgnoreCase(viewer.getString(StringIds.inPersonSignatureOption))) {
            fieldFragment.addInPersonSignatureField();
        } else if (selectedItemName.equalsIgnoreCase(viewer.getString(StringIds.nameOption))) {
            if (viewer.isSignableByMe(fieldFragment.getPackageIndex())) {
                fieldFragment.addNameField();
            } else {
                noRights = true;
            }
        } else if (selectedItemName.equalsIgnoreCase(viewer.getString(StringIds.emailOption))) {

            if (viewer.isSignableByMe(fieldFragment.getPackageIndex())) {
                fieldFragment.addEmailField();
            } else {
                noRights = true;
            }

        } else if (selectedItemName.equalsIgnoreCase(viewer.getString(StringIds.jobTitleOption))) {

            if (viewer.isSignableByMe(fieldFragment.getPackageIndex())) {
                fieldFragment.addJobTitleField();
            } else {
                noRights = true;
            }

        } else if (selectedItemName.equalsIgnoreCase(viewer.getString(StringIds.companyOption))) {

            if (viewer.isSignableByMe(fieldFragment.getPackageIndex())) {
                fieldFragment.addCompanyField();
            } else {
                noRights = true;
            }

        } else if (selectedItemName.equalsIgnoreCase(viewer.getString(StringIds.dateOption))) {

            if (viewer.isSignableByMe(fieldFragment.getPackageIndex())) {
                fieldFragment.addDateField();
            } else {
                noRights = true;
            }

        } else if (selectedItemName.equalsIgnoreCase(viewer.getString(StringIds.textOption))) {

            if (viewer.isSignableByMe(fieldFragment.getPackageIndex())) {
                fieldFragment.addTextField();
            } else {
                noRights = true;
            }
        } else if (selectedItemName.equalsIgnoreCase(viewer.getString(StringIds.radioOption))) {
            if (viewer.isSignableByMe(fieldFragment.getPackageIndex())) {
                fieldFragment.addRadioField();
            } else {
                noRights = true;
            }
        } else if (selectedItemName.equalsIgnoreCase(viewer.getString(StringIds.checkboxOption))) {

            if (viewer.isSignableByMe(fieldFragment.getPackageIndex())) {
                fieldFragment.addCheckBoxField();
            } else {
                noRights = true;
            }
        } else if (selectedItemName.equalsIgnoreCase(viewer.getString(StringIds.textAreaOption))) {
            if (viewer.isSignableByMe(fieldFragment.getPackageIndex())) {
                fieldFragment.addMultilineTextField();
            } else {
                noRights = true;
            }
        } else if (selectedItemName.equalsIgnoreCase(viewer.getString(StringIds.qrCodeOption))) {

            fieldFragment.addQrCodeField();

        }

        // The picker is dismissed before the error dialog appears, so the two dialogs are not
        // stacked.
        dialog.dismiss();
        if (noRights) {
            DialogUtils.showErrorDialog(viewer, viewer.getString(StringIds.noRightsMessage));
        }
    }

    private void onCheckboxSettingsClick(View c) {
        openFieldSettings("checkbox", false);

    }

    private void onDeleteRequest(View c) {
        deleteField();
    }

    private void onEmbeddedSignatureClick(View c) {
        // Embedded and regular signature rows open the same "signature" settings; only the delete
        // button differs between them.
        openFieldSettings("signature", false);
    }

    private void onSignatureSettingsClick(View c) {
        openFieldSettings("signature", false);

    }

    private void onResetFieldClick(View c) {
        deleteField();
    }

    /**
     * Saves edited form values through fillAllFormFields before leaving. It then opens the package
     * editor with the workflow and the "account_details" this screen was itself started with,
     * under request code 9.
     */
    private void openPackagePreparer(View v) {
        if (viewer.isFormFieldEdited()) {
            viewer.fillAllFormFields(true, false, false);
        }
        Intent intent = new Intent(viewer, PackagePreparer.class);
        intent.putExtra("workflow_details", viewer.getWorkflowDetails());
        intent.putExtra("account_details", viewer.getIntent().getSerializableExtra("account_details"));
        intent.putExtra("is_from_viewer", true);
        viewer.startActivityForResult(intent, 9);
    }

    private void openDocumentList(View v) {
        Intent intent = new Intent(viewer, DocumentList.class);
        intent.putExtra("workflow_details", viewer.getWorkflowDetails());
        // Turns the one-based document order string into a zero-based index, so order "3" becomes
        // 2. A non-numeric order throws NumberFormatException.
        intent.putExtra("current_document", Integer.parseInt(viewer.getCurrentDocument().getDocumentOrder()) - 1);
        viewer.startActivityForResult(intent, 10);
    }

    /**
     * Needs the current page fragment to be loaded, and otherwise shows a page-not-loaded message.
     * A loaded page opens the picker only if canEditField allows its package index. A refusal
     * shows the locked-document message when isDocumentLocked holds, and a generic cannot-edit
     * message otherwise.
     */
    private void onSignClick(View v) {
        DocumentFieldFragment page = (DocumentFieldFragment) viewer.getPagerAdapter().getFragment(viewer.getCurrentIndex());
        if (page.isReady()) {
            DocumentFieldFragment fieldFragment = (DocumentFieldFragment) viewer.getPagerAdapter().getFragment(viewer.getCurrentIndex());
            if (viewer.canEditField(fieldFragment.getPackageIndex())) {
                showFieldTypePicker(fieldFragment);
            } else {
                if (viewer.isDocumentLocked(fieldFragment.getDocumentID())) {
                    DialogUtils.showErrorDialog(viewer, viewer.getString(StringIds.documentLockedMessage));
                } else {
                    DialogUtils.showErrorDialog(viewer, viewer.getString(StringIds.cannotEditFieldMessage));
                }
            }
        } else {
            viewer.showErrorMessage(viewer.getString(StringIds.pageNotLoadedMessage));
        }
    }

    /**
     * Passes the signed documents along with the workflow, under request code 10, the same code
     * openDocumentList uses.
     */
    private void openVerificationList(View view) {
        Intent openVerificationList = new Intent(viewer, VerificationList.class);
        openVerificationList.putExtra("workflow_details", viewer.getWorkflowDetails());
        openVerificationList.putExtra("document_list", viewer.getSignedDocuments());
        viewer.startActivityForResult(openVerificationList, 10);
    }

    private void onDropdownSettingsClick(View c) {
        openFieldSettings("dropdown", false);
    }

    private void onDeleteTap(View c) {
        deleteField();
    }

    private void onInPersonSettingsClick(View c) {
        openFieldSettings("in_person_signature", false);
    }


    private void showFieldTypePicker(final DocumentFieldFragment fieldFragment) {
        AlertDialog.Builder builder = new AlertDialog.Builder(viewer);

        LayoutInflater inflater = viewer.getLayoutInflater();
        View v = inflater.inflate(LayoutIds.fieldTypeDialog, null);
        builder.setView(v);

        ListView listView = v.findViewById(ResourceIds.fieldTypeList);

        // buildFieldItems returns the fieldOptions field itself, so the adapter and
        // onFieldTypeSelected work on one list.
        ListAdapter adapter = new IconTextAdapter(viewer, buildFieldItems());

        listView.setAdapter(adapter);

        // show() both creates and displays the dialog. The item listener is attached afterwards so
        // it can capture the dialog and dismiss it after a pick.
        final AlertDialog dialog = builder.show();
        listView.setOnItemClickListener((p, v1, i, d) -> onFieldTypeSelected(fieldFragment, dialog, p, v1, i, d));
    }

    /**
     * Deletes the viewer's selected field on the current document by running
     * DeleteDocumentFieldTask on AsyncTask's thread pool. When the stored expiry has passed, a
     * refresh-token login runs first and the delete starts only in its onSuccess. A failed refresh
     * goes to handleUnauthorized and nothing is deleted.
     */
    private void deleteField() {
        if (SdkUtils.isExpired(AppSettings2.getLong("expires_in", 0L))) {
            AuthenticationManager.getInstance().initLogin(viewer, "refresh_token");
            AuthenticationManager.getInstance().authenticate(new AuthenticationManager.AuthenticationCallback() {
                @Override
                public void onSuccess(AuthenticationResponse response) {
                    // Package, document and field name are read when the callback runs, not when
                    // delete was tapped, so they follow whatever is selected at that moment.
                    DeleteDocumentField deleteField = new DeleteDocumentField(viewer.getWorkflowDetails().getPackageId(), viewer.getCurrentDocument().getDocumentId(), viewer.getSelectedField().getFieldResponse().getFieldName());
                    DeleteDocumentFieldTask task = new DeleteDocumentFieldTask(viewer);
                    task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, deleteField);
                }

                @Override
                public void onFailure(AuthenticationResponse response) {
                    viewer.handleUnauthorized(response);
                }
            });
        } else {
            DeleteDocumentField deleteField = new DeleteDocumentField(viewer.getWorkflowDetails().getPackageId(), viewer.getCurrentDocument().getDocumentId(), viewer.getSelectedField().getFieldResponse().getFieldName());
            DeleteDocumentFieldTask task = new DeleteDocumentFieldTask(viewer);
            task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, deleteField);
        }
    }

    private void onInPersonDeleteClick(View c) {
        deleteField();
    }

    /**
     * Rebuilds the picker options in a fixed order: signature, in-person, initials, then form
     * fields. Reviewers and editors get initials and form fields only, and an in-person host gets
     * in-person and form fields. The role checks run after the default build and replace it rather
     * than filter it.
     */
    private ArrayList<FieldOption> buildFieldItems() {
        // The same list instance is reused across pickers, so clearing keeps options from an
        // earlier opening from piling up.
        fieldOptions.clear();
        // Must come before the builders below, since each of them reads the permission flags set
        // here.
        loadUserPermissions();
        fieldOptions.addAll(getSignatureItems());
        fieldOptions.addAll(getInPersonItems());
        fieldOptions.addAll(getInitialsItems());
        fieldOptions.addAll(getFormFieldItems());

        if (viewer.getCurrentRecipient().getRole().equalsIgnoreCase("REVIEWER") || viewer.getCurrentRecipient().getRole().equalsIgnoreCase("EDITOR")) {
            fieldOptions.clear();
            fieldOptions.addAll(getInitialsItems());
            fieldOptions.addAll(getFormFieldItems());
        }
        if (viewer.getCurrentRecipient().getRole().equalsIgnoreCase("INPERSON_HOST")) {
            fieldOptions.clear();
            fieldOptions.addAll(getInPersonItems());
            fieldOptions.addAll(getFormFieldItems());
        }
        return fieldOptions;
    }

    /**
     * Needs both an account feature ("ALL" or "DIGITAL_SIGNATURE") and the role's signature flag.
     * Missing account settings give an empty list.
     */
    private ArrayList<FieldOption> getSignatureItems() {
        ArrayList<FieldOption> signatureItems = new ArrayList<>();
        AccountSettings accountSettings = AccountHelper.loadAccountSettings(viewer);
        if (accountSettings == null) {
            return signatureItems;
        }
        if ((accountSettings.getAllowedFeatures().contains("ALL") || accountSettings.getAllowedFeatures().contains("DIGITAL_SIGNATURE"))) {
            if (signatureFields.isSignature()) {
                signatureItems.add(new FieldOption(DrawableIds.digitalSignatureIcon, viewer.getString(StringIds.digitalSignatureOption)));
            }
        }
        return signatureItems;
    }

    /**
     * Replaces whatever the bottom bar holds, including the panel, with a freshly inflated field
     * row. It tints the row's three icons with the level-one color and leaves binding to the
     * caller. showFieldPanel later restores the panel the same way.
     */
    private View addRowView() {
        ViewGroup rc = (ViewGroup) viewer.findViewById(ResourceIds.bottomBarContainer);
        rc.removeAllViews();
        View rv = viewer.getLayoutInflater().inflate(LayoutIds.fieldRow, null);
        rc.addView(rv);
        View iv = rv.findViewById(ResourceIds.fieldActionIcon);
        ImageView icon = (ImageView) iv;
        SdkUtils.setImageColorFilter(icon, DocumentManager.getLevelOneColor(), viewer);
        iv = rv.findViewById(ResourceIds.fieldSettingsIcon);
        icon = (ImageView) iv;
        SdkUtils.setImageColorFilter(icon, DocumentManager.getLevelOneColor(), viewer);
        iv = rv.findViewById(ResourceIds.deleteFieldIcon);
        icon = (ImageView) iv;
        SdkUtils.setImageColorFilter(icon, DocumentManager.getLevelOneColor(), viewer);
        return rv;
    }

    private void onSignatureDeleteClick(View c) {
        deleteField();
    }

    /**
     * Unlike the signature builder, "ALL" alone does not enable form fields here; only
     * "FORM_FIELDS" does. Each option also needs its role flag, and the text area also needs the
     * server version check below. Example: features {"FORM_FIELDS"} with a role allowing only date
     * and checkbox yields Date then Checkbox.
     */
    private ArrayList<FieldOption> getFormFieldItems() {
        ArrayList<FieldOption> formFieldItems = new ArrayList<>();
        AccountSettings accountSettings = AccountHelper.loadAccountSettings(viewer);
        if (!accountSettings.getAllowedFeatures().contains("FORM_FIELDS")) {
            return formFieldItems;
        } else {
            if (formFields.isName()) {
                formFieldItems.add(new FieldOption(DrawableIds.nameIcon, viewer.getString(StringIds.nameOption)));
            }
            if (formFields.isEmail()) {
                formFieldItems.add(new FieldOption(DrawableIds.emailIcon, viewer.getString(StringIds.emailOption)));
            }
            if (formFields.isJobTitle()) {
                formFieldItems.add(new FieldOption(DrawableIds.jobTitleIcon, viewer.getString(StringIds.jobTitleOption)));
            }
            if (formFields.isCompany()) {
                formFieldItems.add(new FieldOption(DrawableIds.companyIcon, viewer.getString(StringIds.companyOption)));
            }
            if (formFields.isDate()) {
                formFieldItems.add(new FieldOption(DrawableIds.dateIcon, viewer.getString(StringIds.dateOption)));
            }
            if (formFields.isText()) {
                formFieldItems.add(new FieldOption(DrawableIds.textIcon, viewer.getString(StringIds.textOption)));
            }
            if (formFields.isTextArea()) {
                long version = AppSettings2.getServerVersionNumber();
                // text areas need server version 7740 or later
                if (version >= 7740L){
                    formFieldItems.add(new FieldOption(DrawableIds.textAreaIcon, viewer.getString(StringIds.textAreaOption)));
                }
            }
            if (formFields.isRadioButton()) {
                formFieldItems.add(new FieldOption(DrawableIds.radioIcon, viewer.getString(StringIds.radioOption)));
            }
            if (formFields.isCheckbox()) {
                formFieldItems.add(new FieldOption(DrawableIds.checkboxIcon, viewer.getString(StringIds.checkboxOption)));
            }
            if (formFields.isQrCode()) {
                formFieldItems.add(new FieldOption(DrawableIds.qrCodeIcon, viewer.getString(StringIds.qrCodeOption)));
            }

        }
        return formFieldItems;

    }

    /**
     * In-person needs "IN_PERSON_FIELDS" plus the role's in-person flag. Missing account settings
     * give an empty list.
     */
    private ArrayList<FieldOption> getInPersonItems() {
        ArrayList<FieldOption> inPersonItems = new ArrayList<>();
        AccountSettings accountSettings = AccountHelper.loadAccountSettings(viewer);
        if (accountSettings == null) {
            return inPersonItems;
        }
        if ((accountSettings.getAllowedFeatures().contains("IN_PERSON_FIELDS"))) {
            if (signatureFields.isInpersonSignature()) {
                inPersonItems.add(new FieldOption(DrawableIds.inPersonIcon, viewer.getString(StringIds.inPersonSignatureOption)));
            }
        }
        return inPersonItems;
    }

    private void onInitialsSettingsClick(View c) {
        openFieldSettings("initials", false);
    }

    /**
     * Initials needs "INITIALS_FIELDS" plus the role's initials flag. Missing account settings
     * give an empty list.
     */
    private ArrayList<FieldOption> getInitialsItems() {
        ArrayList<FieldOption> initialsItems = new ArrayList<>();
        AccountSettings accountSettings = AccountHelper.loadAccountSettings(viewer);
        if (accountSettings == null) {
            return initialsItems;
        }
        if ((accountSettings.getAllowedFeatures().contains("INITIALS_FIELDS"))) {
            if (signatureFields.isInitials()) {
                initialsItems.add(new FieldOption(DrawableIds.initialsIcon, viewer.getString(StringIds.initialsOption)));
            }
        }
        return initialsItems;

    }

    /**
     * Only an InputFieldView can report multiline; any other view opens text settings as
     * single-line.
     */
    private void onTextSettingsClick(DragFieldView fv, View c) {
        boolean multiline = false;
        if (fv instanceof InputFieldView) {
            multiline = ((InputFieldView) fv).isMultiline();
        }
        openFieldSettings("text", multiline);
    }

    private void onVerifyDeleteClick(View view) {
        deleteField();
    }

    /**
     * Decides whether showFieldPanel hides the add button. Missing account settings mean nothing
     * is available, and a missing user role means fields are available. Otherwise an account
     * feature paired with a matching role permission makes fields available. The pairs are "ALL"
     * with signature or electronic signature, "DIGITAL_SIGNATURE" with signature, in-person and
     * initials with their own flags, and "FORM_FIELDS" with any listed form permission. Example:
     * features {"INITIALS_FIELDS"} with initials off in the role returns true.
     */
    private boolean hasNoAvailableFields() {
        boolean noAvailableFields = true;
        boolean signDigital = false;
        boolean signInPerson = false;
        boolean signInitials = false;
        boolean fillForm = false;
        boolean masterSetting = false;

        GetUserRoleResponse userRole = AppSettings2.getUserRole(viewer);
        AccountSettings accountSettings = AccountHelper.loadAccountSettings(viewer);
        if (accountSettings == null) {
            return true;
        }
        if (accountSettings.getAllowedFeatures().contains("FORM_FIELDS")) {
            fillForm = true;
        }
        if (accountSettings.getAllowedFeatures().contains("DIGITAL_SIGNATURE")) {
            signDigital = true;
        }
        if (accountSettings.getAllowedFeatures().contains("IN_PERSON_FIELDS")) {
            signInPerson = true;
        }
        if (accountSettings.getAllowedFeatures().contains("INITIALS_FIELDS")) {
            signInitials = true;
        }
        if (accountSettings.getAllowedFeatures().contains("ALL")) {
            masterSetting = true;
        }
        if (userRole != null) {

            if (masterSetting && (userRole.getUserSetting().getSignatureFields().isSignature()
                    || userRole.getUserSetting().getSignatureFields().isElectronicSignature())) {
                noAvailableFields = false;
            }

            if (signDigital && userRole.getUserSetting().getSignatureFields().isSignature()) {
                noAvailableFields = false;
            }

            if (signInPerson && userRole.getUserSetting().getSignatureFields().isInpersonSignature()) {
                noAvailableFields = false;
            }

            if (signInitials && userRole.getUserSetting().getSignatureFields().isInitials()) {
                noAvailableFields = false;
            }

            if (fillForm && (userRole.getUserSetting().getFormFields().isName()
                    || userRole.getUserSetting().getFormFields().isEmail()
                    || userRole.getUserSetting().getFormFields().isCompany()
                    || userRole.getUserSetting().getFormFields().isJobTitle()
                    || userRole.getUserSetting().getFormFields().isDate()
                    || userRole.getUserSetting().getFormFields().isText()
                    || userRole.getUserSetting().getFormFields().isTextArea()
                    || userRole.getUserSetting().getFormFields().isRadioButton()
                    || userRole.getUserSetting().getFormFields().isCheckbox())) {
                noAvailableFields = false;
            }
        } else {
            noAvailableFields = false;
        }
        return noAvailableFields;
    }

    private void bindCheckboxField(View rv, DragFieldView fv) {
        View btn = rv.findViewById(ResourceIds.fieldActionButton);
        btn.setVisibility(View.GONE);
        btn = rv.findViewById(ResourceIds.fieldTitleText);
        ((TextView) btn).setText(viewer.getString(StringIds.formFieldTitle));
        btn = rv.findViewById(ResourceIds.fieldSettingsButton);
        btn.setOnClickListener(view -> onCheckboxSettingsClick(view));
        if (fv.getFieldResponse().isEmbedded()) {
            rv.findViewById(ResourceIds.deleteFieldButton).setVisibility(View.GONE);
        } else {
            btn = rv.findViewById(ResourceIds.deleteFieldButton);
            btn.setOnClickListener(view -> onDeleteRequest(view));
        }
    }

    private void onQrCodeSettingsClick(View v) {
        openFieldSettings("qrcode", false);
    }

    private void bindSignatureField(View rv, DragFieldView fv) {
        if (!viewer.isActiveOrder(fv.getFieldResponse().getOrder())) {
            View btn = rv.findViewById(ResourceIds.fieldActionButton);
            btn.setVisibility(View.GONE);
        } else {
            View btn = rv.findViewById(ResourceIds.fieldActionButton);
            btn.setOnClickListener(view -> ((FieldWidget)fv).onViewClicked(fv));
        }
        if (fv.getFieldResponse().isEmbedded()) {
            rv.findViewById(ResourceIds.deleteFieldButton).setVisibility(View.GONE);
            View btn = rv.findViewById(ResourceIds.fieldTitleText);
            ((TextView) btn).setText(viewer.getString(StringIds.signatureFieldTitle));
            btn = rv.findViewById(ResourceIds.fieldSettingsButton);
            btn.setOnClickListener(view -> onEmbeddedSignatureClick(view));
        } else {
            View btn = rv.findViewById(ResourceIds.fieldTitleText);
            ((TextView) btn).setText(viewer.getString(StringIds.signatureFieldTitle));
            btn = rv.findViewById(ResourceIds.fieldSettingsButton);
            btn.setOnClickListener(view -> onSignatureSettingsClick(view));
            btn = rv.findViewById(ResourceIds.deleteFieldButton);
            btn.setOnClickListener(view -> onResetFieldClick(view));
        }
    }

    /**
     * The overflow button follows isOverflowMenuEnabled. The add button is hidden when the
     * workflow has no users, when the current recipient's user is a carbon copy, or when the
     * viewer disables adding. This method never makes the add button visible.
     */
    public void updateButtonVisibility(View view) {
        if (viewer.isOverflowMenuEnabled()) {
            view.findViewById(ResourceIds.overflowMenuButton).setVisibility(View.VISIBLE);
        } else {
            view.findViewById(ResourceIds.overflowMenuButton).setVisibility(View.GONE);
        }
        if (viewer.getWorkflowDetails().getUsers().isEmpty()) {
            view.findViewById(ResourceIds.addFieldButton).setVisibility(View.GONE);
        } else {
            try {
                // Recipient order is one-based, so order 1 reads users.get(0). Order -1 skips the
                // check, and order 0 or an order past the list size throws into the catch below.
                if (viewer.getCurrentRecipient() != null && viewer.getCurrentRecipient().getOrder() != -1
                        && viewer.getWorkflowDetails().getUsers().get(viewer.getCurrentRecipient().getOrder() - 1)
                        .getRole().equalsIgnoreCase("CARBON_COPY")) {
                    view.findViewById(ResourceIds.overflowMenuButton).setVisibility(View.GONE);
                    view.findViewById(ResourceIds.addFieldButton).setVisibility(View.GONE);
                }
            } catch (Exception e) {
                // the recipient's order may not match the workflow's user list; buttons stay as they are
            }
        }
        if (viewer.isAddFieldDisabled()) {
            view.findViewById(ResourceIds.addFieldButton).setVisibility(View.GONE);
        }
    }

    /** Shows the panel's buttons again for the current recipient and selection. */
    public void refresh() {
        // Before showFieldPanel has run there is no panel, and nothing happens.
        if (fieldsView != null) {
            updateButtonVisibility(fieldsView);
        }
    }

    /**
     * Fetches the button again on each call and stores it in toggleButton. A missing view is
     * ignored.
     */
    public void setVerificationButtonVisible(boolean visible) {
        View view = viewer.findViewById(ResourceIds.verificationButton);
        toggleButton = view;
        if (view != null) {
            if (visible) {
                view.setVisibility(View.VISIBLE);
            } else {
                view.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Builds a new popup on each call, anchored to the tapped view, with onMenuItemClicked
     * handling the picks.
     */
    public void showOverflowMenu(View anchor) {
        PopupMenu popup = new PopupMenu(viewer, anchor);
        MenuInflater inflater = popup.getMenuInflater();
        Menu menu = popup.getMenu();
        inflater.inflate(MenuIds.fieldPanelMenu, menu);
        popup.setOnMenuItemClickListener(item -> onMenuItemClicked(item));
        popup.show();
    }

    /**
     * Replaces the bottom bar with a freshly inflated panel. hasNoAvailableFields sets the add
     * button's visibility first, and bindActionButtons then applies the per-recipient rules, which
     * can only hide it further. Five panel icons are tinted with the level-one color.
     */
    public void showFieldPanel() {
        ViewGroup rc = (ViewGroup) viewer.findViewById(ResourceIds.bottomBarContainer);
        rc.removeAllViews();
        fieldsView = viewer.getLayoutInflater().inflate(LayoutIds.fieldPanel, null);
        rc.addView(fieldsView);
        if (hasNoAvailableFields()) {
            View btn = fieldsView.findViewById(ResourceIds.addFieldButton);
            btn.setVisibility(View.GONE);
        } else {
            View btn = fieldsView.findViewById(ResourceIds.addFieldButton);
            btn.setVisibility(View.VISIBLE);
        }
        bindActionButtons(fieldsView);
        View icon = fieldsView.findViewById(ResourceIds.editPackageIcon);
        ImageView image = (ImageView) icon;
        SdkUtils.setImageColorFilter(image, DocumentManager.getLevelOneColor(), viewer);
        icon = fieldsView.findViewById(ResourceIds.verificationIcon);
        image = (ImageView) icon;
        SdkUtils.setImageColorFilter(image, DocumentManager.getLevelOneColor(), viewer);
        icon = fieldsView.findViewById(ResourceIds.overflowMenuIcon);
        image = (ImageView) icon;
        SdkUtils.setImageColorFilter(image, DocumentManager.getLevelOneColor(), viewer);
        icon = fieldsView.findViewById(ResourceIds.documentListIcon);
        image = (ImageView) icon;
        SdkUtils.setImageColorFilter(image, DocumentManager.getLevelOneColor(), viewer);
        icon = fieldsView.findViewById(ResourceIds.addFieldIcon);
        image = (ImageView) icon;
        SdkUtils.setImageColorFilter(image, DocumentManager.getLevelOneColor(), viewer);
        // The height is known only after layout, so it is read in the first global layout pass and
        // handed to setPageCount. The listener then removes itself so that later layouts do not
        // call it again.
        fieldsView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                int height = fieldsView.getHeight();
                viewer.setPageCount(fieldsView.getHeight());
                fieldsView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
            }
        });
    }

    /**
     * Each show...Row method clears the bar through addRowView and binds a row for one field kind.
     */
    public void showCheckboxRow(DragFieldView fv) {
        View rv = addRowView();
        bindCheckboxField(rv, fv);
    }

    public void showSignatureRow(DragFieldView fv) {
        View rv = addRowView();
        bindSignatureField(rv, fv);
    }

    public void showInPersonRow(DragFieldView fv) {
        View rv = addRowView();
        bindInPersonField(rv, fv);
    }

    public void showInitialsRow(DragFieldView fv) {
        View rv = addRowView();
        bindInitialsField(rv, fv);
    }

    public void showDropdownRow(DragFieldView fv) {
        View rv = addRowView();
        bindDropdownField(rv, fv);

    }

    public void showTextRow(DragFieldView fv) {
        View rv = addRowView();
        bindTextField(rv, fv);
    }

    public void showQrCodeRow(DragFieldView fv) {
        View rv = addRowView();
        bindQrCodeField(rv, fv);
    }

    public void showRadioRow(DragFieldView fv) {
        View rv = addRowView();
        bindRadioField(rv, fv);
    }


    /**
     * Builds the recipient choices for field settings. In an "INDIVIDUAL" workflow the input is
     * ignored and every workflow user is returned. Otherwise carbon-copy users are dropped, and
     * for an embedded signature field editors, in-person hosts and reviewers are dropped too.
     * Example: users with roles REVIEWER, CARBON_COPY and one other role give just the other role
     * for an embedded signature, and that role plus REVIEWER for a non-embedded one.
     */
    public List<GetWorkflowDetailsResponse.Users> filterUsers(List<GetWorkflowDetailsResponse.Users> usersFilter, String fieldType, boolean isEmbedded) {
        if (viewer.getWorkflowDetails().getWorkflow().getWorkflowType().equalsIgnoreCase("INDIVIDUAL")) {
            return viewer.getWorkflowDetails().getUsers();
        }

        ArrayList<GetWorkflowDetailsResponse.Users> usersList = new ArrayList<>();
        for (int i = 0; i < usersFilter.size(); i++) {
            if (!isCarbonCopy(usersFilter.get(i))) {
                if (fieldType.equalsIgnoreCase("signature")) {
                    if (isEmbedded) {
                        if (!isEditor(usersFilter.get(i)) && !isInPersonHost(usersFilter.get(i)) && !isReviewer(usersFilter.get(i))) {
                            usersList.add(usersFilter.get(i));
                        }
                    } else {
                        usersList.add(usersFilter.get(i));
                    }
                } else {
                    usersList.add(usersFilter.get(i));
                }
            }

        }
        return usersList;
    }


    /**
     * Matches users by signing order against the selected field's order. It returns the first
     * match, or null when no user has that order.
     */
    public GetWorkflowDetailsResponse.Users findCurrentUser() {
        GetWorkflowDetailsResponse.Users currentUser = null;
        for (int usersCounter = 0; usersCounter < viewer.getWorkflowDetails().getUsers().size(); usersCounter++) {
            if (viewer.getWorkflowDetails().getUsers().get(usersCounter).getOrder() == viewer.getSelectedField().getFieldResponse().getOrder()) {
                currentUser = viewer.getWorkflowDetails().getUsers().get(usersCounter);
                break;
            }
        }
        return currentUser;
    }

    /**
     * For "signature", an exact and case-sensitive match unlike filterUsers, a user is kept when
     * some document's field data satisfies the test below. Because && binds tighter than ||, the
     * test is one of two things. Either a non-hand, non-zero-order, "UN_PROCESSED" signature
     * belongs to another order, or this user's order equals the selected field's order. Example: a
     * user at order 2, with an unprocessed non-hand signature at order 3, is kept. An empty
     * result, or any other field type, falls back to the workflow's own user list.
     */
    public List<GetWorkflowDetailsResponse.Users> getSignerUsers(String fieldType) {
        List<GetWorkflowDetailsResponse.Users> signerUsers = new ArrayList<>();
        if ("signature".equals(fieldType)) {
            for (int usersCounter = 0; usersCounter < viewer.getWorkflowDetails().getUsers().size(); usersCounter++) {
                int userOrder = viewer.getWorkflowDetails().getUsers().get(usersCounter).getOrder();
                for (Iterator<String> iterator = viewer.getFieldsByDocumentId().keySet()
                        .iterator(); iterator.hasNext(); ) {
                    String uuid = iterator.next();
                    GetDocumentFieldsResponse data = viewer.getFieldsByDocumentId().get(uuid);
                    if (data != null) {
                        for (int signCounter = 0; signCounter < data.getDigitalSignatures().size(); signCounter++) {
                            // Null entries are skipped. The test below is reached only for a
                            // non-null signature, so even the selected field's own user needs at
                            // least one such entry in some document.
                            if (data.getDigitalSignatures().get(signCounter) == null) {
                                continue;
                            }
                            if (!data.getDigitalSignatures().get(signCounter).isHandSignature()
                                    && data.getDigitalSignatures().get(signCounter).getOrder() != userOrder
                                    && data.getDigitalSignatures().get(signCounter).getOrder() != 0
                                    && data.getDigitalSignatures().get(signCounter).getProcessStatus().equalsIgnoreCase("UN_PROCESSED")
                                    || userOrder == viewer.getSelectedField().getFieldResponse().getOrder()) {
                                signerUsers.add(viewer.getWorkflowDetails().getUsers().get(usersCounter));
                                break;
                            }
                        }
                    }
                }
            }
            if (signerUsers.isEmpty()) {
                signerUsers = viewer.getWorkflowDetails().getUsers();
            }
        } else {
            signerUsers = viewer.getWorkflowDetails().getUsers();
        }
        return signerUsers;
    }

    /**
     * Opens FieldSettings for the selected field under request code 8. The settings helper is
     * passed through ObjectStash under "key_fields_setting_manager" rather than through the
     * intent. The "users" extra is getSignerUsers narrowed by filterUsers.
     */
    public void openFieldSettings(String fieldType, boolean isMultiline2) {
        if (viewer == null) {
            return;
        }
        Intent fieldSettings = new Intent(viewer, FieldSettings.class);
        StringTable stringTable = viewer.getSettingsHelper();
        ObjectStash.getInstance().put("key_fields_setting_manager", stringTable);
        fieldSettings.putExtra("field_type", fieldType);
        fieldSettings.putExtra("field", viewer.getSelectedField().getFieldResponse());
        fieldSettings.putExtra("current_document", viewer.getCurrentDocument());
        fieldSettings.putExtra("workflow_details", viewer.getWorkflowDetails());
        fieldSettings.putExtra("currentDocumentFieldResponsePage", ((DocumentFieldFragment) viewer.getPagerAdapter().getFragment(viewer.getCurrentIndex())).pageFields.getPdfPage());

        fieldSettings.putExtra("users", (ArrayList<GetWorkflowDetailsResponse.Users>) filterUsers(getSignerUsers(fieldType), fieldType, viewer.getSelectedField().getFieldResponse().isEmbedded()));
        // Page field data is keyed one-based, so page index 0 reads key 1.
        fieldSettings.putExtra("current_page_fields_data", ((Serializable) viewer.getFieldsByPageIndex().get(viewer.getCurrentIndex() + 1)));
        fieldSettings.putExtra("is_witness", viewer.canUseWitnessSigning(viewer.getSelectedField().getFieldResponse(), fieldType));
        fieldSettings.putExtra("is_multiline", isMultiline2);
        // "is_place_holder" is set only when the selected field's user has a placeholder;
        // otherwise the extra is absent rather than false.
        if (findCurrentUser() != null && findCurrentUser().getPlaceholder() != null) {
            fieldSettings.putExtra("is_place_holder", true);
        }
        viewer.startActivityForResult(fieldSettings, 8);
    }

    /**
     * One picker entry. type holds the drawable id used for the icon, and label is the shown text,
     * which onFieldTypeSelected also matches to choose the field type.
     */
    public static class FieldOption {
        private int type;
        private String label;

        public FieldOption(int type, String label) {
            this.type = type;
            this.label = label;
        }

        public int getType() {
            return type;
        }

        public String getLabel() {
            return label;
        }
    }

}
