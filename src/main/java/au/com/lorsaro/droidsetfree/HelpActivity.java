package au.com.lorsaro.droidsetfree;

import android.content.res.Configuration;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.util.SparseArray;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.ExpandableListView;
import android.widget.TextView;

import tree.ActivityRestarter;
import tree.ActivityState;
import tree.AppState;
import tree.BaseCompatActivity;
import tree.HelpExpandableAdapter;
import tree.HelpGroupClickListener;
import tree.HelpLinkMovementMethod;
import tree.PrefsUtil;

/**
 * Help screen that lists topics in an expandable list. The preference under code_help_default
 * holds either a single group index (0 to 3), -1 for all groups expanded or -2 for all collapsed.
 */
public class HelpActivity extends BaseCompatActivity {

    /** Provides general help information for the user */

    // APP DATA
    public final ActivityState appState = ActivityState.getInstance();

    // UI
    public ExpandableListView topicList;
    public HelpExpandableAdapter adapter;
    /**
     * Keys 0 to 3 must match the group indexes passed to selectGroup from the menu handlers.
     */
    public SparseArray<String> groupTitles = new SparseArray<>();
    public boolean allExpanded = false;
    /**
     * Uses the same encoding as the saved preference: 0 to 3 for one group, -1 for all expanded,
     * -2 for all collapsed.
     */
    public int selectedGroup = 0;

    // HELPERS
    public final ActivityRestarter themeHelper = new ActivityRestarter();

    // LISTENERS
    public ExpandableListView.OnGroupClickListener groupClickListener = new HelpGroupClickListener(this);

    // UI getters

    public static ExpandableListView getTopicList(HelpActivity activity) {
        return activity.topicList;
    }

    // Miscellaneous helper methods

    public final int getGroupCount() {
        // Gets the number of headings which will be in the expandable list
        if (adapter == null) {
            // Creates the adapter on demand so the count can be read before onCreate has built it.
            // The adapter takes whatever titles groupTitles holds at that moment.
            createAdapter();
        }
        return adapter.groupTitles.size();
    }

    /**
     * Defaults to -1, so a first launch with nothing saved opens with every group expanded.
     */
    public final int getSavedGroup() {
        // Get the saved state of the currently selected group
        return PrefsUtil.getInt(this, getString(R.string.code_help_default), -1);
    }

    /**
     * Expands or collapses every group to match allExpanded. It does nothing while topicList is
     * unbound.
     */
    public final void applyExpandState() {
        if (topicList != null) {
            final int count = getGroupCount();
            for (int x = 0; x < count; x++) {
                if (allExpanded) {
                    topicList.expandGroup(x);
                    topicList.setSelectedGroup(selectedGroup);
                } else {
                    topicList.collapseGroup(x);
                }
            }
        }
    }

    public final void createAdapter() {
        // Creates a new adapter ready for use in the expandable list
        adapter = new HelpExpandableAdapter(this, groupTitles);
    }

    public final void bindTopicList() {
        // Binds the help topic list from the layout.
        topicList = (ExpandableListView) findViewById(R.id.elvTopic);
    }

    // Super method overrides

    @Override
    public void onBackPressed() {
        // The adapter and UI references are set to null. The application reference and current screen field are also
        // released.
        appState.releaseInstance();
        // The same releases run again from onDestroy once finish() takes effect.
        AppState.currentScreen = null;
        adapter = null;
        topicList = null;
        finish();
    }

    @Override
    public void onConfigurationChanged(Configuration configuration) {
        // This sets the activity attached to the application state to this activity before the helper is run.
        super.onConfigurationChanged(configuration);
        // Points the app state at this instance again before the restart helper runs.
        appState.activity = this;
        themeHelper.restartActivities(this);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The application state is registered to this activity and the contents of the toolbar, expandable list and web
        // view are set.
        super.onCreate(savedInstanceState);
        // Marks this screen as current. onBackPressed and onDestroy clear it again.
        AppState.currentScreen = HelpActivity.class.getSimpleName();
        appState.activity = this;
        // Read before the expand state is applied, so the toggle and onStop start from the stored
        // value.
        selectedGroup = getSavedGroup();
        setActivityTitle(getString(R.string.menu_help));

        final TextView moreText = (TextView) findViewById(R.id.tvMore);
        if (moreText != null) {
            moreText.setText(HelpLinkMovementMethod.fromHtmlFormat(getString(R.string.h_site), getString(R.string.html_product_web_link), getString(R.string.html_a_end_tag), getString(R.string.html_product_faq_web_link), getString(R.string.html_a_end_tag)));
            moreText.setMovementMethod(new HelpLinkMovementMethod());
        }

        // The list must be bound before setAdapter below. groupTitles must be filled before
        // createAdapter, because the adapter receives the titles when it is built.
        bindTopicList();
        groupTitles.append(0, getString(R.string.menu_profile));
        groupTitles.append(1, getString(R.string.label_general));
        groupTitles.append(2, getString(R.string.label_navigation));
        groupTitles.append(3, getString(R.string.log));
        createAdapter();
        topicList.setAdapter(adapter);

        if (getGroupCount() > 0) {
            // A saved -1 or -2 selects one of the two "all" states. Any other value is treated as
            // the single open group.
            if (getSavedGroup() == -1 || getSavedGroup() == -2) {
                // All categories are either expanded (-1) or collapsed (-2)
                allExpanded = getSavedGroup() == -1;
                applyExpandState();
            } else {
                // Only one category is expanded. It is scrolled to the top of the screen
                topicList.expandGroup(getSavedGroup());
                // Scrolls the chosen group to the top of the list.
                topicList.setSelection(getSavedGroup());
            }
        }

        topicList.setOnGroupClickListener(groupClickListener);
    }

    @Override
    public int getLayoutResId() {
        return R.layout.activity_help;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        super.onCreateOptionsMenu(menu);
        getMenuInflater().inflate(R.menu.menu_help, menu);
        return true;
    }

    @Override
    public void onDestroy() {
        // The adapter and UI references are set to null. The application reference and current screen field are also
        // released.
        appState.releaseInstance();
        AppState.currentScreen = null;
        adapter = null;
        topicList = null;
        super.onDestroy();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.menu_expand_collapse:
                allExpanded = !allExpanded;
                updateExpandIcon(item);
                applyExpandState();
                // The toggle is stored with the sentinel values so the next onCreate restores it.
                selectedGroup = allExpanded ? -1 : -2;
                saveGroup(selectedGroup);
                break;
            case R.id.group_menu_profile:
                selectGroup(item, 0);
                break;
            case R.id.group_menu_general:
                selectGroup(item, 1);
                break;
            case R.id.group_menu_navigation:
                selectGroup(item, 2);
                break;
            case R.id.group_menu_logging:
                selectGroup(item, 3);
                break;
            default:
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        super.onPrepareOptionsMenu(menu);

        for (int x = 0; x < menu.size(); x++) {
            menu.getItem(x).setChecked(false);
        }

        int group = getSavedGroup();
        // Shifting by one maps saved values onto menu positions. Group 0 becomes item 1, because
        // item 0 is the expand/collapse toggle. -1 becomes 0 and -2 becomes -1, so neither "all"
        // state checks an item.
        group++;

        if (group > 0) {
            menu.getItem(group).setChecked(true);
        }

        // Item 0 of menu_help is taken to be the expand/collapse toggle.
        updateExpandIcon(menu.getItem(0));

        return true;
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onStop() {
        // Saves the state of the selected group so that it can be restored the next time the activity is created or
        // restarted.
        saveGroup(selectedGroup);
        super.onStop();
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
    }

    // Auxiliary methods

    public static boolean setAllExpanded(HelpActivity activity, boolean allExpanded) {
        activity.allExpanded = allExpanded;
        return allExpanded;
    }

    public static int getSelectedGroup(HelpActivity activity) {
        return activity.selectedGroup;
    }

    public static int setSelectedGroup(HelpActivity activity, int selectedGroup) {
        activity.selectedGroup = selectedGroup;
        return selectedGroup;
    }

    /**
     * Writes the same preference key as saveGroup.
     */
    public static void saveDefaultGroup(HelpActivity activity, int group) {
        PrefsUtil.putInt(activity, activity.getString(R.string.code_help_default), group);
    }

    public final void saveGroup(int group) {
        PrefsUtil.putInt(this, getString(R.string.code_help_default), group);
    }

    // Menu option handlers

    public final void selectGroup(MenuItem item, int groupId) {
        // This method is called when the user selects one of the group options from the menu.
        item.setChecked(true);
        // Saved immediately rather than waiting for onStop.
        PrefsUtil.putInt(this, getString(R.string.code_help_default), groupId);
        selectedGroup = groupId;
        // A single group is open now, so not all groups are expanded.
        allExpanded = false;
        invalidateOptionsMenu();

        // topicList may have been cleared by onBackPressed or onDestroy. Rebinding it from the
        // layout lets the menu still act on the list.
        if (topicList == null) {
            bindTopicList();
        }

        // Get number of groups and any that are expanded are collapsed before the new group is expanded
        final int count = getGroupCount();
        // Collapses every open group so that only the chosen one stays expanded.
        for (int x = 0; x < count; x++) {
            if (topicList.isGroupExpanded(x)) {
                topicList.collapseGroup(x);
            }
        }
        topicList.expandGroup(groupId);
        topicList.setSelection(groupId);
    }

    /**
     * The icon shows what the next tap will do: collapse when all groups are expanded, expand
     * otherwise. Themes 0 and 2 tint it white and theme 1 tints it black. Any other theme value
     * leaves the drawable untinted.
     */
    public final void updateExpandIcon(MenuItem item) {
        final Drawable icon;
        if (allExpanded) {
            icon = PrefsUtil.loadIcon(this, R.drawable.ic_toolbar_collapse);
        } else {
            icon = PrefsUtil.loadIcon(this, R.drawable.ic_toolbar_expand);
        }

        switch (PrefsUtil.getInt(this, getString(R.string.code_pref_theme), 0)) {
            case 0:
            case 2:
                PrefsUtil.tintDrawable(icon, 255, 255, 255);
                break;
            case 1:
                PrefsUtil.tintDrawable(icon, 0, 0, 0);
                break;
        }
        item.setIcon(icon);
        item.setTitle(allExpanded ? getString(R.string.label_collapse_all) : getString(R.string.label_expand_all));
    }

}
