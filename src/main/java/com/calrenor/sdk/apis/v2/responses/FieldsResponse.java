/*
 * Holds the Gson-mapped body of a fields reply as four lists of placed items: signature fields,
 * initials, in-person signatures and form fields, each read from its snake_case JSON key. Every
 * nested class is a plain data holder. Its members carry a page number, an x/y position, a width,
 * a height, an order and a type, plus data for that kind, such as process status, reason or a
 * verification record. No method does more than read or write one field, so no call order matters,
 * and instances share no state beyond the lists this object holds. Gson fills the fields directly
 * by reflection and does not need any of the setters.
 */
package com.calrenor.sdk.apis.v2.responses;

import com.google.gson.annotations.SerializedName;
import com.calrenor.sdk.apis.Response;
import com.calrenor.sdk.apis.v3.documents.responses.VerificationResponse;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * Implementing Serializable lets a whole reply and its nested items be written with Java
 * serialization, which needs each list element type to be Serializable too, as all four nested
 * list types here are.
 */
public class FieldsResponse extends Response implements Serializable {

    /**
     * Each list starts as an empty ArrayList, so when the JSON omits "signature_fields" the getter
     * returns an empty list rather than null; a setter can still replace it with any list,
     * including null.
     */
    @SerializedName("signature_fields")
    private List<SignatureField> signatureFields = new ArrayList<>();
    /**
     * No SerializedName is needed here because the JSON key "initials" matches the field name,
     * which Gson uses by default.
     */
    private List<Initial> initials = new ArrayList<>();
    @SerializedName("in_persons")
    private List<InPerson> inPersons = new ArrayList<>();
    @SerializedName("form_fields")
    private List<FormField> formFields = new ArrayList<>();

    /**
     * Returns the stored list itself, not a copy, so adding or removing entries changes this
     * response; the same holds for the other three list getters.
     */
    public List<FormField> getFormFields() {
        return formFields;
    }

    public List<InPerson> getInPersons() {
        return inPersons;
    }

    public List<Initial> getInitials() {
        return initials;
    }

    public List<SignatureField> getSignatureFields() {
        return signatureFields;
    }

    /**
     * Stores the caller's list by reference, so later changes made through that list show through
     * getFormFields.
     */
    public void setFormFields(List<FormField> formFields) {
        this.formFields = formFields;
    }

    public void setInPersons(List<InPerson> inPersons) {
        this.inPersons = inPersons;
    }

    public void setInitials(List<Initial> initials) {
        this.initials = initials;
    }

    public void setSignatureFields(List<SignatureField> signatureFields) {
        this.signatureFields = signatureFields;
    }

    /**
     * One fillable form field: its name, type, format and validation strings, its current value,
     * its length limit and its box on the page, with flags for visibility, embedding, multiline
     * input, fill state and read-only.
     */
    public static class FormField implements Serializable {
        @SerializedName("field_name")
        private String fieldName;
        /**
         * Gson matches the JSON key exactly as written, "formate_type"; changing this string would
         * leave formatType null for replies that use it.
         */
        @SerializedName("formate_type")
        private String formatType;
        /**
         * Size and position are whole numbers held as int, as in every field kind here, and read 0
         * when the JSON leaves them out.
         */
        private int height;
        @SerializedName("max_length")
        private int maxLength;
        private int order;
        /**
         * Page number is an int here, while Initial, InPerson, HandSignatureField and
         * SignatureField keep page_no as a String, so code comparing pages across kinds must
         * convert one side first.
         */
        @SerializedName("page_no")
        private int pageNo;
        private String placeholder;
        private String type;
        @SerializedName("validation_rule")
        private String validationRule;
        private String value;
        private int width;
        private int x;
        private int y;
        private boolean embedded;
        private boolean visible;
        private boolean multiline;
        @SerializedName("group_name")
        private String groupName;
        /**
         * Without SerializedName Gson reads this from the key "isFilled" exactly; it is exposed
         * through isFilled() and has no setter.
         */
        private boolean isFilled;
        @SerializedName("tab_order")
        private int tabOrder;
        /**
         * As with formatType, the key "date_formate" is matched exactly as written.
         */
        @SerializedName("date_formate")
        private String dateFormat;
        @SerializedName("read_only")
        private boolean readOnly;
        @SerializedName("page_height")
        private int pageHeight;
        @SerializedName("page_width")
        private int pageWidth;

        public String getFieldName() {
            return fieldName;
        }

        public String getFormatType() {
            return formatType;
        }

        public int getHeight() {
            return height;
        }

        /**
         * Returns 0 both when max_length was sent as 0 and when the key was absent; the two cases
         * cannot be told apart here.
         */
        public int getMaxLength() {
            return maxLength;
        }

        public int getOrder() {
            return order;
        }

        public int getPageNo() {
            return pageNo;
        }

        public String getPlaceholder() {
            return placeholder;
        }

        /**
         * Returns the value read from "group_name"; the method name differs from the field name,
         * so search for both when tracing group data.
         */
        public String getRadioGroupName() {
            return groupName;
        }

        public String getType() {
            return type;
        }

        /**
         * Returns the validation_rule text as received; nothing in this class applies it to value.
         */
        public String getValidationRule() {
            return validationRule;
        }

        public String getValue() {
            return value;
        }

        public int getWidth() {
            return width;
        }

        public int getX() {
            return x;
        }

        public int getY() {
            return y;
        }

        public boolean isEmbedded() {
            return embedded;
        }

        /**
         * Reports the flag read from "isFilled"; false when the key is absent.
         */
        public boolean isFilled() {
            return isFilled;
        }

        public boolean isMultiline() {
            return multiline;
        }

        public boolean isVisible() {
            return visible;
        }

        public void setEmbedded(boolean embedded) {
            this.embedded = embedded;
        }

        public void setFieldName(String fieldName) {
            this.fieldName = fieldName;
        }

        public void setHeight(int height) {
            this.height = height;
        }

        public void setMaxLength(int maxLength) {
            this.maxLength = maxLength;
        }

        public void setOrder(int order) {
            this.order = order;
        }

        public void setPageNo(int pageNo) {
            this.pageNo = pageNo;
        }

        public void setPlaceholder(String placeholder) {
            this.placeholder = placeholder;
        }

        public void setType(String type) {
            this.type = type;
        }

        public void setValidationRule(String validationRule) {
            this.validationRule = validationRule;
        }

        /**
         * Stores the value without checking it against maxLength, validationRule or formatType.
         */
        public void setValue(String value) {
            this.value = value;
        }

        public void setVisible(boolean visible) {
            this.visible = visible;
        }

        public void setWidth(int width) {
            this.width = width;
        }

        public void setX(int x) {
            this.x = x;
        }

        public void setY(int y) {
            this.y = y;
        }
    }

    /**
     * One initials box: its position on a page, order and type, plus a process status, a reason
     * and the processed_on, processed_by and processed_as strings.
     */
    public static class Initial implements Serializable {
        @SerializedName("field_name")
        private String fieldName;
        private int height;
        private int order;
        @SerializedName("page_no")
        private String pageNo;
        private String type;
        private int width;
        private int x;
        private int y;
        private String reason;
        @SerializedName("process_status")
        private String processStatus;
        /**
         * Held as the raw string from the JSON; no date parsing happens in this class.
         */
        @SerializedName("processed_on")
        private String processedOn;
        @SerializedName("processed_by")
        private String processedBy;
        @SerializedName("processed_as")
        private String processedAs;

        public String getFieldName() {
            return fieldName;
        }

        public int getHeight() {
            return height;
        }

        public int getOrder() {
            return order;
        }

        public String getPageNo() {
            return pageNo;
        }

        public String getType() {
            return type;
        }

        public int getWidth() {
            return width;
        }

        public int getX() {
            return x;
        }

        public int getY() {
            return y;
        }

        public String getReason() {
            return reason;
        }

        public String getProcessStatus() {
            return processStatus;
        }

        /**
         * Returns processed_on unparsed; null when the key is absent.
         */
        public String getProcessedOn() {
            return processedOn;
        }

        public void setFieldName(String fieldName) {
            this.fieldName = fieldName;
        }

        public void setHeight(int height) {
            this.height = height;
        }

        public void setOrder(int order) {
            this.order = order;
        }

        public void setPageNo(String pageNo) {
            this.pageNo = pageNo;
        }

        public void setType(String type) {
            this.type = type;
        }

        public void setWidth(int width) {
            this.width = width;
        }

        public void setX(int x) {
            this.x = x;
        }

        public void setY(int y) {
            this.y = y;
        }

        public void setProcessStatus(String processStatus) {
            this.processStatus = processStatus;
        }

        public void setReason(String reason) {
            this.reason = reason;
        }
    }

    /**
     * One in-person signature slot: layout data plus a mobile number, an SMS OTP flag, a certified
     * flag, a signature sub type, a process status, a reason and a verification record.
     */
    public static class InPerson implements Serializable {
        private boolean certified;
        @SerializedName("field_name")
        private String fieldName;
        private int height;
        @SerializedName("mobile_number")
        private String mobileNumber;
        private int order;
        @SerializedName("page_no")
        private String pageNo;
        private String placeholder;
        @SerializedName("sign_sms_otp")
        private boolean signSmsOtp;
        @SerializedName("process_status")
        private String processStatus;
        private String type;
        @SerializedName("signature_sub_type")
        private String signatureSubType;
        private int width;
        private String reason;
        private int x;
        private int y;
        /**
         * Gson parses this nested object using the field mappings of
         * VerificationResponse.Verification; it is null when the JSON has no "verification" key.
         * Java serialization of an InPerson that holds one needs that type to be Serializable as
         * well.
         */
        private VerificationResponse.Verification verification;

        @SerializedName("processed_on")
        private String processedOn;
        @SerializedName("processed_by")
        private String processedBy;
        @SerializedName("processed_as")
        private String processedAs;

        public String getFieldName() {
            return fieldName;
        }

        public int getHeight() {
            return height;
        }

        public String getMobileNumber() {
            return mobileNumber;
        }

        public int getOrder() {
            return order;
        }

        public String getPageNo() {
            return pageNo;
        }

        public String getPlaceholder() {
            return placeholder;
        }

        /**
         * Returns the raw process_status string, or null when the key is absent.
         */
        public String getProcessStatus() {
            return processStatus;
        }

        public String getType() {
            return type;
        }

        public int getWidth() {
            return width;
        }

        public int getX() {
            return x;
        }

        public int getY() {
            return y;
        }

        /**
         * certified has no SerializedName, so it is read from the key "certified" and is false
         * when absent.
         */
        public boolean isCertified() {
            return certified;
        }

        public String getReason() {
            return reason;
        }

        public VerificationResponse.Verification getVerification() {
            return verification;
        }

        public String getProcessedOn() {
            return processedOn;
        }

        public void setFieldName(String fieldName) {
            this.fieldName = fieldName;
        }

        public void setHeight(int height) {
            this.height = height;
        }

        public void setMobileNumber(String mobileNumber) {
            this.mobileNumber = mobileNumber;
        }

        public void setOrder(int order) {
            this.order = order;
        }

        public void setPageNo(String pageNo) {
            this.pageNo = pageNo;
        }

        public void setPlaceholder(String placeholder) {
            this.placeholder = placeholder;
        }

        public void setProcessStatus(String processStatus) {
            this.processStatus = processStatus;
        }

        public void setType(String type) {
            this.type = type;
        }

        public void setWidth(int width) {
            this.width = width;
        }

        public void setX(int x) {
            this.x = x;
        }

        public void setY(int y) {
            this.y = y;
        }

        public void setReason(String reason) {
            this.reason = reason;
        }

        public void setVerification(VerificationResponse.Verification verification) {
            this.verification = verification;
        }
    }

    /**
     * Signature slot that carries signature_type, sub_type and signature_sub_type side by side,
     * with embedded held as a String rather than a boolean.
     */
    public static class HandSignatureField implements Serializable {
        @SerializedName("field_name")
        private String fieldName;
        private int height;
        @SerializedName("mobile_number")
        private String mobileNumber;
        private int order;
        @SerializedName("page_no")
        private String pageNo;
        private String placeholder;
        @SerializedName("process_status")
        private String processStatus;
        @SerializedName("sign_sms_otp")
        private boolean signSmsOtp;
        @SerializedName("signature_type")
        private String signatureType;
        @SerializedName("signature_sub_type")
        private String signatureSubType;
        @SerializedName("sub_type")
        private String subType;
        private int width;
        private String reason;
        private int x;
        private int y;
        private VerificationResponse.Verification verification;
        @SerializedName("processed_on")
        private String processedOn;
        /**
         * embedded is a String here and in SignatureField but a boolean in FormField, so the JSON
         * value types differ between those kinds.
         */
        private String embedded;
        @SerializedName("processed_by")
        private String processedBy;
        @SerializedName("processed_as")
        private String processedAs;
        private String type;

        /**
         * Returns the embedded string as given, or null when absent.
         */
        public String getEmbedded() {
            return embedded;
        }

        public String getFieldName() {
            return fieldName;
        }

        public int getHeight() {
            return height;
        }

        public String getMobileNumber() {
            return mobileNumber;
        }

        public int getOrder() {
            return order;
        }

        public String getPageNo() {
            return pageNo;
        }

        public String getPlaceholder() {
            return placeholder;
        }

        public String getProcessStatus() {
            return processStatus;
        }

        /**
         * Returns the raw signature_type string; it is not checked against any fixed set of
         * values.
         */
        public String getSignatureType() {
            return signatureType;
        }

        public int getWidth() {
            return width;
        }

        public int getX() {
            return x;
        }

        public int getY() {
            return y;
        }

        public String getReason() {
            return reason;
        }

        public VerificationResponse.Verification getVerification() {
            return verification;
        }

        public String getProcessedOn() {
            return processedOn;
        }

        public String getType() {
            return type;
        }

        public void setEmbedded(String embedded) {
            this.embedded = embedded;
        }

        public void setFieldName(String fieldName) {
            this.fieldName = fieldName;
        }

        public void setHeight(int height) {
            this.height = height;
        }

        public void setMobileNumber(String mobileNumber) {
            this.mobileNumber = mobileNumber;
        }

        public void setOrder(int order) {
            this.order = order;
        }

        public void setPageNo(String pageNo) {
            this.pageNo = pageNo;
        }

        public void setPlaceholder(String placeholder) {
            this.placeholder = placeholder;
        }

        public void setProcessStatus(String processStatus) {
            this.processStatus = processStatus;
        }

        public void setReason(String reason) {
            this.reason = reason;
        }

        public void setType(String type) {
            this.type = type;
        }

        public void setVerification(VerificationResponse.Verification verification) {
            this.verification = verification;
        }

        public void setWidth(int width) {
            this.width = width;
        }

        public void setX(int x) {
            this.x = x;
        }

        public void setY(int y) {
            this.y = y;
        }
    }

    /**
     * Element type of signatureFields, the list filled from "signature_fields". Each entry is a
     * signature box with layout data, a signer mobile number, SMS OTP and certified flags, a
     * signature type, a sub type, process state and verification.
     */
    public static class SignatureField implements Serializable {
        private boolean certified;
        private String embedded;
        @SerializedName("field_name")
        private String fieldName;
        private int height;
        @SerializedName("mobile_number")
        private String mobileNumber;
        @SerializedName("process_status")
        private String processStatus;
        private int order;
        @SerializedName("page_no")
        private String pageNo;
        private String placeholder;
        @SerializedName("sign_sms_otp")
        private boolean signSmsOtp;
        @SerializedName("processed_on")
        private String processedOn;
        @SerializedName("signature_type")
        private String signatureType;
        @SerializedName("processed_by")
        private String processedBy;
        @SerializedName("processed_as")
        private String processedAs;
        @SerializedName("sub_type")
        private String subType;
        private String type;
        private int width;
        private int x;
        private int y;
        private String reason;
        /**
         * Same mapping as in InPerson: null when "verification" is absent.
         */
        private VerificationResponse.Verification verification;

        public String getEmbedded() {
            return embedded;
        }

        public String getProcessStatus() {
            return processStatus;
        }

        public String getFieldName() {
            return fieldName;
        }

        public int getHeight() {
            return height;
        }

        public String getMobileNumber() {
            return mobileNumber;
        }

        public int getOrder() {
            return order;
        }

        public String getPageNo() {
            return pageNo;
        }

        public String getPlaceholder() {
            return placeholder;
        }

        public String getSignatureType() {
            return signatureType;
        }

        public int getWidth() {
            return width;
        }

        public int getX() {
            return x;
        }

        public int getY() {
            return y;
        }

        public boolean isCertified() {
            return certified;
        }

        public String getReason() {
            return reason;
        }

        /**
         * Returns the parsed verification, or null when the reply had none.
         */
        public VerificationResponse.Verification getVerification() {
            return verification;
        }

        public String getType() {
            return type;
        }

        /**
         * Returns processed_on as the raw string, with no parsing.
         */
        public String getProcessedOn() {
            return processedOn;
        }

        public void setEmbedded(String embedded) {
            this.embedded = embedded;
        }

        public void setFieldName(String fieldName) {
            this.fieldName = fieldName;
        }

        public void setHeight(int height) {
            this.height = height;
        }

        public void setMobileNumber(String mobileNumber) {
            this.mobileNumber = mobileNumber;
        }

        public void setOrder(int order) {
            this.order = order;
        }

        public void setPageNo(String pageNo) {
            this.pageNo = pageNo;
        }

        public void setPlaceholder(String placeholder) {
            this.placeholder = placeholder;
        }

        public void setProcessStatus(String processStatus) {
            this.processStatus = processStatus;
        }

        public void setReason(String reason) {
            this.reason = reason;
        }

        public void setType(String type) {
            this.type = type;
        }

        public void setVerification(VerificationResponse.Verification verification) {
            this.verification = verification;
        }

        public void setWidth(int width) {
            this.width = width;
        }

        public void setX(int x) {
            this.x = x;
        }

        public void setY(int y) {
            this.y = y;
        }
    }
}
