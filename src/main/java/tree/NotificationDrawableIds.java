/*
 * Twelve drawable ids held as compile-time constants, running from 2131165402 to 2131165413 with
 * no gaps.
 */
package tree;

/**
 * Literal values rather than references to R, so they do not follow any renumbering. The value
 * order differs from the declaration order: notification_bg_low is 2131165404.
 */
public final class NotificationDrawableIds {

  public static final int notification_action_background = 2131165402;

  public static final int notification_bg = 2131165403;

  public static final int notification_bg_low_normal = 2131165405;

  public static final int notification_bg_low_pressed = 2131165406;

  public static final int notification_bg_normal = 2131165407;

  public static final int notification_bg_normal_pressed = 2131165408;

  /**
   * Declared after the normal entries, although its value lies between notification_bg and
   * notification_bg_low_normal.
   */
  public static final int notification_bg_low = 2131165404;

  public static final int notification_icon_background = 2131165409;

  /**
   * Another pair out of order: this value is one above notification_template_icon_bg, which is
   * declared after it.
   */
  public static final int notification_template_icon_low_bg = 2131165411;

  public static final int notification_template_icon_bg = 2131165410;

  public static final int notification_tile_bg = 2131165412;

  public static final int notify_panel_notification_icon_bg = 2131165413;

}
