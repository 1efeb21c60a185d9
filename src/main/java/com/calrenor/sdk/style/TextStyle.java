/*
 * Mutable text settings with fixed defaults, plus a label that falls back to a localized resource
 * string.
 */
package com.calrenor.sdk.style;

import android.content.Context;

import com.calrenor.sdk.StringIds;

public class TextStyle {


    /**
     * Defaults are timeout 1000, font size 22, color 127, margin 12 and font HELVETICA. Values are
     * stored exactly as set.
     */
    private int timeout = 1000;
    private int fontSize = 22;
    private int color = 127;
    private int margin = 12;
    private String fontName = "HELVETICA";
    /**
     * False until setEnabled(true).
     */
    private boolean enabled;
    /**
     * Null selects the resource fallback in getLabel.
     */
    private String label = null;

    public TextStyle() {
    }

    public int getTimeout() {
        return timeout;
    }

    public int getFontSize() {
        return fontSize;
    }

    public int getColor() {
        return color;
    }

    public int getMargin() {
        return margin;
    }


    public String getFontName() {
        return fontName;
    }

    /**
     * When label is null, this returns the StringIds.textStyleLabel string through the Context;
     * otherwise it returns the stored label, even if empty. setLabel(null) brings back the
     * fallback.
     */
    public String getLabel(Context context) {
        if(label == null){
            return context.getString(StringIds.textStyleLabel);
        }
        return label;
    }

    public boolean isEnabled() {
        return enabled;
    }

    public void setTimeout(int timeout) {
        this.timeout = timeout;
    }

    public void setFontSize(int fontSize) {
        this.fontSize = fontSize;
    }

    public void setColor(int color) {
        this.color = color;
    }

    public void setMargin(int margin) {
        this.margin = margin;
    }

    public void setFontName(String fontName) {
        this.fontName = fontName;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }
}
