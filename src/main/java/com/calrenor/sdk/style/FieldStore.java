package com.calrenor.sdk.style;

import android.content.Context;

/**
 * The settings that a new field of one kind gets when it is placed: its size (as Dimensions), and
 * for text fields the font, format, placeholder, length and whether it is required. StringTable
 * holds one store per kind of field.
 */
public class FieldStore extends Dimensions {
    private boolean visible = true;
    private boolean required;
    private String fontName = "Arial";
    private int fontSize = 12;
    private String format;
    private String formatType = "TEXT";
    private String placeholder = "";
    private int maxLength = 100;
    private String[] listLevelOfAssurance;

    public boolean isVisible() {
        return visible;
    }

    public boolean isRequired() {
        return required;
    }

    public String getFontName() {
        return fontName;
    }

    public int getFontSize() {
        return fontSize;
    }

    /** The side of a square field (a QR code): its width, which a resize writes back. */
    public int getSize() {
        return getWidth();
    }

    public String getFormat() {
        return format;
    }

    public String getFormatType() {
        return formatType;
    }

    public String getPlaceholder() {
        return placeholder;
    }

    /** The placeholder; a context is taken so that a store may word its default. */
    public String getPlaceholder(Context context) {
        return placeholder;
    }

    public int getMaxLength() {
        return maxLength;
    }

    public String[] getListLevelOfAssurance() {
        return listLevelOfAssurance;
    }

    public void setListLevelOfAssurance(String[] listLevelOfAssurance) {
        this.listLevelOfAssurance = listLevelOfAssurance;
    }
}
