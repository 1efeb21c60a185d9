/*
 * Builds the JSON body that saves a document's form-field values and either sends it as a PUT or
 * skips the network and returns a local success. send creates a fresh body and then calls the five
 * add methods. Each add method filters one field kind by order or draft status, appends an array
 * under its own key, and clears isAllFormFieldsEmpty when an included value is non-empty. That
 * flag and isFormFieldEdited, which setFormFieldEdited sets before send, decide whether the
 * request is made. Errors are logged and reach the caller as a null result.
 */
package com.calrenor.sdk.apis.v3.fields;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.calrenor.sdk.AppSettings2;
import com.calrenor.sdk.DocumentState;
import com.calrenor.sdk.apis.Request;
import com.calrenor.sdk.apis.Response;
import com.calrenor.sdk.apis.v3.fields.responses.GetDocumentFieldsResponse;
import com.calrenor.sdk.http.HttpRequester;

/*
 * FillFormFields:
 * Parses the given GetDocumentFieldsResponse object and assembles its field values in the form sent for filling those fields.
 * If no field was edited and all values are empty, a local "saved" response is returned without a request.
 */
public class FillFormFields extends Request {
    /**
     * Document segment of the request path; the package segment comes from the inherited
     * packageID.
     */
    private final String documentID;
    private final GetDocumentFieldsResponse documentFields;
    /**
     * Starts true and is only ever cleared by the add methods, never set back to true, so it
     * records whether any included field held text.
     */
    private boolean isAllFormFieldsEmpty = true;
    /**
     * Order whose fields are sent; fields with order 0 are sent regardless of this value.
     */
    private final int fieldOrderToSave;
    /**
     * When this is DRAFT, every field is sent whatever its order.
     */
    private final DocumentState.DocumentStatus packageStatus;
    /**
     * Sent as the auto_save flag at the top level of the body.
     */
    private final boolean isBackPressed;
    /**
     * Created in send and filled by the add methods, which call body.add directly, so they rely on
     * send having created it first.
     */
    private JsonObject body;
    /**
     * Defaults to false and changes only through setFormFieldEdited, so it must be set before send
     * to force the PUT.
     */
    private boolean isFormFieldEdited;

    public FillFormFields(String accessToken, String documentID, GetDocumentFieldsResponse documentFields, int fieldOrderToSave, DocumentState.DocumentStatus packageStatus, boolean isBackPressed) {
        super(accessToken);

        this.documentID = documentID;
        this.documentFields = documentFields;
        this.fieldOrderToSave = fieldOrderToSave;
        this.packageStatus = packageStatus;
        this.isBackPressed = isBackPressed;

    }

    /**
     * Appends each selected checkbox as a field_name/value pair under the "checkbox" key, using
     * the same selection and emptiness rules as the other add methods.
     */
    public void addCheckBoxes(GetDocumentFieldsResponse documentFields) {
        JsonArray jsonArrayCheckbox = new JsonArray();

        for (int i = 0; i < documentFields.getCheckBoxes().size(); i++) {
            // Example: with fieldOrderToSave 2 and a non-draft package, fields of order 0 and 2
            // are kept and order 1 is skipped; with a DRAFT package all three are kept.
            if (fieldOrderToSave == documentFields.getCheckBoxes().get(i).getOrder() || documentFields.getCheckBoxes().get(i).getOrder() == 0 || packageStatus == DocumentState.DocumentStatus.DRAFT) {

                JsonObject jsonObject5 = new JsonObject();
                jsonObject5.addProperty("field_name", documentFields.getCheckBoxes().get(i).getFieldName());
                // A null value is added as a JSON null, and the field is still included.
                jsonObject5.addProperty("value", documentFields.getCheckBoxes().get(i).getValue());

                jsonArrayCheckbox.add(jsonObject5);

                // An empty string counts as empty, so a field cleared to "" leaves the flag
                // unchanged.
                if (documentFields.getCheckBoxes().get(i).getValue() != null && !documentFields.getCheckBoxes().get(i).getValue().isEmpty()) {
                    isAllFormFieldsEmpty = false;
                }
            }
        }
        body.add("checkbox", jsonArrayCheckbox);
    }

    /**
     * Same pattern as the checkboxes, written under the "dropdown" key.
     */
    public void addDropDowns(GetDocumentFieldsResponse documentFields) {
        JsonArray jsonArraydropdown = new JsonArray();

        for (int i = 0; i < documentFields.getDropDowns().size(); i++) {
            if (fieldOrderToSave == documentFields.getDropDowns().get(i).getOrder() || documentFields.getDropDowns().get(i).getOrder() == 0 || packageStatus == DocumentState.DocumentStatus.DRAFT) {
                JsonObject jsonObject7 = new JsonObject();
                jsonObject7.addProperty("field_name", documentFields.getDropDowns().get(i).getFieldName());
                jsonObject7.addProperty("value", documentFields.getDropDowns().get(i).getValue());

                jsonArraydropdown.add(jsonObject7);

                if (documentFields.getDropDowns().get(i).getValue() != null && !documentFields.getDropDowns().get(i).getValue().isEmpty()) {
                    isAllFormFieldsEmpty = false;
                }
            }
        }
        body.add("dropdown", jsonArraydropdown);
    }

    /**
     * Text inputs are written under the key "text", with the same order filter.
     */
    public void addInputFields(GetDocumentFieldsResponse documentFields) {
        JsonArray jsonArraytext = new JsonArray();

        for (int i = 0; i < documentFields.getInputFields().size(); i++) {

            if (fieldOrderToSave == documentFields.getInputFields().get(i).getOrder() || documentFields.getInputFields().get(i).getOrder() == 0 || packageStatus == DocumentState.DocumentStatus.DRAFT) {
                JsonObject jsonObject2 = new JsonObject();
                jsonObject2.addProperty("field_name", documentFields.getInputFields().get(i).getFieldName());
                jsonObject2.addProperty("value", documentFields.getInputFields().get(i).getValue());

                jsonArraytext.add(jsonObject2);
                //Only to check that some value has already been edited by user.
                if (documentFields.getInputFields().get(i).getValue() != null && !documentFields.getInputFields().get(i).getValue().isEmpty()) {
                    isAllFormFieldsEmpty = false;
                }
            }
        }

        body.add("text", jsonArraytext);
    }

    /**
     * List boxes go under "listbox", with the same order filter and emptiness check.
     */
    public void addListBoxes(GetDocumentFieldsResponse documentFields) {
        JsonArray jsonArraylist = new JsonArray();

        for (int i = 0; i < documentFields.getListBoxes().size(); i++) {

            if (fieldOrderToSave == documentFields.getListBoxes().get(i).getOrder() || documentFields.getListBoxes().get(i).getOrder() == 0 || packageStatus == DocumentState.DocumentStatus.DRAFT) {

                JsonObject jsonObject9 = new JsonObject();
                jsonObject9.addProperty("field_name", documentFields.getListBoxes().get(i).getFieldName());
                jsonObject9.addProperty("value", documentFields.getListBoxes().get(i).getValue());

                jsonArraylist.add(jsonObject9);

                if (documentFields.getListBoxes().get(i).getValue() != null && !documentFields.getListBoxes().get(i).getValue().isEmpty()) {
                    isAllFormFieldsEmpty = false;
                }
            }
        }

        body.add("listbox", jsonArraylist);
    }

    /**
     * Radio entries carry radio_group_name as well as field_name and value, and are selected by
     * the same rule.
     */
    public void addRadioBoxes(GetDocumentFieldsResponse documentFields) {
        JsonArray jsonArrayradio = new JsonArray();

        for (int i = 0; i < documentFields.getRadioBoxes().size(); i++) {

            if (fieldOrderToSave == documentFields.getRadioBoxes().get(i).getOrder() || documentFields.getRadioBoxes().get(i).getOrder() == 0 || packageStatus == DocumentState.DocumentStatus.DRAFT) {

                JsonObject jsonObject6 = new JsonObject();
                jsonObject6.addProperty("field_name", documentFields.getRadioBoxes().get(i).getFieldName());
                jsonObject6.addProperty("value", documentFields.getRadioBoxes().get(i).getValue());
                jsonObject6.addProperty("radio_group_name", documentFields.getRadioBoxes().get(i).getRadioGroupName());

                jsonArrayradio.add(jsonObject6);

                if (documentFields.getRadioBoxes().get(i).getValue() != null && !documentFields.getRadioBoxes().get(i).getValue().isEmpty()) {
                    isAllFormFieldsEmpty = false;
                }
            }
        }
        body.add("radio", jsonArrayradio);
    }

    @Override
    public Response parseResponse(Response response) {
        // Has assembleResponse build a plain Response, so no typed result is read back.
        return assembleResponse(response, Response.class);
    }

    @Override
    public Response send() {
        Response output = null;
        try {
            // Path is the "url" setting followed by
            // /v4/packages/<packageID>/documents/<documentID>/fields.
            String url = AppSettings2.getString("url", "") + "/v4/packages/" + this.packageID + "/documents/" + this.documentID + "/fields";

            // Headers go onto the shared requester instance, so they must be set before the put
            // below.
            HttpRequester.getInstance().setHeaders(assembleHeaders());

            body = new JsonObject();
            body.addProperty("auto_save", isBackPressed);
            addInputFields(documentFields);
            addCheckBoxes(documentFields);
            addRadioBoxes(documentFields);
            addDropDowns(documentFields);
            addListBoxes(documentFields);

            // Example: if nothing was edited and every included value is null or "", a local
            // result is returned; one checkbox with value "true" clears the flag and the PUT is
            // sent.
            if (isFormFieldEdited || !isAllFormFieldsEmpty) {
                output = parseResponse(HttpRequester.getInstance().put(url, body.toString()));
            } else {
                // The local result mimics a successful save, with status 200 and message "saved".
                Response dummyResponse = new Response();
                dummyResponse.setStatusCode(200);
                dummyResponse.setStatusMessage("saved");
                output = dummyResponse;
            }
        } catch (Exception e) {
            // Any failure, including one thrown inside the add methods, is only logged, and output
            // stays null for the caller to handle.
            printExceptionInDebug(e);
        }
        return output;
    }

    /**
     * Call before send; a true flag forces the PUT even when every value is empty.
     */
    public void setFormFieldEdited(boolean formFieldEdited) {
        isFormFieldEdited = formFieldEdited;
    }
}
