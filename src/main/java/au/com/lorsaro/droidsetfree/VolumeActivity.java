/*
 * Runs a screen of six stream volume sliders (alarm, media, notification, ringtone, system, voice)
 * plus pickers for the default alarm, notification and ringtone sounds. Progress lives in static
 * AppState fields as original/selected pairs, and a stream counts as changed while its two values
 * differ. hasUnsavedChanges on those pairs drives the OK button and the discard prompt. onCreate
 * looks up and wires the views, then initVolumeState sets slider maxima, loads stream volumes and
 * takes a fresh snapshot when nothing is pending. Picker results arrive in onActivityResult under
 * request code 14, and onDone reports title changes before re-running the initialisation. The
 * static getters and access methods at the end give the listener classes, which are built with
 * this activity, reach into its members.
 */
package au.com.lorsaro.droidsetfree;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.drawable.Drawable;
import android.media.AudioManager;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TableLayout;
import android.widget.TextView;
import android.widget.Toast;

import au.com.lorsaro.droidsetfree.service.AudioService;

import tree.ActivityHolder;
import tree.ActivityRestarter;
import tree.AppState;
import tree.ApiLevel;
import tree.BaseActivity;
import tree.ButtonClickListener;
import tree.DateTimeUtils;
import tree.DialogUtils;
import tree.HelpLinkMovementMethod;
import tree.OnDoneListener;
import tree.PrefsHelper;
import tree.PrefsUtil;
import tree.ScrollUtils;
import tree.SettingsIntents;
import tree.TelephonyUtil;
import tree.VolumeBroadcastReceiver;
import tree.VolumeExitTask;
import tree.VolumeLongClickListener;
import tree.VolumeSeekBarListener;
import tree.VolumeUtils;

public class VolumeActivity extends BaseActivity implements OnDoneListener {

    /**
     * Shared holder whose activity field is pointed at this screen in onCreate and
     * onConfigurationChanged, and cleared on back press and in onDestroy.
     */
    public final ActivityHolder controller = ActivityHolder.getInstance();

	/**
	 * Restarts activities after a configuration change, and in onResume when
	 * AppState.restartPending was set.
	 */
	public final ActivityRestarter helper = new ActivityRestarter();
	
	/**
	 * Set only by finishOrConfirmDiscard while a discard prompt is open; onPause dismisses it and
	 * nulls it.
	 */
	public AlertDialog discardDialog;
	
	/**
	 * Each bar's max is set from its stream's maximum in initVolumeState, and its progress mirrors
	 * that stream's volume; the labels below show progress/max.
	 */
	public SeekBar alarmSeekBar;
	public SeekBar mediaSeekBar;
	public SeekBar ringtoneSeekBar;
	public SeekBar notificationSeekBar;
	public SeekBar systemSeekBar;
	public SeekBar voiceSeekBar;
	
	/**
	 * Tinted by updateEnabledState from each icon's enabled state; clicks on them go to the shared
	 * clickListener.
	 */
	public ImageView alarmPickIcon;
	public ImageView notificationPickIcon;
	public ImageView ringtonePickIcon;
	
	public Button cancelButton;
	public Button helpButton;
	public Button okButton;
	
	public ImageView logoImage;
	public CheckBox playSoundCheckBox;
	
	public TextView alarmLabel;
	public TextView currentAlarmLabel;
	public TextView mediaLabel;
	public TextView notificationLabel;
	public TextView notificationHeading;
	public TextView currentNotificationLabel;
	public TextView ringtoneLabel;
	public TextView ringtoneHeading;
	public TextView currentRingtoneLabel;
	public TextView systemLabel;
	public TextView systemHeading;
	public TextView voiceHeading;
	public TextView voiceLabel;

	/**
	 * Set once a picker result changes a shown title; while it is true, onDone skips comparing the
	 * shown titles with the system defaults.
	 */
	public boolean ringtoneUpdated = false;
	/**
	 * Picker type for the next result; -1 means none, and onActivityResult ignores results while
	 * it is -1. Written through setRingtoneType.
	 */
	public int ringtoneType = -1;
	
	/**
	 * Holds this activity once onCreate runs; null before that.
	 */
	public Context context;

	/**
	 * Collects timestamped change messages separated by AppState.lineBreak; if it is non-empty
	 * when the screen finishes, the text goes to MainActivity.
	 */
	public StringBuffer messageBuffer = new StringBuffer();
	
	/**
	 * Registered in onResume for broadcasts whose action is the AudioService class name, and
	 * unregistered in onPause.
	 */
	public BroadcastReceiver receiver;
	public View.OnClickListener clickListener;
	public View.OnLongClickListener longClickListener;
	public SeekBar.OnSeekBarChangeListener seekBarListener;
	
	/**
	 * Each listener is given this activity and is created here so it exists before onCreate
	 * attaches it to views.
	 */
	public VolumeActivity(){
		receiver = new VolumeBroadcastReceiver(this);
		clickListener = new ButtonClickListener(this);
		longClickListener = new VolumeLongClickListener(this);
		seekBarListener = new VolumeSeekBarListener(this);
	}
	
	@Override
	@SuppressLint("NewApi")
	public
	void onActivityResult(int requestCode, int resultCode, Intent data){
		super.onActivityResult(requestCode, resultCode, data);
		if (resultCode == Activity.RESULT_OK){
			// 14 is the request code launchRingtonePicker passes to startActivityForResult, so
			// only picker results reach this branch.
			if (requestCode == 14){
				Uri uri = data.getParcelableExtra(RingtoneManager.EXTRA_RINGTONE_PICKED_URI);
				if (uri != null){
					if (ringtoneType != -1){
						// Copies the originals of changed streams into the previous fields before
						// the system default is replaced.
						saveCurrentVolumes();
						// Above API 22 the default is written only when requestWriteSettings
						// reports permission; without it the label and messages stay as they
						// are. Older levels write directly.
						if (ApiLevel.isAboveApi22()){
							boolean changeAllowed = SettingsIntents.requestWriteSettings(this);
							if (changeAllowed){
								RingtoneManager.setActualDefaultRingtoneUri(this, ringtoneType, uri);
							} else {
								return;
							}
						} else {
							RingtoneManager.setActualDefaultRingtoneUri(this, ringtoneType, uri);
						}
						// Read from the label before setCurrentTitle overwrites it, so the message
						// can compare old and new titles; e.g. label "Bell" and pick "Chime" sets
						// ringtoneUpdated and builds a message, while picking "bell" again changes
						// nothing.
						String currentTitle = getCurrentTitle(ringtoneType);
						Ringtone ringtone = RingtoneManager.getRingtone(this, uri);
						if (currentTitle != null && ringtone != null){
							String newTitle = ringtone.getTitle(this);
							setCurrentTitle(ringtoneType, newTitle);
							if (newTitle.equalsIgnoreCase(currentTitle) == false){
								ringtoneUpdated = true;
								String message = VolumeUtils.getVolumeChangedMessage(this, true, ringtoneType, currentTitle, newTitle);
								if (message != null){
									showIfEnabled(message);
									appendMessage(message);
								}
							}
						}
					}
				}
			}
		}
	}
	
	@Override
	public
	void onBackPressed() {
		// Controller and screen state are cleared before the decision, so they stay cleared even
		// when the discard dialog keeps the screen open.
		controller.clear();
		AppState.currentScreen = null;
		finishOrConfirmDiscard();
	}
	
	@Override
	public
	void onConfigurationChanged(Configuration config) {
		super.onConfigurationChanged(config);
		// The holder is re-pointed here before the helper restarts the activities.
		controller.activity = this;
		helper.restartActivities(this);
	}
	
	@Override
	@SuppressLint("NewApi")
	public
	void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Current screen name; onBackPressed and onDestroy reset it to null.
		AppState.currentScreen = VolumeActivity.class.getSimpleName();
		context = this;
		controller.activity = this;
		AppState.windowFocused = true;

		// Only a fresh start resets stateRestored; when the activity is re-created from saved
		// state, the flag is left as it was.
		if (savedInstanceState == null){
			AppState.stateRestored = false;
		}

		setContentView(R.layout.activity_volume);
		
		// setFinishOnTouchOutside exists only from API 11, hence the level guard; a touch outside
		// the window then does not close the screen.
		if (ApiLevel.isAboveApi10()){
			setFinishOnTouchOutside(false);
		}

		logoImage = (ImageView) findViewById(R.id.ivLogo);
		Drawable icon = PrefsUtil.loadIcon(this, R.drawable.ic_volume);
		PrefsUtil.enableTint(icon);
		logoImage.setImageDrawable(icon);
		
		playSoundCheckBox = (CheckBox) findViewById(R.id.cbCustom);
		playSoundCheckBox.setText(getString(R.string.volume_play_sound));		
		// Initial check state comes from the stored play-sound preference; showPlaySoundMessage
		// writes that preference when it is toggled.
		playSoundCheckBox.setChecked(PrefsHelper.isVolumePlaySound(context));
		
		alarmSeekBar = (SeekBar) findViewById(R.id.sbAlarm);
		mediaSeekBar = (SeekBar) findViewById(R.id.sbMedia);
		ringtoneSeekBar = (SeekBar) findViewById(R.id.sbRingtone);
		notificationSeekBar = (SeekBar) findViewById(R.id.sbNotification);
		systemSeekBar = (SeekBar) findViewById(R.id.sbSystem);
		voiceSeekBar = (SeekBar) findViewById(R.id.sbVoice);
		
		alarmLabel = (TextView) findViewById(R.id.tvAlarm);
		currentAlarmLabel = (TextView) findViewById(R.id.tvCurrentAlarm);
		mediaLabel = (TextView) findViewById(R.id.tvMedia);
		
		notificationLabel = (TextView) findViewById(R.id.tvNotification);
		notificationHeading = (TextView) findViewById(R.id.tvNotificationHeading);
		currentNotificationLabel = (TextView) findViewById(R.id.tvCurrentNotification);
		// A null default title leaves the layout's text; refreshRingtoneTitles later in onCreate
		// overwrites all three title labels anyway.
		String defaultNotification = VolumeUtils.getDefaultRingtoneTitle(this, RingtoneManager.TYPE_NOTIFICATION);
		if (defaultNotification != null){
			currentNotificationLabel.setText(defaultNotification);
		}
		
		ringtoneHeading = (TextView) findViewById(R.id.tvRingtoneHeading);
		ringtoneLabel = (TextView) findViewById(R.id.tvRingtone);
		currentRingtoneLabel = (TextView) findViewById(R.id.tvCurrentRingtone);
		String defaultRingtone = VolumeUtils.getDefaultRingtoneTitle(this, RingtoneManager.TYPE_RINGTONE);
		if (defaultRingtone != null){
			currentRingtoneLabel.setText(defaultRingtone);
		}
		
		systemLabel = (TextView) findViewById(R.id.tvSystem);
		systemHeading = (TextView) findViewById(R.id.tvSystemHeading);
		
		voiceHeading = (TextView) findViewById(R.id.tvVoiceHeading);
		voiceLabel = (TextView) findViewById(R.id.tvVoice);
		
		alarmPickIcon = (ImageView) findViewById(R.id.ibPickAlarm);
		notificationPickIcon = (ImageView) findViewById(R.id.ibPickNotification);
		ringtonePickIcon = (ImageView) findViewById(R.id.ibPickRingtone);
		
		// Without a SIM, the ringtone and voice bars and the ringtone picker are disabled; the
		// alarm picker is always enabled, and the notification picker is left to restoreSeekBars.
		ringtoneSeekBar.setEnabled(!TelephonyUtil.isSimAbsent(context));
		voiceSeekBar.setEnabled(!TelephonyUtil.isSimAbsent(context));
		alarmPickIcon.setEnabled(true);
		ringtonePickIcon.setEnabled(!TelephonyUtil.isSimAbsent(context));
		
		TableLayout table = (TableLayout) findViewById(R.id.tlRingtone);
		// Both the ringtone and voice tables use this one visibility, shown only with telephony
		// hardware and a SIM, matching what hasUnsavedChanges counts.
		int visibility = (shouldShowAdvancedVolumes())? View.VISIBLE : View.GONE;
		table.setVisibility(visibility);
		
		table = (TableLayout) findViewById(R.id.tlVoice);
		table.setVisibility(visibility);
		
		cancelButton = (Button) findViewById(R.id.btnCancel);
		helpButton = (Button) findViewById(R.id.btnHelp);
		okButton = (Button) findViewById(R.id.btnOK);
		
		// The three buttons, the checkbox and the three pick icons all share one clickListener,
		// which receives clicks from all seven views.
		cancelButton.setOnClickListener(clickListener);
		helpButton.setOnClickListener(clickListener);
		okButton.setOnClickListener(clickListener);
		
		playSoundCheckBox.setOnClickListener(clickListener);
		
		alarmPickIcon.setOnClickListener(clickListener);
		notificationPickIcon.setOnClickListener(clickListener);
		ringtonePickIcon.setOnClickListener(clickListener);
		
		logoImage.setOnLongClickListener(longClickListener);
		
		// All six bars share one listener.
		alarmSeekBar.setOnSeekBarChangeListener(seekBarListener);
		mediaSeekBar.setOnSeekBarChangeListener(seekBarListener);
		notificationSeekBar.setOnSeekBarChangeListener(seekBarListener);
		ringtoneSeekBar.setOnSeekBarChangeListener(seekBarListener);
		systemSeekBar.setOnSeekBarChangeListener(seekBarListener);
		voiceSeekBar.setOnSeekBarChangeListener(seekBarListener);

		// Titles are filled before initVolumeState so the labels are current when tint and enabled
		// state are applied.
		refreshRingtoneTitles();

		// Must come after the bars are found and their listeners attached, because it sets maxima
		// and progress on them.
		initVolumeState();

		ScrollUtils.setDialogScreenWidth(this);
	}
	
	@Override
	public
	void onDestroy() {
		controller.clear();
		AppState.currentScreen = null;
		// Resets the volume-changed flag that saveVolumeChanged writes.
		PrefsUtil.putBoolean(this, getString(R.string.code_volume_changed), false);
		super.onDestroy();
	}

	@Override
	public
	void onPause() {
		super.onPause();
		// Pairs with the registerReceiver in onResume; the screen gets no AudioService broadcasts
		// while paused.
		unregisterReceiver(receiver);
		if (discardDialog != null){
			discardDialog.dismiss();
			discardDialog = null;
		}
	}
	
	/**
	 * Runs after onCreate, which already called initVolumeState. The keys field1 to field6 hold
	 * alarm, media, notification, ringtone, system and voice, in the order onSaveInstanceState
	 * writes them. The OK button is then enabled only if restored selections differ from the
	 * originals.
	 */
	@Override
	public
	void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);

		if (savedInstanceState != null){
			refreshLabels();
			alarmSeekBar.setProgress(savedInstanceState.getInt("field1"));
			mediaSeekBar.setProgress(savedInstanceState.getInt("field2"));
			notificationSeekBar.setProgress(savedInstanceState.getInt("field3"));
			ringtoneSeekBar.setProgress(savedInstanceState.getInt("field4"));
			systemSeekBar.setProgress(savedInstanceState.getInt("field5"));
			voiceSeekBar.setProgress(savedInstanceState.getInt("field6"));
			setOkEnabled(hasUnsavedChanges());
		}
	}

	@Override
	public
	void onResume() {
		super.onResume();
		registerReceiver(receiver, new IntentFilter(AudioService.class.getName()));
		// A one-shot request: the flag is cleared before the restart, so it runs once per request.
		if (AppState.restartPending == true){
			AppState.restartPending = false;
			helper.restartActivities(this);
		}
	}

	@Override
	public
	void onSaveInstanceState(Bundle outState) {
		// Volumes are persisted through VolumeUtils before the selected values are copied into the
		// bundle for onRestoreInstanceState.
		persistVolumes();
		outState.putInt("field1", AppState.selectedAlarmVolume);
		outState.putInt("field2", AppState.selectedMediaVolume);
		outState.putInt("field3", AppState.selectedNotificationVolume);
		outState.putInt("field4", AppState.selectedRingtoneVolume);
		outState.putInt("field5", AppState.selectedSystemVolume);
		outState.putInt("field6", AppState.selectedVoiceVolume);
		super.onSaveInstanceState(outState);
	}
	
	@Override
	public
	void onStop() {
		super.onStop();
	}
	
	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);
		// Mirrors focus into the shared flag; on regaining focus the titles are re-read, so
		// defaults changed while the window lacked focus appear.
		AppState.windowFocused = hasFocus;
		if (hasFocus){
			refreshRingtoneTitles();
		}
	}
	
	/**
	 * Writes the original value back to each stream whose selection differs, leaving unchanged
	 * streams alone. The AppState pairs themselves are not modified.
	 */
	public static
	void revertChangedVolumes(VolumeActivity activity){
		if (activity.isAlarmVolumeChanged()){
			VolumeUtils.setAlarmVolume(activity, AppState.originalAlarmVolume);
		}
		
		if (activity.isMediaVolumeChanged()){
			VolumeUtils.setMusicVolume(activity, AppState.originalMediaVolume);
		}
		
		if (activity.isNotificationVolumeChanged()){
			VolumeUtils.setNotificationVolume(activity, AppState.originalNotificationVolume);
		}
		
		if (activity.isRingtoneVolumeChanged()){
			VolumeUtils.setRingVolume(activity, AppState.originalRingtoneVolume);
		}
		
		if (activity.isSystemVolumeChanged()){
			VolumeUtils.setSystemVolume(activity, AppState.originalSystemVolume);
		}
		
		if (activity.isVoiceVolumeChanged()){
			VolumeUtils.setVoiceVolume(activity, AppState.originalVoiceVolume);
		}
	}
	
	public final
	void applyAlarmVolume(){
		// Writes the selection to the alarm stream, passing VolumeUtils.compareInts of selected
		// and original. The label uses the stream maximum, e.g. selected 5 of 7 shows "5/7".
		VolumeUtils.setStreamVolume(this, AudioManager.STREAM_ALARM,
				VolumeUtils.compareInts(AppState.selectedAlarmVolume, AppState.originalAlarmVolume),
				AppState.selectedAlarmVolume);
		String s = AppState.selectedAlarmVolume + "/" + VolumeUtils.getAlarmMaxVolume(this);
		alarmLabel.setText(s);
	}
	
	public final
	void applyMediaVolume(){
		// Same pattern as applyAlarmVolume, for the music stream.
		VolumeUtils.setStreamVolume(this, AudioManager.STREAM_MUSIC,
				VolumeUtils.compareInts(AppState.selectedMediaVolume, AppState.originalMediaVolume),
				AppState.selectedMediaVolume);
		String s = AppState.selectedMediaVolume + "/" + VolumeUtils.getMusicMaxVolume(this);
		mediaLabel.setText(s);
	}
	
	public final
	void applyNotificationVolume(){
		// Same pattern for the notification stream.
		VolumeUtils.setStreamVolume(this, AudioManager.STREAM_NOTIFICATION,
				VolumeUtils.compareInts(AppState.selectedNotificationVolume, AppState.originalNotificationVolume),
				AppState.selectedNotificationVolume);
		String s = AppState.selectedNotificationVolume + "/" + VolumeUtils.getNotificationMaxVolume(this);
		notificationLabel.setText(s);
	}
	
	public final
	void applyRingtoneVolume(){
		// A volume of 0 sets ringer mode state 3, and any positive value sets normal mode. A
		// negative value such as the -1 left by clearSavedVolumes changes neither before the
		// stream write.
		int volume = AppState.selectedRingtoneVolume;
		if (volume == 0){
			VolumeUtils.setRingerModeState(this, 3);
		} else if (volume > 0){
			VolumeUtils.setRingerModeState(this, AudioManager.RINGER_MODE_NORMAL);
		}
		VolumeUtils.setStreamVolume(this, AudioManager.STREAM_RING,
				VolumeUtils.compareInts(AppState.selectedRingtoneVolume, AppState.originalRingtoneVolume),
				AppState.selectedRingtoneVolume);
		
		// A silent ringer also silences and disables the dependent streams
		if (AppState.selectedRingtoneVolume > 0){
			// A bar is re-enabled and reloaded from its stream only when its original is not -1,
			// i.e. a snapshot exists for it.
			if (AppState.originalNotificationVolume != -1){
				notificationSeekBar.setEnabled(true);
				notificationSeekBar.setProgress(VolumeUtils.getNotificationVolume(this));
			}
			if (AppState.originalSystemVolume != -1){
				systemSeekBar.setEnabled(true);
				systemSeekBar.setProgress(VolumeUtils.getSystemVolume(this));
			}
			if (AppState.originalVoiceVolume != -1){
				voiceSeekBar.setEnabled(true);
				voiceSeekBar.setProgress(VolumeUtils.getVoiceVolume(this));
			}
		} else {
			notificationSeekBar.setProgress(0);
			systemSeekBar.setProgress(0);
			voiceSeekBar.setProgress(0);
			notificationSeekBar.setEnabled(false);
			systemSeekBar.setEnabled(false);
			voiceSeekBar.setEnabled(false);
		}
		
		// refreshLabels then rewrites every label from its bar's progress/max, and
		// updateEnabledState greys the text of the bars just disabled.
		String s = AppState.selectedRingtoneVolume + "/" + VolumeUtils.getRingMaxVolume(this);
		ringtoneLabel.setText(s);
		refreshLabels();
		updateEnabledState();
	}
	
	/**
	 * Writes each pending selection to its stream; initVolumeState uses this to put selections
	 * back after re-creation. After clearSavedVolumes every pair is -1/-1, so nothing is written.
	 */
	public final
	void applySavedVolumes(){
		if (isAlarmVolumeChanged()){
			VolumeUtils.setAlarmVolume(this, AppState.selectedAlarmVolume);
		}
		
		if (isMediaVolumeChanged()){
			VolumeUtils.setMusicVolume(this, AppState.selectedMediaVolume);
		}
		
		if (isNotificationVolumeChanged()){
			VolumeUtils.setNotificationVolume(this, AppState.selectedNotificationVolume);
		}
		
		if (isRingtoneVolumeChanged()){
			VolumeUtils.setRingVolume(this, AppState.selectedRingtoneVolume);
		}
		
		if (isSystemVolumeChanged()){
			VolumeUtils.setSystemVolume(this, AppState.selectedSystemVolume);
		}
		
		if (isVoiceVolumeChanged()){
			VolumeUtils.setVoiceVolume(this, AppState.selectedVoiceVolume);
		}
	}
	
	public final
	void applySystemVolume(){
		// Same pattern as applyAlarmVolume, for the system stream.
		VolumeUtils.setStreamVolume(this, AudioManager.STREAM_SYSTEM,
				VolumeUtils.compareInts(AppState.selectedSystemVolume, AppState.originalSystemVolume),
				AppState.selectedSystemVolume);
		String s = AppState.selectedSystemVolume + "/" + VolumeUtils.getSystemMaxVolume(this);
		systemLabel.setText(s);
	}
	
	public final
	void applyVoiceVolume(){
		// Same pattern for the voice call stream.
		VolumeUtils.setStreamVolume(this, AudioManager.STREAM_VOICE_CALL,
				VolumeUtils.compareInts(AppState.selectedVoiceVolume, AppState.originalVoiceVolume),
				AppState.selectedVoiceVolume);
		String s = AppState.selectedVoiceVolume + "/" + VolumeUtils.getVoiceMaxVolume(this);
		voiceLabel.setText(s);
	}
	
	/**
	 * Setting both sides of every pair to -1 makes each is...Changed false, so the next
	 * initVolumeState takes a new snapshot.
	 */
	public final
	void clearSavedVolumes(){
		AppState.originalAlarmVolume = -1;
		AppState.originalMediaVolume = -1;
		AppState.originalNotificationVolume = -1;
		AppState.originalRingtoneVolume = -1;
		AppState.originalSystemVolume = -1;
		AppState.originalVoiceVolume = -1;
		AppState.selectedAlarmVolume = -1;
		AppState.selectedMediaVolume = -1;
		AppState.selectedNotificationVolume = -1;
		AppState.selectedRingtoneVolume = -1;
		AppState.selectedSystemVolume = -1;
		AppState.selectedVoiceVolume = -1;
	}

	/**
	 * Ringtone and voice changes count only when shouldShowAdvancedVolumes holds; e.g. without a
	 * SIM, moving only the ringtone from 5 to 3 gives false. The other four streams always count.
	 */
	public final
	boolean hasUnsavedChanges(){
		if (shouldShowAdvancedVolumes() && (isRingtoneVolumeChanged() || isVoiceVolumeChanged())){
			return true;
		} else if (isAlarmVolumeChanged() || isMediaVolumeChanged() || isNotificationVolumeChanged() || isSystemVolumeChanged()){
			return true;
		} else {
			return false;
		}
	}
	
	public final
	boolean shouldShowAdvancedVolumes(){
		// True only with the telephony feature and a present SIM.
		return getPackageManager().hasSystemFeature(PackageManager.FEATURE_TELEPHONY) && !TelephonyUtil.isSimAbsent(this);
	}
	
	/**
	 * This check and the five below compare plain ints, so two -1 values read as unchanged.
	 */
	public final
	boolean isAlarmVolumeChanged(){
		return (AppState.originalAlarmVolume != AppState.selectedAlarmVolume);
	}
	
	public final
	boolean isMediaVolumeChanged(){
		return (AppState.originalMediaVolume != AppState.selectedMediaVolume);
	}
	
	public final
	boolean isNotificationVolumeChanged(){
		return (AppState.originalNotificationVolume != AppState.selectedNotificationVolume);
	}
	
	public final
	boolean isRingtoneVolumeChanged(){
		return (AppState.originalRingtoneVolume != AppState.selectedRingtoneVolume);
	}
	
	public final
	boolean isSystemVolumeChanged(){
		return (AppState.originalSystemVolume != AppState.selectedSystemVolume);
	}
	
	public final
	boolean isVoiceVolumeChanged(){
		return (AppState.originalVoiceVolume != AppState.selectedVoiceVolume);
	}
	
	/**
	 * Builds the label text from the bars, not the streams.
	 */
	public final
	void refreshLabels(){
		updateAlarmLabel();
		updateMediaLabel();
		updateNotificationLabel();
		updateRingtoneLabel();
		updateSystemLabel();
		updateVoiceLabel();
	}

	public final
	void refreshRingtoneTitles() {
		// A type whose default cannot be resolved gets a null title.
		setCurrentTitle(RingtoneManager.TYPE_ALARM, getRingtoneTitle(RingtoneManager.TYPE_ALARM));
		setCurrentTitle(RingtoneManager.TYPE_NOTIFICATION, getRingtoneTitle(RingtoneManager.TYPE_NOTIFICATION));
		setCurrentTitle(RingtoneManager.TYPE_RINGTONE, getRingtoneTitle(RingtoneManager.TYPE_RINGTONE));
	}
	
	public final
	void restoreSeekBars() {
		// Normal mode loads the bars from their streams (ringtone and voice only with a SIM) and
		// enables notification, system and their picker. Silent or vibrate zeroes and disables the
		// dependent bars, zeroing the ringtone bar without disabling it. Any other mode changes
		// none of them. Alarm and media are always loaded.
		int mode = VolumeUtils.getRingerModeState(this);
		if (mode == AudioManager.RINGER_MODE_NORMAL){
			if (!TelephonyUtil.isSimAbsent(context)){
				ringtoneSeekBar.setProgress(VolumeUtils.getRingVolume(this));
				voiceSeekBar.setEnabled(true);
				voiceSeekBar.setProgress(VolumeUtils.getVoiceVolume(this));
			}
			
			notificationSeekBar.setEnabled(true);
			notificationSeekBar.setProgress(VolumeUtils.getNotificationVolume(this));
			notificationPickIcon.setEnabled(true);
			
			systemSeekBar.setEnabled(true);
			systemSeekBar.setProgress(VolumeUtils.getSystemVolume(this));
		} else if ((mode == AudioManager.RINGER_MODE_SILENT) || (mode == AudioManager.RINGER_MODE_VIBRATE)){
			notificationSeekBar.setProgress(0);
			notificationSeekBar.setEnabled(false);
			notificationPickIcon.setEnabled(false);
			
			ringtoneSeekBar.setProgress(0);
			
			systemSeekBar.setProgress(0);
			systemSeekBar.setEnabled(false);
			
			voiceSeekBar.setProgress(0);
			voiceSeekBar.setEnabled(false);
		}
		
		// Each setProgress that changes a value also reaches seekBarListener, with the framework
		// marking the change as not from the user.
		alarmSeekBar.setProgress(VolumeUtils.getAlarmVolume(this));
		mediaSeekBar.setProgress(VolumeUtils.getMusicVolume(this));
	}

	@SuppressLint("NewApi")
	public final
	void updateEnabledState(){
		// Headings and labels follow their bar's enabled state, so the greyed text matches what
		// the bars allow.
		boolean enabled = notificationSeekBar.isEnabled();
		PrefsUtil.setTextEnabled(this, notificationLabel, enabled);
		PrefsUtil.setTextEnabled(this, notificationHeading, enabled);
		PrefsUtil.setTextEnabled(this, currentNotificationLabel, enabled);

		enabled = ringtoneSeekBar.isEnabled();
		PrefsUtil.setTextEnabled(this, ringtoneHeading, enabled);
		PrefsUtil.setTextEnabled(this, ringtoneLabel, enabled);
		PrefsUtil.setTextEnabled(this, currentRingtoneLabel, enabled);
		
		enabled = systemSeekBar.isEnabled();
		PrefsUtil.setTextEnabled(this, systemLabel, enabled);
		PrefsUtil.setTextEnabled(this, systemHeading, enabled);
		
		enabled = voiceSeekBar.isEnabled();
		PrefsUtil.setTextEnabled(this, voiceHeading, enabled);
		PrefsUtil.setTextEnabled(this, voiceLabel, enabled);

		// Icons are loaded anew on each call, so a tint never carries over between calls.
		Drawable icon = PrefsUtil.loadIcon(this, R.drawable.ic_folder_1);
		if (alarmPickIcon.isEnabled()){
			PrefsUtil.enableTint(icon);
		} else {
			PrefsUtil.tintDisabled(icon);
		}
		alarmPickIcon.setImageDrawable(icon);
		
		icon = PrefsUtil.loadIcon(this, R.drawable.ic_folder_2);
		if (ringtonePickIcon.isEnabled()){
			PrefsUtil.enableTint(icon);
		} else {
			PrefsUtil.tintDisabled(icon);
		}
		ringtonePickIcon.setImageDrawable(icon);

		icon = PrefsUtil.loadIcon(this, R.drawable.ic_folder_3);
		// The notification icon looks active if either the icon or its bar is enabled.
		if (notificationPickIcon.isEnabled() == true || notificationSeekBar.isEnabled() == true){
			PrefsUtil.enableTint(icon);
		} else {
			PrefsUtil.tintDisabled(icon);
		}
		notificationPickIcon.setImageDrawable(icon);
	}

	public final
	void finishOrConfirmDiscard(){
		// With pending changes, a yes/no dialog runs VolumeExitTask on yes and does nothing on no.
		// Without them, the pairs are cleared and the screen finishes, then MainActivity is opened
		// only if messages were collected.
		if (hasUnsavedChanges()){
			discardDialog = DialogUtils.showYesNoDialog(
					context,
					context.getString(R.string.label_confirmation),
					HelpLinkMovementMethod.fromHtml(context.getString(R.string.label_prompt_discard)),
					new VolumeExitTask(this),
					null);
		} else {
			clearSavedVolumes();
			VolumeActivity.this.finish();
			StringBuffer buffer = messageBuffer;
			if (buffer != null && buffer.length() > 0){
				openMainWithMessage(messageBuffer.toString());
			}
		}
	}

	public final
	void initVolumeState(){
		// Maxima go first because a SeekBar clamps progress to its max, so a larger stream volume
		// set earlier would be cut.
		alarmSeekBar.setMax(VolumeUtils.getAlarmMaxVolume(this));
		mediaSeekBar.setMax(VolumeUtils.getMusicMaxVolume(this));
		notificationSeekBar.setMax(VolumeUtils.getNotificationMaxVolume(this));
		ringtoneSeekBar.setMax(VolumeUtils.getRingMaxVolume(this));
		systemSeekBar.setMax(VolumeUtils.getSystemMaxVolume(this));
		voiceSeekBar.setMax(VolumeUtils.getVoiceMaxVolume(this));
		
		applySavedVolumes();
		restoreSeekBars();
		updateEnabledState();
		refreshLabels();

		// Snapshots only when nothing is pending; e.g. on a first open with every pair at -1, an
		// alarm volume of 4 becomes original 4 and selected 4, and OK is disabled. Pending
		// selections restored after re-creation are kept as they are.
		if (hasUnsavedChanges() == false){
			AppState.originalAlarmVolume = VolumeUtils.getAlarmVolume(this);
			AppState.originalMediaVolume = VolumeUtils.getMusicVolume(this);
			AppState.originalNotificationVolume = VolumeUtils.getNotificationVolume(this);
			AppState.originalRingtoneVolume = VolumeUtils.getRingVolume(this);
			AppState.originalSystemVolume = VolumeUtils.getSystemVolume(this);
			AppState.originalVoiceVolume = VolumeUtils.getVoiceVolume(this);
			
			AppState.selectedAlarmVolume = VolumeUtils.getAlarmVolume(this);
			AppState.selectedMediaVolume = VolumeUtils.getMusicVolume(this);
			AppState.selectedNotificationVolume = VolumeUtils.getNotificationVolume(this);
			AppState.selectedRingtoneVolume = VolumeUtils.getRingVolume(this);
			AppState.selectedSystemVolume = VolumeUtils.getSystemVolume(this);
			AppState.selectedVoiceVolume = VolumeUtils.getVoiceVolume(this);
			setOkEnabled(false);
		}
	}
	
	public final
	void launchRingtonePicker(int type){
		// Only the alarm, notification and ringtone types get a picker title. Silent and default
		// entries are hidden, and the current default is passed as the existing choice. The result
		// returns to onActivityResult under request code 14.
		Intent i = new Intent(RingtoneManager.ACTION_RINGTONE_PICKER);
		if (type == RingtoneManager.TYPE_ALARM){
			i.putExtra(RingtoneManager.EXTRA_RINGTONE_TITLE, getString(R.string.volume_alarm));				
		} else if (type == RingtoneManager.TYPE_NOTIFICATION){
			i.putExtra(RingtoneManager.EXTRA_RINGTONE_TITLE, getString(R.string.volume_notification));				
		} else if(type == RingtoneManager.TYPE_RINGTONE){
			i.putExtra(RingtoneManager.EXTRA_RINGTONE_TITLE, getString(R.string.volume_ringtone));				
		}
		i.putExtra(RingtoneManager.EXTRA_RINGTONE_SHOW_SILENT, false);
		i.putExtra(RingtoneManager.EXTRA_RINGTONE_SHOW_DEFAULT, false);
		
		Uri uri = RingtoneManager.getDefaultUri(type);
		i.putExtra(RingtoneManager.EXTRA_RINGTONE_DEFAULT_URI, uri);
		
		uri = RingtoneManager.getActualDefaultRingtoneUri(this, type);
		i.putExtra(RingtoneManager.EXTRA_RINGTONE_EXISTING_URI, uri);
		
		i.putExtra(RingtoneManager.EXTRA_RINGTONE_TYPE, type);
		startActivityForResult(i, 14);
	}
	
	public final
	void persistVolumes(){
		VolumeUtils.saveVolumes(this);
	}
	
	public final
	void saveCurrentVolumes(){
		// For each changed stream only, copies the original into the matching previous field;
		// unchanged streams keep their old previous value.
		if (isAlarmVolumeChanged()){
			AppState.previousAlarmVolume = AppState.originalAlarmVolume;
		}
		
		if (isMediaVolumeChanged()){
			AppState.previousMediaVolume = AppState.originalMediaVolume;
		}
		
		if (isNotificationVolumeChanged()){
			AppState.previousNotificationVolume = AppState.originalNotificationVolume;
		}
		
		if (isRingtoneVolumeChanged()){
			AppState.previousRingtoneVolume = AppState.originalRingtoneVolume;
		}
		
		if (isSystemVolumeChanged()){
			AppState.previousSystemVolume = AppState.originalSystemVolume;
		}
		
		if (isVoiceVolumeChanged()){
			AppState.previousVoiceVolume = AppState.originalVoiceVolume;
		}
	}

	public final
	void setOkEnabled(boolean enabled){
		// Does nothing until onCreate has looked up the button.
		if (okButton != null){
			okButton.setEnabled(enabled);
		}
	}

	public static
	void showPlaySoundMessage(VolumeActivity activity, boolean enabled){
		String code = activity.getString(R.string.code_volume_play_sound);
		// Stores the new play-sound setting, then shows a short toast for on or off.
		PrefsUtil.putBoolean(activity, code, enabled);
		Toast.makeText(activity, activity.getString(enabled ? R.string.volume_play_sound_on : R.string.volume_play_sound_off), Toast.LENGTH_SHORT).show();
	}

	public final
	void showIfEnabled(String message){
		// Posts a notification only when the notify-all preference is true, with false as the
		// default when it is unset.
		if (PrefsUtil.getBoolean(this, getString(R.string.code_pref_notify_all), false)){
			PrefsUtil.showNotification(this, message);
		}
	}

	public final
	void appendMessage(String message){
		// Null or empty messages are ignored. A separator goes before every entry except the
		// first, and each entry is prefixed with a UTC timestamp, e.g. "A" then "B" gives ts+"A",
		// lineBreak, ts+"B".
		if (message != null && message.length() > 0){
			if (messageBuffer != null){
				String s = messageBuffer.toString();
				if (s.length() > 0) {
					messageBuffer.append(AppState.lineBreak);
				}
			}
			message = DateTimeUtils.getUtcTimestampPrefix() + message;
			messageBuffer.append(message);
		}
	}
	
	public final
	void updateAlarmLabel(){
		// This and the five label methods below format progress/max, e.g. progress 3 with max 7
		// shows "3/7".
		String s = alarmSeekBar.getProgress() + "/" + alarmSeekBar.getMax();
		alarmLabel.setText(s);
	}
	
	public final
	void updateMediaLabel(){
		String s = mediaSeekBar.getProgress() + "/" + mediaSeekBar.getMax();
		mediaLabel.setText(s);
	}

	public final
	void updateNotificationLabel(){
		String s = notificationSeekBar.getProgress() + "/" + notificationSeekBar.getMax();
		notificationLabel.setText(s);
	}

	public final
	void updateRingtoneLabel(){
		String s = ringtoneSeekBar.getProgress() + "/" + ringtoneSeekBar.getMax();
		ringtoneLabel.setText(s);
	}

	public final
	void updateSystemLabel(){
		String s = systemSeekBar.getProgress() + "/" + systemSeekBar.getMax();
		systemLabel.setText(s);
	}

	public final
	void updateVoiceLabel(){
    	String s = voiceSeekBar.getProgress() + "/" + voiceSeekBar.getMax();
		voiceLabel.setText(s);
	}

	public final
	String getRingtoneTitle(int type){
		String title = null;
		// Null when no default URI is set or no Ringtone can be made from it.
		Uri uri = RingtoneManager.getActualDefaultRingtoneUri(this, type);
		if (uri != null){
			Ringtone ringtone = RingtoneManager.getRingtone(this, uri);
			if (ringtone != null){
				title = ringtone.getTitle(this);
			}
		}
		
		return title;
	}
	
	public final
	String getCurrentTitle(int type){
		// Reads the title as currently displayed; any type other than the three handled returns
		// null.
		String title = null;
		if (type == RingtoneManager.TYPE_ALARM){
			title = currentAlarmLabel.getText().toString();
		} else if (type == RingtoneManager.TYPE_NOTIFICATION){
			title = currentNotificationLabel.getText().toString();
		} else if (type == RingtoneManager.TYPE_RINGTONE){
			title = currentRingtoneLabel.getText().toString();
		}
		
		return title;
	}
	
	public final
	void setCurrentTitle(int type, String text){
		// Ignores types other than alarm, notification and ringtone.
		if (type == RingtoneManager.TYPE_ALARM){
			currentAlarmLabel.setText(text);
		} else if (type == RingtoneManager.TYPE_NOTIFICATION){
			currentNotificationLabel.setText(text);
		} else if (type == RingtoneManager.TYPE_RINGTONE){
			currentRingtoneLabel.setText(text);
		}
	}
	
	public final
	void openMainWithMessage(String message){
		Intent i = new Intent(this, MainActivity.class);
		// Needs a new task flag because the message is handed over after this screen has finished.
		i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		i.putExtra(getString(R.string.code_intent_extra_audio_volume_activity), true);
		i.putExtra(getString(R.string.code_intent_extra_audio_parcel_1), message);
		startActivity(i);
	}
	
	@Override
	public
	void onDone(){
		// When no picker change was recorded, each shown title is compared with the current system
		// default and every difference is reported. This must run before refreshRingtoneTitles
		// overwrites the labels.
		if (ringtoneUpdated == false){
			String currentAlarm = getCurrentTitle(RingtoneManager.TYPE_ALARM);
			String defaultAlarm = getRingtoneTitle(RingtoneManager.TYPE_ALARM);
			// equalsIgnoreCase with a null default is false, so a shown title with no resolvable
			// default still counts as a change.
			if (currentAlarm != null && currentAlarm.equalsIgnoreCase(defaultAlarm) == false){
				String message = VolumeUtils.getVolumeChangedMessage(this, false, RingtoneManager.TYPE_ALARM, currentAlarm, defaultAlarm);
				if (message != null){
					showIfEnabled(message);
					appendMessage(message);
				}
			}
			
			String currentNotification = getCurrentTitle(RingtoneManager.TYPE_NOTIFICATION);
			String defaultNotification = getRingtoneTitle(RingtoneManager.TYPE_NOTIFICATION);
			if (currentNotification != null && currentNotification.equalsIgnoreCase(defaultNotification) == false){
				String message = VolumeUtils.getVolumeChangedMessage(this, false, RingtoneManager.TYPE_NOTIFICATION, currentNotification, defaultNotification);
				if (message != null){
					showIfEnabled(message);
					appendMessage(message);
				}
			}

			String currentRingtone = getCurrentTitle(RingtoneManager.TYPE_RINGTONE);
			String defaultRingtone = getRingtoneTitle(RingtoneManager.TYPE_RINGTONE);
			if (currentRingtone != null && currentRingtone.equalsIgnoreCase(defaultRingtone) == false){
				String message = VolumeUtils.getVolumeChangedMessage(this, false, RingtoneManager.TYPE_RINGTONE, currentRingtone, defaultRingtone);
				if (message != null){
					showIfEnabled(message);
					appendMessage(message);
				}
			}
		}
		// Titles and volume state are then reloaded, so the next change is compared against fresh
		// values.
		refreshRingtoneTitles();
		initVolumeState();
	}
	
	/**
	 * This getter and the static methods below pass straight through to the instance's fields and
	 * methods.
	 */
	public static
	Button getCancelButton(VolumeActivity activity){
		return activity.cancelButton;
	}
	
	public static
	void accessClearSavedVolumes(VolumeActivity activity){
		activity.clearSavedVolumes();
	}
	
	public static
	ImageView getRingtonePickIcon(VolumeActivity activity){
		return activity.ringtonePickIcon;
	}
	
	public static
	ImageView getLogoImage(VolumeActivity activity){
		return activity.logoImage;
	}
	
	public static
	SeekBar getSystemSeekBar(VolumeActivity activity){
		return activity.systemSeekBar;
	}
	
	public static
	SeekBar getVoiceSeekBar(VolumeActivity activity){
		return activity.voiceSeekBar;
	}
	
	public static
	void accessApplyRingtoneVolume(VolumeActivity activity){
		activity.applyRingtoneVolume();
	}
	
	public static
	void accessApplySystemVolume(VolumeActivity activity){
		activity.applySystemVolume();
	}
	
	public static
	void accessApplyVoiceVolume(VolumeActivity activity){
		activity.applyVoiceVolume();
	}
	
	public static
	void accessRefreshLabels(VolumeActivity activity){
		activity.refreshLabels();
	}
	
	public static
	void accessRestoreSeekBars(VolumeActivity activity){
		activity.restoreSeekBars();
	}
	
	public static
	void accessUpdateVoiceLabel(VolumeActivity activity){
		activity.updateVoiceLabel();
	}
	
	public static
	void accessUpdateSystemLabel(VolumeActivity activity){
		activity.updateSystemLabel();
	}
	
	public static
	void accessUpdateRingtoneLabel(VolumeActivity activity){
		activity.updateRingtoneLabel();
	}
	
	public static
	void accessUpdateMediaLabel(VolumeActivity activity){
		activity.updateMediaLabel();
	}
	
	public static
	void accessUpdateAlarmLabel(VolumeActivity activity){
		activity.updateAlarmLabel();
	}
	
	public static
	void accessUpdateNotificationLabel(VolumeActivity activity){
		activity.updateNotificationLabel();
	}
	
	public static
	void accessSaveCurrentVolumes(VolumeActivity activity){
		activity.saveCurrentVolumes();
	}
	
	public static
	void accessApplySavedVolumes(VolumeActivity activity){
		activity.applySavedVolumes();
	}
	
	public static
	void accessPersistVolumes(VolumeActivity activity){
		activity.persistVolumes();
	}
	
	public static
	ImageView getNotificationPickIcon(VolumeActivity activity){
		return activity.notificationPickIcon;
	}
	
	public static
	void accessFinishOrConfirmDiscard(VolumeActivity activity){
		activity.finishOrConfirmDiscard();
	}
	
	public static
	SeekBar getRingtoneSeekBar(VolumeActivity activity){
		return activity.ringtoneSeekBar;
	}
	
	public static
	void accessApplyMediaVolume(VolumeActivity activity){
		activity.applyMediaVolume();
	}
	
	public static
	void accessApplyNotificationVolume(VolumeActivity activity){
		activity.applyNotificationVolume();
	}
	
	public static
	void accessOpenMainWithMessage(VolumeActivity activity, String message){
		activity.openMainWithMessage(message);
	}
	
	public static
	SeekBar getMediaSeekBar(VolumeActivity activity){
		return activity.mediaSeekBar;
	}
	
	public static
	SeekBar getNotificationSeekBar(VolumeActivity activity){
		return activity.notificationSeekBar;
	}
	
	public static
	void accessApplyAlarmVolume(VolumeActivity activity){
		activity.applyAlarmVolume();
	}
	
	public static
	CheckBox getPlaySoundCheckBox(VolumeActivity activity){
		return activity.playSoundCheckBox;
	}
	
	public static
	Button getHelpButton(VolumeActivity activity){
		return activity.helpButton;
	}
	
	public static
	Button getOkButton(VolumeActivity activity){
		return activity.okButton;
	}
	
	public static
	ImageView getAlarmPickIcon(VolumeActivity activity){
		return activity.alarmPickIcon;
	}
	
	public static
	int getRingtoneType(VolumeActivity activity){
		return activity.ringtoneType;
	}
	
	public static
	int setRingtoneType(VolumeActivity activity, int type){
		// Returns the type it stored, so a caller can set the type and use the value in one
		// expression.
		activity.ringtoneType = type;
		return type;
	}
	
	public static
	void accessLaunchRingtonePicker(VolumeActivity activity, int type){
		activity.launchRingtonePicker(type);
	}
	
	public static
	void saveVolumeChanged(VolumeActivity activity, boolean changed){
		// Stores the volume-changed flag that onDestroy resets to false.
		PrefsUtil.putBoolean(activity, activity.getString(R.string.code_volume_changed), changed);
	}
	
	public static
	SeekBar getAlarmSeekBar(VolumeActivity activity){
		return activity.alarmSeekBar;
	}
	
	public static
	boolean accessHasUnsavedChanges(VolumeActivity activity){
		return activity.hasUnsavedChanges();
	}
	
	public static
	Context getContext(VolumeActivity activity){
		return activity.context;
	}
	
	public static
	void accessSetOkEnabled(VolumeActivity activity, boolean enabled){
		// Mirrors setOkEnabled, including its null guard for calls made before onCreate.
		Button button = activity.okButton;
		if (button != null){
			button.setEnabled(enabled);
		}
	}
	
	public static
	StringBuffer getMessageBuffer(VolumeActivity activity){
		// Returns the buffer itself, so appends made through it are part of the text
		// finishOrConfirmDiscard passes on.
		return activity.messageBuffer;
	}
	
}
