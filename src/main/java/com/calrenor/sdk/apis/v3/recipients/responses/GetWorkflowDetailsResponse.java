/*
 * Maps the JSON for one workflow package, read by Gson into a tree of nested classes. Package
 * metadata sits at the top, followed by the documents, the recipients with their security,
 * permission and reminder settings, and the workflow's own settings. Data flows from the payload
 * into fields that are reached through getters; a few setters let callers adjust status, order,
 * flags and recipient details after parsing. Every class declared here implements Serializable, so
 * the whole tree can go through Java serialization, and getUserType is the only method that
 * derives a value rather than returning a field.
 */
package com.calrenor.sdk.apis.v3.recipients.responses;

import android.text.TextUtils;

import com.google.gson.annotations.SerializedName;
import com.calrenor.sdk.apis.Response;
import com.calrenor.sdk.apis.v3.common.SmsOtp;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class GetWorkflowDetailsResponse extends Response implements Serializable {

    /**
     * Final and created empty, so a payload without "documents" leaves an empty list. getDocuments
     * hands out this same list object, so changes made through it alter the response.
     */
    private final ArrayList<Documents> documents = new ArrayList<>();

    private String folder;

    /**
     * At this top level the "gatekeeper" key is read as a boolean, while each Users entry reads a
     * key of the same name into a String.
     */
    @SerializedName("gatekeeper")
    private boolean gateKeeper;

    @SerializedName("modified_on")
    private String modifiedOn;

    /**
     * nextSigner is a single string, while "next_signer_email" is an array of NextSigner objects
     * that carry both email and name. The two keys are read independently, and nothing here
     * reconciles them.
     */
    @SerializedName("next_signer")
    private String nextSigner;
    @SerializedName("next_signer_email")
    private NextSigner[] nextSignerEmail;
    @SerializedName("owner_name")
    private String ownerName;

    @SerializedName("package_id")
    private String packageId;

    @SerializedName("package_name")
    private String packageName;

    @SerializedName("package_owner")
    private String packageOwner;

    @SerializedName("package_status")
    private String packageStatus;

    @SerializedName("uploaded_on")
    private String uploadedOn;

    /**
     * Like documents, this list is final and initialized empty, so a missing key leaves an empty
     * list rather than null. getUsers returns this live list.
     */
    private final ArrayList<Users> users = new ArrayList<>();

    private Workflow workflow;

    public List<Documents> getDocuments() {
        return documents;
    }

    public String getFolder() {
        return folder;
    }

    public String getModifiedOn() {
        return modifiedOn;
    }

    public String getNextSigner() {
        return nextSigner;
    }

    public NextSigner[] getNextSignerEmail() {
        return nextSignerEmail;
    }

    public String getOwnerName() {
        return ownerName;
    }

    public String getPackageId() {
        return packageId;
    }

    public String getPackageName() {
        return packageName;
    }

    public String getPackageOwner() {
        return packageOwner;
    }

    public String getPackageStatus() {
        return packageStatus;
    }

    public String getUploadedOn() {
        return uploadedOn;
    }

    public List<Users> getUsers() {
        return users;
    }

    public Workflow getWorkflow() {
        return workflow;
    }

    public boolean isGateKeeper() {
        return gateKeeper;
    }

    public void setGateKeeper(boolean gateKeeper) {
        this.gateKeeper = gateKeeper;
    }

    public void setPackageStatus(String packageStatus) {
        this.packageStatus = packageStatus;
    }


    /**
     * One document in the package. Height, width and page count are primitives that read as 0 when
     * their keys are missing. The order is a String that is never parsed here, so compare it
     * numerically only after parsing: as text, "10" sorts before "9".
     */
    public static class Documents implements Serializable {
        private Certify certify;

        @SerializedName("document_height")
        private int documentHeight;

        @SerializedName("document_id")
        private String documentId;

        @SerializedName("document_name")
        private String documentName;

        @SerializedName("document_order")
        private String documentOrder;

        @SerializedName("document_pages")
        private int documentPages;

        @SerializedName("document_width")
        private int documentWidth;

        @SerializedName("form_fields")
        private boolean formFields;

        /**
         * A boxed Boolean rather than boolean, so an absent key stays null and callers can tell
         * "unknown" from false. Unboxing it in a condition without a null check throws a
         * NullPointerException.
         */
        @SerializedName("has_signed_signature_fields")
        private Boolean hasSignedSignatureFields;

        /**
         * Exposed through isFormLocked, whose name differs from the "lock_form_fields" key.
         */
        @SerializedName("lock_form_fields")
        private boolean lockFormFields;

        private boolean locked;

        /**
         * The same Template type is the element type of the list in GetTemplateResponse.
         */
        private Template template;

        public Certify getCertify() {
            return certify;
        }

        public int getDocumentHeight() {
            return documentHeight;
        }

        public String getDocumentId() {
            return documentId;
        }

        public String getDocumentName() {
            return documentName;
        }

        public String getDocumentOrder() {
            return documentOrder;
        }

        public int getDocumentPages() {
            return documentPages;
        }

        public int getDocumentWidth() {
            return documentWidth;
        }

        public Template getTemplate() {
            return template;
        }

        public Boolean hasSignedSignatureFields() {
            return hasSignedSignatureFields;
        }

        public boolean isFormFields() {
            return formFields;
        }

        public boolean isFormLocked() {
            return lockFormFields;
        }

        public boolean isLocked() {
            return locked;
        }

        public void setDocumentOrder(String documentOrder) {
            this.documentOrder = documentOrder;
        }

        public void setFormFields(boolean formFields) {
            this.formFields = formFields;
        }

        public void setHasSignedSignatureFields(Boolean hasSignedSignatureFields) {
            this.hasSignedSignatureFields = hasSignedSignatureFields;
        }

        public void setLocked(boolean locked) {
            this.locked = locked;
        }

        /**
         * Certification settings: getPermission returns the "default_permission" value, and
         * allowedPermissions holds the array from the payload. Nothing here ties the default to
         * one of the allowed entries.
         */
        public static class Certify implements Serializable{
            @SerializedName("allowed_permissions")
            private String[] allowedPermissions;
            @SerializedName("default_permission")
            private String defaultPermission;
            private boolean enabled;

            public String[] getAllowedPermissions() {
                return allowedPermissions;
            }

            public String getPermission() {
                return defaultPermission;
            }

            public boolean isEnabled() {
                return enabled;
            }
        }

        /**
         * A template reference attached to a document; readOnly defaults to false when its key is
         * missing.
         */
        public static class Template implements Serializable{
            @SerializedName("read_only")
            private boolean readOnly;
            @SerializedName("template_id")
            private String templateId;
            @SerializedName("template_name")
            private String templateName;

            public String getTemplateId() {
                return templateId;
            }

            public String getTemplateName() {
                return templateName;
            }

            public boolean isReadOnly() {
                return readOnly;
            }
        }

    }


    /**
     * An element of the "next_signer_email" array; each entry pairs a signer's email with a
     * display name.
     */
    public static class NextSigner implements Serializable {
        @SerializedName("user_email")
        private String userEmail;

        @SerializedName("user_name")
        private String userName;

        public String getUserEmail() {
            return userEmail;
        }

        public String getUserName() {
            return userName;
        }
    }


    /**
     * One recipient of the workflow, classified by getUserType as a group, a placeholder or a
     * user. It also carries the recipient's ordering, processing status, and per-recipient
     * security, permission and reminder blocks, each of which is null when its key is absent.
     */
    public static class Users implements Serializable {

        private Authentications authentications;

        private String delegator;

        @SerializedName("email_language_code")
        private String emailLanguageCode;

        /**
         * The "gatekeeper" key at this level is read into a String, unlike the boolean of the same
         * name at the top of the response.
         */
        @SerializedName("gatekeeper")
        private String gateKeeperEmail;

        /**
         * Gson leaves this null when the key is absent. setGroupMembers stores the caller's array
         * reference as is, so later changes to that array show here.
         */
        @SerializedName("group_members")
        private String[] groupMembers;

        @SerializedName("group_name")
        private String groupName;
        @SerializedName("guest_user")
        private boolean guestUser;

        /**
         * order and signingOrder come from two separate keys and both default to 0 when missing;
         * nothing here derives one from the other.
         */
        private int order;

        private Permissions permission;


        private String placeholder;

        @SerializedName("process_status")
        private String processStatus;

        @SerializedName("processed_as")
        private String processedAs;

        @SerializedName("processed_by")
        private String processedBy;

        @SerializedName("processed_on")
        private String processedOn;

        private Reminder reminder;

        private String role;

        @SerializedName("signing_order")
        private int signingOrder;

        @SerializedName("user_email")
        private String userEmail;

        @SerializedName("user_name")
        private String userName;

        /**
         * Accessed through getUserNID and setUserNID, while the JSON key stays "user_national_id".
         */
        @SerializedName("user_national_id")
        private String userNationalId;

        public Authentications getAuthentications() {
            return authentications;
        }

        public String getDelegator() {
            return delegator;
        }

        public String getEmailLanguageCode() {
            return emailLanguageCode;
        }

        public String getGateKeeperEmail() {
            return gateKeeperEmail;
        }

        public String[] getGroupMembers() {
            return groupMembers;
        }

        public String getGroupName() {
            return groupName;
        }

        public int getOrder() {
            return order;
        }

        public Permissions getPermission() {
            return permission;
        }

        public String getPlaceholder() {
            return placeholder;
        }

        public String getProcessStatus() {
            return processStatus;
        }

        public String getProcessedAs() {
            return processedAs;
        }

        public String getProcessedBy() {
            return processedBy;
        }

        public String getProcessedOn() {
            return processedOn;
        }

        public Reminder getReminder() {
            return reminder;
        }

        public String getRole() {
            return role;
        }

        public int getSigningOrder() {
            return signingOrder;
        }

        public String getUserEmail() {
            return userEmail;
        }

        public String getUserNID() {
            return userNationalId;
        }

        public String getUserName() {
            return userName;
        }

        public boolean isGuestUser() {
            return guestUser;
        }

        public void setEmailLanguageCode(String emailLanguageCode) {
            this.emailLanguageCode = emailLanguageCode;
        }

        public void setGateKeeperEmail(String gateKeeperEmail) {
            this.gateKeeperEmail = gateKeeperEmail;
        }

        public void setGroupMembers(String[] groupMembers) {
            this.groupMembers = groupMembers;
        }

        public void setGroupName(String groupName) {
            this.groupName = groupName;
        }

        public void setGuestUser(boolean guestUser) {
            this.guestUser = guestUser;
        }

        public void setOrder(int order) {
            this.order = order;
        }

        public void setPlaceholder(String placeholder) {
            this.placeholder = placeholder;
        }

        public void setProcessStatus(String processStatus) {
            this.processStatus = processStatus;
        }

        public void setRole(String role) {
            this.role = role;
        }

        public void setSigningOrder(int signingOrder) {
            this.signingOrder = signingOrder;
        }

        public void setUserEmail(String userEmail) {
            this.userEmail = userEmail;
        }

        public void setUserNID(String userNationalId) {
            this.userNationalId = userNationalId;
        }

        public void setUserName(String userName) {
            this.userName = userName;
        }

        /**
         * Picks the recipient kind by precedence: a non-empty groupName wins, then a non-empty
         * placeholder, and otherwise "user". TextUtils.isEmpty treats null and "" alike, so a
         * groupName of "" with a placeholder of "Signer 1" gives "placeholder", and both null
         * gives "user". TextUtils is an Android framework class, so plain JVM unit tests need the
         * Android runtime or a stub for it.
         */
        public String getUserType() {
            if (!TextUtils.isEmpty(groupName)) {
                return "group";
            }
            if (!TextUtils.isEmpty(placeholder)) {
                return "placeholder";
            }
            return "user";
        }

        /**
         * Has the same JSON shape as the security blocks in UpdateWorkflowSecurityAccessRequest
         * but uses its own nested types with getters only. A parsed block therefore can't be
         * passed where the request types are expected, and its values must be copied field by
         * field.
         */
        public static class Authentications implements Serializable {
            @SerializedName("access_duration")
            private AccessDuration accessDuration;
            private Authentication authentication;

            @SerializedName("authentication_signing")
            private Authentication authenticationSigning;

            public AccessDuration getAccessDuration() {
                return accessDuration;
            }

            public Authentication getAuthentication() {
                return authentication;
            }

            public Authentication getAuthenticationSigning() {
                return authenticationSigning;
            }

            /**
             * Beyond what the request side sends, each window here also carries an accessible
             * flag, read from the payload and false when absent.
             */
            public static class AccessDuration implements Serializable {
                @SerializedName("duration_by_date")
                private DurationByDate durationByDate;

                @SerializedName("duration_by_days")
                private DurationByDays durationByDays;
                private boolean enabled;

                public DurationByDate getDurationByDate() {
                    return durationByDate;
                }

                public DurationByDays getDurationByDays() {
                    return durationByDays;
                }

                public boolean isEnabled() {
                    return enabled;
                }

                public static class DurationByDays implements Serializable {
                    private boolean accessible;
                    private Duration duration;
                    private boolean enabled;

                    public Duration getDuration() {
                        return duration;
                    }

                    public boolean isAccessible() {
                        return accessible;
                    }

                    public boolean isEnabled() {
                        return enabled;
                    }

                    /**
                     * Distinct from DurationByDate.Duration despite the shared name; the day count
                     * stays a String exactly as received.
                     */
                    public static class Duration implements Serializable {
                        @SerializedName("total_days")
                        private String totalDays;

                        public String getTotalDays() {
                            return totalDays;
                        }
                    }
                }

                public static class DurationByDate implements Serializable {
                    private boolean accessible;
                    private Duration duration;
                    private boolean enabled;

                    public Duration getDuration() {
                        return duration;
                    }

                    public boolean isAccessible() {
                        return accessible;
                    }

                    public boolean isEnabled() {
                        return enabled;
                    }

                    /**
                     * Start and end are kept as the strings received; no date parsing happens in
                     * this class.
                     */
                    public static class Duration implements Serializable {
                        @SerializedName("end_date_time")
                        private String endDateTime;

                        @SerializedName("start_date_time")
                        private String startDateTime;

                        public String getEndDateTime() {
                            return endDateTime;
                        }

                        public String getStartDateTime() {
                            return startDateTime;
                        }
                    }
                }

            }

            /**
             * smsOtp is the imported com.calrenor.sdk.apis.v3.common.SmsOtp, not a nested class.
             */
            public static class Authentication implements Serializable {

                private boolean enabled;
                private Password password;

                @SerializedName("sms_otp")
                private SmsOtp smsOtp;

                public Password getPassword() {
                    return password;
                }

                public SmsOtp getSmsOtp() {
                    return smsOtp;
                }

                public boolean isEnabled() {
                    return enabled;
                }

                /**
                 * This password block exposes only its enabled flag. Gson ignores keys with no
                 * matching field, so no password text is read into it.
                 */
                public static class Password implements Serializable {
                    private boolean enabled;


                    public boolean isEnabled() {
                        return enabled;
                    }
                }
            }

        }

        /**
         * Per-recipient permissions as returned, with read-only flags. Unlike the request-side
         * Permissions, its legal notice lists the allowed notices and a default instead of
         * carrying a single name.
         */
        public static class Permissions implements Serializable {
            @SerializedName("add_attachment")
            private boolean addAttachment;

            @SerializedName("add_text")
            private boolean addText;
            @SerializedName("change_recipients")
            private boolean changeRecipients;

            private boolean download;

            @SerializedName("legal_notice")
            private LegalNotice legalNotice;
            private boolean print;

            public LegalNotice getLegalNotice() {
                return legalNotice;
            }

            public boolean isAddAttachment() {
                return addAttachment;
            }

            public boolean isAddText() {
                return addText;
            }

            public boolean isChangeRecipients() {
                return changeRecipients;
            }

            public boolean isDownload() {
                return download;
            }

            public boolean isPrint() {
                return print;
            }

            /**
             * allowedNotices is the payload array and is null if the key is absent. defaultNotice
             * is a separate object, not an index into that array, and nothing here checks that it
             * appears there.
             */
            public static class LegalNotice implements Serializable {

                @SerializedName("allowed_notices")
                private AllowedNotice[] allowedNotices;

                @SerializedName("default_notice")
                private DefaultNotice defaultNotice;
                private boolean enabled;

                public AllowedNotice[] getAllowedNotices() {
                    return allowedNotices;
                }

                public DefaultNotice getDefaultNotice() {
                    return defaultNotice;
                }

                public boolean isEnabled() {
                    return enabled;
                }

                /**
                 * legalNoticeHtml holds the notice body as received; this class neither renders
                 * nor converts it.
                 */
                public static class DefaultNotice implements Serializable {



                    @SerializedName("legal_notice_html")
                    private String legalNoticeHtml;

                    @SerializedName("legal_notice_id")
                    private String legalNoticeId;

                    @SerializedName("legal_notice_name")
                    private String legalNoticeName;


                    public String getLegalNoticeHtml() {
                        return legalNoticeHtml;
                    }

                    public String getLegalNoticeId() {
                        return legalNoticeId;
                    }

                    public String getLegalNoticeName() {
                        return legalNoticeName;
                    }
                }

                /**
                 * Has the same three keys as DefaultNotice but is a separate class, so the two
                 * can't be assigned to each other even though their fields match.
                 */
                public static class AllowedNotice implements Serializable {
                    @SerializedName("legal_notice_html")
                    private String legalNoticeHtml;

                    @SerializedName("legal_notice_id")
                    private String legalNoticeId;

                    @SerializedName("legal_notice_name")
                    private String legalNoticeName;
                    public String getLegalNoticeHtml() {
                        return legalNoticeHtml;
                    }

                    public String getLegalNoticeId() {
                        return legalNoticeId;
                    }

                    public String getLegalNoticeName() {
                        return legalNoticeName;
                    }
                }
            }
        }

        /**
         * Reminder settings: remindAfter is an int taken as given, 0 when the key is missing, and
         * the Repeat object adds the follow-up reminders.
         */
        public static class Reminder implements Serializable{

            private boolean enabled;

            @SerializedName("remind_after")
            private int remindAfter;

            private Repeat repeat;

            public int getRemindAfter() {
                return remindAfter;
            }

            public Repeat getRepeat() {
                return repeat;
            }

            public boolean isEnabled() {
                return enabled;
            }

            /**
             * keepRemindingAfter and totalReminders are ints that default to 0. Because enabled is
             * a separate flag, a Repeat with enabled false may still hold nonzero counts from the
             * payload.
             */
            public static class Repeat implements Serializable {
                private boolean enabled;

                @SerializedName("keep_reminding_after")
                private int keepRemindingAfter;

                @SerializedName("total_reminders")
                private int totalReminders;

                public int getKeepRemindingAfter() {
                    return keepRemindingAfter;
                }

                public int getTotalReminders() {
                    return totalReminders;
                }

                public boolean isEnabled() {
                    return enabled;
                }
            }
        }

    }

    /**
     * Workflow-wide settings; message and workflowMode have setters so callers can change them
     * after parsing, while status and type can only be read.
     */
    public static class Workflow implements Serializable{
        @SerializedName("continue_on_decline")
        private boolean continueOnDecline;

        private String message;

        /**
         * Null when "post_process" is missing, so callers of getPostProcess must check for null
         * before reading its flags.
         */
        @SerializedName("post_process")
        private PostProcess postProcess;

        @SerializedName("workflow_mode")
        private String workflowMode;

        @SerializedName("workflow_status")
        private String workflowStatus;

        @SerializedName("workflow_type")
        private String workflowType;

        public boolean isContinueOnDecline() {
            return continueOnDecline;
        }

        public String getMessage() {
            return message;
        }

        public PostProcess getPostProcess() {
            return postProcess;
        }

        public String getWorkflowMode() {
            return workflowMode;
        }

        public String getWorkflowStatus() {
            return workflowStatus;
        }

        public void setMessage(String message) {
            this.message = message;
        }

        public void setWorkflowMode(String workflowMode) {
            this.workflowMode = workflowMode;
        }

        public String getWorkflowType() {
            return workflowType;
        }

        /**
         * Post-processing settings: contacts is the payload's string array and is null if absent,
         * while the dropbox, googleDrive and enabled flags default to false.
         */
        public static class PostProcess implements Serializable{
            private String[] contacts;

            private boolean dropbox;

            private boolean enabled;

            @SerializedName("google_drive")
            private boolean googleDrive;

            private String message;

            public String[] getContacts() {
                return contacts;
            }

            public String getMessage() {
                return message;
            }

            public boolean isDropbox() {
                return dropbox;
            }

            public boolean isEnabled() {
                return enabled;
            }

            public boolean isGoogleDrive() {
                return googleDrive;
            }
        }

    }
}
