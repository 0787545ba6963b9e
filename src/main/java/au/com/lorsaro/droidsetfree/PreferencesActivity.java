/*
 * Shows a settings screen as an expandable list of four titled groups and remembers which group
 * was last opened. One stored int under the code_pref_default key holds a group index from 0 to 3,
 * or -1 for all expanded and -2 for all collapsed. onCreate reads it to restore the list, the
 * options menu rewrites it through selectGroup or the expand/collapse toggle, and onStop saves
 * selectedGroup back. Static accessors expose fields and helpers to other classes.
 */
package au.com.lorsaro.droidsetfree;

import android.content.res.Configuration;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.Spanned;
import android.util.SparseArray;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.widget.ExpandableListView;
import android.widget.TextView;

import tree.ActivityRestarter;
import tree.ActivityState;
import tree.AppState;
import tree.BaseCompatActivity;
import tree.HelpLinkMovementMethod;
import tree.PreferencesGroupClickListener;
import tree.PrefsUtil;
import tree.SettingsAdapter;

public class PreferencesActivity extends BaseCompatActivity
{
    /**
     * Shared singleton whose activity field points at this screen while it lives; it is released
     * on back and on destroy.
     */
    public final ActivityState controller = ActivityState.getInstance();
    public final ActivityRestarter configHelper = new ActivityRestarter();

    public SettingsAdapter adapter;
    /**
     * Maps group position to title; onCreate fills keys 0 to 3 before the adapter is built from
     * it.
     */
    public SparseArray<String> groupTitles = new SparseArray<>();

    /**
     * Drives applyExpandState and the toolbar icon; the menu toggle flips it.
     */
    public boolean allExpanded = false;
    /**
     * Mirrors the stored value: a group index 0 to 3, or -1 for all expanded and -2 for all
     * collapsed.
     */
    public int selectedGroup = 0;
    
    public ExpandableListView topicList;

    public ExpandableListView.OnGroupClickListener groupClickListener = new PreferencesGroupClickListener(this);

    @Override
    public int getLayoutResId()
    {
        return R.layout.activity_preferences;
    }
    
	@Override
	public void onBackPressed()
	{
		// Performs the same release as onDestroy, then finishes the screen directly.
		controller.releaseInstance();
		AppState.currentScreen = null;
        adapter = null;
        topicList = null;
		
		finish();
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig)
	{
		super.onConfigurationChanged(newConfig);
		// Repoints the shared controller before restartActivities runs against this instance.
		controller.activity = this;
		configHelper.restartActivities(this);
	}

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

        AppState.currentScreen = PreferencesActivity.class.getSimpleName();
        
		controller.activity = this;
		// With nothing stored the default is -1, so a first visit opens with every group expanded.
		selectedGroup = getSavedGroup();
		setActivityTitle(getString(R.string.menu_preferences));

		TextView tvMore = (TextView)findViewById(R.id.tvMore);
		// The help text takes the web link and the closing tag as format arguments; it is set only
		// when both the view and the text exist.
		Spanned moreText = HelpLinkMovementMethod.fromHtmlFormat(getString(R.string.h_pref), 
			new Object[] { getString(R.string.html_pref_web_link),
			getString(R.string.html_a_end_tag) });
		
		if(tvMore != null && moreText != null)
		{
			tvMore.setText(moreText);
			tvMore.setMovementMethod(new HelpLinkMovementMethod());
		}
		
		// The list view must be bound before setAdapter below uses it.
		bindTopicList();
		
		groupTitles.append(0, getString(R.string.pref_notify));
		groupTitles.append(1, getString(R.string.pref_theme));
		groupTitles.append(2, getString(R.string.pref_lang));
		groupTitles.append(3, getString(R.string.menu_help));
		
		initAdapter();
		topicList.setAdapter(adapter);
		
		if (getGroupCount() > 0)
		{
			// -1 means all groups expanded, -2 all collapsed
			if(getSavedGroup() == -1 || getSavedGroup() == -2 )
			{
				// For example, a stored -1 sets allExpanded to true and expands every group, and a
				// stored -2 collapses them all.
				allExpanded = (getSavedGroup() == -1 ? true : false);
				applyExpandState();
			}
			else
			{
				// A stored index such as 2 expands only that group and scrolls it into view.
				topicList.expandGroup(getSavedGroup());
				topicList.setSelection(getSavedGroup());
			}
		}

		adapter.notifyDataSetChanged();
		topicList.setOnGroupClickListener(groupClickListener);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu)
	{
		super.onCreateOptionsMenu(menu);
		
		MenuInflater inflater = getMenuInflater();
	    inflater.inflate(R.menu.menu_preferences, menu);

	    return true;
	}

	@Override
	public void onDestroy()
	{
		super.onDestroy();

		controller.releaseInstance();
        AppState.currentScreen = null;
        
        adapter = null;
        topicList = null;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item)
	{
        int id = item.getItemId();

        if (id == R.id.group_menu_app)
        {
            selectGroup(item, 0);
        }
        else if (id == R.id.group_menu_theme)
		{
            selectGroup(item, 1);
        }
        else if (id == R.id.group_menu_lang)
        {
            selectGroup(item, 2);
        }
        else if (id == R.id.group_menu_help)
        {
            selectGroup(item, 3);
        }
        else if (id == R.id.menu_expand_collapse)
        {
            // For example, from collapsed the toggle sets allExpanded to true, shows the collapse
            // icon, expands every group and stores -1.
            this.allExpanded = !allExpanded;
            updateExpandIcon(item);
            applyExpandState();
            selectedGroup = (allExpanded ? -1 : -2);
            persistGroup(selectedGroup);
        }

		// The superclass result is returned even when one of the branches above handled the item.
		return super.onOptionsItemSelected(item);
	}

	@Override
	public void onPause()
	{
		super.onPause();
	}

	@Override
	public boolean onPrepareOptionsMenu(Menu menu)
	{
        super.onPrepareOptionsMenu(menu);
        
        // Every check is cleared first, so at most the one item below stays checked.
        for(int i=0; i < menu.size(); i++)
        {
        	menu.getItem(i).setChecked(false);
        }

        // Item 0 is treated as the expand/collapse item, so group n maps to item n+1. For example,
        // a saved 2 checks item 3. A saved -1 gives 0 and a saved -2 gives -1, so nothing is
        // checked.
        int menuPosition = getSavedGroup() + 1;
        
        if(menuPosition > 0)
        {
            menu.getItem(menuPosition).setChecked(true);
        }
        
        // Item 0 gets its icon and title refreshed on every prepare so they match allExpanded.
        updateExpandIcon(menu.getItem(0));

        return true;
	}

	@Override
	public void onResume()
	{
		super.onResume();
	}

	@Override
	public void onStop()
	{
		// Saves the current choice so the next onCreate restores the same view.
		persistGroup(selectedGroup);

		super.onStop();
	}

	@Override
	public void onWindowFocusChanged(boolean hasFocus)
	{
		super.onWindowFocusChanged(hasFocus);
	}
	
	public final void bindTopicList()
	{
		topicList = (ExpandableListView)findViewById(R.id.elvTopic);
	}

	/**
	 * Does nothing before the list is bound; while expanding it also selects selectedGroup, which
	 * may still be -1 or -2 at that moment.
	 */
	public final void applyExpandState()
	{
		if(topicList != null)
		{
			int groupCount = getGroupCount();
      
	        for (int i = 0; i < groupCount; i++)
	        {
	        	if(allExpanded)
	        	{
	        		topicList.expandGroup(i);
	        		topicList.setSelectedGroup(selectedGroup);
	        	}
	        	else
	        	{
	        		topicList.collapseGroup(i);
	        	}
	        }
		}
	}
	
	public final void initAdapter()
	{
		adapter = new SettingsAdapter(this, groupTitles);
	}
	
	/**
	 * Builds the adapter lazily if needed, so the count is available before initAdapter has run.
	 */
	public final int getGroupCount()
	{
		if(adapter == null)
		{
			adapter = new SettingsAdapter(this, groupTitles);
		}

		return adapter.groupTitles.size();
	}

	/**
	 * The icon shows the action the next tap performs: collapse while expanded, expand otherwise.
	 */
	public final void updateExpandIcon(MenuItem expandItem)
	{
		Drawable newIcon = null;
		
        if(allExpanded)
        {
        	newIcon = PrefsUtil.loadIcon(this, R.drawable.ic_toolbar_collapse);
        }
        else
        {
        	newIcon = PrefsUtil.loadIcon(this, R.drawable.ic_toolbar_expand);
        }

        int theme = PrefsUtil.getInt(this, getString(R.string.code_pref_theme), 0);

        // Theme 0 or 2 tints the icon white and theme 1 tints it black; any other theme value
        // leaves the icon untinted.
        if (theme == 0 || theme == 2)
        {
            PrefsUtil.tintDrawable(newIcon, 255.0F, 255.0F, 255.0F);
        }
        else if (theme == 1)
        {
            PrefsUtil.tintDrawable(newIcon, 0.0F, 0.0F, 0.0F);
        }

        expandItem.setIcon(newIcon);
        expandItem.setTitle(allExpanded ? getString(R.string.label_collapse_all) : getString(R.string.label_expand_all));
	}
	
	public final int getSavedGroup()
	{
		return PrefsUtil.getInt(this, getString(R.string.code_pref_default), -1);
	}
	
	/**
	 * Stores the index, collapses every expanded group, then expands and scrolls to the chosen
	 * one; allExpanded is left as it was.
	 */
	public final void selectGroup(MenuItem item, int groupIndex)
	{
		item.setChecked(true);
		PrefsUtil.putInt(this, getString(R.string.code_pref_default), groupIndex);
		selectedGroup = groupIndex;
		
		if(topicList == null)
		{
			bindTopicList();
		}

		int groupCount = getGroupCount();
    
        for (int i = 0; i < groupCount; i++)
        {
        	// Only groups that are currently expanded get a collapse call.
        	if(topicList.isGroupExpanded(i))
        	{
        		topicList.collapseGroup(i);
        	}
        }
            	
        topicList.expandGroup(groupIndex);
        topicList.setSelection(groupIndex);
    }
	
	public static ExpandableListView getTopicList(PreferencesActivity activity)
	{
		return activity.topicList;
	}
	
	/**
	 * Returns the value it was given so the caller can use it inline.
	 */
	public static boolean setAllExpanded(PreferencesActivity activity, boolean allExpanded)
	{
		activity.allExpanded = allExpanded;
		return allExpanded;
	}
	
	public static int getSelectedGroup(PreferencesActivity activity)
	{
		return activity.selectedGroup;
	}
	
	public static int setSelectedGroup(PreferencesActivity activity, int selectedGroup)
	{
		activity.selectedGroup = selectedGroup;
		return selectedGroup;
	}
	
	/**
	 * Writes the same key as persistGroup but leaves selectedGroup untouched.
	 */
	public static void saveDefaultGroup(PreferencesActivity activity, int groupIndex)
	{
		PrefsUtil.putInt(activity, activity.getString(R.string.code_pref_default), groupIndex);
	}
	
	public final void persistGroup(int groupIndex)
	{
		PrefsUtil.putInt(this, getString(R.string.code_pref_default), groupIndex);
	}
}
