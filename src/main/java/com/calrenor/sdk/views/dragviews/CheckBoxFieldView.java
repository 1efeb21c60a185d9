/*
 * Shows a checkbox form field as a stack of three layers: a white background, a tinted border and
 * a checkbox whose own button drawable is removed. A tap on an active field toggles the box and
 * writes "true" or "false" into the field response, marks the form edited, and syncs the page-wise
 * and document-wise field lists kept on the activity. Dragging removes the field's entry from both
 * lists, and bindField adds it back. Status styling controls whether taps do anything (through the
 * active flag) and whether the required "*" marker shows. The class also builds the add and update
 * requests that carry the field's value and dimensions.
 */
package com.calrenor.sdk.views.dragviews;

import android.annotation.TargetApi;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Build;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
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
import com.calrenor.sdk.apis.v3.fields.requests.AddFieldCheckBoxRequest;
import com.calrenor.sdk.apis.v3.fields.requests.UpdateFieldCheckBoxRequest;
import com.calrenor.sdk.apis.v3.fields.responses.GetDocumentFieldsResponse;
import com.calrenor.sdk.http.DocumentManager;
import com.calrenor.sdk.listeners.ViewClickListener;
import com.calrenor.sdk.util.SdkUtils;

import java.util.List;

/**
 * Draggable and scalable checkbox field view
 *
 */
public class CheckBoxFieldView extends StatusAwareField implements ViewClickListener, OnTouchListener {
   /**
    * Created in setupViews and returned by getCompoundButton, so anything that goes through
    * getCompoundButton before setupViews has run gets null.
    */
   private CheckBox checkBox;

   /**
    * Background fill layer; applyFieldColors and setActiveStyle do nothing while it is still null.
    */
   private View backgroundView;
   /**
    * Border layer, tinted with the first colour given to applyFieldColors.
    */
   private View borderView;


   /**
    * Normal constructor to create view
    *
    * @param context         Context (activity)
    * @param container       Container where field is placed
    * @param fieldResponse   GetDocumentFields object created using getDocumentFields response
    * @param page     Page object
    */
   public CheckBoxFieldView(BaseDocumentViewer context, DragContainer container,
                            GetDocumentFieldsResponse.FieldResponse fieldResponse, Page page, Bitmap bitmap) {
      super(context, container, fieldResponse, page, bitmap);
      // The views are built before the marker check; the marker is shown only if the document
      // status, the active flag and a "mandatory" rule all allow it.
      setupViews();
      showRequiredMarker();
   }


   /**
    * Normal constructor to create view
    *
    * @param context         Context (activity)
    * @param container       Container where field is placed
    * @param fieldResponse   GetDocumentFields object created using getDocumentFields response
    */
   public CheckBoxFieldView(BaseDocumentViewer context, DragContainer container,
                            GetDocumentFieldsResponse.FieldResponse fieldResponse, Bitmap bitmap) {
      super(context, container, fieldResponse, bitmap);
      // Same order as the page-aware constructor: build the views, then try to show the required
      // marker.
      setupViews();
      showRequiredMarker();
   }


   /**
    * Setup views i.e. background, border and checkbox
    */
   private void setupViews() {

      //setup checkbox
      checkBox = new CheckBox(activity);
      LayoutParams radioButtonParam = new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
      radioButtonParam.addRule(CENTER_IN_PARENT);
      // getCompoundButton returns the checkBox created just above, so this call needs that
      // assignment to come first.
      getCompoundButton().setLayoutParams(radioButtonParam);

      // Sets the value from the response's checked flag, so later requests always carry exactly
      // "true" or "false".
      if (((GetDocumentFieldsResponse.CheckBox) getFieldResponse()).isChecked()) {
         checkBox.setChecked(true);
         ((GetDocumentFieldsResponse.CheckBox) getFieldResponse()).setValue("true");

      } else {
         checkBox.setChecked(false);
         ((GetDocumentFieldsResponse.CheckBox) getFieldResponse()).setValue("false");

      }

      backgroundView = new View(activity);
      LayoutParams backLayoutParms = new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
      backLayoutParms.addRule(CENTER_IN_PARENT);
      // White here is only the starting fill; applyFieldColors later replaces it with the status
      // background colour.
      backgroundView.setBackgroundColor(Color.WHITE);
      backgroundView.setLayoutParams(backLayoutParms);

      borderView = new View(activity);
      LayoutParams layoutParams = new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
      layoutParams.addRule(CENTER_IN_PARENT);
      borderView.setLayoutParams(layoutParams);
      // The order of addView sets the drawing order: background at the bottom, then the border,
      // then the checkbox on top where it receives touches.
      getHolderView().addView(backgroundView);
      getHolderView().addView(borderView);
      getHolderView().addView(checkBox);
      // The drag-scale click callback and the checkbox touch listener both end in onViewClicked,
      // which toggles the box.
      getDragScaleManager().setClickCallback(this);
      getCompoundButton().setOnTouchListener(this);
      // Runs after all three layers exist, so the colour methods, which need non-null views, can
      // paint them.
      applyStatusStyle();
   }


   /**
    * Create 'add checkbox request' object with field of checkbox
    *
    * @param pageNumber Page number on which checkbox is added
    * @return AddFieldCheckBoxRequest
    */
   public AddFieldCheckBoxRequest createAddRequest(int pageNumber) {
      AddFieldCheckBoxRequest fieldCheckboxRequest = new AddFieldCheckBoxRequest();
      // Casts the activity to DraftViewer, so this method may only be called while a DraftViewer
      // hosts the field; any other viewer throws ClassCastException.
      fieldCheckboxRequest.setOrder(((DraftViewer) activity).getDocument().getOrder());
      fieldCheckboxRequest.setPageNo(pageNumber);
      fieldCheckboxRequest.setValidationRule((((GetDocumentFieldsResponse.CheckBox) getFieldResponse()).getValidationRule()));
      // A newly added checkbox is always sent as unchecked, whatever the box currently shows.
      fieldCheckboxRequest.setValue("false");
      fieldCheckboxRequest.setDimensions(buildDimension());
      return fieldCheckboxRequest;
   }


   /**
    * Create 'update checkbox request' object with field of checkbox
    *
    * @param pageNumber Page number on which checkbox is added
    * @param height     New height of the field
    * @param width      New width of the field
    * @param xPos       New x position of the field
    * @param yPos       New y position of the field
    * @return UpdateFieldCheckBoxRequest
    */
   @Override
   public UpdateFieldCheckBoxRequest buildUpdateRequest(int pageNumber, int xPos, int yPos, float width, float height) {
      UpdateFieldCheckBoxRequest fieldCheckboxRequest = new UpdateFieldCheckBoxRequest();
      // Writes the new position and size into the Dimension object taken from the field response
      // and sends that same object in the request.
      Dimension dimension = getFieldResponse().getDimensions().getField();
      dimension.setX(xPos);
      dimension.setY(yPos);
      dimension.setWidth(width);
      dimension.setHeight(height);
      fieldCheckboxRequest.setFieldName(getFieldResponse().getFieldName());
      fieldCheckboxRequest.setPageNo(pageNumber);
      fieldCheckboxRequest.setDimensions(dimension);
      // The value comes from the response, which onViewClicked keeps in step with the box, so an
      // unchanged box still sends its last stored value.
      fieldCheckboxRequest.setValue(((GetDocumentFieldsResponse.CheckBox) getFieldResponse()).getValue());
      return fieldCheckboxRequest;
   }


   @Override
   public boolean onTouch(View v, MotionEvent event) {
      // Returning true for DOWN and MOVE keeps the CheckBox from running its own touch handling,
      // so the box changes state only through onViewClicked, which runs on UP.
      if (event.getAction() == MotionEvent.ACTION_UP) {
         onViewClicked(v);
         return false;
      }
      return true;
   }

   /**
    * Toggle the checkbox and store its new value
    *
    * @param view field view
    */
   @Override
   public void onViewClicked(View view) {
      // Inactive (disabled-styled) fields ignore taps entirely.
      if (isActive()) {

         // Toggles from the current state: a checked box becomes unchecked with value "false", and
         // an unchecked box becomes checked with "true".
         if (getCompoundButton().isChecked()) {
            getCompoundButton().setChecked(false);
            ((GetDocumentFieldsResponse.CheckBox) getFieldResponse()).setValue("false");
         } else {
            getCompoundButton().setChecked(true);
            ((GetDocumentFieldsResponse.CheckBox) getFieldResponse()).setValue("true");
         }

         // Writes the value a second time from isChecked, then marks both the field and the whole
         // form as edited.
         if (fieldResponse != null) {
            ((GetDocumentFieldsResponse.CheckBox) getFieldResponse()).setValue(String.valueOf(getCompoundButton().isChecked()));
            ((GetDocumentFieldsResponse
                    .CheckBox) getFieldResponse()).setEdited(true);
            activity.setFormFieldEdited(true);
         }

         // Pushes the new checked state into the page-wise and document-wise lists so they match
         // the box.
         onPositionChanged();

         // Only a PendingViewer is asked to refresh after a toggle.
         if (activity instanceof PendingViewer)
            ((PendingViewer) activity).refresh();

      }

   }

   @Override
   public void bindField(GetDocumentFieldsResponse.FieldResponse fieldResponse) {
      // Expects the document-wise map to already hold an entry for this document ID; the field is
      // appended without a duplicate check, so binding twice lists it twice.
      GetDocumentFieldsResponse fields = activity.getFieldsByDocumentId().get(fieldResponse.getDocumentID());
      List<GetDocumentFieldsResponse.CheckBox> checkBoxList = fields.getCheckBoxes();
      checkBoxList.add((GetDocumentFieldsResponse.CheckBox) fieldResponse);
      activity.getFieldsByDocumentId().put(fieldResponse.getDocumentID(), fields);

      // Also appends to documentFields and stores that object in the page-wise map under the
      // field's package index.
      documentFields.getCheckBoxes().add((GetDocumentFieldsResponse.CheckBox) fieldResponse);
      activity.getFieldsByPageIndex().put(fieldResponse.getPackageIndex(), documentFields);
   }

   @Override
   public void onDragStart() {
      // Looks for the last checkbox with the same order and a name equal ignoring case, removes
      // only that one, then repeats the search in the page list using document ID and name.
      int indexToBeRemoved = -1;

      GetDocumentFieldsResponse docWiseFieldList = activity.getFieldsByDocumentId().get(fieldResponse.getDocumentID());
      if (docWiseFieldList != null) {
         if (!docWiseFieldList.getCheckBoxes().isEmpty()) {
            for (int i = 0; i < docWiseFieldList.getCheckBoxes().size(); i++) {
               // There is no break here, so if two entries match, the later index wins; with
               // matches at 0 and 3, only index 3 is removed.
               if (docWiseFieldList.getCheckBoxes().get(i).getOrder() == fieldResponse.getOrder()) {
                  if (docWiseFieldList.getCheckBoxes().get(i).getFieldName().equalsIgnoreCase(fieldResponse.getFieldName())) {
                     indexToBeRemoved = i;
                  }
               }
            }

            if (indexToBeRemoved >= 0) {
               docWiseFieldList.getCheckBoxes().remove(indexToBeRemoved);
            }
            // Stores the list back under the same key even when nothing was removed.
            activity.getFieldsByDocumentId().put(fieldResponse.getDocumentID(), docWiseFieldList);
         }
      }
      indexToBeRemoved = -1;
      // In the page list, entries are matched by document ID rather than by order, since one page
      // may hold fields from several documents.
      GetDocumentFieldsResponse pageWiseFieldList = activity.getFieldsByPageIndex().get(fieldResponse.getPackageIndex());
      if (pageWiseFieldList != null) {
         if (!pageWiseFieldList.getCheckBoxes().isEmpty()) {
            for (int j = 0; j < pageWiseFieldList.getCheckBoxes().size(); j++) {
               if (pageWiseFieldList.getCheckBoxes().get(j).getDocumentID().equalsIgnoreCase(fieldResponse.getDocumentID())) {
                  if (pageWiseFieldList.getCheckBoxes().get(j).getFieldName().equalsIgnoreCase(fieldResponse.getFieldName())) {
                     indexToBeRemoved = j;
                  }
               }

            }

            if (indexToBeRemoved >= 0) {
               pageWiseFieldList.getCheckBoxes().remove(indexToBeRemoved);
            }
            activity.getFieldsByPageIndex().put(fieldResponse.getPackageIndex(), pageWiseFieldList);
         }
      }

   }


   /**
    * Route touches to the checkbox instead of the field view
    */
   @Override
   public void onDisabled() {
      // Puts this listener back on the checkbox and clears the field view's own touch listener, so
      // touches go to the box; onViewClicked still ignores them while the field is inactive.
      if (getCompoundButton() != null) {
         getCompoundButton().setOnTouchListener(this);
         setOnTouchListener(null);
      }

   }

   @Override
   public CompoundButton getCompoundButton() {
      return checkBox;
   }


   @Override
   public void setHolderHeight(int viewHeight) {
      // Copies the holder width into the height, keeping the holder square; the viewHeight
      // argument has no effect here.
      holderHeight = holderWidth;
   }


   @Override
   public void onDropped() {
      // Called after a drop: shows the marker when the rule is "mandatory" ignoring case,
      // otherwise hides it. showRequiredMarker still checks the status and the active flag itself.
      if (((GetDocumentFieldsResponse.CheckBox) getFieldResponse()).getValidationRule() != null
              && ((GetDocumentFieldsResponse.CheckBox) getFieldResponse()).getValidationRule().equalsIgnoreCase("mandatory")) {
         showRequiredMarker();
      } else {
         hideRequiredMarker();
      }
   }


   @Override
   protected void setActiveStyle() {
      if (backgroundView != null) {
         // Level seven tints the border and level eight fills the background. The active flag is
         // set even when the views do not exist yet.
         applyFieldColors(DocumentManager.getLevelSevenColor(), DocumentManager.getLevelEightColor());
      }
      active = true;
   }


   /**
    * Show required marker at the top right for mandatory fields
    *
    */
   @Override
   protected void showRequiredMarker() {
      // The marker is shown only in DRAFT or PENDING status, on an active field, with a
      // "mandatory" rule ignoring case. If any of these fails, this method leaves an existing
      // marker as it is.
      if ((activity.getPackageState() == DocumentState.DocumentStatus.DRAFT || activity.getPackageState() == DocumentState.DocumentStatus.PENDING)
              && isActive() && ((GetDocumentFieldsResponse.CheckBox) getFieldResponse()).getValidationRule() != null
              && ((GetDocumentFieldsResponse.CheckBox) getFieldResponse()).getValidationRule().equalsIgnoreCase("mandatory")) {
         // The marker is created once; later calls only make it visible again after
         // hideRequiredMarker or setDisabledStyle hid it.
         if (requiredMarker == null) {
            requiredMarker = new TextView(activity);
            requiredMarker.setId(new Integer(89));
            requiredMarker.setText("*");
            requiredMarker.setTextColor(DocumentManager.getLevelThreeColor());
            requiredMarker.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(DimenRes
                    .requiredMarkerTextSize));
            requiredMarker.setPadding(0, 0, (int) getResources().getDimension(DimenRes.requiredMarkerPadding), 0);
            LayoutParams layoutParams = new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            layoutParams.addRule(ALIGN_PARENT_TOP);
            layoutParams.addRule(ALIGN_PARENT_RIGHT);
            requiredMarker.setLayoutParams(layoutParams);
            // Added to the field view itself rather than the holder, so it sits at the field's
            // top-right corner above the checkbox layers.
            this.addView(requiredMarker);
         } else {
            requiredMarker.setVisibility(View.VISIBLE);
         }
      }
   }


   /**
    * Store the checked state in the page wise and document wise field lists
    *
    */
   @Override
   public void onPositionChanged() {

      // Finds the first entry with the same name and document ID (ignoring case) in the current
      // page list and copies the box's value, checked state and edited flag into it.
      int indexToBeRemoved = -1;
      if (getCurrentPageFields() != null) {
         for (int j = 0; j < getCurrentPageFields().getCheckBoxes().size(); j++) {
            if (fieldResponse.getFieldName().equalsIgnoreCase(getCurrentPageFields().getCheckBoxes().get(j).getFieldName())) {
               if (fieldResponse.getDocumentID().equalsIgnoreCase(getCurrentPageFields().getCheckBoxes().get(j).getDocumentID())) {
                  indexToBeRemoved = j;
                  break;
               }
            }
         }
         if (indexToBeRemoved >= 0) {
            getCurrentPageFields().getCheckBoxes().get(indexToBeRemoved).setValue(String.valueOf(getCompoundButton().isChecked()));
            getCurrentPageFields().getCheckBoxes().get(indexToBeRemoved).setChecked(getCompoundButton().isChecked());
            getCurrentPageFields().getCheckBoxes().get(indexToBeRemoved).setEdited(true);
         }
      }
      // Resets the index so a match from the page list is not reused for the document list.
      indexToBeRemoved = -1;

      //document wise fields
      GetDocumentFieldsResponse docWiseFieldList = activity.getFieldsByDocumentId().get(fieldResponse.getDocumentID());
      if (docWiseFieldList != null) {
         if (!docWiseFieldList.getCheckBoxes().isEmpty()) {
            for (int i = 0; i < docWiseFieldList.getCheckBoxes().size(); i++) {
               if (docWiseFieldList.getCheckBoxes().get(i).getFieldName().equalsIgnoreCase(fieldResponse.getFieldName())) {
                  if (docWiseFieldList.getCheckBoxes().get(i).getDocumentID().equalsIgnoreCase(fieldResponse.getDocumentID())) {
                     indexToBeRemoved = i;
                     break;
                  }
               }
            }
         }

         // Fetches the same map entry again before changing it; the replacement below needs both a
         // non-empty list and a found index.
         docWiseFieldList = activity.getFieldsByDocumentId().get(fieldResponse.getDocumentID());
         if (docWiseFieldList != null) {
            if (!docWiseFieldList.getCheckBoxes().isEmpty() && indexToBeRemoved >= 0) {
               // Swaps in this view's own field response at the same index, so the list keeps its
               // order. A field missing from the list is not added.
               docWiseFieldList.getCheckBoxes().remove(indexToBeRemoved);
               docWiseFieldList.getCheckBoxes().add(indexToBeRemoved, (GetDocumentFieldsResponse.CheckBox) fieldResponse);
            }

         }
      }
   }

   @TargetApi(Build.VERSION_CODES.JELLY_BEAN) // API 16
   @Override
   public void applyFieldColors(int color, int color2) {
      // The colours are applied only when all three views exist, so calls made before setupViews
      // change nothing.
      if (getCompoundButton() != null && backgroundView != null && borderView != null) {
         backgroundView.setBackgroundColor(color2);
         // The checkbox's background holds the on/off image, tinted with the hint colour, and the
         // default button drawable is removed so only that image shows.
         getCompoundButton().setBackground(SdkUtils.getTintedDrawable(activity, DrawableIds.checkboxOnOffImage, ContextCompat.getColor(activity, ColorIds.hint_color)));
         getCompoundButton().setButtonDrawable(null);
         borderView.setBackground(SdkUtils.getTintedDrawable(activity, DrawableIds.scalableViewBorderImage, color));
      }
   }


   @Override
   public void setDisabledStyle() {
      if (backgroundView != null) {
         // Level nine tints the border and the disabled colour fills the background. The marker is
         // hidden, and onDisabled then sends touches to the now inactive box.
         applyFieldColors(DocumentManager.getLevelNineColor(), ContextCompat.getColor(activity, ColorIds.disabledFieldBackground));
      }
      if (requiredMarker != null) {
         requiredMarker.setVisibility(View.GONE);
      }
      active = false;
      onDisabled();
   }
}
