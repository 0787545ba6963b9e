/*
 * Fetches the device admin result text for the given flag off the UI thread. On the UI thread it
 * then shows the text as a notification when the notify-all preference is on, and logs it to
 * MainActivity's listener while that screen is current.
 */
package tree;

import android.app.Activity;
import android.content.Context;
import android.os.AsyncTask;

import au.com.lorsaro.droidsetfree.MainActivity;
import au.com.lorsaro.droidsetfree.R;

import java.lang.ref.WeakReference;

public class ResultNotifyTask extends AsyncTask<Void, Void, String> {

    //region Member fields
    public final MainActivityHolder holder = MainActivityHolder.getInstance();
    public final WeakReference<Context> contextRef;
    public boolean flag;
    //endregion

    public ResultNotifyTask(final Context context, final boolean flag) {
        this.contextRef = new WeakReference<>(context);
        this.flag = flag;
    }

    @Override
    public String doInBackground(Void... nothing) {
        final Context context = contextRef.get();
        if (context != null) {
            return DeviceAdmin.getAdminResultText(context, flag);
        }
        // Null when the Context is gone; onPostExecute then does nothing.
        return null;
    }

    @Override
    public void onPostExecute(String message) {
        super.onPostExecute(message);

        final Context context = contextRef.get();
        if (message != null && context != null) {
            if (PrefsUtil.getBoolean(context, context.getString(R.string.code_pref_notify_all), false)) {
                PrefsUtil.showNotification(context, message);
            }

            final Activity activity = new MainActivity();
            // The screen check compares AppState.currentScreen with the simple class name of
            // MainActivity; holder.activity must be a ListenerActivity or the cast fails.
            if (AppState.currentScreen != null && AppState.currentScreen.equals(activity.getClass().getSimpleName()) && holder.activity != null) {
                final ListenerActivity listener = (ListenerActivity) holder.activity;
                listener.logMessage(message);
            }
        }
    }
}
