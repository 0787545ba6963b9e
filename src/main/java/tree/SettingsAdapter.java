/*
 * Backs an expandable settings list in which each group has a single child holding a block of
 * controls. Group headers come from groupTitles. getChildView inflates a new layout for the group
 * position on every call, stores its widgets in the public fields, fills them from saved
 * preferences and then attaches the three shared listeners built in the constructor. Those fields
 * therefore refer to the most recently built child of each group, and they stay null until that
 * group's child has been built once. The static methods reach the widgets, the context and
 * preference writes through an adapter argument. findLanguageIndex and languageCodeAt map between
 * spinner positions and AppState.languageCodes.
 */
package tree;

import android.annotation.SuppressLint;
import android.content.Context;
import android.database.DataSetObserver;
import android.graphics.drawable.Drawable;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.BaseExpandableListAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TableRow;
import android.widget.TextView;

import au.com.lorsaro.droidsetfree.R;
import au.com.lorsaro.droidsetfree.widget.CustomSpinner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class SettingsAdapter extends BaseExpandableListAdapter
{
    public Context context;
    public SparseArray<String> groupTitles;
    /**
     * Read by getChild under the same keys as groupTitles; the constructor does not set it, so it
     * must be assigned before getChild is called.
     */
    public SparseArray<List<String>> childItems;
    /**
     * Used only by restartActivity, which passes it the adapter's context.
     */
    public final ActivityRestarter activityRestarter = new ActivityRestarter();
    public CheckBox appIconCheck;
    public CheckBox persistentCollapseCheck;
    public CustomSpinner autoCancelSpinner;
    public CheckBox notifyProfileCheck;
    public CheckBox notifyAllCheck;
    public TableRow persistentCollapseRow;
    public TableRow persistentHeadingRow;
    public CustomSpinner themeSpinner;
    public CustomSpinner langSpinner;
    public CheckBox localeCheck;
    public CheckBox tipMainCheck;
    public CheckBox tipProfileCheck;
    /**
     * These three listeners are built once in the constructor with this adapter and shared by
     * every widget of every child view.
     */
    public CustomSpinner.SpinnerEventsListener spinnerListener;
    public AdapterView.OnItemSelectedListener itemSelectedListener;
    public CompoundButton.OnCheckedChangeListener checkedListener;

    public SettingsAdapter(Context context, SparseArray<String> groups)
    {
        this.context = context;
        this.groupTitles = groups;

        this.spinnerListener = new SpinnerRefreshListener(this);
        this.itemSelectedListener = new SpinnerSelectionListener(this);
        this.checkedListener = new SettingsCheckListener(this);
    }

    @Override
    public Object getChild(int groupPosition, int childPosition)
    {
        // Turns the group position into a key with keyAt and then reads that key's list. getGroup,
        // by contrast, uses the position itself as the key.
        return this.childItems.get(this.groupTitles.keyAt(groupPosition)).get(childPosition);
    }

    @Override
    public long getChildId(int groupPosition, int childPosition)
    {
        // Ids are plain child positions, and hasStableIds reports them as stable to the list.
        return childPosition;
    }

    @SuppressLint("InflateParams")
    @Override
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild,
                             View convertView, ViewGroup parent)
    {
        // convertView is ignored and a new layout is inflated on every call, so the widget fields
        // are replaced whenever a child row is rebuilt.
        LayoutInflater inflater = PrefsUtil.layoutInflater(context);
        View contentSummaryView;

        // Position 0 inflates the notify layout, 1 the theme layout and 2 the language layout;
        // every other position falls to default and the help layout.
        switch (groupPosition)
        {
            default:
                contentSummaryView = inflater.inflate(R.layout.activity_pref_cat_help, null);
                tipMainCheck = (CheckBox) contentSummaryView
                        .findViewById(R.id.cbPrefTipMain);
                 
                tipProfileCheck = (CheckBox) contentSummaryView
                        .findViewById(R.id.cbPrefTipProfile);
                 
                tipMainCheck.setText(R.string.pref_tip_main);
                // Checked states are set before setOnCheckedChangeListener, so loading the saved
                // values does not call checkedListener; the other cases keep the same order.
                tipMainCheck.setChecked(PrefsUtil.getBoolean(context, context.
                        getString(R.string.code_pref_tip_main), false));
                tipProfileCheck.setText(R.string.pref_tip_profile);
                tipProfileCheck.setChecked(PrefsUtil.getBoolean(context, context.
                        getString(R.string.code_pref_tip_profile), false));
                tipMainCheck.setOnCheckedChangeListener(checkedListener);
                tipProfileCheck.setOnCheckedChangeListener(checkedListener);
                break;

            case 1:
                contentSummaryView = inflater.inflate(R.layout.activity_pref_cat_theme, null);
                themeSpinner = (CustomSpinner) contentSummaryView
                        .findViewById(R.id.spPrefTheme);
                final List<CharSequence> themes;

                // Material theme names are offered above API 20 and Holo names otherwise. The
                // saved index from PrefsHelper.getTheme selects within whichever list was chosen.
                if (ApiLevel.isAboveApi20())
                    themes = new ArrayList<>(Arrays.asList(context.getResources().
                            getStringArray(R.array.themes_material)));

                else
                    themes = new ArrayList<>(Arrays.asList(context.getResources().
                            getStringArray(R.array.themes_holo)));

                ArrayAdapter<CharSequence> themesDataAdapter = new WrappingSpinnerAdapter(
                        context, R.layout.custom_spinner_item, themes);
                themesDataAdapter.setDropDownViewResource(R.layout.custom_spinner_dropdown_item);
                themeSpinner.setAdapter(themesDataAdapter);
                themeSpinner.setSelection(PrefsHelper.getTheme(context));
                themeSpinner.setOnItemSelectedListener(itemSelectedListener);
                themeSpinner.setSpinnerEventsListener(spinnerListener);
                break;

            case 2:
                contentSummaryView = inflater.inflate(R.layout.activity_pref_cat_lang, null);
                localeCheck = (CheckBox) contentSummaryView
                        .findViewById(R.id.cbPrefLocaleService);
                langSpinner = (CustomSpinner) contentSummaryView
                        .findViewById(R.id.spPrefLang);
                localeCheck.setText(R.string.pref_lang_auto_change);
                // loadLanguages reads langSpinner, so it has to run after langSpinner is assigned
                // above.
                localeCheck.setChecked(PrefsHelper.isAutoLangChange(context));
                loadLanguages();
                localeCheck.setOnCheckedChangeListener(checkedListener);
                langSpinner.setOnItemSelectedListener(itemSelectedListener);
                langSpinner.setSpinnerEventsListener(spinnerListener);
                break;

            case 0:
                contentSummaryView = inflater.inflate(R.layout.activity_pref_cat_notify, null);
                appIconCheck = (CheckBox) contentSummaryView
                        .findViewById(R.id.cbPrefAppIcon);
                persistentCollapseCheck = (CheckBox) contentSummaryView
                        .findViewById(R.id.cbPrefNotifyPersistentCollapse);
                notifyProfileCheck = (CheckBox) contentSummaryView
                        .findViewById(R.id.cbPrefNotifyProfile);
                notifyAllCheck = (CheckBox) contentSummaryView
                        .findViewById(R.id.cbPrefNotifyAll);
                autoCancelSpinner = (CustomSpinner) contentSummaryView
                        .findViewById(R.id.spPrefNotifyAutoCancel);
                persistentCollapseRow = (TableRow) contentSummaryView
                        .findViewById(R.id.trNotifyPersistentCollapse);
                persistentHeadingRow = (TableRow) contentSummaryView
                        .findViewById(R.id.trNotifyPersistentCollapseHeading);
                appIconCheck.setText(R.string.pref_app_icon_desc);
                appIconCheck.setChecked(PrefsHelper.isNotifyIcon(context));

                // When isAboveApi15 is false, both collapse rows are hidden. The checkbox still
                // gets checkedListener, but no saved value is loaded into it.
                if (ApiLevel.isAboveApi15())
                {
                    persistentCollapseCheck.setText(R.string.pref_notify_persistent_collapse);
                    persistentCollapseCheck.setChecked(PrefsHelper.isNotifyPersistentCollapse(context));
                }

                else
                {
                    persistentCollapseRow.setVisibility(View.GONE);
                    persistentHeadingRow.setVisibility(View.GONE);
                }

                notifyProfileCheck.setText(R.string.menu_profile);
                notifyProfileCheck.setChecked(PrefsHelper.isNotifyProfile(context));
                notifyAllCheck.setText(R.string.pref_notify_all);
                notifyAllCheck.setChecked(PrefsHelper.isNotifyAll(context));
                // Position 0 is a please-select prompt and positions 1 to 3 are the 10, 15 and 30
                // second entries. Each label is built by appendStringAndSuffix with the number
                // text, followed by the seconds string.
                List<CharSequence> timerChoices = new ArrayList<>();
                timerChoices.add(context.getString(R.string.label_please_select));
                StringBuilder builder10 = new StringBuilder();
                TextHelper.appendStringAndSuffix(context, R.string.label_after, builder10, " 10 ");
                timerChoices.add(builder10.append(context.getString(R.string.time_seconds)).toString());
                StringBuilder builder15 = new StringBuilder();
                TextHelper.appendStringAndSuffix(context, R.string.label_after, builder15, " 15 ");
                timerChoices.add(builder15.append(context.getString(R.string.time_seconds)).toString());
                StringBuilder builder30 = new StringBuilder();
                TextHelper.appendStringAndSuffix(context, R.string.label_after, builder30, " 30 ");
                timerChoices.add(builder30.append(context.getString(R.string.time_seconds)).toString());
                ArrayAdapter<CharSequence> timerDataAdapter = new WrappingSpinnerAdapter(
                        context, R.layout.custom_spinner_item, timerChoices);
                timerDataAdapter.setDropDownViewResource(R.layout.custom_spinner_dropdown_item);
                autoCancelSpinner.setAdapter(timerDataAdapter);
                // The saved auto-cancel value is used directly as a spinner position: a stored 2
                // selects the 15-second entry, and 0 selects the prompt.
                autoCancelSpinner.setSelection(PrefsHelper.getNotifyNormalAutoCancel(context));
                appIconCheck.setOnCheckedChangeListener(checkedListener);
                notifyAllCheck.setOnCheckedChangeListener(checkedListener);
                persistentCollapseCheck.setOnCheckedChangeListener(checkedListener);
                notifyProfileCheck.setOnCheckedChangeListener(checkedListener);
                autoCancelSpinner.setOnItemSelectedListener(itemSelectedListener);
                autoCancelSpinner.setSpinnerEventsListener(spinnerListener);
                break;
        }

        return contentSummaryView;
    }

    @Override
    public int getChildrenCount(int groupPosition)
    {
        // Every group has exactly one child: the block of controls built by getChildView.
        return 1;
    }

    @Override
    public Object getGroup(int groupPosition)
    {
        // Uses groupPosition as a SparseArray key, so titles must sit under keys 0 to n-1 for
        // positions to line up. A position with no such key gives a null title, which then reaches
        // setText in getGroupView.
        return this.groupTitles.get(groupPosition);
    }

    @Override
    public int getGroupCount()
    {
        return this.groupTitles.size();
    }

    @Override
    public long getGroupId(int groupPosition)
    {
        return groupPosition;
    }

    @SuppressLint({"InflateParams", "NewApi"})
    @Override
    public View getGroupView(int groupPosition, boolean isExpanded,
                             View convertView, ViewGroup parent)
    {
        /*
        * Get header text.
        * */
        String headerTitle = (String) getGroup(groupPosition);

        /*
         * Set header content text.
         * */
        if (convertView == null)
        {
            LayoutInflater inflater = PrefsUtil.layoutInflater(this.context);
            convertView = inflater.inflate(R.layout.activity_expandable_listview_header, null);
        }

        TextView itemTextView = (TextView) convertView
                .findViewById(R.id.tvListHeader);
        itemTextView.setText(headerTitle);

        /*
         * Set header content image icons.
         * */
        Drawable expandItem = PrefsUtil.loadIcon(context, R.drawable.ic_expand);
        Drawable collapseItem = PrefsUtil.loadIcon(context, R.drawable.ic_collapse);
        // Themes 1 and 2 tint both icons with zero components and theme 0 with 255 components; any
        // other theme value leaves them as loaded. Both icons are loaded and tinted anew on each
        // call.
        final int theme = ThemeUtils.getThemeSetting(context);

        switch (theme)
        {
            case 1:
            case 2:
                PrefsUtil.tintDrawable(collapseItem, 0.0F, 0.0F, 0.0F);
                PrefsUtil.tintDrawable(expandItem, 0.0F, 0.0F, 0.0F);
                break;

            case 0:
                PrefsUtil.tintDrawable(collapseItem, 255.0F, 255.0F, 255.0F);
                PrefsUtil.tintDrawable(expandItem, 255.0F, 255.0F, 255.0F);
                break;
        }

        // The icon goes in the right-hand slot: ic_expand while the group is open and ic_collapse
        // while it is closed.
        itemTextView.setCompoundDrawablesWithIntrinsicBounds(null, null, isExpanded
                ? expandItem : collapseItem, null);

        return convertView;
    }

    @Override
    public boolean hasStableIds()
    {
        return true;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition)
    {
        return true;
    }

    @Override
    public void onGroupCollapsed(int groupPosition)
    {
        super.onGroupCollapsed(groupPosition);
    }

    @Override
    public void onGroupExpanded(int groupPosition)
    {
        super.onGroupExpanded(groupPosition);
    }

    @Override
    public void registerDataSetObserver(DataSetObserver observer)
    {
        super.registerDataSetObserver(observer);
    }

    /**
     * Returns the position of the first code in AppState.languageCodes that the given language
     * matches. It returns 0 when the language is null, blank or matches none, so the spinner falls
     * back to its first entry.
     */
    public final int findLanguageIndex(String language)
    {
        int i = 0;
        int index = 0;

        if (language != null)
        {
            if (language.trim().length() > 0)
            {
                for (String languageCode : AppState.languageCodes)
                {
                    // The language is used as a regular expression that must match the whole code:
                    // "en" matches "en" but not "en_GB", while "e." would also match "en".
                    if (languageCode.matches(language))
                    {
                        return i;
                    }

                    i++;
                }
            }
        }

        return index;
    }

    /**
     * Walks AppState.languageCodes to the given position and returns that code; a negative or
     * too-large index returns null.
     */
    public final String languageCodeAt(int index)
    {
        int i = 0;
        String code = null;

        for (String languageCode : AppState.languageCodes)
        {
            if (i == index)
                return languageCode;

            i++;
        }

        return code;
    }

    /**
     * Fills langSpinner from AppState.languageNames and selects the saved language's position in
     * languageCodes, so the two arrays must list languages in the same order. langSpinner is set
     * only once group 2's child view has been built, so this cannot run before then.
     */
    public final void loadLanguages()
    {
        List<CharSequence> languageChoices = new ArrayList<>(Arrays.asList(AppState.languageNames));
        ArrayAdapter<CharSequence> langDataAdapter = new WrappingSpinnerAdapter(
                context, R.layout.custom_spinner_item, languageChoices);
        langDataAdapter.setDropDownViewResource(R.layout.custom_spinner_dropdown_item);
        langSpinner.setAdapter(langDataAdapter);
        langSpinner.setSelection(findLanguageIndex(PrefsHelper.getLanguage(context)));
    }

    /**
     * These static getters return the widget last stored by getChildView, or null if that group's
     * child has never been built.
     */
    public static CustomSpinner getLangSpinner(SettingsAdapter adapter)
    {
        return adapter.langSpinner;
    }

    public static CheckBox getPersistentCollapseCheck(SettingsAdapter adapter)
    {
        return adapter.persistentCollapseCheck;
    }

    public static CheckBox getLocaleCheck(SettingsAdapter adapter)
    {
        return adapter.localeCheck;
    }

    public static CheckBox getNotifyProfileCheck(SettingsAdapter adapter)
    {
        return adapter.notifyProfileCheck;
    }

    public static CheckBox getNotifyAllCheck(SettingsAdapter adapter)
    {
        return adapter.notifyAllCheck;
    }

    public static CheckBox getTipMainCheck(SettingsAdapter adapter)
    {
        return adapter.tipMainCheck;
    }

    public static CheckBox getTipProfileCheck(SettingsAdapter adapter)
    {
        return adapter.tipProfileCheck;
    }

    public static CheckBox getAppIconCheck(SettingsAdapter adapter)
    {
        return adapter.appIconCheck;
    }

    public static CustomSpinner getAutoCancelSpinner(SettingsAdapter adapter)
    {
        return adapter.autoCancelSpinner;
    }

    public static CustomSpinner getThemeSpinner(SettingsAdapter adapter)
    {
        return adapter.themeSpinner;
    }

    public static Context getContext(SettingsAdapter adapter)
    {
        return adapter.context;
    }

    /**
     * Rebuilds the language spinner's entries and selection, and has the same langSpinner
     * precondition as loadLanguages.
     */
    public static void reloadLanguages(SettingsAdapter adapter)
    {
        adapter.loadLanguages();
    }

    public static int indexOfLanguage(SettingsAdapter adapter, String language)
    {
        return adapter.findLanguageIndex(language);
    }

    public static String languageAt(SettingsAdapter adapter, int index)
    {
        return adapter.languageCodeAt(index);
    }

    public static void restartActivity(SettingsAdapter adapter)
    {
        adapter.activityRestarter.restartActivities(adapter.context);
    }

    public static void resetNotification(SettingsAdapter adapter)
    {
        // The current notification is cancelled first, and the persistent one is shown after it.
        PrefsUtil.cancelNotification(adapter.context);
        PrefsUtil.showPersistentNotification(adapter.context);
    }

    public static void updateNotification(SettingsAdapter adapter)
    {
        PrefsUtil.updateNotificationState(adapter.context);
    }

    /**
     * Each save method writes one boolean under the key named by a string resource and leaves the
     * matching widget untouched.
     */
    public static void saveNotifyIcon(SettingsAdapter adapter, boolean enabled)
    {
        Context context = adapter.context;
        PrefsUtil.putBoolean(context, context.getString(R.string.code_pref_notify_icon), enabled);
    }

    public static void saveNotifyPersistentCollapse(SettingsAdapter adapter, boolean enabled)
    {
        Context context = adapter.context;
        PrefsUtil.putBoolean(context, context.getString(R.string.code_pref_notify_persistent_collapse), enabled);
    }

    public static void saveLangAutoChange(SettingsAdapter adapter, boolean enabled)
    {
        Context context = adapter.context;
        PrefsUtil.putBoolean(context, context.getString(R.string.code_pref_lang_auto_change), enabled);
    }

    public static void saveNotifyProfile(SettingsAdapter adapter, boolean enabled)
    {
        Context context = adapter.context;
        PrefsUtil.putBoolean(context, context.getString(R.string.code_pref_notify_profile), enabled);
    }

    public static void saveNotifyAll(SettingsAdapter adapter, boolean enabled)
    {
        Context context = adapter.context;
        PrefsUtil.putBoolean(context, context.getString(R.string.code_pref_notify_all), enabled);
    }

    public static void saveTipMain(SettingsAdapter adapter, boolean enabled)
    {
        Context context = adapter.context;
        PrefsUtil.putBoolean(context, context.getString(R.string.code_pref_tip_main), enabled);
    }

    public static void saveTipProfile(SettingsAdapter adapter, boolean enabled)
    {
        Context context = adapter.context;
        PrefsUtil.putBoolean(context, context.getString(R.string.code_pref_tip_profile), enabled);
    }
}
