/*
 * Maps the app's layout ids to the names SDK code uses. Most names are camelCase forms of the
 * layout file name, for example contactList for contact_list. A few, such as recipient_row and
 * spinner_role_item, keep the file name. Each constant equals the R.layout id it is set from.
 * Adding a layout for SDK code needs both the resource and a constant here.
 */
package com.calrenor.sdk;

import com.sh80.R;

/**
 * Resource ids of the SDK's layouts, pointing at the app's R.
 */
public final class LayoutIds {

    /**
     * Private, so no instance is made outside the class.
     */
    private LayoutIds() {
    }

    /**
     * Activity screens come first; the dialog_ layouts follow, and the dialogs' own views are
     * defined in those resources.
     */
    public static final int activityLibrary = R.layout.activity_library;
    public static final int activityOauthConsent = R.layout.activity_oauth_consent;
    public static final int activityOneDrive = R.layout.activity_one_drive;
    public static final int activityPackageSigner = R.layout.activity_package_signer;
    public static final int activitySecurityAccess = R.layout.activity_security_access;
    public static final int activityWorkflowSelector = R.layout.activity_workflow_selector;
    public static final int bulkPackageSignerLayout = R.layout.bulk_package_signer_layout;
    public static final int bulkSignatureEditor = R.layout.bulk_signature_editor;
    public static final int confirmCancelActionBar = R.layout.confirm_cancel_action_bar;
    public static final int contactList = R.layout.contact_list;
    public static final int contactRowLayout = R.layout.contact_row_layout;
    public static final int dialogAddContact = R.layout.dialog_add_contact;
    public static final int dialogAddRecipient = R.layout.dialog_add_recipient;
    public static final int dialogApproveDocument = R.layout.dialog_approve_document;
    public static final int dialogDownloadProgress = R.layout.dialog_download_progress;
    public static final int dialogRenameDocument = R.layout.dialog_rename_document;
    public static final int dialogServerSelect = R.layout.dialog_server_select;
    public static final int dialogSignatureOtp = R.layout.dialog_signature_otp;
    public static final int dialogWorkflowMessage = R.layout.dialog_workflow_message;
    /**
     * documentPage and document_page, a few lines below, hold the same id, R.layout.document_page,
     * so both names inflate the same page layout.
     */
    public static final int documentPage = R.layout.document_page;
    public static final int documentRowLayout = R.layout.document_row_layout;
    public static final int documentSpinnerLayout = R.layout.document_spinner_layout;
    public static final int document_page = R.layout.document_page;
    public static final int dropDownItem = R.layout.drop_down_item;
    public static final int dropboxFileRowLayout = R.layout.dropbox_file_row_layout;
    public static final int emailLanguage = R.layout.email_language;
    public static final int fieldPanel = R.layout.field_panel;
    public static final int fieldRow = R.layout.field_row;
    public static final int fieldTypeDialog = R.layout.field_type_dialog;
    public static final int fragmentDocumentPage = R.layout.fragment_document_page;
    public static final int fragmentGroupList = R.layout.fragment_group_list;
    public static final int fragmentLibraryDocuments = R.layout.fragment_library_documents;
    public static final int fragmentTemplates = R.layout.fragment_templates;
    public static final int groupList = R.layout.group_list;
    public static final int groupMemberList = R.layout.group_member_list;
    public static final int groupRowLayout = R.layout.group_row_layout;
    public static final int iconTextRowLayout = R.layout.icon_text_row_layout;
    public static final int itemSignatureType = R.layout.item_signature_type;
    public static final int layoutTemplates = R.layout.layout_templates;
    public static final int layoutVerificationDetail = R.layout.layout_verification_detail;
    public static final int layoutVerificationItem = R.layout.layout_verification_item;
    public static final int layoutVerificationList = R.layout.layout_verification_list;
    public static final int legalNotice = R.layout.legal_notice;
    public static final int otpDialog = R.layout.otp_dialog;
    public static final int packageListItem = R.layout.package_list_item;
    public static final int recipient_row = R.layout.recipient_row;
    public static final int spinnerItem = R.layout.spinner_item;
    public static final int spinner_role_item = R.layout.spinner_role_item;
    public static final int templateRow = R.layout.template_row;
    public static final int textSpinnerLayout = R.layout.text_spinner_layout;
    /**
     * These three break the alphabetical order of the list; order has no effect, because each
     * constant is set on its own.
     */
    public static final int bulkSigning = R.layout.bulk_signing;
    public static final int dialogPackageSign = R.layout.dialog_package_sign;
    public static final int signaturePreview = R.layout.signature_preview;
}
