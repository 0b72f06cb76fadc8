/*
 * Every span covers the whole text, from 0 to text.length(), with SPAN_EXCLUSIVE_EXCLUSIVE, so
 * text inserted later at either end does not take the style. setColorAndSize is applyStyle without
 * bold, and applyStyle reuses setForegroundColor for its colour.
 */
package util;

import android.content.Context;
import android.graphics.Typeface;
import android.text.Spannable;
import android.text.TextPaint;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;
import android.text.style.TypefaceSpan;
import android.view.View;

/**
 * Styles a whole Spannable: colour, size (sp), bold, font family, click. A colour of 0 leaves the
 * text's colour as it is.
 */
public final class SpanUtils {

    private SpanUtils() {
    }

    public static void setForegroundColor(Spannable text, int color) {
        // Zero is the no-colour marker, so fully transparent black cannot be applied through these
        // methods.
        if (color != 0) {
            text.setSpan(new ForegroundColorSpan(color), 0, text.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
    }

    public static void setColorAndSize(Spannable text, int color, Context context, int sizeSp, String family) {
        applyStyle(text, color, context, sizeSp, false, family);
    }

    public static void applyStyle(Spannable text, int color, Context context, int sizeSp, boolean bold, String family) {
        setForegroundColor(text, color);
        // Converts sp to px with the user's font scale and rounds to the nearest pixel, so 15 sp
        // at a scale of 1.5 gives 22.5 + 0.5, which is 23 px.
        int sizePx = (int) (sizeSp * context.getResources().getDisplayMetrics().scaledDensity + 0.5f);
        text.setSpan(new AbsoluteSizeSpan(sizePx), 0, text.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        if (bold) {
            text.setSpan(new StyleSpan(Typeface.BOLD), 0, text.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        // A null family leaves the typeface the TextView already uses.
        if (family != null) {
            text.setSpan(new TypefaceSpan(family), 0, text.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
    }

    /** Colour and bold. */
    public static void setColorWithStyle(Spannable text, int color, Context context) {
        setForegroundColor(text, color);
        text.setSpan(new StyleSpan(Typeface.BOLD), 0, text.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
    }

    /** Coloured, not underlined, and calls listener when tapped (the TextView needs a LinkMovementMethod). */
    public static void setClickSpan(Spannable text, final int color, final View.OnClickListener listener) {
        text.setSpan(new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                listener.onClick(widget);
            }

            @Override
            public void updateDrawState(TextPaint ds) {
                // updateDrawState does not call the superclass, so with colour 0 the text keeps
                // its current paint colour rather than taking the link colour, and the underline
                // is always removed.
                if (color != 0) {
                    ds.setColor(color);
                }
                ds.setUnderlineText(false);
            }
        }, 0, text.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
    }
}
