/*
 * Handles a tap on a group header of the device list. It reads the list from DeviceActivity,
 * collapses groups and stores the resulting selection as the default group. Unless the tap closed
 * the group, it then opens the tapped one.
 */
package tree;

import android.view.View;
import android.widget.ExpandableListView;

import au.com.lorsaro.droidsetfree.DeviceActivity;

/**
 * Device list groups work as an accordion: the clicked group toggles and every other group is
 * collapsed. The open group is remembered as the default group; -2 marks no open group. The
 * mobile network group (2) opens only with the phone-state permission on API levels above 22.
 */
public class GroupClickListener implements ExpandableListView.OnGroupClickListener {
    public final DeviceActivity activity;

    public GroupClickListener(DeviceActivity activity) {
        this.activity = activity;
    }

    @Override
    public boolean onGroupClick(ExpandableListView parent, View view, int pos, long id) {
        // A null list makes the tap do nothing, yet true is still returned.
        ExpandableListView list = DeviceActivity.getTopicList(activity);
        if (list != null) {
            // Read before anything collapses. For example, if pos 1 is already open, close is
            // true, every group including 1 collapses and -2 is stored.
            boolean close = list.isGroupExpanded(pos);
            for (int i = 0; i < activity.getGroupCount(); i++) {
                if (i != pos || close) {
                    list.collapseGroup(i);
                }
            }
            // Any tap ends expand-all mode, since at most one group stays open.
            DeviceActivity.setExpandAll(activity, false);
            DeviceActivity.setSelectedGroup(activity, close ? -2 : pos);
            DeviceActivity.persistDefaultGroup(activity, DeviceActivity.getSelectedGroup(activity));
            if (!close) {
                // For group 2 above API 22, expansion is handed to expandPermittedGroup with the
                // position instead of being done here.
                if (pos == 2 && ApiLevel.isAboveApi22()) {
                    DeviceActivity.expandPermittedGroup(activity, pos);
                } else {
                    list.expandGroup(pos);
                    list.setSelection(pos);
                }
            }
        }
        // The list's own expand and collapse handling never runs for group clicks.
        return true;
    }
}
