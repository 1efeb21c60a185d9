/*
 * A draggable widget for one digital-signature field on a document page, used both when placing
 * fields and when signing. Each constructor and bindField2 calls refreshState, which sets the
 * label through setupContent and then sets visibility, icons and tap listeners from the field's
 * process status. While placing fields, bindField, onDragStart and onPositionChanged keep the same
 * response in three activity caches: by document id, by page index, and a widget list keyed by
 * document id, order and "signature". A tap goes through onViewClicked to startSigning, which runs
 * its checks and then either launches the signer directly or picks a signing server through
 * loadSigningServers, an optional dialog, onServerSelected and signWithSelectedServer, with
 * selectedServerIndex carrying the choice between them.
 */
package com.calrenor.sdk.views.dragviews;

import android.content.Intent;
import android.graphics.Bitmap;
import android.view.View;

import com.calrenor.sdk.AppSettings2;
import com.calrenor.sdk.DocumentState;
import com.calrenor.sdk.StringIds;
import com.calrenor.sdk.activities.AbstractSigningActivity;
import com.calrenor.sdk.activities.BaseDocumentViewer;
import com.calrenor.sdk.activities.DraftViewer;
import com.calrenor.sdk.activities.PackageSigner;
import com.calrenor.sdk.activities.VerificationDetail;
import com.calrenor.sdk.apis.v3.common.Page;
import com.calrenor.sdk.apis.v3.fields.responses.GetDocumentFieldsResponse;
import com.calrenor.sdk.apis.v3.settings.responses.SignatureSettingsResponse;
import com.calrenor.sdk.dialogs.ServerSelectDialog;
import com.calrenor.sdk.helper.ObjectStash;
import com.calrenor.sdk.http.SignatureSettingsHolder;
import com.calrenor.sdk.util.DialogUtils;
import com.calrenor.sdk.util.SdkUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

public class DigitalSignatureView extends FieldWidget {
    /**
     * Servers usable for this field, rebuilt by loadSigningServers on each non-electronic signing
     * attempt and null before the first one; signWithSelectedServer and launchPackageSigner read
     * it at selectedServerIndex.
     */
    private ArrayList<SignatureSettingsResponse.Server.SigningServer> signingServers;
    /**
     * Set to false by loadSigningServers as soon as any configured server keeps its key on the
     * server; when no server qualifies, startSigning uses it to choose between the "signing not
     * allowed" and "no signing server" messages.
     */
    private boolean localKeySigning;
    /**
     * Computed in startSigning just before a server is chosen, so onServerSelected, which runs
     * later from the dialog, knows whether to open the legal notice first.
     */
    private boolean legalNoticeRequired;
    /**
     * -1 means no server has been chosen, and then launchPackageSigner stashes no server. It is
     * set by onServerSelected, or to 0 when exactly one server qualifies, and nothing in this
     * class sets it back to -1.
     */
    private int selectedServerIndex = -1;

    /**
     * The flags are assigned before refreshState so that its calls see defined values.
     * setActiveStyle then runs setupContent a second time, through the override below, after the
     * base style has been applied.
     */
    public DigitalSignatureView(final BaseDocumentViewer activity, final DragContainer draggable, final GetDocumentFieldsResponse.FieldResponse fieldResponse, final Page page, final Bitmap background) {
        super(activity, draggable, fieldResponse, page, background);
        this.legalNoticeRequired = false;
        this.localKeySigning = true;
        this.refreshState();
        this.setActiveStyle();
    }

    /**
     * Same as the other constructor, but without a page and without the setActiveStyle call.
     */
    public DigitalSignatureView(final BaseDocumentViewer activity, final DragContainer draggable, final GetDocumentFieldsResponse.FieldResponse fieldResponse, final Bitmap background) {
        super(activity, draggable, fieldResponse,background);
        this.legalNoticeRequired = false;
        this.localKeySigning = true;
        this.refreshState();
    }

    /**
     * The label is built first, and then the status switch chooses visibility and listeners. The
     * two checks after the switch apply afterwards and can override what the switch chose. A null
     * process status throws NullPointerException at the string switch, and an unknown status
     * matches no case.
     */
    private void refreshState() {
        setupContent();
        final String processStatus = ((GetDocumentFieldsResponse.DigitalSignature) this.fieldResponse).getProcessStatus();
        switch (processStatus) {
            case "SIGNED": {
                ((GetDocumentFieldsResponse.DigitalSignature) this.fieldResponse).setEmbedded(true);
                this.labelView.setVisibility(GONE);
                // A signed hand signature is hidden. A signed field with verification data stays
                // visible unless its display is "INVISIBLE", and it is highlighted and given a
                // verification icon. A signed field without verification data is hidden. Listeners
                // are attached in all three cases, so onViewClicked can still reach
                // openVerificationDetails.
                if (((GetDocumentFieldsResponse.DigitalSignature) this.fieldResponse).isHandSignature()) {
                    this.setVisibility(GONE);
                } else if (((GetDocumentFieldsResponse.DigitalSignature) this.fieldResponse).getVerification() != null) {
                    if (!"INVISIBLE".equalsIgnoreCase(((GetDocumentFieldsResponse.DigitalSignature) this.fieldResponse).getDisplay())) {
                        this.setVisibility(VISIBLE);
                    }
                    this.highlight();
                    this.addVerificationIcon();
                } else {
                    this.setVisibility(GONE);
                }
                this.setOnTapListener(this);
                this.setOnClickListener(this);
                break;
            }
            case "UN_PROCESSED": {
                // Only unprocessed fields with a non-zero order get listeners and can start
                // signing. Order 0 fields only have their background reset.
                if (this.fieldResponse.getOrder() != 0) {
                    this.setOnTapListener(this);
                    this.setOnClickListener(this);
                    break;
                }
                this.resetBackground();
                break;
            }
            case "PROCESSED": {
                this.setVisibility(GONE);
                break;
            }
            case "DECLINED": {
                this.showSignedIcon();
                break;
            }
        }
        // A declined package shows the signed icon on every field that is not signed. The check is
        // case-insensitive, unlike the switch above.
        if ("DECLINED".equals(this.activity.getWorkflowDetails().getPackageStatus()) && !((GetDocumentFieldsResponse.DigitalSignature) this.fieldResponse).getProcessStatus().equalsIgnoreCase("SIGNED")) {
            this.showSignedIcon();
        }
        // Outside DRAFT, an order 0 field that is neither signed nor processed is hidden. This
        // overrides whatever the UN_PROCESSED branch set up.
        if (this.activity.getPackageState() != DocumentState.DocumentStatus.DRAFT && this.fieldResponse.getOrder() == 0 && !((GetDocumentFieldsResponse.DigitalSignature) this.fieldResponse).getProcessStatus().equals("SIGNED") && !((GetDocumentFieldsResponse.DigitalSignature) this.fieldResponse).getProcessStatus().equals("PROCESSED")) {
            this.setVisibility(GONE);
        }
    }

    /**
     * Only swaps the response and redraws the state. None of the caches are touched, which is why
     * bindField updates them before calling this.
     */
    @Override
    public void bindField2(GetDocumentFieldsResponse.FieldResponse fieldResponse) {
        this.fieldResponse = fieldResponse;
        refreshState();
    }


    /**
     * Registers a newly placed field in every cache. The document-id entry must already exist, or
     * the call to getDigitalSignatures throws. The activity must be a DraftViewer, or the cast
     * throws ClassCastException.
     */
    @Override
    public void bindField(final GetDocumentFieldsResponse.FieldResponse data) {
        final GetDocumentFieldsResponse fieldsResponse = activity.getFieldsByDocumentId().get(data.getDocumentID());
        fieldsResponse.getDigitalSignatures().add((GetDocumentFieldsResponse.DigitalSignature) data);
        activity.getFieldsByDocumentId().put(data.getDocumentID(), fieldsResponse);
        // The icon marks signatures whose display is "INVISIBLE", and it is hidden for visible
        // ones. onDragStart later reads this icon state to restore the display value.
        if ("INVISIBLE".equalsIgnoreCase(((GetDocumentFieldsResponse.DigitalSignature) data).getDisplay())) {
            this.setIconVisibility(VISIBLE);
        } else {
            this.setIconVisibility(GONE);
        }
        // The key joins the document id, the order and a suffix. For document "D7" and order 2 it
        // is "D72signature", so all signature widgets of one signer in one document share a list.
        ArrayList<FieldWidget> fieldWidgetList = ((DraftViewer) this.activity).getFieldViewsByDocument().get(data.getDocumentID() + data.getOrder() + "signature");
        if (fieldWidgetList == null) {
            fieldWidgetList = new ArrayList<>();
        }
        fieldWidgetList.add(this);
        ((DraftViewer) this.activity).getFieldViewsByDocument().put(data.getDocumentID() + data.getOrder() + "signature", fieldWidgetList);
        // The inherited page cache gets the field too and is stored under the field's package
        // index, so page-based lookups find it.
        this.documentFields.getDigitalSignatures().add((GetDocumentFieldsResponse.DigitalSignature) data);
        this.activity.getFieldsByPageIndex().put(data.getPackageIndex(), this.documentFields);
        // Runs last so that refreshState sees the response that was just registered.
        bindField2(data);
    }

    // Removes this field from the cached per-document and per-page signature lists.
    @Override
    public void onDragStart() {
        // Matching uses both the order and the field name, ignoring case. If several entries
        // match, the last one is removed.
        final GetDocumentFieldsResponse oldResponse = this.activity.getFieldsByDocumentId().get(this.fieldResponse.getDocumentID());
        if (oldResponse != null && !oldResponse.getDigitalSignatures().isEmpty()) {
            int index = -1;
            for (int i = 0; i < oldResponse.getDigitalSignatures().size(); ++i) {
                if (oldResponse.getDigitalSignatures().get(i).getOrder() == this.fieldResponse.getOrder() && oldResponse.getDigitalSignatures().get(i).getFieldName().equalsIgnoreCase(this.fieldResponse.getFieldName())) {
                    index = i;
                }
            }
            if (index >= 0) {
                oldResponse.getDigitalSignatures().remove(index);
            }
            // After the removal, the last remaining signature of the document, of any order, has
            // its hand-signature flag cleared.
            if (!oldResponse.getDigitalSignatures().isEmpty()) {
                oldResponse.getDigitalSignatures().get(oldResponse.getDigitalSignatures().size() - 1).setHandSignature(false);
                // The widget list uses the same key as bindField. When the list is missing, an
                // empty one is used but never stored, so nothing changes.
                List<FieldWidget> fieldWidgetList = ((AbstractSigningActivity) this.activity).getFieldViewsByDocument().get(this.fieldResponse.getDocumentID() + this.fieldResponse.getOrder() + "signature");
                if (fieldWidgetList == null) {
                    fieldWidgetList = new ArrayList<>();
                }
                int position = -1;
                for (int j = 0; j < fieldWidgetList.size(); ++j) {
                    if (fieldWidgetList.get(j).getFieldResponse().getFieldName().equalsIgnoreCase(this.fieldResponse.getFieldName())) {
                        position = j;
                        break;
                    }
                }
                // The widget is found by the first name match. It is removed only when the list
                // holds more than one widget, so a lone widget stays listed.
                final boolean isCurrentLastElement = position == fieldWidgetList.size() - 1;
                if (fieldWidgetList.size() > 1 && position >= 0) {
                    DigitalSignatureView newLastFieldView;
                    // When the removed widget is the last in the list, the widget before it
                    // becomes last and takes over its icon state and display. For the list [A, B,
                    // C] with C dragged: if C's icon was GONE, B gets icon GONE and display
                    // "VISIBLE", otherwise display "INVISIBLE". Removing A changes only the list.
                    if (isCurrentLastElement) {
                        newLastFieldView = (DigitalSignatureView) fieldWidgetList.get(fieldWidgetList.size() - 2);
                    } else {
                        newLastFieldView = (DigitalSignatureView) fieldWidgetList.get(fieldWidgetList.size() - 1);
                    }
                    // The cast assumes every widget under this key is a DigitalSignatureView.
                    if (newLastFieldView != null && isCurrentLastElement) {
                        newLastFieldView.setIconVisibility(this.getIconVisibility());
                        if (this.getIconVisibility() == View.GONE) {
                            ((GetDocumentFieldsResponse.DigitalSignature) newLastFieldView.getFieldResponse()).setDisplay("VISIBLE");
                        } else {
                            ((GetDocumentFieldsResponse.DigitalSignature) newLastFieldView.getFieldResponse()).setDisplay("INVISIBLE");
                        }
                    }
                    fieldWidgetList.remove(position);
                }
            }
            // The same object, now modified, is stored again under the document id.
            this.activity.getFieldsByDocumentId().put(this.fieldResponse.getDocumentID(), oldResponse);
        }
        final GetDocumentFieldsResponse fieldResponses = this.activity.getFieldsByPageIndex().get(this.fieldResponse.getPackageIndex());
        if (fieldResponses != null && !fieldResponses.getDigitalSignatures().isEmpty()) {
            // Only this field is removed from the page cache. Signatures with this field's order and
            // document are gathered to pick it and to clear the last one's hand-signature flag.
            final ArrayList<GetDocumentFieldsResponse.DigitalSignature> signatures = new ArrayList<>();
            for (int k = 0; k < fieldResponses.getDigitalSignatures().size(); ++k) {
                if (fieldResponses.getDigitalSignatures().get(k).getOrder() == this.fieldResponse.getOrder() && fieldResponses.getDigitalSignatures().get(k).getDocumentID().equalsIgnoreCase(this.fieldResponse.getDocumentID())) {
                    signatures.add(fieldResponses.getDigitalSignatures().get(k));
                }
            }
            // As in the document cache, the last name match wins. remove(index2) returns that
            // signature, and the page list then drops its first element equal to it.
            int index2 = -1;
            for (int l = 0; l < signatures.size(); ++l) {
                if (signatures.get(l).getFieldName().equalsIgnoreCase(this.fieldResponse.getFieldName())) {
                    index2 = l;
                }
            }
            if (index2 >= 0) {
                fieldResponses.getDigitalSignatures().remove(signatures.remove(index2));
            }
            // Clears the hand-signature flag of the last signature that remains with this order
            // and document on the page.
            if (!signatures.isEmpty()) {
                signatures.get(signatures.size() - 1).setHandSignature(false);
            }
            this.activity.getFieldsByPageIndex().put(this.fieldResponse.getPackageIndex(), fieldResponses);
        }
    }

    /**
     * The required marker appears only on a dropped field that still waits for signing and has a
     * non-zero order.
     */
    @Override
    public void onDropped() {
        if (((GetDocumentFieldsResponse.SignatureField) getFieldResponse()).getProcessStatus().equals("UN_PROCESSED") && getFieldResponse().getOrder() != 0) {
            showRequiredMarker();
        }
    }

    @Override
    public void onEnabled() {
        // enableAction is false only for a DigitalSignature that is already signed. For any other
        // response type it is true.
        final boolean enableAction = (!(getFieldResponse() instanceof GetDocumentFieldsResponse.DigitalSignature) || !((GetDocumentFieldsResponse.DigitalSignature) getFieldResponse()).getProcessStatus().equalsIgnoreCase("SIGNED"));
        // A field that is not embedded gets resize handles. An embedded field that is not signed
        // shows the signed icon. An embedded signed field gets neither.
        if (!getFieldResponse().isEmbedded()) {
            getDragScaleManager().showHandles();
        } else if (enableAction) {
            showSignedIcon();
        }
    }

    @Override
    protected void setActiveStyle() {
        // The label is rebuilt after the base style, so the base style does not leave a different
        // label text.
        super.setActiveStyle();
        setupContent();
    }


    /**
     * The label has a title line, an optional line with the signer's national ID and a dashed
     * line. The ID comes from the first workflow user whose order equals this field's order. It is
     * shown only when the "allow_national_id" preference is on and the ID is not empty.
     */
    @Override
    public void setupContent() {
        boolean isNationalIDAllowed = false;
        try {
            // Mode 0 is Context.MODE_PRIVATE. A missing preference, or any exception while reading
            // it, leaves the ID hidden.
            isNationalIDAllowed = this.activity.getSharedPreferences("CalreNor", 0).getBoolean("allow_national_id", false);
        } catch (Exception e) {
            isNationalIDAllowed = false;
        }

        if (this.labelView != null) {
            String nationalID = "";
            switch (this.activity.getPackageState()) {
                case PENDING:
                    // In PENDING an order 0 field keeps its previous label.
                    if (this.fieldResponse.getOrder() != 0) {
                        for (int i = 0; i < this.activity.getWorkflowDetails().getUsers().size(); i++) {
                            if (this.getFieldResponse().getOrder() == this.activity.getWorkflowDetails().getUsers().get(i).getOrder()) {
                                nationalID = this.activity.getWorkflowDetails().getUsers().get(i).getUserNID();
                                break;
                            }
                        }

                        // The field belonging to the current signer (the order equals
                        // getSigningOrder2) gets the current-signer title and a shorter dashed
                        // line. For example, with the preference on and ID "X1", the label is the
                        // current-signer title, then "(X1)", then the dashes.
                        if (this.getFieldResponse().getOrder() == this.activity.getSigningOrder2()) {
                            if (isNationalIDAllowed && nationalID != null && !nationalID.isEmpty()) {
                                this.labelView.setText(this.activity.getString(StringIds.currentSignerLabel) + "\n(" + nationalID + ")\n - - - - - - - - - - - -");
                            } else {
                                this.labelView.setText(this.activity.getString(StringIds.currentSignerLabel) + "\n - - - - - - - - - - - -");
                            }
                        } else if (isNationalIDAllowed && nationalID != null && !nationalID.isEmpty()) {
                            this.labelView.setText(this.activity.getString(StringIds.signatureLabel) + "\n(" + nationalID + ")\n - - - - - - - - - - - - - - - ");
                        } else {
                            this.labelView.setText(this.activity.getString(StringIds.signatureLabel) + "\n - - - - - - - - - - - - - - - ");
                        }
                    }
                    break;
                case DRAFT:
                    // In DRAFT an order 0 field gets the draft subtitle and never shows a national
                    // ID.
                    if (this.fieldResponse.getOrder() == 0) {
                        this.labelView.setText(this.activity.getString(StringIds.signatureLabel) + "\n " + this.activity.getString(StringIds.draftSignatureLabel) + " \n - - - - - - - - - - - - -");
                        break;
                    }
                    for (int i = 0; i < this.activity.getWorkflowDetails().getUsers().size(); i++) {
                        if (this.getFieldResponse().getOrder() == this.activity.getWorkflowDetails().getUsers().get(i).getOrder()) {
                            nationalID = this.activity.getWorkflowDetails().getUsers().get(i).getUserNID();
                            break;
                        }
                    }
                    if (isNationalIDAllowed && nationalID != null && !nationalID.isEmpty()) {
                        this.labelView.setText(this.activity.getString(StringIds.signatureLabel) + "\n (" + nationalID + ")\n - - - - - - - - - - - - - - - ");
                    } else {
                        this.labelView.setText(this.activity.getString(StringIds.signatureLabel) + "\n - - - - - - - - - - - - - - - ");
                    }
                    break;
                default:
                    // Other states build the same label as DRAFT for non-zero orders, except that
                    // there is no space before the opening parenthesis.
                    for (int i = 0; i < this.activity.getWorkflowDetails().getUsers().size(); i++) {
                        if (this.getFieldResponse().getOrder() == this.activity.getWorkflowDetails().getUsers().get(i).getOrder()) {
                            nationalID = this.activity.getWorkflowDetails().getUsers().get(i).getUserNID();
                            break;
                        }
                    }
                    if (isNationalIDAllowed && nationalID != null && !nationalID.isEmpty()) {
                        this.labelView.setText(this.activity.getString(StringIds.signatureLabel) + "\n(" + nationalID + ")\n - - - - - - - - - - - - - - - ");
                    } else {
                        this.labelView.setText(this.activity.getString(StringIds.signatureLabel) + "\n - - - - - - - - - - - - - - - ");
                    }
                    break;
            }
        }
    }

    @Override
    public void onClick(View v) {
        this.onViewClicked(v);
    }

    /**
     * A field that is not embedded just hides its handles. An embedded, signed field resets its
     * background instead.
     */
    @Override
    public void onScaleChanged() {
        if (!this.getFieldResponse().isEmbedded()) {
            this.getDragScaleManager().hideHandles();
        } else {
            this.resetBackground();
        }
    }

    /**
     * Replaces the cached entry for this field at the same index in each cache, so list order is
     * kept and each cache holds this widget's current response object after a move. The page cache
     * built by bindField matches by field name only. The document-id cache also matches the
     * document id.
     */
    @Override
    public void onPositionChanged() {
        int editIndex = -1;
        if (this.documentFields != null) {
            for (int i = 0; i < this.documentFields.getDigitalSignatures().size(); ++i) {
                if (this.fieldResponse.getFieldName().equalsIgnoreCase(this.documentFields.getDigitalSignatures().get(i).getFieldName())) {
                    editIndex = i;
                    break;
                }
            }
        }
        if (editIndex >= 0) {
            this.documentFields.getDigitalSignatures().remove(editIndex);
            this.documentFields.getDigitalSignatures().add(editIndex, (GetDocumentFieldsResponse.DigitalSignature) this.fieldResponse);
            this.activity.getFieldsByPageIndex().put(this.fieldResponse.getPackageIndex(), this.documentFields);
        }
        final GetDocumentFieldsResponse tempForPosition = this.activity.getFieldsByDocumentId().get(this.fieldResponse.getDocumentID());
        int localIndex = -1;
        if (tempForPosition != null && !tempForPosition.getDigitalSignatures().isEmpty()) {
            for (int j = 0; j < tempForPosition.getDigitalSignatures().size(); ++j) {
                if (tempForPosition.getDigitalSignatures().get(j).getFieldName().equalsIgnoreCase(this.fieldResponse.getFieldName()) && tempForPosition.getDigitalSignatures().get(j).getDocumentID().equalsIgnoreCase(this.fieldResponse.getDocumentID())) {
                    localIndex = j;
                    break;
                }
            }
        }
        if (localIndex >= 0) {
            this.activity.getFieldsByDocumentId().get(this.fieldResponse.getDocumentID()).getDigitalSignatures().remove(localIndex);
            this.activity.getFieldsByDocumentId().get(this.fieldResponse.getDocumentID()).getDigitalSignatures().add(localIndex, (GetDocumentFieldsResponse.DigitalSignature) this.fieldResponse);
        }
        // Every matching entry in the page-index cache is replaced in place. Each remove is
        // followed by an add at the same index, so the list size and the loop index stay aligned.
        final GetDocumentFieldsResponse pageDup = this.activity.getFieldsByPageIndex().get(this.getFieldResponse().getPackageIndex());
        for (int k = 0; k < pageDup.getDigitalSignatures().size(); ++k) {
            if (pageDup.getDigitalSignatures().get(k).getFieldName().equalsIgnoreCase(this.getFieldResponse().getFieldName()) && pageDup.getDigitalSignatures().get(k).getDocumentID().equalsIgnoreCase(this.getFieldResponse().getDocumentID())) {
                pageDup.getDigitalSignatures().remove(k);
                pageDup.getDigitalSignatures().add(k, (GetDocumentFieldsResponse.DigitalSignature) this.getFieldResponse());
            }
        }
    }

    /**
     * Tells whether the given level appears in the field's list of accepted levels, ignoring case.
     * For the list {"A", "B"}, "b" returns true. A null level or a null list returns false.
     */
    private boolean hasLevelOfAssurance(final String an) {
        final GetDocumentFieldsResponse.DigitalSignature ds = (GetDocumentFieldsResponse.DigitalSignature) this.getFieldResponse();
        if (an == null || ds.getListLevelOfAssurance() == null) {
            return false;
        }
        for (int i = 0; i < ds.getListLevelOfAssurance().length; ++i) {
            if (an.equalsIgnoreCase(ds.getListLevelOfAssurance()[i])) {
                return true;
            }
        }
        return false;
    }

    /**
     * Called back by ServerSelectDialog with a position in signingServers. If a legal notice is
     * required, it opens first and signing is not started here.
     */
    private void onServerSelected(final int index) {
        this.selectedServerIndex = index;
        if (this.legalNoticeRequired) {
            this.activity.openLegalNotice();
        } else {
            this.signWithSelectedServer();
        }
    }

    /**
     * Rebuilds the server list from the settings stored in Base64 under "signature_settings".
     * Servers with missing info, key location or provider are skipped. A "SERVER" key location
     * clears localKeySigning even when the server is not added. ADSS servers are added once if any
     * capacity level is accepted by this field. CSC servers are added if their own level is
     * accepted. No other provider or key location is added. For example, a single ADSS server with
     * no matching capacity leaves the list empty with localKeySigning false.
     */
    private void loadSigningServers() {
        this.localKeySigning = true;
        this.signingServers = new ArrayList<>();
        final SignatureSettingsResponse settings = (SignatureSettingsResponse) SdkUtils.deserializeFromBase64(AppSettings2.getString("signature_settings", ""));
        if (settings != null && settings.getSignature() != null && settings.getSignature().getSigningServers() != null) {
            for (int i = 0; i < settings.getSignature().getSigningServers().length; ++i) {
                final SignatureSettingsResponse.Info info = settings.getSignature().getSigningServers()[i].getInfo();
                if (info != null && info.getKeyLocation() != null && info.getProvider() != null) {
                    if (info.getKeyLocation().equalsIgnoreCase("SERVER")) {
                        this.localKeySigning = false;
                        if (info.getProvider().equalsIgnoreCase("ADSS_SERVER")) {
                            for (int j = 0; j < settings.getSignature().getSigningServers()[i].getCapacities().length; ++j) {
                                if (this.hasLevelOfAssurance(settings.getSignature().getSigningServers()[i].getCapacities()[j].getLevelOfAssurance())) {
                                    this.signingServers.add(settings.getSignature().getSigningServers()[i]);
                                    break;
                                }
                            }
                        } else if (info.getProvider().equalsIgnoreCase("CSC_SERVER") && this.hasLevelOfAssurance(info.getLevelOfAssurance())) {
                            this.signingServers.add(settings.getSignature().getSigningServers()[i]);
                        }
                    }
                }
            }
        }
    }

    /**
     * Needs a valid selectedServerIndex into signingServers. ADSS servers sign through
     * PackageSigner, which stashes the server. CSC servers ask the activity to fetch server info
     * by name. Any other provider does nothing.
     */
    public void signWithSelectedServer() {
        if (this.signingServers.get(this.selectedServerIndex).getInfo().getProvider().equals("ADSS_SERVER")) {
            this.launchPackageSigner();
        } else if (this.signingServers.get(this.selectedServerIndex).getInfo().getProvider().equals("CSC_SERVER")) {
            ((AbstractSigningActivity) this.activity).fetchSigningServerInfo(this.signingServers.get(this.selectedServerIndex).getInfo().getName());
        }
    }

    /**
     * The verification object is handed over through the ObjectStash singleton under
     * "key_verification_to_details", while the ids travel as intent extras.
     */
    public void openVerificationDetails() {
        ObjectStash.getInstance().put("key_verification_to_details", ((GetDocumentFieldsResponse.DigitalSignature) this.fieldResponse).getVerification());
        final Intent intent = new Intent(this.activity, VerificationDetail.class);
        intent.putExtra("package_id", this.activity.getWorkflowDetails().getPackageId());
        intent.putExtra("document_id", this.fieldResponse.getDocumentID());
        intent.putExtra("field_name", this.fieldResponse.getFieldName());
        this.activity.startActivity(intent);
    }

    /**
     * The checks run in order, and the first one that fails shows a message and returns. Hand
     * signatures skip all of them.
     */
    public void startSigning() {
        // Check if it is a hand signing
        if (((GetDocumentFieldsResponse.DigitalSignature) this.fieldResponse).isHandSignature()) {
            this.launchPackageSigner();
            return;
        }
        // The first accepted level decides whether this is an electronic signature. The list must
        // be non-null and non-empty, or this line throws.
        final String type = ((GetDocumentFieldsResponse.DigitalSignature) this.fieldResponse).getListLevelOfAssurance()[0];
        final boolean isElectronic = type.equals("ELECTRONIC_SIGNATURE");
        // The field becomes the activity's active selection before any check, so it stays selected
        // even when a check rejects the attempt.
        this.activity.setActiveView(this);
        this.activity.setSelectedField(this.fieldResponse);
        // An inactive order is ignored silently except in DRAFT, where a message is shown.
        if (!this.activity.isActiveOrder(this.fieldResponse.getOrder())) {
            if (this.activity.getPackageState() == DocumentState.DocumentStatus.DRAFT) {
                this.activity.showMessage(this.activity.getString(StringIds.orderNotActiveMessage));
            }
            return;
        }
        if (this.activity.getWorkflowDetails().getWorkflow().getWorkflowStatus().equalsIgnoreCase("DRAFT") && this.activity.getWorkflowDetails().getWorkflow().getWorkflowType().equalsIgnoreCase("INDIVIDUAL")) {
            DialogUtils.showErrorDialog(this.activity, this.activity.getString(StringIds.individualDraftMessage));
            return;
        }
        if (!this.activity.canSignNow(this.fieldResponse.getOrder())) {
            this.activity.showMessage(this.activity.getString(StringIds.cannotSignYetMessage));
            return;
        }
        if (this.activity.hasEmptyMandatoryInput(this.fieldResponse.getOrder(), this.fieldResponse.getDocumentID())) {
            if (this.activity.getWorkflowDetails().getWorkflow().getWorkflowStatus().equalsIgnoreCase("DRAFT")) {
                DialogUtils.showErrorDialog(this.activity, this.activity.getString(StringIds.draftMandatoryFieldsMessage));
            } else {
                DialogUtils.showErrorDialog(this.activity, this.activity.getString(StringIds.completeFieldsMessage));
            }
            return;
        }
        if (this.activity.hasInvalidMandatoryInput(this.fieldResponse.getOrder(), this.fieldResponse.getDocumentID())) {
            if (this.activity.getWorkflowDetails().getWorkflow().getWorkflowStatus().equalsIgnoreCase("DRAFT")) {
                DialogUtils.showErrorDialog(this.activity, this.activity.getString(StringIds.draftInvalidFieldsMessage));
            } else {
                DialogUtils.showErrorDialog(this.activity, this.activity.getString(StringIds.invalidFieldsMessage));
            }
            return;
        }
        if (this.activity.hasMandatoryUncheckedBox(this.fieldResponse.getOrder(), this.fieldResponse.getDocumentID())) {
            if (this.activity.getWorkflowDetails().getWorkflow().getWorkflowStatus().equalsIgnoreCase("DRAFT")) {
                DialogUtils.showErrorDialog(this.activity, this.activity.getString(StringIds.draftMandatoryFieldsMessage));
            } else {
                DialogUtils.showErrorDialog(this.activity, this.activity.getString(StringIds.completeFieldsMessage));
            }
            return;
        }
        // An unselected radio group always blocks signing, but the message is shown only outside
        // DRAFT.
        if (this.activity.hasUnselectedRadioGroup(this.fieldResponse.getOrder(), this.fieldResponse.getDocumentID())) {
            if (!this.activity.getWorkflowDetails().getWorkflow().getWorkflowStatus().equalsIgnoreCase("DRAFT")) {
                DialogUtils.showErrorDialog(this.activity, this.activity.getString(StringIds.completeFieldsMessage));
            }
            return;
        }
        if (this.activity.hasUnprocessedInitial(this.fieldResponse.getOrder(), this.fieldResponse.getDocumentID())) {
            if (this.activity.getWorkflowDetails().getWorkflow().getWorkflowStatus().equalsIgnoreCase("DRAFT")) {
                DialogUtils.showErrorDialog(this.activity, this.activity.getString(StringIds.draftInitialsPendingMessage));
            } else {
                DialogUtils.showErrorDialog(this.activity, this.activity.getString(StringIds.completeFieldsMessage));
            }
            return;
        }
        if (this.activity.hasUnprocessedInPerson(this.fieldResponse.getOrder(), this.fieldResponse.getDocumentID())) {
            if (this.activity.getWorkflowDetails().getWorkflow().getWorkflowStatus().equalsIgnoreCase("DRAFT")) {
                DialogUtils.showErrorDialog(this.activity, this.activity.getString(StringIds.draftInPersonPendingMessage));
            } else {
                DialogUtils.showErrorDialog(this.activity, this.activity.getString(StringIds.completeFieldsMessage));
            }
            return;
        }
        // Electronic signatures skip the check for other digital signatures that are still
        // pending.
        if (!isElectronic && this.activity.hasUnprocessedDigital(this.fieldResponse.getOrder(), this.fieldResponse.getDocumentID())) {
            if (this.activity.getWorkflowDetails().getWorkflow().getWorkflowStatus().equalsIgnoreCase("DRAFT")) {
                DialogUtils.showErrorDialog(this.activity, this.activity.getString(StringIds.draftSignaturesPendingMessage));
            } else {
                DialogUtils.showErrorDialog(this.activity, this.activity.getString(StringIds.completeFieldsMessage));
            }
            return;
        }
        if (!((GetDocumentFieldsResponse.DigitalSignature) this.fieldResponse).isHandSignature() && ((AbstractSigningActivity) this.activity).updateFieldState(this.fieldResponse.getOrder(), this.fieldResponse.getDocumentID(), true)) {
            if (this.activity.getPackageState() == DocumentState.DocumentStatus.DRAFT) {
                DialogUtils.showErrorDialog(this.activity, this.activity.getString(StringIds.draftSignaturesPendingMessage));
            } else {
                DialogUtils.showErrorDialog(this.activity, this.activity.getString(StringIds.signaturesPendingMessage));
            }
            return;
        }
        // Settings are checked in this order: present, design unchanged, status code 200
        // (otherwise the server's own message is shown), and then the user's role allowing
        // signing.
        if (this.activity.getSignatureSettings() == null) {
            DialogUtils.showErrorDialog(this.activity, this.activity.getString(StringIds.signatureSettingsMissingMessage));
        } else if (SignatureSettingsHolder.getInstance(this.activity, this.activity.getSignatureSettings()).isDesignChanged()) {
            DialogUtils.showErrorDialog(this.activity, this.activity.getString(StringIds.signatureSettingsInvalidMessage));
        } else if (this.activity.getSignatureSettings().getStatusCode() != 200) {
            DialogUtils.showErrorDialog(this.activity, this.activity.getSignatureSettings().getMessage());
        } else if (!AppSettings2.getUserRole(this.activity).getUserSetting().isSignDocumentsAllowed()) {
            this.activity.showMessage(this.activity.getString(StringIds.signingNotAllowedMessage));
        } else {
            // A legal notice is required when the active user's legal notice is enabled, the
            // workflow mode is set and is not "ONLY_ME", and this is not a hand signature.
            this.legalNoticeRequired = (this.activity.findActiveUser().getPermission().getLegalNotice() != null && this.activity.findActiveUser().getPermission().getLegalNotice().isEnabled() && this.activity.getWorkflowDetails().getWorkflow().getWorkflowMode() != null && !this.activity.getWorkflowDetails().getWorkflow().getWorkflowMode().equalsIgnoreCase("ONLY_ME") && !((GetDocumentFieldsResponse.DigitalSignature) this.fieldResponse).isHandSignature());
            if (isElectronic) {
                if (this.legalNoticeRequired) {
                    this.activity.openLegalNotice();
                } else {
                    this.launchPackageSigner();
                }
            } else {
                // With no qualifying server, the message depends on whether any server-side key
                // was configured. Two or more servers open a selection dialog. Exactly one server
                // is chosen as index 0 directly.
                this.loadSigningServers();
                if (this.signingServers.isEmpty()) {
                    if (this.localKeySigning) {
                        DialogUtils.showErrorDialog(this.activity, this.activity.getString(StringIds.signingNotAllowedMessage));
                    } else {
                        DialogUtils.showErrorDialog(this.activity, this.activity.getString(StringIds.noSigningServerMessage));
                    }
                } else if (this.signingServers.size() > 1) {
                    final ServerSelectDialog dialog = new ServerSelectDialog(this.activity, this.signingServers, this::onServerSelected);
                    dialog.show();
                } else if (this.legalNoticeRequired) {
                    this.selectedServerIndex = 0;
                    this.activity.openLegalNotice();
                } else {
                    this.selectedServerIndex = 0;
                    this.signWithSelectedServer();
                }
            }
        }
    }

    /**
     * Also reached from the hand-signature path and from signWithSelectedServer, so it sets the
     * active view and field itself. The result comes back to the activity under request code 1.
     */
    public void launchPackageSigner() {
        this.activity.setActiveView(this);
        this.activity.setSelectedField(this.fieldResponse);
        final Intent intent = new Intent(this.activity, PackageSigner.class);
        intent.putExtra("workflow_details", this.activity.getWorkflowDetails());
        intent.putExtra("document_fields", this.getFormFields());
        // The field type extra is "hand_signature" only for a DigitalSignature flagged as a hand
        // signature.
        intent.putExtra("field_type", (this.fieldResponse instanceof GetDocumentFieldsResponse.DigitalSignature && ((GetDocumentFieldsResponse.DigitalSignature) this.fieldResponse).isHandSignature()) ? "hand_signature" : "signature");
        intent.putExtra("field_response", this.fieldResponse);
        // requireNonNull throws NullPointerException when no user profile is stored, so the signer
        // is never launched without a mobile number.
        intent.putExtra("mobile_number", Objects.requireNonNull(AppSettings2.getUserProfile(this.activity)).getGeneral().getMobileNumber());
        intent.putExtra("document_id", this.fieldResponse.getDocumentID());
        if (this.selectedServerIndex != -1) {
            // The chosen server travels through ObjectStash and not the intent, and only when an
            // index has been set.
            ObjectStash.getInstance().put("selected_signing_server", this.signingServers.get(this.selectedServerIndex));
        }
        intent.putExtra("package_status", this.activity.getPackageState());
        intent.putExtra("logged_in_user_role", this.activity.getSigningOrder2());
        intent.putExtra("key_form_fields_edited", this.activity.isFormFieldEdited());
        intent.putExtra("key_logged_in_user_object", this.activity.getCurrentUser());
        this.activity.startActivityForResult(intent, 1);
    }

    @Override
    public void onViewClicked(View view) {
        // Taps are ignored while the widget is not active. Unprocessed fields start signing,
        // signed fields open verification details, and any other status does nothing.
        if (this.isActive()) {
            switch (((GetDocumentFieldsResponse.DigitalSignature) this.fieldResponse).getProcessStatus()) {
                case "UN_PROCESSED":
                    this.startSigning();
                    break;
                case "SIGNED":
                    this.openVerificationDetails();
                    break;
            }
        }
    }
}
