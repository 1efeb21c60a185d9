/*
 * Shows a signature field on a document page and drives both signing it and editing its placement.
 * The field's process status decides the look: either a label with an optional national ID and a
 * dashed line, or a signed state with a verification icon. A tap either runs the pre-signing
 * checks and starts the signer screen for a result, or opens a signed field's verification
 * details. While a draft is edited, bindField, onDragStart and onPositionChanged keep three
 * activity-held structures in step: the field lists per document, the lists per page, and the
 * widget groups keyed by document ID, signing order and a type suffix.
 */
package com.calrenor.sdk.views.dragviews;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.util.Log;
import android.view.View;

import com.calrenor.sdk.AppSettings2;
import com.calrenor.sdk.DocumentState;
import com.calrenor.sdk.StringIds;
import com.calrenor.sdk.activities.AbstractSigningActivity;
import com.calrenor.sdk.activities.BaseDocumentViewer;
import com.calrenor.sdk.activities.DraftViewer;
import com.calrenor.sdk.activities.PackageSigner;
import com.calrenor.sdk.activities.VerificationDetail;
import com.calrenor.sdk.apis.v3.account.responses.GetAccountDetailResponse;
import com.calrenor.sdk.apis.v3.fields.requests.UpdateFieldRequest;
import com.calrenor.sdk.apis.v3.fields.responses.GetDocumentFieldsResponse;
import com.calrenor.sdk.helper.ObjectStash;
import com.calrenor.sdk.http.AccountHelper;
import com.calrenor.sdk.http.SignatureSettingsHolder;
import com.calrenor.sdk.util.DialogUtils;

import java.util.ArrayList;

/**
 * Most members cast the bound field response to ElectronicSignature without checking. Only
 * launchSigner tests with instanceof first, so this widget must be bound to that response type.
 */
public class ElectronicSignatureView extends FieldWidget {

    @Override
    public void setupContent() {
        boolean showNationalId;
        // Reading the flag from the app's private shared preferences may throw. Any exception is
        // treated as the flag being off, so the label then shows no national ID.
        try {
            SharedPreferences sharedPreferences = activity.getSharedPreferences("CalreNor", Context.MODE_PRIVATE);
            showNationalId = sharedPreferences.getBoolean("allow_national_id", false);
        } catch (Exception e) {
            showNationalId = false;
        }
        if (labelView != null) {
            // All three branches build the same kind of label: the signature label text, then the
            // signer's ID in parentheses when the flag is on and the ID is non-null and non-empty,
            // then a dashed line. The branches differ only in the dash length and, for drafts, a
            // leading space before the parenthesis.
            switch (activity.getPackageState()) {
                case PENDING:
                    String userNid = "";
                    // This takes the first workflow user whose order equals this field's order. If
                    // no user matches, the ID stays empty and the ID line is left out.
                    for (int i = 0; i < activity.getWorkflowDetails().getUsers().size(); i++) {
                        if (getFieldResponse().getOrder() == activity.getWorkflowDetails().getUsers().get(i).getOrder()) {
                            userNid = activity.getWorkflowDetails().getUsers().get(i).getUserNID();
                            break;
                        }
                    }

                    // In a pending package, the field belonging to the current signing order gets
                    // the shorter dashed line. Every other field gets the longer one.
                    if (getFieldResponse().getOrder() == activity.getSigningOrder()) {
                        if (showNationalId && userNid != null && !userNid.isEmpty()) {
                            labelView.setText(activity.getString(StringIds.signatureFieldLabel) + "\n(" + userNid + ")\n - - - - - - - - - - - -");
                        } else {
                            labelView.setText(activity.getString(StringIds.signatureFieldLabel) + "\n - - - - - - - - - - - -");
                        }
                    } else {
                        if (showNationalId && userNid != null && !userNid.isEmpty()) {
                            labelView.setText(activity.getString(StringIds.signatureFieldLabel) + "\n(" + userNid + ")\n - - - - - - - - - - - - - - - - - -  ");
                        } else {
                            labelView.setText(activity.getString(StringIds.signatureFieldLabel) + "\n - - - - - - - - - - - - - - - - - -  ");
                        }
                    }
                    break;

                case DRAFT:
                    // The draft branch repeats the same user lookup. Its ID line starts with a
                    // space before the opening parenthesis.
                    String userNid1 = "";
                    for (int i = 0; i < activity.getWorkflowDetails().getUsers().size(); i++) {
                        if (getFieldResponse().getOrder() == activity.getWorkflowDetails().getUsers().get(i).getOrder()) {
                            userNid1 = activity.getWorkflowDetails().getUsers().get(i).getUserNID();
                            break;
                        }
                    }
                    if (showNationalId && userNid1 != null && !userNid1.isEmpty()) {
                        labelView.setText(activity.getString(StringIds.signatureFieldLabel) + "\n (" + userNid1 + ")\n - - - - - - - - - - - - - - - - - -  ");
                    } else {
                        labelView.setText(activity.getString(StringIds.signatureFieldLabel) + "\n - - - - - - - - - - - - - - - - - -  ");
                    }
                    break;

                default:
                    // Any other package state uses the same lookup and the long dashed line, the
                    // same layout as a non-current pending field.
                    String userNid2 = "";
                    for (int i = 0; i < activity.getWorkflowDetails().getUsers().size(); i++) {
                        if (getFieldResponse().getOrder() == activity.getWorkflowDetails().getUsers().get(i).getOrder()) {
                            userNid2 = activity.getWorkflowDetails().getUsers().get(i).getUserNID();
                            break;
                        }
                    }
                    if (showNationalId && userNid2 != null && !userNid2.isEmpty()) {
                        labelView.setText(activity.getString(StringIds.signatureFieldLabel) + "\n(" + userNid2 + ")\n - - - - - - - - - - - - - - - - - -  ");
                    } else {
                        labelView.setText(activity.getString(StringIds.signatureFieldLabel) + "\n - - - - - - - - - - - - - - - - - -  ");
                    }
                    break;
            }
        }
    }


    @Override
    public void bindField2(GetDocumentFieldsResponse.FieldResponse fieldResponse) {
        // Storing the response before refreshing matters, because updateStatusDisplay and
        // setupContent read it through the widget.
        this.fieldResponse = fieldResponse;
        updateStatusDisplay();
    }

    // Opens the verification details of this signature
    public void openVerificationDetail() {
        // The verification object travels through the shared stash, not as an intent extra. The
        // detail screen reads it back under this key, while the IDs below go as extras.
        ObjectStash.getInstance().put("key_verification_to_details", ((GetDocumentFieldsResponse.ElectronicSignature) fieldResponse).getVerification());
        Intent verificationDetail = new Intent(activity, VerificationDetail.class);
        verificationDetail.putExtra("package_id", activity.getWorkflowDetails().getPackageId());
        verificationDetail.putExtra("document_id", fieldResponse.getDocumentID());
        verificationDetail.putExtra("field_name", fieldResponse.getFieldName());
        activity.startActivity(verificationDetail);
    }

    public void validateAndSign() {
        // Active view and selected field are set before any check, so the activity records this
        // field even when a check below stops the flow.
        activity.setActiveView(this);
        activity.setSelectedField(fieldResponse);
        if (((GetDocumentFieldsResponse.ElectronicSignature) fieldResponse).isHandSignature()) {
            Log.d("Calrenor", "Hand Signature");
        } else Log.d("Calrenor", "Electronic Signature");
        // For a signer order that is not active, the method always stops here. An alert is shown
        // only for draft packages; in every other state the tap is silently ignored.
        if (!activity.isActiveOrder(fieldResponse.getOrder())) {
            if (activity.getPackageState() == DocumentState.DocumentStatus.DRAFT) {
                activity.showAlert(activity.getString(StringIds.notActiveSignerMessage));
            }
            return;
        }
        // The checks run in a fixed order, and the first one that fails shows its message and ends
        // the method. Most mandatory-field checks pick a draft-specific message by comparing the
        // workflow status string.
        if (activity.getWorkflowDetails().getWorkflow().getWorkflowStatus().equalsIgnoreCase("DRAFT") &&
                activity.getWorkflowDetails().getWorkflow().getWorkflowType().equalsIgnoreCase("INDIVIDUAL")) {
            DialogUtils.showErrorDialog(activity, activity.getString(StringIds.individualDraftMessage));
        } else if (!activity.canSignNow(fieldResponse.getOrder())) {
            activity.showAlert(activity.getString(StringIds.cannotSignYetMessage));
        } else if (activity.hasEmptyMandatoryInput(fieldResponse.getOrder(), fieldResponse.getDocumentID())) {
            if (activity.getWorkflowDetails().getWorkflow().getWorkflowStatus().equalsIgnoreCase("DRAFT")) {
                DialogUtils.showErrorDialog(activity, activity.getString(StringIds.draftMandatoryFieldsMessage));
            } else {
                DialogUtils.showErrorDialog(activity, activity.getString(StringIds.mandatoryFieldsMessage));
            }
        } else if (activity.hasInvalidMandatoryInput(fieldResponse.getOrder(), fieldResponse.getDocumentID())) {
            if (activity.getWorkflowDetails().getWorkflow().getWorkflowStatus().equalsIgnoreCase("DRAFT")) {
                DialogUtils.showErrorDialog(activity, activity.getString(StringIds.draftInvalidInputMessage));
            } else {
                DialogUtils.showErrorDialog(activity, activity.getString(StringIds.invalidInputMessage));
            }
        } else if (activity.hasMandatoryUncheckedBox(fieldResponse.getOrder(), fieldResponse.getDocumentID())) {
            if (activity.getWorkflowDetails().getWorkflow().getWorkflowStatus().equalsIgnoreCase("DRAFT")) {
                DialogUtils.showErrorDialog(activity, activity.getString(StringIds.draftMandatoryFieldsMessage));
            } else {
                DialogUtils.showErrorDialog(activity, activity.getString(StringIds.mandatoryFieldsMessage));
            }
        } else if (activity.hasUnselectedRadioGroup(fieldResponse.getOrder(), fieldResponse.getDocumentID())) {
            if (activity.getWorkflowDetails().getWorkflow().getWorkflowStatus().equalsIgnoreCase("DRAFT")) {
                DialogUtils.showErrorDialog(activity, activity.getString(StringIds.draftMandatoryFieldsMessage));
            } else {
                DialogUtils.showErrorDialog(activity, activity.getString(StringIds.mandatoryFieldsMessage));
            }
        } else if (activity.hasUnprocessedInitial(fieldResponse.getOrder(), fieldResponse.getDocumentID())) {
            if (activity.getWorkflowDetails().getWorkflow().getWorkflowStatus().equalsIgnoreCase("DRAFT")) {
                DialogUtils.showErrorDialog(activity, activity.getString(StringIds.draftPendingInitialsMessage));
            } else {
                DialogUtils.showErrorDialog(activity, activity.getString(StringIds.mandatoryFieldsMessage));
            }
        } else if (activity.hasUnprocessedInPerson(fieldResponse.getOrder(), fieldResponse.getDocumentID())) {
            if (activity.getWorkflowDetails().getWorkflow().getWorkflowStatus().equalsIgnoreCase("DRAFT")) {
                DialogUtils.showErrorDialog(activity, activity.getString(StringIds.draftPendingInPersonMessage));
            } else {
                DialogUtils.showErrorDialog(activity, activity.getString(StringIds.mandatoryFieldsMessage));
            }
        } else if (!((GetDocumentFieldsResponse.ElectronicSignature) fieldResponse).isHandSignature() &&
                ((AbstractSigningActivity) activity).updateFieldState(fieldResponse.getOrder(), fieldResponse.getDocumentID(), false)) {
            if (activity.getPackageState() == DocumentState.DocumentStatus.DRAFT) {
                DialogUtils.showErrorDialog(activity, activity.getString(StringIds.draftPendingFieldsMessage));
            } else {
                DialogUtils.showErrorDialog(activity, activity.getString(StringIds.pendingFieldsMessage));
            }
        } else if (activity.getSignatureSettings() == null) {
            DialogUtils.showErrorDialog(activity, activity.getString(StringIds.missingSignatureSettingsMessage));
        } else if (activity.getSignatureSettings().getStatusCode() != 200) {
            DialogUtils.showErrorDialog(activity, activity.getSignatureSettings().getMessage());
        } else {
            // Witness-signature plans refuse signing when the stored settings show a changed hand
            // signature or design. These two checks return early and skip the permission and
            // legal-notice steps.
            GetAccountDetailResponse accountDetail = AccountHelper.getAccountDetail(activity);
            if (accountDetail.getServicePlan().getSettings().isWitnessSiganture()) {
                if (SignatureSettingsHolder.getInstance(activity, activity.getSignatureSettings()).isHandSignatureChanged()) {
                    DialogUtils.showErrorDialog(activity, activity.getString(StringIds.witnessHandSignatureMessage));
                    return;
                }
                if (SignatureSettingsHolder.getInstance(activity, activity.getSignatureSettings()).isDesignChanged()) {
                    DialogUtils.showErrorDialog(activity, activity.getString(StringIds.witnessDesignMessage));
                    return;
                }
            }
            // The legal notice replaces launching the signer only when all of these hold: the
            // active user's notice exists and is enabled, the workflow mode is set and is not
            // ONLY_ME, and this is not a hand signature.
            if (!AppSettings2.getUserRole(activity).getUserSetting().isSignDocumentsAllowed()) {
                activity.showAlert(activity.getString(StringIds.signingNotAllowedMessage));
            } else if (activity.findActiveUser().getPermission().getLegalNotice() != null && activity.findActiveUser().getPermission().getLegalNotice().isEnabled() && activity.getWorkflowDetails().getWorkflow().getWorkflowMode() != null && !activity.getWorkflowDetails().getWorkflow().getWorkflowMode().equalsIgnoreCase("ONLY_ME") && !((GetDocumentFieldsResponse.ElectronicSignature) fieldResponse).isHandSignature()) {
                activity.openLegalNotice();
            } else {
                launchSigner();
            }
        }
    }

    public void updateStatusDisplay() {
        // The label is rebuilt first, so the SIGNED case can then hide it. It also keeps the label
        // current whenever status is refreshed.
        setupContent();
        // Switching on a String throws NullPointerException when the process status is null, so a
        // bound signature must always carry a status.
        switch (((GetDocumentFieldsResponse.ElectronicSignature) fieldResponse).getProcessStatus()) {
            case "SIGNED":
                // A signed field is marked embedded and its label hidden. A hand signature hides
                // the whole widget, and an electronic one stays visible only if it has a
                // verification object. Listeners are attached in every signed case so a tap can
                // open verification details.
                fieldResponse.setEmbedded(true);
                labelView.setVisibility(View.GONE);
                if (((GetDocumentFieldsResponse.ElectronicSignature) fieldResponse).isHandSignature()) {
                    setVisibility(View.GONE);
                } else {
                    if (((GetDocumentFieldsResponse.ElectronicSignature) fieldResponse).getVerification() != null) {
                        // A signature whose display setting is INVISIBLE is never made visible
                        // here, but it is still highlighted and gets the verification icon.
                        if (!"INVISIBLE".equalsIgnoreCase(((GetDocumentFieldsResponse.ElectronicSignature) fieldResponse).getDisplay()))
                            setVisibility(View.VISIBLE);
                        highlight();
                        addVerificationIcon();
                    } else {
                        setVisibility(View.GONE);
                    }
                }
                setOnTapListener(this);
                setOnClickListener(this);
                break;
            case "UN_PROCESSED":
                // An unprocessed field with order 0 only has its background reset and gets no
                // listeners, so taps on it do nothing. Any other order becomes tappable to start
                // signing.
                if (fieldResponse.getOrder() == 0) {
                    resetBackground();
                } else {
                    setOnTapListener(this);
                    setOnClickListener(this);
                }
                break;
            case "DECLINED":
                showSignedIcon();
                break;
            case "PROCESSED":
                // After hiding a processed field, control falls through into default, which does
                // nothing more.
                setVisibility(View.GONE);
            default:
                break;
        }
        // A declined package shows the signed icon on every field not yet signed, whatever that
        // field's own status is. A declined field may therefore call showSignedIcon twice, once in
        // the switch and once here.
        if ("DECLINED".equals(activity.getWorkflowDetails().getPackageStatus()) && !((GetDocumentFieldsResponse.ElectronicSignature) fieldResponse).getProcessStatus().equalsIgnoreCase("SIGNED"))
            showSignedIcon();
    }

    public void launchSigner() {
        activity.setActiveView(this);
        activity.setSelectedField(fieldResponse);
        // The field type extra is hand_signature only when the response is an ElectronicSignature
        // marked as a hand signature. In every other case it is electronic_signature.
        String fieldType = fieldResponse instanceof GetDocumentFieldsResponse.ElectronicSignature && ((GetDocumentFieldsResponse.ElectronicSignature) fieldResponse).isHandSignature() ? "hand_signature" : "electronic_signature";
        Intent signer = new Intent(activity, PackageSigner.class);
        signer.putExtra("workflow_details", activity.getWorkflowDetails());
        signer.putExtra("document_fields", getFormFields());
        signer.putExtra("field_type", fieldType);
        signer.putExtra("field_response", fieldResponse);
        signer.putExtra("document_id", activity.getCurrentDocument().getDocumentId());
        // Witness eligibility is always checked with the electronic_signature type, even when the
        // field type sent above is hand_signature.
        signer.putExtra("is_witness", activity.canUseWitnessSigning(fieldResponse, "electronic_signature"));
        signer.putExtra("package_status", activity.getPackageState());
        // The extra named logged_in_user_role carries the activity's signing order value.
        signer.putExtra("logged_in_user_role", activity.getSigningOrder());
        signer.putExtra("key_form_fields_edited", activity.isFormFieldEdited());
        // The signer screen's result comes back to the activity under request code 2. The active
        // view and selected field set above tell it which field the result belongs to.
        activity.startActivityForResult(signer, 2);
    }


    @Override
    public void onViewClicked(View view) {
        // Clicks on an inactive widget are ignored. For an active one, only UN_PROCESSED and
        // SIGNED lead to an action, and any other status does nothing.
        if (isActive()) {
            String processStatus = ((GetDocumentFieldsResponse.ElectronicSignature) fieldResponse).getProcessStatus();
            if ("UN_PROCESSED".equals(processStatus)) {
                validateAndSign();
            } else if ("SIGNED".equals(processStatus)) {
                openVerificationDetail();
            }
        }
    }

    @Override
    public void bindField(GetDocumentFieldsResponse.FieldResponse fieldResponse) {
        // This assumes the activity already holds a field list for this document ID. The list is
        // read and changed in place before the new signature is added to it.
        GetDocumentFieldsResponse fields = activity.getFieldsByDocumentId().get(fieldResponse.getDocumentID());
        // Every existing entry with the same signer order gets its hand-signature flag set. The
        // new field takes the authentication of each matching entry that was not already a hand
        // signature, so when several qualify the last one's value remains. For example, with A
        // (order 1) and B (order 2), binding C with order 1 flags A, copies A's authentication
        // into C, and then appends C.
        for (int i = 0; i < fields.getElectronicSignatures().size(); i++) {
            if (fieldResponse.getOrder() == fields.getElectronicSignatures().get(i).getOrder()) {
                if (!fields.getElectronicSignatures().get(i).isHandSignature()) {
                    ((GetDocumentFieldsResponse.ElectronicSignature) fieldResponse).setAuthentication(fields.getElectronicSignatures().get(i).getAuthentication());
                }
                fields.getElectronicSignatures().get(i).setHandSignature(true);
            }
        }
        fields.getElectronicSignatures().add((GetDocumentFieldsResponse.ElectronicSignature) fieldResponse);
        activity.getFieldsByDocumentId().put(fieldResponse.getDocumentID(), fields);

//** Add view to array **/
        if ("INVISIBLE".equalsIgnoreCase(((GetDocumentFieldsResponse.ElectronicSignature) fieldResponse).getDisplay())) {
            setIconVisibility(View.VISIBLE);
        } else {
            setIconVisibility(View.GONE);
        }
        // Widget groups key on document ID, signing order and a fixed suffix joined as strings.
        // This cast means the code only works when the activity is a DraftViewer.
        ArrayList<FieldWidget> fieldViews = ((DraftViewer) activity).getFieldViewsByDocument().get(fieldResponse.getDocumentID() + fieldResponse.getOrder() + "electronic_signature");
        if (fieldViews == null) {
            fieldViews = new ArrayList<FieldWidget>();
        }
        if (!fieldViews.isEmpty()) {
            ElectronicSignatureView wv = (ElectronicSignatureView) fieldViews.get(fieldViews.size() - 1);
            if (wv != null) {
                wv.setIconVisibility(View.GONE);
                ((GetDocumentFieldsResponse.ElectronicSignature) wv.getFieldResponse()).setDisplay("VISIBLE");
            }
        }
        // The new widget is appended, so it becomes the last one in its group. onDragStart relies
        // on that position when deciding which widget inherits the icon.
        fieldViews.add(this);
        ((DraftViewer) activity).getFieldViewsByDocument().put(fieldResponse.getDocumentID() + fieldResponse.getOrder() + "electronic_signature", fieldViews);
        //** Add to array **/

        this.documentFields.getElectronicSignatures().add((GetDocumentFieldsResponse.ElectronicSignature) fieldResponse);
        // This widget's own documentFields gets the new signature and is stored as the page's
        // field list under the field's package index.
        activity.getFieldsByPageIndex().put(fieldResponse.getPackageIndex(), this.documentFields);
        // bindField2 runs last, after the lists are updated, to refresh the label and status
        // display.
        bindField2(fieldResponse);
    }

    @Override
    public void onDragStart() {
        GetDocumentFieldsResponse fields = activity.getFieldsByDocumentId().get(fieldResponse.getDocumentID());
        // A value of -1 means no entry was found, and the removal below is then skipped.
        int index = -1;
        if (fields != null) {
            for (int i = 0; i < fields.getElectronicSignatures().size(); i++) {
                // The loop has no break, so the last entry with a matching name wins. If none
                // matches, nothing is removed.
                if (fields.getElectronicSignatures().get(i).getFieldName().equalsIgnoreCase(fieldResponse.getFieldName()))
                    index = i;
            }
        }
        if (index >= 0)
            fields.getElectronicSignatures().remove(index);
        if (fields != null && !fields.getElectronicSignatures().isEmpty()) {
            // After the removal, the hand-signature flag is cleared on the last entry of the
            // document's whole list, whatever its order.
            fields.getElectronicSignatures().get(fields.getElectronicSignatures().size() - 1).setHandSignature(false);
//remove from array
            ArrayList<FieldWidget> iconList = ((DraftViewer) activity).getFieldViewsByDocument().get(fieldResponse.getDocumentID() + fieldResponse.getOrder() + "electronic_signature");
            if (iconList == null) {
                iconList = new ArrayList<FieldWidget>();
            }
            int fieldIndex = -1;
            // The first view matching by name is taken. With no match, no view is removed.
            for (int i = 0; i < iconList.size(); i++) {
                if (iconList.get(i).getFieldResponse().getFieldName().equalsIgnoreCase(fieldResponse.getFieldName())) {
                    fieldIndex = i;
                    break;
                }
            }
            // When more than one widget is grouped and the dragged one is found, it is removed
            // from the group. If it was the last, the one before it inherits its icon visibility
            // and a matching display setting first. For example, with group [W1, W2, W3] and W3
            // showing its icon, W2 gets the icon with display INVISIBLE and W3 is dropped. A group
            // of one is left as it is.
            boolean isLastField = false;
            if (fieldIndex == iconList.size() - 1)
                isLastField = true;
            if (iconList.size() > 1 && fieldIndex >= 0) {
                ElectronicSignatureView wv = isLastField ? (ElectronicSignatureView) iconList.get(iconList.size() - 2) : (ElectronicSignatureView) iconList.get(iconList.size() - 1);
                if (wv != null && isLastField) {
                    wv.setIconVisibility(getIconVisibility());
                    if (getIconVisibility() == View.GONE) {
                        ((GetDocumentFieldsResponse.ElectronicSignature) wv.getFieldResponse()).setDisplay("VISIBLE");
                    } else {
                        ((GetDocumentFieldsResponse.ElectronicSignature) wv.getFieldResponse()).setDisplay("INVISIBLE");
                    }
                }
                iconList.remove(fieldIndex);
            }
        }
        // The same list object, already changed in place, is stored back under the document ID.
        if (fields != null)
            activity.getFieldsByDocumentId().put(fieldResponse.getDocumentID(), fields);

        GetDocumentFieldsResponse pageFields = activity.getFieldsByPageIndex().get(fieldResponse.getPackageIndex());
        if (pageFields != null && !pageFields.getElectronicSignatures().isEmpty()) {
            // Collects only the page entries with this field's order and document. It then drops
            // the dragged field (the last name match, if any) and clears the flag on the last one
            // left. The dropped entry is also removed from the page's list.
            ArrayList<GetDocumentFieldsResponse.ElectronicSignature> ElectronicSignatures = new ArrayList<>();
            for (int i = 0; i < pageFields.getElectronicSignatures().size(); i++) {
                if (pageFields.getElectronicSignatures().get(i).getOrder() == fieldResponse.getOrder() && pageFields.getElectronicSignatures().get(i).getDocumentID().equalsIgnoreCase(fieldResponse.getDocumentID()))
                    ElectronicSignatures.add(pageFields.getElectronicSignatures().get(i));
            }
            int fieldIndex = -1;
            for (int i = 0; i < ElectronicSignatures.size(); i++) {
                if (ElectronicSignatures.get(i).getFieldName().equalsIgnoreCase(fieldResponse.getFieldName()))
                    fieldIndex = i;
            }
            if (fieldIndex >= 0)
                pageFields.getElectronicSignatures().remove(ElectronicSignatures.remove(fieldIndex));
            if (!ElectronicSignatures.isEmpty())
                ElectronicSignatures.get(ElectronicSignatures.size() - 1).setHandSignature(false);
            // The changed page list is stored back under the field's package index.
            activity.getFieldsByPageIndex().put(fieldResponse.getPackageIndex(), pageFields);
        }
    }

    @Override
    public UpdateFieldRequest buildUpdateRequest(int pageIndex, int posX, int posY, float width, float height) {
        // The base request is extended with this signature's authentication, so a moved or resized
        // field keeps the authentication method it was given at bind time.
        UpdateFieldRequest request = super.buildUpdateRequest(pageIndex, posX, posY, width, height);
        request.setAuthentication(((GetDocumentFieldsResponse.ElectronicSignature) getFieldResponse()).getAuthentication());
        return request;
    }

    @Override
    protected void setActiveStyle() {
        super.setActiveStyle();
        // The label is rebuilt after the base active styling, so its text reflects the current
        // package state and signing order.
        setupContent();
    }

    @Override
    public void onClick(View v) {
        // Plain clicks go through the same handler as taps, so both follow the same status rules.
        onViewClicked(v);
    }

    @Override
    public void onPositionChanged() {
        // Entries are replaced in place (remove, then add at the same index), so list order is
        // kept for the "last entry" rules used by bindField and onDragStart. The last-entry rule
        // only holds if this order is preserved. If no name matches, nothing is replaced.
        int index = -1;
        // Replacing in documentFields uses only the name match, not the document, and the first
        // match wins.
        if (documentFields!= null)
            for (int i = 0; i < documentFields.getElectronicSignatures().size(); i++) {
                if (fieldResponse.getFieldName().equalsIgnoreCase(documentFields.getElectronicSignatures().get(i).getFieldName())) {
                    index = i;
                    break;
                }
            }
        if (documentFields!= null && index >= 0) {
            documentFields.getElectronicSignatures().remove(index);
            documentFields.getElectronicSignatures().add(index, (GetDocumentFieldsResponse.ElectronicSignature) fieldResponse);
        }
        GetDocumentFieldsResponse fields = activity.getFieldsByDocumentId().get(fieldResponse.getDocumentID());
        // Here the first entry matching both name and document is replaced. With no match, nothing
        // is replaced.
        int removeIndex = -1;
        if (fields != null && !fields.getElectronicSignatures().isEmpty()) {
            for (int i = 0; i < fields.getElectronicSignatures().size(); i++) {
                if (fields.getElectronicSignatures().get(i).getFieldName().equalsIgnoreCase(fieldResponse.getFieldName()) && fields.getElectronicSignatures().get(i).getDocumentID().equalsIgnoreCase(fieldResponse.getDocumentID())) {
                    removeIndex = i;
                    break;
                }
            }
        }
        if (removeIndex >= 0) {
            // The list is looked up again from the map rather than through fields. It is the same
            // object, because removeIndex can only be non-negative when fields was non-null.
            activity.getFieldsByDocumentId().get(fieldResponse.getDocumentID()).getElectronicSignatures().remove(removeIndex);
            activity.getFieldsByDocumentId().get(fieldResponse.getDocumentID()).getElectronicSignatures().add(removeIndex, (GetDocumentFieldsResponse.ElectronicSignature) fieldResponse);
        }
    }

    public ElectronicSignatureView(BaseDocumentViewer activity, DragContainer container, GetDocumentFieldsResponse.FieldResponse fieldResponse, Bitmap bitmap) {
        // The base constructor runs before the status display is applied, and updateStatusDisplay
        // casts the response. So the response given here must be an ElectronicSignature with a
        // non-null process status.
        super(activity, container, fieldResponse, bitmap);
        updateStatusDisplay();
    }

    protected ElectronicSignatureView() {
        // This constructor passes nulls to the base class and, unlike the other one, does not call
        // updateStatusDisplay.
        super(null, null, null, null);
    }

}
