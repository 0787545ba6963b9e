/*
 * Holds fifteen int ids that fill every value of their range without gaps. Eight are set inline
 * and seven in the static block.
 */
package tree;

/**
 * Int ids by name, with values 2131361881 to 2131361895 in declaration order.
 */
public final class MediaNotificationLayoutIds {
  public static final int notification_action = 2131361881;

  public static final int notification_action_tombstone = 2131361882;

  /**
   * Set in the static block below rather than in its declaration, so this field is not a
   * compile-time constant. Other classes read it at run time and cannot use it as a switch case
   * label.
   */
  public static final int notification_media_action;

  public static final int notification_media_cancel_action = 2131361884;

  /**
   * Like notification_media_action, this is set in the static block (2131361885), so it is read
   * when the class is initialized and is not inlined into callers.
   */
  public static final int notification_template_big_media;

  public static final int notification_template_big_media_custom;

  public static final int notification_template_big_media_narrow;

  public static final int notification_template_big_media_narrow_custom;

  /**
   * Set inline, so it is a compile-time constant that callers copy in when they compile.
   */
  public static final int notification_template_custom_big = 2131361889;

  public static final int notification_template_icon_group = 2131361890;

  public static final int notification_template_lines_media = 2131361891;

  public static final int notification_template_media;

  public static final int notification_template_media_custom;

  public static final int notification_template_part_chronometer = 2131361894;

  public static final int notification_template_part_time = 2131361895;

  static {
    // The order of the assignments does not matter. Each blank final is set exactly once before
    // any outside read, as the compiler requires.
    notification_template_media_custom = 2131361893;
    notification_template_media = 2131361892;
    notification_template_big_media_narrow_custom = 2131361888;
    notification_template_big_media_narrow = 2131361887;
    notification_template_big_media_custom = 2131361886;
    notification_template_big_media = 2131361885;
    notification_media_action = 2131361883;
  }
}
