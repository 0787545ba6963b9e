package tree;

import android.widget.RadioGroup;

import au.com.lorsaro.droidsetfree.R;
import au.com.lorsaro.droidsetfree.ScreenTimeoutActivity;

/** Handles a radio button click. */
public class ScreenTimeoutRadioListener implements RadioGroup.OnCheckedChangeListener {
    public final ScreenTimeoutActivity activity;

    public ScreenTimeoutRadioListener(final ScreenTimeoutActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onCheckedChanged(final RadioGroup group, final int checkedId) {
        // Checking rb0, the current value that is not one of the listed ones, disables OK.
        if (checkedId == R.id.rb0) {
            ScreenTimeoutActivity.setOkEnabled(activity, false);
        } else {
            // While the window has no focus, the stored selection is left untouched and OK stays
            // disabled.
            if (AppState.windowFocused) {
                ScreenTimeoutActivity.setSelectedId(activity, checkedId);
                AppState.pendingSelection = ScreenTimeoutActivity.selectedIndexOf(activity);
                ScreenTimeoutActivity.hasSelectionChanged(activity);
                // The result of this call alone decides whether OK is enabled.
                ScreenTimeoutActivity.setOkEnabled(activity, ScreenTimeoutActivity.hasSelectionChanged(activity));
            } else {
                ScreenTimeoutActivity.setOkEnabled(activity, false);
            }
        }
    }
}
