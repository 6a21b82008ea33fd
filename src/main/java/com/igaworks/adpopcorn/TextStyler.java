package com.igaworks.adpopcorn;

import android.graphics.Color;
import android.graphics.Typeface;
import android.text.TextUtils;
import android.util.TypedValue;
import android.widget.TextView;

/** Styles the offerwall's texts, and gives the badge of a campaign by its action type. */
public class TextStyler {
    /**
     * These are the values of Campaign.getActionType that have their own badges.
     */
    public static final int ACTION_INSTALL = 1;
    public static final int ACTION_RUN = 2;
    public static final int ACTION_JOIN = 3;

    /**
     * Sets [text] on [view] at [sizeDp] in [color], in [typeface] (the default one when null) and bold
     * or not, with [gravity] when not 0, at most [maxLines] lines when not 0, ellipsized at [ellipsize].
     */
    public static void applyStyle(TextView view, String text, int sizeDp, int color, Typeface typeface,
                                  int gravity, int maxLines, TextUtils.TruncateAt ellipsize, boolean bold) {
        view.setText(text);
        // The size is in dp, not sp, so the user's font scale does not change it.
        view.setTextSize(TypedValue.COMPLEX_UNIT_DIP, sizeDp);
        view.setTextColor(color);
        view.setTypeface(typeface == null ? Typeface.DEFAULT : typeface, bold ? Typeface.BOLD : Typeface.NORMAL);
        if (gravity != 0) view.setGravity(gravity);
        if (maxLines > 0) view.setMaxLines(maxLines);
        // Always set, so a null ellipsize turns off earlier ellipsizing. A gravity or maxLines of
        // 0 keeps what the view had.
        view.setEllipsize(ellipsize);
    }

    /**
     * Action types other than 1 to 3 get the last text.
     */
    public static String getBadgeText(AppSession session, int actionType) {
        switch (actionType) {
            case ACTION_INSTALL: return "설치형";
            case ACTION_RUN: return "실행형";
            case ACTION_JOIN: return "참여형";
            default: return "이벤트";
        }
    }

    public static int getBadgeColor(int actionType) {
        switch (actionType) {
            case ACTION_INSTALL: return Color.parseColor("#2F80ED");
            case ACTION_RUN: return Color.parseColor("#27AE60");
            case ACTION_JOIN: return Color.parseColor("#F72F08");
            // Action types other than 1 to 3 get this color.
            default: return Color.parseColor("#6C757D");
        }
    }

    public static int getBadgeTextColor(int actionType) {
        return Color.parseColor("#212529");
    }

    public static int getBadgeBackgroundColor(int actionType) {
        return getBadgeColor(actionType);
    }

    /** [color] with [alphaPercent] of full opacity, as "#AARRGGBB". */
    public static String toAlphaColorString(int color, int alphaPercent) {
        // The color's own alpha is replaced. For example, 50 gives round(127.5) = 128, so
        // 0xFFFF0000 becomes "#80FF0000".
        int alpha = Math.round(alphaPercent * 255 / 100f);
        return String.format("#%02X%06X", alpha, color & 0xFFFFFF);
    }
}
