package com.calrenor.sdk.activities;

import android.content.Intent;
import android.view.MenuItem;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.viewpager.widget.ViewPager;

import com.calrenor.sdk.AppSettings2;
import com.calrenor.sdk.DocumentState;
import com.calrenor.sdk.adapters.DocumentPagerAdapter;
import com.calrenor.sdk.apis.v3.common.Page;
import com.calrenor.sdk.apis.v3.documents.responses.VerificationListResponse;
import com.calrenor.sdk.apis.v3.documents.responses.VerificationResponse;
import com.calrenor.sdk.apis.v3.fields.responses.GetDocumentFieldsResponse;
import com.calrenor.sdk.apis.v3.recipients.responses.GetWorkflowDetailsResponse;
import com.calrenor.sdk.apis.v3.settings.responses.SignatureSettingsResponse;
import com.calrenor.sdk.http.StringTable;
import com.calrenor.sdk.style.FieldPlacement;
import com.calrenor.sdk.util.DialogUtils;
import com.calrenor.sdk.util.SdkUtils;
import com.calrenor.sdk.views.dragviews.DragFieldView;
import com.sh80.R;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

/**
 * Base of the screens that show a package's documents and act on their fields: the viewers
 * (through AbstractSigningActivity) and the signing screens. It holds the workflow details, the
 * fields of each document and of each page, the page placements and the verifications, and
 * answers the checks the field views make before they sign.
 */
public abstract class BaseDocumentViewer extends AuthenticatedActivity {
    protected GetWorkflowDetailsResponse workflowDetails;
    /** Fields of each document, by document id. */
    protected HashMap<String, GetDocumentFieldsResponse> fieldsByDocumentId = new HashMap<>();
    /** Fields of each page, by the 1-based position of the page across all documents. */
    protected HashMap<Integer, GetDocumentFieldsResponse> fieldsByPageIndex = new HashMap<>();
    /** One placement per page of each document, by document id. */
    protected HashMap<String, FieldPlacement[]> imageHandlers = new HashMap<>();
    /** Verification of each signed field, by document id + field name. */
    protected HashMap<String, VerificationResponse.Verification> verifications = new HashMap<>();
    /** Signature views on the pages, by document id + field name. */
    protected HashMap<String, DragFieldView> fieldViews = new HashMap<>();
    protected DocumentPagerAdapter pagerAdapter;
    protected ViewPager viewPager;
    protected TextView pageLabel;
    protected int currentIndex;
    protected boolean formFieldEdited;
    protected boolean fieldsModified;
    protected DocumentState.DocumentStatus packageState;
    protected SignatureSettingsResponse signatureSettings;
    protected GetDocumentFieldsResponse.FieldResponse selectedField;
    protected DragFieldView activeView;
    private final StringTable settingsHelper = new StringTable();
    private int requestCount;
    private int signingOrder;
    private int currentPage;

    /** Lets a screen change the fields of a document before they are shown; the viewers keep them. */
    public GetDocumentFieldsResponse applyFieldDefaults(GetDocumentFieldsResponse response) {
        return response;
    }

    /** Called when every pending form-field request has come back; the signing screens sign then. */
    public void startSigningFlow(boolean onlyFormFields, boolean showToast) {
    }

    // region workflow and user

    public GetWorkflowDetailsResponse getWorkflowDetails() {
        return workflowDetails;
    }

    /** The recipient that the logged-in user is, or null. */
    public GetWorkflowDetailsResponse.Users findActiveUser() {
        if (workflowDetails == null || workflowDetails.getUsers() == null) {
            return null;
        }
        String me = AppSettings2.getString("user_name", "");
        GetWorkflowDetailsResponse.Users found = null;
        for (GetWorkflowDetailsResponse.Users user : workflowDetails.getUsers()) {
            if (user.getUserEmail() != null && user.getUserEmail().equalsIgnoreCase(me)) {
                // the first one whose turn it still is, else the last one
                found = user;
                if ("UN_PROCESSED".equalsIgnoreCase(user.getProcessStatus())) {
                    break;
                }
            }
        }
        return found;
    }

    public GetWorkflowDetailsResponse.Users getCurrentUser() {
        return findActiveUser();
    }

    public String getLoggedInUserRole() {
        GetWorkflowDetailsResponse.Users user = findActiveUser();
        return user == null ? "" : user.getRole();
    }

    /** The order of the logged-in user in the workflow, 0 when not a recipient. */
    public int getSigningOrder() {
        if (signingOrder == 0) {
            GetWorkflowDetailsResponse.Users user = findActiveUser();
            return user == null ? 0 : user.getOrder();
        }
        return signingOrder;
    }

    public int getSigningOrder2() {
        return getSigningOrder();
    }

    public void setSigningOrder(int signingOrder) {
        this.signingOrder = signingOrder;
    }

    /** True when the fields of this order are the logged-in user's. */
    public boolean isActiveOrder(int order) {
        return order != 0 && order == getSigningOrder();
    }

    public boolean containsOrder(int order) {
        if (workflowDetails != null && workflowDetails.getUsers() != null) {
            for (GetWorkflowDetailsResponse.Users user : workflowDetails.getUsers()) {
                if (user.getOrder() == order) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * True when the recipient of this order may act now: it has not acted yet and, in a serial
     * workflow, every recipient before it has.
     */
    public boolean canSignNow(int order) {
        if (workflowDetails == null || workflowDetails.getUsers() == null) {
            return false;
        }
        boolean serial = workflowDetails.getWorkflow() == null
                || !"PARALLEL".equalsIgnoreCase(workflowDetails.getWorkflow().getWorkflowType());
        for (GetWorkflowDetailsResponse.Users user : workflowDetails.getUsers()) {
            boolean open = "UN_PROCESSED".equalsIgnoreCase(user.getProcessStatus());
            if (user.getOrder() == order) {
                return open;
            }
            if (serial && open && user.getOrder() < order && !"CARBON_COPY".equalsIgnoreCase(user.getRole())) {
                return false;
            }
        }
        return false;
    }

    /** An in-person field may be signed by a witness when the user hosts it (role INPERSON_HOST). */
    public boolean canUseWitnessSigning(GetDocumentFieldsResponse.FieldResponse field, String fieldType) {
        if (!"in_person_signature".equals(fieldType) && !"electronic_signature".equals(fieldType)) {
            return false;
        }
        GetWorkflowDetailsResponse.Users user = findActiveUser();
        return user != null && user.getOrder() == field.getOrder() && "INPERSON_HOST".equalsIgnoreCase(user.getRole());
    }

    public DocumentState.DocumentStatus getPackageState() {
        return packageState;
    }

    public void setPackageState(DocumentState.DocumentStatus packageState) {
        this.packageState = packageState;
    }

    public boolean isReadOnlyTemplate() {
        GetWorkflowDetailsResponse.Documents document = getCurrentDocument();
        return document != null && document.getTemplate() != null && document.getTemplate().isReadOnly();
    }

    public void openLegalNotice() {
        GetWorkflowDetailsResponse.Users user = findActiveUser();
        Intent intent = new Intent(this, LegalNoticeViewer.class);
        if (user != null && user.getPermission().getLegalNotice() != null
                && user.getPermission().getLegalNotice().getDefaultNotice() != null) {
            intent.putExtra("legal_notice_content", user.getPermission().getLegalNotice().getDefaultNotice().getLegalNoticeHtml());
        }
        startActivityForResult(intent, 19);
    }

    // endregion

    // region documents, pages and fields

    public HashMap<String, GetDocumentFieldsResponse> getFieldsByDocumentId() {
        return fieldsByDocumentId;
    }

    public HashMap<Integer, GetDocumentFieldsResponse> getFieldsByPageIndex() {
        return fieldsByPageIndex;
    }

    public HashMap<String, FieldPlacement[]> getImageHandlers() {
        return imageHandlers;
    }

    public HashMap<String, VerificationResponse.Verification> getVerifications() {
        return verifications;
    }

    public HashMap<String, DragFieldView> getFieldViews() {
        return fieldViews;
    }

    public DocumentPagerAdapter getPagerAdapter() {
        return pagerAdapter;
    }

    /** The pager position (0-based across all documents). */
    public int getCurrentPage() {
        return currentPage;
    }

    protected void setCurrentPage(int currentPage) {
        this.currentPage = currentPage;
    }

    /** Number of pages of all documents together. */
    public int getPageCount() {
        int count = 0;
        if (workflowDetails != null) {
            for (GetWorkflowDetailsResponse.Documents document : workflowDetails.getDocuments()) {
                count += document.getDocumentPages();
            }
        }
        return count;
    }

    /** The document of the current page. */
    public GetWorkflowDetailsResponse.Documents getCurrentDocument() {
        if (workflowDetails == null || workflowDetails.getDocuments() == null) {
            return null;
        }
        int first = 0;
        for (GetWorkflowDetailsResponse.Documents document : workflowDetails.getDocuments()) {
            if (currentPage < first + document.getDocumentPages()) {
                return document;
            }
            first += document.getDocumentPages();
        }
        return workflowDetails.getDocuments().isEmpty() ? null : workflowDetails.getDocuments().get(0);
    }

    /** Position of the first page of a document across all documents (0-based). */
    protected int firstPageOf(String documentId) {
        int first = 0;
        for (GetWorkflowDetailsResponse.Documents document : workflowDetails.getDocuments()) {
            if (document.getDocumentId().equals(documentId)) {
                return first;
            }
            first += document.getDocumentPages();
        }
        return -1;
    }

    /** One empty placement per page of every document, each with the size of the document's page. */
    protected void createPlacements() {
        imageHandlers.clear();
        for (GetWorkflowDetailsResponse.Documents document : workflowDetails.getDocuments()) {
            FieldPlacement[] placements = new FieldPlacement[document.getDocumentPages()];
            for (int i = 0; i < placements.length; i++) {
                placements[i] = new FieldPlacement();
                placements[i].setId(document.getDocumentId() + "/" + (i + 1));
                placements[i].setPageNumber(i + 1);
                placements[i].setPage(new Page(document.getDocumentWidth(), document.getDocumentHeight()));
            }
            imageHandlers.put(document.getDocumentId(), placements);
        }
    }

    /** Keeps a document's fields, and each page's fields under the page's position across all documents. */
    public void distributeFieldsToPages(GetWorkflowDetailsResponse.Documents document, GetDocumentFieldsResponse response) {
        // Each field knows its document, which the signing and filling requests name.
        for (List<? extends GetDocumentFieldsResponse.FieldResponse> kind : Arrays.asList(response.getDigitalSignatures(),
                response.getElectronicSignatures(), response.getHandSignatures(), response.getInPersonSignatures(), response.getInitials(),
                response.getInputFields(), response.getCheckBoxes(), response.getRadioBoxes(), response.getDropDowns(),
                response.getListBoxes(), response.getQrcode())) {
            if (kind != null) {
                for (GetDocumentFieldsResponse.FieldResponse field : kind) {
                    field.setDocumentID(document.getDocumentId());
                }
            }
        }
        fieldsByDocumentId.put(document.getDocumentId(), response);
        int first = firstPageOf(document.getDocumentId());
        for (int page = 1; page <= document.getDocumentPages(); page++) {
            fieldsByPageIndex.put(first + page, fieldsOfPage(response, page));
        }
    }

    /** Hands each page placement of the document the fields of its page. */
    public void assignPageFields(GetWorkflowDetailsResponse.Documents document, GetDocumentFieldsResponse response) {
        FieldPlacement[] placements = imageHandlers.get(document.getDocumentId());
        if (placements == null) {
            return;
        }
        int first = firstPageOf(document.getDocumentId());
        for (int i = 0; i < placements.length; i++) {
            GetDocumentFieldsResponse pageFields = fieldsByPageIndex.get(first + i + 1);
            placements[i].setFieldsResponse(pageFields != null ? pageFields : fieldsOfPage(response, i + 1));
            placements[i].setLocked(true);
        }
    }

    /** The fields of one page (1-based) of a document's fields; the field objects are shared. */
    protected static GetDocumentFieldsResponse fieldsOfPage(GetDocumentFieldsResponse all, int page) {
        GetDocumentFieldsResponse out = new GetDocumentFieldsResponse();
        out.setStatusCode(all.getStatusCode());
        out.setDigitalSignature(onPage(all.getDigitalSignatures(), page));
        out.setElectronicSignatures(onPage(all.getElectronicSignatures(), page));
        out.setHandSignatures(onPage(all.getHandSignatures(), page));
        out.setInPersonSignature(onPage(all.getInPersonSignatures(), page));
        out.setInitials(onPage(all.getInitials(), page));
        out.setInputFields(onPage(all.getInputFields(), page));
        out.setCheckboxes(onPage(all.getCheckBoxes(), page));
        out.setRadioBoxes(onPage(all.getRadioBoxes(), page));
        out.setDropdown(onPage(all.getDropDowns(), page));
        out.setListbox(onPage(all.getListBoxes(), page));
        out.setQrcode(onPage(all.getQrcode(), page));
        return out;
    }

    private static <T extends GetDocumentFieldsResponse.FieldResponse> List<T> onPage(List<T> fields, int page) {
        List<T> out = new ArrayList<>();
        if (fields != null) {
            for (T field : fields) {
                if (field.getPageNo() == page) {
                    out.add(field);
                }
            }
        }
        return out;
    }

    public void setSelectedField(GetDocumentFieldsResponse.FieldResponse selectedField) {
        this.selectedField = selectedField;
    }

    public void setActiveView(DragFieldView activeView) {
        this.activeView = activeView;
    }

    // endregion

    // region form fields

    public boolean isFormFieldEdited() {
        return formFieldEdited;
    }

    public void setFormFieldEdited(boolean formFieldEdited) {
        this.formFieldEdited = formFieldEdited;
    }

    public void setFieldsModified(boolean fieldsModified) {
        this.fieldsModified = fieldsModified;
        if (fieldsModified) {
            formFieldEdited = true;
        }
    }

    public int getCurrentIndex() {
        return currentIndex;
    }

    public void setCurrentIndex(int currentIndex) {
        this.currentIndex = currentIndex;
    }

    public int getRequestCount() {
        return requestCount;
    }

    public void setRequestCount(int requestCount) {
        this.requestCount = requestCount;
    }

    /** True when a document has form fields of the logged-in user that can be filled. */
    public boolean hasFillableFields() {
        int order = getSigningOrder();
        for (GetDocumentFieldsResponse fields : fieldsByDocumentId.values()) {
            for (GetDocumentFieldsResponse.FormField field : formFields(fields)) {
                if (field.getOrder() == order && !field.isReadOnly()) {
                    return true;
                }
            }
        }
        return false;
    }

    /** Sends the form fields; the viewers override it with the request per document. */
    public void fillAllFormFields(boolean onlyFormFields, boolean showToast, boolean embed) {
        startSigningFlow(onlyFormFields, showToast);
    }

    protected static List<GetDocumentFieldsResponse.FormField> formFields(GetDocumentFieldsResponse fields) {
        List<GetDocumentFieldsResponse.FormField> out = new ArrayList<>();
        out.addAll(fields.getInputFields());
        out.addAll(fields.getCheckBoxes());
        out.addAll(fields.getRadioBoxes());
        out.addAll(fields.getDropDowns());
        out.addAll(fields.getListBoxes());
        return out;
    }

    private static boolean isEmpty(String value) {
        return value == null || value.trim().isEmpty();
    }

    /** A required text, dropdown or list field of this order in the document is empty. */
    public boolean hasEmptyMandatoryInput(int order, String documentId) {
        GetDocumentFieldsResponse fields = fieldsByDocumentId.get(documentId);
        if (fields == null) {
            return false;
        }
        for (GetDocumentFieldsResponse.InputField field : fields.getInputFields()) {
            if (field.getOrder() == order && field.getValidation() != null && field.getValidation().isRequired()
                    && isEmpty(field.getValue())) {
                return true;
            }
        }
        for (GetDocumentFieldsResponse.FormField field : formFields(fields)) {
            if (field.getOrder() == order && "MANDATORY".equalsIgnoreCase(field.getValidationRule())
                    && !(field instanceof GetDocumentFieldsResponse.CheckBox) && !(field instanceof GetDocumentFieldsResponse.RadioBox)
                    && isEmpty(field.getValue())) {
                return true;
            }
        }
        return false;
    }

    /** A filled text field of this order does not match its length or pattern rules. */
    public boolean hasInvalidMandatoryInput(int order, String documentId) {
        GetDocumentFieldsResponse fields = fieldsByDocumentId.get(documentId);
        if (fields == null) {
            return false;
        }
        for (GetDocumentFieldsResponse.InputField field : fields.getInputFields()) {
            if (field.getOrder() != order || isEmpty(field.getValue())) {
                continue;
            }
            if (field.getMaxLength() > 0 && field.getValue().length() > field.getMaxLength()) {
                return true;
            }
            if (field.getValidation() != null && field.getValidation().getRules() != null) {
                for (GetDocumentFieldsResponse.Rule rule : field.getValidation().getRules()) {
                    if ("REGEX".equalsIgnoreCase(rule.getType()) && rule.getValue() != null
                            && !field.getValue().matches(rule.getValue())) {
                        return true;
                    }
                }
            }
        }
        return false;
    }

    public boolean hasMandatoryUncheckedBox(int order, String documentId) {
        GetDocumentFieldsResponse fields = fieldsByDocumentId.get(documentId);
        if (fields == null) {
            return false;
        }
        for (GetDocumentFieldsResponse.CheckBox box : fields.getCheckBoxes()) {
            if (box.getOrder() == order && "MANDATORY".equalsIgnoreCase(box.getValidationRule()) && !box.isChecked()) {
                return true;
            }
        }
        return false;
    }

    /** A mandatory radio group of this order has no button checked. */
    public boolean hasUnselectedRadioGroup(int order, String documentId) {
        GetDocumentFieldsResponse fields = fieldsByDocumentId.get(documentId);
        if (fields == null) {
            return false;
        }
        HashMap<String, Boolean> groups = new HashMap<>();
        for (GetDocumentFieldsResponse.RadioBox box : fields.getRadioBoxes()) {
            if (box.getOrder() == order && "MANDATORY".equalsIgnoreCase(box.getValidationRule())) {
                groups.put(box.getRadioGroupName(), Boolean.TRUE.equals(groups.get(box.getRadioGroupName())) || box.isChecked());
            }
        }
        return groups.containsValue(false);
    }

    private boolean hasUnprocessed(List<? extends GetDocumentFieldsResponse.SignatureField> fields, int order) {
        for (GetDocumentFieldsResponse.SignatureField field : fields) {
            if (field.getOrder() == order && "UN_PROCESSED".equalsIgnoreCase(field.getProcessStatus())) {
                return true;
            }
        }
        return false;
    }

    public boolean hasUnprocessedInitial(int order, String documentId) {
        GetDocumentFieldsResponse fields = fieldsByDocumentId.get(documentId);
        return fields != null && hasUnprocessed(fields.getInitials(), order);
    }

    public boolean hasUnprocessedInPerson(int order, String documentId) {
        GetDocumentFieldsResponse fields = fieldsByDocumentId.get(documentId);
        return fields != null && hasUnprocessed(fields.getInPersonSignatures(), order);
    }

    /**
     * Signature fields of the order in the document that must be placed before a digital signature
     * seals it: the electronic ones. (The digital field being signed is itself unprocessed, so it
     * cannot count.)
     */
    public boolean hasUnprocessedDigital(int order, String documentId) {
        GetDocumentFieldsResponse fields = fieldsByDocumentId.get(documentId);
        return fields != null && hasUnprocessed(fields.getElectronicSignatures(), order);
    }

    // endregion

    // region verification and settings

    /** Keeps the verification of each signed field of the document, under document id + field name. */
    public void applyVerificationList(VerificationListResponse response, String documentId) {
        if (response == null || response.getVerificationList() == null) {
            return;
        }
        for (VerificationResponse.Verification verification : response.getVerificationList()) {
            verifications.put(documentId + verification.getFieldName(), verification);
        }
    }

    /** The same as applyVerificationList for a list that arrives on its own; null keeps what is known. */
    public void applyVerificationListQueued(VerificationListResponse response, String documentId) {
        applyVerificationList(response, documentId);
    }

    public SignatureSettingsResponse getSignatureSettings() {
        if (signatureSettings == null) {
            signatureSettings = (SignatureSettingsResponse) SdkUtils.deserializeFromBase64(AppSettings2.getString("signature_settings", ""));
        }
        return signatureSettings;
    }

    public StringTable getSettingsHelper() {
        return settingsHelper;
    }

    // endregion

    // region toolbar and messages

    /** The viewer's layout with its toolbar and pager, for the package the intent hands over. */
    protected void openViewer(int layout) {
        setContentView(layout);
        Toolbar toolbar = findViewById(R.id.toolbar);
        styleToolbar(toolbar);
        viewPager = findViewById(R.id.viewPager);
        pageLabel = findViewById(R.id.pageLabel);

        workflowDetails = (GetWorkflowDetailsResponse) getIntent().getSerializableExtra("workflow_details");
        setToolbarTitle(workflowDetails.getPackageName());
    }

    /** Page images are cached by their position across the documents: the last package's go. */
    protected void dropPageImages() {
        File images = new File(getFilesDir(), "AppTempImages");
        SdkUtils.deleteRecursively(images);
        SdkUtils.createTempDirectory(this);
        createPlacements();
    }

    /** The package's pages in the pager, the page shown and each selected page named in the label. */
    protected void showPages(String packageId) {
        pagerAdapter = new DocumentPagerAdapter(getFragmentManager(), this, workflowDetails.getDocuments(), packageId);
        viewPager.setAdapter(pagerAdapter);
        // rebuilt pages open where the user was, so the page in front is the one the viewer means
        viewPager.setCurrentItem(getCurrentPage(), false);
        viewPager.clearOnPageChangeListeners();
        viewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                setCurrentPage(position);
                showPageLabel();
            }
        });
        showPageLabel();
    }

    protected void showPageLabel() {
        GetWorkflowDetailsResponse.Documents document = getCurrentDocument();
        int page = getCurrentPage() - firstPageOf(document.getDocumentId()) + 1;
        pageLabel.setText(getString(R.string.pageOfDocument, document.getDocumentName(), page, document.getDocumentPages()));
    }

    /** Id of the page image at a position across all documents (1-based). */
    public String getImageId(int packageIndex) {
        int first = 0;
        for (GetWorkflowDetailsResponse.Documents document : workflowDetails.getDocuments()) {
            if (packageIndex <= first + document.getDocumentPages()) {
                return document.getDocumentId() + "/" + (packageIndex - first);
            }
            first += document.getDocumentPages();
        }
        return null;
    }

    public void attachToolbar(Toolbar toolbar) {
        setSupportActionBar(toolbar);
    }

    public void applyToolbarStyle(Toolbar toolbar) {
        tintToolbar(toolbar);
    }

    public void styleToolbar(Toolbar toolbar) {
        attachToolbar(toolbar);
        tintToolbar(toolbar);
    }

    public void setToolbarTitle(String title) {
        setActionBarTitle(title);
    }

    public void tintMenuItem(MenuItem item) {
        tintMenuItemTitle(item);
    }

    public void showAlert(String message) {
        DialogUtils.showErrorDialog(this, message);
    }

    public void showError(String message) {
        DialogUtils.showErrorDialog(this, message);
    }

    public void showErrorMessage(String message) {
        DialogUtils.showErrorDialog(this, message);
    }

    // endregion
}
