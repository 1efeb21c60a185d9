/*
 * Shrinks a TextView's text size until its text fits the view's content width within its maximum
 * line count. create reads the enable flag, minimum size and precision from XML attributes. Once
 * enabled, text and layout listeners call autoResize, which runs fitText: it measures at
 * maxTextSize and, only if the text overflows, bisects between the minimum and maximum sizes in
 * searchTextSize. Each setter that changes a bound runs the fit again, and disabling restores
 * originalTextSize. The resizing flag makes setTextSizeInternal ignore size changes made by the
 * fit itself, so originalTextSize keeps the caller's size.
 */
package com.calrenor.sdk.helper;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.text.Editable;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.text.TextWatcher;
import android.text.method.SingleLineTransformationMethod;
import android.text.method.TransformationMethod;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.View;
import android.widget.TextView;

import com.calrenor.sdk.StyleableAttrs;

import java.util.ArrayList;

/**
 * @exclude
 */
public class AutoSizeTextHelper {

    /**
     * Both listeners are created once so that setEnabled can attach and detach the same instances.
     */
    private final TextWatcher textWatcher = new TextChangeWatcher();
    private final View.OnLayoutChangeListener layoutChangeListener = new LayoutChangeListener();
    private final TextView textView;
    /**
     * Scratch paint reused for every measurement, so the view's own paint is never resized while
     * the search is running.
     */
    private final TextPaint textPaint;
    private int maxLines;
    private boolean enabled;
    /**
     * True only while fitText runs; setTextSizeInternal checks it.
     */
    private boolean resizing;
    private float maxTextSize;
    private float minTextSize;
    /**
     * The size the view had before fitting, in pixels; it is restored on disable.
     */
    private float originalTextSize;
    /**
     * Bisection stops once the interval is narrower than this many pixels.
     */
    private float precision;
    private ArrayList<OnTextSizeChangeListener> listeners;

    /**
     * With scaledDensity 2 the minimum is 8 * 2 = 16 px. The maximum starts at the view's current
     * pixel size.
     */
    private AutoSizeTextHelper(TextView textView) {
        final float scaledDensity = textView
                .getContext()
                .getResources()
                .getDisplayMetrics()
                .scaledDensity;

        this.textView = textView;
        this.textPaint = new TextPaint();
        applyOriginalTextSize(textView.getTextSize());
        maxLines = maxLinesOf(textView);
        minTextSize = 8 * scaledDensity;
        maxTextSize = originalTextSize;
        precision = 0.5f;
    }

    /**
     * Listeners are notified as (new, old) only when the fit actually changed the size.
     */
    private void autoResize() {
        final float oldTextSize = textView.getTextSize();
        resizing = true;
        fitText(textView, textPaint,
                minTextSize, maxTextSize, maxLines, precision);
        resizing = false;
        final float newTextSize = textView.getTextSize();
        if (newTextSize != oldTextSize) {
            notifyListeners(newTextSize, oldTextSize);
        }
    }

    /**
     * Sets the view to the largest size, in pixels, that keeps the text within maxLines lines of
     * the content width.
     */
    private static void fitText(TextView textView, TextPaint textPaint, final float minTextSize,
                                final float maxTextSize, final int maxLines, final float precision) {
        if (maxLines <= 0 || maxLines == Integer.MAX_VALUE) {
            // Don't auto-size since there's no limit on lines.
            return;
        }
        // Content width excludes padding; it is 0 before the first layout, so nothing is fitted
        // yet.
        final int targetWidth = textView.getWidth() - textView.getPaddingLeft()
                - textView.getPaddingRight();
        if (targetWidth <= 0) {
            return;
        }
        CharSequence text = textView.getText();
        // Measuring the transformed text matches what the view actually displays.
        TransformationMethod method = textView.getTransformationMethod();
        if (method != null) {
            text = method.getTransformation(text, textView);
        }
        Context context = textView.getContext();
        Resources r = Resources.getSystem();
        DisplayMetrics displayMetrics;

        if (context != null) {
            r = context.getResources();
        }
        displayMetrics = r.getDisplayMetrics();

        // Copying the view's paint keeps typeface and other settings, so measured widths match the
        // drawn text.
        textPaint.set(textView.getPaint());
        textPaint.setTextSize(maxTextSize);

        float size = maxTextSize;
        // A single line overflows if its measured width exceeds the target. Otherwise the wrapped
        // line count at the maximum size decides. Text that already fits keeps the maximum size.
        if ((maxLines == 1 && textPaint.measureText(text, 0, text.length())
                > targetWidth) || lineCountAt(text, textPaint, maxTextSize, targetWidth,
                displayMetrics) > maxLines) {
            size = searchTextSize(text, textPaint, targetWidth, maxLines,
                    minTextSize, maxTextSize, precision, displayMetrics);
        }
        // The result is never below minTextSize.
        textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, size < minTextSize ? minTextSize : size);
    }

    /**
     * Creates an AutoSize feature to a TextView UI. Returns a helper to enable auto-sizing.
     *
     * @param textView     TextView target
     * @param attributeSet the AttributeSet from the original constructor arguments
     * @param defStyle     the defStyle from the original constructor arguments
     * @return an AutoSize Helper
     */
    public static AutoSizeTextHelper create(TextView textView, AttributeSet attributeSet, int defStyle) {
        // Without an attribute set the helper is enabled with the constructor defaults.
        final AutoSizeTextHelper helper = new AutoSizeTextHelper(textView);

        boolean useAutoSize = true;
        if (attributeSet != null) {
            Context context = textView.getContext();

            // The current minimum is cast to int because it is the fallback for
            // getDimensionPixelSize, which returns whole pixels.
            int minTextSize = (int) helper.getMinTextSize();
            float precision = helper.getPrecision();
            TypedArray array = context
                    .obtainStyledAttributes(attributeSet, StyleableAttrs.autoSizeText, defStyle, 0);

            useAutoSize = array.getBoolean(StyleableAttrs.autoSizeTextEnabled, true);
            minTextSize = array.getDimensionPixelSize(StyleableAttrs.autoSizeTextMinSize, minTextSize);
            precision = array.getFloat(StyleableAttrs.autoSizeTextPrecision, precision);

            array.recycle();

            // These setters run a fit at once if the values changed, even before setEnabled.
            helper
                    .setMinTextSize(TypedValue.COMPLEX_UNIT_PX, minTextSize)
                    .setPrecision(precision);
        }
        // The enabled field starts false, so only true has an effect here: it attaches the
        // listeners and runs the first fit.
        helper.setEnabled(useAutoSize);

        return helper;
    }

    /**
     * Recursive bisection over [low, high] in pixels. For example, with low 16, high 48, maxLines
     * 3 and precision 0.5: mid 32 gives 4 lines, so the search goes to [16, 32]. Then mid 24 gives
     * 3 lines narrower than the target, so it goes to [24, 32], and so on until high - low < 0.5,
     * when low is returned.
     */
    private static float searchTextSize(CharSequence text, TextPaint textPaint, final float targetWidth,
                                        final int maxLines, final float low, final float high, final float precision,
                                        final DisplayMetrics displayMetrics) {
        final float mid = (low + high) / 2.0f;
        int lineCount = 1;
        StaticLayout layout = null;

        textPaint.setTextSize(TypedValue
                .applyDimension(TypedValue.COMPLEX_UNIT_PX, mid, displayMetrics));

        // A single line is never laid out; its count stays 1 and its width is measured below.
        if (maxLines != 1) {
            layout = new StaticLayout(text, textPaint, (int) targetWidth,
                    Layout.Alignment.ALIGN_NORMAL, 1.0f, 0.0f, true);
            lineCount = layout.getLineCount();
        }

        // Too many lines means mid is too large. The search goes lower unless the interval is
        // already below precision, in which case it returns low.
        if (lineCount > maxLines) {
            // The last one was too high, subtract to the left side
            if ((high - low) < precision) {
                return low;
            } else {
                return searchTextSize(text, textPaint, targetWidth, maxLines, low,
                        mid, precision, displayMetrics);
            }
        } else if (lineCount < maxLines) {
            // The last one was too low, subtract to the right side
            return searchTextSize(text, textPaint, targetWidth, maxLines, mid, high, precision,
                    displayMetrics);
        } else {
            // Measure the largest width
            float maxLineWidth = 0;
            if (maxLines == 1) {
                maxLineWidth = textPaint.measureText(text, 0, text.length());
            } else {
                // With the right line count, the widest line decides whether the size can still
                // grow.
                for (int i = 0; i < lineCount; i++) {
                    if (layout != null && layout.getLineWidth(i) > maxLineWidth) {
                        maxLineWidth = layout.getLineWidth(i);
                    }
                }
            }
            // Check that we have no remaining slice or that we are still in the boundaries
            if ((high - low) < precision) {
                return low;
            } else if (maxLineWidth > targetWidth) {
                return searchTextSize(text, textPaint, targetWidth, maxLines, low,
                        mid, precision, displayMetrics);
            } else if (maxLineWidth < targetWidth) {
                return searchTextSize(text, textPaint, targetWidth, maxLines, mid,
                        high, precision, displayMetrics);
            } else {
                // An exact width match ends the search at mid.
                return mid;
            }
        }
    }

    /**
     * Builds a wrapped layout at the target width and returns its line count. With
     * COMPLEX_UNIT_PX, applyDimension returns textSize unchanged.
     */
    private static int lineCountAt(CharSequence text, TextPaint textPaint, final float textSize,
                                   final float targetWidth, final DisplayMetrics displayMetrics) {
        textPaint.setTextSize(TypedValue
                .applyDimension(TypedValue.COMPLEX_UNIT_PX, textSize, displayMetrics));

        final StaticLayout layout = new StaticLayout(text, textPaint, (int) targetWidth,
                Layout.Alignment.ALIGN_NORMAL, 1.0f, 0.0f, true);
        return layout.getLineCount();
    }

    /**
     * A single-line transformation counts as one line, whatever getMaxLines reports.
     */
    private static int maxLinesOf(TextView view) {
        final TransformationMethod method = view.getTransformationMethod();
        final int maxLines;
        if (method != null && method instanceof SingleLineTransformationMethod) {
            maxLines = 1;
        } else {
            maxLines = view.getMaxLines();
        }
        return maxLines;
    }

    private void notifyListeners(float newSize, float oldSize) {
        if (listeners == null) {
            return;
        }
        for (OnTextSizeChangeListener listener : listeners) {
            listener.onTextSizeChanged(newSize, oldSize);
        }
    }

    /**
     * A new maximum refits at once; the same value does nothing.
     */
    private void applyMaxTextSize(float size) {
        if (size != maxTextSize) {
            maxTextSize = size;
            autoResize();
        }
    }

    private void applyMinTextSize(float size) {
        if (size != minTextSize) {
            minTextSize = size;
            autoResize();
        }
    }

    /**
     * Only records the size and never triggers a fit, so setTextSizeInternal cannot cause
     * recursion.
     */
    private void applyOriginalTextSize(float size) {
        if (originalTextSize != size) {
            originalTextSize = size;
        }
    }

    /**
     * The list is created on first use; adding the same listener twice makes it receive each
     * change twice.
     */
    public AutoSizeTextHelper addListener(OnTextSizeChangeListener listener) {
        if (listeners == null) {
            listeners = new ArrayList<>();
        }
        listeners.add(listener);
        return this;
    }

    public float getMaxTextSize() {
        return maxTextSize;
    }

    public float getMinTextSize() {
        return minTextSize;
    }

    public float getPrecision() {
        return precision;
    }

    /**
     * An unchanged value does nothing, so listeners are never added twice. Disabling restores
     * originalTextSize in pixels.
     */
    public AutoSizeTextHelper setEnabled(boolean enabled) {
        if (this.enabled != enabled) {
            this.enabled = enabled;
            if (this.enabled) {
                textView.addTextChangedListener(textWatcher);
                textView.addOnLayoutChangeListener(layoutChangeListener);
                autoResize();
            } else {
                textView.removeTextChangedListener(textWatcher);
                textView.removeOnLayoutChangeListener(layoutChangeListener);
                textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, originalTextSize);
            }
        }
        return this;
    }

    /**
     * 0 or Integer.MAX_VALUE makes fitText leave the size alone.
     */
    public AutoSizeTextHelper setMaxLines(int lines) {
        if (maxLines != lines) {
            maxLines = lines;
            autoResize();
        }
        return this;
    }

    /**
     * At scaledDensity 2, 20 sp becomes a 40 px maximum.
     */
    public AutoSizeTextHelper setMaxTextSizeSp(float sizeSp) {
        return setMaxTextSize(TypedValue.COMPLEX_UNIT_SP, sizeSp);
    }

    /**
     * The context's display metrics are used; system metrics are the fallback when the context is
     * null.
     */
    public AutoSizeTextHelper setMaxTextSize(int unit, float size) {
        Context context = textView.getContext();
        Resources r = Resources.getSystem();

        if (context != null) {
            r = context.getResources();
        }

        DisplayMetrics displayMetrics = r.getDisplayMetrics();
        applyMaxTextSize(TypedValue.applyDimension(unit, size, displayMetrics));

        return this;
    }

    public AutoSizeTextHelper setMinTextSize(int unit, float size) {
        Context context = textView.getContext();
        Resources r = Resources.getSystem();

        if (context != null) {
            r = context.getResources();
        }

        DisplayMetrics displayMetrics = r.getDisplayMetrics();
        applyMinTextSize(TypedValue.applyDimension(unit, size, displayMetrics));

        return this;
    }

    public AutoSizeTextHelper setPrecision(float precision) {
        if (this.precision != precision) {
            this.precision = precision;
            autoResize();
        }
        return this;
    }

    /**
     * Takes a size set from outside the helper as the new original size, converted to pixels,
     * without refitting. At scaledDensity 3, 14 sp is stored as 42 px.
     */
    public void setTextSizeInternal(int unit, float size) {
        if (resizing) {
            return;
        }
        Context context = textView.getContext();
        Resources r = Resources.getSystem();

        if (context != null) {
            r = context.getResources();
        }

        DisplayMetrics displayMetrics = r.getDisplayMetrics();
        applyOriginalTextSize(TypedValue.applyDimension(unit, size, displayMetrics));
    }

    /**
     * Both sizes are in pixels.
     */
    public interface OnTextSizeChangeListener {
        void onTextSizeChanged(float newTextSize, float oldTextSize);
    }

    private class LayoutChangeListener implements View.OnLayoutChangeListener {
        @Override
        public void onLayoutChange(View v, int l, int t, int r, int b, int ol, int ot, int or, int ob) {
            autoResize();
        }
    }

    private class TextChangeWatcher implements TextWatcher {

        @Override
        public void afterTextChanged(Editable s) {

        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            // Each text edit refits the text, including edits that make the text shorter.
            autoResize();
        }

    }
}
