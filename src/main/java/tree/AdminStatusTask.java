/*
 * Runs DeviceAdmin.getAdminResultText on a worker thread with the caller's two flags. Back on the
 * main thread, it posts the text as a notification when notify-all is set. It also appends the
 * text to the log of the activity held by MainActivityHolder when AppState.currentScreen names
 * MainActivity. A null result, from a collected context or from the lookup itself, skips both.
 */
package tree;

import android.app.Activity;
import android.content.Context;
import android.os.AsyncTask;

import au.com.lorsaro.droidsetfree.MainActivity;
import au.com.lorsaro.droidsetfree.R;

import java.lang.ref.WeakReference;

/**
 * Fetches the screen lock status off the main thread and hands it to the main screen, but only if
 * that screen is showing when the task finishes.
 */
@SuppressWarnings({"CanBeFinal"})
public class AdminStatusTask extends AsyncTask<Void, Void, String> {

    // Held weakly so a pending task does not keep the context alive. Once it is collected, no
    // status is fetched and onPostExecute does nothing.
    public final WeakReference<Context> contextRef;
    // This is a shared singleton whose activity is read only when the task finishes, so the
    // activity current at that moment receives the message, not the one current at creation.
    public final MainActivityHolder holder = MainActivityHolder.getInstance();
    // Both flags are passed straight through to getAdminResultText.
    public boolean forceRefresh;
    public boolean showResult;

    public AdminStatusTask(Context contextParam, boolean showResultParam, boolean forceRefreshParam) {

        contextRef  = new WeakReference<>(contextParam);
        showResult  = showResultParam;
        forceRefresh= forceRefreshParam;
    }

    @Override
    public String doInBackground(Void... unused) {

        String result = null;

        Context context = contextRef.get();

        if (context != null) {
            // This runs on the worker thread, so the lookup can block without stalling the UI.
            result = DeviceAdmin.getAdminResultText(context, showResult, forceRefresh);
        }

        return result;
    }

    @Override
    public void onPostExecute(String result) {

        super.onPostExecute(result);

        Context context = contextRef.get();

        // The context is read again here because it may have been collected while the lookup ran.
        if (result != null
        &&  context != null) {

            if (PrefsUtil.getBoolean(context, context.getString(R.string.code_pref_notify_all),
                    false)) {
                PrefsUtil.showNotification(context, result);
            }

            // This instance is built only to read its simple class name for the comparison with
            // AppState.currentScreen.
            MainActivity mainActivity = new MainActivity();

            if (AppState.currentScreen != null
            &&  AppState.currentScreen.equals(mainActivity.getClass().getSimpleName())) {

                Activity activity = holder.activity;

                // The held activity must implement ListenerActivity, or this cast throws.
                if (activity != null) {
                    ((ListenerActivity)activity).logMessage(result);
                }
            }
        }
    }
}
