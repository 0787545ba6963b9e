/*
 * On every focus change, whether focus is gained or lost, queues showing the keyboard for the
 * crash report comment input.
 */
package tree;

import android.view.View;

import au.com.lorsaro.droidsetfree.CrashReportActivity;

public class CrashReportFocusListener implements View.OnFocusChangeListener {
    public final CrashReportActivity activity;

    public CrashReportFocusListener(final CrashReportActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onFocusChange(View view, boolean hasFocus) {
        // The post runs the request on the UI thread after the current focus event completes.
        CrashReportActivity.getCommentInput(activity).post(() -> KeyboardUtils.showKeyboard(activity, CrashReportActivity.getCommentInput(activity)));
    }
}
