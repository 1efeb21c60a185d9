/*
 * Renders a list-box form field as a value text beside a drop-down icon. Tapping the holder of an
 * active field opens a dialog listing the field's choices. Picking one updates the text, the
 * field's value and the activity's edited flag. After a move, the field is written into the
 * activity's document-ID cache, either replacing the entry with the same name or being appended.
 * The drag, enable, disable, drop, scale and bind hooks do nothing here.
 */
package com.calrenor.sdk.views.dragviews;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.calrenor.sdk.DimenRes;
import com.calrenor.sdk.DrawableIds;
import com.calrenor.sdk.ResourceIds;
import com.calrenor.sdk.activities.BaseDocumentViewer;
import com.calrenor.sdk.apis.v3.fields.requests.UpdateFieldRequest;
import com.calrenor.sdk.apis.v3.fields.responses.GetDocumentFieldsResponse;
import com.calrenor.sdk.apis.v3.fields.responses.GetDocumentFieldsResponse.FieldResponse;
import com.calrenor.sdk.apis.v3.fields.responses.GetDocumentFieldsResponse.FormField;
import com.calrenor.sdk.apis.v3.fields.responses.GetDocumentFieldsResponse.ListBox;
import com.calrenor.sdk.util.SdkUtils;

public class ListBoxFieldView extends DragFieldView {

    private TextView valueView;

    private ListView listView;

    public ListBoxFieldView(BaseDocumentViewer activity, DragContainer dragContainer, FieldResponse fieldResponse, Bitmap pageBitmap) {
        super(activity, dragContainer, fieldResponse, pageBitmap);

        initValueView();
        // A validation rule of "mandatory", in any letter case, shows the required marker.
        if ("mandatory".equalsIgnoreCase(((FormField) getFieldResponse()).getValidationRule())) {
            showRequiredMarker();
        }
    }

    private void onHolderClick(View view) {
        if (isActive())
            showChoicesDialog();
    }

    /**
     * which is the tapped row's index into the same choices array given to the dialog, so the
     * shown text and the stored value always come from one entry.
     */
    private void onChoiceSelected(DialogInterface dialog, int which) {
        valueView.setText(((ListBox) getFieldResponse()).getChoices()[which]);
        ((ListBox) getFieldResponse()).setValue(((ListBox) getFieldResponse()).getChoices()[which]);
        activity.setFormFieldEdited(true);
    }

    private void showChoicesDialog() {

        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setItems(((ListBox) getFieldResponse()).getChoices(), (dialog, which) -> onChoiceSelected(dialog, which));
        AlertDialog alert = builder.create();
        alert.show();
    }

    private ImageView createDropIcon() {
        ImageView dropIcon = new ImageView(activity);
        // The 12-unit icon size is scaled from page coordinates to the rendered bitmap, separately
        // for width and height, and the bitmap is filtered when resized.
        dropIcon.setImageBitmap(Bitmap.createScaledBitmap(SdkUtils.getBitmapFromResource(activity,DrawableIds.dropIcon),
                (int) SdkUtils.computeScaledCount(12, fieldResponse.getDimensions().getPage().getWidth(), pageBitmap.getWidth()),
                (int) SdkUtils.computeScaledCount(12, fieldResponse.getDimensions().getPage().getHeight(), pageBitmap.getHeight()),
                true));
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        layoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        layoutParams.addRule(RelativeLayout.CENTER_VERTICAL);
        // The 2 dp right margin is converted to pixels for the device's display density.
        layoutParams.rightMargin = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 2, activity.getResources().getDisplayMetrics());
        dropIcon.setLayoutParams(layoutParams);
        getHolderView().addView(dropIcon);
        // The ID is set so the value text can be placed to the icon's left.
        dropIcon.setId(ResourceIds.dropIcon);

        return dropIcon;
    }

    private void initValueView() {
        valueView = new TextView(activity);
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.MATCH_PARENT);

        layoutParams.addRule(RelativeLayout.CENTER_VERTICAL);
        layoutParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
        // createDropIcon runs here: it adds the icon to the holder before the value text and
        // supplies the ID for LEFT_OF. The text therefore fills the space left of the icon and
        // ends with an ellipsis when too long.
        layoutParams.addRule(RelativeLayout.LEFT_OF, createDropIcon().getId());
        valueView.setLayoutParams(layoutParams);
        valueView.setPadding(6, 0, 1, 0);
        valueView.setTextColor(Color.BLACK);
        valueView.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(DimenRes.valueTextSize));
        valueView.setGravity(Gravity.CENTER);
        valueView.setSingleLine(true);
        valueView.setEllipsize(TextUtils.TruncateAt.END);
        valueView.setText(((ListBox) getFieldResponse()).getValue());

        getHolderView().setOnClickListener(view -> onHolderClick(view));
        getHolderView().addView(valueView);

    }

    public ListView getListView() {
        return listView;
    }

    @Override
    public void onDragStart() {

    }

    @Override
    public void onEnabled() {

    }

    @Override
    public void onDisabled() {

    }

    @Override
    public void onDropped() {

    }

    @Override
    public UpdateFieldRequest buildUpdateRequest(int pageNo, int x, int y, float scale, float maxScale) {
        // List boxes produce no update request; callers receive null.
        return null;
    }

    @Override
    public void bindField(FieldResponse fieldResponse) {

    }

    @Override
    public void onPositionChanged() {
        GetDocumentFieldsResponse getDocumentFieldsResponse;

        int index = -1;
        // The search matches on field name only, and the first match wins.
        getDocumentFieldsResponse = activity.getFieldsByDocumentId().get(fieldResponse.getDocumentID());
        if ((getDocumentFieldsResponse != null) && (!getDocumentFieldsResponse.getListBoxes().isEmpty())) {
            for (int i = 0; i < getDocumentFieldsResponse.getListBoxes().size(); i++) {
                /*If widget position already exists in draft fields, we will replace it with updated position in field response*/
                if (getDocumentFieldsResponse.getListBoxes().get(i).getFieldName().equalsIgnoreCase(fieldResponse.getFieldName())) {
                    index = i;
                    break;
                }
            }
        }

        // Without a cache entry for the document, nothing is stored.
        if (getDocumentFieldsResponse == null) {
            return;
        }

        // When no name matched, the list box is appended instead of replacing another entry.
        if (index < 0) {
            getDocumentFieldsResponse.getListBoxes().add((ListBox) fieldResponse);
            return;
        }

        // Removing and then inserting at the same index replaces the entry without changing the
        // order of the list.
        activity.getFieldsByDocumentId().get(fieldResponse.getDocumentID()).getListBoxes().remove(index);

        activity.getFieldsByDocumentId().get(fieldResponse.getDocumentID()).getListBoxes().add(index, (ListBox) fieldResponse);
    }

    @Override
    public void onScaleChanged() {

    }

}
