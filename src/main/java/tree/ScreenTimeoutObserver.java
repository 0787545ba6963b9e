/*
 * Watches the system screen-off timeout setting through the content resolver between
 * registerObserver and unregisterObserver calls; on a change it does only what the base
 * ContentObserver does.
 */
package tree;

import android.content.Context;
import android.database.ContentObserver;
import android.os.Handler;
import android.provider.Settings;

public class ScreenTimeoutObserver extends ContentObserver {
    public Context context;

    public ScreenTimeoutObserver(Handler handler, Context context) {
        super(handler);
        this.context = context;
    }

    public void registerObserver(final Context context) {
        if (context != null) {
            // Passing false for notifyForDescendants limits callbacks to this exact setting URI; a
            // null context skips registration silently.
            context.getContentResolver().registerContentObserver(Settings.System.getUriFor(Settings.System.SCREEN_OFF_TIMEOUT), false, this);
        }
    }

    public void unregisterObserver(final Context context) {
        if (context != null) {
            context.getContentResolver().unregisterContentObserver(this);
        }
    }

    @Override
    public boolean deliverSelfNotifications() {
        // Returning true also delivers changes that this observer itself causes.
        return true;
    }

    @Override
    public void onChange(boolean selfChange) {
        super.onChange(selfChange);
    }
}
