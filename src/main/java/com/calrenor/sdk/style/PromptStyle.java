/*
 * Prompt text settings whose defaults are larger than in the other style classes: timeout 5000,
 * font size 80 and color 200.
 */
package com.calrenor.sdk.style;

public class PromptStyle {

    private int timeout = 5000;
    private int fontSize = 80;
    private int color = 200;
    /**
     * Margin 12 and font HELVETICA match the other styles.
     */
    private int margin = 12;
    private String fontName = "HELVETICA";
    /**
     * False until setEnabled(true).
     */
    private boolean enabled;
    /**
     * Starts as an empty string rather than null; setText stores whatever it is given, null
     * included.
     */
    private String text = "";

    public PromptStyle() {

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

    public void setText(String text) {
        this.text = text;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }
}
