/*
 * Drives an initials field on a document page: it shows the label and reacts to taps by checking
 * the signer's turn and form completeness before opening the signing screen. It also keeps the
 * activity's two field caches in step with the widget. One cache is keyed by document ID and the
 * other by package index, and both hold lists of initials that are edited in place. Drag start
 * removes this field from both lists, while bind and position changes append or replace entries,
 * so the lists follow where the widget currently sits.
 */
package com.calrenor.sdk.views.dragviews;

import android.content.Intent;
import android.graphics.Bitmap;
import android.util.Log;
import android.view.View;

import com.calrenor.sdk.DocumentState;
import com.calrenor.sdk.StringIds;
import com.calrenor.sdk.activities.BaseDocumentViewer;
import com.calrenor.sdk.activities.PackageSigner;
import com.calrenor.sdk.apis.v3.common.Page;
import com.calrenor.sdk.apis.v3.fields.responses.GetDocumentFieldsResponse;
import com.calrenor.sdk.apis.v3.fields.responses.GetDocumentFieldsResponse.FieldResponse;
import com.calrenor.sdk.apis.v3.fields.responses.GetDocumentFieldsResponse.Initial;
import com.calrenor.sdk.http.SignatureSettingsHolder;
import com.calrenor.sdk.util.DialogUtils;

public class InitialFieldView extends FieldWidget {

    /**
     * Only this constructor applies the active style after wiring taps; the other constructor
     * leaves styling to the base class.
     */
    public InitialFieldView(BaseDocumentViewer activity, DragContainer dragContainer, FieldResponse fieldResponse, Page page, Bitmap pageBitmap) {
        super(activity, dragContainer, fieldResponse, page, pageBitmap);
        initTapBehavior();
        setActiveStyle();
    }

    public InitialFieldView(BaseDocumentViewer activity, DragContainer dragContainer, FieldResponse fieldResponse, Bitmap pageBitmap) {
        super(activity, dragContainer, fieldResponse, pageBitmap);
        initTapBehavior();
    }

    @Override
    public void setupContent() {
        labelView.setText(activity.getString(StringIds.initialsLabel));
    }

    /**
     * Appends this field to the document-ID list and to the page list held in documentFields, then
     * writes both back. It requires an entry for this document ID to exist already. Nothing checks
     * for an existing entry, so a second call for the same field adds it again.
     */
    @Override
    public void bindField(FieldResponse fieldResponse) {
        GetDocumentFieldsResponse getDocumentFieldsResponse;
        getDocumentFieldsResponse = activity.getFieldsByDocumentId().get(fieldResponse.getDocumentID());
        getDocumentFieldsResponse.getInitials().add((Initial) fieldResponse);
        activity.getFieldsByDocumentId().put(fieldResponse.getDocumentID(), getDocumentFieldsResponse);
        documentFields.getInitials().add((Initial) fieldResponse);
        activity.getFieldsByPageIndex().put(fieldResponse.getPackageIndex(), documentFields);
    }

    @Override
    public void bindField2(FieldResponse response) {
        GetDocumentFieldsResponse getDocumentFieldsResponse;

        // The first pass searches the page list by field name only, and the first match wins.
        int index = -1;
        if (documentFields != null) {
            for (int i = 0; i < documentFields.getInitials().size(); i++) {
                /*If widget position already exists in draft fields, we will replace it with updated position in field response*/
                if (this.fieldResponse.getFieldName().equalsIgnoreCase(documentFields.getInitials().get(i).getFieldName())) {
                    index = i;
                    break;
                }
            }

        }

        // When no name matched, the page-level list is left unchanged.
        if (index >= 0) {
            // Removing and then inserting at the same index swaps the entry without shifting the
            // others: a match at index 2 of 5 stays at index 2.
            documentFields.getInitials().remove(index);
            documentFields.getInitials().add(index, (Initial) this.fieldResponse);
            activity.getFieldsByPageIndex().put(this.fieldResponse.getPackageIndex(), documentFields);
        }
        index = -1;
        // The second pass searches the document-ID list and needs both field name and document ID
        // to match.
        getDocumentFieldsResponse = activity.getFieldsByDocumentId().get(fieldResponse.getDocumentID());
        if ((getDocumentFieldsResponse != null)&&(!getDocumentFieldsResponse.getInitials().isEmpty())) {
            for (int i = 0; i < getDocumentFieldsResponse.getInitials().size(); i++) {
                /*If widget position already exists in draft fields, we will replace it with updated position in field response*/
                if (getDocumentFieldsResponse.getInitials().get(i).getFieldName().equalsIgnoreCase(fieldResponse.getFieldName())
                        && getDocumentFieldsResponse.getInitials().get(i).getDocumentID().equalsIgnoreCase(fieldResponse.getDocumentID())) {
                    index = i;
                    break;
                }
            }
        }

        // The document list is touched only when this field's entry was found in it.
        if (index >= 0) {
            getDocumentFieldsResponse.getInitials().remove(index);
            getDocumentFieldsResponse.getInitials().add(index, (Initial) fieldResponse);
        }
        // The page list is fetched again from the activity map, and every entry matching name and
        // document ID is replaced, not only the first. This local hides the documentFields field
        // for the rest of the method.
        GetDocumentFieldsResponse documentFields = activity.getFieldsByPageIndex().get(getFieldResponse().getPackageIndex());
        for (int i = 0; i < documentFields.getInitials().size(); i++) {
            if ((documentFields.getInitials().get(i).getFieldName().equalsIgnoreCase(getFieldResponse().getFieldName())
                    && (documentFields.getInitials().get(i).getDocumentID().equalsIgnoreCase(getFieldResponse().getDocumentID())))) {
                documentFields.getInitials().remove(i);

                documentFields.getInitials().add(i, (Initial) getFieldResponse());

            }

        }

    }


    /**
     * Runs a fixed chain of checks. The first check that fails shows its message and returns, so
     * later checks run only when all earlier ones pass. When every check passes, it records this
     * view and field on the activity and opens PackageSigner with request code 4.
     */
    public void startInitialSigning() {

        // A signer whose order is not active is stopped silently, unless the package is still a
        // draft, in which case an error is shown.
        if (!activity.isActiveOrder(fieldResponse.getOrder())) {

            if (activity.getPackageState() == DocumentState.DocumentStatus.DRAFT) {
                activity.showError(activity.getString(StringIds.notActiveOrder));
            }

            return;
        }
        if (activity.hasEmptyMandatoryInput(fieldResponse.getOrder(), fieldResponse.getDocumentID())) {
            DialogUtils.showErrorDialog(activity, activity.getString(StringIds.fieldsIncomplete));
            return;
        }
        if (activity.hasInvalidMandatoryInput(fieldResponse.getOrder(), fieldResponse.getDocumentID())) {
            // Invalid input in a workflow whose status is "DRAFT" gets the draft message instead
            // of the invalid-input message.
            if (activity.getWorkflowDetails().getWorkflow().getWorkflowStatus().equalsIgnoreCase("DRAFT")) {
                DialogUtils.showErrorDialog(activity, activity.getString(StringIds.documentInDraft));
            } else {
                DialogUtils.showErrorDialog(activity, activity.getString(StringIds.invalidInput));
            }

            return;
        }
        if (activity.hasMandatoryUncheckedBox(fieldResponse.getOrder(), fieldResponse.getDocumentID())) {
            DialogUtils.showErrorDialog(activity, activity.getString(StringIds.fieldsIncomplete));
            return;
        }
        if (activity.hasUnselectedRadioGroup(fieldResponse.getOrder(), fieldResponse.getDocumentID())) {
            DialogUtils.showErrorDialog(activity, activity.getString(StringIds.fieldsIncomplete));
            return;
        }

        if (activity.getSignatureSettings() == null) {
            DialogUtils.showErrorDialog(activity, activity.getString(StringIds.settingsUnavailable));
            return;
        }

        // Settings loaded with any status code other than 200 block signing and show the message
        // carried in the settings.
        if (activity.getSignatureSettings().getStatusCode() != 200) {
            DialogUtils.showErrorDialog(activity, activity.getSignatureSettings().getMessage());
            return;
        }
        // Signing is refused while the settings holder reports the initials as changed.
        if(SignatureSettingsHolder.getInstance(activity,activity.getSignatureSettings()).isInitialsChanged()){
            DialogUtils.showErrorDialog(activity,activity.getString(StringIds.initialsNotSet));
            return;
        }


        // The active view and field are set on the activity before the signing screen is started.
        activity.setActiveView(this);
        activity.setSelectedField(fieldResponse);

        Intent intent = new Intent(activity, PackageSigner.class);
        intent.putExtra("workflow_details", activity.getWorkflowDetails());
        intent.putExtra("document_fields", getFormFields());
        intent.putExtra("field_type", "initial");
        intent.putExtra("field_response", fieldResponse);
        intent.putExtra("package_status", activity.getPackageState());
        intent.putExtra("logged_in_user_role", activity.getLoggedInUserRole());
        intent.putExtra("key_form_fields_edited", activity.isFormFieldEdited());
        intent.putExtra("key_logged_in_user_object",activity.getCurrentUser());
        activity.startActivityForResult(intent, 4);

    }

    /**
     * Unprocessed initials get tap and click listeners and may be hidden if declined. Processed
     * ones are set to GONE. Any other status gets neither listeners nor a visibility change.
     */
    public void initTapBehavior() {
        setupContent();

        if ("UN_PROCESSED".equals(((Initial) fieldResponse).getProcessStatus())) {
            setOnTapListener(this);
            setOnClickListener(this);
            hideIfDeclined();

        } else if ("PROCESSED".equals(((Initial) fieldResponse).getProcessStatus())) {
            setVisibility(View.GONE);
        }

    }

    @Override
    public void onViewClicked(View view) {
        // Clicks on an inactive widget are ignored. For an unprocessed initial in a draft
        // individual workflow, a click is only logged and signing does not start.
        if (isActive()) {
            if ("UN_PROCESSED".equals(((Initial) fieldResponse).getProcessStatus())
                    && activity.getWorkflowDetails().getWorkflow().getWorkflowStatus().equalsIgnoreCase("DRAFT")
                    && activity.getWorkflowDetails().getWorkflow().getWorkflowType().equalsIgnoreCase("INDIVIDUAL")) {

                Log.d("TAG", "onSingleTap: ");

            } else {
                startInitialSigning();
            }
        }
    }


    /**
     * Removes this field from both caches when a drag begins. The document list is matched on
     * order and name, and the page list on document ID and name. A null or empty list is skipped
     * and not written back.
     */
    @Override
    public void onDragStart() {
        GetDocumentFieldsResponse getDocumentFieldsResponse;
        getDocumentFieldsResponse = activity.getFieldsByDocumentId().get(fieldResponse.getDocumentID());
        int index= -1;

        if ((getDocumentFieldsResponse != null)&&(!getDocumentFieldsResponse.getInitials().isEmpty())) {
            // No break, so the last match wins. If nothing matches, nothing is removed.
            for (int i = 0; i < getDocumentFieldsResponse.getInitials().size(); i++) {
                if (getDocumentFieldsResponse.getInitials().get(i).getOrder() == fieldResponse.getOrder() && getDocumentFieldsResponse.getInitials().get(i).getFieldName().equalsIgnoreCase(fieldResponse.getFieldName())) {
                    index = i;
                }
            }
            if (index >= 0) {
                getDocumentFieldsResponse.getInitials().remove(index);
            }
            activity.getFieldsByDocumentId().put(fieldResponse.getDocumentID(), getDocumentFieldsResponse);
        }


        // The page list is looked up by this field's package index, not by page number.
        getDocumentFieldsResponse = activity.getFieldsByPageIndex().get(fieldResponse.getPackageIndex());
        index= -1;
        if ((getDocumentFieldsResponse != null)&&(!getDocumentFieldsResponse.getInitials().isEmpty())) {
            for (int i = 0; i < getDocumentFieldsResponse.getInitials().size(); i++) {
                if (getDocumentFieldsResponse.getInitials().get(i).getDocumentID().equalsIgnoreCase(fieldResponse.getDocumentID()) && getDocumentFieldsResponse.getInitials().get(i).getFieldName().equalsIgnoreCase(fieldResponse.getFieldName())) {
                    index = i;
                }
            }
            if (index >= 0) {
                getDocumentFieldsResponse.getInitials().remove(index);
            }
            activity.getFieldsByPageIndex().put(fieldResponse.getPackageIndex(), getDocumentFieldsResponse);
        }

    }


    @Override
    public void onClick(View view) {
        onViewClicked(view);
    }

    /**
     * Repeats the replacement done by bindField2 after the widget moves. The difference is that it
     * returns without touching the page list when the activity holds no entry for this package
     * index.
     */
    @Override
    public void onPositionChanged() {

        int index = -1;
        if (documentFields != null) {
            for (int i = 0; i < documentFields.getInitials().size(); i++) {
                /*If widget position already exists in draft fields, we will replace it with updated position in field response*/
                if (this.fieldResponse.getFieldName().equalsIgnoreCase(documentFields.getInitials().get(i).getFieldName())) {
                    index = i;
                    break;
                }
            }

        }

        // When no name matched, the page-level list is left unchanged.
        if (index >= 0) {
            documentFields.getInitials().remove(index);
            documentFields.getInitials().add(index, (Initial) this.fieldResponse);
            activity.getFieldsByPageIndex().put(this.fieldResponse.getPackageIndex(), documentFields);
        }
        index = -1;
        GetDocumentFieldsResponse getDocumentFieldsResponse;
        getDocumentFieldsResponse = activity.getFieldsByDocumentId().get(fieldResponse.getDocumentID());
        if ((getDocumentFieldsResponse != null)&&(!getDocumentFieldsResponse.getInitials().isEmpty())) {
            for (int i = 0; i < getDocumentFieldsResponse.getInitials().size(); i++) {
                /*If widget position already exists in draft fields, we will replace it with updated position in field response*/
                if (getDocumentFieldsResponse.getInitials().get(i).getFieldName().equalsIgnoreCase(fieldResponse.getFieldName())
                        && getDocumentFieldsResponse.getInitials().get(i).getDocumentID().equalsIgnoreCase(fieldResponse.getDocumentID())) {
                    index = i;
                    break;
                }
            }
        }

        if (index >= 0) {
            getDocumentFieldsResponse.getInitials().remove(index);
            getDocumentFieldsResponse.getInitials().add(index, (Initial) fieldResponse);
        }
        GetDocumentFieldsResponse documentFields = activity.getFieldsByPageIndex().get(getFieldResponse().getPackageIndex());
if(documentFields == null){
    return;
}
        // Every entry in the page list that matches both name and document ID is replaced, keeping
        // its index.
        for (int i = 0; i < documentFields.getInitials().size(); i++) {
            if ((documentFields.getInitials().get(i).getFieldName().equalsIgnoreCase(getFieldResponse().getFieldName()))
                    && (documentFields.getInitials().get(i).getDocumentID().equalsIgnoreCase(getFieldResponse().getDocumentID()))) {
                documentFields.getInitials().remove(i);
                documentFields.getInitials().add(i, (Initial) getFieldResponse());

            }
        }

    }


}
