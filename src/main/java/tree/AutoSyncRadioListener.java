/*
 * Keeps the auto-sync screen's OK button in step with its radio group: on each change it stores
 * the selected index in shared AppState and enables OK only while the activity reports a change.
 */
package tree;

import android.widget.RadioGroup;

import au.com.lorsaro.droidsetfree.AutoSyncActivity;

/** Handles a radio button click. */
public class AutoSyncRadioListener implements RadioGroup.OnCheckedChangeListener {
    public final AutoSyncActivity activity;

    public AutoSyncRadioListener(final AutoSyncActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onCheckedChanged(final RadioGroup group, final int checkedId) {
        AppState.currentSelection = AutoSyncActivity.getSelectedIndex(activity);
        AutoSyncActivity.setOkEnabled(activity, AutoSyncActivity.isDirty(activity));
    }
}
