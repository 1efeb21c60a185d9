/*
 * Implements a draggable radio-button field on a document page by stacking a border view, an
 * outline view and a RadioButton with a transparent button drawable inside the holder view, and
 * keeps the field's RadioBox model in step with the check state. A click, arriving through onTouch
 * on ACTION_UP or through the drag-scale manager's click callback, first unchecks every box
 * sharing this document ID, radio group name and recipient order. That clearing happens in the
 * activity's per-page field map, in the loaded page views and in the per-document field map; the
 * click then toggles this box and writes value, checked and edited back to the model. onDragStart
 * takes the model out of both maps and bindField adds it back. onDropped recolours group siblings
 * on the current and neighbouring pages, and all recolouring goes through applyFieldColors, which
 * tints the three stacked layers.
 */
package com.calrenor.sdk.views.dragviews;

import android.annotation.TargetApi;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.calrenor.sdk.ColorIds;
import com.calrenor.sdk.DimenRes;
import com.calrenor.sdk.DocumentState;
import com.calrenor.sdk.DrawableIds;
import com.calrenor.sdk.activities.BaseDocumentViewer;
import com.calrenor.sdk.activities.DraftViewer;
import com.calrenor.sdk.activities.PendingViewer;
import com.calrenor.sdk.apis.v3.common.Dimension;
import com.calrenor.sdk.apis.v3.common.Page;
import com.calrenor.sdk.apis.v3.fields.requests.AddFieldRadioBoxRequest;
import com.calrenor.sdk.apis.v3.fields.requests.UpdateFieldRadioBoxRequest;
import com.calrenor.sdk.apis.v3.fields.responses.GetDocumentFieldsResponse;
import com.calrenor.sdk.apis.v3.fields.responses.GetDocumentFieldsResponse.RadioBox;
import com.calrenor.sdk.fragments.DocumentPageFragment;
import com.calrenor.sdk.http.DocumentManager;
import com.calrenor.sdk.listeners.ViewClickListener;
import com.calrenor.sdk.util.SdkUtils;

import java.util.List;

public class RadioBoxDragView extends StatusAwareField implements ViewClickListener, View.OnTouchListener {
    private RadioButton radioButton;
    private View outlineView;
    private View borderView;

    /**
     * initViews must run before showRequiredMarker, because the marker code adds its view next to
     * the holder and reads the field's state after the child views and status style are set up.
     */
    public RadioBoxDragView(BaseDocumentViewer activity, DragContainer dragContainer, GetDocumentFieldsResponse.FieldResponse fieldResponse, Page page, Bitmap bitmap) {
        super(activity, dragContainer, fieldResponse, page, bitmap);
        initViews();
        showRequiredMarker();

    }

    /**
     * Unchecks the views of one pager page: it fetches that page's fragment and walks its field
     * container, unchecking each RadioBoxDragView whose document ID matches ignoring case, whose
     * group name matches exactly and whose order equals this field's order. When the page has no
     * fragment or container, as for a page that is not loaded, it returns without doing anything.
     * This view itself also matches, so it gets cleared too.
     */
    private void clearOtherRadioButtons(int checkPageIndex) {

        final DocumentPageFragment documentPageFragment = (DocumentPageFragment) activity.getPagerAdapter().getFragment(checkPageIndex);
        if (null == documentPageFragment) {
            return;
        }
        RelativeLayout fieldContainerLay = documentPageFragment.getFieldContainer();
        if (null == fieldContainerLay) {
            return;
        }
        for (int i = 0; i < fieldContainerLay.getChildCount(); i++) {
            if (fieldContainerLay.getChildAt(i) instanceof RadioBoxDragView) {
                RadioBoxDragView sibling = (RadioBoxDragView) fieldContainerLay.getChildAt(i);
                if (sibling.getFieldResponse().getDocumentID().equalsIgnoreCase(getFieldResponse().getDocumentID()) &&
                        ((RadioBox) sibling.getFieldResponse()).getRadioGroupName().equals(((RadioBox) getFieldResponse()).getRadioGroupName()) &&
                        getFieldResponse().getOrder() == sibling.getFieldResponse().getOrder()) {
                    // Only the button changes here; the model flags for these boxes are reset
                    // separately in uncheckRadioGroup.
                    sibling.getCompoundButton().setChecked(false);
                }
            }
        }
    }

    /**
     * Clears the whole group in three steps: the per-page model lists, then the button views on
     * loaded pages, then the per-document model list. The match needs the same group name and the
     * same recipient order, so equally named groups that belong to different recipients stay
     * independent.
     */
    private void uncheckRadioGroup() {

        GetDocumentFieldsResponse fieldsResponse = null;
        // Page keys are read from 1 up to the map's size, and each page's radio list is scanned
        // only when the list is not empty.
        for (int i = 1; i <= activity.getFieldsByPageIndex().size(); i++) {
            fieldsResponse = (GetDocumentFieldsResponse) activity.getFieldsByPageIndex().get(i);
            List<RadioBox> radioBoxes = fieldsResponse.getRadioBoxes();
            if (radioBoxes.isEmpty()) {
                continue;
            }

            // Whether a page's list belongs to this document is decided from its first radio box
            // alone.
            if (radioBoxes.get(0).getDocumentID().equalsIgnoreCase(getFieldResponse().getDocumentID())) {
                for (int j = 0; j < radioBoxes.size(); j++) {
                    if (radioBoxes.get(j).getRadioGroupName().equals(((RadioBox) getFieldResponse()).getRadioGroupName()) && getFieldResponse().getOrder() == radioBoxes.get(j).getOrder()) {
                        radioBoxes.get(j).setChecked(false);
                        // The value is kept as the string "false", the same form that
                        // Boolean.toString gives elsewhere in this class.
                        radioBoxes.get(j).setValue("false");
                        radioBoxes.get(j).setEdited(true);
                    }
                }
            }
        }

        // Only the current page and the pages next to it have views loaded
        int checkPageIndex = activity.getCurrentPage();
        clearOtherRadioButtons(checkPageIndex);
        // At index 0 there is no previous page, so pages 0, 1 and 2 are cleared. At getPageCount
        // the pages count, count-1 and count-2 are cleared. Otherwise the current page and one
        // page on each side are cleared, e.g. current 4 clears 3, 4 and 5.
        if (checkPageIndex == 0) {
            clearOtherRadioButtons(checkPageIndex + 1);
            // Moving the index forward lets the next call reach two pages ahead of the starting
            // page.
            checkPageIndex = checkPageIndex + 1;
            clearOtherRadioButtons(checkPageIndex + 1);
        } else if (checkPageIndex == activity.getPageCount()) {
            clearOtherRadioButtons(checkPageIndex - 1);
            checkPageIndex = checkPageIndex - 1;
            clearOtherRadioButtons(checkPageIndex - 1);
        } else {
            clearOtherRadioButtons(checkPageIndex - 1);
            clearOtherRadioButtons(checkPageIndex + 1);
        }

        // The per-document list is kept in a separate map keyed by document ID; if it is missing
        // or empty, nothing remains to clear.
        final GetDocumentFieldsResponse updatedFieldsResponse = (GetDocumentFieldsResponse) activity.getFieldsByDocumentId().get(fieldResponse.getDocumentID());
        if (updatedFieldsResponse == null || updatedFieldsResponse.getRadioBoxes().isEmpty()) {
            return;
        }
        for (int j = 0; j < updatedFieldsResponse.getRadioBoxes().size(); j++) {
            if (updatedFieldsResponse.getRadioBoxes().get(j).getRadioGroupName().equals(((RadioBox) getFieldResponse()).getRadioGroupName()) && getFieldResponse().getOrder() == updatedFieldsResponse.getRadioBoxes().get(j).getOrder()) {
                updatedFieldsResponse.getRadioBoxes().get(j).setChecked(false);
                updatedFieldsResponse.getRadioBoxes().get(j).setValue("false");
                updatedFieldsResponse.getRadioBoxes().get(j).setEdited(true);
            }
        }
    }

    /**
     * Recolours the views on one loaded page that share this field's document ID and group name.
     * Recipient order is not checked here, so the whole group on the page follows this field. The
     * activity is cast to DraftViewer, so this must only run inside that viewer.
     */
    private void setAssignedAllRadioButtonInUI(int checkPageIndex) {
        final DocumentPageFragment documentPageFragment = (DocumentPageFragment) activity.getPagerAdapter().getFragment(checkPageIndex);
        if (null == documentPageFragment) {
            return;
        }
        RelativeLayout fieldContainerLay = documentPageFragment.getFieldContainer();
        if (null == fieldContainerLay) {
            return;
        }
        for (int i = 0; i < fieldContainerLay.getChildCount(); i++) {
            if (fieldContainerLay.getChildAt(i) instanceof RadioBoxDragView) {
                RadioBoxDragView sibling = (RadioBoxDragView) fieldContainerLay.getChildAt(i);
                if (sibling.getFieldResponse().getDocumentID().equalsIgnoreCase(getFieldResponse().getDocumentID()) && ((RadioBox) sibling.getFieldResponse()).getRadioGroupName().equals(((RadioBox) getFieldResponse()).getRadioGroupName())) {
                    // The choice uses this field's order, not the sibling's: when the order
                    // matches the selected recipient, the group gets the selected colours;
                    // otherwise it gets a level_six outline and a white border.
                    if (getFieldResponse().getOrder() == ((DraftViewer) activity).getSelectedRecipient().getOrder()) {
                        sibling.applyFieldColors(DocumentManager.getLevelSevenColor(), DocumentManager.getLevelEightColor());
                    } else {
                        sibling.applyFieldColors(ContextCompat.getColor(activity, ColorIds.level_six), Color.WHITE);
                    }

                    //required
                    if (((RadioBox) getFieldResponse()).getValidationRule() != null && ((RadioBox) getFieldResponse()).getValidationRule().equalsIgnoreCase("mandatory")) {
                        sibling.showRequiredMarker();
                    } else {
                        sibling.hideRequiredMarker();
                    }
                }
            }
        }
    }

    /**
     * All three child views fill the holder. The add order sets drawing order: the border goes at
     * the bottom, the outline sits above it and the button is on top, where it receives touches.
     */
    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
    private void initViews() {
        radioButton = new RadioButton(activity);
        // The transparent button drawable hides the platform's radio circle, so the look comes
        // only from the tinted backgrounds set in applyFieldColors.
        Drawable drawable = ContextCompat.getDrawable(activity, android.R.color.transparent);
        radioButton.setButtonDrawable(drawable);
        final RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        lp.addRule(RelativeLayout.CENTER_IN_PARENT);
        radioButton.setLayoutParams(lp);

        borderView = new View(activity);
        final RelativeLayout.LayoutParams bp = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        bp.addRule(RelativeLayout.CENTER_IN_PARENT);
        borderView.setBackground(SdkUtils.getTintedDrawable(activity, DrawableIds.field_border, -1));
        borderView.setLayoutParams(bp);

        outlineView = new View(activity);
        final RelativeLayout.LayoutParams ep = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        ep.addRule(RelativeLayout.CENTER_IN_PARENT);
        outlineView.setLayoutParams(ep);


        getHolderView().addView(borderView);
        getHolderView().addView(outlineView);
        getHolderView().addView(radioButton);

        // The model's value string is set from its checked flag, so the two agree from the start;
        // for example, checked true gives value "true".
        if (((RadioBox) getFieldResponse()).isChecked()) {
            radioButton.setChecked(true);
            ((RadioBox) getFieldResponse()).setValue(Boolean.toString(true));
        } else {
            radioButton.setChecked(false);
            ((RadioBox) getFieldResponse()).setValue(Boolean.toString(false));
        }

        // Touches on the button go to onTouch, and the drag-scale manager's click callback goes to
        // onViewClicked, so both paths toggle the field the same way.
        getCompoundButton().setOnTouchListener(this);
        getDragScaleManager().setClickCallback(this);
        applyStatusStyle();
    }

    /**
     * Builds the request that creates this field on the server. The owner order comes from the
     * DraftViewer's selected recipient and the value always starts as "false". The group name is
     * "Default Group " plus that order, passed through translate; for example, order 2 becomes
     * translate("Default Group 2").
     */
    public AddFieldRadioBoxRequest createAddRequest(int pageNo) {
        final AddFieldRadioBoxRequest addFieldRadioBoxRequest = new AddFieldRadioBoxRequest();
        addFieldRadioBoxRequest.setOrder(((DraftViewer) activity).getSelectedRecipient().getOrder());
        addFieldRadioBoxRequest.setPageNo(pageNo);
        addFieldRadioBoxRequest.setValue(Boolean.toString(false));
        addFieldRadioBoxRequest.setValidationRule(((RadioBox) getFieldResponse()).getValidationRule());
        addFieldRadioBoxRequest.setRadioGroupName(activity.getSettingsHelper().translate("Default Group " + addFieldRadioBoxRequest.getOrder()));

        Dimension dimension = buildDimension();

        addFieldRadioBoxRequest.setDimensions(dimension);

        return addFieldRadioBoxRequest;
    }


    /**
     * Writes the new x, y, width and height onto the Dimension taken from the field's dimensions.
     * It then sends that Dimension together with the field name, page, current value string,
     * validation rule and group name.
     */
    @Override
    public UpdateFieldRadioBoxRequest buildUpdateRequest(int newPageNo, int newX, int newY, float newWidth, float newHeight) {
        final UpdateFieldRadioBoxRequest bridRequest = new UpdateFieldRadioBoxRequest();
        final Dimension dimension1 = getFieldResponse().getDimensions().getField();
        dimension1.setX(newX);
        dimension1.setY(newY);
        dimension1.setWidth(newWidth);
        dimension1.setHeight(newHeight);

        bridRequest.setFieldName(getFieldResponse().getFieldName());
        bridRequest.setPageNo(newPageNo);
        bridRequest.setDimensions(dimension1);
        bridRequest.setValue(((RadioBox) getFieldResponse()).getValue());
        bridRequest.setValidationRule(((RadioBox) getFieldResponse()).getValidationRule());
        bridRequest.setRadioGroupName(((RadioBox) getFieldResponse()).getRadioGroupName());

        return bridRequest;
    }

    /**
     * Has an effect only while the field is active.
     */
    @Override
    public void onViewClicked(View view) {
        if (isActive()) {
            uncheckRadioGroup();
            // uncheckRadioGroup has just cleared this button if its page is loaded, so the toggle
            // normally leaves it checked. For example, an already checked box goes false and then
            // true again, and clicking it does not deselect it.
            getCompoundButton().setChecked(!getCompoundButton().isChecked());
            if (null != fieldResponse) {
                ((RadioBox) getFieldResponse()).setValue(String.valueOf(getCompoundButton().isChecked()));
                ((RadioBox) getFieldResponse()).setChecked(getCompoundButton().isChecked());
                ((RadioBox) getFieldResponse()).setEdited(true);
                // Flags the form as edited at activity level in addition to the field's own edited
                // flag.
                activity.setFormFieldEdited(true);
            }
            // onPositionChanged puts the updated model object back into the per-document list and
            // spreads its order and rule across the group.
            onPositionChanged();
            if (activity instanceof PendingViewer) {
                ((PendingViewer) activity).onFieldValueChanged();
            }
        }
    }

    /**
     * Adds the field to the per-document radio list and to documentFields, then stores
     * documentFields under the field's package index in the per-page map. The entries are added
     * without a duplicate check. If the document has no entry, the method returns before touching
     * either list.
     */
    @Override
    public void bindField(GetDocumentFieldsResponse.FieldResponse fieldResponse) {

        final GetDocumentFieldsResponse documentFieldsResponse = (GetDocumentFieldsResponse) activity.getFieldsByDocumentId()
                .get(fieldResponse.getDocumentID());
        if (documentFieldsResponse == null) return;
        final List<RadioBox> radioBoxes = documentFieldsResponse.getRadioBoxes();
        radioBoxes.add((RadioBox) fieldResponse);
        activity.getFieldsByDocumentId().put(fieldResponse.getDocumentID(), documentFieldsResponse);

        documentFields.getRadioBoxes().add((RadioBox) fieldResponse);

        activity.getFieldsByPageIndex().put(fieldResponse.getPackageIndex(), documentFields);
    }


    /**
     * Takes this field out of both maps while it is being dragged; bindField is the counterpart
     * that adds it back. In the per-document list the match is on order and field name, and in the
     * per-page list it is on document ID and field name. Because each loop keeps the last match,
     * only one entry per list is removed; for example, if indices 1 and 4 match, index 4 goes.
     */
    @Override
    public void onDragStart() {
        final GetDocumentFieldsResponse documentFieldsResponse = (GetDocumentFieldsResponse) activity.getFieldsByDocumentId().get(fieldResponse.getDocumentID());
        if (documentFieldsResponse != null && !documentFieldsResponse.getRadioBoxes().isEmpty()) {

            int deleteRadio = -1;
            for (int i = 0; i < documentFieldsResponse.getRadioBoxes().size(); i++) {
                if (documentFieldsResponse.getRadioBoxes().get(i).getOrder() == fieldResponse.getOrder() && documentFieldsResponse.getRadioBoxes().get(i).getFieldName().equalsIgnoreCase(fieldResponse.getFieldName())) {
                    deleteRadio = i;
                }
            }
            if (deleteRadio >= 0) {
                documentFieldsResponse.getRadioBoxes().remove(deleteRadio);
            }
            // The same list object is stored again under its document ID.
            activity.getFieldsByDocumentId().put(fieldResponse.getDocumentID(), documentFieldsResponse);
        }

        final GetDocumentFieldsResponse documentFields = (GetDocumentFieldsResponse) activity.getFieldsByPageIndex().get(fieldResponse.getPackageIndex());
        if (documentFields != null && !documentFields.getRadioBoxes().isEmpty()) {
            int deleteRadio = -1;
            for (int i = 0; i < documentFields.getRadioBoxes().size(); i++) {
                if (documentFields.getRadioBoxes().get(i).getDocumentID().equalsIgnoreCase(fieldResponse.getDocumentID()) && documentFields.getRadioBoxes().get(i).getFieldName().equalsIgnoreCase(fieldResponse.getFieldName())) {
                    deleteRadio = i;
                }
            }
            if (deleteRadio >= 0) {
                documentFields.getRadioBoxes().remove(deleteRadio);
            }
            activity.getFieldsByPageIndex().put(fieldResponse.getPackageIndex(), documentFields);
        }
    }

    /**
     * Keeps this view as the button's touch listener and clears the container's own listener.
     * Clicks on a disabled field still reach onViewClicked, which ignores them because the field
     * is not active.
     */
    @Override
    public void onDisabled() {
        if (getCompoundButton() != null) {
            getCompoundButton().setOnTouchListener(this);
            this.setOnTouchListener(null);
        }
    }

    @Override
    public CompoundButton getCompoundButton() {
        return radioButton;
    }

    /**
     * Recolours group siblings across the same window of pages that uncheckRadioGroup uses: the
     * current page and its neighbours, shifted at the first page and at getPageCount.
     */
    @Override
    public void onDropped() {
        int checkPageIndex = activity.getCurrentPage();
        setAssignedAllRadioButtonInUI(checkPageIndex);
        if (checkPageIndex == 0) {
            setAssignedAllRadioButtonInUI(checkPageIndex + 1);
            checkPageIndex = checkPageIndex + 1;
            setAssignedAllRadioButtonInUI(checkPageIndex + 1);
        } else if (checkPageIndex == activity.getPageCount()) {
            setAssignedAllRadioButtonInUI(checkPageIndex - 1);
            checkPageIndex = checkPageIndex - 1;
            setAssignedAllRadioButtonInUI(checkPageIndex - 1);
        } else {
            setAssignedAllRadioButtonInUI(checkPageIndex - 1);
            setAssignedAllRadioButtonInUI(checkPageIndex + 1);
        }
    }

    /**
     * The null check skips recolouring when the child views have not been built yet; the active
     * flag is set either way.
     */
    @Override
    protected void setActiveStyle() {
        if (null != borderView) {
            applyFieldColors(DocumentManager.getLevelSevenColor(), DocumentManager.getLevelEightColor());
        }
        active = true;
    }

    /**
     * Only ACTION_UP triggers a click, and for it the method returns false. Every other action is
     * consumed here, so the button's own touch handling does not get those events.
     */
    @Override
    public boolean onTouch(View view, MotionEvent motionEvent) {
        if (motionEvent.getAction() == MotionEvent.ACTION_UP) {
            onViewClicked(view);
            return false;
        }
        return true;
    }

    @Override
    public void setHolderHeight(int holderHeight) {
        this.holderHeight = holderWidth;
    }

    /**
     * Greys the field with level-nine and level_ten colours, hides the required marker and clears
     * the active flag. It then calls onDisabled so the touch listeners match the disabled state.
     */
    @Override
    public void setDisabledStyle() {
        if (null != borderView) {
            applyFieldColors(DocumentManager.getLevelNineColor(), ContextCompat.getColor(activity, ColorIds.level_ten));
        }
        if (null != requiredMarker) {
            requiredMarker.setVisibility(GONE);
        }
        this.active = false;
        onDisabled();
    }

    /**
     * Shows the "*" marker only while the package is in DRAFT or PENDING state, the field is
     * active and its rule equals "mandatory" ignoring case. The marker view is created and added
     * once; later calls only make it visible again.
     */
    @Override
    protected void showRequiredMarker() {
        if (activity.getPackageState() == DocumentState.DocumentStatus.DRAFT || activity.getPackageState() == DocumentState.DocumentStatus.PENDING) {
            if (isActive() && ((RadioBox) getFieldResponse()).getValidationRule() != null && ((RadioBox) getFieldResponse()).getValidationRule().equalsIgnoreCase("mandatory")) {
                if (requiredMarker == null) {
                    requiredMarker = new TextView(activity);
                    requiredMarker.setId(Integer.parseInt("89"));
                    requiredMarker.setText("*");
                    requiredMarker.setTextColor(DocumentManager.getLevelThreeColor());
                    requiredMarker.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(DimenRes.marker_text_size));
                    requiredMarker.setPadding(0, 1, (int) getResources().getDimension(DimenRes.marker_padding), 0);
                    // The marker wraps its text and is pinned to the top-right corner of this
                    // view.
                    final RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                    params.addRule(RelativeLayout.ALIGN_PARENT_TOP);
                    params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
                    requiredMarker.setLayoutParams(params);
                    addView(requiredMarker);
                } else {
                    requiredMarker.setVisibility(VISIBLE);
                }
            }
        }
    }

    /**
     * Makes one pass over the per-document list to do two jobs. It records the index of this
     * field's entry, matched on field name and document ID, keeping the last match. It also copies
     * this field's order and validation rule onto every entry of the same group and document, with
     * group names compared ignoring case here.
     */
    @Override
    public void onPositionChanged() {
        int radioCount = -1;
        final GetDocumentFieldsResponse documentFieldsResponse = (GetDocumentFieldsResponse) activity.getFieldsByDocumentId().get(fieldResponse.getDocumentID());
        if (documentFieldsResponse != null && !documentFieldsResponse.getRadioBoxes().isEmpty()) {
            for (int i = 0; i < documentFieldsResponse.getRadioBoxes().size(); i++) {
                if (documentFieldsResponse.getRadioBoxes().get(i).getFieldName().equalsIgnoreCase(getFieldResponse().getFieldName()) && documentFieldsResponse.getRadioBoxes().get(i).getDocumentID().equalsIgnoreCase(getFieldResponse().getDocumentID())) {
                    radioCount = i;
                }
                if (documentFieldsResponse.getRadioBoxes().get(i).getRadioGroupName().equalsIgnoreCase(((RadioBox) getFieldResponse()).getRadioGroupName()) && documentFieldsResponse.getRadioBoxes().get(i).getDocumentID().equalsIgnoreCase(getFieldResponse().getDocumentID())) {
                    documentFieldsResponse.getRadioBoxes().get(i).setOrder(getFieldResponse().getOrder());
                    documentFieldsResponse.getRadioBoxes().get(i).setValidationRule(((RadioBox) getFieldResponse()).getValidationRule());
                }
            }
        }

        // The same per-document list is fetched again. A radioCount of -1 means this field has no
        // entry, so nothing is replaced.
        final GetDocumentFieldsResponse documentFields = (GetDocumentFieldsResponse) activity.getFieldsByDocumentId().get(getFieldResponse().getDocumentID());
        if (documentFields == null || radioCount < 0)
            return;
        // Swapping in the live model object at the same index keeps list order while making the
        // list hold this view's current field.
        documentFields.getRadioBoxes().remove(radioCount);
        documentFields.getRadioBoxes().add(radioCount, (RadioBox) getFieldResponse());
    }

    /**
     * Returns early unless all three layers exist. The outline gets the first colour and the
     * border the second, while the button background is always tinted level_six whatever is passed
     * in.
     */
    @Override
    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
    public void applyFieldColors(int outlineColor, int borderColor) {
        if ((null == getCompoundButton()) || null == outlineView || null == borderView) {
            return;
        }
        borderView.setBackground(SdkUtils.getTintedDrawable(activity, DrawableIds.field_border, borderColor));
        getCompoundButton().setBackground(SdkUtils.getTintedDrawable(activity, DrawableIds.radio_background, ContextCompat.getColor(activity, ColorIds.level_six)));
        outlineView.setBackground(SdkUtils.getTintedDrawable(activity, DrawableIds.radio_outline, outlineColor));
    }

    /**
     * Works like the first constructor but omits the Page argument, with the same order of view
     * setup and marker check.
     */
    public RadioBoxDragView(BaseDocumentViewer activity, DragContainer dragContainer, GetDocumentFieldsResponse.FieldResponse fieldResponse, Bitmap bitmap) {
        super(activity, dragContainer, fieldResponse, bitmap);
        initViews();
        showRequiredMarker();
    }
}
