package com.calrenor.sdk.dialogs;

import android.app.Dialog;
import android.app.DialogFragment;
import android.app.TimePickerDialog;
import android.os.Bundle;
import android.widget.EditText;
import android.widget.TimePicker;

import com.calrenor.sdk.apis.v3.fields.responses.GetDocumentFieldsResponse;
import com.calrenor.sdk.util.DateConverter;
import com.calrenor.sdk.views.dragviews.InputFieldView;

import java.util.Calendar;
import java.util.Locale;

/**
 * Picks a time for a TIME field, or the time of a DATETIME field whose date DateFieldDialog has
 * just set. The field keeps "HH:mm:ss" (after "yyyy-MM-dd " for DATETIME); the text box shows it
 * in the field's own format. Without a field (the date-only pickers of the settings screens) the
 * text box ends as "yyyy-MM-dd HH:mm:ss".
 */
public class TimePickerFragment extends DialogFragment implements TimePickerDialog.OnTimeSetListener {
    private EditText editText;
    private InputFieldView fieldView;
    private boolean formatEnabled;
    private String label;

    public void setEditText(EditText editText) {
        this.editText = editText;
    }

    public void setFieldView(InputFieldView fieldView) {
        this.fieldView = fieldView;
    }

    /** When set, the text box shows the time in the format given by setLabel. */
    public void setFormatEnabled(boolean formatEnabled) {
        this.formatEnabled = formatEnabled;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Recreated by the system (rotation, restore): the text box is gone, so the picker closes.
        if (editText == null) {
            setShowsDialog(false);
            dismiss();
        }
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Calendar now = Calendar.getInstance();
        return new TimePickerDialog(getActivity(), this, now.get(Calendar.HOUR_OF_DAY), now.get(Calendar.MINUTE), true);
    }

    @Override
    public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
        String time = String.format(Locale.ENGLISH, "%02d:%02d:00", hourOfDay, minute);
        if (fieldView == null) {
            // A date-only picker has just put the day in the text box: the time completes it.
            editText.append(" " + time);
            return;
        }
        GetDocumentFieldsResponse.InputField field = (GetDocumentFieldsResponse.InputField) fieldView.getFieldResponse();
        String format = formatEnabled && label != null ? label : field.getFormat();
        if ("DATETIME".equalsIgnoreCase(field.getFormatType())) {
            String date = field.getValue() == null || field.getValue().length() < 10 ? DateConverter.formatNow("yyyy-MM-dd") : field.getValue().substring(0, 10);
            field.setValue(date + " " + time);
            editText.setText(DateConverter.formatDateTime(field.getValue(), format, "yyyy-MM-dd HH:mm:ss"));
        } else {
            field.setValue(time);
            editText.setText(DateConverter.formatTime(time, "HH:mm:ss", format));
        }
        field.setEdited(true);
        fieldView.getActivity().setFormFieldEdited(true);
    }
}
