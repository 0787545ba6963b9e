/*
 * Runs a dialog-style screen where the user picks a ringer option from a radio group and confirms
 * it with OK. The option index read from the system is kept in AppState.originalValue and the
 * pending one in AppState.currentValue; hasChanged compares the two, and that result enables OK
 * and decides whether back shows a discard prompt. On a fresh start the radio group is synced from
 * the audio ringer mode. When the window gains focus a RefreshTask runs, and the onDone callback
 * resyncs the selection unless a change is pending. setRingerModeFromSelection turns the checked
 * button id into a ringer mode.
 */
package au.com.lorsaro.droidsetfree;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.graphics.drawable.Drawable;
import android.media.AudioManager;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.ScrollView;

import au.com.lorsaro.droidsetfree.service.AudioService;

import tree.ActivityHolder;
import tree.ActivityRestarter;
import tree.ApiLevel;
import tree.AppState;
import tree.AsyncTaskHelper;
import tree.BaseActivity;
import tree.ClassNames;
import tree.DialogUtils;
import tree.HelpLinkMovementMethod;
import tree.OnDoneListener;
import tree.PrefsUtil;
import tree.RefreshTask;
import tree.RingerModeCheckListener;
import tree.RingerModeClickListener;
import tree.RingerModeFinisher;
import tree.RingerModeLongClickListener;
import tree.RingerModeReceiver;
import tree.ScrollUtils;
import tree.TelephonyUtil;
import tree.TextHelper;
import tree.VibratorHelper;
import tree.VolumeUtils;

public class RingerModeActivity extends BaseActivity implements OnDoneListener
{
    /**
     * Tag passed to the error logger when toggling mobile data fails.
     */
    public static final String TAG = ClassNames.getSimpleClassName(RingerModeActivity.class);
    /**
     * Shared holder whose activity field points at this screen; it is cleared on back and on
     * destroy.
     */
    public final ActivityHolder ringerController = ActivityHolder.getInstance();
    public final ActivityRestarter configHelper = new ActivityRestarter();
    
    public ScrollView scrollView;
    public RadioGroup optionGroup;
    public Button cancelButton;
    public Button helpButton;
    public Button okButton;
    public ImageView logoView;
    public AlertDialog dialog;
    public Context context;
    /**
     * View id of the checked radio button, set through setCheckedButtonId; the initial 0 matches
     * no button, so setRingerModeFromSelection changes nothing.
     */
    public int checkedButtonId;

    public View.OnClickListener clickListener = new RingerModeClickListener(this);
	public View.OnLongClickListener longClickListener = new RingerModeLongClickListener(this);
	public RadioGroup.OnCheckedChangeListener checkChangeListener = new RingerModeCheckListener(this);
	/**
	 * Registered in onCreate and unregistered in onDestroy.
	 */
	public BroadcastReceiver ringerReceiver = new RingerModeReceiver(this);
	
	public RingerModeActivity()
	{
		checkedButtonId = 0;
	}

	@Override
	public void onBackPressed()
	{
		// The holder is cleared even when a pending change keeps the screen open behind the
		// discard prompt.
		ringerController.clear();
        AppState.currentScreen = null;
		
		promptDiscardOrFinish();
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig)
	{
		super.onConfigurationChanged(newConfig);
		ringerController.activity = this;
        configHelper.restartActivities(this);
	}

    @SuppressLint("NewApi")
    @Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

        AppState.currentScreen = RingerModeActivity.class.getSimpleName();
        
		context = this;
		ringerController.activity = this;
		AppState.windowFocused = true;

		if(savedInstanceState == null)
		{
		    // Reset only on a fresh start, so a recreated screen keeps the flag's value.
		    AppState.ringerFlag = false;
		}
		
		setContentView(R.layout.activity_ringer_mode);

        if(ApiLevel.isAboveApi10())
		{
            // Stops a tap outside the dialog-style window from closing it.
            setFinishOnTouchOutside(false);
		}
        
        logoView = (ImageView)findViewById(R.id.ivLogo);
        
        Drawable newIcon = PrefsUtil.loadIcon(this, R.drawable.ic_ringer_mode);
        PrefsUtil.enableTint(newIcon);
        logoView.setImageDrawable(newIcon);
        scrollView = (ScrollView)findViewById(R.id.svFunction);
        
        optionGroup = (RadioGroup)findViewById(R.id.rgOptions);
        RadioButton rb2 = (RadioButton)findViewById(R.id.rb2);
        RadioButton rb4 = (RadioButton)findViewById(R.id.rb4);
        
		// Without a vibrator the two vibrate-related options, rb2 and rb4, are hidden.
		if(!hasRingerSupport())
		{
			rb2.setVisibility(View.GONE);
			rb4.setVisibility(View.GONE);
		}

        cancelButton = (Button)findViewById(R.id.btnCancel);
        helpButton = (Button)findViewById(R.id.btnHelp);
        okButton = (Button)findViewById(R.id.btnOK);

        cancelButton.setOnClickListener(clickListener);
        helpButton.setOnClickListener(clickListener);
        okButton.setOnClickListener(clickListener);
        logoView.setOnLongClickListener(longClickListener);
        optionGroup.setOnCheckedChangeListener(checkChangeListener);
        
        // A pending change, for example after recreation, restores the user's pick; otherwise the
        // system mode is read and stored as both values, so OK starts disabled.
        if(hasChanged())
        {
        	selectOption(AppState.currentValue);
        }
        else
		{
        	syncSelectionFromRinger();
        	saveSelection();
        	setOkEnabled(false);
		}
        
		// Brings the checked option into view inside the scroll view.
		scrollToChecked();
		ScrollUtils.setDialogScreenWidth(this);
		
		registerReceiver(ringerReceiver, new IntentFilter(AudioService.class.getName()));
	}
	
	@Override
	public void onDestroy()
	{
		super.onDestroy();
		
		ringerController.clear();
        AppState.currentScreen = null;

        if(ringerReceiver != null)
		{
            unregisterReceiver(ringerReceiver);
        }
	}

	@Override
	public void onPause()
	{
		super.onPause();

		// A discard prompt open at pause is dismissed and dropped; the next back press shows it
		// again if changes remain.
		if(dialog != null)
		{
			dialog.dismiss();
			dialog = null;
		}
	}

	@Override
	public void onRestoreInstanceState(Bundle savedInstanceState)
	{
	    super.onRestoreInstanceState(savedInstanceState);

	    if(savedInstanceState != null)
		{
            // The field1 key holds AppState.currentValue as written in onSaveInstanceState; OK is
            // then enabled only if that differs from the original.
            selectOption(savedInstanceState.getInt("field1"));
            setOkEnabled(hasChanged());
            scrollToChecked();
	    }
	}
	
	@Override
	public void onResume()
	{
		super.onResume();
		
		if(AppState.restartPending)
		{
			// The flag is consumed here, so the restart happens once per request.
			AppState.restartPending = false;
            configHelper.restartActivities(this);
		}
	}

	@Override
	public void onSaveInstanceState(Bundle savedInstanceState)
	{
	    savedInstanceState.putInt("field1", AppState.currentValue);
	    
	    super.onSaveInstanceState(savedInstanceState);
	}

	@Override
	public void onStop()
	{
		super.onStop();
	}

	@Override
	public void onWindowFocusChanged(boolean hasFocus)
	{
		super.onWindowFocusChanged(hasFocus);
		
		AppState.windowFocused = hasFocus;
		
		if(hasFocus)
		{
			// Each time focus returns, a refresh runs in the background so the screen can catch
			// system changes made meanwhile.
			AsyncTaskHelper.executeTask(new RefreshTask(this));
		}
	}
	
	@Override
	public void onDone()
	{
		if(!hasChanged()) // Only resync when no change is pending
		{
			syncSelectionFromRinger();
			
			// Storing the synced index as both values keeps hasChanged false, so OK stays as it
			// was.
			AppState.originalValue = getSelectedIndex();
			AppState.currentValue = getSelectedIndex();
		}
		
		updateOptionAvailability();
	}

	public final void resetSelection()
	{
		// Both values become -1, so hasChanged reports false after a reset.
		AppState.originalValue = -1;
		AppState.currentValue = -1;
	}
	
	public final void saveSelection()
	{
		AppState.originalValue = getSelectedIndex();
		AppState.currentValue = getSelectedIndex();
	}

	public final boolean hasChanged()
	{
		return AppState.originalValue != AppState.currentValue;
	}
	
	public final void setOkEnabled(boolean enabled)
	{
		if(okButton != null)
		{
			okButton.setEnabled(enabled);
		}
	}
	
	public final boolean hasRingerSupport()
	{
		// Ringer support here means only that the device has a vibrator.
		return new VibratorHelper(this).hasVibrator();
	}

	public final void scrollToChecked()
	{
		optionGroup = (RadioGroup)findViewById(R.id.rgOptions);
		int radioButtonId = optionGroup.getCheckedRadioButtonId();
    	View radioButton = optionGroup.findViewById(radioButtonId);
    	
		ScrollUtils.scrollToView(scrollView, optionGroup, radioButton);
	}
	
	/**
	 * The index is a child position in the radio group; an index with no child, such as 7, is
	 * ignored and availability is not updated.
	 */
	public final void selectOption(int optionIndex)
	{
		if(optionGroup != null && optionGroup.getChildAt(optionIndex) != null)
		{
			((RadioButton)optionGroup.getChildAt(optionIndex)).setChecked(true);
			updateOptionAvailability();
		}
	}
	
	public final void applyRingerMode()
	{
		// Any mode but silent or vibrate selects option 3 when vibrate-when-ringing is 1, and option 2
		// otherwise. OK is disabled because the selection now mirrors the system.
		if(VolumeUtils.getRingerModeState(this) != AudioManager.RINGER_MODE_SILENT
				&& VolumeUtils.getRingerModeState(this) != AudioManager.RINGER_MODE_VIBRATE)
		{
			// Vibrate-when-ringing equal to 1 picks option 3; any other value picks option 2.
			if(VolumeUtils.getVibrateWhenRinging(this) == 1)
			{
				selectOption(3);
			}
			else
			{
				selectOption(2);
			}
		}
		
		setOkEnabled(false);
	}

	public final int getDataActivityState()
	{
		// Returns the telephony manager's current data activity value.
		return TelephonyUtil.getTelephonyManager(this).getDataActivity();
	}

	public final int getDataState()
	{
		return TelephonyUtil.getDataState(this);
	}

	public final void updateDataState(int state)
	{
		// Stores the state in shared AppState rather than on this screen.
		AppState.dataState = state;
	}

	/**
	 * Switches mobile data to the given state. The toggle runs only when the state differs.
	 */
	public final void setMobileDataEnabled(boolean enabled)
	{
		try
		{
			// updateMobileDataState takes no target, so it is called only when the current state
			// differs from the requested one.
			if(TelephonyUtil.isMobileDataEnabled(this) != enabled)
			{
				TelephonyUtil.updateMobileDataState(this);
			}
		}
		catch(Exception e)
		{
			// Failures are logged under TAG and swallowed, leaving the data state as it was.
			TextHelper.appendErrorAndLog(new StringBuilder(), "Exception: ", e, TAG);
		}
	}

	public final void updateOptionAvailability()
	{
		// Only when ApiLevel.isApi23() holds do children 2 and 3 follow AppState.optionsEnabled;
		// otherwise their enabled state is untouched.
		if(ApiLevel.isApi23())
		{
			optionGroup.getChildAt(2).setEnabled(AppState.optionsEnabled);
			optionGroup.getChildAt(3).setEnabled(AppState.optionsEnabled);
		}
	}
	
	/**
	 * Returns the checked button's child position, or -1 when nothing is checked, because
	 * findViewById with -1 yields null and indexOfChild then finds no match.
	 */
	public final int getSelectedIndex()
	{
		int radioButtonId = optionGroup.getCheckedRadioButtonId();
    	View radioButton = optionGroup.findViewById(radioButtonId);
    	
    	return optionGroup.indexOfChild(radioButton);
	}
	
	public final void syncSelectionFromRinger()
	{
		// The ringer mode constant is used directly as a child index: silent 0, vibrate 1, normal
		// 2. For example, normal mode on a device with a vibrator first checks child 2, then
		// applyRingerMode moves the check to child 3 if vibrate-when-ringing is 1.
		selectOption(VolumeUtils.getRingerModeState(this));
		
		if(hasRingerSupport() && VolumeUtils.getRingerModeState(this) != AudioManager.RINGER_MODE_SILENT)
		{
			applyRingerMode();
		}
	}

	public final void promptDiscardOrFinish()
	{
		if(hasChanged())
		{
			// Choosing yes runs RingerModeFinisher; the dialog is kept in the field so onPause can
			// dismiss it.
			dialog = DialogUtils.showYesNoDialog(this, getString(R.string.label_confirmation), 
				HelpLinkMovementMethod.fromHtml(getString(R.string.label_prompt_discard)), new RingerModeFinisher(this), null);
		}
		else
		{
			// With no pending change, the shared values are cleared before closing so the next
			// visit starts fresh.
			resetSelection();
			finish();
		}
	}

	public static void setRingerModeFromSelection(RingerModeActivity activity)
	{
		// An id matching none of the four buttons leaves the ringer mode unchanged.
		if(activity.checkedButtonId == R.id.rb1)
		{
			VolumeUtils.setRingerModeState(activity, AudioManager.RINGER_MODE_SILENT);
		}
		else if(activity.checkedButtonId == R.id.rb2)
		{
			VolumeUtils.setRingerModeState(activity, AudioManager.RINGER_MODE_VIBRATE);
		}
		else if(activity.checkedButtonId == R.id.rb3)
		{
			VolumeUtils.setRingerModeState(activity, AudioManager.RINGER_MODE_NORMAL);
		}
		else if(activity.checkedButtonId == R.id.rb4)
		{
			// Above API 25, rb4 sets normal mode and toggles vibrate-when-ringing. Lower levels pass
			// state 3.
			if(ApiLevel.isAboveApi25())
			{
				VolumeUtils.setRingerModeState(activity, AudioManager.RINGER_MODE_NORMAL);
				VolumeUtils.enableVibrateWhenRinging(activity);
			}
			else
			{
				VolumeUtils.setRingerModeState(activity, 3);
			}
		}
	}

	public static void accessPromptDiscardOrFinish(RingerModeActivity activity)
	{
		activity.promptDiscardOrFinish();
	}

	public static void accessSelectOption(RingerModeActivity activity, int optionIndex)
	{
		activity.selectOption(optionIndex);
	}
	
	public static void accessApplyRingerMode(RingerModeActivity activity)
	{
		activity.applyRingerMode();
	}
	
	/**
	 * Returns the value it was given so the caller can use it inline.
	 */
	public static int setCheckedButtonId(RingerModeActivity activity, int checkedButtonId)
	{
		activity.checkedButtonId = checkedButtonId;
		return checkedButtonId;
	}

	public static void accessSetOkEnabled(RingerModeActivity activity, boolean enabled)
	{
		activity.setOkEnabled(enabled);
	}

	public static Context getContext(RingerModeActivity activity)
	{
		return activity.context;
	}

	public static int accessGetSelectedIndex(RingerModeActivity activity)
	{
		return activity.getSelectedIndex();
	}
	
	public static boolean accessHasChanged(RingerModeActivity activity)
	{
		return activity.hasChanged();
	}

	public static void accessResetSelection(RingerModeActivity activity)
	{
		activity.resetSelection();
	}

	public static ImageView getLogoView(RingerModeActivity activity)
	{
		return activity.logoView;
	}

	public static Button getCancelButton(RingerModeActivity activity)
	{
		return activity.cancelButton;
	}

	public static Button getHelpButton(RingerModeActivity activity)
	{
		return activity.helpButton;
	}

	public static Button getOkButton(RingerModeActivity activity)
	{
		return activity.okButton;
	}
}
