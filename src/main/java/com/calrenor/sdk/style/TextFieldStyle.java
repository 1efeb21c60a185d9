/*
 * Settings for a text field: font, color, margin, timeout, an enabled flag, a type string and
 * initial text.
 */
package com.calrenor.sdk.style;

public class TextFieldStyle {

    /**
     * Defaults are timeout 1000, font size 22, color 127, margin 12 and font HELVETICA. The
     * setters apply no range checks.
     */
    private int timeout = 1000;
    private int fontSize = 22;
    private int color = 127;
    private int margin = 12;
    private String fontName = "HELVETICA";
    /**
     * A free-form string that defaults to "TEXT"; setType stores any value without checking it.
     */
    private String type = "TEXT";
    /**
     * False until setEnabled(true).
     */
    private boolean enabled;
    /**
     * Starts as an empty string rather than null.
     */
    private String text = "";

    public TextFieldStyle() {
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

    public String getType() {
        return type;
    }

    public String getText() {
        return text;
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

    public void setType(String type) {
        this.type = type;
    }

    public void setText(String text) {
        this.text = text;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }
}
