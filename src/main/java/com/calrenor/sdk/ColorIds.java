/*
 * Copies app colour ids into public static final ints under the names that SDK code uses. Each
 * constant holds exactly the id of the R.color field it is set from. Some constants keep the
 * resource's own name and others use a camelCase alias. A colour's value is changed in the
 * resources, not here.
 */
package com.calrenor.sdk;

import com.sh80.R;

/**
 * Resource ids of the SDK's colours, pointing at the app's R.
 */
public final class ColorIds {

    /**
     * Private, so no instance can be made outside the class; only the static constants are used.
     */
    private ColorIds() {
    }

    public static final int colorAccent = R.color.colorAccent;
    public static final int colorHighlight = R.color.colorHighlight;
    public static final int colorText = R.color.colorText;
    public static final int color_sdk_field_required = R.color.color_sdk_field_required;
    public static final int color_sdk_field_text = R.color.color_sdk_field_text;
    /**
     * disabledColor, disabledFieldBackground and disabledFieldFill are three separate resources,
     * so each can change without affecting the others.
     */
    public static final int disabledColor = R.color.disabledColor;
    public static final int disabledFieldBackground = R.color.disabledFieldBackground;
    public static final int disabledFieldFill = R.color.disabledFieldFill;
    public static final int f = R.color.f;
    public static final int g = R.color.g;
    public static final int h = R.color.h;
    public static final int handleColor = R.color.handleColor;
    public static final int hint_color = R.color.hint_color;
    public static final int i = R.color.i;
    public static final int j = R.color.j;
    public static final int k = R.color.k;
    public static final int l = R.color.l;
    public static final int level_six = R.color.level_six;
    public static final int level_ten = R.color.level_ten;
    public static final int m = R.color.m;
    public static final int n = R.color.n;
    public static final int o = R.color.o;
    public static final int order_disabled = R.color.order_disabled;
    public static final int order_enabled = R.color.order_enabled;
    public static final int order_number = R.color.order_number;
    public static final int qrFieldFill = R.color.qrFieldFill;
    public static final int qrFieldStroke = R.color.qrFieldStroke;
    public static final int selectedFieldStroke = R.color.selectedFieldStroke;
}
