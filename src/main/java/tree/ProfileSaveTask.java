/*
 * Saves a profile in the background. Back on the UI thread, it can notify the user and also log
 * the returned message to the main screen if that screen is showing. A null result, or a context
 * that has been collected, skips all of this.
 */
package tree;

import android.app.Activity;
import android.content.Context;
import android.os.AsyncTask;

import au.com.lorsaro.droidsetfree.MainActivity;
import au.com.lorsaro.droidsetfree.R;

import java.lang.ref.WeakReference;

@SuppressWarnings("CanBeFinal")
public class ProfileSaveTask extends AsyncTask<Void, Void, String> {

    public final MainActivityHolder holder = MainActivityHolder.getInstance();
    public final WeakReference<Context> contextRef;
    public       int                    profileId;

    public ProfileSaveTask(Context contextParam, int profileIdParam) {

        contextRef  = new WeakReference<>(contextParam);
        profileId   = profileIdParam;
    }

    @Override
    public String doInBackground(Void... unused) {

        Context context = contextRef.get();

        // The text returned by PrefsUtil.saveProfile becomes the message for both the notification
        // and the log.
        return (context != null) ? PrefsUtil.saveProfile(context, profileId) : null;
    }

    @Override
    public void onPostExecute(String result) {

        super.onPostExecute(result);

        Context context = contextRef.get();

        if (result != null
        &&  context != null) {

            if (PrefsUtil.getBoolean(context, context.getString(R.string.code_pref_notify_all),
                    false)) {
                PrefsUtil.showNotification(context, result);
            }

            MainActivity mainActivity = new MainActivity();

            // The main screen counts as showing when AppState.currentScreen equals MainActivity's
            // simple class name. The activity to log to comes from the shared holder.
            if (AppState.currentScreen != null
            &&  AppState.currentScreen.equals(mainActivity.getClass().getSimpleName())) {

                Activity activity = holder.activity;

                if (activity != null) {
                    ((ListenerActivity)activity).logMessage(result);
                }
            }
        }
    }
}
