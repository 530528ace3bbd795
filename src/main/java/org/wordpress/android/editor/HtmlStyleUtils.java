/*
 * Colours HTML source in place: styleHtmlForDisplay runs one pass for tags and then one for
 * entities, and each match gets its own foreground span over that range.
 */
package org.wordpress.android.editor;

import android.graphics.Color;
import android.text.Spannable;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Colours HTML source for display: tags and entities.
 */
public class HtmlStyleUtils {
    private static final Pattern TAG = Pattern.compile("<[^>]*>");
    /**
     * An entity is an ampersand, then one or more word characters or '#', then a semicolon, so
     * named and numeric entities match but a lone '&' stays uncoloured.
     */
    private static final Pattern ENTITY = Pattern.compile("&[#\\w]+;");

    public static void styleHtmlForDisplay(Spannable html) {
        color(html, TAG, Color.rgb(0x00, 0x66, 0xcc));
        color(html, ENTITY, Color.rgb(0x99, 0x33, 0x99));
    }

    private static void color(Spannable html, Pattern pattern, int color) {
        Matcher m = pattern.matcher(html);
        while (m.find()) {
            // Exclusive-exclusive spans do not stretch, so text typed right at either edge of a
            // match does not take its colour.
            html.setSpan(new ForegroundColorSpan(color), m.start(), m.end(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
    }
}
