/*
 * Holds fixed integer resource ids for color definitions, written as literal constants for use
 * elsewhere in the app.
 */
package tree;

/**
 * Contains the app custom color defs.
 */
public final class ColorRes {
    public static final int notification_action_color_filter = (int) 0x7f050051;

    public static final int notification_icon_bg_color = (int) 0x7f050052;

    public static final int ripple_material_light = (int) 0x7f05005d;

    public static final int secondary_text_default_material_light = (int) 0x7f05005f;
}
