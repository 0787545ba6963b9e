package tree;

import android.annotation.SuppressLint;
import android.view.View;
import android.widget.ExpandableListView;

import au.com.lorsaro.droidsetfree.HelpActivity;

/**
 * Works as an accordion: the clicked group toggles and every other index in the loop is collapsed.
 */
public class HelpGroupClickListener implements ExpandableListView.OnGroupClickListener
{
    public final HelpActivity activity;

        
    public HelpGroupClickListener(HelpActivity activity)
    {
        this.activity = activity;
    }    
        
    
    @Override
    @SuppressLint("NewApi")
    public boolean onGroupClick(ExpandableListView parent, View view, int pos, long id)
    {
        if (HelpActivity.getTopicList(activity) != null)
        {
            int count = parent.getExpandableListAdapter().getGroupCount();

            int i = 0;
            
            while (i < count)
            {
                if (i == pos)
                {
                    // A single group is open now, so not all groups are expanded.
                    HelpActivity.setAllExpanded(activity, false);
                    
                    // A group closes only when it is expanded and also recorded as selected.
                    // Otherwise it is expanded, even if already open. -2 below marks no open
                    // group.
                    if
                    (
                            HelpActivity.getTopicList(activity).isGroupExpanded(i) 
                            && 
                            HelpActivity.getSelectedGroup(activity) == pos
                    )
                    {
                        // Group is open. Close it.
                        HelpActivity.getTopicList(activity).collapseGroup(i);
                        
                        // No group is open.
                        HelpActivity.setSelectedGroup(activity, -2);
                    }
                    else
                    {
                        // Group is closed. Open it.
                        HelpActivity.getTopicList(activity).expandGroup(i);
                        
                        // Scroll the expandable listview to show the opened group.
                        HelpActivity.getTopicList(activity).setSelection(i);
                        
                        // Keep track of which group is open.
                        HelpActivity.setSelectedGroup(activity, pos);
                    }
                }
                else
                {
                    HelpActivity.getTopicList(activity).collapseGroup(i);
                }

                i++;
            }
            
            // The selection as it stands after the loop is saved, then the menu is refreshed from it.
            HelpActivity.saveDefaultGroup
            (
                    activity, 
                    HelpActivity.getSelectedGroup(activity)
            );

            
            activity.invalidateOptionsMenu();
        }
        
        // Always true, so the list's own expand and collapse handling never runs for group clicks.
        return true;
    }
}
