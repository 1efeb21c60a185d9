/*
 * Recolors and lays out an AlertDialog's buttons and title, using DocumentManager's level colors
 * and two fixed colors. The dialog subclasses call styleDialog from onStart, when the dialog is
 * already showing, because it reads all three buttons. styleTitle builds the same colored,
 * uppercased title for a builder before any dialog exists.
 */
package com.calrenor.sdk.dialogs;

import android.app.AlertDialog;
import android.app.DialogFragment;
import android.graphics.Color;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.view.Gravity;
import android.widget.Button;
import android.widget.LinearLayout;

import com.calrenor.sdk.http.DocumentManager;

public class StyledDialogFragment extends DialogFragment {
    /**
     * Casts each button's layout params to LinearLayout.LayoutParams, so the buttons must sit in a
     * LinearLayout bar.
     */
    public void styleDialog(AlertDialog dialog, String title) {

        Button btnPositive = dialog.getButton(AlertDialog.BUTTON_POSITIVE);
        Button btnNeutral = dialog.getButton(AlertDialog.BUTTON_NEUTRAL);
        Button btnNegative = dialog.getButton(AlertDialog.BUTTON_NEGATIVE);

        btnPositive.setTextColor(DocumentManager.getLevelFiveColor());
        btnPositive.setBackgroundColor(DocumentManager.getLevelOneColor());
        btnNegative.setTextColor(getDarkColor());
        btnNegative.setBackgroundColor(getLightColor());

        // Collapse the neutral button so positive and negative share the width
        LinearLayout.LayoutParams neutral = (LinearLayout.LayoutParams) btnNeutral.getLayoutParams();
        neutral.weight = 0.0f;
        neutral.width = 0;

        LinearLayout.LayoutParams positiveButtonLL = (LinearLayout.LayoutParams) btnPositive.getLayoutParams();
        // Equal weights with zero width split the bar evenly between the positive and negative
        // buttons; the margins are in pixels.
        positiveButtonLL.weight = 1.0f;
        positiveButtonLL.width = 0;
        positiveButtonLL.gravity = Gravity.END;
        positiveButtonLL.bottomMargin = 40;

        LinearLayout.LayoutParams negativeButtonLL = (LinearLayout.LayoutParams) btnNegative.getLayoutParams();
        negativeButtonLL.weight = 1.0f;
        negativeButtonLL.width = 0;
        negativeButtonLL.gravity = Gravity.START;
        negativeButtonLL.rightMargin = 40;
        negativeButtonLL.bottomMargin = 40;

        // An empty title keeps whatever title the dialog already has, such as one set on the
        // builder.
        if (!title.isEmpty()) {
            SpannableString message = new SpannableString(title.toUpperCase());
            message.setSpan(new ForegroundColorSpan(DocumentManager.getLevelOneColor()), 0, message.length(), 0);
            dialog.setTitle(message);
        }
    }


    /**
     * Applies the same equal-width sizing as styleDialog to a single button, but with a 10 pixel
     * bottom margin instead of 40.
     */
    protected void applyButtonStyle(Button btn) {
        LinearLayout.LayoutParams positiveButtonLL = (LinearLayout.LayoutParams) btn.getLayoutParams();
        positiveButtonLL.weight = 1.0f;
        positiveButtonLL.width = 0;
        positiveButtonLL.bottomMargin = 10;
        positiveButtonLL.rightMargin = 40;
    }

    protected SpannableString styleTitle(String title) {
        // A null title becomes an empty span rather than throwing.
        if (title == null)
            title = "";
        SpannableString message = new SpannableString(title.toUpperCase());
        message.setSpan(new ForegroundColorSpan(DocumentManager.getLevelOneColor()), 0, message.length(), 0);
        return message;
    }

    public int getLightColor() {
        // The color string is parsed on every call; the result never changes.
        return Color.parseColor("#f0f0f0");
    }

    public int getDarkColor() {
        return Color.parseColor("#232323");
    }

}
