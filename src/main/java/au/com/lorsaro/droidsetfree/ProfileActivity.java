/*
 * Edits stored profiles of device settings: one row of the Profiles table is loaded into
 * checkboxes, spinners, seek bars and a time picker, then written back through
 * ProfileDatabaseHelper. Each field is kept twice in AppState, as a ui value read from the widgets
 * and a saved baseline. captureUiState makes the two equal and isModified compares them, and that
 * result gates the menu items and the profile spinner. Spinner positions are stored minus one, so
 * the placeholder becomes -1, and booleans are stored as -1 or 0. Static wrappers give helper
 * classes that hold an activity reference the same state, and lifecycle callbacks register the
 * volume receiver.
 */
package au.com.lorsaro.droidsetfree;

import android.Manifest;
import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.database.sqlite.SQLiteConstraintException;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.media.AudioManager;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.support.v7.view.ContextThemeWrapper;
import android.text.InputFilter;
import android.text.Spanned;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.SeekBar;
import android.widget.TableLayout;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.Toast;

import au.com.lorsaro.droidsetfree.receiver.ProfileReceiver;
import au.com.lorsaro.droidsetfree.service.AudioService;
import au.com.lorsaro.droidsetfree.widget.CustomSpinner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;

import org.json.JSONArray;

import tree.ActivityRestarter;
import tree.ActivityState;
import tree.AppState;
import tree.AsyncTaskHelper;
import tree.BaseCompatActivity;
import tree.DateTimeUtils;
import tree.DeviceUtils;
import tree.DialogUtils;
import tree.DiscardClickListener;
import tree.EmptyProfileRunnable;
import tree.HelpLinkMovementMethod;
import tree.ProfileNameWatcher;
import tree.KeyboardUtils;
import tree.LogHelper;
import tree.MessageLogger;
import tree.OkClickListener;
import tree.PermissionHelper;
import tree.PopupClickListener;
import tree.PrefsUtil;
import tree.ProfileActionRunnable;
import tree.ProfileCheckedListener;
import tree.ProfileDatabaseHelper;
import tree.ProfileLookupTask;
import tree.ProfileSeekBarListener;
import tree.ProfileSpinnerListener;
import tree.ProfileVolumeReceiver;
import tree.RingModeAdapter;
import tree.ScreenSettings;
import tree.ServiceLauncher;
import tree.SettingsIntents;
import tree.WrappingSpinnerAdapter;
import tree.TelephonyUtil;
import tree.TextHelper;
import tree.ThemeUtils;
import tree.TimeChangeListener;
import tree.VibratorHelper;
import tree.VolumeUtils;
import tree.ApiLevel;

/**
 * Implements MessageLogger through logMessage, which formats two values into a message and shows
 * it in a custom toast.
 */
public class ProfileActivity extends BaseCompatActivity implements MessageLogger {

    /**
     * Shared singleton. onCreate and onConfigurationChanged point its activity at this instance,
     * and onBackPressed and onStop release it.
     */
    public final ActivityState manager = ActivityState.getInstance();
    public final ActivityRestarter configHelper = new ActivityRestarter();
    /**
     * Built with this activity as its context. Every profile lookup, insert, update, rename and
     * delete in this class goes through it.
     */
    public final ProfileDatabaseHelper database = new ProfileDatabaseHelper(this);
    public final PermissionHelper permissionHelper = new PermissionHelper();
    /**
     * The phone state permission. onRequestPermissionsResult checks this same permission under
     * request code 1 before it ticks the network box.
     */
    public final String[] phonePermissions = new String[] {Manifest.permission.READ_PHONE_STATE};

    /**
     * Set to this in onCreate, and used where a Context is passed, such as the help link and the
     * brightness label.
     */
    public Context context;
    public AlertDialog dialog;
    /**
     * Menu icons, loaded again and tinted on every onPrepareOptionsMenu call.
     */
    public Drawable cancelIcon, deleteIcon, editIcon, newIcon, saveIcon;

    /**
     * Mirror the wifi, network and bluetooth boxes. onRestoreInstanceState and the static setters
     * set all three, while applyProfile sets only wifiState.
     */
    public boolean bluetoothState = false, networkState = false, wifiState = false;
    /**
     * Name of the first profile selected in this instance. selectProfile fills it only while it is
     * null, and it is saved and restored with the instance state.
     */
    public String profileName = null;

    public CheckBox autoSyncBox, bluetoothBox, networkBox, orientationBox, planeBox, repeatBox, wifiBox, autoBrightnessBox;
    public CustomSpinner profileSpinner, ringModeSpinner, screenTimeoutSpinner, systemSpinner, themeSpinner;
    public SeekBar alarmSlider, mediaSlider, ringtoneSlider, voiceSlider, notificationSlider, systemSlider, brightnessSlider;
    public TableLayout mainTable;
    public TextView alarmProgressText, brightnessProgressText, mediaProgressText, notificationProgressText, ringtoneProgressText, systemProgressText, voiceProgressText, scheduleInfoText, notificationText, systemCommandText, systemText;
    public TimePicker schedulePicker;

    /**
     * One listener of each kind is shared by all widgets of that kind, and each listener is given
     * this activity when it is built.
     */
    public CompoundButton.OnCheckedChangeListener checkListener = new ProfileCheckedListener(this);
    public AdapterView.OnItemSelectedListener itemListener = new ProfileSpinnerListener(this);
    public SeekBar.OnSeekBarChangeListener seekListener = new ProfileSeekBarListener(this);
    public TimePicker.OnTimeChangedListener timeListener = new TimeChangeListener(this);
    /**
     * onStop unregisters this receiver and clears the field, so onRestart creates a new one and
     * registers it again.
     */
    public BroadcastReceiver audioReceiver = new ProfileVolumeReceiver(this);

    /**
     * The static methods from here down give classes that hold an activity reference access to its
     * fields and instance methods. Most of them just forward the call or return a field.
     */
    public static void resetPreferences(ProfileActivity activity) {
        activity.resetPreferences();
    }

    public static boolean getBluetoothState(ProfileActivity activity) {
        return activity.bluetoothState;
    }

    public static boolean getNetworkState(ProfileActivity activity) {
        return activity.networkState;
    }

    public static boolean getWifiState(ProfileActivity activity) {
        return activity.wifiState;
    }

    public static void applyProfile(ProfileActivity activity) {
        activity.applyProfile();
    }

    public static void captureUiState(ProfileActivity activity) {
        activity.captureUiState();
    }

    public static void zeroSliders(ProfileActivity activity) {
        activity.zeroSliders();
    }

    public static void restoreSliders(ProfileActivity activity) {
        activity.restoreSliders();
    }

    public static void syncVolumeSliders(ProfileActivity activity) {
        activity.syncVolumeSliders();
    }

    // Greys out the notification and system labels when their sliders are disabled
    public static void updateLabelStates(ProfileActivity activity) {
        boolean notificationEnabled = activity.notificationSlider.isEnabled();
        PrefsUtil.setTextEnabled(activity, activity.notificationText, notificationEnabled);
        PrefsUtil.setTextEnabled(activity, activity.notificationProgressText, notificationEnabled);
        boolean systemEnabled = activity.systemSlider.isEnabled();
        PrefsUtil.setTextEnabled(activity, activity.systemText, systemEnabled);
        PrefsUtil.setTextEnabled(activity, activity.systemProgressText, systemEnabled);
    }

    public static void updateProgressLabels(ProfileActivity activity) {
        activity.updateProgressLabels();
    }

    public static void showTimePopup(ProfileActivity activity) {
        activity.showTimePopup();
    }

    public static void hideKeyboard(ProfileActivity activity) {
        // Without a focused view there is no window token to hide the soft keyboard from, so
        // nothing happens.
        View currentFocus = activity.getCurrentFocus();
        if (currentFocus != null) {
            ((InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE))
                    .hideSoftInputFromWindow(currentFocus.getWindowToken(), 0);
        }
    }

    public static void updateScheduleText(ProfileActivity activity) {
        activity.updateScheduleText();
    }

    public static void createProfile(ProfileActivity activity) {
        activity.createProfile();
    }

    public static void renameProfile(ProfileActivity activity) {
        activity.renameProfile();
    }

    public static void refreshSliders(ProfileActivity activity) {
        activity.refreshSliders();
    }

    public static void syncRingModeSelection(ProfileActivity activity) {
        activity.syncRingModeSelection();
    }

    public static boolean hasVibrator(ProfileActivity activity) {
        return activity.hasVibrator();
    }

    /**
     * Stores the value and returns it, so a caller can set the field and use the result in one
     * expression. The wifi and bluetooth setters below work the same way.
     */
    public static boolean setNetworkState(ProfileActivity activity, boolean networkState) {
        activity.networkState = networkState;
        return networkState;
    }

    public static boolean setWifiState(ProfileActivity activity, boolean wifiState) {
        activity.wifiState = wifiState;
        return wifiState;
    }

    public static boolean setBluetoothState(ProfileActivity activity, boolean bluetoothState) {
        activity.bluetoothState = bluetoothState;
        return bluetoothState;
    }

    public static void saveProfilePosition(ProfileActivity activity) {
        activity.saveProfilePosition();
    }

    public static CustomSpinner getThemeSpinner(ProfileActivity activity) {
        return activity.themeSpinner;
    }

    public static SeekBar getVoiceSlider(ProfileActivity activity) {
        return activity.voiceSlider;
    }

    public static SeekBar getSystemSlider(ProfileActivity activity) {
        return activity.systemSlider;
    }

    public static int getNotificationMax(ProfileActivity activity) {
        return activity.getNotificationMax();
    }

    public static PermissionHelper getPermissionHelper(ProfileActivity activity) {
        return activity.permissionHelper;
    }

    public static CheckBox getRepeatBox(ProfileActivity activity) {
        return activity.repeatBox;
    }

    public static CustomSpinner getScreenTimeoutSpinner(ProfileActivity activity) {
        return activity.screenTimeoutSpinner;
    }

    public static CustomSpinner getSystemSpinner(ProfileActivity activity) {
        return activity.systemSpinner;
    }

    public static SeekBar getRingtoneSlider(ProfileActivity activity) {
        return activity.ringtoneSlider;
    }

    public static int getMediaMax(ProfileActivity activity) {
        return activity.getMediaMax();
    }

    public static int getAlarmMax(ProfileActivity activity) {
        return activity.getAlarmMax();
    }

    public static CheckBox getNetworkBox(ProfileActivity activity) {
        return activity.networkBox;
    }

    public static CheckBox getOrientationBox(ProfileActivity activity) {
        return activity.orientationBox;
    }

    public static CustomSpinner getRingModeSpinner(ProfileActivity activity) {
        return activity.ringModeSpinner;
    }

    public static CheckBox getAutoBrightnessBox(ProfileActivity activity) {
        return activity.autoBrightnessBox;
    }

    public static SeekBar getNotificationSlider(ProfileActivity activity) {
        return activity.notificationSlider;
    }

    public static CheckBox getWifiBox(ProfileActivity activity) {
        return activity.wifiBox;
    }

    public static CheckBox getBluetoothBox(ProfileActivity activity) {
        return activity.bluetoothBox;
    }

    public static CheckBox getPlaneBox(ProfileActivity activity) {
        return activity.planeBox;
    }

    public static SeekBar getBrightnessSlider(ProfileActivity activity) {
        return activity.brightnessSlider;
    }

    public static SeekBar getMediaSlider(ProfileActivity activity) {
        return activity.mediaSlider;
    }

    public static CheckBox getAutoSyncBox(ProfileActivity activity) {
        return activity.autoSyncBox;
    }

    public static int getRingtoneMax(ProfileActivity activity) {
        return activity.getRingtoneMax();
    }

    public static TextView getNotificationProgressText(ProfileActivity activity) {
        return activity.notificationProgressText;
    }

    public static CustomSpinner getProfileSpinner(ProfileActivity activity) {
        return activity.profileSpinner;
    }

    public static int getPickerMinute(ProfileActivity activity) {
        return activity.getPickerMinute();
    }

    public static int getVoiceMax(ProfileActivity activity) {
        return activity.getVoiceMax();
    }

    public static int getSystemMax(ProfileActivity activity) {
        return activity.getSystemMax();
    }

    public static TextView getAlarmProgressText(ProfileActivity activity) {
        return activity.alarmProgressText;
    }

    public static Context getActivityContext(ProfileActivity activity) {
        return activity.context;
    }

    public static TextView getSystemProgressText(ProfileActivity activity) {
        return activity.systemProgressText;
    }

    public static TextView getRingtoneProgressText(ProfileActivity activity) {
        return activity.ringtoneProgressText;
    }

    public static TextView getMediaProgressText(ProfileActivity activity) {
        return activity.mediaProgressText;
    }

    public static SeekBar getAlarmSlider(ProfileActivity activity) {
        return activity.alarmSlider;
    }

    public static void updateProfileSpinnerEnabled(ProfileActivity activity) {
        // The profile spinner stays locked while a new profile is pending or the form has unsaved
        // edits, so switching profiles cannot drop them.
        activity.profileSpinner.setEnabled(!AppState.isNewProfile && !activity.isModified());
    }

    public static void refreshOptionsMenu(ProfileActivity activity) {
        // Asks the framework to rebuild the menu, which runs onPrepareOptionsMenu again and
        // refreshes the enabled states and icons.
        activity.supportInvalidateOptionsMenu();
    }

    public static void updateBrightnessLabel(ProfileActivity activity, int percent) {
        activity.updateBrightnessLabel(percent);
    }

    public static TimePicker getSchedulePicker(ProfileActivity activity) {
        return activity.schedulePicker;
    }

    public static int getScheduleHour(ProfileActivity activity) {
        return activity.getScheduleHour();
    }

    public static String getScheduleKey(ProfileActivity activity) {
        return activity.getScheduleKey();
    }

    public static TextView getVoiceProgressText(ProfileActivity activity) {
        return activity.voiceProgressText;
    }

    public static String[] getPhonePermissions(ProfileActivity activity) {
        return activity.phonePermissions;
    }

    public static boolean hasConflictingSchedule(ProfileActivity activity, String profile, int time) {
        return activity.database.hasConflictingSchedule(profile, time);
    }

    public final void restoreSliders() {
        // Saved values take precedence; otherwise the seek bars match the current levels.

        int i = AppState.savedRingtone != -1 && AppState.savedRingtone != AppState.uiRingtone ? AppState.savedRingtone : VolumeUtils.getRingVolume(this);
        // Without a SIM the ringtone value is computed but not applied, and the voice slider is
        // left as it is. This matches onCreate, which disables both sliders in that case.
        if (!TelephonyUtil.isSimAbsent(this)) {
            ringtoneSlider.setProgress(i);
            i = AppState.savedVoice != -1 && AppState.savedVoice != AppState.uiVoice ? AppState.savedVoice : VolumeUtils.getVoiceVolume(this);
            voiceSlider.setProgress(i);
            voiceSlider.setEnabled(true);
        }
        i = AppState.savedNotification != -1 && AppState.savedNotification != AppState.uiNotification ? AppState.savedNotification : VolumeUtils.getNotificationVolume(this);
        notificationSlider.setProgress(i);
        // Enabled again here because zeroSliders disables the notification and system sliders.
        notificationSlider.setEnabled(true);
        i = AppState.savedSystem != -1 && AppState.savedSystem != AppState.uiSystem ? AppState.savedSystem : VolumeUtils.getSystemVolume(this);
        systemSlider.setProgress(i);
        systemSlider.setEnabled(true);
    }

    /**
     * Used when the ringer is silent or vibrate, or when ring mode position 0 or 1 is chosen. Only
     * the notification and system sliders are disabled; the ringtone and voice sliders keep their
     * enabled state.
     */
    public final void zeroSliders() {
        ringtoneSlider.setProgress(0);
        voiceSlider.setProgress(0);
        notificationSlider.setProgress(0);
        notificationSlider.setEnabled(false);
        systemSlider.setProgress(0);
        systemSlider.setEnabled(false);
    }

    public final void syncRingModeSelection() {
        // The selection is left alone when there is no vibrator and no override is set, or when
        // the ringer is already silent or vibrate. Only in other ringer modes does the
        // vibrate-when-ringing setting choose the position.
        if (!(AppState.ringModeOverride || hasVibrator()) || VolumeUtils.getRingerModeState(this) == AudioManager.RINGER_MODE_SILENT || VolumeUtils.getRingerModeState(this) == AudioManager.RINGER_MODE_VIBRATE)
            return;
        // A setting of 1 selects position 4, and any other value selects position 3.
        if (VolumeUtils.getVibrateWhenRinging(this) == 1) ringModeSpinner.setSelection(4);
        else ringModeSpinner.setSelection(3);
    }

    /**
     * Loads the selected profile's row into the widgets and records each loaded value as the saved
     * baseline. Columns are read by index in the order saveProfile writes them: 0 ID, 1 name, 2
     * schedule time in milliseconds, 3 repeat, 4 theme, 5 to 8 wifi, network, bluetooth and
     * orientation, 9 ring mode, 10 to 15 alarm, media, ringtone, voice, notification and system
     * volume, 16 brightness, 17 screen timeout, 18 system, 19 auto sync and 20 plane mode. Nothing
     * happens without a selected profile or a row.
     */
    public final void applyProfile() {
        if (profileSpinner != null && getSelectedProfile() != null) {
            List<String> profileSettings = getProfileSettings();
            if (profileSettings != null && profileSettings.size() > 0) {
                // A stored name keeps the current position when there is more than one profile.
                // Otherwise the first entry is selected.
                if (profileSettings.get(1) != null) {
                    if (loadProfileNames().size() > 1)
                        profileSpinner.setSelection(profileSpinner.getSelectedItemPosition());
                    else profileSpinner.setSelection(0);
                } else profileSpinner.setSelection(0);

                String string = profileSettings.get(2);
                Calendar calendar = Calendar.getInstance();
                // The stored value is epoch milliseconds, and only its hour and minute in the
                // local time zone reach the picker.
                if (string != null) calendar.setTimeInMillis(Long.valueOf(string));
                else calendar.setTimeInMillis(calendar.getTimeInMillis());
                setScheduleHour(calendar.get(Calendar.HOUR_OF_DAY));
                setScheduleMinute(calendar.get(Calendar.MINUTE));

                updateScheduleText();

                string = profileSettings.get(3);
                // Flags are stored as -1 for checked. isFlagSet reads 0, and any other value, as
                // unchecked.
                if (string != null) repeatBox.setChecked(isFlagSet(Integer.parseInt(string)));
                else repeatBox.setChecked(false);
                AppState.savedRepeat = repeatBox.isChecked();

                // Spinner columns hold the position minus one, and toOneBased adds the one back.
                // Example: stored -1 selects the placeholder at position 0, and stored 2 selects
                // position 3.
                string = toOneBased(Integer.parseInt(profileSettings.get(4)));
                if (string != null) themeSpinner.setSelection(Integer.parseInt(string));
                else themeSpinner.setSelection(0);
                AppState.savedTheme = themeSpinner.getSelectedItemPosition();

                string = profileSettings.get(5);
                if (string != null) wifiBox.setChecked(isFlagSet(Integer.parseInt(string)));
                else wifiBox.setChecked(false);
                AppState.savedWifi = wifiBox.isChecked();
                wifiState = wifiBox.isChecked();

                string = profileSettings.get(6);
                // The network box's enabled state is refreshed first, and the box is loaded only
                // when enabled. A disabled box keeps its check state, and the saved network
                // baseline is left untouched.
                updateNetworkBox();
                if (networkBox.isEnabled()) {
                    if (string != null) networkBox.setChecked(isFlagSet(Integer.parseInt(string)));
                    else networkBox.setChecked(false);
                    AppState.savedNetwork = networkBox.isChecked();
                }

                string = profileSettings.get(7);
                if (string != null) bluetoothBox.setChecked(isFlagSet(Integer.parseInt(string)));
                else bluetoothBox.setChecked(false);
                AppState.savedBluetooth = bluetoothBox.isChecked();

                string = profileSettings.get(8);
                if (string != null) orientationBox.setChecked(isFlagSet(Integer.parseInt(string)));
                else orientationBox.setChecked(false);
                AppState.savedOrientation = orientationBox.isChecked();

                string = toOneBased(Integer.parseInt(profileSettings.get(9)));
                if (string != null) ringModeSpinner.setSelection(Integer.parseInt(string));
                else ringModeSpinner.setSelection(0);
                AppState.savedRingMode = ringModeSpinner.getSelectedItemPosition();

                // The maxima are set before any progress, because a SeekBar clamps its progress to
                // its current max.
                alarmSlider.setMax(VolumeUtils.getAlarmMaxVolume(this));
                mediaSlider.setMax(VolumeUtils.getMusicMaxVolume(this));
                notificationSlider.setMax(VolumeUtils.getNotificationMaxVolume(this));
                ringtoneSlider.setMax(VolumeUtils.getRingMaxVolume(this));
                systemSlider.setMax(VolumeUtils.getSystemMaxVolume(this));
                voiceSlider.setMax(VolumeUtils.getVoiceMaxVolume(this));

                string = profileSettings.get(10);
                // A stored volume is used only when it lies between 0 and the stream maximum. A
                // missing or out-of-range value falls back to the current device volume. Example:
                // stored 9 with a max of 7 shows the device's alarm volume. The five volumes below
                // follow the same rule.
                if (string != null) {
                    int i = Integer.parseInt(string);
                    if (i >= 0 && i <= VolumeUtils.getAlarmMaxVolume(this)) {
                        alarmSlider.setProgress(i);
                    } else alarmSlider.setProgress(VolumeUtils.getAlarmVolume(this));
                } else alarmSlider.setProgress(VolumeUtils.getAlarmVolume(this));
                AppState.savedAlarm = alarmSlider.getProgress();

                string = profileSettings.get(11);
                if (string != null) {
                    int i = Integer.parseInt(string);
                    if (i >= 0 && i <= VolumeUtils.getMusicMaxVolume(this)) {
                        mediaSlider.setProgress(i);
                    } else mediaSlider.setProgress(VolumeUtils.getMusicVolume(this));
                } else mediaSlider.setProgress(VolumeUtils.getMusicVolume(this));
                AppState.savedMedia = mediaSlider.getProgress();

                string = profileSettings.get(12);
                if (string != null) {
                    int i = Integer.parseInt(string);
                    if (i >= 0 && i <= VolumeUtils.getRingMaxVolume(this)) {
                        ringtoneSlider.setProgress(i);
                    } else ringtoneSlider.setProgress(VolumeUtils.getRingVolume(this));
                } else ringtoneSlider.setProgress(VolumeUtils.getRingVolume(this));
                AppState.savedRingtone = ringtoneSlider.getProgress();

                string = profileSettings.get(13);
                if (string != null) {
                    int i = Integer.parseInt(string);
                    if (i >= 0 && i <= VolumeUtils.getVoiceMaxVolume(this)) {
                        voiceSlider.setProgress(i);
                    } else voiceSlider.setProgress(VolumeUtils.getVoiceVolume(this));
                } else voiceSlider.setProgress(VolumeUtils.getVoiceVolume(this));
                AppState.savedVoice = voiceSlider.getProgress();

                string = profileSettings.get(14);
                if (string != null) {
                    int i = Integer.parseInt(string);
                    if (i >= 0 && i <= VolumeUtils.getNotificationMaxVolume(this)) {
                        notificationSlider.setProgress(i);
                    } else notificationSlider.setProgress(VolumeUtils.getNotificationVolume(this));
                } else notificationSlider.setProgress(VolumeUtils.getNotificationVolume(this));
                AppState.savedNotification = notificationSlider.getProgress();

                string = profileSettings.get(15);
                if (string != null) {
                    int i = Integer.parseInt(string);
                    if (i >= 0 && i <= VolumeUtils.getSystemMaxVolume(this)) {
                        systemSlider.setProgress(i);
                    } else systemSlider.setProgress(VolumeUtils.getSystemVolume(this));
                } else systemSlider.setProgress(VolumeUtils.getSystemVolume(this));
                AppState.savedSystem = systemSlider.getProgress();

                string = profileSettings.get(16);
                if (string != null) {
                    int i = Integer.parseInt(string);
                    // -1 means automatic brightness: the box is ticked and the slider keeps its
                    // position.
                    if (i == -1) {
                        autoBrightnessBox.setChecked(isFlagSet(i));
                    }
                    else {
                        autoBrightnessBox.setChecked(false);
                        // Manual values are percents. A value outside 0 to 100 leaves the slider
                        // and label unchanged, but the box is still unticked.
                        if (i >= 0 && i <= 100) {
                            brightnessSlider.setProgress(i);
                            updateBrightnessLabel(i);
                        }
                    }
                } else {
                    // With no stored value, the form shows the current screen brightness percent.
                    autoBrightnessBox.setChecked(false);
                    brightnessSlider.setProgress(ScreenSettings.getBrightnessPercent(this));
                    updateBrightnessLabel(ScreenSettings.getBrightnessPercent(this));
                }
                AppState.savedAutoBrightness = autoBrightnessBox.isChecked();
                // The baseline is taken from the slider in every branch, even when auto brightness
                // is on.
                AppState.savedBrightness = brightnessSlider.getProgress();

                string = toOneBased(Integer.parseInt(profileSettings.get(17)));
                if (string != null) screenTimeoutSpinner.setSelection(Integer.parseInt(string));
                else screenTimeoutSpinner.setSelection(0);
                AppState.savedScreenTimeout = screenTimeoutSpinner.getSelectedItemPosition();

                string = toOneBased(Integer.parseInt(profileSettings.get(18)));
                if (string != null) systemSpinner.setSelection(Integer.parseInt(string));
                else systemSpinner.setSelection(0);
                AppState.savedSystemSpinner = systemSpinner.getSelectedItemPosition();

                string = profileSettings.get(19);
                if (string != null) autoSyncBox.setChecked(isFlagSet(Integer.parseInt(string)));
                else autoSyncBox.setChecked(false);
                AppState.savedAutoSync = autoSyncBox.isChecked();

                string = profileSettings.get(20);
                // Same rule as the network box: plane mode is refreshed first and loaded only when
                // enabled.
                updatePlaneBox();
                if (planeBox.isEnabled()) {
                    if (string != null) planeBox.setChecked(isFlagSet(Integer.parseInt(string)));
                    else planeBox.setChecked(false);
                    AppState.savedPlane = planeBox.isChecked();
                }

                // Ring mode positions 0 and 1 zero the ringer-related sliders, overriding the
                // volumes just loaded.
                if (ringModeSpinner.getSelectedItemPosition() == 0 || ringModeSpinner.getSelectedItemPosition() == 1) {
                    zeroSliders();
                }

                // The labels are refreshed last so they show the final slider values.
                updateProgressLabels();
            }
        }
    }

    /**
     * Shows the picker time in 12-hour form, e.g. 14:05 as 2:05 PM. If formatting throws, the
     * error is logged and the finally block sets the label to null text.
     */
    public final void updateScheduleText() {
        String scheduleValue = null;
        try {
            scheduleValue = DateTimeUtils.formatDate(getScheduleCalendar().getTime(), "h:mm a");
        } catch (Exception ex) {
            LogHelper.logMessage("ProfileActivity", LogHelper.getCallerLocation() + "Exception: " + ex.fillInStackTrace());
        } finally {
            if (scheduleInfoText != null) scheduleInfoText.setText(scheduleValue);
        }
    }

    /**
     * Sets the alarm of the current form (PrefsUtil.saveProfileGroup), passing its values in the
     * same column order applyProfile reads, with the ID first. Nothing is set for a profile that
     * has no row yet.
     */
    @SuppressLint("NewApi")
    public final void saveProfile() {
        List<String> localList = new ArrayList<>();
        int profileId = getProfileId();
        if (profileId != -1) {
            localList.add(String.valueOf(profileId));
            localList.add(String.valueOf(getSelectedProfile()));
            localList.add(String.valueOf(getScheduleCalendar().getTime().getTime()));
            // Booleans are written as -1 or 0 through toFlagString, the form isFlagSet reads back.
            localList.add(toFlagString(repeatBox.isChecked()));
            // Spinner positions are shifted down by one, e.g. position 3 becomes 2 and the
            // placeholder becomes -1.
            localList.add(String.valueOf(getThemePosition()));
            localList.add(toFlagString(wifiBox.isChecked()));
            localList.add(toFlagString(networkBox.isChecked()));
            localList.add(toFlagString(bluetoothBox.isChecked()));
            localList.add(toFlagString(orientationBox.isChecked()));
            localList.add(String.valueOf(getRingModePosition()));
            localList.add(String.valueOf(alarmSlider.getProgress()));
            localList.add(String.valueOf(mediaSlider.getProgress()));
            localList.add(String.valueOf(ringtoneSlider.getProgress()));
            localList.add(String.valueOf(voiceSlider.getProgress()));
            localList.add(String.valueOf(notificationSlider.getProgress()));
            localList.add(String.valueOf(systemSlider.getProgress()));
            // The brightness column also carries the auto flag: -1 when auto brightness is on,
            // otherwise the slider value from 0 to 100.
            if (autoBrightnessBox.isChecked()) {
                localList.add(toFlagString(autoBrightnessBox.isChecked()));
            }
            else {
                localList.add(String.valueOf(brightnessSlider.getProgress()));
            }
            localList.add(String.valueOf(getScreenTimeoutPosition()));
            localList.add(String.valueOf(getSystemPosition()));
            localList.add(toFlagString(autoSyncBox.isChecked()));
            localList.add(toFlagString(planeBox.isChecked()));
            PrefsUtil.saveProfileGroup(this, localList);
        }
    }

    /**
     * Builds a broadcast PendingIntent with the profile ID as its request code and cancels alarms
     * that match it. PendingIntent matching compares the request code, action and component but
     * not the extras, so the activate extra does not change which alarm is removed.
     */
    public final void cancelProfileAlarm() {
        int profileId = getProfileId();
        // Without a stored row there is nothing to cancel.
        if (profileId == -1) return;
        Intent intent = new Intent(this, ProfileReceiver.class);
        intent.setAction("au.com.lorsaro.droidsetfree.action.PROFILE_RECEIVER");
        intent.putExtra("activate", false);
        PendingIntent pendingIntent = PendingIntent.getBroadcast(this, profileId, intent, PendingIntent.FLAG_CANCEL_CURRENT);
        AlarmManager alarmManager = (AlarmManager) getSystemService(Context.ALARM_SERVICE);
        alarmManager.cancel(pendingIntent);
    }

    @Override
    public void onBackPressed() {
        // The screen stops being the current one before the exit check, whether or not the user
        // ends up staying.
        manager.releaseInstance();
        AppState.currentScreen = null;
        saveProfilePosition();
        // confirmExit finishes at once when nothing is pending. Otherwise it shows the discard
        // dialog and the activity keeps running.
        confirmExit();
        // Only a screen that is leaving drops the pending profile; staying keeps the edits.
        if (isFinishing()) {
            AppState.isNewProfile = false;
            resetPreferences();
        }
    }

    @Override
    public void onConfigurationChanged(Configuration configuration) {
        super.onConfigurationChanged(configuration);
        // Points the shared state at this instance before restartActivities uses it.
        manager.activity = this;
        configHelper.restartActivities(this);
    }

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        // Marks this screen as current and restarts the tip sequence at step 0 on each creation.
        AppState.currentScreen = ProfileActivity.class.getSimpleName();
        context = this;
        manager.activity = this;
        AppState.activityVisible = true;
        AppState.tipFinished = false;
        AppState.tipStep = 0;
        mainTable = findViewById(R.id.tlMain);
        autoSyncBox = findViewById(R.id.cbAutoSync);
        bluetoothBox = findViewById(R.id.cbBluetooth);
        networkBox = findViewById(R.id.cbNetwork);
        orientationBox = findViewById(R.id.cbOrientation);
        planeBox = findViewById(R.id.cbPlane);
        repeatBox = findViewById(R.id.cbRepeat);
        wifiBox = findViewById(R.id.cbWifi);
        profileSpinner = findViewById(R.id.spProfile);
        ringModeSpinner = findViewById(R.id.spRingmode);
        screenTimeoutSpinner = findViewById(R.id.spScreenTimeout);
        systemCommandText = findViewById(R.id.tvSystemCommand);
        systemSpinner = findViewById(R.id.spSystem);
        themeSpinner = findViewById(R.id.spTheme);
        scheduleInfoText = findViewById(R.id.tvScheduleInfo);
        schedulePicker = findViewById(R.id.tpSchedule);
        // The picker shows 24-hour time, while updateScheduleText shows the same time in 12-hour
        // form.
        schedulePicker.setIs24HourView(true);
        alarmSlider = findViewById(R.id.sbAlarm);
        mediaSlider = findViewById(R.id.sbMedia);
        notificationSlider = findViewById(R.id.sbNotification);
        ringtoneSlider = findViewById(R.id.sbRingtone);
        systemSlider = findViewById(R.id.sbSystem);
        voiceSlider = findViewById(R.id.sbVoice);
        // Without a SIM, the ringtone and voice sliders start disabled, and restoreSliders does
        // not enable them again.
        ringtoneSlider.setEnabled(!TelephonyUtil.isSimAbsent(this));
        voiceSlider.setEnabled(!TelephonyUtil.isSimAbsent(this));
        alarmProgressText = findViewById(R.id.tvAlarmProgress);
        mediaProgressText = findViewById(R.id.tvMediaProgress);
        notificationText = findViewById(R.id.tvNotification);
        notificationProgressText = findViewById(R.id.tvNotificationProgress);
        ringtoneProgressText = findViewById(R.id.tvRingtoneProgress);
        systemText = findViewById(R.id.tvSystem);
        systemProgressText = findViewById(R.id.tvSystemProgress);
        voiceProgressText = findViewById(R.id.tvVoiceProgress);
        autoBrightnessBox = findViewById(R.id.cbAutoBrightness);
        // Starts from the device's auto brightness setting. applyProfile overrides it when a
        // profile is loaded.
        autoBrightnessBox.setChecked(ScreenSettings.isAutoBrightness(this));
        brightnessSlider = findViewById(R.id.sbBrightness);
        brightnessProgressText = findViewById(R.id.tvBrightnessProgress);

        List<CharSequence> arrayList = new ArrayList();

        // Position 0 is a placeholder, which is why stored theme values are shifted by one.
        arrayList.add(getString(R.string.label_please_select));
        // The theme list depends on the API level, so on older devices a stored position indexes a
        // different array.
        if (ApiLevel.isAboveApi20()) {
            arrayList.addAll(Arrays.asList(this.getResources().getStringArray(R.array.themes_material)));
        }
        else {
            arrayList.addAll(Arrays.asList(this.getResources().getStringArray(R.array.themes_holo)));
        }

        ArrayAdapter arrayAdapter = new WrappingSpinnerAdapter(context, R.layout.custom_spinner_item, arrayList);
        arrayAdapter.setDropDownViewResource(R.layout.custom_spinner_dropdown_item);
        themeSpinner.setAdapter(arrayAdapter);

        arrayList = new ArrayList();
        // The ring mode list has two variants, chosen by whether there is a vibrator.
        // syncRingModeSelection selects positions 3 and 4 in it.
        if (hasVibrator()) {
            arrayList.addAll(Arrays.asList(this.getResources().getStringArray(R.array.ringer_mode_with_vibrator)));
        }
        else {
            arrayList.addAll(Arrays.asList(this.getResources().getStringArray(R.array.ringer_mode_without_vibrator)));
        }

        arrayAdapter = new RingModeAdapter(this, this, R.layout.custom_spinner_item, arrayList);
        arrayAdapter.setDropDownViewResource(R.layout.custom_spinner_dropdown_item);
        ringModeSpinner.setAdapter(arrayAdapter);

        List<String> list = new ArrayList<>();
        list.add(this.getString(R.string.label_please_select));
        // Positions 0 and 1 are the placeholder and the never-expire entry. Each appendAndCollect
        // call takes a unit string, the running builder, the list and the next number prefix, and
        // the last builder is completed with the hour unit and added.
        list.add(this.getString(R.string.screen_timeout_never_expire));

        StringBuilder sb = TextHelper.appendAndCollect(this, R.string.time_seconds, new StringBuilder().append("15 "), list, "30 ");
        sb = TextHelper.appendAndCollect(this, R.string.time_seconds, sb, list, "1 ");
        sb = TextHelper.appendAndCollect(this, R.string.time_minute, sb, list, "2 ");
        sb = TextHelper.appendAndCollect(this, R.string.time_minutes, sb, list, "5 ");
        sb = TextHelper.appendAndCollect(this, R.string.time_minutes, sb, list, "10 ");
        sb = TextHelper.appendAndCollect(this, R.string.time_minutes, sb, list, "30 ");
        sb = TextHelper.appendAndCollect(this, R.string.time_minutes, sb, list, "1 ");
        list.add(sb.append(this.getString(R.string.time_hour)).toString());

        WrappingSpinnerAdapter adapter = TextHelper.createDropDownAdapter(this, R.layout.custom_spinner_item, list, R.layout.custom_spinner_dropdown_item);
        screenTimeoutSpinner.setAdapter(adapter);

        arrayList = new ArrayList();
        // Without root, the system spinner shows the not-available list.
        if (AppState.rooted) {
            arrayList.addAll(Arrays.asList(this.getResources().getStringArray(R.array.systems)));
        }
        else {
            arrayList.addAll(Arrays.asList(this.getResources().getStringArray(R.array.not_available)));
        }
        adapter = TextHelper.createDropDownAdapter(this, R.layout.custom_spinner_item, arrayList, R.layout.custom_spinner_dropdown_item);
        systemSpinner.setAdapter(adapter);

        // The system command label and spinner are disabled without root.
        systemCommandText.setEnabled(AppState.rooted);
        systemSpinner.setEnabled(AppState.rooted);

        // All checkboxes share checkListener, all seek bars share seekListener and all spinners
        // share itemListener.
        autoBrightnessBox.setOnCheckedChangeListener(checkListener);
        autoSyncBox.setOnCheckedChangeListener(checkListener);
        bluetoothBox.setOnCheckedChangeListener(checkListener);
        networkBox.setOnCheckedChangeListener(checkListener);
        orientationBox.setOnCheckedChangeListener(checkListener);
        planeBox.setOnCheckedChangeListener(checkListener);
        repeatBox.setOnCheckedChangeListener(checkListener);
        wifiBox.setOnCheckedChangeListener(checkListener);
        alarmSlider.setOnSeekBarChangeListener(seekListener);
        brightnessSlider.setOnSeekBarChangeListener(seekListener);
        mediaSlider.setOnSeekBarChangeListener(seekListener);
        notificationSlider.setOnSeekBarChangeListener(seekListener);
        ringtoneSlider.setOnSeekBarChangeListener(seekListener);
        systemSlider.setOnSeekBarChangeListener(seekListener);
        voiceSlider.setOnSeekBarChangeListener(seekListener);
        ringtoneSlider.setOnSeekBarChangeListener(seekListener);
        profileSpinner.setOnItemSelectedListener(itemListener);
        ringModeSpinner.setOnItemSelectedListener(itemListener);
        screenTimeoutSpinner.setOnItemSelectedListener(itemListener);
        systemSpinner.setOnItemSelectedListener(itemListener);
        themeSpinner.setOnItemSelectedListener(itemListener);
        schedulePicker.setOnTimeChangedListener(timeListener);

        // The filter action is the AudioService class name. onStop unregisters this receiver, and
        // onRestart registers a new one.
        registerReceiver(audioReceiver, new IntentFilter(AudioService.class.getName()));

        List<String> returnList = loadProfileNames();
        boolean canShowProfileUi;
        // A null or empty name list leads to the empty screen below.
        canShowProfileUi = (returnList != null && returnList.size() > 0);

        if (canShowProfileUi && !AppState.isNewProfile) {
            setViewVisible(mainTable, true);
            populateProfileSpinner(returnList);
            // The stored spinner position is applied only while it still indexes the list. For
            // example, position 2 is ignored once only two profiles remain.
            if ((getSavedProfilePosition() > -1) && (getSavedProfilePosition() < returnList.size())) {
                profileSpinner.setSelection(getSavedProfilePosition());
            }
            // applyProfile runs before captureUiState, so the loaded values become both ui and
            // saved state and the form starts unmodified.
            applyProfile();
            captureUiState();
            // The current name is taken from the first list entry, not from the restored
            // selection.
            AppState.currentProfileName = returnList.get(0);
        }
        else {
            // A pending new profile keeps the table visible. When it already has a name, the
            // spinner shows only that name.
            setViewVisible(mainTable, AppState.isNewProfile);
            if (AppState.currentProfileName != null) {
                returnList = new ArrayList<>();
                returnList.add(AppState.currentProfileName);
                populateProfileSpinner(returnList);
            }
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        super.onCreateOptionsMenu(menu);
        getMenuInflater().inflate(R.menu.menu_profile, menu);
        return true;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        String prompt;
        final int profileAction;
        // Cancel and delete ask first and then act in confirmAction. The question appears only
        // when the prompt string has a format specifier to take the profile name.
        switch (item.getItemId()) {
            case R.id.menu_cancel:
                profileAction = 5;
                prompt = getString(R.string.prof_cancel_confirm);
                if (ApiLevel.containsFormatSpecifier(prompt)) {
                    Object[] params = { HelpLinkMovementMethod.wrapBoldItalic(this, String.valueOf(getSelectedProfile()), true) };
                    confirmAction(String.format(prompt, params), profileAction);
                }
                return true;
            case R.id.menu_delete:
                profileAction = 4;
                prompt = getString(R.string.prof_delete_confirm);
                if (ApiLevel.containsFormatSpecifier(prompt)) {
                    Object[] params = { HelpLinkMovementMethod.wrapBoldItalic(this, String.valueOf(getSelectedProfile()), true) };
                    confirmAction(String.format(prompt, params), profileAction);
                }
                return true;
            // Modes 1 and 3 pick the new and rename variants of the name dialog.
            case R.id.menu_new:
                showProfileDialog(1);
                return true;
            case R.id.menu_rename:
                showProfileDialog(3);
                return true;
            case R.id.menu_save:
                // Saving is refused when another profile has the same time. The time is keyed as
                // HHmm parsed to an int, e.g. 07:30 gives 730. The popup lists the clash, and the
                // menu event is reported as unhandled.
                boolean scheduleClash = (profileSpinner.getSelectedItem() != null && hasConflictingSchedule(String.valueOf(profileSpinner.getSelectedItem()), Integer.parseInt(getScheduleKey())));
                if (scheduleClash) {
                    showTimePopup();
                    return false;
                }
                // When ApiLevel.isAboveApi22 is true, both requestWriteSettings and
                // hasSettingsAccess must pass, or nothing is saved.
                if (ApiLevel.isAboveApi22()) {
                    if (!SettingsIntents.requestWriteSettings(this) || !PrefsUtil.hasSettingsAccess(this)) {
                        return false;
                    }
                }
                try {
                    // The name lookup ignores case, so a name that differs only in case updates
                    // the existing row.
                    if (!profileExists(AppState.currentProfileName)) {
                        database.insertProfile(buildProfileJson());
                    }
                    else {
                        database.updateProfile(buildProfileJson());
                    }
                    // A new profile goes to the position createProfile reserved at the end of the
                    // list. An edit keeps the current position.
                    int profilePosition = (AppState.isNewProfile) ? AppState.newProfilePosition : getProfileIndex();
                    AppState.isNewProfile = false;
                    List<String> profileList = loadProfileNames();
                    // Reloading replaces the adapter, so the selection is set again. It is set
                    // once more after applyProfile, which may change the spinner selection itself.
                    populateProfileSpinner(profileList);
                    selectProfile(profilePosition);
                    applyProfile();
                    selectProfile(profilePosition);
                    // The saved form becomes the new baseline, so isModified turns false.
                    captureUiState();
                    showStatusMessage(2);
                    profileSpinner.setEnabled(true);
                    supportInvalidateOptionsMenu();
                    // Runs last, after the spinner and baseline are updated. It does nothing when
                    // there is no row ID.
                    saveProfile();
                } catch (SQLiteConstraintException ex) {
                    AppState.isNewProfile = false;
                    showStatusMessage(-2);
                    resetPreferences();
                    applyProfile();
                } catch (Exception ex) {
                    AppState.isNewProfile = false;
                    TextHelper.appendErrorAndLog(new StringBuilder(), "Exception: ", ex, "ProfileActivity");
                }
                // Every path that reaches this line disables save until the menu is rebuilt.
                item.setEnabled(false);
                return true;
            case R.id.menu_help:
                HelpLinkMovementMethod.openHelpLink(context, context.getString(R.string.html_site_profile));
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Closes any dialog held in this field and drops the reference, so the screen resumes
        // without it.
        if (dialog != null) {
            dialog.dismiss();
            dialog = null;
        }
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        MenuItem cancelItem = menu.findItem(R.id.menu_cancel);
        MenuItem deleteItem = menu.findItem(R.id.menu_delete);
        MenuItem newItem = menu.findItem(R.id.menu_new);
        MenuItem renameItem = menu.findItem(R.id.menu_rename);
        MenuItem saveItem = menu.findItem(R.id.menu_save);

        // New is allowed only with no unsaved edits, and either no pending profile or a stored row
        // for the selection.
        boolean newEnabled = (!AppState.isNewProfile && !isModified()) || (hasSavedProfile() && !isModified());
        newItem.setEnabled(newEnabled);

        // Save is enabled for a pending profile even before any edit.
        boolean saveEnabled = AppState.isNewProfile || isModified();
        saveItem.setEnabled(saveEnabled);

        // Delete, rename and cancel need a stored row and no unsaved edits.
        deleteItem.setEnabled(hasSavedProfile() && !isModified());
        renameItem.setEnabled(hasSavedProfile() && !isModified());
        cancelItem.setEnabled(hasSavedProfile() && !isModified());

        // The icons are loaded again on every call and then tinted below, first by theme and then
        // by enabled state.
        cancelIcon = PrefsUtil.loadIcon(this, R.drawable.ic_cancel);
        deleteIcon = PrefsUtil.loadIcon(this, R.drawable.ic_delete);
        newIcon = PrefsUtil.loadIcon(this, R.drawable.ic_new);
        editIcon = PrefsUtil.loadIcon(this, R.drawable.ic_edit);
        saveIcon = PrefsUtil.loadIcon(this, R.drawable.ic_save);

        // Theme preference 0 or 2 tints the icons with channel values 255, and preference 1 tints
        // them with 0. Any other value leaves them as loaded.
        if ((PrefsUtil.getInt(this, getString(R.string.code_pref_theme), 0) != 0)
                && (PrefsUtil.getInt(this, getString(R.string.code_pref_theme), 0) != 2)) {
            if (PrefsUtil.getInt(this, getString(R.string.code_pref_theme), 0) == 1) {
                PrefsUtil.tintDrawable(cancelIcon, 0.0F, 0.0F, 0.0F);
                PrefsUtil.tintDrawable(deleteIcon, 0.0F, 0.0F, 0.0F);
                PrefsUtil.tintDrawable(newIcon, 0.0F, 0.0F, 0.0F);
                PrefsUtil.tintDrawable(editIcon, 0.0F, 0.0F, 0.0F);
                PrefsUtil.tintDrawable(saveIcon, 0.0F, 0.0F, 0.0F);
            }
        }
        else {
            PrefsUtil.tintDrawable(cancelIcon, 255.0F, 255.0F, 255.0F);
            PrefsUtil.tintDrawable(deleteIcon, 255.0F, 255.0F, 255.0F);
            PrefsUtil.tintDrawable(newIcon, 255.0F, 255.0F, 255.0F);
            PrefsUtil.tintDrawable(editIcon, 255.0F, 255.0F, 255.0F);
            PrefsUtil.tintDrawable(saveIcon, 255.0F, 255.0F, 255.0F);
        }

        // Disabled items get channel value 133, applied after the theme tint.
        if (!cancelItem.isEnabled()) {
            PrefsUtil.tintDrawable(cancelIcon, 133.0F, 133.0F, 133.0F);
        }
        if (!deleteItem.isEnabled()) {
            PrefsUtil.tintDrawable(deleteIcon, 133.0F, 133.0F, 133.0F);
        }
        if (!newItem.isEnabled()) {
            PrefsUtil.tintDrawable(newIcon, 133.0F, 133.0F, 133.0F);
        }
        if (!renameItem.isEnabled()) {
            PrefsUtil.tintDrawable(editIcon, 133.0F, 133.0F, 133.0F);
        }
        if (!saveItem.isEnabled()) {
            PrefsUtil.tintDrawable(saveIcon, 133.0F, 133.0F, 133.0F);
        }

        // Icons are assigned by menu position, so the menu resource must list new, save, rename,
        // delete and cancel in that order.
        menu.getItem(0).setIcon(newIcon);
        menu.getItem(1).setIcon(saveIcon);
        menu.getItem(2).setIcon(editIcon);
        menu.getItem(3).setIcon(deleteIcon);
        menu.getItem(4).setIcon(cancelIcon);

        return true;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // count goes up only on grants, so it can equal the array length only at the last result,
        // and only when every result is granted. Example: with two grants, count reaches 2 at the
        // second and the action runs. With a denial then a grant, count is still 1 at the grant
        // and the action is skipped.
        if (grantResults.length > 0) {
            int count = 1;
            for(int result : grantResults) {
                if(result == PackageManager.PERMISSION_GRANTED) {
                    // The user granted access to this permission
                    if(count == grantResults.length) {
                        switch(requestCode) {
                            // The phone state permission was granted
                            case 1:
                                // The permission is checked again before the network box is
                                // ticked.
                                if (ContextCompat.checkSelfPermission(this, Manifest.permission.READ_PHONE_STATE) == PackageManager.PERMISSION_GRANTED) {
                                    networkBox.setChecked(true);
                                }
                                break;
                        }
                    }
                    count++;
                } else {
                    // The user refused access to this permission
                    String notice = PermissionHelper.describePermissions(this, permissions);
                    if (notice.length() > 0) {
                        String prompt = getString(R.string.perm_msg);
                        if (ApiLevel.containsFormatSpecifier(prompt)) {
                            String task = getString(R.string.perm_deny);
                            Object[] params = { notice };
                            Spanned messageText = HelpLinkMovementMethod.fromHtml(String.format(prompt, params));
                            if (dialog != null && dialog.isShowing()) {
                                dialog.dismiss();
                            }
                            dialog = DialogUtils.showOkDialog(this, task, messageText, () -> {});
                        }
                    }
                }
            }
        }
    }

    @Override
    public void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        // An empty bundle means nothing was saved, so the widgets keep what onCreate set.
        if (savedInstanceState.isEmpty()) return;
        profileName = savedInstanceState.getString("profile");
        // Selects the spinner's current position again, and lets selectProfile set profileName if
        // none was restored.
        selectProfile(getProfileIndex());
        // Each key holds the saved baseline written by onSaveInstanceState, so the widgets return
        // to that baseline.
        setScheduleHour(savedInstanceState.getInt("field2"));
        setScheduleMinute(savedInstanceState.getInt("field3"));
        repeatBox.setChecked(savedInstanceState.getBoolean("field4"));
        themeSpinner.setSelection(savedInstanceState.getInt("field5"));
        boolean wifiChecked = savedInstanceState.getBoolean("field6");
        wifiBox.setChecked(wifiChecked);
        boolean networkChecked = savedInstanceState.getBoolean("field7");
        networkBox.setChecked(networkChecked);
        boolean bluetoothChecked = savedInstanceState.getBoolean("field9");
        bluetoothBox.setChecked(bluetoothChecked);
        orientationBox.setChecked(savedInstanceState.getBoolean("field10"));
        ringModeSpinner.setSelection(savedInstanceState.getInt("field11"));
        alarmSlider.setProgress(savedInstanceState.getInt("field12"));
        mediaSlider.setProgress(savedInstanceState.getInt("field13"));
        ringtoneSlider.setProgress(savedInstanceState.getInt("field14"));
        voiceSlider.setProgress(savedInstanceState.getInt("field15"));
        notificationSlider.setProgress(savedInstanceState.getInt("field16"));
        systemSlider.setProgress(savedInstanceState.getInt("field17"));
        autoBrightnessBox.setChecked(savedInstanceState.getBoolean("field18"));
        brightnessSlider.setProgress(savedInstanceState.getInt("field19"));
        screenTimeoutSpinner.setSelection(savedInstanceState.getInt("field20"));
        systemSpinner.setSelection(savedInstanceState.getInt("field21"));
        autoSyncBox.setChecked(savedInstanceState.getBoolean("field22"));
        planeBox.setChecked(savedInstanceState.getBoolean("field23"));
        // The state mirrors follow the restored boxes.
        wifiState = wifiChecked;
        networkState = networkChecked;
        bluetoothState = bluetoothChecked;
    }

    /**
     * Back on the same instance after onStop: volume broadcasts are received and shown again, and
     * the shown profile counts as chosen, so picking another one loads it.
     */
    @Override
    public void onRestart() {
        super.onRestart();
        AppState.activityVisible = true;
        AppState.selectedProfile = profileSpinner.getSelectedItemPosition();
        // A new receiver is needed because onStop unregistered the old one and cleared the field.
        audioReceiver = new ProfileVolumeReceiver(this);
        registerReceiver(audioReceiver, new IntentFilter(AudioService.class.getName()));
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // Writes the AppState saved baseline, not the widgets. The keys must match the ones read
        // in onRestoreInstanceState.
        outState.putString("profile", profileName);
        outState.putInt("field2", AppState.savedHour);
        outState.putInt("field3", AppState.savedMinute);
        outState.putBoolean("field4", AppState.savedRepeat);
        outState.putInt("field5", AppState.savedTheme);
        outState.putBoolean("field6", AppState.savedWifi);

        outState.putBoolean("field7", AppState.savedNetwork);
        outState.putBoolean("field9", AppState.savedBluetooth);
        outState.putBoolean("field10", AppState.savedOrientation);
        outState.putInt("field11", AppState.savedRingMode);
        outState.putInt("field12", AppState.savedAlarm);
        outState.putInt("field13", AppState.savedMedia);
        outState.putInt("field14", AppState.savedRingtone);
        outState.putInt("field15", AppState.savedVoice);
        outState.putInt("field16", AppState.savedNotification);
        outState.putInt("field17", AppState.savedSystem);
        outState.putBoolean("field18", AppState.savedAutoBrightness);
        outState.putInt("field19", AppState.savedBrightness);
        outState.putInt("field20", AppState.savedScreenTimeout);
        outState.putInt("field21", AppState.savedSystemSpinner);
        outState.putBoolean("field22", AppState.savedAutoSync);
        outState.putBoolean("field23", AppState.savedPlane);
        super.onSaveInstanceState(outState);
    }

    /**
     * Starts or stops the background profile service, as profiles are saved or not, each time the
     * screen leaves view.
     */
    @Override
    public void onStop() {
        if (PrefsUtil.isProfileEnabled(this)) ServiceLauncher.startProfileService(this);
        else ServiceLauncher.stopProfileService(this);

        // Like onBackPressed, this clears the current-screen marker and releases the shared state,
        // but here it happens on every stop.
        PrefsUtil.clearSessionPrefs(this);
        manager.releaseInstance();
        AppState.currentScreen = null;
        // Registered in onCreate and again in onRestart. Clearing the field after unregistering
        // keeps a later onStop from unregistering it a second time.
        if (audioReceiver != null) {
            unregisterReceiver(audioReceiver);
            audioReceiver = null;
        }
        super.onStop();
    }

    @Override
    public boolean onSupportNavigateUp() {
        // Stores the position and runs the exit check like back, but it does not release the
        // shared state or reset preferences after finishing.
        saveProfilePosition();
        confirmExit();
        return true;
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        if(hasFocus) {
            // With the override set, a pending new profile takes up the current ringer mode each
            // time the window regains focus.
            if (AppState.ringModeOverride && AppState.isNewProfile) syncRingModeSelection();
            // Tips run only while the tip preference is on and the sequence has not finished.
            if (!PrefsUtil.getBoolean(this, getString(R.string.code_pref_tip_profile), false) || AppState.tipFinished) return;

            // Each focus gain shows one tip, and then tipStep advances. The popup is focusable, so
            // closing it gives focus back and runs the next step.
            switch(AppState.tipStep) {
                case 0:
                    showPopupHelp(getPopupAnchor(findViewById(R.id.menu_new)), getString(R.string.prof_new));
                    break;
                case 1:
                    showPopupHelp(getPopupAnchor(findViewById(R.id.menu_save)), getString(R.string.prof_save));
                    break;
                case 2:
                    showPopupHelp(getPopupAnchor(findViewById(R.id.menu_rename)), getString(R.string.prof_rename));
                    break;
                case 3:
                    showPopupHelp(getPopupAnchor(findViewById(R.id.menu_delete)), getString(R.string.prof_delete));
                    break;
                case 4:
                    showPopupHelp(getPopupAnchor(findViewById(R.id.menu_cancel)), getString(R.string.prof_cancel));
                    break;
            }

            // After the five tips, step 5 asks whether to repeat them. tipStep still advances to 6
            // at once. Clicking yes later resets it to 0, so the next focus gain starts over.
            if (AppState.tipStep == 5) {
                DialogUtils.showYesNoDialog(this, getString(R.string.label_confirmation), HelpLinkMovementMethod.fromHtml(getString(R.string.tip_ask_1)), () -> AppState.tipStep = 0, null);
            }
            // Step 6 ends the sequence: setting tipFinished and switching off the preference stop
            // all later tips.
            if (AppState.tipStep == 6) {
                AppState.tipFinished = true;
                DialogUtils.showYesNoDialog(this, getString(R.string.label_confirmation), HelpLinkMovementMethod.fromHtml(getString(R.string.tip_ask_2)), new OkClickListener(this), null);
                PrefsUtil.putBoolean(this, getString(R.string.code_pref_tip_profile), false);
                return;
            }
            AppState.tipStep++;
        }
    }

    /**
     * Clears both the ui and the saved state: booleans to false and ints to -1, the value
     * restoreSliders and the schedule setters treat as unset.
     */
    public final void resetPreferences() {
        AppState.savedRepeat = false;
        AppState.savedWifi = false;
        AppState.savedNetwork = false;
        AppState.savedBluetooth = false;
        AppState.savedOrientation = false;
        AppState.savedAutoBrightness = false;
        AppState.savedAutoSync = false;
        AppState.savedPlane = false;
        AppState.uiRepeat = false;
        AppState.uiWifi = false;
        AppState.uiNetwork = false;
        AppState.uiBluetooth = false;
        AppState.uiOrientation = false;
        AppState.uiAutoBrightness = false;
        AppState.uiAutoSync = false;
        AppState.uiPlane = false;
        AppState.unusedIntA = -1;
        AppState.uiTheme = -1;
        AppState.uiRingMode = -1;
        AppState.uiAlarm = -1;
        AppState.uiMedia = -1;
        AppState.uiRingtone = -1;
        AppState.uiVoice = -1;
        AppState.uiNotification = -1;
        AppState.uiSystem = -1;
        AppState.uiBrightness = -1;
        AppState.uiScreenTimeout = -1;
        AppState.uiSystemSpinner = -1;
        AppState.uiHour = -1;
        AppState.uiMinute = -1;
        AppState.unusedIntB = -1;
        AppState.savedTheme = -1;
        AppState.savedRingMode = -1;
        AppState.savedAlarm = -1;
        AppState.savedMedia = -1;
        AppState.savedRingtone = -1;
        AppState.savedVoice = -1;
        AppState.savedNotification = -1;
        AppState.savedSystem = -1;
        AppState.savedBrightness = -1;
        AppState.savedScreenTimeout = -1;
        AppState.savedSystemSpinner = -1;
        AppState.savedHour = -1;
        AppState.savedMinute = -1;
    }

    /**
     * Reads every widget into the ui fields and then copies them into the saved fields, so
     * isModified returns false right afterwards.
     */
    public final void captureUiState() {
        AppState.uiHour = getScheduleHour();
        AppState.uiMinute = getPickerMinute();
        AppState.uiRepeat = repeatBox.isChecked();
        AppState.uiTheme = themeSpinner.getSelectedItemPosition();
        AppState.uiWifi = wifiBox.isChecked();
        AppState.uiNetwork = networkBox.isChecked();
        AppState.uiBluetooth = bluetoothBox.isChecked();
        AppState.uiOrientation = orientationBox.isChecked();
        AppState.uiRingMode = ringModeSpinner.getSelectedItemPosition();
        AppState.uiAlarm = alarmSlider.getProgress();
        AppState.uiMedia = mediaSlider.getProgress();
        AppState.uiRingtone = ringtoneSlider.getProgress();
        AppState.uiVoice = voiceSlider.getProgress();
        AppState.uiNotification = notificationSlider.getProgress();
        AppState.uiSystem = systemSlider.getProgress();
        AppState.uiAutoBrightness = autoBrightnessBox.isChecked();
        AppState.uiBrightness = brightnessSlider.getProgress();
        AppState.uiScreenTimeout = screenTimeoutSpinner.getSelectedItemPosition();
        AppState.uiSystemSpinner = systemSpinner.getSelectedItemPosition();
        AppState.uiAutoSync = autoSyncBox.isChecked();
        AppState.uiPlane = planeBox.isChecked();
        AppState.savedHour = AppState.uiHour;
        AppState.savedMinute = AppState.uiMinute;
        AppState.savedRepeat = AppState.uiRepeat;
        AppState.savedTheme = AppState.uiTheme;
        AppState.savedWifi = AppState.uiWifi;
        AppState.savedNetwork = AppState.uiNetwork;
        AppState.savedBluetooth = AppState.uiBluetooth;
        AppState.savedOrientation = AppState.uiOrientation;
        AppState.savedRingMode = AppState.uiRingMode;
        AppState.savedAlarm = AppState.uiAlarm;
        AppState.savedMedia = AppState.uiMedia;
        AppState.savedRingtone = AppState.uiRingtone;
        AppState.savedVoice = AppState.uiVoice;
        AppState.savedNotification = AppState.uiNotification;
        AppState.savedSystem = AppState.uiSystem;
        AppState.savedAutoBrightness = AppState.uiAutoBrightness;
        AppState.savedBrightness = AppState.uiBrightness;
        AppState.savedScreenTimeout = AppState.uiScreenTimeout;
        AppState.savedSystemSpinner = AppState.uiSystemSpinner;
        AppState.savedAutoSync = AppState.uiAutoSync;
        AppState.savedPlane = AppState.uiPlane;
    }

    public final void saveProfilePosition() {
        // Stored in preferences and read back through getSavedProfilePosition when the screen is
        // created.
        PrefsUtil.putInt(this, getString(R.string.code_profile_position), getProfileIndex());
    }

    public final int getAlarmMax() {
        return VolumeUtils.getAlarmMaxVolume(this);
    }

    public final int getMediaMax() {
        return VolumeUtils.getMusicMaxVolume(this);
    }

    public final int getNotificationMax() {
        return VolumeUtils.getNotificationMaxVolume(this);
    }

    @TargetApi(23)
    public final int getPickerMinute() {
        // Uses the newer picker getter when ApiLevel.isAboveApi22 is true, and the older one
        // otherwise. The schedule hour and setters below choose the same way.
        return ApiLevel.isAboveApi22() ? schedulePicker.getMinute() : schedulePicker.getCurrentMinute();
    }

    public final int getProfileId() {
        // Looks up the row ID by the exact name of the selected item. The result is -1 when
        // nothing is selected or no row exists yet, as for a pending new profile.
        int id = -1;
        List<String> list;
        if (profileSpinner.getSelectedItem() != null) {
            list = database.queryValues("SELECT ID FROM Profiles WHERE Profile = ?;", String.valueOf(profileSpinner.getSelectedItem()));
            if (list != null && list.size() > 0) {
                id = Integer.parseInt(list.get(0));
            }
        }
        return id;
    }

    public final int getProfileIndex() {
        return profileSpinner.getSelectedItemPosition();
    }

    public final int getRingtoneMax() {
        return VolumeUtils.getRingMaxVolume(this);
    }

    public final int getRingModePosition() {
        // The inverse of toOneBased: position 0, the placeholder, becomes -1, and other positions
        // drop by one, e.g. 3 becomes 2. The other position getters follow the same rule.
        return ringModeSpinner.getSelectedItemPosition() == 0 ? -1 : ringModeSpinner.getSelectedItemPosition() - 1;
    }

    public final int getSavedProfilePosition() {
        // -1 when no position has ever been stored.
        return PrefsUtil.getInt(this, getString(R.string.code_profile_position), -1);
    }

    @TargetApi(23)
    public final int getScheduleHour() {
        return ApiLevel.isAboveApi22() ? schedulePicker.getHour() : schedulePicker.getCurrentHour();
    }

    public final int getScreenTimeoutPosition() {
        return screenTimeoutSpinner.getSelectedItemPosition() == 0 ? -1 : screenTimeoutSpinner.getSelectedItemPosition() - 1;
    }

    public final int getSystemMax() {
        return VolumeUtils.getSystemMaxVolume(this);
    }

    public final int getSystemPosition() {
        return systemSpinner.getSelectedItemPosition() == 0 ? -1 : systemSpinner.getSelectedItemPosition() - 1;
    }

    public final int getThemePosition() {
        return themeSpinner.getSelectedItemPosition() == 0 ? -1 : themeSpinner.getSelectedItemPosition() - 1;
    }

    public final int getVoiceMax() {
        return VolumeUtils.getVoiceMaxVolume(this);
    }

    public final boolean hasSavedProfile() {
        // True only when the selected name has a row.
        return getProfileId() != -1;
    }

    public final boolean hasVibrator() {
        return new VibratorHelper(this).hasVibrator();
    }

    /**
     * -1 is the stored form of true; 0 and every other value read as false.
     */
    public final boolean isFlagSet(int value) {
        boolean valueSet;
        if (value==-1){
            valueSet = true;
        }
        else valueSet = false;
        return valueSet;
    }

    public final boolean isModified() {
        // True as soon as any ui value differs from its baseline. resetPreferences sets both sides
        // to the same defaults, so afterwards this also returns false.
        return AppState.uiRepeat != AppState.savedRepeat
                || AppState.uiWifi != AppState.savedWifi
                || AppState.uiNetwork != AppState.savedNetwork
                || AppState.uiBluetooth != AppState.savedBluetooth
                || AppState.uiOrientation != AppState.savedOrientation
                || AppState.uiAutoBrightness != AppState.savedAutoBrightness
                || AppState.uiAutoSync != AppState.savedAutoSync
                || AppState.uiPlane != AppState.savedPlane
                || AppState.uiTheme != AppState.savedTheme
                || AppState.uiRingMode != AppState.savedRingMode
                || AppState.uiAlarm != AppState.savedAlarm
                || AppState.uiMedia != AppState.savedMedia
                || AppState.uiRingtone != AppState.savedRingtone
                || AppState.uiVoice != AppState.savedVoice
                || AppState.uiNotification != AppState.savedNotification
                || AppState.uiSystem != AppState.savedSystem
                || AppState.uiBrightness != AppState.savedBrightness
                || AppState.uiScreenTimeout != AppState.savedScreenTimeout
                || AppState.uiSystemSpinner != AppState.savedSystemSpinner
                || AppState.uiHour != AppState.savedHour
                || AppState.uiMinute != AppState.savedMinute;
    }

    public final boolean profileExists(String profile) {
        // Compares lower-cased names, so Work and work count as the same profile.
        return database.countRows("SELECT * FROM Profiles WHERE lower(Profile) = lower(?);", profile) > 0;
    }

    public final boolean hasConflictingSchedule(String profile, int time) {
        return database.hasConflictingSchedule(profile, time);
    }

    public final void selectProfile(int profilePosition) {
        profileSpinner.setSelection(profilePosition);
        // profileName is set only the first time; later selections leave it unchanged.
        if (profileName == null) profileName = (getSelectedProfile() != null) ? String.valueOf(getSelectedProfile()) : null;
    }

    @TargetApi(23)
    public final void setScheduleHour(int hour) {
        // -1, the unset value, leaves the picker unchanged. The minute setter below does the same.
        if (hour != -1) {
            if (ApiLevel.isAboveApi22()) schedulePicker.setHour(hour);
            else schedulePicker.setCurrentHour(hour);
        }
    }

    @TargetApi(23)
    public final void setScheduleMinute(int minute) {
        if (minute != -1) {
            if (ApiLevel.isAboveApi22()) schedulePicker.setMinute(minute);
            else schedulePicker.setCurrentMinute(minute);
        }
    }

    /**
     * Codes: 5 cancelled, 4 deleted, 3 renamed, 2 saved, -1 duplicate name and -2 profile limit. A
     * name is put into the message only when the message has a format specifier.
     */
    public final void showStatusMessage(int messageStatus) {
        String messageText = null;
        String titleText = null;
        if (messageStatus == 5) {
            titleText = getString(R.string.prof_cancel);
            messageText = getString(R.string.prof_cancel_success);
            if (ApiLevel.containsFormatSpecifier(messageText)) {
                Object[] params = { HelpLinkMovementMethod.wrapBoldItalic(this, String.valueOf(getSelectedProfile()), true) };
                messageText = String.format(messageText, params);
            }
        } else if (messageStatus == 4) {
            titleText = getString(R.string.prof_delete);
            messageText = getString(R.string.prof_delete_success);
            if (ApiLevel.containsFormatSpecifier(messageText)) {
                Object[] params = { HelpLinkMovementMethod.wrapBoldItalic(this, String.valueOf(getSelectedProfile()), true) };
                messageText = String.format(messageText, params);
            }
        } else if (messageStatus == 3) {
            titleText = getString(R.string.prof_rename);
            messageText = getString(R.string.prof_rename_success);
            if (ApiLevel.containsFormatSpecifier(messageText)) {
                // Rename shows the old name, which is still the selected item because the spinner
                // has not been reloaded yet, and the new name from AppState.currentProfileName.
                Object[] params = {
                        HelpLinkMovementMethod.wrapBoldItalic(this, String.valueOf(getSelectedProfile()), true),
                        HelpLinkMovementMethod.wrapBoldItalic(this, AppState.currentProfileName, true)
                };
                messageText = String.format(messageText, params);
            }
        } else if (messageStatus == 2) {
            titleText = getString(R.string.prof_save);
            messageText = getString(R.string.prof_save_success);
            if (ApiLevel.containsFormatSpecifier(messageText)) {
                messageText = String.format(messageText, HelpLinkMovementMethod.wrapBoldItalic(this, String.valueOf(getSelectedProfile()), true));
            }
        } else if (messageStatus == -1) {
            titleText = getString(R.string.prof_error);
            messageText = getString(R.string.prof_error_desc);
            if (ApiLevel.containsFormatSpecifier(messageText)) {
                messageText = String.format(messageText, HelpLinkMovementMethod.wrapBoldItalic(this, AppState.currentProfileName, true));
            }
        } else if (messageStatus == -2) {
            titleText = getString(R.string.prof_limit);
            messageText = getString(R.string.prof_limit_desc);
            if (ApiLevel.containsFormatSpecifier(messageText)) {
                Object[] params = { AppState.currentProfileName };
                messageText = String.format(messageText, params);
            }
        }

        Spanned messageSpanned = HelpLinkMovementMethod.fromHtml(messageText);
        DialogUtils.showOkDialog(this, titleText, messageSpanned, new EmptyProfileRunnable(this));
    }

    /**
     * Mobile data must be connected and a SIM present. From API 21 the device must also be
     * rooted.
     */
    public final void updateNetworkBox() {
        boolean mobileAvailable = TelephonyUtil.isMobileConnected(this) && !TelephonyUtil.isSimAbsent(this);
        if (ApiLevel.isAboveApi20()) {
            networkBox.setEnabled(mobileAvailable && AppState.rooted);
        } else {
            networkBox.setEnabled(mobileAvailable);
        }
    }

    public final void renameProfile() {
        try {
            // The values are passed as an array holding the old name and then the new one.
            JSONArray values = new JSONArray();
            values.put(String.valueOf(getSelectedProfile()));
            values.put(AppState.currentProfileName);
            database.renameProfile(values);
            int profilePosition = getProfileIndex();
            selectProfile(profilePosition);
            // The message is shown before the reload, so the selected item is still the old name.
            showStatusMessage(3);
            List<String> profileList = loadProfileNames();
            // Reloading replaces the adapter, so the same position is selected again.
            populateProfileSpinner(profileList);
            selectProfile(profilePosition);
        } catch (Exception ex) {
            TextHelper.appendErrorAndLog(new StringBuilder(), "Exception: ", ex, "ProfileActivity");
        }
    }

    /**
     * Fills the form for a new profile: the current time, boxes cleared, spinners on their
     * placeholders, and volume and brightness sliders taken from the device.
     */
    public final void resetFormDefaults() {
        Calendar calendar = Calendar.getInstance();
        setScheduleHour(calendar.get(Calendar.HOUR_OF_DAY));
        setScheduleMinute(calendar.get(Calendar.MINUTE));
        autoBrightnessBox.setChecked(false);
        autoSyncBox.setChecked(false);
        bluetoothBox.setChecked(false);
        networkBox.setChecked(false);
        // Enabled states are refreshed after clearing, so a network or plane box that ends up
        // disabled is also unchecked.
        updateNetworkBox();
        orientationBox.setChecked(false);
        planeBox.setChecked(false);
        updatePlaneBox();
        repeatBox.setChecked(false);
        wifiBox.setChecked(false);
        ringModeSpinner.setSelection(0);
        screenTimeoutSpinner.setSelection(0);
        systemSpinner.setSelection(0);
        themeSpinner.setSelection(0);
        updateProgressLabels();
        // createProfile sets isNewProfile before calling this, so refreshSliders takes alarm and
        // media from the device and the ringer sliders from the ringer mode.
        refreshSliders();
        int brightness = ScreenSettings.getBrightnessPercent(this);
        brightnessSlider.setProgress(brightness);
        updateBrightnessLabel(brightness == 1 ? 0 : brightness);
    }

    public final void createProfile() {
        try {
            // A case-insensitive check against existing names, as in profileExists.
            boolean duplicateProfile = database.countRows("SELECT * FROM Profiles WHERE lower(Profile) = lower(?);", AppState.currentProfileName) > 0;
            if (!duplicateProfile) {
                // Two stored rows are the limit. The constraint exception is thrown here so that
                // this case and a database constraint error share the limit message.
                boolean profileLimitReached = (database.countRows("SELECT * FROM Profiles;", null) >= 2);
                if (!profileLimitReached) {
                    AppState.isNewProfile = true;
                    // The pending name is added after the stored names, so it sits at the last
                    // spinner position.
                    List<String> returnList = new ArrayList<>(new ArrayList<>(loadProfileNames()));
                    if (AppState.currentProfileName != null) returnList.add(AppState.currentProfileName);
                    populateProfileSpinner(returnList);
                    setViewVisible(mainTable, true);
                    // The baseline is captured before the defaults are set.
                    captureUiState();
                    resetFormDefaults();
                    // Example: one stored profile plus the pending one gives a list of 2, so the
                    // position is 1.
                    AppState.newProfilePosition = returnList.size() - 1;
                    selectProfile(AppState.newProfilePosition);
                } else throw new SQLiteConstraintException();
            } else {
                AppState.isNewProfile = false;
                showStatusMessage(-1);
            }
        } catch (SQLiteConstraintException ex) {
            showStatusMessage(-2);
        } catch (Exception e) {
            LogHelper.logMessage("ProfileActivity", LogHelper.getCallerLocation() + "Exception: " + e.fillInStackTrace());
        } finally {
            // The menu is rebuilt in every outcome.
            supportInvalidateOptionsMenu();
        }
    }

    public final void confirmExit() {
        // Finishes at once only with no pending profile and no edits. Otherwise a yes in the
        // dialog is handled by DiscardClickListener.
        if (!AppState.isNewProfile && !isModified()) {
            resetPreferences();
            finish();
        } else {
            dialog = DialogUtils.showYesNoDialog(this, getString(R.string.label_confirmation), HelpLinkMovementMethod.fromHtml(getString(R.string.label_prompt_discard)), new DiscardClickListener(this), null);
        }
    }

    public final void showProfileDialog(int mode) {
        String titleText = null;
        String messageText = null;
        // Mode 1 starts with an empty name and mode 3 with the selected name.
        // ProfileActionRunnable is given the mode and runs on OK.
        if (mode == 1) {
            titleText = getString(R.string.prof_new);
            messageText = getString(R.string.prof_new_desc);
            AppState.currentProfileName = null;
        } else if (mode == 3) {
            titleText = getString(R.string.prof_rename);
            messageText = getString(R.string.prof_new_desc);
            if (getSelectedProfile() != null) AppState.currentProfileName = String.valueOf(getSelectedProfile());
        }

        Spanned messageSpanned = HelpLinkMovementMethod.fromHtml(messageText);
        Runnable onOkRunnable = new ProfileActionRunnable(this, mode);

        // A single-element array, so the counter text can be shared with the text watcher.
        final String[] complete = new String[1];
        AlertDialog.Builder builder = DialogUtils.newDialogBuilder(this);
        LinearLayout linearLayout = new LinearLayout(this);
        linearLayout.setOrientation(LinearLayout.VERTICAL);
        TextView textView = new TextView(new ContextThemeWrapper(this, ThemeUtils.getAlertDialogStyle(this)));
        EditText editText = new EditText(new ContextThemeWrapper(this, ThemeUtils.getAlertDialogStyle(this)));
        // Names are limited to 255 characters, and the counter shows the code point count over
        // 255.
        editText.setFilters(new InputFilter[] {new InputFilter.LengthFilter(255)});
        LinearLayout.LayoutParams linearLayoutParams = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        linearLayoutParams.setMargins(30, 3, 30, 3);
        editText.setLayoutParams(linearLayoutParams);
        textView.setLayoutParams(linearLayoutParams);
        editText.requestFocus();
        editText.setCursorVisible(true);
        editText.setFocusable(true);
        editText.setFocusableInTouchMode(true);
        complete[0] = DialogUtils.countCodePoints(AppState.currentProfileName) + "/255";
        textView.setText(complete[0]);
        textView.setGravity(Gravity.END);
        textView.setPadding(0, 0, 10, 0);
        linearLayout.addView(editText);
        linearLayout.addView(textView);
        builder.setView(linearLayout);
        builder.setTitle(titleText);
        builder.setMessage(messageSpanned);
        // Not cancelable, so only the two buttons close the dialog.
        builder.setCancelable(false);
        // OK passes ProfileActionRunnable and the edit text to confirmTextInput; Cancel passes no
        // runnable.
        builder.setPositiveButton(getString(R.string.btn_ok), (dialogInterface, i) -> { DialogUtils.confirmTextInput(onOkRunnable, editText, this, dialogInterface, i); });
        builder.setNegativeButton(getString(R.string.btn_cancel), (dialogInterface, i) -> { DialogUtils.cancelTextInput(null, this, editText, dialogInterface, i); });
        AlertDialog profileDialog = builder.create();

        if (AppState.currentProfileName != null && AppState.currentProfileName.length() > 0) {
            editText.setText(AppState.currentProfileName);
            editText.selectAll();
        }

        editText.addTextChangedListener(new ProfileNameWatcher(complete, textView, profileDialog));
        profileDialog.show();
        // AlertDialog creates its buttons only when shown, so OK is disabled after show. The text
        // watcher was given the dialog and the counter.
        profileDialog.getButton(DialogInterface.BUTTON_POSITIVE).setEnabled(false);
        KeyboardUtils.toggleKeyboard(this);
    }

    public final void setViewVisible(View view, boolean visible) {
        view.setVisibility((visible) ? View.VISIBLE : View.GONE);
    }

    /**
     * The popup goes at the toolbar's x and at twice the toolbar's y plus 50, e.g. a toolbar at y
     * 60 gives 170. ProfileLookupTask is given the formatted time, the HHmm key and that location.
     */
    public final void showTimePopup() {
        int[] location = new int[2];
        View anchor = getPopupAnchor(findViewById(R.id.toolbar));
        int[] toolbarLocation = new int[2];
        anchor.getLocationOnScreen(toolbarLocation);
        Point anchorPoint = new Point();
        anchorPoint.x = toolbarLocation[0];
        anchorPoint.y = toolbarLocation[1];
        location[0] = anchorPoint.x;
        location[1] = (anchorPoint.y * 2) + 50;
        String time = DateTimeUtils.formatDate(getScheduleCalendar().getTime(), "h:mm a");
        AsyncTaskHelper.executeTask(new ProfileLookupTask(this, time, Integer.parseInt(getScheduleKey()), location));
    }

    public final void updateProgressLabels() {
        int alarmProgress = this.alarmSlider.getProgress();
        int mediaProgress = this.mediaSlider.getProgress();
        int notificationProgress = 0;
        int ringToneProgress = 0;
        int systemProgress = 0;
        int voiceProgress = 0;
        // Without a SIM, the ringtone and voice labels show 0 over their maximum, whatever their
        // sliders hold.
        if (TelephonyUtil.isSimAbsent(this)) {
            notificationProgress = this.notificationSlider.getProgress();
            systemProgress = this.systemSlider.getProgress();
        } else {
            notificationProgress = this.notificationSlider.getProgress();
            ringToneProgress = this.ringtoneSlider.getProgress();
            systemProgress = this.systemSlider.getProgress();
            voiceProgress = this.voiceSlider.getProgress();
        }
        this.alarmProgressText.setText(alarmProgress + "/" + VolumeUtils.getAlarmMaxVolume(this));
        this.mediaProgressText.setText(mediaProgress + "/" + VolumeUtils.getMusicMaxVolume(this));
        this.notificationProgressText.setText(notificationProgress + "/" + VolumeUtils.getNotificationMaxVolume(this));
        this.ringtoneProgressText.setText(ringToneProgress + "/" + VolumeUtils.getRingMaxVolume(this));
        this.systemProgressText.setText(systemProgress + "/" + VolumeUtils.getSystemMaxVolume(this));
        this.voiceProgressText.setText(voiceProgress + "/" + VolumeUtils.getVoiceMaxVolume(this));
    }

    public final String getScheduleKey() {
        // Zero-padded 24-hour time, e.g. 9:05 in the evening gives 2105, which callers parse to an
        // int.
        return DateTimeUtils.formatDate(getScheduleCalendar().getTime(), "HHmm");
    }

    public final void updateBrightnessLabel(int percent) {
        String brightnessValue = "";
        // -1, the auto brightness value, clears the label; other values are shown as a percent.
        if (percent != -1) {
            brightnessValue = String.valueOf(percent);
            brightnessValue = TextHelper.appendString(context, R.string.symbol_percent_sign, new StringBuilder().append(brightnessValue));
        }
        brightnessProgressText.setText(brightnessValue);
    }

    public final Object getSelectedProfile() {
        if (profileSpinner.getSelectedItem() != null) {
            return profileSpinner.getSelectedItem();
        }
        return null;
    }

    public final void refreshSliders() {
        // A normal ringer restores the ringer-related sliders, and silent or vibrate zeroes them.
        // Alarm and media are set either way.
        if (VolumeUtils.getRingerModeState(this) == AudioManager.RINGER_MODE_NORMAL) restoreSliders();
        else if (VolumeUtils.getRingerModeState(this) == AudioManager.RINGER_MODE_SILENT || VolumeUtils.getRingerModeState(this) == AudioManager.RINGER_MODE_VIBRATE)
            zeroSliders();
        syncVolumeSliders();
    }

    /**
     * From API 17 the plane box follows root access; below that it is always enabled.
     */
    public final void updatePlaneBox() {
        if (ApiLevel.isAboveApi16()) {
            planeBox.setEnabled(AppState.rooted);
        } else planeBox.setEnabled(true);
    }

    public final void syncVolumeSliders() {
        // A pending new profile takes the device's alarm and media volumes; otherwise the saved
        // baseline is used.
        alarmSlider.setProgress(AppState.isNewProfile ? VolumeUtils.getAlarmVolume(this) : AppState.savedAlarm);
        mediaSlider.setProgress(AppState.isNewProfile ? VolumeUtils.getMusicVolume(this) : AppState.savedMedia);
    }

    public final String toFlagString(boolean value) {
        return value ? String.valueOf(-1) : String.valueOf(0);
    }

    public final String toOneBased(int value) {
        return String.valueOf((value + 1));
    }

    public final List<String> getProfileSettings() {
        // null when nothing is selected. Otherwise it returns the row's values in table column
        // order, which applyProfile reads by index.
        return getSelectedProfile() != null ? database.queryValues("SELECT * FROM Profiles WHERE Profile= ?;", String.valueOf(getSelectedProfile())) : null;
    }

    public final Calendar getScheduleCalendar() {
        // Today's date with the picker's hour and minute, and seconds set to 0.
        final Calendar calendar = Calendar.getInstance();
        calendar.set(Calendar.HOUR_OF_DAY, getScheduleHour());
        calendar.set(Calendar.MINUTE, getPickerMinute());
        calendar.set(Calendar.SECOND, 0);
        return calendar;
    }

    /**
     * Holds the same values in the same order as saveProfile, but without the ID, with numbers
     * instead of strings and with the HHmm schedule key added at the end. The array is empty when
     * nothing is selected.
     */
    public final JSONArray buildProfileJson() {
        JSONArray array = new JSONArray();
        if (getSelectedProfile() != null) {
            array.put(getSelectedProfile());
            array.put(getScheduleCalendar().getTimeInMillis());
            array.put(repeatBox.isChecked() ? -1 : 0);
            array.put(getThemePosition());
            array.put(wifiBox.isChecked() ? -1 : 0);
            array.put(networkBox.isChecked() ? -1 : 0);
            array.put(bluetoothBox.isChecked() ? -1 : 0);
            array.put(orientationBox.isChecked() ? -1 : 0);
            array.put(getRingModePosition());
            array.put(alarmSlider.getProgress());
            array.put(mediaSlider.getProgress());
            array.put(ringtoneSlider.getProgress());
            array.put(voiceSlider.getProgress());
            array.put(notificationSlider.getProgress());
            array.put(systemSlider.getProgress());
            array.put(autoBrightnessBox.isChecked() ? -1 : brightnessSlider.getProgress());
            array.put(getScreenTimeoutPosition());
            array.put(getSystemPosition());
            array.put(autoSyncBox.isChecked() ? -1 : 0);
            array.put(planeBox.isChecked() ? -1 : 0);
            array.put(getScheduleKey());
        }
        return array;
    }

    public final void confirmAction(String message, final int action) {
        // A message the caller already formatted has no specifier left, so it is used as it is.
        if (ApiLevel.containsFormatSpecifier(message)) {
            Object[] params = { String.valueOf(getSelectedProfile()) };
            message = String.format(message, params);
        }
        DialogUtils.showYesNoDialog(this, getString(R.string.label_confirmation), HelpLinkMovementMethod.fromHtml(message), () -> {
            // Cancel only removes the profile's alarm.
            if (action == 5) {
                cancelProfileAlarm();
                showStatusMessage(5);
            } else if (action == 4) {
                try {
                    // Delete cancels the alarm and shows the cancel message, removes the row by
                    // the ID in column 0, then shows the delete message and reloads the names.
                    selectProfile(getProfileIndex());
                    cancelProfileAlarm();
                    showStatusMessage(5);
                    List<String> list = getProfileSettings();
                    if (list != null) {
                        database.deleteProfile(Integer.parseInt(list.get(0)));
                    }
                    List<String> profileList = loadProfileNames();
                    int profilePosition = getProfileIndex();
                    selectProfile(profilePosition);
                    showStatusMessage(4);
                    populateProfileSpinner(profileList);
                    // An empty list hides the form and clears the state. Otherwise the entry
                    // before the deleted position is selected, e.g. deleting position 1 selects 0.
                    if (profileList.isEmpty()) {
                        setViewVisible(mainTable, false);
                        resetPreferences();
                    } else {
                        setViewVisible(mainTable, true);
                        selectProfile(profilePosition - 1);
                    }
                } catch (Exception e) {
                    LogHelper.logMessage("ProfileActivity", LogHelper.getCallerLocation() + "Exception: " + e.fillInStackTrace());
                } finally {
                    // Runs in every outcome, reloading the form from whatever is selected now.
                    applyProfile();
                    supportInvalidateOptionsMenu();
                }
            }
        }, null);
    }

    public final List<String> loadProfileNames() {
        // Names come back in ID order, which fixes the spinner positions stored by
        // saveProfilePosition and reserved in newProfilePosition.
        return database.queryValues("SELECT Profile FROM Profiles ORDER BY ID ASC;", null);
    }

    @Override
    public int getLayoutResId() {
        return R.layout.activity_profile;
    }

    @Override
    public void logMessage(String message, int[] position, Object... args) {
        // args must hold at least two values, and both are shown bold italic in the format string.
        String messageText = String.format(message,
                HelpLinkMovementMethod.wrapBoldItalic(ProfileActivity.this, String.valueOf(args[0]), true),
                HelpLinkMovementMethod.wrapBoldItalic(ProfileActivity.this, String.valueOf(args[1]), true));
        Spanned messageSpanned = HelpLinkMovementMethod.fromHtml(messageText);
        boolean showToast = true;
        // A toast that is still showing is cancelled so the new one replaces it.
        if (PrefsUtil.toast != null && PrefsUtil.toast.getView().isShown()) {
            PrefsUtil.toast.cancel();
            PrefsUtil.toast = null;
        }
        if (PrefsUtil.toast != null && PrefsUtil.toast.getView().getWindowVisibility() == View.VISIBLE) {
            showToast = false;
        }
        if (showToast) {
            PrefsUtil.toast = Toast.makeText(this, messageSpanned, Toast.LENGTH_LONG);
            View toastView = getLayoutInflater().inflate(R.layout.custom_toast, (ViewGroup) findViewById(R.id.llCustomLayout));
            PrefsUtil.toast.setView(toastView);
            TextView msgLabel = toastView.findViewById(R.id.tvMessage);
            msgLabel.setText(messageSpanned);

            // A two-element position places the toast at the top at those offsets. Otherwise it is
            // centred vertically with half the default offsets.
            if (position.length == 2) {
                PrefsUtil.toast.setGravity(Gravity.TOP, position[0], position[1]);
            }
            else {
                PrefsUtil.toast.setGravity(Gravity.CENTER_VERTICAL, PrefsUtil.toast.getXOffset() / 2, PrefsUtil.toast.getYOffset() / 2);
            }
            PrefsUtil.toast.show();
        }
    }

    public final void populateProfileSpinner(List<String> profileList) {
        // A new adapter resets the selection, which is why callers select a position afterwards.
        CharSequence[] profileNames = profileList.toArray(new CharSequence[0]);
        ArrayAdapter arrayAdapter = new WrappingSpinnerAdapter(this, R.layout.custom_spinner_item, profileNames);
        arrayAdapter.setDropDownViewResource(R.layout.custom_spinner_dropdown_item);
        profileSpinner.setAdapter(arrayAdapter);
    }

    public final View getPopupAnchor(View anchor) {
        // A menu item view can be missing, e.g. when the item is not laid out on the toolbar, so
        // the toolbar is used instead.
        return (anchor != null) ? anchor : findViewById(R.id.toolbar);
    }

    public final void showPopupHelp(View anchor, String text) {
        if (anchor != null) {
            int[] viewLocation = new int[2];
            Point offsetPoint = new Point();
            // A non-focusable anchor, such as the toolbar, places the popup at the screen width
            // and just below the toolbar's y. Example with ApiLevel.isAboveApi17 true: a toolbar
            // at y 50 gives y 80 on a phone and 55 on a tablet.
            if (!anchor.isFocusable()) {
                View toolbar = findViewById(R.id.toolbar);
                if (toolbar != null) toolbar.getLocationOnScreen(viewLocation);
                offsetPoint.x = ScreenSettings.getScreenWidth(this);
                if (ApiLevel.isAboveApi17()) {
                    int offset = viewLocation[1];
                    if (DeviceUtils.isTablet(context)) offset /= 2;
                    offset += 30;
                    offsetPoint.y = offset;
                } else {
                    if (DeviceUtils.isTablet(context))
                        offsetPoint.y = viewLocation[1] / 2 + 30;
                    else
                        offsetPoint.y = viewLocation[1] + 15;
                }
            } else {
                // A focusable anchor uses half its x. On a phone with ApiLevel.isAboveApi17 true,
                // an anchor at (600, 100) gives (300, 120).
                anchor.getLocationOnScreen(viewLocation);
                offsetPoint.x = viewLocation[0] / 2;
                if (ApiLevel.isAboveApi17()) {
                    if (DeviceUtils.isTablet(context))
                        offsetPoint.y = viewLocation[1] / 2 + 25;
                    else
                        offsetPoint.y = viewLocation[1] / 2 + 70;
                } else {
                    if (DeviceUtils.isTablet(context))
                        offsetPoint.y = viewLocation[1] / 2 + 25;
                    else
                        offsetPoint.y = viewLocation[1] + 10;
                }
            }

            final int x = offsetPoint.x;
            final int y = offsetPoint.y;
            Spanned messageText = HelpLinkMovementMethod.fromHtml(text);
            LayoutInflater layoutInflater = getLayoutInflater();
            View layout = layoutInflater.inflate(R.layout.activity_popup, (ViewGroup) findViewById(R.id.popup));
            TextView messageLabel = layout.findViewById(R.id.tvPopup);
            messageLabel.setGravity(Gravity.CENTER_VERTICAL);
            messageLabel.setText(messageText);
            PopupWindow pw = new PopupWindow(this);
            pw.setContentView(layout);
            pw.setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
            pw.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
            // Focusable, so the popup takes window focus. Closing it gives focus back, which
            // drives the next tip in onWindowFocusChanged.
            pw.setFocusable(true);
            pw.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            pw.showAtLocation(layout, Gravity.NO_GRAVITY, x, y);
            messageLabel.setOnClickListener(new PopupClickListener(this, pw));
        }
    }
}
