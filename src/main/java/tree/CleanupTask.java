package tree;

import android.app.NotificationManager;
import android.content.Context;
import android.os.AsyncTask;

import java.lang.ref.WeakReference;

/**
 * Stops the background services, clears preferences, cancels the notification and resets state.
 * Calls DeviceAdmin.killSelf() when done.
 *
 */
public class CleanupTask extends AsyncTask<Void, Void, Void> {

    /**
     * The calling context.
     */
    public final WeakReference<Context> contextRef;

    /**
     * The class constructor.
     *
     * @param context The calling context.
     */
    public CleanupTask(final Context context) {
        // The context is held weakly so the task does not keep it alive. If it is collected before
        // the task runs, nothing is cleaned, but killSelf still runs.
        contextRef = new WeakReference<>(context);
    }

    /**
     * Begins the background task.
     *
     * @param voids The input required.
     * @return Always null.
     */
    @Override
    public Void doInBackground(final Void... voids) {
        Context context = contextRef.get();

        if (context != null) {
            ServiceLauncher.stopAudioService(context);
            ServiceLauncher.stopBluetoothService(context);
            ServiceLauncher.stopDockService(context);
            ServiceLauncher.stopFlightService(context);
            ServiceLauncher.stopGpsService(context);
            ServiceLauncher.stopLocaleService(context);
            ServiceLauncher.stopNetworkService(context);
            ServiceLauncher.stopNotificationService(context);
            ServiceLauncher.stopPersistentRemoteService(context);
            ServiceLauncher.stopPowerService(context);
            ServiceLauncher.stopProfileService(context);
            ServiceLauncher.stopScreenService(context);
            ServiceLauncher.stopScreenBrightnessService(context);
            ServiceLauncher.stopScreenTimeoutService(context);
            ServiceLauncher.stopSensorService(context);
            ServiceLauncher.stopSyncService(context);
            ServiceLauncher.stopTelephonyService(context);
            ServiceLauncher.stopTetheringService(context);
            ServiceLauncher.stopWifiService(context);

            // Preferences are cleared only after the services have been told to stop.
            PrefsUtil.clearPreferences(context);

            ((NotificationManager)context.getSystemService(Context.NOTIFICATION_SERVICE))
                    .cancel(1407);

            // State is reset after the notification is cancelled, as the last cleanup step.
            PrefsUtil.resetState(context);
        }

        return null;
    }

    /**
     * Calls DeviceAdmin.killSelf() when the task finishes.
     *
     * @param aVoid The void input.
     */
    @Override
    public void onPostExecute(final Void aVoid) {
        super.onPostExecute(aVoid);
        // This runs on the UI thread after doInBackground, whether or not the context was still
        // available.
        DeviceAdmin.killSelf();
    }
}
