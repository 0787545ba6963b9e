/*
 * Runs a dialog-style screen for screen brightness, with an auto-brightness checkbox and a seek
 * bar whose progress is a percent level shown in a label. The values loaded from the system are
 * kept in AppState.originalAuto and originalValue, and the pending ones in currentAuto and
 * currentValue. hasChanges compares them to decide whether OK is enabled and whether back shows a
 * discard prompt. applyAndFinish writes either the auto mode or the level through ScreenSettings,
 * clears the shared state and closes. Static accessors expose fields and methods to other classes.
 */
package au.com.lorsaro.droidsetfree;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.Configuration;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import tree.ActivityHolder;
import tree.ActivityRestarter;
import tree.ApiLevel;
import tree.AppState;
import tree.AsyncTaskHelper;
import tree.BaseActivity;
import tree.BrightnessSeekBarListener;
import tree.DialogUtils;
import tree.HelpLinkMovementMethod;
import tree.OnDoneListener;
import tree.PrefsUtil;
import tree.ScreenBrightnessClickListener;
import tree.ScreenBrightnessFinishRunnable;
import tree.ScreenBrightnessLongClickListener;
import tree.ScreenBrightnessTask;
import tree.ScreenSettings;
import tree.ScrollUtils;

public class ScreenBrightnessActivity extends BaseActivity implements OnDoneListener
{
    /**
     * Shared holder whose activity field points at this screen; it is cleared on back and on
     * destroy.
     */
    public final ActivityHolder controller = ActivityHolder.getInstance();
    public final ActivityRestarter configHelper = new ActivityRestarter();

    public ImageView logoView;
    public CheckBox autoCheckBox;
    public SeekBar brightnessBar;
    public TextView brightnessLabel;
    public Button cancelButton;
    public Button helpButton;
    public Button okButton;
    public AlertDialog dialog;
    public Context context;

    /**
     * Level in percent that applyAndFinish writes; it is set from the system on load, from the bar
     * on restore, or through setSavedBrightness.
     */
    public int savedBrightness = 0;
    public View.OnClickListener clickListener = new ScreenBrightnessClickListener(this);
    public View.OnLongClickListener longClickListener = new ScreenBrightnessLongClickListener(this);
    public SeekBar.OnSeekBarChangeListener seekBarListener = new BrightnessSeekBarListener(this);
    
	@Override
	public void onBackPressed()
	{
		controller.clear();
        AppState.currentScreen = null;
		
		promptDiscardOrFinish();
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig)
	{
		super.onConfigurationChanged(newConfig);
		controller.activity = this;
        configHelper.restartActivities(this);
	}

    @SuppressLint("NewApi")
    @Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
        AppState.currentScreen = ScreenBrightnessActivity.class.getSimpleName();
        
		context = this;
		controller.activity = this;
		AppState.windowFocused = true;

		if(savedInstanceState == null)
		{
			// Both flags are cleared only on a fresh start, so a recreated screen keeps them.
			AppState.brightnessLocked = false;
			AppState.brightnessQueued = false;
		}

		setContentView(R.layout.activity_screen_brightness);

        if(ApiLevel.isAboveApi10())
		{
            // Stops a tap outside the dialog-style window from closing it.
            setFinishOnTouchOutside(false);
		}

        logoView = (ImageView)findViewById(R.id.ivLogo);
        Drawable brightnessIcon = PrefsUtil.loadIcon(this, R.drawable.ic_brightness);
        PrefsUtil.enableTint(brightnessIcon);
        logoView.setImageDrawable(brightnessIcon);
        autoCheckBox = (CheckBox)findViewById(R.id.cbCustom);
        autoCheckBox.setChecked(ScreenSettings.isAutoBrightness(this));
        autoCheckBox.setText(getString(R.string.screen_brightness_auto));
        brightnessBar = (SeekBar)findViewById(R.id.sbBrightness);
        brightnessLabel = (TextView)findViewById(R.id.tvBrightness);
        cancelButton = (Button)findViewById(R.id.btnCancel);
        helpButton = (Button)findViewById(R.id.btnHelp);
        okButton = (Button)findViewById(R.id.btnOK);
        
        cancelButton.setOnClickListener(clickListener);
        helpButton.setOnClickListener(clickListener);
        okButton.setOnClickListener(clickListener);
        // The checkbox uses a click listener, so the setChecked calls in this class do not trigger
        // it.
        autoCheckBox.setOnClickListener(clickListener);
        logoView.setOnLongClickListener(longClickListener);
        brightnessBar.setOnSeekBarChangeListener(seekBarListener);

        // With no pending change, the system values are loaded and recorded as both original and
        // current; a pending change is left for onRestoreInstanceState.
        if(!hasChanges())
		{
        	loadBrightnessState();
        	saveBrightnessState();
		}
        
        // OK always starts disabled here; onRestoreInstanceState enables it again if changes are
        // still pending.
        setOkEnabled(false);
		ScrollUtils.setDialogScreenWidth(this);
	}

	@Override
	public void onDestroy()
	{
		super.onDestroy();
		
		controller.clear();
        AppState.currentScreen = null;
	}

	@Override
	public void onPause()
	{
		super.onPause();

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
	    	// The checkbox comes from the currentAuto saved below and the bar from currentValue.
	    	// savedBrightness follows the bar, so applyAndFinish writes the restored level.
	    	autoCheckBox.setChecked(savedInstanceState.getBoolean("field1"));
	        // The level is restored under the field2 key.
	        brightnessBar.setProgress(savedInstanceState.getInt("field2"));

	        savedBrightness = brightnessBar.getProgress();
	        
	        showPercent(savedBrightness);
	        // For example, if the restored bar differs from originalValue, OK becomes enabled.
	        setOkEnabled(hasChanges());
	    }
	}

	@Override
	public void onResume()
	{
		super.onResume();

		if(AppState.restartPending)
		{
			AppState.restartPending = false;
            configHelper.restartActivities(this);
		}
	}

	@Override
	public void onSaveInstanceState(Bundle savedInstanceState)
	{
	    savedInstanceState.putBoolean("field1", AppState.currentAuto);
	    savedInstanceState.putInt("field2", AppState.currentValue);
	    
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
	}

	@Override
	public void onDone()
	{
		// The screen resyncs from the system only when nothing is pending, locked or queued, so a
		// refresh cannot overwrite the user's edit.
		if(!hasChanges()
			&& !AppState.brightnessLocked
			&& !AppState.brightnessQueued)
		{
			loadBrightnessState();
			saveBrightnessState();
		}
	}

	public final void resetBrightnessState()
	{
		// Sets the values to -1 and both auto flags to false, so hasChanges reports false.
		AppState.originalValue = -1;
		AppState.currentValue = -1;
		AppState.currentAuto = false;
		AppState.originalAuto = false;
	}

	/**
	 * Snapshots the checkbox and bar into both original and current, so hasChanges is false right
	 * after.
	 */
	public final void saveBrightnessState()
	{
		AppState.currentAuto = autoCheckBox.isChecked();
		AppState.originalAuto = AppState.currentAuto;
		AppState.originalValue = brightnessBar.getProgress();
	    AppState.currentValue = AppState.originalValue;
	}
	
	public final void loadBrightnessState()
	{
		autoCheckBox.setChecked(ScreenSettings.isAutoBrightness(this));
		// For example, a system level of 40 sets the bar to 40, shows 40 with the percent sign,
		// and sets this window's brightness to 0.4.
		savedBrightness = ScreenSettings.getBrightnessPercent(this);
		
    	brightnessBar.setProgress(savedBrightness);
    	showPercent(savedBrightness);
    	applyWindowBrightness((float) savedBrightness / 100);
    }
	
	public final void setOkEnabled(boolean enabled)
	{
		if(okButton != null)
		{
			okButton.setEnabled(enabled);
		}
	}

	public final boolean hasChanges()
	{
		// True when either the level or the auto flag differs from its loaded value.
		return AppState.originalValue != AppState.currentValue ||
			AppState.currentAuto != AppState.originalAuto;
	}
	
	@SuppressLint("InlinedApi")
	public final void applyWindowBrightness(float brightnessLevel)
	{
        WindowManager.LayoutParams lp = getWindow().getAttributes();
        
        // A negative level, such as -1, removes the override so the window follows the system
        // setting; values from 0 to 1 override brightness for this window only.
        if (brightnessLevel < 0)
        {
            lp.screenBrightness = WindowManager.LayoutParams.BRIGHTNESS_OVERRIDE_NONE;
        }
        else
        {
        	lp.screenBrightness = brightnessLevel;
        }
        
        getWindow().setAttributes(lp);
    }
	
	public final void showPercent(int progress)
	{
		String percentString = String.valueOf(progress) + getString(R.string.symbol_percent_sign);
		brightnessLabel.setText(percentString);
	}

	public final void promptDiscardOrFinish()
	{
		if(hasChanges())
		{
			dialog = DialogUtils.showYesNoDialog(context, context.getString(R.string.label_confirmation), 
				HelpLinkMovementMethod.fromHtml(context.getString(R.string.label_prompt_discard)), new ScreenBrightnessFinishRunnable(this), null);
		}
		else
		{
			resetBrightnessState();
			finish();
		}
	}
	
	public final void applyAndFinish()
	{
		// Apply either the changed auto mode or the changed brightness level:
		if(AppState.currentAuto != AppState.originalAuto)
		{
			ScreenSettings.setAutoBrightness(context, autoCheckBox.isChecked());
		}
		else if(AppState.originalValue != AppState.currentValue)
		{
			ScreenSettings.setScreenBrightness(context, savedBrightness);
		}
		
		// The snapshot is immediately overwritten by the reset, so the net effect is cleared
		// shared state for the next visit.
		saveBrightnessState();
		resetBrightnessState();
        
		if(Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.HONEYCOMB)
		{
		    // Pre-Honeycomb devices run a follow-up background task
			AsyncTaskHelper.executeTask(new ScreenBrightnessTask(this, AppState.windowFocused));
		}
				
		this.finish();
	}

	public static void accessPromptDiscardOrFinish(ScreenBrightnessActivity activity)
	{
		activity.promptDiscardOrFinish();
	}

	public static void applyBrightness(ScreenBrightnessActivity activity, float brightness)
	{
		activity.applyWindowBrightness(brightness);
	}

	public static void accessResetBrightnessState(ScreenBrightnessActivity activity)
	{
		activity.resetBrightnessState();
	}
	
	public static void accessSetOkEnabled(ScreenBrightnessActivity activity, boolean enabled)
	{
		activity.setOkEnabled(enabled);
	}
	
	public static Context getContext(ScreenBrightnessActivity activity)
	{
		return activity.context;
	}

	public static boolean accessHasChanges(ScreenBrightnessActivity activity)
	{
		return activity.hasChanges();
	}
	
	public static void accessApplyAndFinish(ScreenBrightnessActivity activity)
	{
		activity.applyAndFinish();
	}

	/**
	 * Returns the stored value so the caller can use it inline.
	 */
	public static int setSavedBrightness(ScreenBrightnessActivity activity, int brightnessLevel)
	{
		activity.savedBrightness = brightnessLevel;
		return activity.savedBrightness;
	}

	public static ImageView getLogoView(ScreenBrightnessActivity activity)
	{
		return activity.logoView;
	}

	public static CheckBox getAutoCheckBox(ScreenBrightnessActivity activity)
	{
		return activity.autoCheckBox;
	}

	public static SeekBar getBrightnessBar(ScreenBrightnessActivity activity)
	{
		return activity.brightnessBar;
	}

	public static TextView getBrightnessLabel(ScreenBrightnessActivity activity)
	{
		return activity.brightnessLabel;
	}

	public static Button getCancelButton(ScreenBrightnessActivity activity)
	{
		return activity.cancelButton;
	}

	public static Button getHelpButton(ScreenBrightnessActivity activity)
	{
		return activity.helpButton;
	}

	public static Button getOkButton(ScreenBrightnessActivity activity)
	{
		return activity.okButton;
	}
}
