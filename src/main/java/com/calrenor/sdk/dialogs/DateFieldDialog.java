/*
 * Shows a date picker that opens on today's date and writes the chosen date into a text field, in
 * one of two modes. With setDateOnly(true), the date goes into the field given by setDateField as
 * yyyy-MM-dd, the min and max bounds apply, and a TimePickerFragment follows on that field.
 * Otherwise the constructor's displayField and formatPattern are used, and the text and stored
 * value depend on the format type of the InputFieldView's field response. The English locale
 * applied when the dialog is built gets a restoreLocale call when a date is set or the dialog is
 * cancelled.
 */
package com.calrenor.sdk.dialogs;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.DialogInterface;
import android.os.Bundle;
import android.widget.DatePicker;
import android.widget.EditText;

import com.calrenor.sdk.apis.v3.fields.responses.GetDocumentFieldsResponse;
import com.calrenor.sdk.http.LocaleManager;
import com.calrenor.sdk.util.DateConverter;
import com.calrenor.sdk.views.dragviews.InputFieldView;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.Locale;

public class DateFieldDialog extends DialogFragment implements DatePickerDialog.OnDateSetListener {

    /**
     * -----------------------------------------------------------------
     * private property
     * -----------------------------------------------------------------
     */
    private EditText displayField;
    /**
     * Target for date-only mode; set through setDateField and read only when dateOnly is true, so
     * it must be set before a date is picked in that mode.
     */
    private EditText dateField;
    /**
     * Read only in the non-date-only path, and only when dragField is non-null, to build the
     * display format.
     */
    private String formatPattern;
    /**
     * Picker bounds, applied in onCreateDialog only when dateOnly is true; a null bound leaves
     * that side open.
     */
    private Date maxDate, minDate;
    private boolean dateOnly = false;
    /**
     * Optional; when null, no field response is consulted, nothing is marked modified, and the
     * non-date-only path writes an empty string into displayField.
     */
    private InputFieldView dragField;

    /**
     * -----------------------------------------------------------------
     * access modifier method
     * -----------------------------------------------------------------
     */
    public void setDateOnly(boolean dateOnly) {
        this.dateOnly = dateOnly;
    }

    public void setDateField(EditText editText) {
        this.dateField = editText;
    }

    public void setMaxDate(Date maxDate) {
        this.maxDate = maxDate;
    }

    public void setMinDate(Date minDate) {
        this.minDate = minDate;
    }

    /**
     * -----------------------------------------------------------------
     * private method
     * -----------------------------------------------------------------
     */
    private void showFieldPicker() {
        // Opens the time picker on displayField after a DATETIME date pick; the transaction is
        // handed to show(), which commits it.
        FragmentManager fragmentManager = getFragmentManager();
        FragmentTransaction transaction = fragmentManager.beginTransaction();

        TimePickerFragment timeFragment = new TimePickerFragment();
        if (dragField != null) {
            timeFragment.setFieldView(dragField);
        }
        timeFragment.setEditText(displayField);
        timeFragment.show(transaction, TimePickerFragment.class.getCanonicalName());
    }

    /**
     * -----------------------------------------------------------------
     * override method
     * -----------------------------------------------------------------
     */

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Recreated by the system (rotation, restore): the field it writes into is gone, so the
        // picker closes instead of showing.
        if (displayField == null && dateField == null) {
            setShowsDialog(false);
            dismiss();
        }
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        // Pairs with applyEnglishLocale in onCreateDialog, so a cancelled picker gets the same
        // restoreLocale call that onDateSet makes.
        super.onCancel(dialog);
        LocaleManager.getInstance().restoreLocale(getActivity());
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        LocaleManager.getInstance().applyEnglishLocale(getActivity());
        // Current time in the default time zone; the year, zero-based month and day seed the
        // picker so it opens on today.
        Calendar cal = Calendar.getInstance(Locale.ENGLISH);
        int year = cal.get(Calendar.YEAR);
        int month = cal.get(Calendar.MONTH);
        int day = cal.get(Calendar.DAY_OF_MONTH);
        DatePickerDialog datePickerDialog = new DatePickerDialog(
                getActivity(), this, year, month, day);

        // Bounds are set in epoch milliseconds from the Date values; outside date-only mode they
        // are ignored even when set.
        if (dateOnly) {
            if (minDate != null) {
                datePickerDialog.getDatePicker().setMinDate(minDate.getTime());
            }
            if (maxDate != null) {
                datePickerDialog.getDatePicker().setMaxDate(maxDate.getTime());
            }
        }

        return datePickerDialog;
    }

    @Override
    public void onDateSet(DatePicker view, int year, int month, int day) {
        // Runs first, so the locale is restored whichever branch follows.
        LocaleManager.getInstance().restoreLocale(getActivity());
        if (dragField != null) {
            // Calls setFieldsModified(true) on the activity that dragField returns, before any
            // text is written.
            dragField.getActivity().setFieldsModified(true);
        }

        if (dateOnly) {
            SimpleDateFormat dateOnlyFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.ENGLISH);
            // DatePicker months are zero-based like GregorianCalendar's, so month passes straight
            // through; hour and minute are zero here.
            GregorianCalendar calendar = new GregorianCalendar(year, month, day);

            String selectedDate = dateOnlyFormat.format(calendar.getTime());
            dateField.setText(selectedDate);
            dateField.setError(null);

            FragmentManager fragmentManager = getFragmentManager();
            FragmentTransaction transaction = fragmentManager.beginTransaction();

            // No field view is given in this mode; the time picker only gets dateField, which
            // already holds yyyy-MM-dd.
            TimePickerFragment timeFragment = new TimePickerFragment();
            timeFragment.setEditText(dateField);
            timeFragment.show(transaction, TimePickerFragment.class.getCanonicalName());
        } else {
            // The current hour and minute are added to the picked day, e.g. picking a day at 14:05
            // yields that day at 14:05, so a DATETIME pattern formats a real time.
            Calendar currentTimestamp = Calendar.getInstance();
            int currentHour = currentTimestamp.get(Calendar.HOUR_OF_DAY);
            int currentMinute = currentTimestamp.get(Calendar.MINUTE);

            SimpleDateFormat displayFormat = null;
            if (dragField != null) {
                // For DATE, lowercase m becomes M so SimpleDateFormat reads month instead of
                // minutes, e.g. dd/mm/yyyy becomes dd/MM/yyyy; for DATETIME the pattern goes
                // through DateConverter.toTimePattern; any other format type gives null.
                displayFormat = ((GetDocumentFieldsResponse.InputField) dragField.getFieldResponse()).getFormatType().equalsIgnoreCase("DATE") ? new SimpleDateFormat(formatPattern.replace('m', 'M'), Locale.ENGLISH) : ((GetDocumentFieldsResponse.InputField) dragField.getFieldResponse()).getFormatType().equalsIgnoreCase("DATETIME") ? new SimpleDateFormat(DateConverter.toTimePattern(formatPattern), Locale.ENGLISH) : null;
            }
            GregorianCalendar calendar = new GregorianCalendar(year, month, day, currentHour, currentMinute);

            // A null format, from a missing dragField or an unmatched format type, writes an empty
            // string.
            String selectedDateTime = (displayFormat == null) ? "" : displayFormat.format(calendar.getTime());

            displayField.setText(selectedDateTime);

            if (dragField != null) {
                // For DATE fields the stored value is yyyy-MM-dd regardless of the display
                // pattern.
                if (((GetDocumentFieldsResponse.InputField) dragField.getFieldResponse()).getFormatType().equalsIgnoreCase("DATE")) {
                    SimpleDateFormat dateOnlyFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.ENGLISH);
                    ((GetDocumentFieldsResponse.InputField) dragField.getFieldResponse()).setValue(dateOnlyFormat.format(calendar.getTime()));
                } else if (dragField != null && ((GetDocumentFieldsResponse.InputField) dragField.getFieldResponse()).getFormatType().equalsIgnoreCase("DATETIME")) {
                    // DATETIME stores the date part now, clears the display text, then opens the
                    // time picker through showFieldPicker with displayField and dragField.
                    SimpleDateFormat dateOnlyFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.ENGLISH);
                    ((GetDocumentFieldsResponse.InputField) dragField.getFieldResponse()).setValue(dateOnlyFormat.format(calendar.getTime()));
                    displayField.setText("");
                    showFieldPicker();
                }

            }
        }
    }

    /**
     * The framework needs this no-argument constructor to recreate the fragment. Fields set by the
     * other constructor are null after such a recreation, and onCreate then closes it.
     */
    public DateFieldDialog() {
    }

    /**
     * -----------------------------------------------------------------
     * constructor
     * -----------------------------------------------------------------
     */

    public DateFieldDialog(EditText displayField, InputFieldView dragField, String formatPattern) {
        // Values for the non-date-only mode; they live only in this instance and are not put into
        // the fragment's arguments.
        this.displayField = displayField;
        this.formatPattern = formatPattern;
        this.dragField = dragField;
    }
}
