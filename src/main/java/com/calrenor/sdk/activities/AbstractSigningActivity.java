package com.calrenor.sdk.activities;

import android.os.AsyncTask;
import android.util.DisplayMetrics;

import com.calrenor.sdk.AppSettings2;
import com.calrenor.sdk.apis.Response;
import com.calrenor.sdk.apis.v3.documents.responses.DocumentImageResponse;
import com.calrenor.sdk.apis.v3.documents.responses.VerificationResponse;
import com.calrenor.sdk.apis.v3.fields.responses.GetDocumentFieldsResponse;
import com.calrenor.sdk.apis.v3.recipients.responses.GetWorkflowDetailsResponse;
import com.calrenor.sdk.apis.v3.settings.SignatureSettings;
import com.calrenor.sdk.apis.v3.settings.responses.SignatureSettingsResponse;
import com.calrenor.sdk.apis.v3.workflow.OpenPackage;
import com.calrenor.sdk.asynctasks.v3.settings.SignatureSettingsTask;
import com.calrenor.sdk.asynctasks.v3.workflow.OpenPackageTask;
import com.calrenor.sdk.util.SdkUtils;
import com.calrenor.sdk.views.dragviews.FieldWidget;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Base of the two package viewers (PendingViewer, DraftViewer): opening a package, the state of
 * its documents (locked, certified, signed), the signature views by document, and the callbacks
 * that the opening, image, verification and signing tasks make.
 */
public abstract class AbstractSigningActivity extends BaseDocumentViewer {

    /** The kind of signature field that a recipient has, NONE when it has none. */
    public enum FieldType {
        NONE, SIGNATURE, ELECTRONIC_SIGNATURE, IN_PERSON_SIGNATURE, INITIALS
    }

    /** Signature views by document id + order + kind ("signature", "electronic_signature"). */
    protected HashMap<String, ArrayList<FieldWidget>> fieldViewsByDocument = new HashMap<>();
    /** Set once the package has been opened on the server. */
    private boolean readOnly;
    private boolean declineRequested;
    protected Response signingCredentials;
    protected String signingServerName;

    // region opening

    /** Opens the package on the server, with the stored password and, when given, a one-time password. */
    public void openPackage(String packageId, String otp) {
        OpenPackage request = new OpenPackage(packageId);
        request.setPassword(PendingViewer.getPassword());
        if (otp != null) {
            request.setOtp(otp);
        }
        OpenPackageTask task = new OpenPackageTask(this);
        task.setFromOtp(otp != null);
        task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, request);
        // The signature fields need the signing settings: methods, designs, reasons and servers.
        SignatureSettingsTask settingsTask = new SignatureSettingsTask(this);
        settingsTask.setDialogWillShow(false);
        settingsTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new SignatureSettings());
    }

    public boolean isReadOnly() {
        return readOnly;
    }

    public void setReadOnly(boolean readOnly) {
        this.readOnly = readOnly;
    }

    /** Forgets the fields and views of the pages, so that they are loaded again. */
    public void reloadState() {
        fieldsByDocumentId.clear();
        fieldsByPageIndex.clear();
        fieldViews.clear();
        fieldViewsByDocument.clear();
        formFieldEdited = false;
        if (workflowDetails != null) {
            createPlacements();
        }
    }

    public void setDeclineRequested(boolean declineRequested) {
        this.declineRequested = declineRequested;
    }

    // endregion

    // region documents

    protected GetWorkflowDetailsResponse.Documents findDocument(String documentId) {
        if (workflowDetails != null) {
            for (GetWorkflowDetailsResponse.Documents document : workflowDetails.getDocuments()) {
                if (document.getDocumentId().equals(documentId)) {
                    return document;
                }
            }
        }
        return null;
    }

    /** The document is certified so that no change is allowed after its first signature. */
    public boolean isCertifiedNoChanges(String documentId) {
        GetWorkflowDetailsResponse.Documents document = findDocument(documentId);
        return document != null && document.getCertify() != null && document.getCertify().isEnabled()
                && "NO_CHANGES".equalsIgnoreCase(document.getCertify().getPermission())
                && Boolean.TRUE.equals(document.hasSignedSignatureFields());
    }

    public boolean isDocumentLocked(String documentId) {
        GetWorkflowDetailsResponse.Documents document = findDocument(documentId);
        return document != null && document.isLocked();
    }

    /** Every signature field of the document has been signed. */
    public boolean isSignatureComplete(String documentId) {
        GetDocumentFieldsResponse fields = fieldsByDocumentId.get(documentId);
        if (fields == null) {
            return false;
        }
        List<GetDocumentFieldsResponse.SignatureField> all = new ArrayList<>();
        all.addAll(fields.getDigitalSignatures());
        all.addAll(fields.getElectronicSignatures());
        all.addAll(fields.getInPersonSignatures());
        for (GetDocumentFieldsResponse.SignatureField field : all) {
            if ("UN_PROCESSED".equalsIgnoreCase(field.getProcessStatus())) {
                return false;
            }
        }
        return !all.isEmpty();
    }

    /**
     * True when a signature of an earlier recipient in this document is still to be made in a
     * serial workflow, so the field of this order must wait.
     */
    public boolean updateFieldState(int order, String documentId, boolean digital) {
        GetDocumentFieldsResponse fields = fieldsByDocumentId.get(documentId);
        if (fields == null || workflowDetails.getWorkflow() == null
                || "PARALLEL".equalsIgnoreCase(workflowDetails.getWorkflow().getWorkflowType())) {
            return false;
        }
        List<GetDocumentFieldsResponse.SignatureField> all = new ArrayList<>(fields.getDigitalSignatures());
        if (!digital) {
            all.addAll(fields.getElectronicSignatures());
        }
        for (GetDocumentFieldsResponse.SignatureField field : all) {
            if (field.getOrder() != 0 && field.getOrder() < order && "UN_PROCESSED".equalsIgnoreCase(field.getProcessStatus())) {
                return true;
            }
        }
        return false;
    }

    /** The kind of the first signature field of this order, NONE when it has none. */
    public FieldType getFieldType(int order) {
        for (GetDocumentFieldsResponse fields : fieldsByDocumentId.values()) {
            for (GetDocumentFieldsResponse.FieldResponse f : fields.getDigitalSignatures()) {
                if (f.getOrder() == order) return FieldType.SIGNATURE;
            }
            for (GetDocumentFieldsResponse.FieldResponse f : fields.getElectronicSignatures()) {
                if (f.getOrder() == order) return FieldType.ELECTRONIC_SIGNATURE;
            }
            for (GetDocumentFieldsResponse.FieldResponse f : fields.getInPersonSignatures()) {
                if (f.getOrder() == order) return FieldType.IN_PERSON_SIGNATURE;
            }
            for (GetDocumentFieldsResponse.FieldResponse f : fields.getInitials()) {
                if (f.getOrder() == order) return FieldType.INITIALS;
            }
        }
        return FieldType.NONE;
    }

    public HashMap<String, ArrayList<FieldWidget>> getFieldViewsByDocument() {
        return fieldViewsByDocument;
    }

    /** Height of the screen in pixels: the most a page image may take. */
    public int getCurrentPage2() {
        DisplayMetrics metrics = getResources().getDisplayMetrics();
        return metrics.heightPixels;
    }

    /** Height taken by the toolbar above the pages, in pixels. */
    public int getPageCount2() {
        return getSupportActionBar() != null ? getSupportActionBar().getHeight() : 0;
    }

    // endregion

    // region form fields kept for later

    /** Form fields were changed and not yet sent. */
    public boolean hasPendingActions() {
        return formFieldEdited && hasFillableFields();
    }

    public void processPendingActions(boolean onlyFormFields, boolean showToast, boolean embed) {
        fillAllFormFields(onlyFormFields, showToast, embed);
    }

    // endregion

    // region callbacks of the tasks

    /** Kept for the field views, and stored for the signer screens, which read them from the settings. */
    public void applySignatureSettings(SignatureSettingsResponse response) {
        signatureSettings = response;
        if (response != null && response.getStatusCode() == 200) {
            AppSettings2.saveString("signature_settings", SdkUtils.serialize(response));
        }
    }

    /** Keeps the verification of a field that has just been signed and shows the pages again. */
    public void onVerificationComplete(VerificationResponse.Verification verification) {
        if (verification != null && getCurrentDocument() != null) {
            verifications.put(getCurrentDocument().getDocumentId() + verification.getFieldName(), verification);
        }
        refreshPages();
    }

    /** The page images were fetched again: the pages are drawn anew. */
    public void onInitialImageLoaded(DocumentImageResponse response) {
        refreshPages();
    }

    /** A signed page image came back; the verification may follow in a call of its own. */
    public void handleSignatureResult(DocumentImageResponse response, boolean separateVerificationCall) {
        refreshPages();
    }

    /** The signing server chosen on a digital signature field. */
    public void fetchSigningServerInfo(String serverName) {
        signingServerName = serverName;
    }

    public void onCredentialsLoaded(Response credentials) {
        signingCredentials = credentials;
    }

    /** Rebuilds the pages from the fields held. */
    protected void refreshPages() {
        if (pagerAdapter != null) {
            pagerAdapter.notifyDataSetChanged();
        }
    }

    // endregion
}
