/*
 * Backs a draggable document field for in-person signatures: it labels the field and sets taps and
 * visibility from the field's process status. A tap on an unprocessed field runs validateAndSign,
 * which checks signing order, form inputs, signature settings, the account plan and the user role.
 * It then reads the cached signature settings to find ADSS servers that offer a seal, and either
 * opens the legal notice or launches PackageSigner for request code 3. A processed field opens
 * verification details instead. The drag and move callbacks keep the activity's two field caches,
 * one keyed by document id and one by page index, in step with this widget's fieldResponse.
 */
package com.calrenor.sdk.views.dragviews;

import android.content.Intent;
import android.graphics.Bitmap;
import android.view.View;

import com.calrenor.sdk.AppSettings2;
import com.calrenor.sdk.DocumentState;
import com.calrenor.sdk.StringIds;
import com.calrenor.sdk.activities.BaseDocumentViewer;
import com.calrenor.sdk.activities.PackageSigner;
import com.calrenor.sdk.activities.VerificationDetail;
import com.calrenor.sdk.apis.v3.common.OtpAuthentication;
import com.calrenor.sdk.apis.v3.common.Page;
import com.calrenor.sdk.apis.v3.common.SmsOtp;
import com.calrenor.sdk.apis.v3.fields.requests.AddFieldRequest;
import com.calrenor.sdk.apis.v3.fields.requests.UpdateFieldRequest;
import com.calrenor.sdk.apis.v3.fields.responses.GetDocumentFieldsResponse;
import com.calrenor.sdk.apis.v3.recipients.responses.GetWorkflowDetailsResponse;
import com.calrenor.sdk.apis.v3.settings.responses.SignatureSettingsResponse;
import com.calrenor.sdk.helper.ObjectStash;
import com.calrenor.sdk.http.AccountHelper;
import com.calrenor.sdk.http.SignatureSettingsHolder;
import com.calrenor.sdk.util.DialogUtils;
import com.calrenor.sdk.util.SdkUtils;

import java.util.ArrayList;
import java.util.List;

public class InPersonSignatureView extends FieldWidget {

    /**
     * Starts true and is reset by every loadSigningServers call; it ends false only when some
     * signing server has key location SERVER, whatever its provider.
     */
    private boolean noServerSigning = true;
    private String placeHolder;
    private GetWorkflowDetailsResponse.Users user;
    /**
     * Rebuilt from scratch on each loadSigningServers call; validateAndSign reads it right after
     * that call.
     */
    private ArrayList<SignatureSettingsResponse.Server.SigningServer> adssSigningServers;

    /**
     * The placeholder and user are stored before applyProcessStatus runs; buildAddRequest later
     * dereferences user, so this is the constructor to use for new fields.
     */
    public InPersonSignatureView(BaseDocumentViewer activity, DragContainer container, GetDocumentFieldsResponse.FieldResponse fieldResponse, Page packageData, Bitmap bitmap, GetWorkflowDetailsResponse.Users user, String placeholder) {
        super(activity, container, fieldResponse, packageData, bitmap);
        this.placeHolder=placeholder;
        this.user=user;
        applyProcessStatus();
        setupContent();
    }
    /**
     * Leaves user and placeHolder null, so buildAddRequest cannot build a request for a widget
     * made this way.
     */
    public InPersonSignatureView(BaseDocumentViewer activity, DragContainer container, GetDocumentFieldsResponse.FieldResponse fieldResponse, Bitmap bitmap) {
        super(activity, container, fieldResponse, bitmap);
        applyProcessStatus();

    }

    /**
     * Casts fieldResponse to InPersonSignature, so any other field type throws ClassCastException.
     * A null process status makes the string switch throw NullPointerException, and any status
     * other than the two cases only reaches hideIfDeclinedUser.
     */
    private void applyProcessStatus() {
        setupContent();
        switch (((GetDocumentFieldsResponse.InPersonSignature) fieldResponse).getProcessStatus()) {
            case "UN_PROCESSED":
                    setOnTapListener(this);
                    setOnClickListener(this);
                // An unprocessed field with display INVISIBLE (any case) gets its icon made
                // visible, so there is something to tap.
                if ("INVISIBLE".equalsIgnoreCase(((GetDocumentFieldsResponse.InPersonSignature) fieldResponse).getDisplay())){
                    setIconVisibility(View.VISIBLE);
                }
                hideIfDeclined();
                break;
            case "PROCESSED":
                // A processed field is marked embedded and loses its label. It stays tappable so
                // that onViewClicked can open verification details.
                fieldResponse.setEmbedded(true);
                labelView.setVisibility(GONE);
                // Without a verification object the widget is hidden. With one, it is shown unless
                // display is INVISIBLE, and it is highlighted and given a verification icon either
                // way.
                if (((GetDocumentFieldsResponse.InPersonSignature) fieldResponse).getVerification()!=null){
                    if (!"INVISIBLE".equalsIgnoreCase(((GetDocumentFieldsResponse.InPersonSignature) fieldResponse).getDisplay()))
                        setVisibility(VISIBLE);
                    highlight();
                    addVerificationIcon();
                }else
                    setVisibility(GONE);
                setOnTapListener(this);
                setOnClickListener(this);
                break;
        }
        // Runs after either case and also for unmatched statuses.
        hideIfDeclinedUser();
    }

    @Override
    public void setupContent() {
        labelView.setText(activity.getString(StringIds.in_person_signature_label));
    }

    @Override
    public  void bindField2(GetDocumentFieldsResponse.FieldResponse fieldResponse){
    this.fieldResponse = fieldResponse;
    applyProcessStatus();
}
    /**
     * Exact, case-sensitive match on three seal levels. "QUALIFIED_ELECTRONIC_SEAL" gives true,
     * while "qualified_electronic_seal", any signature level and null give false.
     */
    private boolean isSealType(String levelOfAssurance) {
        if (levelOfAssurance==null)
            return false;
        if (levelOfAssurance.equals("ELECTRONIC_SEAL") ||
                levelOfAssurance.equals("QUALIFIED_ELECTRONIC_SEAL")||
                levelOfAssurance.equals("ADVANCED_ELECTRONIC_SEAL")) {
            return true;
        }
        return false;
    }

    public void openVerificationDetails() {
        // The verification object goes through ObjectStash under a fixed key rather than as an
        // intent extra; VerificationDetail gets only the package, document and field identifiers.
        ObjectStash.getInstance().put("key_verification_to_details",((GetDocumentFieldsResponse.InPersonSignature) fieldResponse).getVerification());
        Intent intent = new Intent(activity, VerificationDetail.class);
        intent.putExtra("package_id",activity.getWorkflowDetails().getPackageId());
        intent.putExtra("document_id",fieldResponse.getDocumentID());
        intent.putExtra("field_name",fieldResponse.getFieldName());
        activity.startActivity(intent);
    }

    @Override
    public void onViewClicked(View view) {
        if(isActive()){
            String processStatus = ((GetDocumentFieldsResponse.InPersonSignature) fieldResponse).getProcessStatus();
            if ("UN_PROCESSED".equals(processStatus)) {
                    // An INDIVIDUAL workflow still in DRAFT cannot be signed here; the error is
                    // shown before any of the validateAndSign checks.
                    if (activity.getWorkflowDetails().getWorkflow().getWorkflowStatus().equalsIgnoreCase("DRAFT")
                            && activity.getWorkflowDetails().getWorkflow().getWorkflowType().equalsIgnoreCase("INDIVIDUAL")){
                        DialogUtils.showErrorDialog(activity, activity.getString(StringIds.error_individual_draft_signing));
                        return;
                    }
                    validateAndSign();
            } else if ("PROCESSED".equals(processStatus)) {
                    openVerificationDetails();
            }
        }


    }


    @Override
    public void bindField(GetDocumentFieldsResponse.FieldResponse fieldResponse) {
        GetDocumentFieldsResponse document=activity.getFieldsByDocumentId().get(fieldResponse.getDocumentID());
        List<GetDocumentFieldsResponse.InPersonSignature> inPersonSignatureList=document.getInPersonSignatures();
        inPersonSignatureList.add((GetDocumentFieldsResponse.InPersonSignature) fieldResponse);
        activity.getFieldsByDocumentId().put(fieldResponse.getDocumentID(),document);
        this.documentFields.getInPersonSignatures().add((GetDocumentFieldsResponse.InPersonSignature) fieldResponse);
        activity.getFieldsByPageIndex().put(fieldResponse.getPackageIndex(), this.documentFields);
    }



    @Override
    public void onDragStart() {
        GetDocumentFieldsResponse document=activity.getFieldsByDocumentId().get(fieldResponse.getDocumentID());
        if (document!=null && !document.getInPersonSignatures().isEmpty()) {
            int fieldIndex=-1;
            for (int index = 0; index< document.getInPersonSignatures().size(); index++){
                if (document.getInPersonSignatures().get(index).getOrder()==fieldResponse.getOrder() &&
                        document.getInPersonSignatures().get(index).getFieldName().equalsIgnoreCase(fieldResponse.getFieldName())){
                    fieldIndex=index;
                }
            }
            // -1 means no match, and the list is left unchanged.
            if (fieldIndex>=0)
                document.getInPersonSignatures().remove(fieldIndex);
            activity.getFieldsByDocumentId().put(fieldResponse.getDocumentID(),document);
        }
        document = activity.getFieldsByPageIndex().get(fieldResponse.getPackageIndex());
        if (document!=null && !document.getInPersonSignatures().isEmpty()) {
            int fieldIndex=-1;
            for (int index = 0; index< document.getInPersonSignatures().size(); index++){
                if (document.getInPersonSignatures().get(index).getDocumentID().equalsIgnoreCase(fieldResponse.getDocumentID()) &&
                    document.getInPersonSignatures().get(index).getFieldName().equalsIgnoreCase(fieldResponse.getFieldName())){
                    fieldIndex=index;
                }
            }
            if (fieldIndex>=0)
                document.getInPersonSignatures().remove(fieldIndex);
            activity.getFieldsByPageIndex().put(fieldResponse.getPackageIndex(),document);
        }
    }

    // Collects the ADSS server-side signing servers that offer a seal level of assurance.
   private void loadSigningServers() {
        noServerSigning = true;
        adssSigningServers = new ArrayList<>();
        // Reads the Base64-serialized settings kept under "signature_settings", not the activity's
        // getSignatureSettings. A missing value or a failed decode leaves the list empty and
        // noServerSigning true.
        SignatureSettingsResponse signatureSettingsResponse = (SignatureSettingsResponse) SdkUtils.deserializeFromBase64(AppSettings2.getString("signature_settings", ""));
        if (signatureSettingsResponse!=null && signatureSettingsResponse.getSignature()!=null && signatureSettingsResponse.getSignature().getSigningServers()!=null) {
            for (int i = 0; i < signatureSettingsResponse.getSignature().getSigningServers().length; i++) {
                SignatureSettingsResponse.Info info = signatureSettingsResponse.getSignature().getSigningServers()[i].getInfo();
                if (null != info && null != info.getKeyLocation() && null != info.getProvider()) {
                    if (info.getKeyLocation().equalsIgnoreCase("SERVER")) {
                        // Any SERVER-located key counts as server signing, even from a provider
                        // other than ADSS.
                        noServerSigning = false;
                        if (info.getProvider().equalsIgnoreCase("ADSS_SERVER")) {
                            // The break adds each server at most once. For capacities
                            // [ADVANCED_ELECTRONIC_SIGNATURE, ELECTRONIC_SEAL], the server is
                            // added at j=1 and the loop stops.
                            for (int j = 0; j < signatureSettingsResponse.getSignature().getSigningServers()[i].getCapacities().length; j++) {
                                if (isSealType(signatureSettingsResponse.getSignature().getSigningServers()[i].getCapacities()[j].getLevelOfAssurance())) {
                                    adssSigningServers.add(signatureSettingsResponse.getSignature().getSigningServers()[i]);
                                    break;
                                }
                            }
                        }

                    }

                }
            }
        }
    }

    /**
     * Runs the gates in a fixed order, and the first failing one shows its message and returns, so
     * later checks never run.
     */
    public void validateAndSign(){
        if (!activity.isActiveOrder(fieldResponse.getOrder())){
            // When the signing order is not active, the user is told only if the package is DRAFT;
            // otherwise the tap is silently ignored.
            if (activity.getPackageState() == DocumentState.DocumentStatus.DRAFT)
                activity.showMessage(activity.getString(StringIds.error_order_not_active));
            return;
        }

        if (!activity.canSignNow(fieldResponse.getOrder())){
            activity.showMessage(activity.getString(StringIds.error_cannot_sign_now));
            return;
        }

        if (activity.hasEmptyMandatoryInput(fieldResponse.getOrder(),fieldResponse.getDocumentID())){
            // Each form check below picks a draft or a non-draft message from the workflow status.
            // Unchecked mandatory boxes and unselected radio groups reuse the mandatory-fields
            // messages.
            if (activity.getWorkflowDetails().getWorkflow().getWorkflowStatus().equalsIgnoreCase("DRAFT"))
                DialogUtils.showErrorDialog(activity, activity.getString(StringIds.error_mandatory_fields_draft));
            else
                DialogUtils.showErrorDialog(activity, activity.getString(StringIds.error_mandatory_fields));
            return;
        }

        if (activity.hasInvalidMandatoryInput(fieldResponse.getOrder(),fieldResponse.getDocumentID())){
            if (activity.getWorkflowDetails().getWorkflow().getWorkflowStatus().equalsIgnoreCase("DRAFT"))
                DialogUtils.showErrorDialog(activity, activity.getString(StringIds.error_invalid_fields_draft));
            else
                DialogUtils.showErrorDialog(activity, activity.getString(StringIds.error_invalid_fields));
            return;
        }

        if (activity.hasMandatoryUncheckedBox(fieldResponse.getOrder(),fieldResponse.getDocumentID())){
            if (activity.getWorkflowDetails().getWorkflow().getWorkflowStatus().equalsIgnoreCase("DRAFT"))
                DialogUtils.showErrorDialog(activity, activity.getString(StringIds.error_mandatory_fields_draft));
            else
                DialogUtils.showErrorDialog(activity, activity.getString(StringIds.error_mandatory_fields));
            return;
        }

        if (activity.hasUnselectedRadioGroup(fieldResponse.getOrder(),fieldResponse.getDocumentID())){
            if (activity.getWorkflowDetails().getWorkflow().getWorkflowStatus().equalsIgnoreCase("DRAFT"))
                DialogUtils.showErrorDialog(activity, activity.getString(StringIds.error_mandatory_fields_draft));
            else
                DialogUtils.showErrorDialog(activity, activity.getString(StringIds.error_mandatory_fields));
            return;
        }

        SignatureSettingsResponse signatureSettings = activity.getSignatureSettings();
        if (signatureSettings == null) {
            DialogUtils.showErrorDialog(activity, activity.getString(StringIds.error_signature_settings_missing));
            return;
        }

        // Any status code other than 200 shows the message carried by the settings response
        // itself.
        if (signatureSettings.getStatusCode() != 200){
            DialogUtils.showErrorDialog(activity, signatureSettings.getMessage());
            return;
        }

        // Blocks signing when the account plan allows witness signatures and the signature
        // settings holder reports a design change.
        if(AccountHelper.getAccountDetail(activity).getServicePlan().getSettings().isWitnessSiganture() &&
                SignatureSettingsHolder.getInstance(activity, signatureSettings).isDesignChanged()){
             DialogUtils.showErrorDialog(activity, activity.getString(StringIds.error_witness_signature_unavailable));
             return;
        }

        if (!AppSettings2.getUserRole(activity).getUserSetting().isSignDocumentsAllowed()) {
            activity.showMessage(activity.getString(StringIds.error_signing_not_allowed));
            return;
        }

        // The active view and selected field are set before any dialog or activity opens, so later
        // steps can find this field.
        activity.setActiveView(this);
        activity.setSelectedField(fieldResponse);
        GetWorkflowDetailsResponse.Users users = activity.findActiveUser();
        loadSigningServers();
        // No seal-capable ADSS server: with no SERVER-located signer at all the error is that
        // signing is not allowed, otherwise that no seal server exists. An INPERSON_HOST user with
        // the legal notice enabled sees the notice first; everyone else goes straight to
        // PackageSigner.
        if (adssSigningServers.isEmpty()) {
            if (noServerSigning) {
                DialogUtils.showErrorDialog(activity, activity.getString(StringIds.error_signing_not_allowed));
            } else {
                DialogUtils.showErrorDialog(activity, activity.getString(StringIds.error_no_seal_signing_server));
            }
        } else if (users !=null && users.getRole().equalsIgnoreCase("INPERSON_HOST") && users.getPermission().getLegalNotice().isEnabled()){
            activity.openLegalNotice();
        }else {
            startPackageSigner();
        }
    }

    /**
     * Sets the active view and selected field again, so it works when called directly rather than
     * through validateAndSign.
     */
    public void startPackageSigner() {
        activity.setActiveView(this);
        activity.setSelectedField(fieldResponse);

        Intent intent = new Intent(activity, PackageSigner.class);
        intent.putExtra("workflow_details", activity.getWorkflowDetails());
        intent.putExtra("document_fields", getFormFields());
        intent.putExtra("field_type", "in_person");
        intent.putExtra("field_response", fieldResponse);
        intent.putExtra("document_id",fieldResponse.getDocumentID());
        // is_witness is true when the package status equals "DRAFT" exactly (case-sensitive) or
        // when the activity allows witness signing for this in_person_signature field.
        intent.putExtra("is_witness", activity.getWorkflowDetails().getPackageStatus().equals("DRAFT") || activity.canUseWitnessSigning(fieldResponse, "in_person_signature"));
        intent.putExtra("package_status", activity.getPackageState());
        intent.putExtra("logged_in_user_role", activity.getSigningOrder2());
        intent.putExtra("key_form_fields_edited",activity.isFormFieldEdited());
        intent.putExtra("key_logged_in_user_object", activity.getCurrentUser());
        // Request code 3 is the code under which the result comes back to the activity.
        activity.startActivityForResult(intent, 3);
    }

    @Override
    public AddFieldRequest buildAddRequest(int vId) {
        AddFieldRequest request = super.buildAddRequest(vId);
        request.setPlaceholder(placeHolder);
        OtpAuthentication otpAuthentication=new OtpAuthentication();
        SmsOtp smsOtp=new SmsOtp();
        smsOtp.setEnabled(false);
        smsOtp.setMobileNumber("");
        smsOtp.setOtpLength(user.getAuthentications().getAuthentication().getSmsOtp().getOtpLength());
        smsOtp.setRetryDuration(user.getAuthentications().getAuthentication().getSmsOtp().getRetryDuration());
        otpAuthentication.setSmsOtp(smsOtp);
        otpAuthentication.setEnabled(false);
        request.setAuthentication(otpAuthentication);
        return request;
    }
    @Override
    public UpdateFieldRequest buildUpdateRequest(int vId, int px, int py, float x, float y) {
        UpdateFieldRequest request = super.buildUpdateRequest(vId, px, py,x,y);
        // Placeholder and authentication come from the current field response, not the placeHolder
        // field, so updates keep whatever the server returned.
        request.setPlaceholder(((GetDocumentFieldsResponse.InPersonSignature)getFieldResponse()).getPlaceholder());
        request.setAuthentication(((GetDocumentFieldsResponse.InPersonSignature)getFieldResponse()).getAuthentication());
        return request;
    }

    @Override
    public void onClick(View v) {
        onViewClicked(v);
    }
    @Override
    public void onPositionChanged() {
        GetDocumentFieldsResponse inPersonFields = documentFields;
        int fieldIndex=-1;
        if (inPersonFields!=null) {

            // Matches by field name only (case-insensitive) and stops at the first hit.
            for (int index = 0; index < documentFields.getInPersonSignatures().size(); index++) {
                if (fieldResponse.getFieldName().equalsIgnoreCase(documentFields.getInPersonSignatures().get(index).getFieldName())){
                    fieldIndex=index;
                    break;
                }
            }
        }
        if (fieldIndex>=0) {
            documentFields.getInPersonSignatures().remove(fieldIndex);
            documentFields.getInPersonSignatures().add(fieldIndex, (GetDocumentFieldsResponse.InPersonSignature) fieldResponse);
            // Only the page cache is refreshed with documentFields, and only when a match was
            // found.
            activity.getFieldsByPageIndex().put(fieldResponse.getPackageIndex(), documentFields);
        }

            /*
        DOCUMENT FIELDS
         */
        inPersonFields = activity.getFieldsByDocumentId().get(fieldResponse.getDocumentID());
        int index = 0;
        int fIndex = -1;
        // The document-id cache matches on both field name and document id, and replaces only the
        // first match.
        if (inPersonFields!=null && !inPersonFields.getInPersonSignatures().isEmpty()) {
            for (index = 0; index < inPersonFields.getInPersonSignatures().size(); index++) {
                if (inPersonFields.getInPersonSignatures().get(index).getFieldName().equalsIgnoreCase(fieldResponse.getFieldName()) &&
                        inPersonFields.getInPersonSignatures().get(index).getDocumentID().equalsIgnoreCase(fieldResponse.getDocumentID())) {
                    fIndex=index;
                    break;
                }

            }

        }
        if (fIndex>=0) {
            inPersonFields.getInPersonSignatures().remove(fIndex);
            inPersonFields.getInPersonSignatures().add(fIndex,(GetDocumentFieldsResponse.InPersonSignature) fieldResponse);
        }
            /*
            PAGE FIELDS
             */
        index=0;
        inPersonFields = activity.getFieldsByPageIndex().get(getFieldResponse().getPackageIndex());
        // With no page entry for this field's package index there is nothing to refresh, so the
        // method returns early.
        if (inPersonFields==null)
            return;
        // Unlike the loops above, this one does not stop at a match, so every entry with the same
        // name and document id is replaced.
        while (index<inPersonFields.getInPersonSignatures().size()){
            if (inPersonFields.getInPersonSignatures().get(index).getFieldName().equalsIgnoreCase(getFieldResponse().getFieldName()) &&
                    inPersonFields.getInPersonSignatures().get(index).getDocumentID().equalsIgnoreCase(getFieldResponse().getDocumentID())){
                inPersonFields.getInPersonSignatures().remove(index);
                inPersonFields.getInPersonSignatures().add(index,(GetDocumentFieldsResponse.InPersonSignature) getFieldResponse());
            }
            index++;
        }

    }
}
