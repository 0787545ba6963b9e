/*
 * Updates the mobile data state on a worker thread, then either warns that the function is
 * unsupported or asks the main screen to refresh. A failure in the background phase reaches the
 * main-thread phase only through the shared AppState.networkFailed flag.
 */
package tree;

import android.app.Activity;
import android.content.Context;
import android.os.AsyncTask;

import au.com.lorsaro.droidsetfree.MainActivity;
import au.com.lorsaro.droidsetfree.R;

import java.lang.ref.WeakReference;

public class NetworkActivationTask extends AsyncTask<Object, Void, Object> {
    /**
     * Captured when the task is constructed; the activity itself is read from the holder later, at
     * post-execute time.
     */
    public final MainActivityHolder mainActivityHolder = MainActivityHolder.getInstance();
    public final WeakReference<Context> contextRef;

    public NetworkActivationTask(final Context context) {
        this.contextRef = new WeakReference<>(context);
    }

    @Override
    public Object doInBackground(Object[] params) {
        final Context context = contextRef.get();
        if (context != null) {
            try {
                // With && binding tighter than ||, this reads as rooted on an API above 20, or any
                // API up to 20; other devices get the data roaming settings screen instead.
                if (ApiLevel.isAboveApi20() && RootShell.isRooted() || ApiLevel.isAtMostApi20()) {
                    if (TelephonyUtil.isMobileConnected(context)) {
                        TelephonyUtil.updateMobileDataState(context);
                    }
                } else {
                    SettingsIntents.openDataRoamingSettings(context);
                }
            } catch (final Exception e) {
                // Set before logging so that post-execute shows the unsupported dialog.
                AppState.networkFailed = true;

                TextHelper.appendErrorAndLog(new StringBuilder(), "Exception: ", e, "NetworkActivationTask");
            }
        }

        return null;
    }

    @Override
    public void onPostExecute(final Object result) {
        super.onPostExecute(result);

        final Context context = contextRef.get();
        if (context != null) {
            if (AppState.networkFailed) {
                // Cleared at once so that a later run which succeeds does not repeat the warning.
                AppState.networkFailed = false;

                DialogUtils.showOkDialog(context, null, HelpLinkMovementMethod.fromHtml(context.getString(R.string.msg_unsupport_function) + " " + context.getString(R.string.h_more)), () -> {
                    // Do nothing...
                });
            } else {
                // Refresh if in main activity
                new MainActivity();
                // Views are refreshed only when MainActivity is current. The cast assumes the held
                // activity implements ListenerActivity.
                if (AppState.currentScreen != null && AppState.currentScreen.equals(MainActivity.class.getSimpleName())) {
                    final Activity activity = mainActivityHolder.activity;
                    if (activity != null) {
                        ((ListenerActivity) activity).onNetworkChanged();
                    }
                }
            }
        }
    }
}
