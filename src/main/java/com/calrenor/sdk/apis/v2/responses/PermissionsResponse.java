/*
 * Gson model of a permissions reply. It holds two boolean access requirements (password and SMS
 * OTP), string settings for download, print, adding text and adding attachments, a mobile number,
 * a legal notice in plain and HTML form, and an optional access window in a nested object. Methods
 * only read or write single fields.
 */
package com.calrenor.sdk.apis.v2.responses;

import com.google.gson.annotations.SerializedName;
import com.calrenor.sdk.apis.Response;

public class PermissionsResponse extends Response {
    /**
     * Booleans default to false when the key is missing, so an absent flag reads the same as an
     * explicit false.
     */
    @SerializedName("access_password")
    private boolean accessPassword;
    @SerializedName("access_sms_otp")
    private boolean accessSmsOtp;
    /**
     * download and print are strings, not booleans, and are returned exactly as received.
     */
    private String download;
    private String print;
    @SerializedName("add_text")
    private String addText;
    @SerializedName("add_attachment")
    private String addAttachment;
    @SerializedName("mobile_number")
    private String mobileNumber;
    @SerializedName("legal_notice")
    private String legalNotice;
    @SerializedName("legal_notice_html")
    private String legalNoticeHtml;

    /**
     * Null when the reply has no "access_duration" object, so callers must check it before reading
     * the start or end.
     */
    @SerializedName("access_duration")
    private AccessDuration accessDuration;

    public AccessDuration getAccessDuration() {
        return accessDuration;
    }

    /**
     * Boolean getter with a get prefix rather than is; returns false when "access_password" was
     * absent.
     */
    public boolean getAccessPassword() {
        return accessPassword;
    }

    public boolean getAccessSmsOtp() {
        return accessSmsOtp;
    }

    public String getAddAttachment() {
        return addAttachment;
    }

    public String getAddText() {
        return addText;
    }

    public String getDownload() {
        return download;
    }

    public String getLegalNotice() {
        return legalNotice;
    }

    public String getLegalNoticeHtml() {
        return legalNoticeHtml;
    }

    public String getMobileNumber() {
        return mobileNumber;
    }

    public String getPrint() {
        return print;
    }

    public void setAccessDuration(AccessDuration accessDuration) {
        this.accessDuration = accessDuration;
    }

    public void setAccessPassword(boolean accessPassword) {
        this.accessPassword = accessPassword;
    }

    public void setAccessSmsOtp(boolean accessSmsOtp) {
        this.accessSmsOtp = accessSmsOtp;
    }

    public void setAddAttachment(String addAttachment) {
        this.addAttachment = addAttachment;
    }

    public void setAddText(String addText) {
        this.addText = addText;
    }

    public void setDownload(String download) {
        this.download = download;
    }

    public void setLegalNotice(String legalNotice) {
        this.legalNotice = legalNotice;
    }

    public void setLegalNoticeHtml(String legalNoticeHtml) {
        this.legalNoticeHtml = legalNoticeHtml;
    }

    public void setMobileNumber(String mobileNumber) {
        this.mobileNumber = mobileNumber;
    }

    public void setPrint(String print) {
        this.print = print;
    }

    /**
     * Bounds of the access window, stored as raw strings from "start_date_time" and
     * "end_date_time"; nothing here parses them or checks that the start comes before the end.
     */
    public static class AccessDuration {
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

        public void setEndDateTime(String endDateTime) {
            this.endDateTime = endDateTime;
        }

        public void setStartDateTime(String startDateTime) {
            this.startDateTime = startDateTime;
        }
    }
}
