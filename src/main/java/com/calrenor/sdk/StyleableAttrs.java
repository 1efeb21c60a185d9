package com.calrenor.sdk;

import com.sh80.R;

/**
 * Styleable attributes of the SDK's auto-fitting text view, pointing at the app's R.
 */
public final class StyleableAttrs {

    private StyleableAttrs() {
    }

    public static final int[] autoSizeText = R.styleable.AutoFitTextView;
    public static final int autoSizeTextEnabled = R.styleable.AutoFitTextView_autoFitEnabled;
    public static final int autoSizeTextMinSize = R.styleable.AutoFitTextView_autoFitMinTextSize;
    public static final int autoSizeTextPrecision = R.styleable.AutoFitTextView_autoFitPrecision;
}
