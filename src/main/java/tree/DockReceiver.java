/*
 * Turns each real dock change into one localized text and sends it to two optional targets: the
 * status notification and the held main activity's log. Both conditions are read on every
 * broadcast, so neither is cached.
 */
package tree;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import au.com.lorsaro.droidsetfree.MainActivity;
import au.com.lorsaro.droidsetfree.R;

/**
 * Registered by DockService. Reports docking and undocking: as the status notification when the
 * notify-all preference is on, and in the main screen's log while that screen is current.
 */
public class DockReceiver extends BroadcastReceiver {

    public final MainActivityHolder holder = MainActivityHolder.getInstance();

    @Override
    public void onReceive(Context context, Intent intent) {
        // The dock event is sticky: the copy replayed at registration is no change.
        if (Intent.ACTION_DOCK_EVENT.equals(intent.getAction()) && !isInitialStickyBroadcast()) {
            // A missing state extra counts as undocked. Every other state, whatever the dock type,
            // yields the docked text.
            final int state = intent.getIntExtra(Intent.EXTRA_DOCK_STATE, Intent.EXTRA_DOCK_STATE_UNDOCKED);
            final String text = context.getString(state == Intent.EXTRA_DOCK_STATE_UNDOCKED ? R.string.dock_state_undocked : R.string.dock_state_docked);

            if (PrefsUtil.getBoolean(context, context.getString(R.string.code_pref_notify_all), false)) {
                PrefsUtil.showNotification(context, text);
            }
            // The held activity must implement ListenerActivity, or this cast throws.
            if (AppState.currentScreen != null && AppState.currentScreen.equals(MainActivity.class.getSimpleName()) && holder.activity != null) {
                ((ListenerActivity) holder.activity).logMessage(text);
            }
        }
    }
}
