/*
 * Places new form fields on one rendered document page and keeps their position and size in step
 * with the server. Each add method fills a field model from the per-kind defaults in
 * fieldSettings, wraps it in a draggable view, builds an add request from that view, and passes
 * all three to submitField. submitField stores the view and model as the pending field,
 * re-authenticates when the stored expiry has passed, and then runs AddUpdateFieldTask;
 * onFieldAdded attaches the pending view once the server returns a field name. Drop and resize-end
 * callbacks convert screen pixels to page units and send a PUT through updateFieldOnServer, and a
 * resize also saves the new size as that kind's default. onImageReady builds the page and creates
 * dragController, which every add method passes to its view, so it must have run first.
 */
package com.calrenor.sdk.fragments;

import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.calrenor.sdk.AppSettings2;
import com.calrenor.sdk.LayoutIds;
import com.calrenor.sdk.ResourceIds;
import com.calrenor.sdk.StringIds;
import com.calrenor.sdk.activities.AbstractSigningActivity;
import com.calrenor.sdk.activities.BaseDocumentViewer;
import com.calrenor.sdk.activities.DraftViewer;
import com.calrenor.sdk.apis.authentication.responses.AuthenticationResponse;
import com.calrenor.sdk.apis.v3.common.Dimension;
import com.calrenor.sdk.apis.v3.common.Font;
import com.calrenor.sdk.apis.v3.fields.AddUpdateField;
import com.calrenor.sdk.apis.v3.fields.requests.AddFieldCheckBoxRequest;
import com.calrenor.sdk.apis.v3.fields.requests.AddFieldRadioBoxRequest;
import com.calrenor.sdk.apis.v3.fields.requests.AddFieldRequest;
import com.calrenor.sdk.apis.v3.fields.requests.AddFieldTextBoxRequest;
import com.calrenor.sdk.apis.v3.fields.requests.AddQRFieldRequest;
import com.calrenor.sdk.apis.v3.fields.requests.UpdateFieldRequest;
import com.calrenor.sdk.apis.v3.fields.responses.AddFieldResponse;
import com.calrenor.sdk.apis.v3.fields.responses.GetDocumentFieldsResponse;
import com.calrenor.sdk.apis.v3.settings.responses.SignatureSettingsResponse;
import com.calrenor.sdk.asynctasks.v3.fields.AddUpdateFieldTask;
import com.calrenor.sdk.http.AccountHelper;
import com.calrenor.sdk.http.AuthenticationManager;
import com.calrenor.sdk.http.FieldMenuController;
import com.calrenor.sdk.http.ResizeHandles;
import com.calrenor.sdk.http.StringTable;
import com.calrenor.sdk.style.FieldPlacement;
import com.calrenor.sdk.util.SdkUtils;
import com.calrenor.sdk.views.dragviews.CheckBoxFieldView;
import com.calrenor.sdk.views.dragviews.DigitalSignatureView;
import com.calrenor.sdk.views.dragviews.DragFieldView;
import com.calrenor.sdk.views.dragviews.InPersonSignatureView;
import com.calrenor.sdk.views.dragviews.InitialFieldView;
import com.calrenor.sdk.views.dragviews.InputFieldView;
import com.calrenor.sdk.views.dragviews.QrCodeFieldView;
import com.calrenor.sdk.views.dragviews.RadioBoxDragView;
import com.calrenor.sdk.views.dragviews.ZoomLayout;

import java.io.File;
import java.util.ArrayList;
import java.util.Objects;

/**
 * Shares activeField and selectedField with its base class as a single pending slot: submitField
 * writes them before the request and onFieldAdded reads them when the response arrives, so it acts
 * on whichever field was submitted last.
 */
public class DocumentFieldFragment extends DocumentPageFragment {

    /**
     * Set true only at the end of onImageReady's build branch, after the drop listener is
     * installed, so a true value means the container, zoom layout and page image all exist.
     */
    private boolean ready = false;
    /**
     * Per-kind defaults for size, font, placeholder, visibility and the required flag. Assigned in
     * onCreateView only when the host is an AbstractSigningActivity; otherwise it stays null, and
     * every add method and applyFieldSize dereference it.
     */
    private StringTable fieldSettings;

    /**
     * Creates a dimension carrying only width and height plus the current PDF page from
     * pageFields; x and y are left unset. Checkboxes and radios call it with a fixed 16 by 16,
     * while the other kinds pass their stored defaults.
     */
    private GetDocumentFieldsResponse.GetDocumentFieldDimension buildDimension(int width, int height) {
        Dimension field = new Dimension();
        field.setHeight(height);
        field.setWidth(width);

        GetDocumentFieldsResponse.GetDocumentFieldDimension dimension = new GetDocumentFieldsResponse.GetDocumentFieldDimension();
        dimension.setField(field);
        dimension.setPage(pageFields.getPdfPage());

        return dimension;
    }

    /**
     * The values travel in the arguments bundle rather than in fields because Android recreates
     * fragments through the no-argument constructor and restores only the arguments. pageNumber is
     * 1-based: onCreateView and onImageReady subtract one to index the page placements, so page 3
     * uses index 2.
     */
    public static DocumentFieldFragment newInstance(int position, String packageID, String documentID, int pageNumber) {

        DocumentFieldFragment fragment = new DocumentFieldFragment();

        Bundle args = new Bundle();
        args.putInt("position", position);
        args.putString("packageID", packageID);
        args.putString("documentID", documentID);
        args.putInt("pageNumber", pageNumber);

        fragment.setArguments(args);

        return fragment;
    }

    /**
     * Shared tail of every add method. fieldType selects the endpoint kind, such as signature,
     * text, qrcode, radio or checkbox, and the request is sent as a POST.
     */
    private void submitField(final String fieldType, final DragFieldView view, final AddFieldRequest requestBody, final GetDocumentFieldsResponse.FieldResponse responseField) {

        // These must be set before the request starts, because onFieldAdded binds selectedField
        // into activeField and adds that view to the page when the response arrives.
        setActiveField(view);
        setSelectedField(responseField);

        // The expiry is stored as a long under expires_in and defaults to 0 when absent;
        // SdkUtils.isExpired decides whether that value means the token is stale.
        long expiresIn = AppSettings2.getLong("expires_in", 0L);
        boolean isExpires = SdkUtils.isExpired(expiresIn);
        if(isExpires){

            // initLogin must run before authenticate so the manager knows the listener and uses
            // the refresh_token grant.
            AuthenticationManager.getInstance().initLogin(listener, "refresh_token");
            AuthenticationManager.getInstance().authenticate(new AuthenticationManager.AuthenticationCallback() {
                @Override
                public void onSuccess(AuthenticationResponse authenticationResponse) {

                    // In this branch the request is built only after authentication succeeds, so
                    // it goes out with the refreshed credentials. Appending an empty string turns
                    // documentID into a String.
                    AddUpdateField addUpdateField = new AddUpdateField(packageID, documentID+"", "POST", fieldType, requestBody);

                    // Passing true marks the task as an add, which updateFieldOnServer passes as
                    // false for updates.
                    AddUpdateFieldTask task = new AddUpdateFieldTask(DocumentFieldFragment.this, true);
                    task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, addUpdateField);

                }


                @Override
                public void onFailure(AuthenticationResponse exception) {
                    // Nothing is sent when the refresh fails; the listener gets the failed
                    // response, and the pending view is never added to the page.
                    listener.handleUnauthorized(exception);
                }
            });
        }else {



            // Token still valid: same POST as the refresh branch, sent straight away.
            AddUpdateField addUpdateField = new AddUpdateField(packageID, documentID + "", "POST", fieldType, requestBody);

            AddUpdateFieldTask task = new AddUpdateFieldTask(this, true);
            task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, addUpdateField);

        }
    }


    /**
     * Saves a resized field's size as the default for the next field of the same kind. Height and
     * width are converted with SdkUtils.computeScaledCount from holder pixels, bitmap size and
     * page size, the same conversion onResizeEnd uses for the request it sends.
     */
    private void applyFieldSize(DragFieldView activeField, UpdateFieldRequest requestBody) {
        int scaledHeight = SdkUtils.computeScaledCount(activeField.getHolderHeight(), pageBitmap.getHeight(), activeField.getFieldResponse().getDimensions().getPage().getHeight());
        int scaledWidth = SdkUtils.computeScaledCount(activeField.getHolderWidth(), pageBitmap.getWidth(), activeField.getFieldResponse().getDimensions().getPage().getWidth());

        // Each branch writes to the store that the matching add method reads its size from, for
        // example DigitalSignatureView to ConfigStore (addSignatureField) and QrCodeFieldView to
        // HandleStore (addQrCodeField).
        if (activeField instanceof DigitalSignatureView) {
            fieldSettings.getConfigStore().setHeight(scaledHeight);
            fieldSettings.getConfigStore().setWidth(scaledWidth);
        } else if (activeField instanceof InPersonSignatureView) {
            fieldSettings.getLayoutStore().setHeight(scaledHeight);
            fieldSettings.getLayoutStore().setWidth(scaledWidth);
        } else if (activeField instanceof InitialFieldView) {
            fieldSettings.getTouchStore().setHeight(scaledHeight);
            fieldSettings.getTouchStore().setWidth(scaledWidth);
        } else if (activeField instanceof InputFieldView && ((InputFieldView) activeField).isMultiline()) {
            fieldSettings.getListenerStore().setHeight(scaledHeight);
            fieldSettings.getListenerStore().setWidth(scaledWidth);
        } else if (activeField instanceof InputFieldView) {
            // Picks the store by the model's format type. Switching on a null String throws
            // NullPointerException, and any type not listed stores nothing.
            String formatType = ((GetDocumentFieldsResponse.InputField) activeField.getFieldResponse()).getFormatType();
            switch (formatType) {
                case "TEXT":
                    fieldSettings.getDragStore().setHeight(scaledHeight);
                    fieldSettings.getDragStore().setWidth(scaledWidth);
                    break;
                case "NAME":
                    fieldSettings.getScaleStore().setHeight(scaledHeight);
                    fieldSettings.getScaleStore().setWidth(scaledWidth);
                    break;
                case "JOBTITLE":
                    fieldSettings.getFlagStore().setHeight(scaledHeight);
                    fieldSettings.getFlagStore().setWidth(scaledWidth);
                    break;
                case "EMAIL":
                    fieldSettings.getSizeStore().setHeight(scaledHeight);
                    fieldSettings.getSizeStore().setWidth(scaledWidth);
                    break;
                case "COMPANY":
                    fieldSettings.getViewStore().setHeight(scaledHeight);
                    fieldSettings.getViewStore().setWidth(scaledWidth);
                    break;
                case "DATE":
                    fieldSettings.getColorStore().setHeight(scaledHeight);
                    fieldSettings.getColorStore().setWidth(scaledWidth);
                    break;
                // NUMBER shares DragStore with TEXT, and addTextField reads its format type from
                // that same store.
                case "NUMBER":
                    fieldSettings.getDragStore().setHeight(scaledHeight);
                    fieldSettings.getDragStore().setWidth(scaledWidth);
            }
        } else if (activeField instanceof QrCodeFieldView) {
            fieldSettings.getHandleStore().setHeight(scaledHeight);
            fieldSettings.getHandleStore().setWidth(scaledWidth);
        }

    }


    /**
     * Makes visible the first placement whose id equals fieldId and stops there. Nothing changes
     * when pageStates is null or no id matches.
     */
    private void selectFieldById(final String fieldId){
        if(pageStates != null){
            for(FieldPlacement view: pageStates){
                if(view.getId().equals(fieldId)){
                    view.setVisible(true);
                    break;
                }
            }
        }
    }


    /**
     * Adds a visible or invisible digital signature for the current recipient, sized from
     * ConfigStore, and submits it as a signature.
     */
    public void addSignatureField() {

        GetDocumentFieldsResponse.DigitalSignature digitalSign = new GetDocumentFieldsResponse.DigitalSignature();
        digitalSign.setActive(true);
        digitalSign.setDocumentID(documentID);
        digitalSign.setPackageIndex(packageIndex);
        // The host activity is cast to DraftViewer here and in the other add methods, so these
        // methods work only inside that viewer.
        digitalSign.setOrder(((DraftViewer)activity).getCurrentRecipient().getOrder());
        digitalSign.setHandSignature(false);
        digitalSign.setProcessStatus("UN_PROCESSED");
        digitalSign.setDimensions(buildDimension(fieldSettings.getConfigStore().getWidth(), fieldSettings.getConfigStore().getHeight()));
        // ConfigStore visibility becomes the display string, which is set on the model here and on
        // the request below so both carry the same value.
        String displayValue = fieldSettings.getConfigStore().isVisible() ? "VISIBLE" : "INVISIBLE";
        digitalSign.setDisplay(displayValue);

        DigitalSignatureView view1 = new DigitalSignatureView(activity, dragController, digitalSign, digitalSign.getDimensions().getPage(), pageBitmap);
        // Registers this fragment with the view's drag handling; onResizeEnd and onFieldDropped
        // are the overrides here that turn those gestures into updates.
        view1.setupDragging(ResizeHandles.ResizeMode.BOTH, this);
        view1.setCurrentPageFields(pageFields);
        AddFieldRequest addSignatureField = view1.buildAddRequest(pageNumber);
        addSignatureField.setDisplay(displayValue);

        // The one-element default array is built before the null check, so getSignatureSettings
        // and its appearance must be non-null even when the store already holds a list.
        SignatureSettingsResponse settingsResponse = ((BaseDocumentViewer) activity).getSignatureSettings();
        String[] listLevelOfAssurance = new String[]{settingsResponse.getAppearance().getLevelOfAssurance()};

        // The default is written back into ConfigStore only when the store has none, so later
        // signature fields reuse it and a list already set there is kept.
        if(fieldSettings.getConfigStore().getListLevelOfAssurance() == null){
            fieldSettings.getConfigStore().setListLevelOfAssurance(listLevelOfAssurance);
        }

        addSignatureField.setListLevelOfAssurance(fieldSettings.getConfigStore().getListLevelOfAssurance());
        // The add request is also stored on the model as its field data, a step every add method
        // repeats before calling submitField.
        digitalSign.setFieldData(addSignatureField);

        submitField("signature", view1, addSignatureField, digitalSign);
    }


    /**
     * Adds a single-line email input sized and styled from SizeStore, the store applyFieldSize
     * updates for EMAIL fields.
     */
    public void addEmailField(){

        GetDocumentFieldsResponse.InputField inputField = new GetDocumentFieldsResponse.InputField();
        inputField.setType("EMAIL");
        inputField.setPlaceholder(fieldSettings.getSizeStore().getPlaceholder(getActivity()));
        inputField.setFormatType("EMAIL");
        inputField.setFieldType("TEXT");
        // Every field of this kind starts with the same name; onFieldAdded replaces it with the
        // name the server returns.
        inputField.setFieldName("SH_FF_" + "EMAIL" + "_" + 100);
        inputField.setActive(true);
        inputField.setPackageIndex(packageIndex);
        inputField.setDocumentID(documentID);
        inputField.setOrder(((DraftViewer) activity).getCurrentRecipient().getOrder());

        Font font = new Font();
        font.setName(fieldSettings.getSizeStore().getFontName());
        font.setSize(fieldSettings.getSizeStore().getFontSize());
        // The embedded size is computed from the font size together with the current PDF page and
        // the activity, so it depends on the page the field is placed on.
        font.setEmbeddedSize(SdkUtils.getEmbeddedSize(fieldSettings.getSizeStore().getFontSize(), pageFields.getPdfPage(), activity));
        inputField.setFont(font);

        // The store's required flag picks MANDATORY, otherwise OPTIONAL; the other add methods
        // apply the same rule with their own stores.
        if (fieldSettings.getSizeStore().isRequired()) {
            inputField.setValidationRule("MANDATORY");
        } else {
            inputField.setValidationRule("OPTIONAL");
        }

        // Max length is taken as stored, with no clamping here.
        inputField.setMaxLength(fieldSettings.getSizeStore().getMaxLength());

        inputField.setDimensions(buildDimension(fieldSettings.getSizeStore().getWidth(), fieldSettings.getSizeStore().getHeight()));

        InputFieldView inputFieldView = new InputFieldView(activity, dragController, inputField, inputField.getDimensions().getPage(), pageBitmap);
        inputFieldView.setCurrentPageFields(pageFields);
        // Dragging is attached through the view's input child; the multiline flag comes from the
        // view itself.
        inputFieldView.setupDraggingWithView(ResizeHandles.ResizeMode.BOTH, this, inputFieldView.getFieldInput(), inputFieldView.isMultiline());
        AddFieldTextBoxRequest addInputTextField = inputFieldView.buildAddTextBoxRequest(pageNumber);
        inputField.setFieldData(addInputTextField);

        submitField("text", inputFieldView, addInputTextField, inputField);

    }


    /**
     * Adds an in-person signature sized from LayoutStore; its subtype depends on the account's
     * service plan.
     */
    public void addInPersonSignatureField() {

        GetDocumentFieldsResponse.InPersonSignature personSignature = new GetDocumentFieldsResponse.InPersonSignature();
        personSignature.setActive(true);
        personSignature.setDocumentID(documentID);
        personSignature.setPackageIndex(packageIndex);
        personSignature.setProcessStatus("UN_PROCESSED");
        personSignature.setDimensions(buildDimension(fieldSettings.getLayoutStore().getWidth(), fieldSettings.getLayoutStore().getHeight()));

        // WITNESS is chosen when the account's plan settings enable witness signatures, otherwise
        // NONE.
        if(AccountHelper.getAccountDetail(activity).getServicePlan().getSettings().isWitnessSiganture()){
            personSignature.setSignatureSubType("WITNESS");
        }else{
            personSignature.setSignatureSubType("NONE");
        }

        // LayoutStore visibility is mapped to the display string, as in addSignatureField.
        String displayValue = fieldSettings.getLayoutStore().isVisible()? "VISIBLE" : "INVISIBLE";
        personSignature.setDisplay(displayValue);

        // The view is given the current recipient and a label made of the default witness string,
        // a space, and the recipient's name.
        InPersonSignatureView view1 = new InPersonSignatureView(activity, dragController, personSignature, personSignature.getDimensions().getPage(),
                pageBitmap, ((DraftViewer)activity).getCurrentRecipient(), getString(StringIds.default_witness) + " " + ((DraftViewer)activity).getCurrentRecipientName());
        view1.setupDragging(ResizeHandles.ResizeMode.BOTH, this);
        view1.setCurrentPageFields(pageFields);
        ((DraftViewer)activity).onInPersonSignatureAdded();

        // The activity has already been told about the new in-person signature at this point,
        // before the server call, so it is notified even if the add later fails.
        AddFieldRequest addSignatureField = view1.buildAddRequest(pageNumber);
        addSignatureField.setDisplay(displayValue);
        personSignature.setFieldData(addSignatureField);

        submitField("in_person_signature", view1, addSignatureField, personSignature);

    }


    /**
     * Adds an initials field sized from TouchStore. Once the server accepts it, onFieldAdded also
     * records the view in initialViews.
     */
    public void addInitialsField(){

        GetDocumentFieldsResponse.Initial initial = new GetDocumentFieldsResponse.Initial();
        initial.setActive(true);
        initial.setDocumentID(documentID);
        initial.setPackageIndex(packageIndex);
        initial.setProcessStatus("UN_PROCESSED");
        initial.setDimensions(buildDimension(fieldSettings.getTouchStore().getWidth(), fieldSettings.getTouchStore().getHeight()));

        InitialFieldView initialFieldView = new InitialFieldView(activity, dragController, initial, initial.getDimensions().getPage(), pageBitmap);
        initialFieldView.setupDragging(ResizeHandles.ResizeMode.BOTH, this);
        initialFieldView.setCurrentPageFields(pageFields);
        AddFieldRequest req2 = initialFieldView.buildAddRequest(pageNumber);
        initial.setFieldData(req2);

        submitField("initials", initialFieldView, req2, initial);
    }


    /**
     * Adds a single-line text input whose format type comes from DragStore instead of a fixed
     * value, so the field name and format follow the store.
     */
    public void addTextField() {

        String fieldFormatType2 = fieldSettings.getDragStore().getFormatType();

        GetDocumentFieldsResponse.InputField inputField = new GetDocumentFieldsResponse.InputField();
        inputField.setType("TEXT");
        inputField.setPlaceholder(fieldSettings.getDragStore().getPlaceholder());
        inputField.setFormatType(fieldFormatType2);
        inputField.setFieldType("TEXT");
        inputField.setFieldName("SH_FF_" + fieldFormatType2 + "_" + 100);
        inputField.setActive(true);
        inputField.setPackageIndex(packageIndex);
        inputField.setDocumentID(documentID);
        inputField.setOrder(((DraftViewer) activity).getCurrentRecipient().getOrder());

        if (fieldSettings.getDragStore().getPlaceholder() != null && !fieldSettings.getDragStore().getPlaceholder().isEmpty()) {
            inputField.setPlaceholder(fieldSettings.getDragStore().getPlaceholder());
        }
        Font font = new Font();
        font.setName(fieldSettings.getDragStore().getFontName());
        font.setSize(fieldSettings.getDragStore().getFontSize());
        font.setEmbeddedSize(SdkUtils.getEmbeddedSize(fieldSettings.getDragStore().getFontSize(), pageFields.getPdfPage(), activity));
        inputField.setFont(font);

        if (fieldSettings.getDragStore().isRequired()) {
            inputField.setValidationRule("MANDATORY");
        } else {
            inputField.setValidationRule("OPTIONAL");
        }

        inputField.setMaxLength(fieldSettings.getDragStore().getMaxLength());
        inputField.setDimensions(buildDimension(fieldSettings.getDragStore().getWidth(), fieldSettings.getDragStore().getHeight()));

        InputFieldView inputFieldView = new InputFieldView(activity, dragController, inputField, inputField.getDimensions().getPage(), pageBitmap);
        inputFieldView.setCurrentPageFields(pageFields);
        // Same drag setup as the other inputs, attached through the view's input child.
        inputFieldView.setupDraggingWithView(ResizeHandles.ResizeMode.BOTH, this, inputFieldView.getFieldInput(), inputFieldView.isMultiline());
        AddFieldTextBoxRequest text = inputFieldView.buildAddTextBoxRequest(pageNumber);
        inputField.setFieldData(text);

        submitField("text", inputFieldView, text, inputField);


    }

    /**
     * Adds a single-line job-title input styled and sized from FlagStore, the store applyFieldSize
     * updates for JOBTITLE.
     */
    public void addJobTitleField(){

        GetDocumentFieldsResponse.InputField inputField = new GetDocumentFieldsResponse.InputField();
        inputField.setType("JOBTITLE");
        inputField.setPlaceholder(fieldSettings.getFlagStore().getPlaceholder(getActivity()));
        inputField.setFormatType("JOBTITLE");
        inputField.setFieldType("TEXT");
        inputField.setFieldName("SH_FF_" + "JOBTITLE" + "_" + 100);
        inputField.setActive(true);
        inputField.setPackageIndex(packageIndex);
        inputField.setDocumentID(documentID);
        inputField.setOrder(((DraftViewer) activity).getCurrentRecipient().getOrder());

        Font font = new Font();
        font.setName(fieldSettings.getFlagStore().getFontName());
        font.setSize(fieldSettings.getFlagStore().getFontSize());
        font.setEmbeddedSize(SdkUtils.getEmbeddedSize(fieldSettings.getFlagStore().getFontSize(), pageFields.getPdfPage(), activity));
        inputField.setFont(font);

        if (fieldSettings.getFlagStore().isRequired()) {
            inputField.setValidationRule("MANDATORY");
        } else {
            inputField.setValidationRule("OPTIONAL");
        }

        inputField.setMaxLength(fieldSettings.getFlagStore().getMaxLength());

        inputField.setDimensions(buildDimension(fieldSettings.getFlagStore().getWidth(), fieldSettings.getFlagStore().getHeight()));

        InputFieldView inputFieldView = new InputFieldView(activity, dragController, inputField, inputField.getDimensions().getPage(), pageBitmap);
        inputFieldView.setCurrentPageFields(pageFields);
        inputFieldView.setupDraggingWithView(ResizeHandles.ResizeMode.BOTH, this, inputFieldView.getFieldInput(), inputFieldView.isMultiline());
        AddFieldTextBoxRequest addInputTextField = inputFieldView.buildAddTextBoxRequest(pageNumber);
        inputField.setFieldData(addInputTextField);


        submitField("text", inputFieldView, addInputTextField, inputField);

    }

    /**
     * Adds a single-line name input styled and sized from ScaleStore, the store applyFieldSize
     * updates for NAME.
     */
    public void addNameField(){

        GetDocumentFieldsResponse.InputField inputField = new GetDocumentFieldsResponse.InputField();
        inputField.setType("NAME");
        inputField.setPlaceholder(fieldSettings.getScaleStore().getPlaceholder(getActivity()));
        inputField.setFormatType("NAME");
        inputField.setFieldType("TEXT");
        inputField.setFieldName("SH_FF_" + "NAME" + "_" + 100);
        inputField.setActive(true);
        inputField.setPackageIndex(packageIndex);
        inputField.setDocumentID(documentID);
        inputField.setOrder(((DraftViewer) activity).getCurrentRecipient().getOrder());

        Font font = new Font();
        font.setName(fieldSettings.getScaleStore().getFontName());
        font.setSize(fieldSettings.getScaleStore().getFontSize());
        font.setEmbeddedSize(SdkUtils.getEmbeddedSize(fieldSettings.getScaleStore().getFontSize(), pageFields.getPdfPage(), activity));
        inputField.setFont(font);

        if (fieldSettings.getScaleStore().isRequired()) {
            inputField.setValidationRule("MANDATORY");
        } else {
            inputField.setValidationRule("OPTIONAL");
        }

        inputField.setMaxLength(fieldSettings.getScaleStore().getMaxLength());

        inputField.setDimensions(buildDimension(fieldSettings.getScaleStore().getWidth(), fieldSettings.getScaleStore().getHeight()));

        // Declared final, although nothing in this method captures it.
        final InputFieldView inputFieldView = new InputFieldView(activity, dragController, inputField, inputField.getDimensions().getPage(), pageBitmap);
        inputFieldView.setCurrentPageFields(pageFields);
        inputFieldView.setupDraggingWithView(ResizeHandles.ResizeMode.BOTH, this, inputFieldView.getFieldInput(), inputFieldView.isMultiline());
        AddFieldTextBoxRequest addInputTextField = inputFieldView.buildAddTextBoxRequest(pageNumber);
        inputField.setFieldData(addInputTextField);


        submitField("text", inputFieldView, addInputTextField, inputField);

    }

    /**
     * Adds a QR code field. Its value arrives with the server's response, and onFieldAdded draws
     * the bitmap from that value.
     */
    public void addQrCodeField() {

        GetDocumentFieldsResponse.QRFormField qrFormField = new GetDocumentFieldsResponse.QRFormField();
        qrFormField.setFieldName("SH_FF_" + "QR_CODE" + "_" + 100);
        qrFormField.setActive(true);
        qrFormField.setPackageIndex(packageIndex);
        qrFormField.setDocumentID(documentID);
        qrFormField.setEmbedded(false);
        qrFormField.setOrder(((DraftViewer) activity).getCurrentRecipient().getOrder());
        // The stored HandleStore size is used for both width and height, so the field starts
        // square; a later resize stores height and width separately.
        qrFormField.setDimensions(buildDimension(fieldSettings.getHandleStore().getSize(), fieldSettings.getHandleStore().getSize()));

        QrCodeFieldView qrCodeFieldView = new QrCodeFieldView(activity, dragController, qrFormField, qrFormField.getDimensions().getPage(), pageBitmap);
        qrCodeFieldView.setCurrentPageFields(pageFields);
        qrCodeFieldView.setupDragging(ResizeHandles.ResizeMode.BOTH, this);
        // The general request from createAddRequest is cast to the QR request type; this needs
        // QrCodeFieldView to return an AddQRFieldRequest.
        AddQRFieldRequest addQRField = (AddQRFieldRequest) qrCodeFieldView.createAddRequest(pageNumber);
        qrFormField.setFieldData(addQRField);

        submitField("qrcode", qrCodeFieldView, addQRField, qrFormField);

    }

    /**
     * Adds a radio button with a fixed 16 by 16 size; only the required flag comes from the
     * settings, through GestureStore.
     */
    public void addRadioField() {

        GetDocumentFieldsResponse.RadioBox radioBox = new GetDocumentFieldsResponse.RadioBox();
        radioBox.setDocumentID(documentID);
        radioBox.setActive(true);
        radioBox.setPackageIndex(packageIndex);

        if (fieldSettings.getGestureStore().isRequired()) {
            radioBox.setValidationRule("MANDATORY");
        } else {
            radioBox.setValidationRule("OPTIONAL");
        }

        radioBox.setDimensions(buildDimension(16, 16));

        RadioBoxDragView radioBoxDragView = new RadioBoxDragView(activity, dragController, radioBox, radioBox.getDimensions().getPage(), pageBitmap);
        radioBoxDragView.setCurrentPageFields(pageFields);
        // Radios resize only horizontally and attach dragging through their compound button, with
        // the multiline flag fixed at false.
        radioBoxDragView.setupDraggingWithView(ResizeHandles.ResizeMode.HORIZONTAL, this, radioBoxDragView.getCompoundButton(), false);
        AddFieldRadioBoxRequest addRadioBoxField = radioBoxDragView.createAddRequest(pageNumber);
        radioBox.setFieldData(addRadioBoxField);

        submitField("radio", radioBoxDragView, addRadioBoxField, radioBox);

    }

    /**
     * Adds a multiline text input sized and styled from ListenerStore, which applyFieldSize
     * updates through its multiline branch.
     */
    public void addMultilineTextField(){

        GetDocumentFieldsResponse.InputField inputField = new GetDocumentFieldsResponse.InputField();
        inputField.setType("TEXT");
        inputField.setPlaceholder(fieldSettings.getListenerStore().getPlaceholder());
        inputField.setFormatType("TEXT");
        inputField.setFieldType("TEXT");
        inputField.setFieldName("SH_FF_" + "TEXT" + "_" + 100);
        inputField.setActive(true);
        inputField.setPackageIndex(packageIndex);
        inputField.setDocumentID(documentID);
        inputField.setOrder(((DraftViewer) activity).getCurrentRecipient().getOrder());

        Font font = new Font();
        font.setName(fieldSettings.getListenerStore().getFontName());
        font.setSize(fieldSettings.getListenerStore().getFontSize());
        font.setEmbeddedSize(SdkUtils.getEmbeddedSize(fieldSettings.getListenerStore().getFontSize(), pageFields.getPdfPage(), activity));
        inputField.setFont(font);

        if (fieldSettings.getListenerStore().isRequired()) {
            inputField.setValidationRule("MANDATORY");
        } else {
            inputField.setValidationRule("OPTIONAL");
        }

        inputField.setMaxLength(fieldSettings.getListenerStore().getMaxLength());

        // Multiline is set on the model before the view is built from it, so the view at
        // construction already sees a multiline model.
        inputField.setMultiline(true);

        inputField.setDimensions(buildDimension(fieldSettings.getListenerStore().getWidth(), fieldSettings.getListenerStore().getHeight()));

        InputFieldView inputFieldView = new InputFieldView(activity, dragController, inputField, inputField.getDimensions().getPage(), pageBitmap);
        inputFieldView.setCurrentPageFields(pageFields);
        inputFieldView.setupDraggingWithView(ResizeHandles.ResizeMode.BOTH, this, inputFieldView.getFieldInput(), inputFieldView.isMultiline());
        AddFieldTextBoxRequest addInputTextField = inputFieldView.buildAddTextBoxRequest(pageNumber);
        inputField.setFieldData(addInputTextField);

        submitField("text", inputFieldView, addInputTextField, inputField);

    }

    /**
     * Reports the lock flag of the first placement stored for this document, whatever page this
     * fragment shows. A missing map entry makes requireNonNull throw NullPointerException, and an
     * empty array throws ArrayIndexOutOfBoundsException.
     */
    public boolean isFieldSelected(){

        FieldPlacement[] placementsArray = (FieldPlacement[]) ((BaseDocumentViewer)listener).getImageHandlers().get(documentID);
        return Objects.requireNonNull(placementsArray)[0].isLocked();
    }

    /**
     * True once onImageReady has finished building the page.
     */
    public boolean isReady() {
        return ready;
    }


    /**
     * Sends an update for a field that already exists: the view class picks the endpoint kind, and
     * the request goes out as a PUT.
     */
    public void updateFieldOnServer(DragFieldView activeField, UpdateFieldRequest requestBody){

        // Only the active view is set for updates; selectedField is left as it is.
        setActiveField(activeField);

        // Calling update field APIs...

        String fieldType = "";

        // Both signature kinds copy their model's display value into the request; the other kinds
        // leave display as buildUpdateRequest produced it.
        if (activeField instanceof DigitalSignatureView) {
            requestBody.setDisplay(((GetDocumentFieldsResponse.DigitalSignature) activeField.getFieldResponse()).getDisplay());
            fieldType = "signature";

        } else if (activeField instanceof InPersonSignatureView) {
            requestBody.setDisplay(((GetDocumentFieldsResponse.InPersonSignature) activeField.getFieldResponse()).getDisplay());
            fieldType = "in_person_signature";

        } else if (activeField instanceof InitialFieldView) {
            fieldType = "initials";

        } else if (activeField instanceof InputFieldView) {
            fieldType = "text";

        } else if (activeField instanceof CheckBoxFieldView) {
            fieldType = "checkbox";

        } else if (activeField instanceof RadioBoxDragView) {
            fieldType = "radio";

        } else if (activeField instanceof QrCodeFieldView) {
            fieldType = "qrcode";

        }


        // Same expiry check and refresh-then-send pattern as submitField.
        long expiresIn = AppSettings2.getLong("expires_in", 0L);
        boolean isExpires = SdkUtils.isExpired(expiresIn);

        if(isExpires){

            AuthenticationManager.getInstance().initLogin(listener, "refresh_token");
            // An anonymous class can capture only effectively final locals, and fieldType is
            // reassigned above, so a final copy is taken.
            final String finalFieldType = fieldType;
            AuthenticationManager.getInstance().authenticate(new AuthenticationManager.AuthenticationCallback() {
                @Override
                public void onSuccess(AuthenticationResponse authenticationResponse) {

                    AddUpdateField addUpdateField = new AddUpdateField(packageID, documentID+"", "PUT", finalFieldType, requestBody);
                    // false marks the task as an update, in contrast to true in submitField.
                    AddUpdateFieldTask task = new AddUpdateFieldTask(DocumentFieldFragment.this, false);
                    task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, addUpdateField);

                }


                @Override
                public void onFailure(AuthenticationResponse exception) {
                    listener.handleUnauthorized(exception);
                }
            });
        }else {

            // Token still valid: the PUT is sent straight away with the computed field type.
            AddUpdateField addUpdateField = new AddUpdateField(packageID, documentID+"", "PUT", fieldType, requestBody);
            AddUpdateFieldTask task = new AddUpdateFieldTask(DocumentFieldFragment.this, false);
            task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, addUpdateField);


        }
    }


    /**
     * Only onImageReady sets this in the shown code, and only to true.
     */
    public void setReady(boolean ready) {
        this.ready = ready;
    }

    /**
     * Completes an add once the task returns. Nothing is attached unless
     * SdkUtils.isSuccessResponse accepts the response and it carries a field name; the pending
     * view then stays off the page.
     */
    public void onFieldAdded(AddFieldResponse addFieldResponse) {
        if (SdkUtils.isSuccessResponse(addFieldResponse, activity)) {


            // addFieldResponse was already passed to isSuccessResponse; the null check here only
            // guards getFieldName.
            if (addFieldResponse != null && addFieldResponse.getFieldName() != null) {
                // The server-assigned name replaces the fixed placeholder name set by the add
                // method before the model is bound to its view and the view joins the page.
                selectedField.setFieldName(addFieldResponse.getFieldName());
                activeField.bindField(selectedField);
                fieldContainer.addView(activeField);

                // Initials views are also collected in initialViews, which is created on first
                // use.
                if (activeField instanceof InitialFieldView) {
                    if (initialViews == null) {
                        initialViews = new ArrayList<>();
                    }

                    initialViews.add((InitialFieldView) activeField);
                }

               // For QR fields the server returns the encoded value: it is copied into the model
               // and used to draw the bitmap.
               if (activeField instanceof QrCodeFieldView) {
                   // update value in GetDocumentFieldsResponse.QRFormField
                    ((GetDocumentFieldsResponse.QRFormField)selectedField).setValue(addFieldResponse.getValue());

                    // update page states...
                    ArrayList<GetDocumentFieldsResponse.QRFormField> list = new ArrayList<>();
                   list.add((GetDocumentFieldsResponse.QRFormField)selectedField);
                    // The page's QR list is replaced by a new one-element list holding only this
                    // field.
                    pageStates[pageIndex].getFieldsResponse().setQrcode(list);

                    ((QrCodeFieldView) activeField).setQRBitmap(SdkUtils.createQrBitmap(addFieldResponse.getValue()));
                    ((DraftViewer) getActivity()).registerQrCodeField(documentID, (QrCodeFieldView) activeField);

                }

                ((DraftViewer) activity).getFieldsPanel().refresh();
                ((DraftViewer) activity).highlightField(activeField);

                // A new digital signature opens its settings menu when the user flag is not set;
                // every other case shows a field-added toast.
                if (activeField instanceof DigitalSignatureView) {
                    if (AppSettings2.isUserFlagSet(getActivity())) {
                        Toast.makeText(activity, getString(StringIds.field_added), Toast.LENGTH_LONG).show();
                    } else {
                        new FieldMenuController((DraftViewer) activity).openFieldSettings("signature", false);
                    }
                } else {
                    Toast.makeText(activity, getString(StringIds.field_added), Toast.LENGTH_LONG).show();
                }
            }

        }
    }

    /**
     * Inflates the page layout, shows the progress view, and registers this fragment as the
     * placement for its page before building anything.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated with a null parent, so the layout's root layout parameters are not applied to
        // any container.
        rootView = activity.getLayoutInflater().inflate(LayoutIds.document_page, null);
        contentLayout = rootView.findViewById(ResourceIds.page_container);
        rootView.findViewById(ResourceIds.page_progress).setVisibility(View.VISIBLE);

        FieldPlacement[] placementsArray = (FieldPlacement[]) ((BaseDocumentViewer)listener).getImageHandlers().get(documentID);
        // pageNumber is 1-based, so page 1 fills slot 0. A missing map entry or a page past the
        // array end throws.
        placementsArray[pageNumber-1].setPlacement(this);

        // The post makes onImageReady run in a later message on this thread, after onCreateView
        // returns, so fieldSettings below is already assigned when it runs.
        new Handler().post(this::onImageReady);

        if(getActivity() instanceof AbstractSigningActivity){
            fieldSettings = ((AbstractSigningActivity)getActivity()).getSettingsHelper();
        }

        return rootView;
    }


    /**
     * Builds the page when the cached image file for this package exists and the root view and
     * listener are present; otherwise it asks imageLoader to load the image, handing it this
     * fragment.
     */
    @Override
    public void onImageReady() {
        // The cache path is AppTempImages/image followed by packageIndex and .png under the app's
        // files directory, for example image2.png for package index 2.
        if (new File(activity.getFilesDir(), "AppTempImages/image" + packageIndex + ".png").exists()
                && rootView != null && listener != null) {

                editable = true;

                // The same placement array that onCreateView registered into is kept as pageStates
                // for later use, such as by selectFieldById and the QR update in onFieldAdded.
                pageStates = (FieldPlacement[]) ((BaseDocumentViewer)listener).getImageHandlers().get(documentID);
                selectFieldById(((DraftViewer)listener).getImageId(packageIndex));

                rootView.findViewById(ResourceIds.page_progress).setVisibility(View.GONE);

                // pageIndex is derived here, and only when the loader already holds a bitmap; that
                // bitmap then becomes the page image of that placement.
                if(imageLoader != null && imageLoader.getBitmap() != null){
                    pageIndex = pageNumber-1;
                    pageStates[pageIndex].setPage(imageLoader.getBitmap());
                }

                // The zoom layout fills the width and wraps its height; it is also the
                // dragController that the add methods pass to their field views.
                dragController = new ZoomLayout(activity);
                ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                dragController.setLayoutParams(layoutParams);

                // Focusable in touch mode, so the container can take focus when touched.
                fieldContainer = new RelativeLayout(activity);
                fieldContainer.setFocusable(true);
                fieldContainer.setFocusableInTouchMode(true);

                renderPage();

                // The page image is added to the RelativeLayout first; later children such as
                // field views are drawn on top of it.
                fieldContainer.addView(pageImage);
                dragController.addView(fieldContainer);
                contentLayout.addView(dragController);

                // loadPage runs only after the container, zoom layout and content layout are
                // linked.
                loadPage();

                // The drop listener is installed last, just before ready is set, so drops are
                // handled only once the page is built.
                fieldContainer.setOnDragListener(new ResizeHandles.DropListener(this, dragController));

                setReady(true);

        } else {
            // The else branch uses imageLoader without the null check the build branch makes.
            imageLoader.loadImage(((DraftViewer)listener).getImageId(packageIndex), new ImageView(activity), this);
        }

    }

    /**
     * Adds a checkbox with a fixed 16 by 16 size; only the required flag comes from the settings,
     * through CheckBoxStore.
     */
    public void addCheckBoxField() {

        GetDocumentFieldsResponse.CheckBox checkBox = new GetDocumentFieldsResponse.CheckBox();
        checkBox.setDocumentID(documentID);
        checkBox.setActive(true);
        checkBox.setPackageIndex(packageIndex);

        if (fieldSettings.getCheckBoxStore().isRequired()) {
            checkBox.setValidationRule("MANDATORY");
        } else {
            checkBox.setValidationRule("OPTIONAL");
        }

        checkBox.setDimensions(buildDimension(16, 16));

        CheckBoxFieldView checkBoxFieldView = new CheckBoxFieldView(activity, dragController, checkBox, checkBox.getDimensions().getPage(), pageBitmap);
        checkBoxFieldView.setCurrentPageFields(pageFields);
        // Like radios, checkboxes resize only horizontally and attach dragging through their
        // compound button.
        checkBoxFieldView.setupDraggingWithView(ResizeHandles.ResizeMode.HORIZONTAL, this, checkBoxFieldView.getCompoundButton(), false);
        AddFieldCheckBoxRequest addCheckBoxField = checkBoxFieldView.createAddRequest(pageNumber);
        checkBox.setFieldData(addCheckBoxField);

        submitField("checkbox", checkBoxFieldView, addCheckBoxField, checkBox);

    }

    /**
     * Adds a single-line company input styled and sized from ViewStore, the store applyFieldSize
     * updates for COMPANY.
     */
    public void addCompanyField(){

        GetDocumentFieldsResponse.InputField inputField = new GetDocumentFieldsResponse.InputField();
        inputField.setType("COMPANY");
        inputField.setPlaceholder(fieldSettings.getViewStore().getPlaceholder(getActivity()));
        inputField.setFormatType("COMPANY");
        inputField.setFieldType("TEXT");
        inputField.setFieldName("SH_FF_" + "COMPANY" + "_" + 100);
        inputField.setActive(true);
        inputField.setPackageIndex(packageIndex);
        inputField.setDocumentID(documentID);
        inputField.setOrder(((DraftViewer) activity).getCurrentRecipient().getOrder());

        Font font = new Font();
        font.setName(fieldSettings.getViewStore().getFontName());
        font.setSize(fieldSettings.getViewStore().getFontSize());
        font.setEmbeddedSize(SdkUtils.getEmbeddedSize(fieldSettings.getViewStore().getFontSize(), pageFields.getPdfPage(), activity));
        inputField.setFont(font);

        if (fieldSettings.getViewStore().isRequired()) {
            inputField.setValidationRule("MANDATORY");
        } else {
            inputField.setValidationRule("OPTIONAL");
        }

        inputField.setMaxLength(fieldSettings.getViewStore().getMaxLength());

        inputField.setDimensions(buildDimension(fieldSettings.getViewStore().getWidth(), fieldSettings.getViewStore().getHeight()));

        InputFieldView inputFieldView = new InputFieldView(activity, dragController, inputField, inputField.getDimensions().getPage(), pageBitmap);
        inputFieldView.setCurrentPageFields(pageFields);
        inputFieldView.setupDraggingWithView(ResizeHandles.ResizeMode.BOTH, this, inputFieldView.getFieldInput(), inputFieldView.isMultiline());
        AddFieldTextBoxRequest addInputTextField = inputFieldView.buildAddTextBoxRequest(pageNumber);
        inputField.setFieldData(addInputTextField);

        submitField("text", inputFieldView, addInputTextField, inputField);

    }

    /**
     * Adds a date input from ColorStore settings, with a fixed field name and a max length of 1000
     * instead of a stored one.
     */
    public void addDateField(){

        GetDocumentFieldsResponse.InputField inputField = new GetDocumentFieldsResponse.InputField();
        inputField.setType("DATE");
        inputField.setFormatType("DATE");
        inputField.setFieldType("TEXT");
        inputField.setFieldName("SH_FF_DATE_1000");

        // explicit format first, then the viewer's format, then a locale-based default
        if (fieldSettings.getColorStore().getFormat() != null && !fieldSettings.getColorStore().getFormat().isEmpty()) {
            inputField.setFormat(fieldSettings.getColorStore().getFormat());
        } else if (((DraftViewer) activity).getDateFormat() == null) {
            // The locale fallback compares the profile locale's country with the text United
            // States, ignoring case, to choose between the two patterns.
            if (AppSettings2.getUserProfile(listener).getLocale().getCountry().equalsIgnoreCase("United States")) {
                inputField.setFormat("mm/dd/yyyy");
            } else {
                inputField.setFormat("dd/mm/yy");
            }
        } else {
            inputField.setFormat(((DraftViewer) activity).getDateFormat());
        }

        inputField.setPlaceholder(fieldSettings.getColorStore().getPlaceholder(getActivity()));
        inputField.setActive(true);
        inputField.setPackageIndex(packageIndex);
        inputField.setDocumentID(documentID);
        inputField.setDimensions(buildDimension(fieldSettings.getColorStore().getWidth(), fieldSettings.getColorStore().getHeight()));
        inputField.setOrder(((DraftViewer) activity).getCurrentRecipient().getOrder());

        Font font = new Font();
        font.setName(fieldSettings.getColorStore().getFontName());
        font.setSize(fieldSettings.getColorStore().getFontSize());
        font.setEmbeddedSize(SdkUtils.getEmbeddedSize(fieldSettings.getColorStore().getFontSize(), pageFields.getPdfPage(), activity));
        inputField.setFont(font);

        inputField.setMaxLength(1000);

        if (fieldSettings.getColorStore().isRequired()) {
            inputField.setValidationRule("MANDATORY");
        } else {
            inputField.setValidationRule("OPTIONAL");
        }

        InputFieldView inputFieldView = new InputFieldView(activity, dragController, inputField, inputField.getDimensions().getPage(), pageBitmap);
        inputFieldView.setCurrentPageFields(pageFields);
        // The multiline flag is passed as false here instead of being read from the view.
        inputFieldView.setupDraggingWithView(ResizeHandles.ResizeMode.BOTH, this, inputFieldView.getFieldInput(), false);
        AddFieldTextBoxRequest addInputTextField = inputFieldView.buildAddTextBoxRequest(pageNumber);
        inputField.setFieldData(addInputTextField);

        submitField("text", inputFieldView, addInputTextField, inputField);

    }


    /**
     * Nothing happens during the gesture; the size is sent only when the resize ends.
     */
    @Override
    public void onResize(DragFieldView activeField, float scaleX, float scaleY) {
    }

    /**
     * Sends the new size while keeping the model's current position, then saves the size as that
     * kind's default through applyFieldSize.
     */
    @Override
    public void onResizeEnd(DragFieldView activeField, float scaleX, float scaleY) {
        int newWidth = SdkUtils.computeScaledCount(activeField.getHolderWidth(), pageBitmap.getWidth(), activeField.getFieldResponse().getDimensions().getPage().getWidth());
        int newHeight = SdkUtils.computeScaledCount(activeField.getHolderHeight(), pageBitmap.getHeight(), activeField.getFieldResponse().getDimensions().getPage().getHeight());

        // The position is truncated to whole units, for example 120.7 becomes 120.
        int currentX = (int) activeField.getFieldResponse().getDimensions().getField().getX();
        int currentY = (int) activeField.getFieldResponse().getDimensions().getField().getY();

        UpdateFieldRequest updateFieldRequest = activeField.buildUpdateRequest(pageNumber, currentX, currentY, newWidth, newHeight);
        updateFieldOnServer(activeField, updateFieldRequest);

        // The default is stored when the PUT is started, not after the server confirms it.
        applyFieldSize(activeField, updateFieldRequest);

    }

    /**
     * Converts a drop point, taken as the holder's center, into the field's top-left corner in
     * page units and sends it with the current size.
     */
    @Override
    public void onFieldDropped(DragFieldView activeField,  int holderX, int holderY) {

        // Half the holder size is taken off the center point before scaling, for example holderX
        // 300 with a holder width of 100 gives 250 pixels; the float division keeps half pixels
        // for odd widths.
        int scaledX = SdkUtils.computeScaledCount(holderX - activeField.getHolderWidth() / 2.0f, pageBitmap.getWidth(), activeField.getFieldResponse().getDimensions().getPage().getWidth());
        int scaledY = SdkUtils.computeScaledCount(holderY - activeField.getHolderHeight() / 2.0f, pageBitmap.getHeight(), activeField.getFieldResponse().getDimensions().getPage().getHeight());

        // Width and height come from the model and are truncated to int, so a drop never changes
        // the size.
        int currentWidth = (int) activeField.getFieldResponse().getDimensions().getField().getWidth();
        int currentHeight = (int) activeField.getFieldResponse().getDimensions().getField().getHeight();

        UpdateFieldRequest requestBody = activeField.buildUpdateRequest(pageNumber, scaledX, scaledY, currentWidth, currentHeight);
        updateFieldOnServer(activeField, requestBody);
    }

    /**
     * Moves in progress are ignored; only the drop in onFieldDropped sends a new position.
     */
    @Override
    public void onFieldMoved(DragFieldView activeField,  int holderX, int holderY) {

    }

}
