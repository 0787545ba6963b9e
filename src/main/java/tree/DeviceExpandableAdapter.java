/*
 * Feeds an ExpandableListView from two caller-owned collections. groupTitles is read by index with
 * valueAt, so its keys only set the order. childItems maps each title to a SparseArray of HTML row
 * texts, which are fetched by key with get. Headers show the plain title plus an arrow tinted for
 * the theme, and child rows render their HTML through HelpLinkMovementMethod.fromHtml. Both
 * collections are held by reference, so changes the caller makes show after the next
 * notifyDataSetChanged.
 */
package tree;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.TextView;

import au.com.lorsaro.droidsetfree.R;

import java.util.HashMap;

/**
 * Groups are found by position in groupTitles, and children by that title in childItems, so each
 * title must be a distinct key.
 */
public class DeviceExpandableAdapter extends BaseExpandableListAdapter
{
    /**
     * This map is keyed by the exact title strings in groupTitles; a title with no key makes
     * getChildrenCount report 0.
     */
    public HashMap<String, SparseArray<String>> childItems;
    /**
     * Read by index with valueAt, so its integer keys only fix the order. A null array gives
     * getGroupCount 0, but the other group methods expect it to be set.
     */
    public SparseArray<String> groupTitles;
    /**
     * Used for inflation, icon loading and reading the theme setting.
     */
    public Context context;
    
    
    public DeviceExpandableAdapter(
            Context context, 
            SparseArray<String> groupTitles, 
            HashMap<String, SparseArray<String>> childItems)
    {
        this.context = context;
        this.groupTitles = groupTitles;
        this.childItems = childItems;
    }
    
    @Override
    public Object getChild(int groupPos, int childPos)
    {
        // Assumes every group title has an entry in childItems.
        return childItems.get(groupTitles.valueAt(groupPos)).get(childPos);
    }

    @Override
    public long getChildId(int groupPos, int childPos)
    {
        // Ids are positions within the group, so child 0 of every group has id 0.
        return childPos;
    }
    
    @Override
    public View getChildView
    (
            int groupPos, 
            int childPos, 
            boolean isLastChild, 
            View rowView, 
            ViewGroup parent
    )
    {
        // Looked up by the key childPos, which matches the row position only when the child keys
        // run 0, 1, 2 without gaps.
        String childText = childItems.get(groupTitles.valueAt(groupPos)).get(childPos);
        
        // Without child text, the given view is returned as is and is neither inflated nor bound.
        if (childText != null)
        {
            // Only a null rowView is inflated. A recycled view is assumed to be the same item
            // layout with a tvListItem.
            if (rowView == null)
            {
                LayoutInflater layoutInflater = PrefsUtil.layoutInflater(context);
                // Inflated against parent without attaching, so the XML layout params apply and
                // the list adds the view itself.
                rowView = layoutInflater.inflate(
                        R.layout.activity_expandable_listview_item, 
                        parent, 
                        false
                );
            }
            
            // A recycled row is rebound to the new text every time, so no earlier text stays
            // visible.
            TextView itemView = rowView.findViewById(R.id.tvListItem);
            itemView.setText(HelpLinkMovementMethod.fromHtml(childText));
        }
        
        return rowView;
    }

    @Override
    public int getChildrenCount(int groupPos)
    {
        String groupTitle = groupTitles.valueAt(groupPos);
        
        SparseArray<String> children = childItems.get(groupTitle);
        
        // A group whose title has no child entry reports zero children.
        return childItems != null && children != null 
                ? children.size() 
                : 0;
    }

    @Override
    public Object getGroup(int groupPos)
    {
        return groupTitles.valueAt(groupPos);
    }

    @Override
    public int getGroupCount()
    {
        // A null title array means no groups.
        return groupTitles == null 
                ? 0 
                : groupTitles.size();
    }

    @Override
    public long getGroupId(int groupPosition)
    {
        return groupPosition;
    }
    
    @SuppressLint({ "InflateParams", "NewApi" })
    @Override
    public View getGroupView
    (
            int groupPos, 
            boolean isExpanded, 
            View headerView, 
            ViewGroup parent
    )
    {
        // With a null title, the given header view is returned without inflating or binding it.
        String title = groupTitles.valueAt(groupPos);
        
        if (title != null)
        {
            // The same reuse rule as child rows applies: a non-null header is assumed to contain
            // tvListHeader.
            if (headerView == null)
            {
                LayoutInflater layoutInflater = PrefsUtil.layoutInflater(context);
                // Inflated without a parent, so the root layout params from the XML are not
                // applied.
                headerView = layoutInflater.inflate(R.layout.activity_expandable_listview_header, null);
            }
            
            TextView headerTextView = headerView.findViewById(R.id.tvListHeader);
            // The title is set as plain text, unlike child rows, so any markup in a title shows
            // literally.
            headerTextView.setText(title);
            
            // Both arrows are fetched and tinted on every bind, then only one of them is attached.
            Drawable collapsedIcon = PrefsUtil.loadIcon(context, R.drawable.ic_collapse);
            Drawable expandedIcon = PrefsUtil.loadIcon(context, R.drawable.ic_expand);
            
            // The theme is read on every bind, so a theme change shows on the next redraw without
            // recreating the adapter.
            int theme = ThemeUtils.getThemeSetting(context);
            
            // Theme 0 tints the arrows white, and 1 or 2 tint them black. Any other value keeps
            // the drawables' own colours.
            if (theme == 0)// Dark theme
            {
                PrefsUtil.tintDrawable(collapsedIcon, 255.0F, 255.0F, 255.0F);
                PrefsUtil.tintDrawable(expandedIcon, 255.0F, 255.0F, 255.0F);
            }
            else if (theme == 1 || theme == 2) // Light theme
            {
                PrefsUtil.tintDrawable(collapsedIcon, 0.0F, 0.0F, 0.0F);
                PrefsUtil.tintDrawable(expandedIcon, 0.0F, 0.0F, 0.0F);
            }
            
            // ic_expand is shown while expanded, ic_collapse while collapsed.
            Drawable selectedArrow = isExpanded 
                    ? expandedIcon 
                    : collapsedIcon;
            
            // The arrow goes in the right-hand drawable slot of the header text.
            headerTextView.setCompoundDrawablesWithIntrinsicBounds(
                    null, 
                    null, 
                    selectedArrow, 
                    null
            );
        }
        
        return headerView;
    }

    @Override
    public boolean hasStableIds()
    {
        // Ids are plain positions, taken from getGroupId and getChildId.
        return true;
    }

    @Override
    public boolean isChildSelectable(int groupPos, int childPosition)
    {
        // Children are never selectable.
        return false;
    }
    
    /**
     * Unlike an expand, a collapse adds no notifyDataSetChanged call.
     */
    @Override
    public void onGroupCollapsed(int groupPosition)
    {
        super.onGroupCollapsed(groupPosition);
    }
    
    @Override
    public void onGroupExpanded(int groupPosition)
    {
        super.onGroupExpanded(groupPosition);
        
        // Rebinds all rows after an expand so the headers redraw their arrows.
        notifyDataSetChanged();
    }
}
