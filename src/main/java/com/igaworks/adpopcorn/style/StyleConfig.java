/*
 * Keeps one shared table of offerwall style values by key. getInstance builds the table once, and
 * the table is filled with defaults in the constructor. After that nothing outside the class can
 * change it, because put is private. The getters convert each value by its runtime type as they
 * read it: colour texts become colour ints, sizes are APSize objects, and flags are Booleans. Each
 * getter falls back to 0, null, a zero size or false when a key is absent.
 */
package com.igaworks.adpopcorn.style;

import android.graphics.Color;
import java.util.HashMap;
import java.util.Map;

/**
 * The offerwall's style table: each key that the screens read, with its value. Colours are kept as
 * "#RRGGBB" texts and come back as colour ints from getInt; sizes are in dp.
 */
public class StyleConfig {
    /**
     * getInstance creates this lazily. Because getInstance is synchronized, two threads calling it
     * at the same time can't each build their own table.
     */
    private static StyleConfig instance;
    /**
     * The values are mixed: Strings, Integers, Booleans and APSize objects. Each getter picks them
     * apart with instanceof.
     */
    private final Map<String, Object> values = new HashMap<>();

    public static synchronized StyleConfig getInstance() {
        if (instance == null) instance = new StyleConfig();
        return instance;
    }

    private StyleConfig() {
        // Every key that follows the theme gets this same text. For example,
        // REWARD_VIEW_LINE_COLOR and CAMPAIGN_DIALOG_POSITIVE_BTN_BG_COLOR both read back through
        // getInt as the same colour int.
        String theme = "#F72F08";
        put("OFFERWALL_THEME_COLOR", theme);
        put("OFFERWALL_TITLE_TEXT", "무료 충전소");
        put("OFFERWALL_CUSTOM_MEDIA_MODE", 0);
        put("OFFERWALL_LIST_ITEM_HEIGHT", 80);
        put("OFFERWALL_LIST_ITEM_DIVIDER_HEIGHT", 1);
        put("TOP_BAR_HEIGHT", 56);
        put("TOP_BAR_BG_COLOR", "#FFFFFF");
        put("TOP_BAR_TEXT_COLOR", "#212529");
        put("TOP_BAR_TEXT_SIZE_DP", 18);
        put("TOP_BAR_TEXT_BOLD", true);
        put("TOP_BAR_BACK_BTN_RESOURCE_ID", -100);
        put("TOP_BAR_BACK_BTN_RESOURCE_SIZE", new APSize(24, 24));
        put("DIALOG_BG_OPACITY", 60);
        put("DIALOG_DIVIDER_LR_PADDING", 16);
        put("REWARD_VIEW_LINE_COLOR", theme);
        put("COMMON_DIALOG_BTN_CORNER_ROUND_DP", 4);
        put("COMMON_DIALOG_BTN_STROKE_DP", 1);
        put("COMMON_DIALOG_NEGATIVE_BTN_BG_COLOR", "#FFFFFF");
        put("COMMON_DIALOG_NEGATIVE_BTN_LINE_COLOR", "#CED4DA");
        put("COMING_SOON_LAYOUT_BG_COLOR", "#F1F3F5");
        put("MATERIAL_STYLE_DIALOG_BTN_TEXT_COLOR", theme);
        put("USE_MATERIAL_STYLE_CAMPAIGN_DIALOG", false);
        put("USE_ONESTORE_COMMON_POINT", false);
        put("DISABLE_CAMPAIGN_BADGE", false);
        put("FEED_DETAIL_DIALOG_BTN_COLOR", theme);
        put("FEED_DETAIL_DIALOG_REWARD_INFO_TEXT_COLOR", theme);
        put("FEED_DETAIL_DIALOG_REWARD_TEXT_COLOR", "#FFFFFF");
        put("CAMPAIGN_DIALOG_TOP_LAYOUT_BG_COLOR", "#FFFFFF");
        put("CAMPAIGN_DIALOG_MIDDLE_LAYOUT_BG_COLOR", "#FFFFFF");
        put("CAMPAIGN_DIALOG_BOTTOM_LAYOUT_BG_COLOR", "#FFFFFF");
        put("CAMPAIGN_DIALOG_BOTTOM_DIVIDER_COLOR", "#E9ECEF");
        put("CAMPAIGN_DIALOG_APP_ICON_SIZE", new APSize(48, 48));
        put("CAMPAIGN_DIALOG_BADGE_SIZE", new APSize(44, 18));
        put("CAMPAIGN_DIALOG_BADGE_TEXT_SIZE_DP", 10);
        put("CAMPAIGN_DIALOG_TITLE_TEXT_COLOR", "#212529");
        put("CAMPAIGN_DIALOG_TITLE_TEXT_SIZE_DP", 16);
        put("CAMPAIGN_DIALOG_DESC_TEXT_COLOR", "#495057");
        put("CAMPAIGN_DIALOG_DESC_TEXT_SIZE_DP", 13);
        put("CAMPAIGN_DIALOG_REWARD_VIEW_SIZE", new APSize(80, 28));
        put("CAMPAIGN_DIALOG_REWARD_VIEW_CORNER_ROUND_DP", 14);
        put("CAMPAIGN_DIALOG_REWARD_VIEW_STROKE_DP", 1);
        put("CAMPAIGN_DIALOG_REWARD_VIEW_LINE_COLOR", theme);
        put("CAMPAIGN_DIALOG_REWARD_VIEW_TEXT_COLOR", theme);
        put("CAMPAIGN_DIALOG_REWARD_VIEW_TEXT_SIZE_DP", 13);
        put("CAMPAIGN_DIALOG_BTN_CORNER_ROUND_DP", 4);
        put("CAMPAIGN_DIALOG_BTN_STROKE_DP", 1);
        put("CAMPAIGN_DIALOG_EXCHANGE_BTN_POSITION", false);
        put("CAMPAIGN_DIALOG_POSITIVE_BTN_SIZE", new APSize(130, 44));
        put("CAMPAIGN_DIALOG_POSITIVE_BTN_BG_COLOR", theme);
        put("CAMPAIGN_DIALOG_POSITIVE_BTN_TEXT_COLOR", "#FFFFFF");
        put("CAMPAIGN_DIALOG_POSITIVE_BTN_TEXT_SIZE_DP", 15);
        put("CAMPAIGN_DIALOG_NEGATIVE_BTN_SIZE", new APSize(130, 44));
        put("CAMPAIGN_DIALOG_NEGATIVE_BTN_BG_COLOR", "#FFFFFF");
        put("CAMPAIGN_DIALOG_NEGATIVE_BTN_LINE_COLOR", "#CED4DA");
        put("CAMPAIGN_DIALOG_NEGATIVE_BTN_TEXT_COLOR", "#495057");
        put("CAMPAIGN_DIALOG_NEGATIVE_BTN_TEXT_SIZE_DP", 15);
        put("CAMPAIGN_LIST_BG_COLOR", "#FFFFFF");
        put("CAMPAIGN_LIST_DIVIDER_COLOR", "#E9ECEF");
        put("CAMPAIGN_LIST_APP_ICON_SIZE", new APSize(56, 56));
        put("CAMPAIGN_LIST_BADGE_SIZE", new APSize(40, 16));
        put("CAMPAIGN_LIST_BADGE_TEXT_SIZE_DP", 10);
        put("CAMPAIGN_LIST_COMING_SOON_BADGE_SIZE", new APSize(60, 16));
        put("CAMPAIGN_LIST_TITLE_TEXT_COLOR", "#212529");
        put("CAMPAIGN_LIST_TITLE_TEXT_SIZE_DP", 15);
        put("CAMPAIGN_LIST_REWARD_VIEW_SIZE", new APSize(72, 28));
        put("CAMPAIGN_LIST_REWARD_VIEW_CORNER_ROUND_DP", 14);
        put("CAMPAIGN_LIST_REWARD_VIEW_STROKE_DP", 1);
        put("CAMPAIGN_LIST_REWARD_VIEW_LINE_COLOR", theme);
        put("CAMPAIGN_LIST_REWARD_VIEW_TEXT_COLOR", "#212529");
        put("CAMPAIGN_LIST_REWARD_VIEW_CHECKED_TEXT_COLOR", "#ADB5BD");
        put("CAMPAIGN_LIST_REWARD_VIEW_TEXT_SIZE_DP", 13);
    }

    private void put(String key, Object value) {
        values.put(key, value);
    }

    /** A number, or a colour key's colour int; 0 when the key is unknown. */
    public int getInt(String key) {
        Object value = values.get(key);
        // Any String value is parsed as a colour. "#F72F08" gives 0xFFF72F08, because a six-digit
        // text gets full alpha. A text that is not a colour makes parseColor throw
        // IllegalArgumentException.
        if (value instanceof String) return Color.parseColor((String) value);
        // An Integer comes back as it is. A Boolean, an APSize or an absent key gives 0.
        return value instanceof Number ? ((Number) value).intValue() : 0;
    }

    /** A text, or a colour int as "#AARRGGBB"; null when the key is unknown. */
    public String getString(String key) {
        Object value = values.get(key);
        // Every Integer is formatted the same way as eight hex digits. For example,
        // TOP_BAR_HEIGHT, stored as 56, comes back as "#00000038".
        if (value instanceof Integer) return String.format("#%08X", (Integer) value);
        // A stored colour text comes back unchanged as "#RRGGBB", and a Boolean as "true" or
        // "false". An APSize comes back through Object.toString, because APSize does not override
        // it.
        return value == null ? null : value.toString();
    }

    public APSize getSize(String key) {
        Object value = values.get(key);
        // An absent key or a non-size value gives a new 0 x 0 size instead of null, so callers can
        // read the width and height without a null check.
        return value instanceof APSize ? (APSize) value : new APSize(0, 0);
    }

    public boolean getBoolean(String key) {
        // Only a stored Boolean true gives true. Absent keys and values of any other type give
        // false.
        return Boolean.TRUE.equals(values.get(key));
    }
}
