/*
 * Handles clicks on the about screen. A click on the screen's OK button clears the activity
 * tracker and then finishes the activity. Clicks on any other view do nothing.
 */
package tree;

import android.view.View;

import au.com.lorsaro.droidsetfree.AboutActivity;

public class AboutActivityClickListener implements View.OnClickListener {
    public final AboutActivity activity;

    public AboutActivityClickListener(AboutActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        if (v == AboutActivity.getOkButton(activity)) {
            AboutActivity.getActivityTracker(activity).clear();
            activity.finish();
        }
    }
}
