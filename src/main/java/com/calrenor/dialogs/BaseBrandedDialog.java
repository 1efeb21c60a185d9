/*
 * Gives dialog fragments enterprise branding. onCreate loads the stored BrandingResponse for the
 * activity, and the level color getters fall back to app color resources when a branded value is
 * absent, empty or fails to parse. styleButtons is called by subclasses once their dialog exists.
 * It colors the positive and negative buttons, splits the button row evenly between them,
 * collapses the neutral button, and sets an uppercased title in the level-one color.
 */
package com.calrenor.dialogs;

import android.app.AlertDialog;
import android.app.DialogFragment;
import android.graphics.Color;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.view.Gravity;
import android.widget.Button;
import android.widget.LinearLayout;

import androidx.core.content.ContextCompat;

import com.sh80.R;
import com.calrenor.SessionPreferences;
import com.calrenor.sdk.apis.v3.branding.BrandingResponse;

/**
 * Base class to extend in order to retrieve {@link BrandingResponse} to apply enterprise theme to the dialog.
 */
public class BaseBrandedDialog extends DialogFragment {
	/**
	 * Set in onCreate. The getters treat a null response, null colors or an empty value as no
	 * branding.
	 */
	protected BrandingResponse brandingResponse;

	/**
	 * Needs a shown dialog, since getButton returns null before that, and assumes the buttons use
	 * LinearLayout params, or the casts fail. Width 0 with weight 1 on positive and negative
	 * splits the row between them, while the neutral button gets weight 0 and width 0 so it takes
	 * no space.
	 */
	void styleButtons(AlertDialog alertDialog, String title) {
		Button okButton = alertDialog.getButton(AlertDialog.BUTTON_POSITIVE);
		Button cancelButton = alertDialog.getButton(AlertDialog.BUTTON_NEGATIVE);
		Button neutralButton = alertDialog.getButton(AlertDialog.BUTTON_NEUTRAL);

		okButton.setTextColor(getLevelFiveColor());
		okButton.setBackgroundColor(getLevelOneColor());
		cancelButton.setTextColor(getDarkColor());
		cancelButton.setBackgroundColor(getLightColor());

		LinearLayout.LayoutParams okButtonLayoutParams = (LinearLayout.LayoutParams)okButton.getLayoutParams();
		okButtonLayoutParams.weight = 1;
		okButtonLayoutParams.width = 0;
		okButtonLayoutParams.gravity = Gravity.END;
		okButtonLayoutParams.bottomMargin = 40;

		LinearLayout.LayoutParams cancelButtonLayoutParams = (LinearLayout.LayoutParams)cancelButton.getLayoutParams();
		cancelButtonLayoutParams.weight = 1;
		cancelButtonLayoutParams.width = 0;
		cancelButtonLayoutParams.gravity = Gravity.START;
		cancelButtonLayoutParams.rightMargin = 40;
		cancelButtonLayoutParams.bottomMargin = 40;

		LinearLayout.LayoutParams neutralButtonLayoutParams = (LinearLayout.LayoutParams)neutralButton.getLayoutParams();
		neutralButtonLayoutParams.weight = 0;
		neutralButtonLayoutParams.width = 0;

		SpannableString spannableString = new SpannableString(title.toUpperCase());
		// The span runs over the whole uppercased string, so its own length is used as the end.
		spannableString.setSpan(new ForegroundColorSpan(getLevelOneColor()), 0, spannableString.length(), 0);
		alertDialog.setTitle(spannableString);
	}

	public int getLevelFiveColor() {
		int defaultColor = ContextCompat.getColor(this.getActivity(), R.color.level_five);

		// Any parse failure, such as a malformed color string, is swallowed and the resource color
		// is returned instead.
		try {
			if (brandingResponse != null && brandingResponse.getColors() != null && brandingResponse.getColors().getLevelFive() != null && !brandingResponse.getColors().getLevelFive().isEmpty()) {
				defaultColor = Color.parseColor(brandingResponse.getColors().getLevelFive());
			}
		} catch (Exception ignore) {}

		return defaultColor;
	}

	public int getLevelOneColor() {
		int defaultColor = ContextCompat.getColor(this.getActivity(), R.color.level_one);

		try {
			if (brandingResponse != null && brandingResponse.getColors() != null && brandingResponse.getColors().getLevelOne() != null && !brandingResponse.getColors().getLevelOne().isEmpty()) {
				defaultColor = Color.parseColor(brandingResponse.getColors().getLevelOne());
			}
		} catch (Exception ignore) {}

		return defaultColor;
	}

	/**
	 * Fixed light and dark colors for the cancel button, used whatever the branding says.
	 */
	public int getLightColor() {
		return Color.parseColor("#f0f0f0");
	}

	public int getDarkColor() {
		return Color.parseColor("#232323");
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		brandingResponse = SessionPreferences.loadBranding(getActivity());
	}
}
