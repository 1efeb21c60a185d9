/*
 * Shows a dropdown form field as a single-line text of the current value with a scaled arrow image
 * at the right. Tapping the holder of an active field opens a dialog listing the field's choices.
 * Picking a choice updates the text and the field response, marks the form edited, and then writes
 * the response into the document-wise dropdown list, either replacing the entry with the same name
 * or appending it. Several drag hooks are empty, and buildUpdateRequest returns null.
 */
package com.calrenor.sdk.views.dragviews;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.calrenor.sdk.DimenRes;
import com.calrenor.sdk.DrawableIds;
import com.calrenor.sdk.ResourceIds;
import com.calrenor.sdk.activities.BaseDocumentViewer;
import com.calrenor.sdk.apis.v3.fields.requests.UpdateFieldRequest;
import com.calrenor.sdk.apis.v3.fields.responses.GetDocumentFieldsResponse;
import com.calrenor.sdk.util.SdkUtils;

/**
 * Draggable and scalable dropdown field view
 */

public class DropdownFieldView extends DragFieldView {
   /**
    * Shows the selected choice; starts with the response's value and is changed by
    * onChoiceSelected.
    */
   private TextView valueText;

   /**
    * Normal constructor to create view
    *
    * @param context         Context (activity)
    * @param container       Container where field is placed
    * @param fieldResponse   GetDocumentFields object created using getDocumentFields response
    */
   public DropdownFieldView(BaseDocumentViewer context, DragContainer container, GetDocumentFieldsResponse
           .FieldResponse fieldResponse, Bitmap bitmap) {
      super(context, container, fieldResponse, bitmap);
      // setupViews must run first, because the marker check below reads the same field response
      // and the views have to be present.
      setupViews();

      // The marker is shown only when the validation rule equals "mandatory" ignoring case.
      if ("mandatory".equalsIgnoreCase(((GetDocumentFieldsResponse.FormField) getFieldResponse()).getValidationRule())) {
         showRequiredMarker();
      }
   }

   /**
    * Click listener for dropdown, shows alert dialog with choices
    *
    * @param view field view
    */
   private void onDropdownClick(View view) {
      // Taps on an inactive field are ignored.
      if (isActive()) {
         showChoices();
      }
   }

   /**
    * Handle callback when user select a choice from choices list (alert dialog)
    *
    * @param dialog Dialog
    * @param item   Item selected
    */
   private void onChoiceSelected(DialogInterface dialog, int item) {
      // The dialog index points straight into the choices array; with choices {"Yes","No"},
      // tapping the second row gives item 1, and both the text and the value become "No".
      valueText.setText(((GetDocumentFieldsResponse
              .Dropdown) getFieldResponse()).getChoices()[item]);
      ((GetDocumentFieldsResponse.Dropdown) getFieldResponse()).setValue(((GetDocumentFieldsResponse
              .Dropdown) getFieldResponse()).getChoices()[item]);
      activity.setFormFieldEdited(true);
      // Syncs the updated response into the document-wise dropdown list.
      onPositionChanged();
   }


   /**
    * Shows choices in alert dialog
    */
   private void showChoices() {
      AlertDialog.Builder builder = new AlertDialog.Builder(activity);
      // setItems shows the choices array in order, so each row position matches the array index
      // passed to onChoiceSelected.
      builder.setItems(((GetDocumentFieldsResponse.Dropdown) getFieldResponse()).getChoices(), (dialog, i) -> {
         onChoiceSelected(dialog, i);
      });
      builder.create().show();
   }

   /**
    * Create dropdown down/arrow image view
    */
   private ImageView createArrowView() {
      ImageView imageView = new ImageView(activity);

      Bitmap b = SdkUtils.getBitmapFromResource(activity, DrawableIds.dropdownArrow);
      // The arrow's pixel width comes from computeScaledCount using 12.0, the page width and the
      // container width; the height is worked out the same way from the heights.
      int width = (int) SdkUtils.computeScaledCount(12.0, fieldResponse.getDimensions().getPage().getWidth(), dragContainer
              .getWidth());
      int height = (int) SdkUtils.computeScaledCount(12.0, fieldResponse.getDimensions().getPage().getHeight(), dragContainer
              .getHeight());
      imageView.setImageBitmap(Bitmap.createScaledBitmap(b, width, height, true));

      RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup
              .LayoutParams.WRAP_CONTENT);
      layoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
      layoutParams.addRule(RelativeLayout.CENTER_VERTICAL);
      Resources r = activity.getResources();
      // Converts 1 dp to pixels for the arrow's right margin, so the gap looks the same at any
      // screen density.
      int px = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 1, r.getDisplayMetrics());

      layoutParams.rightMargin = px;
      imageView.setLayoutParams(layoutParams);
      getHolderView().addView(imageView);
      // The arrow needs this ID because setupViews places the value text LEFT_OF it.
      imageView.setId(ResourceIds.dropdownArrowId);
      return imageView;
   }

   /**
    * Setup views i.e. dropdown image and text view inside holder (view group)
    */
   private void setupViews() {
      valueText = new TextView(activity);

      RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT);
      layoutParams.addRule(RelativeLayout.CENTER_VERTICAL);
      layoutParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
      // createArrowView runs inside this call, so the arrow is added to the holder before
      // valueText, and its ID exists before the rule uses it.
      layoutParams.addRule(RelativeLayout.LEFT_OF, createArrowView().getId());
      valueText.setLayoutParams(layoutParams);
      // Padding is given in raw pixels, not dp.
      valueText.setPadding(6, 0, 1, 0);
      valueText.setTextColor(Color.BLACK);
      valueText.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(DimenRes
              .fieldTextSize));
      valueText.setGravity(Gravity.CENTER);
      valueText.setSingleLine(true);
      valueText.setEllipsize(TextUtils.TruncateAt.END);
      valueText.setText(((GetDocumentFieldsResponse.Dropdown) getFieldResponse()).getValue());

      // The whole holder acts as the button that opens the choices.
      getHolderView().setOnClickListener((view) -> {
         onDropdownClick(view);
      });
      getHolderView().addView(valueText);
   }

   /**
    * Dropdowns do nothing when a field is bound.
    */
   @Override
   public void bindField(GetDocumentFieldsResponse.FieldResponse fieldResponse) {

   }

   @Override
   public void onDragStart() {

   }

   @Override
   public void onEnabled() {
      // Non-embedded fields show drag handles when enabled; embedded fields only refresh their
      // selection style.
      if (!getFieldResponse().isEmbedded()) {
         getDragScaleManager().showHandles();
      } else {
         updateSelectionStyle();
      }

   }

   @Override
   public void onDisabled() {

   }

   public TextView getTextView() {
      return valueText;
   }

   @Override
   public void onScaleChanged() {
      // Hides the handles on a scale change, or refreshes the selected state for embedded fields.
      if (!getFieldResponse().isEmbedded()) {
         getDragScaleManager().hideHandles();
      } else {
         updateSelectedState();
      }
   }

   @Override
   public void onDropped() {

   }

   @Override
   public UpdateFieldRequest buildUpdateRequest(int pageNumber, int xPos, int yPos, float width, float height) {
      // Returns null, so no update request is built for a dropdown.
      return null;
   }

   @Override
   public void onPositionChanged() {

      // Matches on field name alone, ignoring case, and stops at the first match.
      int indexToBeRemoved = -1;
      GetDocumentFieldsResponse docWiseFieldList = activity.getFieldsByDocumentId().get(fieldResponse.getDocumentID());
      if (docWiseFieldList != null) {
         if (!docWiseFieldList.getDropDowns().isEmpty()) {
            for (int i = 0; i < docWiseFieldList.getDropDowns().size(); i++) {
               if (docWiseFieldList.getDropDowns().get(i).getFieldName().equalsIgnoreCase(fieldResponse.getFieldName())) {
                  indexToBeRemoved = i;
                  break;
               }
            }
         }
      }
      // Without a document-wise list for this document nothing is stored.
      if (docWiseFieldList == null) {
         return;
      }
      // Replaces a found entry at the same index, keeping the list order; a field not yet listed
      // is appended at the end.
      if (indexToBeRemoved >= 0) {
         docWiseFieldList.getDropDowns().remove(indexToBeRemoved);
         docWiseFieldList.getDropDowns().add(indexToBeRemoved, (GetDocumentFieldsResponse.Dropdown) fieldResponse);
      } else {
         docWiseFieldList.getDropDowns().add((GetDocumentFieldsResponse.Dropdown) fieldResponse);
      }
   }

}
