package tree;

/**
 * Contains the app custom dimen defs.
 */
public final class DimenRes {
    /**
     * The horizontal inset of a compat button.
     */
    public static final int compat_button_inset_horizontal_material = (int) 0x7f06004c;
    /**
     * The vertical inset of a compat button.
     */
    public static final int compat_button_inset_vertical_material = (int) 0x7f06004d;
    /**
     * The horizontal padding of a compat button.
     */
    public static final int compat_button_padding_horizontal_material = (int) 0x7f06004e;
    /**
     * The vertical padding of a compat button.
     */
    public static final int compat_button_padding_vertical_material = (int) 0x7f06004f;
    /**
     * The corner size of a compat control.
     */
    public static final int compat_control_corner_material = (int) 0x7f060050;
    /**
     * The icon maximum height.
     */
    public static final int compat_notification_large_icon_max_height = (int) 0x7f060051;
    /**
     * The icon maximum width.
     */
    public static final int compat_notification_large_icon_max_width = (int) 0x7f060052;
    /**
     * The size of the notification action icon.
     */
    public static final int notification_action_icon_size = (int) 0x7f060061;
    /**
     * The size of the text in a notification action.
     */
    public static final int notification_action_text_size = (int) 0x7f060062;
    /**
     * The size of the leading margin when we have a big circle.
     */
    public static final int notification_big_circle_margin = (int) 0x7f060063;
    /**
     * The size of the margin on the start of the content view.
     */
    public static final int notification_content_margin_start = (int) 0x7f060064;
    /**
     * The height of the notification's large icon.
     */
    public static final int notification_large_icon_height = (int) 0x7f060065;
    /**
     * The width of the notification's large icon.
     */
    public static final int notification_large_icon_width = (int) 0x7f060066;
    /**
     * The margin between the top of the notification and the main column.
     */
    public static final int notification_main_column_padding_top = (int) 0x7f060067;
    /**
     * The margin between the edge of the notification and a media action in narrow media template
     */
    public static final int notification_media_narrow_margin = (int) 0x7f060068;
    /**
     * The right-hand-side icon size
     */
    public static final int notification_right_icon_size = (int) 0x7f060069;
    /**
     * The top-padding for the right-hand side notification items
     */
    public static final int notification_right_side_padding_top = (int) 0x7f06006a;
    /**
     * The padding between the background of the small icon and the icon itself.
     */
    public static final int notification_small_icon_background_padding = (int) 0x7f06006b;
    /**
     * The size that the small icon should have when the large icon is shown
     */
    public static final int notification_small_icon_size_as_large = (int) 0x7f06006c;
    /**
     * The size of the subtext in a notification.
     */
    public static final int notification_subtext_size = (int) 0x7f06006d;
    /**
     * The top padding for the texts.
     */
    public static final int notification_top_pad = (int) 0x7f06006e;
    /**
     * The top padding for the texts when they are large.
     */
    public static final int notification_top_pad_large_text = (int) 0x7f06006f;
}
