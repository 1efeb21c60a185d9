/*
 * Puts an editable text box over a document page and keeps it in step with the field's response
 * object and the activity's field maps. Setup builds an EditText inside the holder view and fills
 * it from the stored value. Date, time and datetime values are shown in the field's format, and an
 * empty value for the current signer may be filled from the user profile or the clock. Typing
 * writes the text back to the response and replaces this field's entries in the per-document and
 * per-page lists. The same state feeds the add and update requests. setCurrentPageFields must run
 * before bindField, which uses the page list without a null check.
 */
package com.calrenor.sdk.views.dragviews;

import android.app.Fragment;
import android.app.FragmentTransaction;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.os.Handler;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextWatcher;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.RelativeLayout;

import com.calrenor.sdk.AppSettings2;
import com.calrenor.sdk.DocumentState;
import com.calrenor.sdk.StringIds;
import com.calrenor.sdk.activities.BaseDocumentViewer;
import com.calrenor.sdk.activities.DraftViewer;
import com.calrenor.sdk.activities.PendingViewer;
import com.calrenor.sdk.apis.v3.common.Dimension;
import com.calrenor.sdk.apis.v3.common.Page;
import com.calrenor.sdk.apis.v3.fields.requests.AddFieldTextBoxRequest;
import com.calrenor.sdk.apis.v3.fields.requests.UpdateInputFieldRequest;
import com.calrenor.sdk.apis.v3.fields.responses.GetDocumentFieldsResponse;
import com.calrenor.sdk.listeners.FieldValueListener;
import com.calrenor.sdk.dialogs.DateFieldDialog;
import com.calrenor.sdk.dialogs.TimePickerFragment;
import com.calrenor.sdk.util.DateConverter;
import com.calrenor.sdk.util.SdkUtils;
import com.calrenor.sdk.views.ScrollableDocumentView;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * Acts as its own text watcher, value listener, touch listener and focus listener, so all events
 * from the inner EditText come back to this one object.
 */
public class InputFieldView extends DragFieldView implements
        TextWatcher,
        FieldValueListener,
        View.OnTouchListener,
        View.OnFocusChangeListener {


    /**
     * Created once in setupFieldInput, which each constructor calls, and never replaced
     * afterwards.
     */
    private EditText fieldInput;
    /**
     * The page's field list handed in through setCurrentPageFields; bindField appends to it and
     * onPositionChanged replaces this field's entry in it. It stays null until set.
     */
    private GetDocumentFieldsResponse currentPageFields2;
    /**
     * Becomes true only in setupFieldInput, when the response says multiline; nothing here resets
     * it.
     */
    private boolean multiline;
    /**
     * The no-argument Handler uses the Looper of the thread that builds the view, so idleCheck
     * runs on that same thread.
     */
    private final Handler handler = new Handler();
    private final long delayMillis = 1000; // 1 second idle time
    /**
     * Time of the last non-empty text change, written by afterTextChanged and read by idleCheck.
     */
    private long lastTypedTime = 0;
    /**
     * onTextChanged cancels any pending check and afterTextChanged posts a new one, so only the
     * latest keystroke's check stays queued. When it runs about 1000 ms later, the test needs now
     * > lastTypedTime + 500. For a keystroke at 10000 ms the check runs near 11000, which is above
     * 10500, so a PendingViewer gets onInputIdle.
     */
    private final Runnable idleCheck = () -> {
        if (System.currentTimeMillis() > lastTypedTime + delayMillis - 500) {
            // user has stopped typing for ~1 second
            if (activity instanceof PendingViewer) {
                ((PendingViewer) activity).onInputIdle();
            }
        }
    };

    /**
     * Overflows when the lines need more height than the field has, or when the measured text is
     * wider than the laid-out width.
     */
    private boolean isTextOverflowing() {
        // Both tests use the current layout size, so before layout (height and width 0) any
        // non-empty text counts as overflowing. The width comes from measureTextWidth, not from
        // the field's own paint.
        return fieldInput.getLineCount() * fieldInput.getLineHeight() > fieldInput.getHeight()
                || measureTextWidth(fieldInput.getText().toString()) > fieldInput.getWidth();
    }

    /**
     * Constructor for a field placed on a page; setupFieldInput(false) lets resolveValue auto-fill
     * an empty value in a DraftViewer.
     */
    public InputFieldView(BaseDocumentViewer activity,
                          DragContainer container,
                          GetDocumentFieldsResponse.FieldResponse fieldResponse,
                          Page page,
                          Bitmap bitmap) {
        // The superclass must set activity and the field response first, because setupFieldInput
        // reads both.
        super(activity, container, fieldResponse, page, bitmap);
        setupFieldInput(false);
    }


    /**
     * Constructor without a Page; setupFieldInput(true) keeps a DraftViewer from auto-filling an
     * empty value.
     */
    public InputFieldView(BaseDocumentViewer activity,
                          DragContainer container,
                          GetDocumentFieldsResponse.FieldResponse fieldResponse,
                          Bitmap bitmap) {
        super(activity, container, fieldResponse, bitmap);
        setupFieldInput(true);
        // A null validation rule is allowed here because the literal is the receiver of
        // equalsIgnoreCase.
        if ("mandatory".equalsIgnoreCase(((GetDocumentFieldsResponse.InputField) getFieldResponse()).getValidationRule())) {
            showRequiredMarker();
        }
    }

    /**
     * Opens the date dialog for DATE and DATETIME fields. The dialog gets the EditText, this view
     * as value listener, and the field's format string.
     */
    private void showDatePicker() {


        FragmentTransaction ft = activity
                .getFragmentManager().beginTransaction();

        DateFieldDialog dateFragment = new DateFieldDialog(getFieldInput(), this,
                ((GetDocumentFieldsResponse.InputField) getFieldResponse()).getFormat());

        // Any dialog still registered under the same tag is removed in the same transaction, so a
        // second tap doesn't stack two dialogs.
        Fragment prev = activity.getFragmentManager()
                .findFragmentByTag(DateFieldDialog.class.getCanonicalName());

        if (prev != null) {
            ft.remove(prev);
        }
        // Putting the transaction on the back stack makes the back key pop the dialog.
        ft.addToBackStack(null);
        dateFragment.show(ft, DateFieldDialog.class.getCanonicalName());
    }

    /**
     * Same flow as showDatePicker for TIME fields; the fragment gets the EditText, the format as
     * its label and this view.
     */
    private void showTimePicker() {

        FragmentTransaction ft = activity
                .getFragmentManager().beginTransaction();

        TimePickerFragment timeFragment = new TimePickerFragment();
        timeFragment.setEditText(getFieldInput());
        timeFragment.setFormatEnabled(true);
        timeFragment.setLabel(((GetDocumentFieldsResponse.InputField)getFieldResponse()).getFormat());
        timeFragment.setFieldView(this);

        Fragment prev = activity.getFragmentManager()
                .findFragmentByTag(TimePickerFragment.class.getCanonicalName());

        if (prev != null) {
            ft.remove(prev);
        }
        ft.addToBackStack(null);
        timeFragment.show(ft, TimePickerFragment.class.getCanonicalName());
    }

    /**
     * Fills an empty DATE-typed value with today. The response stores the date as yyyy-MM-dd, and
     * the returned display text follows the field's format. Each 'm' in that format becomes 'M',
     * because in SimpleDateFormat lowercase m means minutes and M means month, so "dd/mm/yyyy"
     * prints the month.
     */
    private String getDateAndSetInRequest() {
        SimpleDateFormat sdfDisplay = new SimpleDateFormat(((GetDocumentFieldsResponse.InputField)getFieldResponse())
                                                                   .getFormat().replace('m', 'M'), Locale.ENGLISH);
        String currentDateTime = sdfDisplay.format(new Date());
        SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd", Locale.ENGLISH);
        ((GetDocumentFieldsResponse.InputField)getFieldResponse()).setValue(formatter.format(new Date()));
        return currentDateTime;
    }

    /**
     * Fills an empty DATETIME value with the current moment. It stores the canonical "yyyy-MM-dd
     * HH:mm:ss" string in the response and returns that moment in the field's format.
     */
    private String getDateTimeAndSetInRequest(){
        int h = Calendar.getInstance(Locale.ENGLISH).get(Calendar.HOUR_OF_DAY);
        int m = Calendar.getInstance(Locale.ENGLISH).get(Calendar.MINUTE);
        int s = Calendar.getInstance(Locale.ENGLISH).get(Calendar.SECOND);
        // Each part is padded to two digits, for example h=7, m=5, s=30 gives "07:05:30", to match
        // the HH:mm:ss pattern that DateConverter is told to expect.
        String currentHours = (h <10 ? "0"+h:""+h)+":"+(m<10? "0"+m:""+m)+":"+(s<10? "0"+s:""+s);

        SimpleDateFormat formatterCal = new SimpleDateFormat("yyyy-MM-dd", Locale.ENGLISH);
        String currentDateTime = formatterCal.format(new Date())+" "+currentHours;

        String inputDate = DateConverter.formatDateTime(currentDateTime,
                                                                  ((GetDocumentFieldsResponse.InputField)getFieldResponse()).getFormat(),
                                                                  "yyyy-MM-dd HH:mm:ss");
        ((GetDocumentFieldsResponse.InputField)getFieldResponse()).setValue(currentDateTime);

        return inputDate;
    }

    /**
     * Cuts the stored value to maxLength, where 0 means no limit. With maxLength 4, "abcdef"
     * becomes "abcd" and "abc" stays as is. A null value gives "", so setupFieldInput never passes
     * null to resolveValue.
     */
    private CharSequence getInputFieldTrimmedText() {
        if (((GetDocumentFieldsResponse.InputField) getFieldResponse()).getMaxLength() == 0 && ((GetDocumentFieldsResponse.InputField) getFieldResponse()).getValue() != null) {
            return ((GetDocumentFieldsResponse.InputField) getFieldResponse()).getValue();
        } else if (((GetDocumentFieldsResponse.InputField) getFieldResponse()).getValue() != null && !((GetDocumentFieldsResponse.InputField) getFieldResponse()).getValue().isEmpty()) {
            if (((GetDocumentFieldsResponse.InputField) getFieldResponse()).getValue().length() > ((GetDocumentFieldsResponse.InputField) getFieldResponse()).getMaxLength()) {
                return ((GetDocumentFieldsResponse.InputField) getFieldResponse()).getValue().substring(0, ((GetDocumentFieldsResponse.InputField) getFieldResponse()).getMaxLength());
            } else {
                return ((GetDocumentFieldsResponse.InputField) getFieldResponse()).getValue();
            }

        } else {
            return "";
        }
    }

    private String getPlaceHolder() {
        return ((GetDocumentFieldsResponse.InputField) getFieldResponse()).getPlaceholder();
    }

    /**
     * Fills an empty TIME value with the current time. It stores the canonical HH:mm:ss string and
     * returns the time converted to the field's format.
     */
    private String getTimeAndSetInRequest(){
        int h = Calendar.getInstance(Locale.ENGLISH).get(Calendar.HOUR_OF_DAY);
        int m = Calendar.getInstance(Locale.ENGLISH).get(Calendar.MINUTE);
        int s = Calendar.getInstance(Locale.ENGLISH).get(Calendar.SECOND);
        String currentHours = (h <10 ? "0"+h:""+h)+":"+(m<10? "0"+m:""+m)+":"+(s<10? "0"+s:""+s);

        String inputTime = DateConverter.formatTime(currentHours, "HH:mm:ss",
                                                                 ((GetDocumentFieldsResponse.InputField)getFieldResponse()).getFormat());

        ((GetDocumentFieldsResponse.InputField)getFieldResponse()).setValue(currentHours);

        return inputTime;
    }

    /**
     * Builds and configures the EditText, fills it with the initial text, then attaches listeners
     * and length filters. fromPropertyChange is passed on to resolveValue.
     */
    private void setupFieldInput(boolean fromPropertyChange) {
        fieldInput = new EditText(activity);
        fieldInput.setId(89);
        // MATCH_PARENT in both directions makes the text box fill the holder view, which sets the
        // field's drawn size.
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT,
                RelativeLayout.LayoutParams.MATCH_PARENT
        );
        layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
        fieldInput.setLayoutParams(layoutParams);
        fieldInput.setGravity(Gravity.CENTER_VERTICAL);


        // Multiline fields wrap and start text at the top. IME_FLAG_NO_ENTER_ACTION keeps the
        // Enter key as a newline instead of an action.
        if (((GetDocumentFieldsResponse.InputField) getFieldResponse()).isMultiline()) {
            fieldInput.setSingleLine(false);
            fieldInput.setImeOptions(EditorInfo.IME_FLAG_NO_ENTER_ACTION);
            fieldInput.setVerticalScrollBarEnabled(true);
            fieldInput.setGravity(Gravity.START);

            multiline = true;
        }else {
            // Single-line fields scroll sideways instead of wrapping, and the keyboard shows a
            // Done action.
            fieldInput.setMaxLines(1);
            fieldInput.setSingleLine(true);
            fieldInput.setImeOptions(EditorInfo.IME_ACTION_DONE);
            fieldInput.setHorizontallyScrolling(true);
        }
        fieldInput.setPadding(10, 0, 10, 0);
        fieldInput.setBackgroundColor(Color.TRANSPARENT);

        // A non-empty color is parsed by Color.parseColor, which throws IllegalArgumentException
        // on a string it can't read; null or empty falls back to black.
        if (((GetDocumentFieldsResponse.InputField) getFieldResponse()).getColor() != null && !((GetDocumentFieldsResponse.InputField) getFieldResponse()).getColor().isEmpty()) {
            fieldInput.setTextColor(Color.parseColor(((GetDocumentFieldsResponse.InputField) getFieldResponse()).getColor()));
        } else {
            fieldInput.setTextColor(Color.BLACK);
        }

        // Stored date, datetime and time values are canonical strings, so they are converted to
        // the field's display format. Empty values of these types skip these branches and go to
        // resolveValue, which may fill them from the clock.
        if (((GetDocumentFieldsResponse.InputField) getFieldResponse()).getFormatType().equalsIgnoreCase("DATE") &&
            ((GetDocumentFieldsResponse.InputField) getFieldResponse()).getValue() != null &&
            !((GetDocumentFieldsResponse.InputField) getFieldResponse()).getValue().isEmpty()) {

            fieldInput.append(DateConverter.formatDate(((GetDocumentFieldsResponse.InputField) getFieldResponse()).getValue(), ((GetDocumentFieldsResponse.InputField) getFieldResponse()).getFormat(), "yyyy-MM-dd"));
        } else
            if (((GetDocumentFieldsResponse.InputField) getFieldResponse()).getFormatType().equalsIgnoreCase("DATETIME") &&
                ((GetDocumentFieldsResponse.InputField) getFieldResponse()).getValue() != null &&
                !((GetDocumentFieldsResponse.InputField) getFieldResponse()).getValue().isEmpty()) {

            fieldInput.append(DateConverter.formatDateTime(((GetDocumentFieldsResponse.InputField)getFieldResponse()).getValue(),
                                              ((GetDocumentFieldsResponse.InputField)getFieldResponse()).getFormat(),
                                              "yyyy-MM-dd HH:mm:ss"));
        } else
            if (((GetDocumentFieldsResponse.InputField)getFieldResponse()).getFormatType().equalsIgnoreCase("TIME") &&
                ((GetDocumentFieldsResponse.InputField)getFieldResponse()).getValue() != null &&
                !((GetDocumentFieldsResponse.InputField)getFieldResponse()).getValue().isEmpty()) {

            fieldInput.append(DateConverter.formatTime(((GetDocumentFieldsResponse.InputField)getFieldResponse()).getValue(),
                                              "HH:mm:ss",
                                              ((GetDocumentFieldsResponse.InputField)getFieldResponse()).getFormat()));
        } else {
            // Every other case, including empty date, time and datetime values, goes through
            // resolveValue, which may return profile data or the current date or time.
            String val = resolveValue(((GetDocumentFieldsResponse.InputField)getFieldResponse()).getFormatType(),
                    ((GetDocumentFieldsResponse.InputField)getFieldResponse()).getType(),
                    getInputFieldTrimmedText().toString(),
                    fromPropertyChange);

            // A second cut is needed because resolveValue can return profile text longer than
            // maxLength, which getInputFieldTrimmedText never saw.
            if (val != null && ((GetDocumentFieldsResponse.InputField)getFieldResponse()).getMaxLength() > 0 && val.length() > ((GetDocumentFieldsResponse.InputField)getFieldResponse()).getMaxLength()) {
                val = val.substring(0, ((GetDocumentFieldsResponse.InputField)getFieldResponse()).getMaxLength());
            }
            fieldInput.append(val);
            try {
                // The caret is moved to the start so single-line, horizontally scrolling fields
                // show the beginning of the text; any exception here is ignored.
                fieldInput.setSelection(0);
            } catch (Exception ignored) {

            }

            // For plain text types the response takes the shown text, so profile auto-fill is
            // stored. Date and time types keep the canonical value that the helper already wrote.
            if (!(((GetDocumentFieldsResponse.InputField)getFieldResponse()).getFormatType().equalsIgnoreCase("DATE") ||
                ((GetDocumentFieldsResponse.InputField)getFieldResponse()).getFormatType().equalsIgnoreCase("TIME") ||
                ((GetDocumentFieldsResponse.InputField)getFieldResponse()).getFormatType().equalsIgnoreCase("DATETIME")))
                ((GetDocumentFieldsResponse.InputField)fieldResponse).setValue(fieldInput.getText().toString());
        }

        // Set the placeholder if the envelope is in draft mode, or in pending mode for the current signer's field
        if (activity.getPackageState() == DocumentState.DocumentStatus.DRAFT || activity.getPackageState() == DocumentState.DocumentStatus.PENDING
                && activity.getSigningOrder2() == getFieldResponse().getOrder()) {

            // && binds tighter than ||, so this reads DRAFT, or PENDING with the signer's order
            // equal to the field's order.
            fieldInput.setHint(getPlaceHolder());
        }

        // onDropped runs before the text watcher is attached, so its font, input type and DATE
        // setText don't count as edits. It also sets the same hint in every state.
        onDropped();

        // Listeners are attached only after the initial text is in place, so setup doesn't fire
        // onTextChanged or mark the form as edited.
        getHolderView().addView(fieldInput);
        fieldInput.addTextChangedListener(this);
        fieldInput.setOnFocusChangeListener(this);
        // Inactive fields lose long-press, so no text selection menu opens on them.
        if (!isActive())
            fieldInput.setLongClickable(false);
        getDragScaleManager().setClickCallback(this);
        getFieldInput().setOnTouchListener(this);

        // This replaces the filter that onDropped just set. Embedded fields in DRAFT get a
        // 1000-character limit; other fields keep maxLength when it is above 0, and no filter is
        // set when it is 0.
        if (activity.getPackageState() == DocumentState.DocumentStatus.DRAFT && getFieldResponse().isEmbedded()) {
            InputFilter[] filterArray = new InputFilter[1];
            filterArray[0] = new InputFilter.LengthFilter(1000);
            fieldInput.setFilters(filterArray);
        } else
            if (((GetDocumentFieldsResponse.InputField)getFieldResponse()).getMaxLength() > 0) {
                InputFilter[] filterArray = new InputFilter[1];
                filterArray[0] = new InputFilter.LengthFilter(((GetDocumentFieldsResponse.InputField)getFieldResponse()).getMaxLength());
                fieldInput.setFilters(filterArray);
            }
    }

    /**
     * A new Paint with default settings measures the text, so the width ignores the field's own
     * text size and typeface.
     */
    private int measureTextWidth(String text) {
        Paint paint = new Paint();
        return (int) paint.measureText(text);
    }


    /**
     * Returns the text to show for a field. In SIGNED state the value is returned as is, with null
     * turned into "". A non-empty value is always kept. An empty value stays empty in a
     * DraftViewer when its order isn't in the activity, when fromPropertyChange is set or when the
     * workflow type is INDIVIDUAL. In other viewers it stays empty unless the field's order is the
     * current signer's order. Otherwise type chooses a profile value or the current date or time.
     */
    public String resolveValue(String formatType, String type, String value, boolean fromPropertyChange){

        if (activity.getPackageState() == DocumentState.DocumentStatus.SIGNED)
            return value == null ? "" : value;

        // If value is not empty, no need to process further.
        if (value != null && !value.isEmpty())
            return value;

        // The value is empty, so it may need to be filled with a default value.
        if (activity instanceof DraftViewer) {
            // Return the value if the activity doesn't contain the field's order.
            if (!activity.containsOrder(fieldResponse.getOrder())) {
                return value;
            } else
                if (fromPropertyChange) {
                return value;
            }else
                if(activity.getWorkflowDetails().getWorkflow().getWorkflowType().equalsIgnoreCase("INDIVIDUAL")){
                    return value;
                }
        } else
            if (fieldResponse.getOrder() != activity.getSigningOrder2()) {
            // Just return if it's not the fields for current signer
                return value;
            }

        String val = "";
        // A null type becomes "", so none of the type checks throw and the method returns "".
        type = type == null ? "" : type;

        if (type.equalsIgnoreCase("NAME")) {
            val = AppSettings2.getUserProfile(activity).getGeneral().getUserName();
        } else
            if (type.equalsIgnoreCase("COMPANY")) {
            val = AppSettings2.getUserProfile(activity).getGeneral().getCompanyName();
        } else
            if (type.equalsIgnoreCase("JOBTITLE")) {
            val = AppSettings2.getUserProfile(activity).getGeneral().getJobTitle();
        } else
            if (type.equalsIgnoreCase("EMAIL")) {
            val = AppSettings2.getUserProfile(activity).getGeneral().getUserEmail();
        } else
            if (type.equalsIgnoreCase("DATE")) {
            // The date, time and datetime helpers also write the canonical value into the
            // response, so calling resolveValue can change the stored value as well as return
            // text.
            val = getDateAndSetInRequest();
        } else
            if (type.equalsIgnoreCase("TIME")) {

            val = getTimeAndSetInRequest();
        } else
            if (type.equalsIgnoreCase("DATETIME")) {

            val = getDateTimeAndSetInRequest();
        }
        return val;
    }

    public boolean isMultiline() {
        return multiline;
    }


    /**
     * The request uses the DraftViewer's selected signer order, not the field's own order, and
     * docOrder as the page number.
     */
    public AddFieldTextBoxRequest buildAddTextBoxRequest(int docOrder){
        AddFieldTextBoxRequest addFieldTextBoxRequest = new AddFieldTextBoxRequest();
        addFieldTextBoxRequest.setOrder(((DraftViewer) activity).getSelectedSigner().getOrder());
        addFieldTextBoxRequest.setPageNo(docOrder);
        addFieldTextBoxRequest.setFieldType(((GetDocumentFieldsResponse.InputField)getFieldResponse()).getFieldType());
        addFieldTextBoxRequest.setDimensions(buildDimension());
        addFieldTextBoxRequest.setType(((GetDocumentFieldsResponse.InputField)getFieldResponse()).getType());
        addFieldTextBoxRequest.setMaxLength(((GetDocumentFieldsResponse.InputField)getFieldResponse()).getMaxLength());
        addFieldTextBoxRequest.setValue(((GetDocumentFieldsResponse.InputField)getFieldResponse()).getValue());

        // In a PendingViewer an empty value may be auto-filled before sending. fromPropertyChange
        // is false, but that flag only matters in a DraftViewer.
        if (activity instanceof PendingViewer) {
            // Resolve the value.
            addFieldTextBoxRequest.setValue(resolveValue(
                    addFieldTextBoxRequest.getFieldType(),
                    addFieldTextBoxRequest.getType(),
                    addFieldTextBoxRequest.getValue(),
                    false));
        }

        addFieldTextBoxRequest.setFont(((GetDocumentFieldsResponse.InputField)getFieldResponse()).getFont());
        addFieldTextBoxRequest.setPlaceholder(((GetDocumentFieldsResponse.InputField)getFieldResponse()).getPlaceholder());
        addFieldTextBoxRequest.setValidationRule(((GetDocumentFieldsResponse.InputField)getFieldResponse()).getValidationRule());
        addFieldTextBoxRequest.setFormat(((GetDocumentFieldsResponse.InputField)getFieldResponse()).getFormat());
        addFieldTextBoxRequest.setMultiline(((GetDocumentFieldsResponse.InputField)getFieldResponse()).isMultiline());

        return addFieldTextBoxRequest;
    }

    /**
     * The field's own Dimension object is changed in place, so the response takes the new position
     * and size at the same time as the request.
     */
    @Override
    public UpdateInputFieldRequest buildUpdateRequest(int docOrder, int leftX, int topY, float width, float height) {
        UpdateInputFieldRequest updateInputFieldRequest = new UpdateInputFieldRequest();
        Dimension dimension = getFieldResponse().getDimensions().getField();
        dimension.setX(leftX);
        dimension.setY(topY);
        dimension.setWidth(width);
        dimension.setHeight(height);

        updateInputFieldRequest.setFieldName(getFieldResponse().getFieldName());
        updateInputFieldRequest.setPageNo(docOrder);
        updateInputFieldRequest.setDimensions(dimension);
        updateInputFieldRequest.setMaxLength(((GetDocumentFieldsResponse.InputField)getFieldResponse()).getMaxLength());
        // By default the value sent is the text shown in the EditText, in display format.
        updateInputFieldRequest.setValue(getFieldInput().getText().toString());
        updateInputFieldRequest.setValidationRule(((GetDocumentFieldsResponse.InputField)getFieldResponse()).getValidationRule());
        updateInputFieldRequest.setPlaceholder(((GetDocumentFieldsResponse.InputField)getFieldResponse()).getPlaceholder());
        // Any format type other than NUMBER is sent as TEXT.
        updateInputFieldRequest.setFieldType(((GetDocumentFieldsResponse.InputField)getFieldResponse()).getFormatType().equalsIgnoreCase("NUMBER") ? "NUMBER" : "TEXT");
        updateInputFieldRequest.setType(((GetDocumentFieldsResponse.InputField)getFieldResponse()).getType());

        // For DATE fields the shown text is in the field's display format, so a non-empty field
        // sends the stored yyyy-MM-dd value instead. Type, field type and format are set to match.
        if (((GetDocumentFieldsResponse.InputField)getFieldResponse()).getFormatType().equalsIgnoreCase("DATE")) {
            updateInputFieldRequest.setType("DATE");
            updateInputFieldRequest.setFieldType("TEXT");
            updateInputFieldRequest.setFormat(((GetDocumentFieldsResponse.InputField)getFieldResponse()).getFormat());

            if (!getFieldInput().getText().toString().isEmpty()) {
                updateInputFieldRequest.setValue(((GetDocumentFieldsResponse.InputField) getFieldResponse()).getValue());
            }
        }

        return updateInputFieldRequest;
    }

    /**
     * Ignored on inactive fields. In a DraftViewer the previous selection is cleared first, then
     * this view becomes selected. Date-like types open a picker; any other type, including a null
     * format type, takes focus and shows the keyboard.
     */
    @Override
    public void onViewClicked(View v) {
        if (!isActive())
            return;

        if (activity instanceof DraftViewer) {
            ((DraftViewer) activity).deselectField(((DraftViewer) activity).getSelectedField());
            ((DraftViewer) activity).setSelectedField(this);
        }

        boolean typeClicked = false;
        if (((GetDocumentFieldsResponse.InputField) getFieldResponse()).getFormatType() != null) {
            // These checks use case-sensitive equals, unlike the equalsIgnoreCase checks
            // elsewhere, so "date" opens the keyboard here.
            if ("DATE".equals(((GetDocumentFieldsResponse.InputField) getFieldResponse()).getFormatType()) ||
                "DATETIME".equals(((GetDocumentFieldsResponse.InputField) getFieldResponse()).getFormatType())) {
                // show the date picker
                showDatePicker();
                typeClicked = true;
            } else
                if ("TIME".equals(((GetDocumentFieldsResponse.InputField) getFieldResponse()).getFormatType())) {
                showTimePicker();
                typeClicked = true;
            }
        }

        if(!typeClicked) {
            fieldInput.requestFocus();
            SdkUtils.showKeyboard(activity);
        }

    }

    /**
     * Writes the text for non-date types, then calls onPositionChanged so both activity maps point
     * at the updated response. Only non-empty text starts an idle check, so clearing the field
     * never triggers onInputIdle.
     */
    @Override
    public void afterTextChanged(Editable s) {
        if (fieldResponse != null && !((GetDocumentFieldsResponse.InputField)getFieldResponse()).getFormatType().equalsIgnoreCase("DATE") &&
            !((GetDocumentFieldsResponse.InputField)getFieldResponse()).getFormatType().equalsIgnoreCase("TIME") &&
            !((GetDocumentFieldsResponse.InputField)getFieldResponse()).getFormatType().equalsIgnoreCase("DATETIME"))
            ((GetDocumentFieldsResponse.InputField)fieldResponse).setValue(s.toString());

        onPositionChanged();


        if(s.length() > 0) {
            lastTypedTime = System.currentTimeMillis();

            // schedule the idle check
            handler.postDelayed(idleCheck, delayMillis);
        }
    }

    /**
     * Required by TextWatcher; nothing is needed before a change.
     */
    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    /**
     * Adds the field to its document's input list and to the page list, then puts both back into
     * the activity maps under document ID and page index. Nothing happens when the document has no
     * entry. There is no duplicate check, so each call appends again. currentPageFields2 must
     * already be set.
     */
    @Override
    public void bindField(GetDocumentFieldsResponse.FieldResponse fieldResponse) {
        GetDocumentFieldsResponse getDocumentFieldsResponse = activity.getFieldsByDocumentId().get(fieldResponse.getDocumentID());
        if (getDocumentFieldsResponse == null)
            return;

        List<GetDocumentFieldsResponse.InputField> inputFields = getDocumentFieldsResponse.getInputFields();
        inputFields.add((GetDocumentFieldsResponse.InputField) fieldResponse);
        activity.getFieldsByDocumentId().put(fieldResponse.getDocumentID(), getDocumentFieldsResponse);
        currentPageFields2.getInputFields().add((GetDocumentFieldsResponse.InputField) fieldResponse);
        activity.getFieldsByPageIndex().put(fieldResponse.getPackageIndex(), currentPageFields2);
    }

    /**
     * Runs before afterTextChanged for every change. Plain text types store the value, set the
     * animated flag and mark the form as edited. For every type any queued idle check is
     * cancelled, and afterTextChanged may queue a new one.
     */
    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        if (fieldResponse != null && !((GetDocumentFieldsResponse.InputField)getFieldResponse()).getFormatType().equalsIgnoreCase("DATE") &&
            !((GetDocumentFieldsResponse.InputField)getFieldResponse()).getFormatType().equalsIgnoreCase("TIME") &&
            !((GetDocumentFieldsResponse.InputField)getFieldResponse()).getFormatType().equalsIgnoreCase("DATETIME")) {
            ((GetDocumentFieldsResponse.InputField)fieldResponse).setValue(s.toString());
            fieldResponse.setAnimated(true);
            activity.setFormFieldEdited(true);
        }

        handler.removeCallbacks(idleCheck);
    }

    /**
     * Removes this field from both activity maps when a drag starts. The document list matches by
     * order and field name, and the page list matches by document ID and field name. Neither loop
     * stops early, so the last match is removed and earlier duplicates stay.
     */
    @Override
    public void onDragStart() {
        // remove bound field
        GetDocumentFieldsResponse getDocumentFieldsResponse = activity.getFieldsByDocumentId().get(fieldResponse.getDocumentID());
        int index = -1;
        if (getDocumentFieldsResponse != null && !getDocumentFieldsResponse.getInputFields().isEmpty()) {
            for (int i = 0;i < getDocumentFieldsResponse.getInputFields().size();i++) {
                if (getDocumentFieldsResponse.getInputFields().get(i).getOrder() == fieldResponse.getOrder() &&
                    getDocumentFieldsResponse.getInputFields().get(i).getFieldName().equalsIgnoreCase(fieldResponse.getFieldName())) {
                    index = i;
                }
            }

            if (index >= 0)
                getDocumentFieldsResponse.getInputFields().remove(index);
            activity.getFieldsByDocumentId().put(fieldResponse.getDocumentID(), getDocumentFieldsResponse);
        }

        //remove bound field
        getDocumentFieldsResponse = activity.getFieldsByPageIndex().get(fieldResponse.getPackageIndex());
        if (getDocumentFieldsResponse != null && !getDocumentFieldsResponse.getInputFields().isEmpty()) {
            index = -1;
            for (int i = 0;i < getDocumentFieldsResponse.getInputFields().size(); i++) {
                if (getDocumentFieldsResponse.getInputFields().get(i).getDocumentID().equalsIgnoreCase(fieldResponse.getDocumentID()) &&
                        getDocumentFieldsResponse.getInputFields().get(i).getFieldName().equalsIgnoreCase(fieldResponse.getFieldName())) {
                    index = i;
                }
            }

            if (index >= 0)
                getDocumentFieldsResponse.getInputFields().remove(index);
            activity.getFieldsByPageIndex().put(fieldResponse.getPackageIndex(), getDocumentFieldsResponse);
        }
    }

    /**
     * Puts this view back as the EditText's touch listener while disabled, so onTouch keeps
     * handling scroll and inactive taps.
     */
    @Override
    public void onDisabled() {
        if (getFieldInput() != null)
            getFieldInput().setOnTouchListener(this);
    }

    /**
     * Non-embedded fields show drag handles when enabled; embedded ones only restyle.
     */
    @Override
    public void onEnabled() {
        if (!getFieldResponse().isEmbedded())
            getDragScaleManager().showHandles();
        else
            updateSelectionStyle();
    }

    public EditText getFieldInput() {
        return fieldInput;
    }

    /**
     * Handles only single-pointer gestures and keeps the parent from stealing them while a finger
     * is down. Outside DRAFT, dragContainer must be a ScrollableDocumentView for these casts to
     * work.
     */
    @Override
    public boolean onTouch(View view, MotionEvent motionEvent) {
        if (motionEvent.getPointerCount() == 1) {
            dragContainer.requestDisallowInterceptTouchEvent(true);

            switch (motionEvent.getAction()) {
                case MotionEvent.ACTION_DOWN:
                     // Document scrolling stops at touch-down, so a drag inside the box isn't
                     // taken as a page scroll.
                     if (activity.getPackageState() != DocumentState.DocumentStatus.DRAFT)
                         ((ScrollableDocumentView) dragContainer).setScrolling(false);
                     break;

                case MotionEvent.ACTION_MOVE: {
                    if (activity.getPackageState() != DocumentState.DocumentStatus.DRAFT) {
                        // While moving, the page scrolls only when the text fits. Overflowing text
                        // keeps the gesture, so the text can scroll inside the box.
                        boolean overflowing = isTextOverflowing();
                        if (overflowing)
                            ((ScrollableDocumentView) dragContainer).setScrolling(false);
                        else
                            ((ScrollableDocumentView) dragContainer).setScrolling(true);
                    }
                    break;
                }
                case MotionEvent.ACTION_UP:
                case MotionEvent.ACTION_CANCEL:
                case MotionEvent.ACTION_OUTSIDE: {
                    // Scrolling and parent interception are restored at the end of every gesture.
                    if (activity.getPackageState() != DocumentState.DocumentStatus.DRAFT)
                        ((ScrollableDocumentView) dragContainer).setScrolling(true);
                    dragContainer.requestDisallowInterceptTouchEvent(false);
                    if (isActive()) {
                        // Check if it was a click
                        if (motionEvent.getEventTime() - motionEvent.getDownTime() < 200) {
                            onViewClicked(view);
                        }
                        break;
                    }
                    return true;
                }
            }
        }

        // If this returns true, Android skips the EditText's own onTouchEvent for this event.
        return super.onTouchEvent(motionEvent); // hand the event on to the view's own touch handling
    }

    @Override
    public void setCurrentPageFields(GetDocumentFieldsResponse currentPageFields) {
        this.currentPageFields2 = currentPageFields;
    }

    /**
     * Non-embedded fields hide handles while scaling; embedded ones get the style for their
     * status.
     */
    @Override
    public void onScaleChanged() {
        if (!getFieldResponse().isEmbedded())
            getDragScaleManager().hideHandles();
        else
            applyStatusStyle();
    }

    /**
     * Swaps this view's live response object into every list that holds this field, so later reads
     * see the current value and dimensions. The first loop matches by name only and stops at the
     * first hit. The second matches by name and document and stops at the first hit. The last loop
     * replaces every match by name and document.
     */
    @Override
    public void onPositionChanged(){
        int index = -1;
        if(currentPageFields2 != null) {
            for (int i = 0; i < currentPageFields2.getInputFields().size(); i++) {
                if (fieldResponse.getFieldName().equalsIgnoreCase(currentPageFields2.getInputFields().get(i).getFieldName())) {
                    index = i;
                    break;
                }
            }

            if (index >= 0) {
                currentPageFields2.getInputFields().remove(index);
                // Removing and then adding at the same index keeps the list size and order, so the
                // loop indices stay valid.
                currentPageFields2.getInputFields().add(index, (GetDocumentFieldsResponse.InputField) fieldResponse);
                activity.getFieldsByPageIndex().put(fieldResponse.getPackageIndex(), currentPageFields2);
            }
        }

        GetDocumentFieldsResponse getDocumentFieldsResponse = activity.getFieldsByDocumentId().get(fieldResponse.getDocumentID());
        index = -1;

        if (getDocumentFieldsResponse != null && !getDocumentFieldsResponse.getInputFields().isEmpty()) {
            for (int i = 0;i < getDocumentFieldsResponse.getInputFields().size(); i++) {
                if (getDocumentFieldsResponse.getInputFields().get(i).getFieldName().equalsIgnoreCase(fieldResponse.getFieldName()) &&
                        getDocumentFieldsResponse.getInputFields().get(i).getDocumentID().equalsIgnoreCase(fieldResponse.getDocumentID())) {
                    index = i;
                    break;
                }
            }
        }

        if (index >= 0 && getDocumentFieldsResponse != null && !getDocumentFieldsResponse.getInputFields().isEmpty()){

            getDocumentFieldsResponse.getInputFields().remove(index);
            getDocumentFieldsResponse.getInputFields().add(index, (GetDocumentFieldsResponse.InputField)fieldResponse);
        }

        // After bindField this may be the same object as currentPageFields2, in which case the
        // loop below puts the same object back again.
        getDocumentFieldsResponse = activity.getFieldsByPageIndex().get(getFieldResponse().getPackageIndex());

        if (getDocumentFieldsResponse == null)
            return;

        for (int i = 0;i < getDocumentFieldsResponse.getInputFields().size(); i++) {
            if (getDocumentFieldsResponse.getInputFields().get(i).getFieldName().equalsIgnoreCase(getFieldResponse().getFieldName()) &&
                    getDocumentFieldsResponse.getInputFields().get(i).getDocumentID().equalsIgnoreCase(getFieldResponse().getDocumentID())) {
                getDocumentFieldsResponse.getInputFields().remove(i);
                getDocumentFieldsResponse.getInputFields().add(i, (GetDocumentFieldsResponse.InputField) getFieldResponse());
            }
        }

        // A non-embedded DATE field in a DraftViewer passes its format on as the viewer's default
        // date format.
        if (activity instanceof DraftViewer &&
                !getFieldResponse().isEmbedded() &&
                ((GetDocumentFieldsResponse.InputField) getFieldResponse()).getFormatType()
                        .equalsIgnoreCase("DATE"))
            ((DraftViewer) activity).setDefaultDateFormat(((GetDocumentFieldsResponse.InputField) getFieldResponse()).getFormat());

    }

    /**
     * Called from setupFieldInput and also later, so every step here must be safe to repeat. The
     * existing comment below covers the length filter.
     */
    @Override
    public void onDropped() {

        // The length filter applies only when maxLength is above 0: whenever the state isn't
        // DRAFT, and in DRAFT only to non-embedded fields.
        if ((activity.getPackageState() != DocumentState.DocumentStatus.DRAFT ||
                !getFieldResponse().isEmbedded()) && ((GetDocumentFieldsResponse.InputField)getFieldResponse()).getMaxLength() > 0) {
                InputFilter[] filterArray = new InputFilter[1];
                filterArray[0] = new InputFilter.LengthFilter(((GetDocumentFieldsResponse.InputField)getFieldResponse()).getMaxLength());
                fieldInput.setFilters(filterArray);
        }

        // Scales the stored font size from page units to bitmap pixels, then divides by screen
        // density to get dp. Size 12 on a 600-unit page in a 1200-px bitmap gives 24 px; at
        // density 2 that is 12 dp, which setTextSize shows as 24 px.
        float actualFontSize = (((GetDocumentFieldsResponse.InputField)getFieldResponse()).getFont().getEmbeddedSize()/
                                fieldResponse.getDimensions().getPage().getWidth())
                                * pageBitmap.getWidth();

        float fontSValue = actualFontSize / getResources().getDisplayMetrics().density;
        fieldInput.setTextSize(TypedValue.COMPLEX_UNIT_DIP, fontSValue);
        Typeface tf = null;
        // A name of Courier loads courier.ttf, and any other non-null name loads Helvetica.ttf. A
        // null name keeps the EditText's default typeface.
        String typename = ((GetDocumentFieldsResponse.InputField)getFieldResponse()).getFont().getName();
        if (typename != null) {
            if (typename.equalsIgnoreCase("Courier"))
                tf = Typeface.createFromAsset(activity.getResources().getAssets(), "courier.ttf");
            else
                if (typename.equalsIgnoreCase("Helvetica"))
                tf = Typeface.createFromAsset(activity.getResources().getAssets(), "Helvetica.ttf");
            else
                    tf = Typeface.createFromAsset(activity.getResources().getAssets(), "Helvetica.ttf");

            fieldInput.setTypeface(tf);
        }

        // The placeholder is set in every state here, whatever condition setupFieldInput checked.
        fieldInput.setHint(getPlaceHolder());

        // Set property according to field type
        switch (((GetDocumentFieldsResponse.InputField)getFieldResponse()).getFormatType()) {
            case "EMAIL":
                fieldInput.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);
                break;
            case "NUMBER":
                fieldInput.setInputType(InputType.TYPE_CLASS_NUMBER);
                break;
            case "DATE":
                if (((GetDocumentFieldsResponse.InputField) getFieldResponse()).getValue() != null &&
                    !((GetDocumentFieldsResponse.InputField) getFieldResponse()).getValue().isEmpty()) {
                    // A stored yyyy-MM-dd value is shown in the field's format, with 'm' changed
                    // to 'M' as in getDateAndSetInRequest. Because setText replaces the text,
                    // later calls do fire the text watcher.
                    fieldInput.setText(DateConverter.formatDate(((GetDocumentFieldsResponse.InputField) getFieldResponse()).getValue(),
                                                       ((GetDocumentFieldsResponse.InputField) getFieldResponse()).getFormat().replace('m', 'M'),
                                                       "yyyy-MM-dd"));
                }
                // Date-like fields can't take focus, so the keyboard never opens; taps reach the
                // pickers through onTouch and onViewClicked.
                fieldInput.setFocusable(false);
                break;
            case "DATETIME":
            case "TIME":
                fieldInput.setFocusable(false);
                break;
            default:
                if (((GetDocumentFieldsResponse.InputField)getFieldResponse()).isMultiline()) {
                    fieldInput.setInputType(InputType.TYPE_TEXT_FLAG_MULTI_LINE | InputType.TYPE_CLASS_TEXT);
                } else {
                    fieldInput.setInputType(InputType.TYPE_CLASS_TEXT);
                }
        }

        // The marker follows the current rule on every call, so a field that is no longer
        // mandatory loses it.
        if (((GetDocumentFieldsResponse.InputField)getFieldResponse()).getValidationRule() != null &&
                ((GetDocumentFieldsResponse.InputField)getFieldResponse()).getValidationRule().equalsIgnoreCase("mandatory")) {
            showRequiredMarker();
        } else {
            hideRequiredMarker();
        }
    }

    /**
     * Skipped entirely while the workflow status is DRAFT.
     */
    @Override
    public void onFocusChange(View view, boolean hasFocus) {

        if (activity.getWorkflowDetails().getWorkflow().getWorkflowStatus().equalsIgnoreCase("DRAFT"))
            return;

        // Checks only single-line mandatory fields that lose focus with text in them. Only the
        // first rule counts, compared without case: rule "ABC" accepts "abc", while "ABD" shows
        // the mismatch message. An empty rule, missing rules or a null validation never show it.
        if (!hasFocus && !isMultiline() && "Mandatory".equalsIgnoreCase(((GetDocumentFieldsResponse.InputField)getFieldResponse()).getValidationRule()) &&
            fieldInput.getText().length() > 0) {
            GetDocumentFieldsResponse.Validation validation = ((GetDocumentFieldsResponse.InputField)getFieldResponse()).getValidation();

            if (validation != null && validation.getRules() != null && validation.getRules().length > 0 &&
                validation.getRules()[0].getValue() != null)
            {
                String rule   = validation.getRules()[0].getValue();
                String inputValue = fieldInput.getText().toString();
                if (rule != null && !rule.isEmpty() && !rule.equalsIgnoreCase(inputValue)) {
                    activity.showMessage(activity.getString(StringIds.fieldValueMismatch));
                }
            }
        }
    }
}
