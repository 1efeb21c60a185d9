/*
 * Shows a QR code field as an image filling its holder, starting with a placeholder icon that
 * setQRBitmap can replace. Embedded fields get selection styling when enabled or rescaled. Other
 * fields show resize handles when enabled and hide them on a scale change. Add and update requests
 * are built with the field type "qrcode".
 */
package com.calrenor.sdk.views.dragviews;

import android.graphics.Bitmap;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.calrenor.sdk.DrawableIds;
import com.calrenor.sdk.activities.BaseDocumentViewer;
import com.calrenor.sdk.apis.v3.common.Dimension;
import com.calrenor.sdk.apis.v3.common.Page;
import com.calrenor.sdk.apis.v3.fields.requests.AddFieldRequest;
import com.calrenor.sdk.apis.v3.fields.requests.AddQRFieldRequest;
import com.calrenor.sdk.apis.v3.fields.requests.UpdateFieldRequest;
import com.calrenor.sdk.apis.v3.fields.requests.UpdateQRFieldRequest;
import com.calrenor.sdk.apis.v3.fields.responses.GetDocumentFieldsResponse.FieldResponse;
import com.calrenor.sdk.util.SdkUtils;

public class QrCodeFieldView extends DragFieldView {

    private ImageView qrImageView;

    public QrCodeFieldView(BaseDocumentViewer activity, DragContainer dragContainer, FieldResponse fieldResponse, Page page, Bitmap pageBitmap) {
        super(activity, dragContainer, fieldResponse, page, pageBitmap);
        setupQrImage(false);
    }

    public QrCodeFieldView(BaseDocumentViewer activity, DragContainer dragContainer, FieldResponse fieldResponse, Bitmap pageBitmap) {
        super(activity, dragContainer, fieldResponse, pageBitmap);

        setupQrImage(true);
    }

    private void setupQrImage(boolean embedded) {
        qrImageView = new ImageView(activity);
        qrImageView.setId(90);
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
        qrImageView.setLayoutParams(layoutParams);
        // The image and the holder share a minimum of 120 dp converted to pixels, so the field is
        // never laid out smaller than a 120 dp square.
        int height = (int) SdkUtils.dpToPx(120f, activity);
        qrImageView.setMinimumHeight(height);
        qrImageView.setMinimumWidth(height);
        qrImageView.setImageResource(DrawableIds.qrIcon);
        qrImageView.setScaleType(ImageView.ScaleType.FIT_XY);
        getHolderView().addView(qrImageView);
        getHolderView().setMinimumHeight(height );
        getHolderView().setMinimumWidth(height);

    }

    @Override
    public void onDragStart() {

    }

    @Override
    public void onEnabled() {
        // Non-embedded fields get drag-scale handles, while embedded ones only refresh their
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

    @Override
    public void onDropped() {

    }

    @Override
    public UpdateFieldRequest buildUpdateRequest(int pageIndex, int x, int y, float width, float height) {
        // Writes x, y and width onto the dimension object returned by the field response and uses
        // width for both sides, so the sent dimensions are square: a width of 80 gives 80 by 80.
        UpdateQRFieldRequest updateQRFieldRequest = new UpdateQRFieldRequest();

        Dimension dimension = getFieldResponse().getDimensions().getField();
        dimension.setX(x);
        dimension.setY(y);
        dimension.setWidth(width);
        dimension.setHeight(width);

        updateQRFieldRequest.setFieldName(getFieldResponse().getFieldName());
        updateQRFieldRequest.setPageNo(pageIndex);
        updateQRFieldRequest.setDimensions(dimension);
        updateQRFieldRequest.setFieldType("qrcode");
        return updateQRFieldRequest;
    }

    public void setQRBitmap(Bitmap bitmap) {
        // The image is replaced only when the image view exists.
        if (qrImageView != null) {
            qrImageView.setImageBitmap(bitmap);
        }
    }

    @Override
    public void bindField(FieldResponse fieldResponse) {

    }

    @Override
    public void onPositionChanged() {

    }

    @Override
    public void onScaleChanged() {
        // Non-embedded fields hide their handles once scaling ends, while embedded ones refresh
        // their selected state.
        if (!getFieldResponse().isEmbedded()) {
            getDragScaleManager().hideHandles();
        } else {
            updateSelectedState();
        }

    }

    public AddFieldRequest createAddRequest(int pageIndex) {
        // The dimensions come from buildDimension and the page index comes from the caller.
        AddQRFieldRequest addFieldRequest = new AddQRFieldRequest();
        addFieldRequest.setPageNo(pageIndex);
        addFieldRequest.setDimensions(buildDimension());
        addFieldRequest.setType("qrcode");
        return addFieldRequest;
    }
}
