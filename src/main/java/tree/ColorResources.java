/*
 * Holds color identifiers as public static final int fields; being compile-time constants, their
 * values are copied into any class that reads them, so changing one needs those readers
 * recompiled.
 */
package tree;

public final class ColorResources {
    public static final int notification_action_color_filter = 2131034193;
    public static final int notification_icon_bg_color = 2131034194;
    public static final int notification_material_background_media_default_color = 2131034195;
    public static final int primary_text_default_material_dark = 2131034200;
    public static final int ripple_material_light = 2131034205;
    public static final int secondary_text_default_material_dark = 2131034206;
    public static final int secondary_text_default_material_light = 2131034207;
}
