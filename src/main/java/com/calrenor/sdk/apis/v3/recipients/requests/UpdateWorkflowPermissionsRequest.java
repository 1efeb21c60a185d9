/*
 * Describes the JSON body for changing what a workflow's recipients may do, written by Gson
 * through the @SerializedName keys. A caller fills a Permissions object, optionally attaches a
 * LegalNotice to it, then sets it and the apply-to-all flag on the outer request. The classes
 * share no state and need no call order beyond building the tree before it is serialized. Every
 * type here implements Serializable, so the whole tree can also go through Java serialization.
 */
package com.calrenor.sdk.apis.v3.recipients.requests;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class UpdateWorkflowPermissionsRequest implements Serializable {

    /**
     * Because this is a primitive, it defaults to false and Gson writes it on every serialization;
     * leaving it unset sends "apply_to_all": false rather than omitting the key.
     */
    @SerializedName("apply_to_all")
    private boolean applyToAll;

    /**
     * Starts null, and Gson's default configuration skips null fields, so a request built without
     * setPermissions carries no "permissions" key at all.
     */
    private Permissions permissions;

    public Permissions getPermissions() {
        return permissions;
    }

    public boolean isApplyToAll() {
        return applyToAll;
    }

    public void setApplyToAll(boolean applyToAll) {
        this.applyToAll = applyToAll;
    }

    public void setPermissions(Permissions permissions) {
        this.permissions = permissions;
    }

    /**
     * Each of the five flags is a primitive, so an untouched instance sends every permission as
     * false; set each flag you mean to grant.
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

        public boolean getChangeRecipients() {
            return changeRecipients;
        }

        public LegalNotice getLegalNotice() {
            return legalNotice;
        }

        public boolean isAddAttachment() {
            return addAttachment;
        }

        public boolean isAddText() {
            return addText;
        }

        public boolean isDownload() {
            return download;
        }

        public boolean isPrint() {
            return print;
        }

        public void setAddAttachment(boolean addAttachment) {
            this.addAttachment = addAttachment;
        }

        public void setAddText(boolean addText) {
            this.addText = addText;
        }

        public void setChangeRecipients(boolean changeRecipients) {
            this.changeRecipients = changeRecipients;
        }

        public void setDownload(boolean download) {
            this.download = download;
        }

        public void setLegalNotice(LegalNotice legalNotice) {
            this.legalNotice = legalNotice;
        }

        public void setPrint(boolean print) {
            this.print = print;
        }

        /**
         * Written under "legal_notice" only when set on Permissions; it carries an on/off flag and
         * the notice name as a plain string, and the name is not looked up or checked here.
         */
        public static class LegalNotice implements Serializable {
            private boolean enabled;

            @SerializedName("legal_notice_name")
            private String legalNoticeName;

            public String getLegalNoticeName() {
                return legalNoticeName;
            }

            public boolean isEnabled() {
                return enabled;
            }

            public void setEnabled(boolean enabled) {
                this.enabled = enabled;
            }

            public void setLegalNoticeName(String legalNoticeName) {
                this.legalNoticeName = legalNoticeName;
            }
        }
    }
}
