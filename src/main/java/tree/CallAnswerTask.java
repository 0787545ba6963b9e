/*
 * Answers an incoming call automatically after a delay when auto-answer is enabled and
 * LocalContactDb finds the caller's number with permission. The background step checks the
 * settings and schedules the answer on the main thread. Any failure sets hasError, and
 * onPostExecute turns that flag into an OK dialog saying the function is unsupported, then clears
 * the flag.
 */
package tree;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Looper;

import au.com.lorsaro.droidsetfree.R;

import java.lang.ref.WeakReference;

public class CallAnswerTask extends AsyncTask<Void, Void, Void> {
    //region Member fields
    public final WeakReference<Context> contextRef;
    public final LocalContactDb contactDb = new LocalContactDb();
    public String number;
    /**
     * Set by either failure path and reset to false once the dialog is shown, so one error gives
     * one dialog.
     */
    public boolean hasError = false;
    //endregion

    public CallAnswerTask(final Context context, final String number) {
        this.contextRef = new WeakReference<>(context);
        this.number = number;
    }

    @Override
    public Void doInBackground(Void... nothing) {
        final Context context = contextRef.get();
        if (context != null) {
            try {
                if (AutoAnswerManager.isAutoAnswerCallEnabled(context)) {
                    if (contactDb.hasPhoneNumberWithPermission(context, number)) {
                        // The timer setting maps to a delay: 0 gives 2000 ms, 1 gives 5000 ms and
                        // 2 gives 10000 ms; any other value yields -1, and the call is not
                        // answered.
                        final int interval = AutoAnswerManager.getAutoAnswerTimer(context);
                        final int delay;
                        if (interval == 0) {
                            delay = 2000;
                        } else if (interval == 1) {
                            delay = 5000;
                        } else if (interval == 2) {
                            delay = 10000;
                        } else {
                            delay = -1;
                        }

                        if (delay != -1) {
                            // doInBackground runs on a worker thread, so the answer is posted to
                            // the main looper; the task returns long before the delay ends, e.g.
                            // 5000 ms later for setting 1.
                            final Handler handler = new Handler(Looper.getMainLooper());
                            handler.postDelayed(() -> {
                                try {
                                    AutoAnswerManager.answerIncomingCall(context);
                                } catch (final Exception e) {
                                    hasError = true;
                                    TextHelper.appendErrorAndLog(new StringBuilder(), "Exception: ", e, "CallAnswerTask");
                                    // onPostExecute has already run, so the error is shown here.
                                    onPostExecute(null);
                                }
                            }, delay);

                        }
                    }
                }
            } catch (final Exception e) {
                hasError = true;
                TextHelper.appendErrorAndLog(new StringBuilder(), "Exception: ", e, "CallAnswerTask");
            }
        }
        return null;
    }

    @Override
    public void onPostExecute(Void nothing) {
        super.onPostExecute(nothing);

        final Context context = contextRef.get();
        // Shows nothing when no error occurred or when the Context has been collected.
        if (hasError && context != null) {
            hasError = false;

            final StringBuilder builder = new StringBuilder();
            builder.append(context.getString(R.string.msg_unsupport_function));

            final EmptyRunnable ref = new EmptyRunnable(this);
            DialogUtils.showOkDialog(context, null,
                    HelpLinkMovementMethod.fromHtml(builder.toString()),
                    ref);
        }
    }
}
