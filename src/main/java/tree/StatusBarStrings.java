package tree;

/**
 * Status bar notification resource ids.
 */
@SuppressWarnings({"unused", "WeakerAccess"})
public final class StatusBarStrings {
    // Must equal the generated resource id of the build it ships with.
    public static final int status_bar_notification_info_overflow = 2131558918;
}
