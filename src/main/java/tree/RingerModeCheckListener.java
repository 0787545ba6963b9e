package tree;

import android.widget.RadioGroup;

import au.com.lorsaro.droidsetfree.RingerModeActivity;

/**
 * Check listener for the ringer mode radio group.
 */
public class RingerModeCheckListener implements RadioGroup.OnCheckedChangeListener {
    // Reference to the owning activity
    public final RingerModeActivity activity;

    // <editor-fold defaultstate="collapsed" desc="RingerModeCheckListener">

    /**
     * Create a check listener
     *
     * @param activity The owning activity
     */
    public RingerModeCheckListener(final RingerModeActivity activity) {
        this.activity = activity;
    }

    // </editor-fold>

    // <editor-fold defaultstate="collapsed" desc="onCheckedChanged">

    /**
     * Process change in check state
     *
     * @param group     The button group
     * @param checkedId The button id
     */
    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId)
    {
        // When ringer changes are allowed, the checked mode is applied first, so the data activity
        // and data state snapshot into AppState reflects the state after that change. The display
        // is then refreshed from the same state.
        if (AppState.canChangeRingerMode) {
            // The checked button becomes the current choice; OK is enabled while it differs from
            // the original.
            RingerModeActivity.setCheckedButtonId(activity, checkedId);
            AppState.currentValue = RingerModeActivity.accessGetSelectedIndex(activity);
            RingerModeActivity.accessSetOkEnabled(activity, RingerModeActivity.accessHasChanged(activity));
            // Save data activity and data state
            AppState.dataActivityState = activity.getDataActivityState();
            AppState.dataState = activity.getDataState();
            activity.updateDataState(activity.getDataState());
        } else {
            // Otherwise the checked id is ignored and mobile data is switched off.
            activity.setMobileDataEnabled(false);
        }
    }

    // </editor-fold>
}
