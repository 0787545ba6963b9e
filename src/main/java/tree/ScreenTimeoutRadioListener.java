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
        // While rb0 is selected, OK is always disabled whatever was clicked.
        if (ScreenTimeoutActivity.getSelectedId(activity) == R.id.rb0) {
            ScreenTimeoutActivity.setOkEnabledFor(activity, false);
        } else {
            // While AppState.radioEnabled is false, the stored selection is left untouched and OK
            // stays disabled.
            if (AppState.radioEnabled) {
                ScreenTimeoutActivity.setSelectedId(activity, checkedId);
                AppState.selectedIndex = ScreenTimeoutActivity.selectedIndexOf(activity);
                ScreenTimeoutActivity.checkSelectionChanged(activity);
                // The result of this call alone decides whether OK is enabled.
                ScreenTimeoutActivity.setOkEnabledFor(activity, ScreenTimeoutActivity.checkSelectionChanged(activity));
            } else {
                ScreenTimeoutActivity.setOkEnabledFor(activity, false);
            }
        }
    }
}
