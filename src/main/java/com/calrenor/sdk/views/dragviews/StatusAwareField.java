/*
 * Base for draggable form fields whose look depends on the document's status and on which
 * recipient's turn it is. The turn check compares the current recipient's order with the field's
 * order: onEnabled and onScaleChanged reach it through a DraftViewer, while applyStatusStyle
 * branches on the package state and on the signing activity's lock, certification and completion
 * checks. All colouring goes through applyFieldColors, which has an empty body here. Binding,
 * dropping, dragging and position changes need no handling at this level.
 */
package com.calrenor.sdk.views.dragviews;

import android.graphics.Bitmap;
import android.widget.CompoundButton;

import androidx.core.content.ContextCompat;

import com.calrenor.sdk.ColorIds;
import com.calrenor.sdk.activities.AbstractSigningActivity;
import com.calrenor.sdk.activities.BaseDocumentViewer;
import com.calrenor.sdk.activities.DraftViewer;
import com.calrenor.sdk.apis.v3.common.Page;
import com.calrenor.sdk.apis.v3.fields.requests.UpdateFieldRequest;
import com.calrenor.sdk.apis.v3.fields.responses.GetDocumentFieldsResponse;
import com.calrenor.sdk.http.DocumentManager;

public abstract class StatusAwareField extends DragFieldView {


  public StatusAwareField(BaseDocumentViewer activity, DragContainer parent, GetDocumentFieldsResponse.FieldResponse response, Page pageDimension, Bitmap bitmap) {
    super(activity, parent, response,  pageDimension, bitmap);
  }

  public StatusAwareField(BaseDocumentViewer activity, DragContainer parent, GetDocumentFieldsResponse.FieldResponse response, Bitmap bitmap) {
    super(activity, parent, response, bitmap);
  }



  @Override
  public void bindField(GetDocumentFieldsResponse.FieldResponse response) {

  }

  @Override
  public void onDropped() {

  }

  @Override
  public void onEnabled() {
    int color = -1;
    // Casts the activity to DraftViewer, so this only works in draft mode. An active field gets
    // the level-seven and level-eight colours passed straight through. Otherwise the colour
    // resource ID is resolved with ContextCompat, and -1 is passed as the active border colour.
    boolean active = (((DraftViewer) activity).getCurrentRecipient().getOrder() == getFieldResponse().getOrder());
    if (active) {
      color = DocumentManager.getLevelEightColor();
      applyFieldColors(DocumentManager.getLevelSevenColor(), color);
    } else {
      color = ColorIds.color_sdk_field_text;
      applyFieldColors(ContextCompat.getColor(activity, color), -1);
    }
  }

  @Override
  public void onDragStart() {

  }

  @Override
  public void onScaleChanged() {
    // Uses the required-field colour as the field colour in both cases; only fields belonging to
    // the current recipient also get the level-eight border colour.
    boolean active = (((DraftViewer) activity).getCurrentRecipient().getOrder() == getFieldResponse().getOrder());
    if (active) {
      applyFieldColors(ContextCompat.getColor(activity, ColorIds.color_sdk_field_required), DocumentManager.getLevelEightColor());
    } else {
      applyFieldColors(ContextCompat.getColor(activity, ColorIds.color_sdk_field_required), -1);
    }
  }

  @Override
  public void onPositionChanged() {

  }

  /**
   * Callers get null unless a subclass overrides this.
   */
  public CompoundButton getCompoundButton() {
    return null;
  }

  @Override
  public UpdateFieldRequest buildUpdateRequest(int pageNo, int x, int y, float width, float height) {
    // Builds no update request at this level; callers get null.
    return null;
  }

  @Override
  public void applyStatusStyle() {

    // Casts the activity to AbstractSigningActivity for DRAFT and PENDING. Any other state gets
    // the disabled style, and so does every read-only form field.
    switch (activity.getPackageState()) {
      case DRAFT:

        // Editable draft: when the document is neither certified without changes nor locked,
        // read-only fields are disabled and the others get the active or plain colours according
        // to isActive.
        if (!(((AbstractSigningActivity) activity).isCertifiedNoChanges(fieldResponse.getDocumentID()) ||
            ((AbstractSigningActivity) activity).isDocumentLocked(fieldResponse.getDocumentID()))) {
          if (((GetDocumentFieldsResponse.FormField) fieldResponse).isReadOnly()) {
            setDisabledStyle();
          } else {
            if (fieldResponse.isActive()) {
              applyFieldColors(DocumentManager.getLevelSevenColor(), DocumentManager.getLevelEightColor());
            } else {
              applyFieldColors(ContextCompat.getColor(activity, ColorIds.color_sdk_field_text), -1);
            }
          }
        } else {
          // Certified or locked draft: a completed signature disables the field. An inactive field
          // gets plain colours and is then disabled as well if the document is locked, so a
          // document that is only certified keeps it enabled.
          if (((AbstractSigningActivity) activity).isSignatureComplete(fieldResponse.getDocumentID())) {
            setDisabledStyle();
          } else {
            if (((GetDocumentFieldsResponse.FormField) fieldResponse).isReadOnly()) {
              setDisabledStyle();
            } else {
              if (fieldResponse.isActive()) {
                applyFieldColors(DocumentManager.getLevelSevenColor(), DocumentManager.getLevelEightColor());
              } else {
                applyFieldColors(ContextCompat.getColor(activity, ColorIds.color_sdk_field_text), -1);
                if (((AbstractSigningActivity) activity).isDocumentLocked(fieldResponse.getDocumentID()))
                  setDisabledStyle();
              }
            }
          }
        }

        break;
      case PENDING:
        if (((AbstractSigningActivity) activity).isSignatureComplete(fieldResponse.getDocumentID())) {
          setDisabledStyle();
        } else {
          if (((GetDocumentFieldsResponse.FormField) fieldResponse).isReadOnly()) {
            setDisabledStyle();
          } else {
            // Order 0 fields always get the active style with plain text colours; fields with a
            // later order are active only when isActive is true.
            if (getFieldResponse().getOrder() == 0) {
              setActiveStyle();
              applyFieldColors(ContextCompat.getColor(activity, ColorIds.color_sdk_field_text), -1);
            } else { //fields with later order
              if (fieldResponse.isActive()) {
                setActiveStyle();
              } else
                setDisabledStyle();
            }
          }
        }
        break;

      default:
        setDisabledStyle();
    }
  }

  // Applies the field colour and the active border colour; subclasses that draw a border override this.
  public void applyFieldColors(int fieldBorderColor, int activeBorderColor){};
}
