/*
 * Gathers mobile network status lines on a background thread and hands them to the notification
 * and to the main screen. doInBackground builds the lines and stores the current connection state
 * as the network toggle's previous state. onPostExecute receives that list on the UI thread. The
 * context is held only weakly, so if it has been collected the list comes back empty and nothing
 * is delivered. The main screen is reached through MainActivityHolder and cast to
 * ListenerActivity.
 */
package tree;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.support.v4.content.ContextCompat;

import au.com.lorsaro.droidsetfree.MainActivity;
import au.com.lorsaro.droidsetfree.R;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

/**
 * Background task that collects the current mobile network status lines
 * and passes them to the notification and the main screen.
 */
public class StatusTask extends AsyncTask
{
    public final WeakReference<Context> contextRef;
    /**
     * Passed to getConnectivityToggleLabel to choose the form of the third line.
     */
    public boolean includeExtra;
    public final MainActivityHolder infoSource = MainActivityHolder.getInstance();

    public StatusTask(Context context, boolean includeExtra)
    {
        this.contextRef = new WeakReference<>(context);
        this.includeExtra = includeExtra;
    }

    @SuppressLint("NewApi")
    @Override
    public Object doInBackground(Object[] objects)
    {
        // Lines are added in a fixed order: data activity, data state, the connectivity label, the
        // SIM summary when connected and allowed, the SIM state when no SIM is present, and then
        // the on/off line. While the context is available, the on/off line is therefore always
        // last.
        final ArrayList<String> statusList = new ArrayList<>();

        final Context context = this.contextRef.get();

        if (context != null)
        {
            final String activityStateLabel = TelephonyUtil.getDataActivityDescription(context);
            final String dataStateLabel = TelephonyUtil.getDataStateDescription(context);
            final String networkStateLabel = TelephonyUtil.getConnectivityToggleLabel(context, includeExtra);
            statusList.add(activityStateLabel);
            statusList.add(dataStateLabel);
            statusList.add(networkStateLabel);

            if (TelephonyUtil.isNetworkConnected(context))
            {
                // The summary is built before the permission check, but above API 22 it is added
                // only when READ_PHONE_STATE is granted.
                String simInfo = TelephonyUtil.getSimInfoSummary(context);

                if (ApiLevel.isAboveApi22())
                {
                    if (ContextCompat.checkSelfPermission(context, Manifest.permission.READ_PHONE_STATE)
                            == PackageManager.PERMISSION_GRANTED)
                    {
                        statusList.add(simInfo);
                    }
                }

                else
                {
                    statusList.add(simInfo);
                }
            }

            if (TelephonyUtil.isSimAbsent(context))
            {
                final String simStateLabel = TelephonyUtil.getSimStateDescription(context);
                statusList.add(simStateLabel);
            }

            if (TelephonyUtil.isNetworkConnected(context))
            {
                statusList.add(context.getString(R.string.mobile_network_state_on));
            }

            else
            {
                statusList.add(context.getString(R.string.mobile_network_state_off));
            }

            // Set default previous network state for next toggle
            if (!AppState.networkToggling)
                PrefsUtil.putBoolean(context,
                        context.getString(R.string.code_network_previous_state),
                        TelephonyUtil.isNetworkConnected(context));
        }

        return statusList;
    }

    @Override
    public void onPostExecute(Object o)
    {
        final ArrayList<String> statusList = (ArrayList<String>) o;
        super.onPostExecute(statusList);
        final Context context = this.contextRef.get();

        // A null or empty list, or a context collected since doInBackground, ends the method here
        // with nothing shown.
        if (statusList != null && !statusList.isEmpty() && context != null)
        {
            // This instance is used only to get MainActivity's simple name, which is compared with
            // AppState.currentScreen.
            final MainActivity mainActivity = new MainActivity();

            for (int i = 0; i < statusList.size(); i++)
            {
                // Only the last line goes to the notification
                if ((statusList.size() - i) == 1)
                {
                    // The line is sent only when the notify-all preference is on; an unset
                    // preference counts as false.
                    if (PrefsUtil.getBoolean(context, context.getString(R.string.code_pref_notify_all), false))
                    {
                        PrefsUtil.showNotification(context, statusList.get(i));
                    }
                }

                // Pass each line to the main screen while it is shown
                if (AppState.currentScreen != null &&
                        AppState.currentScreen.equals(mainActivity.getClass().getSimpleName()))
                {
                    if (this.infoSource.activity != null)
                    {
                        ListenerActivity listenerActivity = (ListenerActivity) this.infoSource.activity;
                        listenerActivity.logMessage(statusList.get(i));
                    }
                }
            }

            // Cleared after delivery. The toggle refresh below runs once for the whole batch,
            // after every line has been passed on.
            statusList.clear();

            if (AppState.currentScreen != null && AppState.currentScreen.equals(mainActivity.getClass().getSimpleName()))
            {
                if (this.infoSource.activity != null)
                {
                    ListenerActivity listenerActivity = (ListenerActivity) this.infoSource.activity;
                    listenerActivity.onNetworkChanged();
                }
            }
        }
    }
}
