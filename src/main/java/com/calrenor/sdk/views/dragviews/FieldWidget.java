/*
 * Builds the on-page widget for a signature-type field on top of DragFieldView. Each constructor
 * lets the superclass set up the holder view, adds a centred label and a small corner icon to it,
 * and may show the required marker. The label is added first and calls the subclass's
 * setupContent, so a subclass fills in its content before the icon exists. Later calls restyle the
 * holder (highlight, resetBackground, showSignedIcon, addVerificationIcon), build add and update
 * requests from the field's dimensions, hide the widget for declined packages or users, and read
 * field lists held by the hosting activity. Drag lifecycle callbacks show or hide the scale
 * handles or drop touch handling.
 */
package com.calrenor.sdk.views.dragviews;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.calrenor.sdk.DimenRes;
import com.calrenor.sdk.DrawableIds;
import com.calrenor.sdk.DocumentState;
import com.calrenor.sdk.activities.BaseDocumentViewer;
import com.calrenor.sdk.activities.DraftViewer;
import com.calrenor.sdk.activities.PendingViewer;
import com.calrenor.sdk.apis.v3.common.Dimension;
import com.calrenor.sdk.apis.v3.common.Page;
import com.calrenor.sdk.apis.v3.documents.responses.VerificationResponse;
import com.calrenor.sdk.apis.v3.fields.requests.AddFieldRequest;
import com.calrenor.sdk.apis.v3.fields.requests.UpdateFieldRequest;
import com.calrenor.sdk.apis.v3.fields.responses.GetDocumentFieldsResponse;
import com.calrenor.sdk.http.DocumentManager;
import com.calrenor.sdk.listeners.ViewClickListener;
import com.calrenor.sdk.util.SdkUtils;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Abstract, so each kind of field supplies setupContent and bindField2; it is its own tap target
 * through ViewClickListener and View.OnClickListener.
 */
public abstract class FieldWidget extends DragFieldView implements ViewClickListener, View.OnClickListener {

  protected TextView labelView;
  protected ImageView iconView;

  /**
   * Used with an explicit page dimension; this constructor always shows the required marker,
   * unlike the other one.
   */
  public FieldWidget(BaseDocumentViewer activity, DragContainer parent, GetDocumentFieldsResponse.FieldResponse response, Page pageDimension, Bitmap bitmap) {
    super(activity, parent, response, pageDimension, bitmap);
    addLabel();
    addIcon();
    showRequiredMarker();
  }

  /**
   * The response must be a SignatureField, since it is cast without a check. The marker appears
   * only for unprocessed fields with a non-zero order: order 2 with status UN_PROCESSED shows it,
   * while order 0 or any other status leaves it hidden.
   */
  public FieldWidget(BaseDocumentViewer activity, DragContainer parent, GetDocumentFieldsResponse.FieldResponse response, Bitmap bitmap) {
    super(activity, parent, response, bitmap);
    addLabel();
    addIcon();
    if (((GetDocumentFieldsResponse.SignatureField) getFieldResponse()).getProcessStatus().equals("UN_PROCESSED")
        && getFieldResponse().getOrder() != 0) {
      showRequiredMarker();
    }
  }

  @Override
  public boolean isActive() {
    return true;
  }


  private void addLabel() {

    labelView = new TextView(activity);
    // Use an integer ID other than 0
    labelView.setId(89);
    labelView.setTextColor(Color.BLACK);
    // getDimension already returns pixels, so COMPLEX_UNIT_PX keeps the size from being scaled a
    // second time.
    labelView.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(DimenRes.fieldTextSize));
    labelView.setPadding(2, 0, 2, 0);

    // Set width and height
    RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
        RelativeLayout.LayoutParams.WRAP_CONTENT,
        RelativeLayout.LayoutParams.WRAP_CONTENT);

    params.addRule(RelativeLayout.CENTER_IN_PARENT);
    labelView.setLayoutParams(params);
    labelView.setGravity(Gravity.CENTER_HORIZONTAL);
    getHolderView().addView(labelView);
    // setupContent is abstract and runs while the constructor is still executing, so a subclass's
    // own field initialisers have not run yet; labelView exists at this point but iconView is
    // still null.
    setupContent();
  }

  private void addIcon() {
    iconView = new ImageView(activity);
    // Use an integer ID other than 0
    iconView.setId(89);

    iconView.setImageResource(DrawableIds.fieldIcon);

    int padding = 0;
    float scale = getContext().getResources().getDisplayMetrics().density;
    // Converts 3dp and 12dp to pixels, rounding to the nearest pixel: at density 2.0 the padding
    // is (int)(6.5) = 6 and the size is (int)(24.5) = 24.
    padding = (int) (3 * scale + 0.5f);
    iconView.setPadding(padding, padding, 0, 0);
    int size = (int) (12 * scale + 0.5f);
    // Set width and height
    RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
        size,
        size);

    iconView.setLayoutParams(params);
    // Starts hidden; setIconVisibility is what shows it.
    iconView.setVisibility(View.GONE);
    getHolderView().addView(iconView);
  }

  /**
   * Acts only inside a PendingViewer. The loop keeps overwriting the index, so it removes the last
   * entry in this document's list whose field name matches case-insensitively. With no match the
   * list is left as it is, and it is stored back under the same document ID either way.
   */
  public void removeFieldFromDocument() {
    if (activity instanceof PendingViewer) {
      ArrayList<GetDocumentFieldsResponse.FieldResponse> signatureFields = ((PendingViewer) activity).getSignatureFieldsByDocument().get(fieldResponse.getDocumentID());
      int index = -1;
      for (int position = 0; position < signatureFields.size(); position++) {
        if (signatureFields.get(position).getFieldName().equalsIgnoreCase(fieldResponse.getFieldName())) {
          index = position;
        }
      }
      if (index != -1) {
        signatureFields.remove(index);
      }
      ((PendingViewer) activity).getSignatureFieldsByDocument().put(fieldResponse.getDocumentID(), signatureFields);
    }
  }

  @Override
  public UpdateFieldRequest buildUpdateRequest(int pageNo, int x, int y, float width, float height) {
    UpdateFieldRequest updateFieldRequest = new UpdateFieldRequest();
    // The new position and size are written onto the Dimension returned by the field response, and
    // that same object becomes the request's dimensions.
    Dimension field = getFieldResponse().getDimensions().getField();

    field.setX(x);
    field.setY(y);
    field.setWidth(width);
    field.setHeight(height);

    updateFieldRequest.setFieldName(getFieldResponse().getFieldName());
    updateFieldRequest.setPageNo(pageNo);
    updateFieldRequest.setDimensions(field);

    // Only digital signatures carry a list of levels of assurance; for other field types it stays
    // unset.
    if (getFieldResponse() instanceof GetDocumentFieldsResponse.DigitalSignature)
      updateFieldRequest.setListLevelOfAssurance(((GetDocumentFieldsResponse.DigitalSignature) getFieldResponse()).getListLevelOfAssurance());


    return updateFieldRequest;
  }

  public abstract void setupContent();

  /** A signature field placed by hand shows nothing more once dropped; fields that do override this. */
  @Override
  public void onDropped() {
  }

  /**
   * Casts the activity to DraftViewer, so this works only in a draft viewer; the current
   * recipient's order ties the new field to that recipient.
   */
  public AddFieldRequest buildAddRequest(int pageNo) {
    AddFieldRequest addFieldsRequest = new AddFieldRequest();
    addFieldsRequest.setOrder(((DraftViewer) activity).getCurrentRecipient().getOrder());
    addFieldsRequest.setPageNo(pageNo);
    Dimension dimension = buildDimension();
    addFieldsRequest.setDimensions(dimension);
    return addFieldsRequest;
  }

  public void showSignedIcon() {
    // Resets to a white fill first so the signed icon sits on a plain background; the label is
    // cleared afterwards so only the icon shows.
    resetBackground();
    ImageView signedIcon = new ImageView(activity);

    Bitmap bitmap = SdkUtils.getBitmapFromResource(activity, DrawableIds.signedIcon);

    signedIcon.setImageBitmap(bitmap);

    SdkUtils.setTintedBitmap(signedIcon, bitmap, DocumentManager.getLevelNineColor());
    RelativeLayout.LayoutParams signParam = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
    signParam.addRule(RelativeLayout.CENTER_IN_PARENT);
    // 2dp converted to pixels for the current display; applyDimension returns a float, which the
    // cast truncates.
    signParam.topMargin = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 2, activity.getResources().getDisplayMetrics());
    signParam.rightMargin = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 2, activity.getResources().getDisplayMetrics());
    signedIcon.setLayoutParams(signParam);
    getHolderView().addView(signedIcon);
    labelView.setText("");

  }

  @Override
  public void onEnabled() {
    getDragScaleManager().showHandles();
  }

  @Override
  public void onDisabled() {
    setOnTouchListener(null);
  }

  public void setOnTapListener(ViewClickListener listener) {
    getDragScaleManager().setClickCallback(listener);
  }

  @Override
  public void onScaleChanged() {
    getDragScaleManager().hideHandles();
  }

  /**
   * Uses the same border as resetBackground but with a transparent fill, so the page shows
   * through; it also hides the required marker.
   */
  protected void highlight() {
    holderView.setBackgroundResource(DrawableIds.fieldBorder);
    background = (GradientDrawable) holderView.getBackground();
    background.setColor(Color.TRANSPARENT);
    background.setStroke(strokeWidth, Color.BLACK);
    hideRequiredMarker();
  }

  /**
   * The response must be a VerificationSignatureField. The default is the verified icon with the
   * level-two colour, and certified switches to the level-one colour. An "invalid" signature
   * status (any case) is checked last, so it overrides both with the invalid icon and the
   * level-three colour. A null verification keeps the default.
   */
  protected void addVerificationIcon() {
    final ImageView certifiedIcon = new ImageView(activity);
    int iconId = DrawableIds.verifiedIcon;
    int colorId = DocumentManager.getLevelTwoColor();
    VerificationResponse.Verification verification = ((GetDocumentFieldsResponse.VerificationSignatureField) getFieldResponse()).getVerification();
    if (verification != null) {
      if (verification.isCertified()) {
        iconId = DrawableIds.certifiedIcon;
        colorId = DocumentManager.getLevelOneColor();
      }
    }
    if (verification != null) {
      if (verification.getSignatureStatus() != null && verification.getSignatureStatus().equalsIgnoreCase("invalid")) {
        iconId = DrawableIds.invalidIcon;
        colorId = DocumentManager.getLevelThreeColor();
      }
    }
    Bitmap watermarkbitmap = SdkUtils.getBitmapFromResource(activity, iconId);
    // Each side is scaled from 12 units with SdkUtils.computeScaledCount, using the page size from
    // the response and the rendered page bitmap; width and height are computed separately.
    certifiedIcon.setImageBitmap(Bitmap.createScaledBitmap(watermarkbitmap, SdkUtils.computeScaledCount(12.0, fieldResponse.getDimensions().getPage().getWidth(), pageBitmap.getWidth()), SdkUtils.computeScaledCount(12.0, fieldResponse.getDimensions().getPage().getHeight(), pageBitmap.getHeight()), true));
    RelativeLayout.LayoutParams certifiedParam = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
    // Pinned to the holder's top-right corner, inset 2dp from the top and 6dp from the right.
    certifiedParam.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
    certifiedParam.topMargin = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 2, activity.getResources().getDisplayMetrics());
    certifiedParam.rightMargin = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 6, activity.getResources().getDisplayMetrics());
    certifiedIcon.setLayoutParams(certifiedParam);
    SdkUtils.setImageColorFilter(certifiedIcon, colorId, activity);
    getHolderView().addView(certifiedIcon);
  }

  protected void resetBackground() {
    holderView.setBackgroundResource(DrawableIds.fieldBorder);
    background = (GradientDrawable) holderView.getBackground();
    background.setColor(Color.WHITE);
    background.setStroke(strokeWidth, Color.BLACK);
  }

  public abstract void bindField2(GetDocumentFieldsResponse.FieldResponse response);

  protected void hideIfDeclined() {
    // Hides the whole widget when the package state is DECLINED; other states leave its visibility
    // unchanged.
    if (activity.getPackageState() == DocumentState.DocumentStatus.DECLINED) {
      setVisibility(GONE);
    }
  }

  /**
   * Every workflow user is checked. The widget is hidden when a user with the same order has the
   * status DECLINED (any case) and the field is a VerificationSignatureField with no verification.
   */
  protected void hideIfDeclinedUser() {
    for (int i = 0; i < activity.getWorkflowDetails().getUsers().size(); i++) {
      if (getFieldResponse().getOrder() == activity.getWorkflowDetails().getUsers().get(i).getOrder()) {
        if (activity.getWorkflowDetails().getUsers().get(i).getProcessStatus().equalsIgnoreCase("DECLINED")) {
          if ((getFieldResponse() instanceof GetDocumentFieldsResponse.VerificationSignatureField
          ) && ((GetDocumentFieldsResponse.VerificationSignatureField) getFieldResponse()).getVerification() == null) {
            setVisibility(GONE);
          }
        }
      }
    }
  }

  /**
   * Maps each document ID to a new response holding only that document's input fields, checkboxes,
   * radio boxes, dropdowns, list boxes and initials. Documents whose fields the activity has not
   * loaded are left out of the map.
   */
  protected HashMap<String, GetDocumentFieldsResponse> getFormFields() {
    HashMap<String, GetDocumentFieldsResponse> fields = new HashMap<>();
    for (int i = 0; i < activity.getWorkflowDetails().getDocuments().size(); i++) {
      GetDocumentFieldsResponse getDocumentFieldsResponse = activity.getFieldsByDocumentId().get(activity.getWorkflowDetails().getDocuments().get(i).getDocumentId());
      if (getDocumentFieldsResponse != null) {
        GetDocumentFieldsResponse getDocumentFieldsRequest = new GetDocumentFieldsResponse();
        getDocumentFieldsRequest.setInputFields(getDocumentFieldsResponse.getInputFields());

        getDocumentFieldsRequest.setCheckboxes(getDocumentFieldsResponse.getCheckBoxes());
        getDocumentFieldsRequest.setRadioBoxes(getDocumentFieldsResponse.getRadioBoxes());
        getDocumentFieldsRequest.setDropdown(getDocumentFieldsResponse.getDropDowns());
        getDocumentFieldsRequest.setListbox(getDocumentFieldsResponse.getListBoxes());
        getDocumentFieldsRequest.setInitials(getDocumentFieldsResponse.getInitials());
        fields.put(activity.getWorkflowDetails().getDocuments().get(i).getDocumentId(), getDocumentFieldsRequest);
      }
    }
    return fields;
  }

  /**
   * Reports GONE when the icon has not been created.
   */
  public int getIconVisibility() {
    if (iconView != null)
      return iconView.getVisibility();
    else
      return GONE;
  }

  public void setIconVisibility(int visibility) {
    if (iconView != null)
      iconView.setVisibility(visibility);
  }

  @Override
  public void onDragStart() {

  }
}
