/*
 * Turns three system broadcasts into background tasks through AsyncTaskHelper. Screen on and
 * screen off share one task type and differ only in the boolean it gets. Orientation is tracked in
 * AppState.orientation, so repeated configuration broadcasts with an unchanged orientation start
 * no task.
 */
package tree;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Registered by ScreenService. Screen on and off are reported by a ScreenStateNotifyTask; a configuration
 * change that turns the device to the other orientation is reported by a ScreenTask.
 */
public class ScreenReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        final String action = intent.getAction();
        if (Intent.ACTION_SCREEN_ON.equals(action) || Intent.ACTION_SCREEN_OFF.equals(action)) {
            // The flag is true only for ACTION_SCREEN_ON, so ACTION_SCREEN_OFF passes false.
            AsyncTaskHelper.executeTask(new ScreenStateNotifyTask(context, Intent.ACTION_SCREEN_ON.equals(action)));
        } else if (Intent.ACTION_CONFIGURATION_CHANGED.equals(action)) {
            // AppState.orientation holds whether the last reported orientation was portrait;
            // other configuration changes (language, font size) are not reported.
            final boolean portrait = ScreenSettings.isPortrait(context);
            if (portrait != AppState.orientation) {
                // The flag is stored before the task starts, so a second broadcast for the same
                // orientation is skipped even while the first task is still running.
                AppState.orientation = portrait;
                // AppState.enabled becomes ScreenTask's internal flag, which chooses the wording
                // of its text.
                AsyncTaskHelper.executeTask(new ScreenTask(context, AppState.enabled));
            }
        }
    }
}
