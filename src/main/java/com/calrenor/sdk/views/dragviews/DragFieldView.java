/*
 * Base for every field drawn over a document page bitmap: an outer RelativeLayout wraps an inner
 * holder view with a 45-pixel margin, and the holder is sized and placed by converting the field's
 * page-unit dimensions into bitmap pixels. Construction converts the size, builds the layout,
 * applies the colour style chosen from the package state and the field's status, and then creates
 * the ResizeHandles that the drag setup methods configure later. Every style method reloads the
 * holder's fieldBorder background as a GradientDrawable and sets its fill and stroke. In this
 * class, only setActiveStyle and setDisabledStyle change the active flag. buildDimension converts
 * the current position and holder size back to page units.
 */
package com.calrenor.sdk.views.dragviews;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.calrenor.sdk.DocumentState;
import com.calrenor.sdk.ColorIds;
import com.calrenor.sdk.DimenRes;
import com.calrenor.sdk.DrawableIds;
import com.calrenor.sdk.activities.AbstractSigningActivity;
import com.calrenor.sdk.activities.DraftViewer;
import com.calrenor.sdk.activities.BaseDocumentViewer;
import com.calrenor.sdk.apis.v3.common.Dimension;
import com.calrenor.sdk.apis.v3.common.Page;
import com.calrenor.sdk.apis.v3.fields.requests.UpdateFieldRequest;
import com.calrenor.sdk.apis.v3.fields.responses.GetDocumentFieldsResponse;
import com.calrenor.sdk.apis.v3.fields.responses.GetDocumentFieldsResponse.DigitalSignature;
import com.calrenor.sdk.apis.v3.fields.responses.GetDocumentFieldsResponse.ElectronicSignature;
import com.calrenor.sdk.apis.v3.fields.responses.GetDocumentFieldsResponse.FieldResponse;
import com.calrenor.sdk.apis.v3.fields.responses.GetDocumentFieldsResponse.FormField;
import com.calrenor.sdk.apis.v3.fields.responses.GetDocumentFieldsResponse.HandSignature;
import com.calrenor.sdk.apis.v3.fields.responses.GetDocumentFieldsResponse.InPersonSignature;
import com.calrenor.sdk.apis.v3.fields.responses.GetDocumentFieldsResponse.Initial;
import com.calrenor.sdk.http.ResizeHandles;
import com.calrenor.sdk.http.DocumentManager;
import com.calrenor.sdk.listeners.DragMoveListener;
import com.calrenor.sdk.util.SdkUtils;

import java.io.Serializable;

/**
 * Base view for a field placed on a document page.
 */
public abstract class DragFieldView extends RelativeLayout implements Serializable {
    /**
     * Stroke width in dp until initLayout turns it into pixels; that conversion multiplies the
     * current value, so it must run once per view.
     */
    protected int strokeWidth = 1;
    /**
     * True while the field is styled as usable; showRequiredMarker only shows the marker while
     * this is true.
     */
    protected boolean active = true;
    /**
     * Host screen; several methods cast it to AbstractSigningActivity or DraftViewer, so it must
     * be one of those for them to work.
     */
    protected BaseDocumentViewer activity;
    /**
     * Inner rectangle with the field's own size, centred in this view; it carries the coloured
     * background and the required marker.
     */
    protected RelativeLayout holderView;
    protected DragContainer dragContainer;
    protected Bitmap pageBitmap;
    protected GetDocumentFieldsResponse.FieldResponse fieldResponse;
    /**
     * Holder size in page-bitmap pixels once construction ends; the outer view is 45 pixels larger
     * in each direction.
     */
    protected int holderWidth, holderHeight;
    /**
     * Page whose width and height define page units; set only by the constructor that takes a
     * Page, and read by buildDimension.
     */
    protected Page page;
    protected GradientDrawable background;
    /**
     * Field list set from outside through setCurrentPageFields; this class only stores it and
     * returns it.
     */
    public GetDocumentFieldsResponse documentFields;
    private final ResizeHandles dragScaleManager;
    /**
     * Created lazily by showRequiredMarker, so it is null until a marker is first needed.
     */
    protected TextView requiredMarker = null;

    /**
     * Used for a newly placed field: width and height are read in page units, then fitToPage
     * converts them to bitmap pixels and centres the view, and only then does initLayout size the
     * views, so the order of these steps matters. pageBitmap must be non-null here.
     */
    protected DragFieldView(BaseDocumentViewer activity, DragContainer dragContainer, GetDocumentFieldsResponse.FieldResponse fieldResponse, Page page, Bitmap pageBitmap) {
        super(activity);
        this.activity = activity;
        this.holderView = new RelativeLayout(activity);
        this.dragContainer = dragContainer;
        this.pageBitmap = pageBitmap;
        this.fieldResponse = fieldResponse;
        this.page = page;

        this.setHolderWidth((int) fieldResponse.getDimensions().getField().getWidth());
        this.setHolderHeight((int) fieldResponse.getDimensions().getField().getHeight());

        // If the container has not been laid out yet, its size is 0, so the centre lands at minus
        // half the field size.
        this.fitToPage(page.getWidth(), page.getHeight());
        // initLayout applies the status style, which can call the subclass's onDisabled while this
        // constructor is still running, before subclass fields are set and before dragScaleManager
        // exists.
        initLayout();

        // QR fields get a handle size value of 120 and all others 35; the value is in page units
        // and is converted to bitmap pixels the same way as the field width.
        int markerSize = (fieldResponse instanceof GetDocumentFieldsResponse.QRFormField ||
                fieldResponse instanceof GetDocumentFieldsResponse.QRField) ? 120 : 35;
        this.dragScaleManager = new ResizeHandles(activity, this, dragContainer, SdkUtils.computeScaledCount(markerSize, page.getWidth(), pageBitmap.getWidth()));
    }

    /**
     * Used for a field that already has a stored position: size and position are converted using
     * the page size carried in the field's own dimensions. A missing bitmap or page size leaves
     * the view at size 0, position 0 and handle size 0. This constructor does not set the page
     * field.
     */
    protected DragFieldView(BaseDocumentViewer activity, DragContainer dragContainer, GetDocumentFieldsResponse.FieldResponse fieldResponse, Bitmap pageBitmap) {
        super(activity);
        this.activity = activity;
        this.holderView = new RelativeLayout(activity);
        this.dragContainer = dragContainer;
        this.pageBitmap = pageBitmap;
        this.fieldResponse = fieldResponse;

        if (pageBitmap == null || fieldResponse.getDimensions().getPage() == null) {
            setHolderWidth(0);
            setHolderHeight(0);
        } else {
            setHolderWidth(SdkUtils.computeScaledCount(fieldResponse.getDimensions().getField().getWidth(), fieldResponse.getDimensions().getPage().getWidth(), pageBitmap.getWidth()));
            setHolderHeight(SdkUtils.computeScaledCount(fieldResponse.getDimensions().getField().getHeight(), fieldResponse.getDimensions().getPage().getHeight(), pageBitmap.getHeight()));
        }
        initLayout();

        if (pageBitmap == null || fieldResponse.getDimensions().getPage() == null) {
            setPosition(0, 0);
        } else {
            // Subtracting 22 moves the outer view up and left by roughly the 22.5-pixel margin, so
            // the holder's top-left corner lands on the converted x and y; a field converted to
            // 100,200 pixels puts the view at 78,178.
            setPosition(SdkUtils.computeScaledCount(fieldResponse.getDimensions().getField().getX(), fieldResponse.getDimensions().getPage().getWidth(), pageBitmap.getWidth()) - 22,
                    SdkUtils.computeScaledCount(fieldResponse.getDimensions().getField().getY(), fieldResponse.getDimensions().getPage().getHeight(), pageBitmap.getHeight()) - 22);
        }
        // Same handle size choice as the other constructor, with the page width taken from the
        // field's dimensions.
        int markerSize = (fieldResponse instanceof GetDocumentFieldsResponse.QRField ||
                fieldResponse instanceof GetDocumentFieldsResponse.QRFormField) ? 120 : 35;
        if (pageBitmap == null || fieldResponse.getDimensions().getPage() == null) {
            dragScaleManager = new ResizeHandles(activity, this, dragContainer, 0);
        } else {
            this.dragScaleManager = new ResizeHandles(activity, this, dragContainer, SdkUtils.computeScaledCount(markerSize, fieldResponse.getDimensions().getPage().getWidth(), pageBitmap.getWidth()));
        }

    }

    /**
     * Sizes the outer view to the holder plus 45 pixels each way and the holder to the field size,
     * centred; a 100 by 40 holder gives a 145 by 85 outer view with 22.5 pixels on every side. The
     * style is applied before the holder is added to this view.
     */
    private void initLayout() {
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        params.width = getHolderWidth() + 45;
        params.height = getHolderHeight() + 45;
        setLayoutParams(params);
        DisplayMetrics metrics = getResources().getDisplayMetrics();
        // Turns the dp stroke width into pixels using the display density; running this twice
        // would scale it twice.
        strokeWidth = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, strokeWidth, metrics);
        applyStatusStyle();
        RelativeLayout.LayoutParams params2 = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        params2.width = getHolderWidth();
        params2.height = getHolderHeight();
        params2.addRule(RelativeLayout.CENTER_IN_PARENT);
        holderView.setLayoutParams(params2);
        addView(holderView);
    }

    private void setPosition(int x, int y) {
        setX(x);
        setY(y);
    }

    /**
     * Reverses the page-to-bitmap conversion for saving: adding 22.5 removes the margin so x and y
     * name the holder's corner, and width and height come from the holder size alone. Needs page
     * and pageBitmap set, as the Page constructor does.
     */
    protected Dimension buildDimension() {
        Dimension dimension = new Dimension();
        dimension.setX(SdkUtils.computeScaledCount(getX() + 22.5f, pageBitmap.getWidth(), page.getWidth()));
        dimension.setY(SdkUtils.computeScaledCount(getY() + 22.5f, pageBitmap.getHeight(), page.getHeight()));
        dimension.setWidth(SdkUtils.computeScaledCount(getHolderWidth(), pageBitmap.getWidth(), page.getWidth()));
        dimension.setHeight(SdkUtils.computeScaledCount(getHolderHeight(), pageBitmap.getHeight(), page.getHeight()));
        return dimension;
    }

    public void hideRequiredMarker() {
        if (requiredMarker != null) {
            requiredMarker.setVisibility(GONE);
        }
    }

    public BaseDocumentViewer getActivity() {
        return activity;
    }

    public GetDocumentFieldsResponse getCurrentPageFields() {
        return documentFields;
    }

    /**
     * Returns null if called while initLayout runs during construction, because the handles are
     * created afterwards.
     */
    public ResizeHandles getDragScaleManager() {
        return dragScaleManager;
    }

    public FieldResponse getFieldResponse() {
        return fieldResponse;
    }

    public int getHolderHeight() {
        return holderHeight;
    }

    public RelativeLayout getHolderView() {
        return holderView;
    }

    public int getHolderWidth() {
        return holderWidth;
    }

    /**
     * Scales the holder size from the page form size to the page bitmap size
     * and centers the view in the drag container.
     *
     * @param pageFormWidth  page form width
     * @param pageformHeight page form height
     */
    protected void fitToPage(float pageFormWidth, float pageformHeight) {
        //Making location in the center of the container
        int orignalWidth, originalHeight;
        // At this point the holder size still holds page units; centring uses the converted pixel
        // size of the holder, not the 45-pixel-larger outer view.
        orignalWidth = SdkUtils.computeScaledCount(getHolderWidth(), pageFormWidth, pageBitmap.getWidth());
        originalHeight = SdkUtils.computeScaledCount(getHolderHeight(), pageformHeight, pageBitmap.getHeight());
        // Integer division: a 300 by 200 container with a 101 by 51 field places the view at
        // 100,75.
        setPosition(dragContainer.getWidth() / 2 - orignalWidth / 2, dragContainer.getHeight() / 2 - originalHeight / 2);

        setHolderWidth(orignalWidth);
        setHolderHeight(originalHeight);
    }

    public abstract void onDropped();

    public boolean isActive() {
        return active;
    }

    /**
     * Colours the holder as an editable field: QR fields use the QR colours, others the
     * DocumentManager level eight fill and level seven stroke, and the field is marked active.
     * onEnabled is not called here.
     */
    protected void setActiveStyle() {
        // Each style method reloads fieldBorder and casts it, so that resource must be a
        // GradientDrawable or the cast throws.
        holderView.setBackgroundResource(DrawableIds.fieldBorder);
        background = (GradientDrawable) holderView.getBackground();

        if (fieldResponse instanceof GetDocumentFieldsResponse.QRField) {
            background.setColor(ContextCompat.getColor(activity, ColorIds.qrFieldFill));
            background.setStroke(strokeWidth, ContextCompat.getColor(activity, ColorIds.qrFieldStroke));
        } else {
            background.setColor(DocumentManager.getLevelEightColor());
            background.setStroke(strokeWidth, DocumentManager.getLevelSevenColor());
        }
        active = true;
    }

    /**
     * Recolours the holder without touching active, so a field can look white or transparent while
     * still counting as active.
     */
    protected void applyColors(int fillColor, int strokeColor) {
        holderView.setBackgroundResource(DrawableIds.fieldBorder);
        background = (GradientDrawable) holderView.getBackground();
        background.setColor(fillColor);
        background.setStroke(strokeWidth, strokeColor);
    }

    /**
     * Attaches the handles to this view's own border: it sets the mode, attaches touch handling,
     * creates the handles for that mode and then registers the listener.
     */
    public void setupDragging(ResizeHandles.ResizeMode resizeMode, DragMoveListener dragMoveListener) {
        dragScaleManager.setMode(resizeMode);
        dragScaleManager.attachBorderTouch();
        dragScaleManager.createHandles(resizeMode);
        dragScaleManager.setResizeCallback(dragMoveListener);
    }

    /**
     * Like setupDragging, but touch handling goes on the given view: moveAll picks corner touch
     * handling, otherwise long-press listeners are used.
     */
    public void setupDraggingWithView(ResizeHandles.ResizeMode resizeMode, DragMoveListener dragMoveListener, View view, boolean moveAll) {
        dragScaleManager.setMode(resizeMode);
        if(moveAll){
            dragScaleManager.attachCornerTouch(view);
        } else {
            dragScaleManager.attachLongPressListeners(view);
        }
        dragScaleManager.createHandles(resizeMode);
        dragScaleManager.setResizeCallback(dragMoveListener);
    }

    /**
     * Works only when the host activity is a DraftViewer, because the cast throws otherwise. A
     * field whose order matches the selected recipient's gets the active style; every other field
     * gets a white fill and black stroke.
     */
    public void updateSelectionStyle() {
        if (((DraftViewer) activity).getSelectedRecipient().getOrder() == getFieldResponse().getOrder())
            setActiveStyle();
        else applyColors(Color.WHITE, Color.BLACK);
    }

    public abstract void onPositionChanged();

    public abstract void onScaleChanged();

    abstract public void bindField(FieldResponse fieldResponse);

    public abstract UpdateFieldRequest buildUpdateRequest(int pageX, int pageY, int orientation, float scaleX, float scaleY);

    /**
     * Same DraftViewer requirement. Both cases use the selected-field stroke and differ only in
     * fill: level eight for the selected recipient's fields, white for the rest. active is left
     * unchanged.
     */
    public void updateSelectedState() {
        if (((DraftViewer) activity).getSelectedRecipient().getOrder() != getFieldResponse().getOrder())
            applyColors(Color.WHITE, ContextCompat.getColor(activity, ColorIds.selectedFieldStroke));
        else applyColors(DocumentManager.getLevelEightColor(), ContextCompat.getColor(activity, ColorIds.selectedFieldStroke));
    }

    /**
     * Chooses the style from the package state, the document's lock and signing flags, and the
     * field's type and status. Later calls in a branch overwrite earlier ones, so order matters.
     * Status strings are compared ignoring case and must be non-null for the signature types
     * checked.
     */
    public void applyStatusStyle() {
        switch (activity.getPackageState()) {
            case DRAFT:
                // Editable draft document: read-only form fields are disabled and other fields
                // follow their active flag. Signed digital signatures and signed or processed
                // in-person signatures are then repainted with a transparent fill.
                if (!((AbstractSigningActivity) activity).isCertifiedNoChanges(this.fieldResponse.getDocumentID())
                        && !((AbstractSigningActivity) activity).isDocumentLocked(this.fieldResponse.getDocumentID())) {

                    if (fieldResponse instanceof FormField) {
                        if (((FormField) fieldResponse).isReadOnly()) {
                            setDisabledStyle();
                        } else {
                            if (fieldResponse.isActive()) {
                                setActiveStyle();
                            } else {
                                applyColors(Color.WHITE, Color.BLACK);
                            }
                        }
                    } else {
                        if (fieldResponse.isActive()) {
                            setActiveStyle();
                        } else {
                            applyColors(Color.WHITE, Color.BLACK);
                        }
                    }

                    // This runs after the style above, so a signed digital signature keeps active
                    // set to true from setActiveStyle but is drawn transparent.
                    if (fieldResponse instanceof DigitalSignature) {
                        if (((DigitalSignature) fieldResponse).getProcessStatus().equalsIgnoreCase("SIGNED")) {
                            applyColors(Color.TRANSPARENT, Color.BLACK);
                        }
                    }

                    if (fieldResponse instanceof InPersonSignature) {
                        if (((InPersonSignature) fieldResponse).getProcessStatus().equalsIgnoreCase("SIGNED")
                                || ((InPersonSignature) fieldResponse).getProcessStatus().equalsIgnoreCase("PROCESSED")) {
                            applyColors(Color.TRANSPARENT, Color.BLACK);
                        }
                    }
                } else if (((AbstractSigningActivity) activity).isSignatureComplete(this.fieldResponse.getDocumentID())) {
                    // Disabling first means onDisabled is called even for fields that are
                    // re-activated just below.
                    setDisabledStyle();

                    if (fieldResponse instanceof DigitalSignature) {
                        if (((DigitalSignature) fieldResponse).getProcessStatus().equalsIgnoreCase("SIGNED")) {
                            applyColors(Color.TRANSPARENT, Color.BLACK);

                        } else {
                            setActiveStyle();
                        }
                    } else if (fieldResponse instanceof InPersonSignature) {
                        if (!((InPersonSignature) fieldResponse).getProcessStatus().equalsIgnoreCase("SIGNED")
                                && !((InPersonSignature) fieldResponse).getProcessStatus().equalsIgnoreCase("PROCESSED")) {
                            setActiveStyle();
                        }
                    } else if (fieldResponse instanceof Initial){
                        if (!((Initial) fieldResponse).getProcessStatus().equalsIgnoreCase("SIGNED")
                                && !((Initial) fieldResponse).getProcessStatus().equalsIgnoreCase("PROCESSED")) {
                            setActiveStyle();
                        }
                    }
                } else {
                    // Draft that is certified or locked but not complete: read-only form fields
                    // are disabled, active fields get the active style and the rest turn white; if
                    // the document is locked, those white fields are then disabled.
                    if (fieldResponse instanceof FormField && ((FormField) fieldResponse).isReadOnly()) {
                        setDisabledStyle();
                    } else if (fieldResponse.isActive()) {
                        setActiveStyle();
                    } else {
                        applyColors(Color.WHITE, Color.BLACK);
                        if (((AbstractSigningActivity) activity).isDocumentLocked(this.fieldResponse.getDocumentID())) {
                            setDisabledStyle();
                        }
                    }
                }
                break;
            case PENDING:
                // Pending with signing complete: everything is disabled first. A field is then
                // re-activated only if it is unsigned, not processed where that is checked, and
                // its order is non-zero and equals activity.getSigningOrder2(); electronic
                // signatures skip the order check. For example, an unsigned hand signature with
                // order 2 and signing order 2 becomes active, while one with order 0 stays
                // disabled.
                if (((AbstractSigningActivity) activity).isSignatureComplete(this.fieldResponse.getDocumentID())) {
                    setDisabledStyle();

                    if (fieldResponse instanceof DigitalSignature) {
                        if (!((DigitalSignature) fieldResponse).getProcessStatus().equalsIgnoreCase("SIGNED")) {

                            if (getFieldResponse().getOrder() != 0 && getFieldResponse().getOrder() == activity.getSigningOrder2()) {
                                setActiveStyle();
                            }
                        }

                    } else if (fieldResponse instanceof ElectronicSignature) {
                        // Electronic signatures are re-activated whenever they are neither signed
                        // nor processed, whatever their order.
                        if (!((ElectronicSignature) fieldResponse).getProcessStatus().equalsIgnoreCase("SIGNED")) {
                            if (!((ElectronicSignature) fieldResponse).getProcessStatus().equalsIgnoreCase("PROCESSED")) {
                                setActiveStyle();
                            }
                        }
                    } else if (fieldResponse instanceof InPersonSignature) {
                        if (!((InPersonSignature) fieldResponse).getProcessStatus().equalsIgnoreCase("SIGNED")) {
                            if (!((InPersonSignature) fieldResponse).getProcessStatus().equalsIgnoreCase("PROCESSED")) {
                                if (getFieldResponse().getOrder() != 0 && getFieldResponse().getOrder() == activity.getSigningOrder2()) {
                                    setActiveStyle();
                                }
                            }
                        }

                    } else if (fieldResponse instanceof HandSignature) {
                        if (!((HandSignature) fieldResponse).getProcessStatus().equalsIgnoreCase("SIGNED")) {
                            if (!((HandSignature) fieldResponse).getProcessStatus().equalsIgnoreCase("PROCESSED")) {
                                if (getFieldResponse().getOrder() != 0 && getFieldResponse().getOrder() == activity.getSigningOrder2()) {
                                    setActiveStyle();
                                }
                            }

                        }
                    } else if (fieldResponse instanceof GetDocumentFieldsResponse.Initial) {
                        if (!((GetDocumentFieldsResponse.Initial) fieldResponse).getProcessStatus().equalsIgnoreCase("SIGNED")) {
                            if (!((GetDocumentFieldsResponse.Initial) fieldResponse).getProcessStatus().equalsIgnoreCase("PROCESSED")) {
                                if (getFieldResponse().getOrder() != 0 && getFieldResponse().getOrder() == activity.getSigningOrder2()) {
                                    setActiveStyle();
                                }
                            }
                        }
                    } else if (fieldResponse instanceof FormField) {
                        if (!((FormField) fieldResponse).isReadOnly()) {
                            if (getFieldResponse().getOrder() != 0 && getFieldResponse().getOrder() == activity.getSigningOrder2()) {
                                setActiveStyle();
                            }
                        }
                    }
                } else {
                    // Pending, not complete: read-only form fields are disabled. A field with
                    // order 0 gets setActiveStyle and is then repainted white with a black stroke,
                    // so it counts as active but looks plain. Fields with other orders follow
                    // their active flag, and inactive ones are disabled.
                    if (fieldResponse instanceof GetDocumentFieldsResponse.FormField) {
                        if (((FormField) fieldResponse).isReadOnly()) {
                            setDisabledStyle();
                        } else {
                            if (getFieldResponse().getOrder() == 0) {
                                setActiveStyle();
                                applyColors(Color.WHITE, Color.BLACK);
                            } else {
                                if (fieldResponse.isActive()) {
                                    setActiveStyle();
                                } else {
                                    setDisabledStyle();
                                }
                            }
                        }
                    } else {
                        // Non-form fields use the same order-0 and active-flag rules, without the
                        // read-only check.
                        if (getFieldResponse().getOrder() == 0) {
                            setActiveStyle();
                            applyColors(Color.WHITE, Color.BLACK);
                        } else {
                            if (fieldResponse.isActive()) {
                                setActiveStyle();
                            } else {
                                setDisabledStyle();
                            }
                        }
                    }
                }
                break;
            // Any other package state disables the field.
            default:
                setDisabledStyle();
                break;
        }
    }

    /**
     * called once the field is disabled
     */
    public abstract void onDisabled();

    public abstract void onEnabled();

    /**
     * Outline-only style: transparent fill with the given stroke colour; active is left unchanged.
     */
    protected void setColor(int color) {
        holderView.setBackgroundResource(DrawableIds.fieldBorder);
        background = (GradientDrawable) holderView.getBackground();
        background.setColor(Color.TRANSPARENT);
        background.setStroke(strokeWidth, color);
    }

    public void setCurrentPageFields(GetDocumentFieldsResponse documentFields) {
        this.documentFields = documentFields;
    }

    public void setFieldResponse(FieldResponse fieldResponse) {
        this.fieldResponse = fieldResponse;
    }

    public void setHolderHeight(int holderHeight) {
        this.holderHeight = holderHeight;
    }

    public void setHolderWidth(int holderWidth) {
        this.holderWidth = holderWidth;
    }

    /**
     * Greys the holder with the disabled fill and level nine stroke, hides the required marker,
     * clears active and then notifies the subclass through onDisabled.
     */
    public void setDisabledStyle() {
        holderView.setBackgroundResource(DrawableIds.fieldBorder);
        background = (GradientDrawable) holderView.getBackground();
        background.setColor(ContextCompat.getColor(activity, ColorIds.disabledFieldFill));
        background.setStroke(strokeWidth, DocumentManager.getLevelNineColor());
        if (requiredMarker != null) {
            requiredMarker.setVisibility(GONE);
        }
        active = false;
        onDisabled();
    }

    abstract public void onDragStart();

    // Shows the (*) marker on active fields
    protected void showRequiredMarker() {
        // The marker is allowed in drafts, and in pending packages only for fields with a non-zero
        // order; in every other case, or when the field is inactive, nothing changes.
        if (((activity.getPackageState() == DocumentState.DocumentStatus.PENDING) && getFieldResponse().getOrder() != 0)
                || activity.getPackageState() == DocumentState.DocumentStatus.DRAFT) {
            if (active) {
                // Built once and added to the holder's top-right corner with a fixed id and 5
                // pixels of right padding; later calls only make it visible again after
                // setDisabledStyle or hideRequiredMarker has hidden it.
                if (requiredMarker == null) {
                    requiredMarker = new TextView(activity);
                    requiredMarker.setId(89);
                    requiredMarker.setText("*");
                    requiredMarker.setTextColor(DocumentManager.getLevelThreeColor());
                    // getDimension already returns pixels, so the unit is set to pixels to avoid
                    // scaling the size a second time.
                    requiredMarker.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(DimenRes.requiredMarkerTextSize));
                    requiredMarker.setPadding(0, 0, 5, 0);
                    RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
                    params.addRule(RelativeLayout.ALIGN_PARENT_TOP);
                    params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
                    requiredMarker.setLayoutParams(params);
                    getHolderView().addView(requiredMarker);
                } else {
                    requiredMarker.setVisibility(VISIBLE);
                }
            }
        }
    }
}
