/*
 * Handles a tap on a settings group header. A single pass over all groups collapses the others and
 * toggles the tapped one. Expand-all mode is then cleared, the selection saved and the options
 * menu rebuilt.
 */
package tree;

import android.view.View;
import android.widget.ExpandableListView;

import au.com.lorsaro.droidsetfree.PreferencesActivity;

/**
 * Works as an accordion like the help list: the clicked group toggles and every other group is
 * collapsed. The open group is saved as the default group; -2 marks no open group.
 */
public class PreferencesGroupClickListener implements ExpandableListView.OnGroupClickListener {
    public final PreferencesActivity activity;

    public PreferencesGroupClickListener(PreferencesActivity activity) {
        this.activity = activity;
    }

    @Override
    public boolean onGroupClick(ExpandableListView parent, View view, int pos, long id) {
        ExpandableListView list = PreferencesActivity.getTopicList(activity);
        if (list != null) {
            for (int i = 0; i < activity.getGroupCount(); i++) {
                if (i != pos) {
                    list.collapseGroup(i);
                } else if (list.isGroupExpanded(i) && PreferencesActivity.getSelectedGroup(activity) == pos) {
                    list.collapseGroup(i);
                    PreferencesActivity.setSelectedGroup(activity, -2);
                } else {
                    list.expandGroup(i);
                    list.setSelection(i);
                    PreferencesActivity.setSelectedGroup(activity, pos);
                }
            }
            PreferencesActivity.setAllExpanded(activity, false);
            // Saves the selection just set, so -2 is stored when the tap closed the group.
            PreferencesActivity.saveDefaultGroup(activity, PreferencesActivity.getSelectedGroup(activity));
            // Rebuilds the options menu so that it is prepared again from the new expansion state.
            activity.invalidateOptionsMenu();
        }
        // The list's own expand and collapse handling never runs for group clicks.
        return true;
    }
}
