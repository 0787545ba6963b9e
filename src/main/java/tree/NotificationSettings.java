package tree;

import android.content.Context;

import au.com.lorsaro.droidsetfree.R;

/** Notification preference helpers. */
public final class NotificationSettings {

    static {
        ClassNames.getSimpleClassName(NotificationSettings.class);
    }

    /**
     * Only types 1 and 2 enable auto-cancel. Unset (0), 3 and above do not.
     */
    public static boolean isAutoCancelEnabled(final Context context) {
        final int type = PrefsUtil.getInt(context, context.getString(R.string.code_pref_notify_normal_auto_cancel), 0);
        return type > 0 && type < 3;
    }
}
