/*
 * Six layout ids held as compile-time constants. Each equals the field of the same name in
 * MediaNotificationLayoutIds, so a change to one must be made in both.
 */
package tree;

/**
 * Notification resource ids.
 */
@SuppressWarnings({"unused", "WeakerAccess"})
public final class NotificationLayoutIds {
    // These values must equal the generated resource ids of the build they ship with.
    public static final int notification_template_custom_big = 2131361889;
    public static final int notification_template_icon_group = 2131361890;
    public static final int notification_template_part_chronometer = 2131361894;
    public static final int notification_template_part_time = 2131361895;
    public static final int notification_action = 2131361881;
    public static final int notification_action_tombstone = 2131361882;
}
