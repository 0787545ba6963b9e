/*
 * Holds view and tag identifiers as public static final int compile-time constants, which Java
 * copies into each class that reads them, so a changed value only takes effect after those readers
 * are recompiled.
 */
package tree;

/**
 * Fields appear in alphabetical order of name, and in this listing each value is larger than the
 * one before it, with gaps between many neighbours.
 */
public final class IdResources {
    public static final int action0 = 2131230726;
    public static final int action_container = 2131230734;
    public static final int action_divider = 2131230736;
    public static final int action_image = 2131230737;
    public static final int action_text = 2131230743;
    public static final int actions = 2131230744;
    public static final int async = 2131230750;
    public static final int blocking = 2131230752;
    public static final int cancel_action = 2131230787;
    public static final int chronometer = 2131230811;
    public static final int end_padder = 2131230825;
    public static final int forever = 2131230832;
    public static final int icon = 2131230855;
    public static final int icon_group = 2131230856;
    public static final int info = 2131230859;
    public static final int italic = 2131230860;
    public static final int line1 = 2131230886;
    public static final int line3 = 2131230887;
    public static final int media_actions = 2131230894;
    public static final int normal = 2131230915;
    public static final int notification_background = 2131230916;
    public static final int notification_main_column = 2131230917;
    public static final int notification_main_column_container = 2131230918;
    public static final int right_icon = 2131230937;
    public static final int right_side = 2131230938;
    public static final int status_bar_latest_event_content = 2131231008;
    /**
     * The three tag_ constants sit at consecutive values, as do the three notification_ entries
     * and the text and text2 pair.
     */
    public static final int tag_transition_group = 2131231014;
    public static final int tag_unhandled_key_event_manager = 2131231015;
    public static final int tag_unhandled_key_listeners = 2131231016;
    public static final int text = 2131231021;
    public static final int text2 = 2131231022;
    public static final int time = 2131231025;
    /**
     * title holds the largest value in the list.
     */
    public static final int title = 2131231026;
}
