package tree;

import android.content.Context;

import au.com.lorsaro.droidsetfree.R;

/** Notification preference helpers. */
public final class NotificationSettings {

    static {
        ClassNames.getSimpleClassName(NotificationSettings.class);
    }

    /**
     * Types 1 to 3 (10, 15 and 30 seconds) enable auto-cancel. Unset (0) does not.
     */
    public static boolean isAutoCancelEnabled(final Context context) {
        final int type = PrefsUtil.getInt(context, context.getString(R.string.code_pref_notify_normal_auto_cancel), 0);
        return type > 0 && type < 4;
    }
}
