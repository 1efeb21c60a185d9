/*
 * Gives SDK code the app's dimension ids under fixed names; each constant equals the R.dimen id it
 * is set from, and the sizes themselves are changed in the resources.
 */
package com.calrenor.sdk;

import com.sh80.R;

/**
 * Resource ids of the SDK's dimensions, pointing at the app's R.
 */
public final class DimenRes {

    /**
     * Private, so no instance is made outside the class.
     */
    private DimenRes() {
    }

    public static final int fieldTextSize = R.dimen.fieldTextSize;
    public static final int marker_padding = R.dimen.marker_padding;
    public static final int marker_text_size = R.dimen.marker_text_size;
    public static final int requiredMarkerPadding = R.dimen.requiredMarkerPadding;
    public static final int requiredMarkerTextSize = R.dimen.requiredMarkerTextSize;
    public static final int valueTextSize = R.dimen.valueTextSize;
}
