/*
 * Click handler that closes the CheckActivity when the clicked view is its OK button; clicks on
 * any other view are ignored.
 */
package tree;

import android.view.View;

import au.com.lorsaro.droidsetfree.CheckActivity;

public class CheckCloseListener implements View.OnClickListener {
    public final CheckActivity activity;

    public CheckCloseListener(final CheckActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        if (view == CheckActivity.getOkButton(activity)) {
            activity.finish();
        }
    }
}
