/*
 * Lets the user compose the date-time pattern used for log entries from a set of spinners,
 * previews it against the current time and stores it in preferences, and also holds two log option
 * checkboxes and a menu to save, delete or delete all logs. onCreate binds the views, fills the
 * spinners from string arrays, restores each saved position and only then attaches the listeners.
 * updateDatePreview turns each spinner position into pattern letters through the get*Pattern
 * methods and saves the result. The static accessors and wrappers give other classes, such as the
 * listeners built from this activity, access to its views and methods. Menu actions set
 * AppState.logMode before runWithConfirmation either shows a dialog or starts a LogFileTask.
 */
package au.com.lorsaro.droidsetfree;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import au.com.lorsaro.droidsetfree.widget.CustomSpinner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

import tree.ActivityRestarter;
import tree.ActivityState;
import tree.AppState;
import tree.AsyncTaskHelper;
import tree.BaseCompatActivity;
import tree.ClassNames;
import tree.DateTimeUtils;
import tree.DialogUtils;
import tree.HelpLinkMovementMethod;
import tree.LogActivityRefresher;
import tree.LogCheckListener;
import tree.LogFileTask;
import tree.LogHelper;
import tree.LogItemSelectListener;
import tree.PrefsUtil;
import tree.WrappingSpinnerAdapter;
import tree.TextHelper;

public class LogActivity extends BaseCompatActivity {

    /** Enables the user to define the usability and layout of a log file. It also includes buttons to save or delete
     * log files */

    // APP DATA
    public static final String TAG = ClassNames.getSimpleClassName(LogActivity.class);
    /**
     * Shared singleton; onCreate and onConfigurationChanged point its activity field here, and
     * onBackPressed and onStop release it.
     */
    public final ActivityState appState = ActivityState.getInstance();
    /**
     * Set to this activity in onCreate and read by onOptionsItemSelected for preferences and
     * strings, so it is null until onCreate has run.
     */
    public Context appContext;

    // UI
    public CheckBox autoScrollBox, manualDeleteBox;
    /**
     * Shows the current time formatted with the pattern built by updateDatePreview.
     */
    public TextView dateFormatPreview;
    /**
     * Each spinner's selected position is mapped to pattern letters by a matching get*Pattern
     * method; positions without a mapping leave that field out of the pattern.
     */
    public CustomSpinner dateSeparatorSpinner, daySpinner, monthSpinner, yearSpinner, hourSpinner, minuteSpinner,
            secondSpinner, ampmSpinner, dateOrderSpinner, timezoneSpinner;
    /**
     * Reloaded and re-tinted on every onPrepareOptionsMenu call.
     */
    public Drawable saveIcon, deleteIcon, deleteAllIcon;

    // HELPERS
    public final ActivityRestarter themeHelper = new ActivityRestarter();

    // LISTENERS
    public CompoundButton.OnCheckedChangeListener checkListener = new LogCheckListener(this);
    /**
     * One listener instance is shared by all ten spinners, so it must tell them apart by the view
     * it is given.
     */
    public AdapterView.OnItemSelectedListener itemSelectListener = new LogItemSelectListener(this);

    // UI getters

    public static CheckBox getAutoScrollBox(LogActivity activity) {
        return activity.autoScrollBox;
    }

    public static CustomSpinner getAmpmSpinner(LogActivity activity) {
        return activity.ampmSpinner;
    }

    public static CustomSpinner getTimezoneSpinner(LogActivity activity) {
        return activity.timezoneSpinner;
    }

    public static CustomSpinner getDateSeparatorSpinner(LogActivity activity) {
        return activity.dateSeparatorSpinner;
    }

    public static CustomSpinner getDateOrderSpinner(LogActivity activity) {
        return activity.dateOrderSpinner;
    }

    public static CustomSpinner getDaySpinner(LogActivity activity) {
        return activity.daySpinner;
    }

    public static CustomSpinner getMonthSpinner(LogActivity activity) {
        return activity.monthSpinner;
    }

    public static CustomSpinner getYearSpinner(LogActivity activity) {
        return activity.yearSpinner;
    }

    public static CustomSpinner getHourSpinner(LogActivity activity) {
        return activity.hourSpinner;
    }

    public static CustomSpinner getMinuteSpinner(LogActivity activity) {
        return activity.minuteSpinner;
    }

    public static CustomSpinner getSecondSpinner(LogActivity activity) {
        return activity.secondSpinner;
    }

    public static CheckBox getManualDeleteBox(LogActivity activity) {
        return activity.manualDeleteBox;
    }

    /**
     * Returns the context set in onCreate; null before then.
     */
    public static Context getAppContext(LogActivity activity) {
        return activity.appContext;
    }

    // Miscellaneous helper methods

    public static void refreshDateOrder(LogActivity activity) {
        // Rebuilds the date order adapter so its labels use the separator currently stored in
        // preferences.
        activity.populateDateOrder();
    }

    public static void runLogTask(LogActivity activity) {
        activity.loadLogs();
    }

    public static void refreshDatePreview(LogActivity activity) {
        activity.updateDatePreview();
    }

    public static int readSavedDateOrder(LogActivity activity) {
        // Same lookup as getSavedDateOrder; -1 means no order has been saved yet.
        return PrefsUtil.getInt(activity, activity.getString(R.string.code_log_date_order), -1);
    }

    public final void loadLogs() {
        // A new LogFileTask is built for each call; the menu handlers set AppState.logMode before
        // this runs.
        AsyncTaskHelper.executeTask(new LogFileTask(this));
    }

    /**
     * Builds the pattern in three segments, date then time then extras, each followed by a space
     * only when it has at least one part. Example with date order position 1, day position 2,
     * month 1, year 2, separator position 0, hour 2, minute 2, second 2, am/pm position 2 and
     * timezone 1: the pieces are dd, separator, MM, separator, yyyy, space, hh, colon, mm, colon,
     * ss, space, a, space, z, matching the layout of the fallback pattern below.
     */
    public final void updateDatePreview() {
        final Date dateNow = new Date();
        final String dateTimePattern;
        String pattern = null;
        String datePreview = null;
        boolean failed = false;

        // Positions follow the items added in populateDateOrder: 2 is month-day-year, 3
        // year-month-day, 4 year-day-month; any other position, including 0, 1 or -1, uses
        // day-month-year.
        if (dateOrderSpinner.getSelectedItemPosition() == 2) {
            // The first part of the chosen order starts the pattern; each later part is added with
            // the selected separator in front of it.
            if (getMonthPattern() != null) {
                pattern = getMonthPattern();
            }
            if (getDayPattern() != null) {
                pattern = TextHelper.newBuilder(pattern).append(getSeparatorSymbol()).append(getDayPattern()).toString();
            }
            if (getYearPattern() != null) {
                pattern = TextHelper.newBuilder(pattern).append(getSeparatorSymbol()).append(getYearPattern()).toString();
            }
        } else if (dateOrderSpinner.getSelectedItemPosition() == 3) {
            if (getYearPattern() != null) {
                pattern = getYearPattern();
            }
            if (getMonthPattern() != null) {
                pattern = TextHelper.newBuilder(pattern).append(getSeparatorSymbol()).append(getMonthPattern()).toString();
            }
            if (getDayPattern() != null) {
                pattern = TextHelper.newBuilder(pattern).append(getSeparatorSymbol()).append(getDayPattern()).toString();
            }
        } else if (dateOrderSpinner.getSelectedItemPosition() == 4) {
            if (getYearPattern() != null) {
                pattern = getYearPattern();
            }
            if (getDayPattern() != null) {
                pattern = TextHelper.newBuilder(pattern).append(getSeparatorSymbol()).append(getDayPattern()).toString();
            }
            if (getMonthPattern() != null) {
                pattern = TextHelper.newBuilder(pattern).append(getSeparatorSymbol()).append(getMonthPattern()).toString();
            }
        } else {
            if (getDayPattern() != null) {
                pattern = getDayPattern();
            }
            if (getMonthPattern() != null) {
                pattern = TextHelper.newBuilder(pattern).append(getSeparatorSymbol()).append(getMonthPattern()).toString();
            }
            if (getYearPattern() != null) {
                pattern = TextHelper.newBuilder(pattern).append(getSeparatorSymbol()).append(getYearPattern()).toString();
            }
        }

        // Add white space to separate date and time segments
        if (getDayPattern() != null || getMonthPattern() != null || getYearPattern() != null) {
            pattern = TextHelper.concat(pattern, " ");
        }

        if (getHourPattern() != null) {
            pattern = TextHelper.newBuilder(pattern).append(getHourPattern()).toString();
        }
        if (getMinutePattern() != null) {
            // Minutes and seconds are each joined with a colon, whether or not an hour part
            // precedes them.
            pattern = TextHelper.concatBuilder(pattern, ":").append(getMinutePattern()).toString();
        }
        if (getSecondPattern() != null) {
            pattern = TextHelper.concatBuilder(pattern, ":").append(getSecondPattern()).toString();
        }

        // Add white space to separate time and extra segments
        if (getHourPattern() != null || getMinutePattern() != null || getSecondPattern() != null) {
            pattern = TextHelper.concat(pattern, " ");
        }

        if (getAmpmPattern() != null) {
            // The am/pm marker brings its own trailing space so a timezone part after it stays
            // separated.
            pattern = TextHelper.newBuilder(pattern).append(getAmpmPattern()).append(" ").toString();
        }
        if (getTimezonePattern() != null) {
            pattern = TextHelper.newBuilder(pattern).append(getTimezonePattern()).toString();
        }

        try {
            dateTimePattern = pattern;
            datePreview = DateTimeUtils.formatDate(dateNow, dateTimePattern);
            // Saving happens only after formatDate returns, so a pattern that makes the formatter
            // throw is never stored.
            saveDateFormat(dateTimePattern);
        } catch (Exception ex) {
            failed = true;
            // Any exception from formatting or saving is logged with the caller location and sets
            // failed, which the finally block acts on.
            LogHelper.logMessage(TAG, LogHelper.getCallerLocation() + "Exception: " + ex.fillInStackTrace());
        } finally {
            // Fall back to the default pattern when the chosen one could not be used
            if (failed) {
                // On failure both the preview and the stored format fall back to this fixed
                // pattern; this call is outside the try, so it is not guarded.
                datePreview = DateTimeUtils.formatDate(dateNow, "dd/MM/yyyy hh:mm:ss a z");
                saveDateFormat("dd/MM/yyyy hh:mm:ss a z");
            }
        }

        // If formatDate returned null, the preview keeps its previous text.
        if (datePreview != null) {
            dateFormatPreview.setText(datePreview);
        }
    }

    /**
     * The item order here defines the positions updateDatePreview reads: 1 day-month-year, 2
     * month-day-year, 3 year-month-day, 4 year-day-month. Labels use the saved separator, not the
     * spinner's current position, so a new separator shows here only after it has been saved.
     */
    public final void populateDateOrder() {
        // Populates the date order spinner with a list of options based on the saved date separator
        List<CharSequence> items = new ArrayList<>();
        items.add(getString(R.string.label_please_select));
        // getDateSeparator is called for each gap, and each call reads preferences again.
        items.add(getString(R.string.time_day) + getDateSeparator() + getString(R.string.time_month) + getDateSeparator() + getString(R.string.time_year));
        items.add(getString(R.string.time_month) + getDateSeparator() + getString(R.string.time_day) + getDateSeparator() + getString(R.string.time_year));
        items.add(getString(R.string.time_year) + getDateSeparator() + getString(R.string.time_month) + getDateSeparator() + getString(R.string.time_day));
        items.add(getString(R.string.time_year) + getDateSeparator() + getString(R.string.time_day) + getDateSeparator() + getString(R.string.time_month));
        ArrayAdapter<CharSequence> dateOrderAdapter = new WrappingSpinnerAdapter(this, R.layout.custom_spinner_item, items);
        dateOrderAdapter.setDropDownViewResource(R.layout.custom_spinner_dropdown_item);
        dateOrderSpinner.setAdapter(dateOrderAdapter);
    }

    /**
     * Only position 2 turns the marker on; positions 0, 1 and -1 return null so it is left out.
     */
    public final String getAmpmPattern() {
        String ampmPattern = null;
        if (ampmSpinner.getSelectedItemPosition() == 2) {
            ampmPattern = "a";
        }
        return ampmPattern;
    }

    /**
     * The day, hour, minute, second and year spinners share one adapter in onCreate, so their
     * positions mean the same thing: 1 gives the short form, 2 the long form, anything else null.
     */
    public final String getDayPattern() {
        String dayPattern = null;
        if (daySpinner.getSelectedItemPosition() == 1) {
            dayPattern = "d";
        } else if (daySpinner.getSelectedItemPosition() == 2) {
            dayPattern = "dd";
        }
        return dayPattern;
    }

    public final String getHourPattern() {
        String hourPattern = null;
        if (hourSpinner.getSelectedItemPosition() == 1) {
            hourPattern = "h";
        } else if (hourSpinner.getSelectedItemPosition() == 2) {
            hourPattern = "hh";
        }
        return hourPattern;
    }

    public final String getMinutePattern() {
        String minPattern = null;
        if (minuteSpinner.getSelectedItemPosition() == 1) {
            minPattern = "m";
        } else if (minuteSpinner.getSelectedItemPosition() == 2) {
            minPattern = "mm";
        }
        return minPattern;
    }

    /**
     * Month and timezone use the three-option adapter: 1 gives MM, 2 MMM and 3 MMMM; any other
     * position returns null.
     */
    public final String getMonthPattern() {
        String monthPattern = null;
        if (monthSpinner.getSelectedItemPosition() == 1) {
            monthPattern = "MM";
        } else if (monthSpinner.getSelectedItemPosition() == 2) {
            monthPattern = "MMM";
        } else if (monthSpinner.getSelectedItemPosition() == 3) {
            monthPattern = "MMMM";
        }
        return monthPattern;
    }

    public final String getSecondPattern() {
        String secPattern = null;
        if (secondSpinner.getSelectedItemPosition() == 1) {
            secPattern = "s";
        } else if (secondSpinner.getSelectedItemPosition() == 2) {
            secPattern = "ss";
        }
        return secPattern;
    }

    /**
     * Position 3 combines the long zone name with a zone offset in parentheses in one pattern
     * fragment.
     */
    public final String getTimezonePattern() {
        String timezonePattern = null;
        if (timezoneSpinner.getSelectedItemPosition() == 1) {
            timezonePattern = "z";
        } else if (timezoneSpinner.getSelectedItemPosition() == 2) {
            timezonePattern = "zzzz";
        } else if (timezoneSpinner.getSelectedItemPosition() == 3) {
            timezonePattern = "zzzz (zZZZZZ)";
        }
        return timezonePattern;
    }

    public final String getYearPattern() {
        String yearPattern = null;
        if (yearSpinner.getSelectedItemPosition() == 1) {
            yearPattern = "yy";
        } else if (yearSpinner.getSelectedItemPosition() == 2) {
            yearPattern = "yyyy";
        }
        return yearPattern;
    }

    /**
     * Reads the stored separator: 1 gives the hyphen, 2 the full stop, and any other value,
     * including -1 when unset, keeps the solidus.
     */
    public final String getDateSeparator() {
        // Get the saved separator symbol and return it for use in the date order spinner
        String symbol = getString(R.string.symbol_solidus);
        if (getSavedDateSeparator() == 1) {
            symbol = getString(R.string.symbol_hyphen);
        } else if (getSavedDateSeparator() == 2) {
            symbol = getString(R.string.symbol_fullstop);
        }
        return symbol;
    }

    /**
     * Reads the live spinner instead of preferences; positions 0, 1 and 2 map to solidus, hyphen
     * and full stop, and any other position, such as -1 when nothing is selected, returns null.
     */
    public final String getSeparatorSymbol() {
        String symbol = null;
        if (dateSeparatorSpinner.getSelectedItemPosition() == 0) {
            symbol = getString(R.string.symbol_solidus);
        } else if (dateSeparatorSpinner.getSelectedItemPosition() == 1) {
            symbol = getString(R.string.symbol_hyphen);
        } else if (dateSeparatorSpinner.getSelectedItemPosition() == 2) {
            symbol = getString(R.string.symbol_fullstop);
        }
        return symbol;
    }

    /**
     * A null pattern is ignored, so the previously stored format stays in place.
     */
    public final void saveDateFormat(String dateFormatPattern) {
        if (dateFormatPattern != null) {
            PrefsUtil.putString(this, getString(R.string.code_log_date), dateFormatPattern);
        }
    }

    /**
     * -1 when unset; onCreate passes it straight to setSelection.
     */
    public final int getSavedDateOrder() {
        return PrefsUtil.getInt(this, getString(R.string.code_log_date_order), -1);
    }

    public final int getSavedDateSeparator() {
        return PrefsUtil.getInt(this, getString(R.string.code_log_date_separator), -1);
    }

    /**
     * When confirm is true, a yes/no dialog is shown and its LogActivityRefresher handles the
     * answer. Otherwise loadLogs runs at once.
     */
    public final void runWithConfirmation(boolean confirm, String message) {
        // The message is converted from HTML for the dialog; no listener is given for the negative
        // answer.
        if (confirm) {
            DialogUtils.showYesNoDialog(this, getString(R.string.label_confirmation), HelpLinkMovementMethod.fromHtml(message), new LogActivityRefresher(this), null);
        } else {
            loadLogs();
        }
    }

    // Super method overrides

    @Override
    public void onBackPressed() {
        // The instance of the current application state is released and references in the app state field and from the
        // current screen field are nulled.
        appState.releaseInstance();
        // The screen marker is cleared before finish so no other code sees this screen as current.
        AppState.currentScreen = null;
        finish();
    }

    @Override
    public void onConfigurationChanged(Configuration configuration) {
        // The activity is registered to the app state before the helper is run.
        super.onConfigurationChanged(configuration);
        appState.activity = this;
        themeHelper.restartActivities(this);
    }

    /**
     * Lint's API level check is suppressed for the whole method.
     */
    @SuppressLint("NewApi")
    @Override
    public void onCreate(Bundle savedInstanceState) {
        // UI components are initialised and the title is set. Adapters are created for the spinners which will contain
        // date and time formatting items. Set current position of spinners to the stored date and time format items.
        // Listeners are added to spinners. The application context, activity and app state objects are set accordingly.
        super.onCreate(savedInstanceState);
        AppState.currentScreen = null;
        // Stored so later menu handling and other classes can read preferences and strings through
        // it.
        appContext = this;
        appState.activity = this;
        setActivityTitle(getString(R.string.log));

        autoScrollBox = (CheckBox) findViewById(R.id.cbLogAutoScroll);
        manualDeleteBox = (CheckBox) findViewById(R.id.cbLogManualDelete);
        dateFormatPreview = (TextView) findViewById(R.id.tvLogDateFormat);
        ampmSpinner = (CustomSpinner) findViewById(R.id.spAmpm);
        daySpinner = (CustomSpinner) findViewById(R.id.spDay);
        monthSpinner = (CustomSpinner) findViewById(R.id.spMonth);
        yearSpinner = (CustomSpinner) findViewById(R.id.spYear);
        hourSpinner = (CustomSpinner) findViewById(R.id.spHour);
        minuteSpinner = (CustomSpinner) findViewById(R.id.spMinute);
        secondSpinner = (CustomSpinner) findViewById(R.id.spSecond);
        timezoneSpinner = (CustomSpinner) findViewById(R.id.spTimezone);

        // The three string arrays back three adapters; a single adapter instance is given to
        // several spinners below.
        ArrayList<CharSequence> shortLongItems = new ArrayList<>(Arrays.asList(getResources().getStringArray(R.array.log_date_format)));
        ArrayAdapter<CharSequence> shortLongAdapter = new WrappingSpinnerAdapter(this, R.layout.custom_spinner_item, shortLongItems);
        ArrayList<CharSequence> numberShortLongItems = new ArrayList<>(Arrays.asList(getResources().getStringArray(R.array.log_date_format_full)));
        ArrayAdapter<CharSequence> numberShortLongAdapter = new WrappingSpinnerAdapter(this, R.layout.custom_spinner_item, numberShortLongItems);
        ArrayList<CharSequence> offOnItems = new ArrayList<>(Arrays.asList(getResources().getStringArray(R.array.log_time_format)));
        ArrayAdapter<CharSequence> offOnAdapter = new WrappingSpinnerAdapter(this, R.layout.custom_spinner_item, offOnItems);

        shortLongAdapter.setDropDownViewResource(R.layout.custom_spinner_dropdown_item);
        numberShortLongAdapter.setDropDownViewResource(R.layout.custom_spinner_dropdown_item);
        offOnAdapter.setDropDownViewResource(R.layout.custom_spinner_dropdown_item);

        // Sharing shortLongAdapter keeps positions 1 and 2 consistent across day, year, hour,
        // minute and second, which the get*Pattern methods rely on.
        daySpinner.setAdapter(shortLongAdapter);
        yearSpinner.setAdapter(shortLongAdapter);
        hourSpinner.setAdapter(shortLongAdapter);
        minuteSpinner.setAdapter(shortLongAdapter);
        secondSpinner.setAdapter(shortLongAdapter);
        monthSpinner.setAdapter(numberShortLongAdapter);
        timezoneSpinner.setAdapter(numberShortLongAdapter);
        ampmSpinner.setAdapter(offOnAdapter);

        // dateOrderSpinner must be bound before populateDateOrder, which sets the adapter on it.
        dateSeparatorSpinner = (CustomSpinner) findViewById(R.id.spDateSeparator);
        ArrayList<CharSequence> separatorSymbols = new ArrayList<>(Arrays.asList(getResources().getStringArray(R.array.log_date_separator)));
        WrappingSpinnerAdapter adapterSymbols = TextHelper.createDropDownAdapter(this, R.layout.custom_spinner_item, separatorSymbols, R.layout.custom_spinner_dropdown_item);
        dateSeparatorSpinner.setAdapter(adapterSymbols);
        dateOrderSpinner = (CustomSpinner) findViewById(R.id.spDateOrder);
        populateDateOrder();

        autoScrollBox.setText(getString(R.string.log_scroll));
        manualDeleteBox.setText(getString(R.string.log_manual_delete));
        // Checkbox states are restored before their listener is attached, so restoring them does
        // not call checkListener.
        autoScrollBox.setChecked(PrefsUtil.getBoolean(this, getString(R.string.code_log_scroll), false));
        manualDeleteBox.setChecked(PrefsUtil.getBoolean(this, getString(R.string.code_log_confirm_delete), false));
        // Each saved position falls back to -1 when no value is stored.
        dateSeparatorSpinner.setSelection(getSavedDateSeparator());
        // The date order position is restored after populateDateOrder has given the spinner its
        // items.
        dateOrderSpinner.setSelection(getSavedDateOrder());
        daySpinner.setSelection(PrefsUtil.getInt(this, getString(R.string.code_log_date_day), -1));
        monthSpinner.setSelection(PrefsUtil.getInt(this, getString(R.string.code_log_date_month), -1));
        yearSpinner.setSelection(PrefsUtil.getInt(this, getString(R.string.code_log_date_year), -1));
        hourSpinner.setSelection(PrefsUtil.getInt(this, getString(R.string.code_log_date_hour), -1));
        minuteSpinner.setSelection(PrefsUtil.getInt(this, getString(R.string.code_log_date_minute), -1));
        secondSpinner.setSelection(PrefsUtil.getInt(this, getString(R.string.code_log_date_second), -1));
        ampmSpinner.setSelection(PrefsUtil.getInt(this, getString(R.string.code_log_date_ampm), -1));
        timezoneSpinner.setSelection(PrefsUtil.getInt(this, getString(R.string.code_log_date_timezone), -1));

        // Listeners are attached last, after every view has its adapter and restored value.
        autoScrollBox.setOnCheckedChangeListener(checkListener);
        manualDeleteBox.setOnCheckedChangeListener(checkListener);
        dateSeparatorSpinner.setOnItemSelectedListener(itemSelectListener);
        dateOrderSpinner.setOnItemSelectedListener(itemSelectListener);
        daySpinner.setOnItemSelectedListener(itemSelectListener);
        monthSpinner.setOnItemSelectedListener(itemSelectListener);
        yearSpinner.setOnItemSelectedListener(itemSelectListener);
        hourSpinner.setOnItemSelectedListener(itemSelectListener);
        minuteSpinner.setOnItemSelectedListener(itemSelectListener);
        secondSpinner.setOnItemSelectedListener(itemSelectListener);
        ampmSpinner.setOnItemSelectedListener(itemSelectListener);
        timezoneSpinner.setOnItemSelectedListener(itemSelectListener);
    }

    @Override
    public int getLayoutResId() {
        return R.layout.activity_log;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        super.onCreateOptionsMenu(menu);
        getMenuInflater().inflate(R.menu.menu_log, menu);
        return true;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onNewIntent(Intent intent) {
        // Closes the activity if the intent carries the log parcel extra.
        super.onNewIntent(intent);
        // The extra defaults to false, so an intent without it leaves the activity open.
        if (intent.getBooleanExtra(getString(R.string.code_intent_extra_log_parcel_1), false)) {
            finish();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Read on every menu selection, so a change to the manual-delete checkbox applies straight
        // away.
        final boolean confirmDelete = PrefsUtil.getBoolean(appContext, appContext.getString(R.string.code_log_confirm_delete), false);

        switch (item.getItemId()) {
            case R.id.menu_save_log:
                // logMode is set before the task or dialog starts: 1 for save, 2 for delete,
                // 3 for delete all.
                AppState.logMode = 1;
                // Saving passes false and never asks for confirmation; the message is used only
                // when a dialog is shown.
                runWithConfirmation(false, appContext.getString(R.string.menu_save_log));
                break;
            case R.id.menu_delete_log:
                AppState.logMode = 2;
                // Delete and delete all ask for confirmation only when the confirm-delete
                // preference is on; otherwise loadLogs runs at once.
                runWithConfirmation(confirmDelete, appContext.getString(R.string.menu_delete_log));
                break;
            case R.id.menu_delete_all_log:
                AppState.logMode = 3;
                runWithConfirmation(confirmDelete, appContext.getString(R.string.menu_delete_all_log));
                break;
            case R.id.menu_help:
                // Opens the logging help link instead of starting any log task.
                HelpLinkMovementMethod.openHelpLink(appContext, appContext.getString(R.string.html_site_logging));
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
        // Before the options are displayed to the user, the menu item icons are tinted for the theme and disabled items
        // are greyed out
        MenuItem saveItem = menu.findItem(R.id.menu_save_log);
        MenuItem deleteItem = menu.findItem(R.id.menu_delete_log);
        MenuItem deleteAllItem = menu.findItem(R.id.menu_delete_all_log);

        // Fresh icons are loaded on each call before they are tinted.
        saveIcon = PrefsUtil.loadIcon(this, R.drawable.ic_save);
        deleteIcon = PrefsUtil.loadIcon(this, R.drawable.ic_delete);
        deleteAllIcon = PrefsUtil.loadIcon(this, R.drawable.ic_delete_all);

        // Tint menu item icons according to current theme.
        switch (PrefsUtil.getInt(this, getString(R.string.code_pref_theme), 0)) {
            // Themes 0 and 2 tint the icons white and theme 1 black; any other theme value leaves
            // them untinted.
            case 0:
            case 2:
                PrefsUtil.tintDrawable(saveIcon, 255, 255, 255);
                PrefsUtil.tintDrawable(deleteIcon, 255, 255, 255);
                PrefsUtil.tintDrawable(deleteAllIcon, 255, 255, 255);
                break;
            case 1:
                PrefsUtil.tintDrawable(saveIcon, 0, 0, 0);
                PrefsUtil.tintDrawable(deleteIcon, 0, 0, 0);
                PrefsUtil.tintDrawable(deleteAllIcon, 0, 0, 0);
                break;
        }

        // A disabled item's icon is tinted grey over the theme tint.
        if (!saveItem.isEnabled()) {
            PrefsUtil.tintDrawable(saveIcon, 133, 133, 133);
        }

        if (!deleteItem.isEnabled()) {
            PrefsUtil.tintDrawable(deleteIcon, 133, 133, 133);
        }

        if (!deleteAllItem.isEnabled()) {
            PrefsUtil.tintDrawable(deleteAllIcon, 133, 133, 133);
        }

        // Icons are assigned by menu position 0, 1 and 2, so the menu_log items must stay in save,
        // delete, delete all order; the items found by id are used only for the enabled checks.
        menu.getItem(0).setIcon(saveIcon);
        menu.getItem(1).setIcon(deleteIcon);
        menu.getItem(2).setIcon(deleteAllIcon);

        return true;
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onStop() {
        // The application state is released and Screen field nulled after the activity is stopped.
        super.onStop();
        // Runs after super.onStop, so the app state and screen marker are cleared each time the
        // activity leaves the screen.
        appState.releaseInstance();
        AppState.currentScreen = null;
    }

}
