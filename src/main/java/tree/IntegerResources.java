/*
 * Two int constants named after resources that code reads by name as compile-time constants.
 */
package tree;

/**
 * Integer resource ids. Each value must equal the id in the packaged resource table.
 */
public final class IntegerResources {
    public static final int cancel_button_image_alpha = 2131296258;
    public static final int status_bar_notification_info_maxnum = 2131296262;
}
