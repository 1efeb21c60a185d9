/*
 * Models the parsed reply that lists a document's fields, grouped by kind into separate lists that
 * Gson fills from the JSON keys named by @SerializedName or, where there is none, by the field
 * name. Each kind is a nested class in one hierarchy: FieldResponse holds placement, ordering and
 * naming data; FormField adds value, read-only and visibility state for fillable inputs;
 * SignatureField adds processing status; and VerificationSignatureField adds display and
 * verification data. Several kinds have setFieldData methods that copy attributes from the
 * matching add-field request into an existing object, writing the rectangle into a
 * GetDocumentFieldDimension that must already be present. The outer class and its nested classes
 * implement Serializable, so every non-transient field type must be serializable as well for Java
 * serialization to succeed.
 */
package com.calrenor.sdk.apis.v3.fields.responses;

import com.google.gson.annotations.SerializedName;
import com.calrenor.sdk.apis.Response;
import com.calrenor.sdk.apis.v3.common.Dimension;
import com.calrenor.sdk.apis.v3.common.Font;
import com.calrenor.sdk.apis.v3.common.OtpAuthentication;
import com.calrenor.sdk.apis.v3.common.Page;
import com.calrenor.sdk.apis.v3.documents.responses.VerificationResponse;
import com.calrenor.sdk.apis.v3.fields.requests.AddFieldCheckBoxRequest;
import com.calrenor.sdk.apis.v3.fields.requests.AddFieldRadioBoxRequest;
import com.calrenor.sdk.apis.v3.fields.requests.AddFieldRequest;
import com.calrenor.sdk.apis.v3.fields.requests.AddFieldTextBoxRequest;
import com.calrenor.sdk.apis.v3.fields.requests.AddQRFieldRequest;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * Every list starts as an empty ArrayList, so a freshly built response returns empty lists for the
 * kinds a reply lacks. Setters may replace a list with any value, including null. Getters hand
 * back the stored list itself, so a caller that adds or removes elements changes this response.
 */
public class GetDocumentFieldsResponse extends Response implements Serializable {
    /**
     * <p>List of checkboxes available on the document.</p>
     */

    private List<CheckBox> checkbox = new ArrayList<CheckBox>();

    /**
     * <p>List of digital signature on the document.</p>
     */

    private List<DigitalSignature> signature = new ArrayList<DigitalSignature>();
    /**
     * The annotation ties the snake_case key electronic_signature to this camelCase field. On the
     * list fields that carry one, the Java field can be renamed without breaking parsing; on the
     * unannotated ones, the field name is the JSON key.
     */
    @SerializedName(value = "electronic_signature")
    private List<ElectronicSignature> electronicSignatures = new ArrayList<ElectronicSignature>();
    @SerializedName(value = "hand_signature")
    private List<HandSignature> handSignatures = new ArrayList<HandSignature>();

    /**
     * Has no annotation, so under Gson's default naming the key is imageUrl, unlike its snake_case
     * neighbours.
     */
    private String imageUrl;

    @SerializedName(value = "in_person_signature")
    private List<InPersonSignature> inPersonSignatures = new ArrayList<InPersonSignature>();
    /**
     * <p>List of initials on the document.</p>
     */

    private List<Initial> initials = new ArrayList<Initial>();
    /**
     * <p>List of input fields available on the document.</p>
     */

    private List<InputField> text = new ArrayList<InputField>();

    /**
     * listbox and dropdown hold element types of identical shape, a FormField plus choices. Which
     * list an entry lands in depends only on the JSON key it arrives under.
     */
    private List<ListBox> listbox = new ArrayList<ListBox>();
    /**
     * Page Details of a particular page.
     */
    private Page pdfPage;
    /**
     * QR Field data
     */
    @SerializedName(value = "qrcode")
    private List<QRFormField> qrcode = new ArrayList<QRFormField>();
    /**
     * <p>List of radio boxes available on the document.</p>
     */
    private List<RadioBox> radio = new ArrayList<RadioBox>();

    private List<Dropdown> dropdown = new ArrayList<Dropdown>();

    public List<CheckBox> getCheckBoxes() {
        return checkbox;
    }

    /**
     * Returns the list read from the key signature; despite that generic key, its elements are
     * DigitalSignature objects, while electronic, hand and in-person signatures have their own
     * lists.
     */
    public List<DigitalSignature> getDigitalSignatures() {
        return signature;
    }

    public List<Dropdown> getDropDowns() {
        return dropdown;
    }

    public List<ElectronicSignature> getElectronicSignatures() {
        return electronicSignatures;
    }

    public List<HandSignature> getHandSignatures() {
        return handSignatures;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public List<InPersonSignature> getInPersonSignatures() {
        return inPersonSignatures;
    }

    public List<Initial> getInitials() {
        return initials;
    }

    /**
     * The backing field is named text and has no annotation, so the JSON key is text even though
     * the getter speaks of input fields.
     */
    public List<InputField> getInputFields() {
        return text;
    }

    public List<ListBox> getListBoxes() {
        return listbox;
    }

    /**
     * pdfPage has neither an annotation nor an initializer, so it stays null unless the reply has
     * a pdfPage key or the setter runs.
     */
    public Page getPdfPage() {
        return pdfPage;
    }

    public List<QRFormField> getQrcode() {
        return qrcode;
    }

    public List<RadioBox> getRadioBoxes() {
        return radio;
    }

    /**
     * Setter names do not all mirror their getters (setCheckboxes against getCheckBoxes,
     * setInPersonSignature against getInPersonSignatures). Gson writes fields directly rather than
     * through setters, so these names matter only to callers.
     */
    public void setCheckboxes(List<CheckBox> checkbox) {
        this.checkbox = checkbox;
    }

    public void setDigitalSignature(List<DigitalSignature> signature) {
        this.signature = signature;
    }

    public void setDropdown(List<Dropdown> dropdown) {
        this.dropdown = dropdown;
    }


    public void setElectronicSignatures(List<ElectronicSignature> electronicSignatures) {
        this.electronicSignatures = electronicSignatures;
    }


    public void setHandSignatures(List<HandSignature> handSignatures) {
        this.handSignatures = handSignatures;
    }


    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }


    public void setInPersonSignature(List<InPersonSignature> inPersonSignatures) {
        this.inPersonSignatures = inPersonSignatures;
    }


    public void setInitials(List<Initial> initials) {
        this.initials = initials;
    }


    public void setInputFields(List<InputField> text) {
        this.text = text;
    }


    public void setListbox(List<ListBox> listbox) {
        this.listbox = listbox;
    }

    public void setPdfPage(Page pdfPage) {
        this.pdfPage = pdfPage;
    }

    public void setQrcode(List<QRFormField> qrcode) {
        this.qrcode = qrcode;
    }

    public void setRadioBoxes(List<RadioBox> radio) {
        this.radio = radio;
    }


    /**
     * Pairs a field's rectangle with the page it lies on. The setFieldData methods write only the
     * field half and leave page as it was.
     */
    public static class GetDocumentFieldDimension implements Serializable {
        /**
         * Dimensions of the field.
         */
        private Dimension field;
        /**
         * Page Details of a particular page.
         */
        private Page page;

        public Dimension getField() {
            return field;
        }

        public Page getPage() {
            return page;
        }

        public void setField(Dimension field) {
            this.field = field;
        }

        public void setPage(Page page) {
            this.page = page;
        }
    }

    /**
     * choices has no setter, so in these classes it is filled only from the parsed reply and is
     * null when the reply omits it.
     */
    public static class ListBox extends FormField implements Serializable {

        /**
         * Choices are the values given to pick or drop.
         */
        private String[] choices;

        public String[] getChoices() {
            return choices;
        }

    }

    public static class Dropdown extends FormField implements Serializable {

        /**
         * Choices are the values given to pick or drop.
         */
        private String[] choices;

        public String[] getChoices() {
            return choices;
        }

    }

    /**
     * Checkbox form field response object
     */
    public static class CheckBox extends FormField implements Serializable {

        /**
         * setFieldData does not touch this flag, so copying request data keeps whatever checked
         * state the object already had.
         */
        private boolean checked;

        public boolean isChecked() {
            return checked;
        }

        public void setChecked(boolean checked) {
            this.checked = checked;
        }

        /**
         * Copies dimensions, order, page number, value and validation rule from the request.
         * dimensions must be non-null before the call, because setField is invoked on it without a
         * check, which would otherwise throw NullPointerException.
         */
        public void setFieldData(AddFieldCheckBoxRequest checkBoxRequest) {
            dimensions.setField(checkBoxRequest.getDimensions());
            setOrder(checkBoxRequest.getOrder());
            setPageNo(checkBoxRequest.getPageNo());
            setValue(checkBoxRequest.getValue());
            setValidationRule(checkBoxRequest.getValidationRule());
        }
    }

    public static class RadioBox extends FormField implements Serializable {

        /**
         * Read from radio_group_name. It is the one attribute the radio copy takes over that the
         * checkbox copy does not.
         */
        @SerializedName(value = "radio_group_name")
        private String radioGroupName;

        private boolean checked;


        public String getRadioGroupName() {
            return radioGroupName;
        }

        public boolean isChecked() {
            return checked;
        }

        public void setChecked(boolean checked) {
            this.checked = checked;
        }

        /**
         * Repeats the checkbox copy steps and adds the group name. Each setter writes a separate
         * field, so their order does not matter; the only precondition is that dimensions already
         * exists.
         */
        public void setFieldData(AddFieldRadioBoxRequest radioBoxRequest) {
            dimensions.setField(radioBoxRequest.getDimensions());
            setOrder(radioBoxRequest.getOrder());
            setPageNo(radioBoxRequest.getPageNo());
            setValue(radioBoxRequest.getValue());
            setValidationRule(radioBoxRequest.getValidationRule());
            setRadioGroupName(radioBoxRequest.getRadioGroupName());
        }

        public void setRadioGroupName(String radioGroupName) {
            this.radioGroupName = radioGroupName;
        }


    }

    /**
     * One validation rule, held as a type/value string pair. Validation groups these into an
     * array.
     */
    public static class Rule implements Serializable {
        private String type;
        /**
         * Value of the rule.
         */
        private String value;

        public String getType() {
            return type;
        }

        public String getValue() {
            return value;
        }

        public void setType(String type) {
            this.type = type;
        }

        public void setValue(String value) {
            this.value = value;
        }
    }

    /**
     * In the shown classes only InputField holds one. rules has no initializer, so it is null when
     * the reply omits the key.
     */
    public static class Validation implements Serializable {
        /**
         * Specify whether it is required or not.
         */
        @SerializedName(value = "required")
        private boolean required;
        /**
         * Rules the input should match.
         */
        @SerializedName(value = "rules")
        private Rule[] rules;


        public Rule[] getRules() {
            return rules;
        }

        public boolean isRequired() {
            return required;
        }

        public void setRequired(boolean required) {
            this.required = required;
        }

        public void setRules(Rule[] rules) {
            this.rules = rules;
        }


    }

    /**
     * Differs from QRField below: this one extends FormField, and it is the type held by the
     * qrcode list. QRField is a plain FieldResponse that no list in this response holds.
     */
    public static class QRFormField extends FormField implements Serializable {

        /**
         * No getter exists for this field. It comes from field_type when parsed, and setFieldData
         * overwrites it with the literal qrcode.
         */
        @SerializedName(value = "field_type")
        private String fieldType;
        private String type;

        public String getType() {
            return type;
        }

        /**
         * Copies only dimensions, order and page number. A QR field built this way therefore gets
         * no value or validation rule from the request, unlike the checkbox and text copies.
         */
        public void setFieldData(AddQRFieldRequest qrFieldRequest) {
            dimensions.setField(qrFieldRequest.getDimensions());
            setOrder(qrFieldRequest.getOrder());
            setPageNo(qrFieldRequest.getPageNo());
            fieldType = "qrcode";
        }


        public void setType(String type) {
            this.type = type;
        }
    }

    /**
     * Text input field. It carries both the inherited validationRule string and a structured
     * validation object; this class does not keep the two in step.
     */
    public static class InputField extends FormField implements Serializable {

        /**
         * Align of the text field.
         */
        private String align;
        /**
         * Color of the text field.
         */
        private String color;
        @SerializedName(value = "field_type")
        private String fieldType;
        /**
         * <p>Font of the text field.</p>
         */
        private Font font;
        /**
         * Format of the text field.
         */
        private String format;
        /**
         * Format type of the text field.
         */
        @SerializedName(value = "format_type")
        private String formatType;
        /**
         * Maximum length allowed for text field
         */
        @SerializedName(value = "max_length")
        private int maxLength;
        /**
         * Specify whether it is a multiline field or single line field.
         */
        private boolean multiline;
        /**
         * Specify place holder value of the field
         */
        private String placeholder;
        /**
         * Type of the text field value.
         */
        private String type;
        /**
         * Parsed from the key validation. setFieldData leaves it untouched, so only the string
         * validationRule is refreshed from a request.
         */
        private Validation validation;


        public String getAlign() {
            return align;
        }

        public String getColor() {
            return color;
        }

        public String getFieldType() {
            return fieldType;
        }

        public Font getFont() {
            return font;
        }

        public String getFormat() {
            return format;
        }

        public String getFormatType() {
            return formatType;
        }

        public int getMaxLength() {
            return maxLength;
        }

        public String getPlaceholder() {
            return placeholder;
        }

        public String getType() {
            return type;
        }

        public Validation getValidation() {
            return validation;
        }

        public boolean isMultiline() {
            return multiline;
        }

        public void setAlign(String align) {
            this.align = align;
        }

        public void setColor(String color) {
            this.color = color;
        }

        /**
         * Copies nine attributes through the setters: dimensions, order, page number, type, value,
         * validation rule, font, field type and format. align, color, formatType, maxLength,
         * multiline, placeholder and validation keep their previous values. dimensions must be set
         * beforehand, as in the other kinds.
         */
        public void setFieldData(AddFieldTextBoxRequest addFieldTextBoxRequest) {
            dimensions.setField(addFieldTextBoxRequest.getDimensions());
            setOrder(addFieldTextBoxRequest.getOrder());
            setPageNo(addFieldTextBoxRequest.getPageNo());
            setType(addFieldTextBoxRequest.getType());
            setValue(addFieldTextBoxRequest.getValue());
            setValidationRule(addFieldTextBoxRequest.getValidationRule());
            setFont(addFieldTextBoxRequest.getFont());
            setFieldType(addFieldTextBoxRequest.getFieldType());
            setFormat(addFieldTextBoxRequest.getFormat());
        }

        public void setFieldType(String fieldType) {
            this.fieldType = fieldType;
        }

        public void setFont(Font font) {
            this.font = font;
        }

        public void setFormat(String format) {
            this.format = format;
        }

        public void setFormatType(String formatType) {
            this.formatType = formatType;
        }

        public void setMaxLength(int maxLength) {
            this.maxLength = maxLength;
        }

        public void setMultiline(boolean multiline) {
            this.multiline = multiline;
        }

        public void setPlaceholder(String placeholder) {
            this.placeholder = placeholder;
        }

        public void setType(String type) {
            this.type = type;
        }

        public void setValidation(Validation validation) {
            this.validation = validation;
        }


    }

    /**
     * Base for fillable fields, adding value, read-only, visibility and edit state to the
     * FieldResponse data. Subclasses reach these protected fields directly and also through the
     * setters that their setFieldData methods call.
     */
    public static class FormField extends FieldResponse implements Serializable {

        /**
         * Has no annotation, so under Gson's default naming its key is isEdited.
         */
        protected boolean isEdited;

        /**
         * Indicates whether the form field is in read only mode or not.
         */
        @SerializedName(value = "read_only")
        protected boolean readOnly;

        /**
         * Validation Rule that is applied on the form field.
         */
        @SerializedName(value = "validation_rule")
        protected String validationRule;

        /**
         * Value of the form field
         */
        protected String value;

        /**
         * Set False if form field is hidden else set True
         */
        protected boolean visible;

        public String getValidationRule() {
            return validationRule;
        }

        public String getValue() {
            return value;
        }

        public boolean isEdited() {
            return isEdited;
        }

        public boolean isReadOnly() {
            return readOnly;
        }

        public boolean isVisible() {
            return visible;
        }

        public void setEdited(boolean edited) {
            isEdited = edited;
        }

        public void setReadOnly(boolean readOnly) {
            this.readOnly = readOnly;
        }

        public void setValidationRule(String validationRule) {
            this.validationRule = validationRule;
        }

        public void setValue(String value) {
            this.value = value;
        }

        public void setVisible(boolean visible) {
            this.visible = visible;
        }
    }

    /**
     * Initials field response object
     */
    public static class Initial extends SignatureField implements Serializable {

        /**
         * Copies only position data, meaning dimensions, order and page number. Initial adds no
         * fields of its own beyond SignatureField, so there is no content to carry over.
         */
        public void setFieldData(AddFieldRequest addFieldRequest) {
            dimensions.setField(addFieldRequest.getDimensions());
            setOrder(addFieldRequest.getOrder());
            setPageNo(addFieldRequest.getPageNo());
        }
    }


    /**
     * Declares its own authentication and placeholder fields. ElectronicSignature has a separate
     * authentication field of the same name, so that state is not shared through the common
     * superclass.
     */
    public static class InPersonSignature extends VerificationSignatureField implements Serializable {
        /**
         * <p>
         * OTP authentication object
         * </p>
         */

        private OtpAuthentication authentication;
        /**
         * <p>Placeholder text</p>
         */

        private String placeholder;


        public OtpAuthentication getAuthentication() {
            return authentication;
        }

        public String getPlaceholder() {
            return placeholder;
        }

        public void setAuthentication(OtpAuthentication authentication) {
            this.authentication = authentication;
        }

        /**
         * Copies position data, then the request's OTP authentication and placeholder. Like every
         * copy here, it needs dimensions to be non-null first.
         */
        public void setFieldData(AddFieldRequest addFieldRequest) {
            dimensions.setField(addFieldRequest.getDimensions());
            setOrder(addFieldRequest.getOrder());
            setPageNo(addFieldRequest.getPageNo());
            setAuthentication(addFieldRequest.getAuthentication());
            setPlaceholder(addFieldRequest.getPlaceholder());
        }

        public void setPlaceholder(String placeholder) {
            this.placeholder = placeholder;
        }
    }

    /**
     * Signature field response object
     */
    public static class ElectronicSignature extends VerificationSignatureField implements Serializable {
        /**
         * OTP authentication object
         */

        private OtpAuthentication authentication;

        /**
         * Specify whether it is a hand signature or not.
         */
        private boolean isHandSignature;

        public OtpAuthentication getAuthentication() {
            return authentication;
        }

        public boolean isHandSignature() {
            return isHandSignature;
        }

        public void setAuthentication(OtpAuthentication authentication) {
            this.authentication = authentication;
        }

        /**
         * Takes authentication along with position data, but no placeholder. The hand-signature
         * flag also keeps its current value.
         */
        public void setFieldData(AddFieldRequest addFieldRequest) {
            dimensions.setField(addFieldRequest.getDimensions());
            setOrder(addFieldRequest.getOrder());
            setPageNo(addFieldRequest.getPageNo());
            setAuthentication(addFieldRequest.getAuthentication());
        }

        public void setHandSignature(boolean handSignature) {
            isHandSignature = handSignature;
        }
    }

    /**
     * Signature field response object
     */
    public static class HandSignature extends SignatureField implements Serializable {
    }

    /**
     * Signature field response object
     */
    public static class DigitalSignature extends VerificationSignatureField implements Serializable {

        /**
         * Specify whether it is a hand signature or not.
         */
        private boolean isHandSignature;

        /**
         * Level of assurance of the signature field
         */

        @SerializedName(value = "level_of_assurance")
        private String[] listLevelOfAssurance;

        public String[] getListLevelOfAssurance() {
            return listLevelOfAssurance;
        }

        public boolean isHandSignature() {
            return isHandSignature;
        }

        /**
         * Position data is copied as in the other signature kinds.
         */
        public void setFieldData(AddFieldRequest addFieldRequest) {
            dimensions.setField(addFieldRequest.getDimensions());
            setOrder(addFieldRequest.getOrder());
            setPageNo(addFieldRequest.getPageNo());

            // A null list on the request keeps the current levels instead of clearing them. For
            // example, an object parsed with two levels still reports both after copying from a
            // request that has none.
            if (addFieldRequest.getListLevelOfAssurance() != null) {
                listLevelOfAssurance = addFieldRequest.getListLevelOfAssurance();
            }
        }

        public void setHandSignature(boolean handSignature) {
            isHandSignature = handSignature;
        }

        public void setListLevelOfAssurance(String[] listLevelOfAssurance) {
            this.listLevelOfAssurance = listLevelOfAssurance;
        }
    }

    /**
     * Signature field response object
     */
    public static class VerificationSignatureField extends SignatureField implements Serializable {

        /**
         * Display type for the Electronic Signature field.
         */
        private String display;

        /**
         * Signature request sub type.
         */
        @SerializedName(value = "signature_sub_type")
        private String signatureSubType;

        /**
         * Verification details of signature field.
         */
        VerificationResponse.Verification verification;

        /**
         * Lazily replaces a null display with an empty string and stores it. Callers never receive
         * null this way, but the first read changes the object's state.
         */
        public String getDisplay() {
            if ( this.display == null )
                this.display = "";
            return display;
        }

        public String getSignatureSubType() {
            return signatureSubType;
        }

        public VerificationResponse.Verification getVerification() {
            return verification;
        }

        public void setDisplay(String display) {
            this.display = display;
        }

        public void setSignatureSubType(String signatureSubType) {
            this.signatureSubType = signatureSubType;
        }

        public void setVerification(VerificationResponse.Verification verification) {
            this.verification = verification;
        }
    }


    /**
     * Holds the processing state of a signature-type field. Only processStatus has a setter;
     * processedAs, processedBy, processedOn and type come from the parsed reply.
     */
    public static class SignatureField extends FieldResponse implements Serializable {
        @SerializedName(value = "process_status")
        private String processStatus;
        @SerializedName(value = "processed_as")
        private String processedAs;
        @SerializedName(value = "processed_by")
        private String processedBy;
        @SerializedName(value = "processed_on")
        private String processedOn;
        private String type;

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

        public String getType() {
            return type;
        }

        public void setProcessStatus(String processStatus) {
            this.processStatus = processStatus;
        }
    }


    /**
     * Copies position data, then explicitly sets embedded to false. The super calls behave the
     * same as plain calls, since QRField overrides none of these setters.
     */
    public static class QRField extends FieldResponse implements Serializable {

        public void setFieldData(AddQRFieldRequest qrFieldRequest) {
            dimensions.setField(qrFieldRequest.getDimensions());
            super.setOrder(qrFieldRequest.getOrder());
            super.setPageNo(qrFieldRequest.getPageNo());
            super.setEmbedded(false);
        }
    }

    /**
     * Root of the field hierarchy, holding placement, ordering and naming data. dimensions has no
     * initializer, so it stays null until parsed or set, and every setFieldData method
     * dereferences it.
     */
    public static class FieldResponse implements Serializable {

        /**
         * Dimensions of the field
         */
        protected GetDocumentFieldDimension dimensions;

        /**
         * Display Order of the field
         */
        @SerializedName(value = "display_order")
        protected int displayOrder;

        /**
         * Document ID on which the field is added
         */
        private String documentID;

        /**
         * Has no annotation, so it is read under the key embedded. QRField.setFieldData forces it
         * to false.
         */
        protected boolean embedded;

        /**
         * Field Name of the field
         */
        @SerializedName(value = "field_name")
        protected String fieldName;

        /**
         * Rename of the Field to be updated
         */
        @SerializedName(value = "field_renamed_as")
        protected String fieldRenamedAs;

        /**
         * Get the current status of the field added
         */
        private boolean isActive;

        /**
         * Set True if field is animated else set False
         */
        protected boolean isAnimated;

        /**
         * Signing Order of the document.
         */

        protected int order;

        /**
         * Package index where the form field should be added in a multipart package.
         */

        protected int packageIndex;

        /**
         * Document Page number where the form field to be added
         */
        @SerializedName(value = "page_no")
        protected int pageNo;

        /**
         * Read from tab_order and has no setter. Outside parsing, only subclasses can change it,
         * through the protected field.
         */
        @SerializedName(value = "tab_order")
        protected int tabOrder;

        public GetDocumentFieldDimension getDimensions() {
            return dimensions;
        }

        /**
         * displayOrder, from display_order, is separate from order, the signing order that
         * setFieldData copies from requests. Neither is derived from the other here.
         */
        public int getDisplayOrder() {
            return displayOrder;
        }

        public String getDocumentID() {
            return documentID;
        }

        public String getFieldName() {
            return fieldName;
        }

        public String getFieldRenamedAs() {
            return fieldRenamedAs;
        }

        public int getOrder() {
            return order;
        }

        public int getPackageIndex() {
            return packageIndex;
        }

        public int getPageNo() {
            return pageNo;
        }

        public int getTabOrder() {
            return tabOrder;
        }

        public boolean isActive() {
            return isActive;
        }

        public boolean isAnimated() {
            return isAnimated;
        }

        public boolean isEmbedded() {
            return embedded;
        }

        public void setActive(boolean active) {
            isActive = active;
        }

        public void setAnimated(boolean animated) {
            isAnimated = animated;
        }

        /**
         * Must be called before any setFieldData on an object not built by parsing, because those
         * methods write into this holder rather than creating it.
         */
        public void setDimensions(GetDocumentFieldDimension dimensions) {
            this.dimensions = dimensions;
        }

        public void setDocumentID(String documentID) {
            this.documentID = documentID;
        }

        public void setEmbedded(boolean embedded) {
            this.embedded = embedded;
        }

        public void setFieldName(String fieldName) {
            this.fieldName = fieldName;
        }

        public void setFieldRenamedAs(String fieldRenamedAs) {
            this.fieldRenamedAs = fieldRenamedAs;
        }

        public void setOrder(int order) {
            this.order = order;
        }

        public void setPackageIndex(int packageIndex) {
            this.packageIndex = packageIndex;
        }

        /**
         * Stores the page number as given, with no range or sign check.
         */
        public void setPageNo(int pageNo) {
            this.pageNo = pageNo;
        }
    }


}
