/*
 * Turns a screen on or off event into one status line. doInBackground asks ScreenSettings for the
 * text, and onPostExecute delivers it on the main thread. There are two independent outputs. A
 * notification depends on the notify-all preference. A log line depends on AppState.currentScreen
 * and on the activity held in MainActivityHolder.
 */
package tree;

import android.app.Activity;
import android.content.Context;
import android.os.AsyncTask;

import au.com.lorsaro.droidsetfree.MainActivity;
import au.com.lorsaro.droidsetfree.R;

import java.lang.ref.WeakReference;

/**
 * Builds the status text off the main thread, then shows a notification and/or passes the text to
 * the main screen.
 */
public class ScreenStateNotifyTask extends AsyncTask<Object, Void, Object> {
  /**
   * Held weakly so the task does not keep the context alive, which means it may be gone by
   * onPostExecute.
   */
  public final WeakReference<Context> contextRef;
  /**
   * The holder is fetched once at construction, and the activity it holds is read only in
   * onPostExecute.
   */
  public final MainActivityHolder holder = MainActivityHolder.getInstance();
  /** True when the screen was turned on (ScreenReceiver), false when it was turned off. */
  public boolean screenOn;

  public ScreenStateNotifyTask(Context context, boolean screenOn) {
    this.contextRef = new WeakReference<>(context);
    this.screenOn = screenOn;
  }

  @Override
  public Object doInBackground(Object... params) {
    Context context = contextRef.get();

    if (context != null) {
      return ScreenSettings.getDeviceAdminScreenState(context, screenOn);
    }

    return null;
  }

  @Override
  public void onPostExecute(Object result) {
    // Expects doInBackground to have produced a String or null.
    String text = (String) result;
    super.onPostExecute(text);

    Context context = contextRef.get();

    // A null text means the context was gone in the background or no text was built, so neither
    // output happens.
    if (text == null || context == null) {
      return;
    }

    if (PrefsUtil.getBoolean(context, context.getString(R.string.code_pref_notify_all), false)) {
      PrefsUtil.showNotification(context, text);
    }

    new MainActivity();

    // if the main activity is showing, pass the text to it
    String simpleName = AppState.currentScreen;

    // Only when the current activity's name matches MainActivity. The held activity must then be a
    // ListenerActivity.
    if (simpleName != null && simpleName.equals(MainActivity.class.getSimpleName())) {
      // A null activity drops only the log line, because the notification above has already been
      // shown.
      Activity activity = holder.activity;
      if (activity != null) {
        ((ListenerActivity) activity).logMessage(text);
      }
    }
  }
}
