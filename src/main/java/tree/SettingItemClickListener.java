/*
 * Maps item clicks in a SettingActivity's list to actions by position: the first row opens the
 * setting screen and the second runs the setting action, both for the activity's pending setting.
 * Any other position does nothing.
 */
package tree;

import android.view.View;
import android.widget.AdapterView;

import au.com.lorsaro.droidsetfree.SettingActivity;

public class SettingItemClickListener implements AdapterView.OnItemClickListener {
    public final SettingActivity activity;

    public SettingItemClickListener(SettingActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view,
                            int position, long id) {
        if (position == 0) {
            SettingActivity.openSettingScreen(activity, SettingActivity.getPendingSetting(activity));
        } else if (position == 1) {
            SettingActivity.runSettingAction(activity, SettingActivity.getPendingSetting(activity));
        }
    }
}
