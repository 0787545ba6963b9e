package au.com.lorsaro.droidsetfree;

import android.annotation.SuppressLint;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.SeekBar;
import android.widget.Spinner;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import au.com.lorsaro.droidsetfree.service.PersistentService;

import java.util.ArrayList;
import java.util.List;

import tree.ActivityGuard;
import tree.ActivityRestarter;
import tree.AppState;
import tree.AsyncTaskHelper;
import tree.BaseCompatActivity;
import tree.DeviceAdmin;
import tree.DialogUtils;
import tree.HelpLinkMovementMethod;
import tree.LogHelper;
import tree.PrefsHelper;
import tree.PrefsUtil;
import tree.Refreshable;
import tree.RefreshTask;
import tree.ResetSpinnersRunnable;
import tree.SecurityActionRunnable;
import tree.SecurityClickListener;
import tree.SecurityRefreshRunnable;
import tree.SecuritySeekBarListener;
import tree.SecuritySpinnerListener;
import tree.SecurityServiceConnection;
import tree.SensorStatus;
import tree.ServiceLauncher;
import tree.WrappingSpinnerAdapter;
import tree.StartActivityRunnable;
import tree.TextHelper;
import tree.ApiLevel;

/**
 * Screen lock/unlock and Device Admin settings.
 */
public class SecurityActivity extends BaseCompatActivity implements Refreshable
{

	// Android Context for this context, and our holder for app context/state.
	public Context context; // Context for use in this Activity.
	public final ActivityGuard contextHolder = ActivityGuard.getInstance();
	public final ActivityRestarter configHelper = new ActivityRestarter(); // Helper to manage config changes.

	// Device Admin Switch
	public CheckBox deviceAdminCheckBox; // Checkbox for Device Admin.
	/**
	 * Never found in the layout; it stays null until setPendingCheckBox stores one.
	 */
	public CheckBox pendingCheckBox;
	
	// Screen security table and its rows.
	public TableLayout screenSecurityTable;
	public TableRow screenSecurityHeadingRow;
	public TextView screenSecurityHeadingText;
	public TableRow failActionRow;
	public TableRow failActionHeadingRow;
	public TextView failActionHeadingText;
	public TableRow failAttemptRow;
	public TableRow failAttemptHeadingRow;
	public TextView failAttemptHeadingText;
	
	// Lock rows.
	public TableRow lockFaceRow;
	public TableRow lockFaceHeadingRow;
	public TableRow lockShakeCountRow;
	public TableRow lockShakeCountHeadingRow;
	public TableRow lockShakeExpiryRow;
	public TableRow lockShakeExpiryHeadingRow;
	public TableRow lockShakeStrengthRow;
	public TableRow lockShakeStrengthHeadingRow;
	public TableRow lockWaveCountRow;
	public TableRow lockWaveCountHeadingRow;
	public TableRow lockWaveExpiryRow;
	public TableRow lockWaveExpiryHeadingRow; 
	
	// Unlock rows.
	public TableRow unlockFaceRow;
	public TableRow unlockFaceHeadingRow;
	public TableRow unlockShakeCountRow;
	public TableRow unlockShakeCountHeadingRow;
	public TableRow unlockShakeExpiryRow;
	public TableRow unlockShakeExpiryHeadingRow;
	public TableRow unlockShakeStrengthRow;
	public TableRow unlockShakeStrengthHeadingRow;
	public TableRow unlockWaveCountRow;
	public TableRow unlockWaveCountHeadingRow;
	public TableRow unlockWaveExpiryRow;
	public TableRow unlockWaveExpiryHeadingRow; 
	
	// Spinners for Lock and Unlock Methods of control.
	public Spinner lockSpinner;
	public Spinner unlockSpinner;
	/**
	 * Never found in the layout; it stays null until setLockStateSpinner stores one.
	 */
	public Spinner lockStateSpinner;
	
	// Seek bars for Lock and Unlock controls.
	public SeekBar lockFaceSeekBar;
	public SeekBar lockShakeCountSeekBar;
	public SeekBar lockShakeExpirySeekBar;
	public SeekBar lockShakeStrengthSeekBar;
	public SeekBar lockWaveCountSeekBar;
	public SeekBar lockWaveExpirySeekBar;
	public SeekBar unlockFaceSeekBar;
	public SeekBar unlockShakeCountSeekBar;
	public SeekBar unlockShakeExpirySeekBar;
	public SeekBar unlockShakeStrengthSeekBar;
	public SeekBar unlockWaveCountSeekBar;
	public SeekBar unlockWaveExpirySeekBar;
	
	// Spinner for Unlock Action.
	public Spinner unlockActionSpinner;
	
	// Spinner for Unlock attempt counter.
	public Spinner unlockCounterSpinner;
	
	// Text View components for the seek bar indicators.
	public TextView lockFaceIndicator;
	public TextView lockShakeCountIndicator;
	public TextView lockShakeExpiryIndicator;
	public TextView lockShakeStrengthIndicator;
	public TextView lockWaveCountIndicator;
	public TextView lockWaveExpiryIndicator;
	public TextView unlockFaceIndicator;
	public TextView unlockShakeCountIndicator;
	public TextView unlockShakeExpiryIndicator;
	public TextView unlockShakeStrengthIndicator;
	public TextView unlockWaveCountIndicator;
	public TextView unlockWaveExpiryIndicator;
	
	// Service Connections.
	public ServiceConnection persistentServiceConnection;

	// Listeners
	public View.OnClickListener deviceAdminClickListener;
	public SeekBar.OnSeekBarChangeListener seekBarListener;
	public AdapterView.OnItemSelectedListener spinnerSelectionListener;
	
	// Spinner selection indices.
	public int lockScreenIndex;
	public int unlockTryIndex;
	public int failActionIndex;
	public int failAttemptIndex;
	
	
	/**
	 * Only sets the index fields and creates the helper objects. No views exist until onCreate.
	 */
	public SecurityActivity()
	{
		// Initiate the primitive fields for this object.
		this.lockScreenIndex = -1;
		this.unlockTryIndex = -1;
		this.failActionIndex = -1;	
		this.failAttemptIndex = -1;
		
		// Set up the Persistent Service connection.
		this.persistentServiceConnection = new SecurityServiceConnection(this);

		// Set up the Listeners.
		this.deviceAdminClickListener = new SecurityClickListener(this);
		// Listeners are created here with this activity but only attached at the end of onCreate,
		// once their views exist.
		this.seekBarListener = new SecuritySeekBarListener(this);
		this.spinnerSelectionListener = new SecuritySpinnerListener(this);
	}
    
	@Override
	public int getLayoutResId()
	{
		return R.layout.activity_security;
	}
	
    /**
     * Restart Activity if Orientation or keyboard is changed, etc.
     * 
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig)
    {
        super.onConfigurationChanged(newConfig);
        // Re-registers this activity in the shared holder, since onStop and onBackPressed release
        // it.
        contextHolder.activity = this;
        
        // Restart Activities.
        this.configHelper.restartActivities(this);
    }
    
    /**
     * Refresh the UI components when the window gains focus.
     * 
     */
    @Override
    public void onWindowFocusChanged(boolean hasFocus)
    {
    	super.onWindowFocusChanged(hasFocus);
        // Registered on every focus change, whether gained or lost, so the holder points here
        // again after a release.
        contextHolder.activity = this;
        
        // Only a gain of focus triggers a refresh. Losing focus leaves the UI as it is.
        if(hasFocus)
        {
            // Refresh the UI components.
        	AsyncTaskHelper.executeTask(new RefreshTask(this));
        }
    }
    
	/*
	 * (non-Javadoc)
	 * @see android.app.Activity#onCreate(android.os.Bundle)
	 */
	@SuppressLint("NewApi")
	@Override
	public void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		
	    // Set the context, and also set the AppState to this ActivityName.
	    this.context = this;
		// Marks this screen as current. onStop and onBackPressed set it back to null.
		AppState.currentScreen = SecurityActivity.class.getSimpleName();
		contextHolder.activity = this;
		
	    // Get the TableRows for Lock and Unlock.
	    this.lockFaceRow = (TableRow)findViewById(R.id.trLockFace);
		this.lockFaceHeadingRow = (TableRow)findViewById(R.id.trLockFaceHeading);
		this.lockShakeCountRow = (TableRow)findViewById(R.id.trLockShakeCount);
		this.lockShakeCountHeadingRow = (TableRow)findViewById(R.id.trLockShakeCountHeading);
		this.lockShakeExpiryRow = (TableRow)findViewById(R.id.trLockShakeExpiry);
		this.lockShakeExpiryHeadingRow = (TableRow)findViewById(R.id.trLockShakeExpiryHeading);
		this.lockShakeStrengthRow = (TableRow)findViewById(R.id.trLockShakeStrength);
		this.lockShakeStrengthHeadingRow = (TableRow)findViewById(R.id.trLockShakeStrengthHeading);
		this.lockWaveCountRow = (TableRow)findViewById(R.id.trLockWaveCount);
		this.lockWaveCountHeadingRow = (TableRow)findViewById(R.id.trLockWaveCountHeading);
		this.lockWaveExpiryRow = (TableRow)findViewById(R.id.trLockWaveExpiry);
		this.lockWaveExpiryHeadingRow = (TableRow)findViewById(R.id.trLockWaveExpiryHeading);
		this.unlockFaceRow = (TableRow)findViewById(R.id.trUnlockFace);
		this.unlockFaceHeadingRow = (TableRow)findViewById(R.id.trUnlockFaceHeading);
		this.unlockShakeCountRow = (TableRow)findViewById(R.id.trUnlockShakeCount);
		this.unlockShakeCountHeadingRow = (TableRow)findViewById(R.id.trUnlockShakeCountHeading);
		this.unlockShakeExpiryRow = (TableRow)findViewById(R.id.trUnlockShakeExpiry);
		this.unlockShakeExpiryHeadingRow = (TableRow)findViewById(R.id.trUnlockShakeExpiryHeading);
		this.unlockShakeStrengthRow = (TableRow)findViewById(R.id.trUnlockShakeStrength);
		this.unlockShakeStrengthHeadingRow = (TableRow)findViewById(R.id.trUnlockShakeStrengthHeading);
		this.unlockWaveCountRow = (TableRow)findViewById(R.id.trUnlockWaveCount);
		this.unlockWaveCountHeadingRow = (TableRow)findViewById(R.id.trUnlockWaveCountHeading);
		this.unlockWaveExpiryRow = (TableRow)findViewById(R.id.trUnlockWaveExpiry);
		this.unlockWaveExpiryHeadingRow = (TableRow)findViewById(R.id.trUnlockWaveExpiryHeading);
		
		// Text View components for the seek bar indicators.
		this.lockFaceIndicator = (TextView)findViewById(R.id.tvLockFaceIndicator);
		this.lockShakeCountIndicator = (TextView)findViewById(R.id.tvLockShakeCountIndicator);
		this.lockShakeExpiryIndicator = (TextView)findViewById(R.id.tvLockShakeExpiryIndicator);
		this.lockShakeStrengthIndicator = (TextView)findViewById(R.id.tvLockShakeStrengthIndicator);
		this.lockWaveCountIndicator = (TextView)findViewById(R.id.tvLockWaveCountIndicator);
		this.lockWaveExpiryIndicator = (TextView)findViewById(R.id.tvLockWaveExpiryIndicator);
		this.unlockFaceIndicator = (TextView)findViewById(R.id.tvUnlockFaceIndicator);
		this.unlockShakeCountIndicator = (TextView)findViewById(R.id.tvUnlockShakeCountIndicator);
		this.unlockShakeExpiryIndicator = (TextView)findViewById(R.id.tvUnlockShakeExpiryIndicator);
		this.unlockShakeStrengthIndicator = (TextView)findViewById(R.id.tvUnlockShakeStrengthIndicator);
		this.unlockWaveCountIndicator = (TextView)findViewById(R.id.tvUnlockWaveCountIndicator);
		this.unlockWaveExpiryIndicator = (TextView)findViewById(R.id.tvUnlockWaveExpiryIndicator);
		
	    // Device Admin Switch
	    this.deviceAdminCheckBox = (CheckBox)findViewById(R.id.cbDeviceAdmin);
	    
	    // Where Device Admin is not available, uncheck and disable the checkbox.
	    if(ApiLevel.isApi7())
	    {
	    	// The Device Admin API first appeared in API level 8, so on API 7 the box stays
	    	// unchecked and disabled for the life of the screen.
	    	this.deviceAdminCheckBox.setChecked(false);
	    	this.deviceAdminCheckBox.setEnabled(false);
	    }
	    else
	    {
		    // Activate the Admin Switch.
		    updateDeviceAdminCheckBox();
	    }
	    
	    // Get the spinners.
	    this.lockSpinner = (Spinner)findViewById(R.id.spLock);
		// The position of each option depends on which sensors the device has. updateLockRows and
		// updateUnlockRows decode positions on that assumption, so keep this order.
		List<String> availableLockOptions = new ArrayList<String>();
		// Always add the "MANUAL" option.
		availableLockOptions.add(getString(R.string.device_admin_screen_lock_manual));
		// IF WAVE (PROXIMITY SENSOR) IS AVAILABLE.
		if(SensorStatus.getProximitySensor(this) != null)
		{
			availableLockOptions.add(getString(R.string.device_admin_screen_lock_wave));
		}
		// IF FACE DOWN/SHAKE (ACCELEROMETER) IS AVAILABLE.
		if(SensorStatus.getAccelerometerSensor(this) != null)
		{
			availableLockOptions.add(getString(R.string.device_admin_screen_lock_face_down));
			availableLockOptions.add(getString(R.string.device_admin_screen_lock_shake));
		}
		WrappingSpinnerAdapter lockAdapter;
		lockAdapter = TextHelper.createDropDownAdapter(this, R.layout.custom_spinner_item, availableLockOptions, R.layout.custom_spinner_dropdown_item);
		this.lockSpinner.setAdapter(lockAdapter);
		// The stored value is a spinner position, not a fixed option. The same number can select a
		// different option on a device with different sensors. The default is 0, the manual
		// option.
		this.lockSpinner.setSelection(PrefsUtil.getInt(this, getString(R.string.code_screen_lock), 0));		

		// Get the Lock SeekBars
		this.lockFaceSeekBar = (SeekBar)findViewById(R.id.sbLockFace);
		this.lockShakeCountSeekBar = (SeekBar)findViewById(R.id.sbLockShakeCount);
		this.lockShakeExpirySeekBar = (SeekBar)findViewById(R.id.sbLockShakeExpiry);
		this.lockShakeStrengthSeekBar = (SeekBar)findViewById(R.id.sbLockShakeStrength);
		this.lockWaveCountSeekBar = (SeekBar)findViewById(R.id.sbLockWaveCount);
		this.lockWaveExpirySeekBar = (SeekBar)findViewById(R.id.sbLockWaveExpiry);

		// Add the Unlock Method of control values.
		this.unlockSpinner = (Spinner)findViewById(R.id.spUnlock);
		List<String> availableUnlockOptions = new ArrayList<String>();
		// Always add the "MANUAL" option.
		availableUnlockOptions.add(getString(R.string.device_admin_screen_unlock_manual));
		// IF WAVE (PROXIMITY SENSOR) IS AVAILABLE.
		if(SensorStatus.getProximitySensor(this) != null)
		{
			availableUnlockOptions.add(getString(R.string.device_admin_screen_unlock_wave));
		}
		// IF FACE UP/SHAKE (ACCELEROMETER) IS AVAILABLE.
		if(SensorStatus.getAccelerometerSensor(this) != null)
		{
			availableUnlockOptions.add(getString(R.string.device_admin_screen_unlock_face_up));
			availableUnlockOptions.add(getString(R.string.device_admin_screen_unlock_shake));
		}
		WrappingSpinnerAdapter unlockAdapter;
		unlockAdapter = TextHelper.createDropDownAdapter(this, R.layout.custom_spinner_item, availableUnlockOptions, R.layout.custom_spinner_dropdown_item);
		this.unlockSpinner.setAdapter(unlockAdapter);
		// Same positional rule as the lock spinner, read from its own preference key.
		this.unlockSpinner.setSelection(PrefsUtil.getInt(this, getString(R.string.code_screen_unlock), 0));

		// Get the Unlock SeekBars
		this.unlockFaceSeekBar = (SeekBar)findViewById(R.id.sbUnlockFace);
		this.unlockShakeCountSeekBar = (SeekBar)findViewById(R.id.sbUnlockShakeCount);
		this.unlockShakeExpirySeekBar = (SeekBar)findViewById(R.id.sbUnlockShakeExpiry);
		this.unlockShakeStrengthSeekBar = (SeekBar)findViewById(R.id.sbUnlockShakeStrength);
		this.unlockWaveCountSeekBar = (SeekBar)findViewById(R.id.sbUnlockWaveCount);
		this.unlockWaveExpirySeekBar = (SeekBar)findViewById(R.id.sbUnlockWaveExpiry);
		
		// Configure all the SeekBars with stored Preferences.
		int value;
		
		// LOCK FACE
		value = PrefsHelper.getLockFaceSensitivity(this);
		// setMax must come before setProgress, because a ProgressBar clamps progress to its
		// current maximum. An expiry of 3000 set while the default maximum of 100 is in place
		// would be cut to 100.
		this.lockFaceSeekBar.setMax(10);
		this.lockFaceSeekBar.setProgress(value);
		// Applies the floor and step rounding to the stored value and fills the indicator. The
		// plain setProgress above only gives the bar a value within its maximum first.
		updateSeekBarValue(this.lockFaceSeekBar, this.lockFaceIndicator, value, 1);
		
		// LOCK SHAKE COUNT
		value = PrefsHelper.getLockShakeCount(this);
		this.lockShakeCountSeekBar.setMax(5);
		this.lockShakeCountSeekBar.setProgress(value);
		updateSeekBarValue(this.lockShakeCountSeekBar, this.lockShakeCountIndicator, value, 1);
		
		// LOCK SHAKE EXPIRY
		value = PrefsHelper.getLockShakeExpiry(this);
		// Expiry is in steps of 1000 over 0 to 5000, so the usable values are 1000 to 5000.
		this.lockShakeExpirySeekBar.setMax(5000);
		this.lockShakeExpirySeekBar.setProgress(value);
		updateSeekBarValue(this.lockShakeExpirySeekBar, this.lockShakeExpiryIndicator, value, 1000);
		
		// LOCK SHAKE STRENGTH
		value = PrefsHelper.getLockShakeStrength(this);
		// Strength runs to 3000 in steps of 100, with a floor of 1000 set in updateSeekBarValue.
		this.lockShakeStrengthSeekBar.setMax(3000);
		this.lockShakeStrengthSeekBar.setProgress(value);
		updateSeekBarValue(this.lockShakeStrengthSeekBar, this.lockShakeStrengthIndicator, value, 100);
		
		// LOCK WAVE COUNT
		value = PrefsHelper.getLockWaveCount(this);
		this.lockWaveCountSeekBar.setMax(5);
		this.lockWaveCountSeekBar.setProgress(value);
		updateSeekBarValue(this.lockWaveCountSeekBar, this.lockWaveCountIndicator, value, 1);
		
		// LOCK WAVE EXPIRY
		value = PrefsHelper.getLockWaveExpiry(this);
		this.lockWaveExpirySeekBar.setMax(5000);
		this.lockWaveExpirySeekBar.setProgress(value);
		updateSeekBarValue(this.lockWaveExpirySeekBar, this.lockWaveExpiryIndicator, value, 1000);
		
		// UNLOCK FACE
		value = PrefsHelper.getUnlockFaceSensitivity(this);
		this.unlockFaceSeekBar.setMax(10);
		this.unlockFaceSeekBar.setProgress(value);
		updateSeekBarValue(this.unlockFaceSeekBar, this.unlockFaceIndicator, value, 1);
		
		// UNLOCK SHAKE COUNT
		value = PrefsHelper.getUnlockShakeCount(this);
		this.unlockShakeCountSeekBar.setMax(5);
		this.unlockShakeCountSeekBar.setProgress(value);
		updateSeekBarValue(this.unlockShakeCountSeekBar, this.unlockShakeCountIndicator, value, 1);
		
		// UNLOCK SHAKE EXPIRY
		value = PrefsHelper.getUnlockShakeExpiry(this);
		this.unlockShakeExpirySeekBar.setMax(5000);
		this.unlockShakeExpirySeekBar.setProgress(value);
		updateSeekBarValue(this.unlockShakeExpirySeekBar, this.unlockShakeExpiryIndicator, value, 1000);
		
		// UNLOCK SHAKE STRENGTH
		value = PrefsHelper.getUnlockShakeStrength(this);
		this.unlockShakeStrengthSeekBar.setMax(3000);
		this.unlockShakeStrengthSeekBar.setProgress(value);
		updateSeekBarValue(this.unlockShakeStrengthSeekBar, this.unlockShakeStrengthIndicator, value, 100);
		
		// UNLOCK WAVE COUNT
		value = PrefsHelper.getUnlockWaveCount(this);
		this.unlockWaveCountSeekBar.setMax(5);
		this.unlockWaveCountSeekBar.setProgress(value);
		updateSeekBarValue(this.unlockWaveCountSeekBar, this.unlockWaveCountIndicator, value, 1);
		
		// UNLOCK WAVE EXPIRY
		value = PrefsHelper.getUnlockWaveExpiry(this);
		this.unlockWaveExpirySeekBar.setMax(5000);
		this.unlockWaveExpirySeekBar.setProgress(value);
		updateSeekBarValue(this.unlockWaveExpirySeekBar, this.unlockWaveExpiryIndicator, value, 1000);

		// Add the Unlock Action and counter Spinner.
		this.unlockActionSpinner = (Spinner)findViewById(R.id.spUnlockAction);
		this.unlockCounterSpinner = (Spinner)findViewById(R.id.spUnlockCounter);
		
	    // Get the screen security table and its rows.
	    this.screenSecurityTable = (TableLayout)findViewById(R.id.tlScreenSecurity);
	    this.screenSecurityHeadingRow = (TableRow)findViewById(R.id.trScreenSecurityHeading);
	    this.screenSecurityHeadingText = (TextView)findViewById(R.id.tvScreenSecurityHeading);
	    this.failActionRow = (TableRow)findViewById(R.id.trFailAction);
	    this.failActionHeadingRow = (TableRow)findViewById(R.id.trFailActionHeading);
	    this.failActionHeadingText = (TextView)findViewById(R.id.tvFailActionHeading);
	    this.failAttemptRow = (TableRow)findViewById(R.id.trFailAttempt);
	    this.failAttemptHeadingRow = (TableRow)findViewById(R.id.trFailAttemptHeading);
	    this.failAttemptHeadingText = (TextView)findViewById(R.id.tvFailAttemptHeading);

	    // Listen for clicks on the Device Admin checkbox.
	    this.deviceAdminCheckBox.setOnClickListener(this.deviceAdminClickListener);
	    
	    // Set a change listener on the seek bar controls.
	    this.lockFaceSeekBar.setOnSeekBarChangeListener(this.seekBarListener);
	    this.lockShakeCountSeekBar.setOnSeekBarChangeListener(this.seekBarListener);
	    this.lockShakeExpirySeekBar.setOnSeekBarChangeListener(this.seekBarListener);
	    this.lockShakeStrengthSeekBar.setOnSeekBarChangeListener(this.seekBarListener);
	    this.lockWaveCountSeekBar.setOnSeekBarChangeListener(this.seekBarListener);
	    this.lockWaveExpirySeekBar.setOnSeekBarChangeListener(this.seekBarListener);
	    this.unlockFaceSeekBar.setOnSeekBarChangeListener(this.seekBarListener);
	    this.unlockShakeCountSeekBar.setOnSeekBarChangeListener(this.seekBarListener);
	    this.unlockShakeExpirySeekBar.setOnSeekBarChangeListener(this.seekBarListener);
	    this.unlockShakeStrengthSeekBar.setOnSeekBarChangeListener(this.seekBarListener);
	    this.unlockWaveCountSeekBar.setOnSeekBarChangeListener(this.seekBarListener);
	    this.unlockWaveExpirySeekBar.setOnSeekBarChangeListener(this.seekBarListener);
	    
	    // Add Spinner selected item listeners.
	    this.lockSpinner.setOnItemSelectedListener(this.spinnerSelectionListener);
	    this.unlockSpinner.setOnItemSelectedListener(this.spinnerSelectionListener);
	    this.unlockCounterSpinner.setOnItemSelectedListener(this.spinnerSelectionListener);
	    this.unlockActionSpinner.setOnItemSelectedListener(this.spinnerSelectionListener);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu)
	{
		super.onCreateOptionsMenu(menu);
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.menu_security, menu);
		return true;
	}

	@Override
	public void onDestroy()
	{
		super.onDestroy();
		
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item)
	{
		int id = item.getItemId();
		if(id == R.id.menu_help)
		{
			// Open the help page.
			HelpLinkMovementMethod.openHelpLink(this.context, this.context.getString(R.string.html_site_screen_lock_unlock));
			return true;
		}
		
		return super.onOptionsItemSelected(item);
	}

	@Override
	public void onPause()
	{
		super.onPause();
	}

	@Override
	public void onResume()
	{
		super.onResume();
	}

	@Override
	public void onStart()
	{
		super.onStart();

	    // Bind to the Persistent Service. onStop clears the connection, so a new one is made here.
	   	if(this.persistentServiceConnection == null)
	   	{
	   		this.persistentServiceConnection = new SecurityServiceConnection(this);
	   	}
	   	if(this.persistentServiceConnection != null)
	   	{
	   		// BIND_AUTO_CREATE creates PersistentService if it is not already running for the
	   		// length of this binding.
	   		bindService(new Intent(this, PersistentService.class), this.persistentServiceConnection, Context.BIND_AUTO_CREATE);
	   	}
	}
	
	@Override
	public void onStop()
	{
		// Shared state is released before super.onStop. AppState.currentScreen is cleared so it no
		// longer names this screen once the activity is stopped.
		contextHolder.releaseInstance();
		AppState.currentScreen = null;
		
	    // Disconnect from Persistent Service
	    if(this.persistentServiceConnection != null)
	    {
	    	// Manually unbind from the persistent service.
	    	unbindService(this.persistentServiceConnection);
	    	// Clearing the field means a second onStop skips unbindService, which throws
	    	// IllegalArgumentException for a connection that is not bound. onStart makes a new
	    	// connection while it is null.
	    	this.persistentServiceConnection = null;
	    }
		super.onStop();
	}
	
	@Override
	public void onBackPressed()
	{
		// The superclass is not called. This clears the shared state and finishes directly,
		// matching what onStop does.
		contextHolder.releaseInstance();
		AppState.currentScreen = null;
		finish();
	}

    /**
     * Receive the result of an Activity from this class. 
     */
	@Override
    public void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);
        // Only request code 2405 is handled here; other results go to the superclass alone. Both
        // OK and cancel re-read the real admin state, because a CheckBox toggles itself on click
        // before the outcome is known.
        if( (resultCode == RESULT_OK || resultCode == RESULT_CANCELED) && (requestCode == 2405) )
        {
        	// If RESULT_OK or RESULT_CANCELED for the Device Admin request,
        	// Return the CheckBox back to the appropriate state.
        	updateDeviceAdminCheckBox();
        }
    }

    /**
     * Activate or deactivate the admin manager.
     */
    public final void toggleDeviceAdmin()
    {
        // If the runtime is on an Admin ready OS.
        if(ApiLevel.isAboveApi7())
        {
            // If the DeviceAdmin is not active.
            if(!DeviceAdmin.isAdminActive(this))
            {
                // Launch the activateAdmin dialog.
                try
                {
                	// Admin activation goes through a confirmation dialog first. Deactivation
                	// below uses its own dialog and message.
                	showActivateAdminDialog();
                }
                catch(ActivityNotFoundException ex)
                {
                    // The failure is only logged and not rethrown, so the screen stays open.
                    LogHelper.logMessage("SecurityActivity", LogHelper.getCallerLocation() + "ActivityNotFoundException: " + ex.fillInStackTrace());
                }
            }
            else
            {
                // Prepare deactivation message.
                String title = getString(R.string.device_admin);
                CharSequence message = HelpLinkMovementMethod.fromHtml(getString(R.string.device_admin_deactivate));
                
                // Launch the de-activateAdmin dialog.
                DialogUtils.showOkCancelDialog(this, title, message, new SecurityActionRunnable(this), new SecurityRefreshRunnable(this));            	
            }
        }
    }

	/**
	 * Show the dialog confirming Admin Manager activation.
	 */
	public final void showActivateAdminDialog()
	{
		// Prepare activation message.
        String title = getString(R.string.device_admin);
        CharSequence message = HelpLinkMovementMethod.fromHtml(getString(R.string.device_admin_activate));

		// Show the message.
		DialogUtils.showOkCancelDialog(this, title, message, new StartActivityRunnable(this), new ResetSpinnersRunnable(this));
	}

    /**
     * Update the Device Admin Checkbox to reflect whether it is active or inactive.
     */
    public final void updateDeviceAdminCheckBox()
    {
        // Does nothing on API 7, which keeps the disabled state set in onCreate. Otherwise it
        // re-enables the box and sets it from the live admin state, not from the click.
        if(ApiLevel.isAboveApi7())
        {
            // Ensure enabled.
            if(!this.deviceAdminCheckBox.isEnabled())
            {
                this.deviceAdminCheckBox.setEnabled(true);
            }
            
            // Check the box if the device admin manager is active.
            if(DeviceAdmin.isAdminActive(this))
            {
                this.deviceAdminCheckBox.setChecked(true);
            }
            else
            {
                this.deviceAdminCheckBox.setChecked(false);
            }
        }
    }
    
	/**
	 * This method updates the Lock row settings based on sensor detection. 
	 * 
	 * @param lockScreenIndex The current spinner selection.
	 */
	public static void updateLockRows(SecurityActivity holder, int lockScreenIndex)
	{
		// These positions must match the order in which onCreate adds options to the lock spinner:
		// 0 manual, then wave if there is a proximity sensor, then face down and shake if there is
		// an accelerometer.
		int lockWaveIndex = 1;
		int lockFlipIndex = 2;
		int lockShakeIndex = 3;
        
		// Wave hands over phone to lock screen. (Proximity)
		holder.setRowVisible(holder.lockWaveCountRow, (SensorStatus.getProximitySensor(holder) != null) && (lockScreenIndex == lockWaveIndex));
		holder.setRowVisible(holder.lockWaveCountHeadingRow, (SensorStatus.getProximitySensor(holder) != null) && (lockScreenIndex == lockWaveIndex));
		holder.setRowVisible(holder.lockWaveExpiryRow, (SensorStatus.getProximitySensor(holder) != null) && (lockScreenIndex == lockWaveIndex));
		holder.setRowVisible(holder.lockWaveExpiryHeadingRow, (SensorStatus.getProximitySensor(holder) != null) && (lockScreenIndex == lockWaveIndex));

		// Flip phone over to lock screen. (Accelerometer)
		holder.setRowVisible(holder.lockFaceRow, (SensorStatus.getProximitySensor(holder) != null) ? (lockScreenIndex == lockFlipIndex) : (lockScreenIndex == lockWaveIndex));
		holder.setRowVisible(holder.lockFaceHeadingRow, (SensorStatus.getProximitySensor(holder) != null) ? (lockScreenIndex == lockFlipIndex) : (lockScreenIndex == lockWaveIndex));

		// Shake left or right to lock screen. (Accelerometer)
		holder.setRowVisible(holder.lockShakeCountRow, (SensorStatus.getProximitySensor(holder) != null) ? (lockScreenIndex == lockShakeIndex) : (lockScreenIndex == lockFlipIndex));
		holder.setRowVisible(holder.lockShakeCountHeadingRow, (SensorStatus.getProximitySensor(holder) != null) ? (lockScreenIndex == lockShakeIndex) : (lockScreenIndex == lockFlipIndex));
		holder.setRowVisible(holder.lockShakeExpiryRow, (SensorStatus.getProximitySensor(holder) != null) ? (lockScreenIndex == lockShakeIndex) : (lockScreenIndex == lockFlipIndex));
		holder.setRowVisible(holder.lockShakeExpiryHeadingRow, (SensorStatus.getProximitySensor(holder) != null) ? (lockScreenIndex == lockShakeIndex) : (lockScreenIndex == lockFlipIndex));
		holder.setRowVisible(holder.lockShakeStrengthRow, (SensorStatus.getProximitySensor(holder) != null) ? (lockScreenIndex == lockShakeIndex) : (lockScreenIndex == lockFlipIndex));
		holder.setRowVisible(holder.lockShakeStrengthHeadingRow, (SensorStatus.getProximitySensor(holder) != null) ? (lockScreenIndex == lockShakeIndex) : (lockScreenIndex == lockFlipIndex));

	}

	/**
	 * This method updates the Unlock row settings based on sensor detection. 
	 * 
	 * @param unlockScreenIndex The current spinner selection.
	 */
	public static void updateUnlockRows(SecurityActivity holder, int unlockScreenIndex)
	{
		// These positions must match the order in which onCreate adds the unlock options, the same
		// as the lock list: 0 manual, wave if proximity, then face up and shake if accelerometer.
		int unlockWaveIndex = 1;
		int unlockFlipIndex = 2;
		int unlockShakeIndex = 3;

		// Wave hands over screen to unlock. (Proximity)
		holder.setRowVisible(holder.unlockWaveCountRow, (SensorStatus.getProximitySensor(holder) != null) && (unlockScreenIndex == unlockWaveIndex));
		holder.setRowVisible(holder.unlockWaveCountHeadingRow, (SensorStatus.getProximitySensor(holder) != null) && (unlockScreenIndex == unlockWaveIndex));
		holder.setRowVisible(holder.unlockWaveExpiryRow, (SensorStatus.getProximitySensor(holder) != null) && (unlockScreenIndex == unlockWaveIndex));
		holder.setRowVisible(holder.unlockWaveExpiryHeadingRow, (SensorStatus.getProximitySensor(holder) != null) && (unlockScreenIndex == unlockWaveIndex));
		
		// Flip phone up to unlock screen. (Accelerometer)
		holder.setRowVisible(holder.unlockFaceRow, (SensorStatus.getProximitySensor(holder) != null) ? (unlockScreenIndex == unlockFlipIndex) : (unlockScreenIndex == unlockWaveIndex));
		holder.setRowVisible(holder.unlockFaceHeadingRow, (SensorStatus.getProximitySensor(holder) != null) ? (unlockScreenIndex == unlockFlipIndex) : (unlockScreenIndex == unlockWaveIndex));
		
		// Shake left or right to unlock screen. (Accelerometer)
		holder.setRowVisible(holder.unlockShakeCountRow, (SensorStatus.getProximitySensor(holder) != null) ? (unlockScreenIndex == unlockShakeIndex) : (unlockScreenIndex == unlockFlipIndex));
		holder.setRowVisible(holder.unlockShakeCountHeadingRow, (SensorStatus.getProximitySensor(holder) != null) ? (unlockScreenIndex == unlockShakeIndex) : (unlockScreenIndex == unlockFlipIndex));
		holder.setRowVisible(holder.unlockShakeExpiryRow, (SensorStatus.getProximitySensor(holder) != null) ? (unlockScreenIndex == unlockShakeIndex) : (unlockScreenIndex == unlockFlipIndex));
		holder.setRowVisible(holder.unlockShakeExpiryHeadingRow, (SensorStatus.getProximitySensor(holder) != null) ? (unlockScreenIndex == unlockShakeIndex) : (unlockScreenIndex == unlockFlipIndex));
		holder.setRowVisible(holder.unlockShakeStrengthRow, (SensorStatus.getProximitySensor(holder) != null) ? (unlockScreenIndex == unlockShakeIndex) : (unlockScreenIndex == unlockFlipIndex));
		holder.setRowVisible(holder.unlockShakeStrengthHeadingRow, (SensorStatus.getProximitySensor(holder) != null) ? (unlockScreenIndex == unlockShakeIndex) : (unlockScreenIndex == unlockFlipIndex));
	}

	/**
	 * This method updates the Seek Bars and indicators according to its current value.
	 * 
	 * @param seekBar The seek bar to update range.
	 * @param indicator The indicator to show value of seek bar.
	 * @param rawProgress The desired progress (it will be rounded and/or formatted)
	 * @param roundTo The step the raw progress is adjusted to.
	 */
	public final void updateSeekBarValue(SeekBar seekBar, TextView indicator, int rawProgress, int roundTo)
	{
		// Raises a value below one step off the bottom of the range, then snaps it to the step.
		// With a step of 1, 0 becomes 1. With a step of 1000, 0 becomes 1000. With a step of 100,
		// anything under 1000 becomes 1000, so strength never shows below 1000. Only steps of 1,
		// 100 and 1000 are handled; any other step passes the value through unchanged.
		if(rawProgress < roundTo)
		{
			// Below a single step: lift the value off zero.
			if(roundTo == 1)
			{
				// Counts and face sensitivity start at 1, so a stored 0 is shown and set as 1.
				rawProgress++;
			}
			else if(roundTo == 100)
			{
				// Any strength under one step jumps straight to the 1000 floor, not to 100.
				rawProgress = 1000;
			}
			else if(roundTo == 1000)
			{
				// Any expiry under one step is lifted to the 1000 floor, so a stored 0 becomes 1000.
				rawProgress = 1000;
			}
		}
		else if(roundTo == 100)
		{
			// Integer division truncates before Math.round sees the value, so this rounds down:
			// 1299 becomes 1200 and 1000 stays 1000.
			if(rawProgress >= 1000)
			{
				// Round down to the nearest hundred.
				rawProgress = Math.round(rawProgress / 100 * 100);
			}
			else
			{
				// Strength values from 100 to 999 are lifted to the 1000 floor as well, e.g. 450
				// becomes 1000.
				rawProgress = 1000;
			}
		}
		else if(roundTo == 1000)
		{
			// Round down to the nearest thousand.
			rawProgress = Math.round(rawProgress / 1000 * 1000);
		}

		// Sets the adjusted value on the bar, overwriting the raw progress set just before this
		// call in onCreate.
		seekBar.setProgress(rawProgress);
		// The indicator shows the adjusted value over the bar maximum, e.g. "1200/3000" or
		// "2000/5000".
		indicator.setText(rawProgress + "/" + seekBar.getMax());
	}

	/**
	 * Show or hide a settings row.
	 * 
	 * @param row The row to change visiblilty for.
	 * @param showRow If showing the row.
	 */
	public final void setRowVisible(TableRow row, boolean showRow)
	{
		// GONE, not INVISIBLE, so hidden rows take no space in the table.
		row.setVisibility(showRow ? TableRow.VISIBLE : TableRow.GONE);
	}

	/**
	 * IMPLEMENTATION OF Refreshable.
	 */
	@Override
	public void refresh()
	{
		// Runs on each gain of window focus through RefreshTask, so returning from a dialog or
		// another activity re-applies AppState.controlsEnabled.
		this.screenSecurityTable.setEnabled(AppState.controlsEnabled);
		this.unlockActionSpinner.setEnabled(AppState.controlsEnabled);
		this.unlockCounterSpinner.setEnabled(AppState.controlsEnabled);
		this.screenSecurityHeadingRow.setEnabled(AppState.controlsEnabled);
		this.screenSecurityHeadingText.setEnabled(AppState.controlsEnabled);
		this.failActionRow.setEnabled(AppState.controlsEnabled);
		this.failActionHeadingRow.setEnabled(AppState.controlsEnabled);
		this.failActionHeadingText.setEnabled(AppState.controlsEnabled);
		this.failAttemptRow.setEnabled(AppState.controlsEnabled);
		this.failAttemptHeadingRow.setEnabled(AppState.controlsEnabled);
		this.failAttemptHeadingText.setEnabled(AppState.controlsEnabled);

		
		// Adapters are rebuilt only while controls are enabled. Otherwise the spinners keep
		// whatever adapter they had, or none on the first refresh, and are just disabled.
		if(AppState.controlsEnabled)
		{
			// Add the values between 2-4 for the failed attempt counter.
			List<String> unlockCountOptions = new ArrayList<String>();
			// Position 0 is the prompt, and positions 1 to 3 stand for 2 to 4 attempts. A stored
			// code_unlock_try of 1 therefore means 2 attempts, and the default 0 means nothing
			// chosen.
			unlockCountOptions.add(this.getString(R.string.label_please_select));
			unlockCountOptions.add(String.valueOf(2));
			unlockCountOptions.add(String.valueOf(3));
			unlockCountOptions.add(String.valueOf(4));
			WrappingSpinnerAdapter counterAdapter = TextHelper.createDropDownAdapter(this, R.layout.custom_spinner_item, unlockCountOptions, R.layout.custom_spinner_dropdown_item);
			// Setting a new adapter resets the spinner to its first item. The stored selections
			// are therefore applied only after both adapters are in place.
			this.unlockCounterSpinner.setAdapter(counterAdapter);
			
			// Add the values for Unlock Action.
			ArrayAdapter<CharSequence> actionAdapter = new WrappingSpinnerAdapter(this, R.layout.custom_spinner_item, this.getResources().getStringArray(R.array.screen_unlock_action));
			actionAdapter.setDropDownViewResource(R.layout.custom_spinner_dropdown_item);
			this.unlockActionSpinner.setAdapter(actionAdapter);

			// Set the Spinners with the selected Options. AFTER refresh.
			this.unlockActionSpinner.setSelection(PrefsUtil.getInt(this, getString(R.string.code_unlock_action), 0));
			this.unlockCounterSpinner.setSelection(PrefsUtil.getInt(this, getString(R.string.code_unlock_try), 0));
		}
	}

	/**
	 * Show the dialog confirming Admin Manager activation.
	 */
	public static void showActivateAdminDialogOf(SecurityActivity holder)
	{
		// These static forwarders let helper classes act on a given SecurityActivity through one
		// entry point per action.
		holder.showActivateAdminDialog();
	}

	/**
	 * Activate or deactivate the admin manager.
	 */
	public static void toggleDeviceAdminOf(SecurityActivity holder)
	{
		holder.toggleDeviceAdmin();
	}

	/**
	 * Update the Device Admin Checkbox of the specified activity.
	 */
	public static void updateDeviceAdminCheckBoxOf(SecurityActivity holder)
	{
		holder.updateDeviceAdminCheckBox();
	}

	/**
	 * This method updates the Seek Bars and indicators according to its current value.
	 * 
	 * @param activity The activity owning the seek bar.
	 * @param seekBar The seek bar to update range.
	 * @param indicator The indicator to show value of seek bar.
	 * @param rawProgress The desired progress (it will be rounded and/or formatted)
	 * @param roundTo The step the raw progress is adjusted to.
	 */
	public static void updateSeekBarValueOf(SecurityActivity activity, SeekBar seekBar, TextView indicator, int rawProgress, int roundTo)
	{
		activity.updateSeekBarValue(seekBar, indicator, rawProgress, roundTo);
	}

	/**
	 * Refresh the Lock settings in the service components.
	 */
	public static void refreshLockSettingsOf(SecurityActivity activity)
	{
		activity.refreshLockSettings();
	}

	/**
	 * Refresh the Lock settings.
	 */
	public final void refreshLockSettings()
	{
		// The sensor service runs only while SensorStatus reports the screen as locked and is
		// stopped otherwise. The preferences are then applied and refreshed in that order.
		if(SensorStatus.isScreenLocked(this))
		{
			// Start the sensor service.
			ServiceLauncher.startSensorService(this);
		}
		else
		{
			// Stop the sensor service.
			ServiceLauncher.stopSensorService(this);
		}

		// Update the flags based on preferences.
		PrefsUtil.updateNotificationState(this.context);
		PrefsUtil.refreshNotifications(this.context);
	}

	/**
	 * Get the Device Admin checkbox.
	 * @return CheckBox for Device Admin checkbox.
	 */
	public static CheckBox getDeviceAdminCheckBox(SecurityActivity self)
	{
		return self.deviceAdminCheckBox;
	}
	
	/**
	 * Get the pending checkbox.
	 * @return the pending CheckBox.
	 */
	public static CheckBox getPendingCheckBox(SecurityActivity self)
	{
		return self.pendingCheckBox;
	}

	/**
	 * Set the pending check box.
	 * @param cb the pending CheckBox.
	 */
	public static CheckBox setPendingCheckBox(SecurityActivity self, CheckBox cb)
	{
		self.pendingCheckBox = cb;
		// Returns its argument so a caller can assign and use it in one expression. The other
		// static setters below do the same.
		return cb;
	}

	/**
	 * Get the Context of the specified object.
	 * @return Context of the activity.
	 */
	public static Context getContext(SecurityActivity self)
	{
		return self.context;
	}

	/**
	 * Get the Lock Sensor spinner
	 * @return Spinner for the Lock Sensor and Controller.
	 */
	public static Spinner getLockSpinner(SecurityActivity self)
	{
		return self.lockSpinner;
	}
	
	/**
	 * Get the Unlock Sensor spinner
	 * @return Spinner for the Unlock Sensor and Controller.
	 */
	public static Spinner getUnlockSpinner(SecurityActivity self)
	{
		return self.unlockSpinner;
	}

	/**
	 * Get the Lock Face Sensitivity Seek Bar.
	 * @return SeekBar for Flip Down Sensitivity.
	 */
	public static SeekBar getLockFaceSeekBar(SecurityActivity self)
	{
		return self.lockFaceSeekBar;
	}
	
	/**
	 * Get the Lock Shake Count Seek Bar.
	 * @return SeekBar for Shake Left/Right Count.
	 */
	public static SeekBar getLockShakeCountSeekBar(SecurityActivity self)
	{
		return self.lockShakeCountSeekBar;
	}
	
	/**
	 * Get the Lock Shake Expiry Seek Bar.
	 * @return SeekBar for Shake Left/Right Expiry.
	 */
	public static SeekBar getLockShakeExpirySeekBar(SecurityActivity self)
	{
		return self.lockShakeExpirySeekBar;
	}
	
	/**
	 * Get the Lock Shake Strength Seek Bar.
	 * @return SeekBar for Shake Left/Right Strength.
	 */
	public static SeekBar getLockShakeStrengthSeekBar(SecurityActivity self)
	{
		return self.lockShakeStrengthSeekBar;
	}
	
	/**
	 * Get the Lock Wave Count Seek Bar.
	 * @return SeekBar for Lock Wave Count.
	 */
	public static SeekBar getLockWaveCountSeekBar(SecurityActivity self)
	{
		return self.lockWaveCountSeekBar;
	}
	
	/**
	 * Get the Lock Wave Expiry Seek Bar.
	 * @return SeekBar for Lock Wave Expiry.
	 */
	public static SeekBar getLockWaveExpirySeekBar(SecurityActivity self)
	{
		return self.lockWaveExpirySeekBar;
	}
	
	/**
	 * Get the Unlock Face Sensitivity Seek Bar.
	 * @return SeekBar for Unlock Face Up Sensitivity.
	 */
	public static SeekBar getUnlockFaceSeekBar(SecurityActivity self)
	{
		return self.unlockFaceSeekBar;
	}
	
	/**
	 * Get the Unlock Shake Count Seek Bar.
	 * @return SeekBar for Shake Left/Right Count.
	 */
	public static SeekBar getUnlockShakeCountSeekBar(SecurityActivity self)
	{
		return self.unlockShakeCountSeekBar;
	}
	
	/**
	 * Get the Unlock Shake Expiry Seek Bar.
	 * @return SeekBar for Unlock Shake Left/Right Expiry.
	 */
	public static SeekBar getUnlockShakeExpirySeekBar(SecurityActivity self)
	{
		return self.unlockShakeExpirySeekBar;
	}
	
	/**
	 * Get the Unlock Shake Strength Seek Bar.
	 * @return SeekBar for Unlock Shake Left/Right Strength.
	 */
	public static SeekBar getUnlockShakeStrengthSeekBar(SecurityActivity self)
	{
		return self.unlockShakeStrengthSeekBar;
	}
	
	/**
	 * Get the Unlock Wave Count Seek Bar.
	 * @return SeekBar for Unlock Wave Count.
	 */
	public static SeekBar getUnlockWaveCountSeekBar(SecurityActivity self)
	{
		return self.unlockWaveCountSeekBar;
	}
	
	/**
	 * Get the Unlock Wave Expiry Seek Bar.
	 * @return SeekBar for Unlock Wave Expiry.
	 */
	public static SeekBar getUnlockWaveExpirySeekBar(SecurityActivity self)
	{
		return self.unlockWaveExpirySeekBar;
	}
	
	/**
	 * Get the Lock Face Sensitivity indicator
	 * @return TextView for Flip Down Sensitivity.
	 */
	public static TextView getLockFaceIndicator(SecurityActivity self)
	{
		return self.lockFaceIndicator;
	} 
	
	/**
	 * Get the Lock Shake Count indicator
	 * @return TextView for Lock Shake Count.
	 */
	public static TextView getLockShakeCountIndicator(SecurityActivity self)
	{
		return self.lockShakeCountIndicator;
	} 
	
	/**
	 * Get the Lock Shake Expiry indicator
	 * @return TextView for Shake Left/Right Expiry.
	 */
	public static TextView getLockShakeExpiryIndicator(SecurityActivity self)
	{
		return self.lockShakeExpiryIndicator;
	}
	
	/**
	 * Get the Lock Shake Strength indicator
	 * @return TextView for Lock Shake Strength.
	 */
	public static TextView getLockShakeStrengthIndicator(SecurityActivity self)
	{
		return self.lockShakeStrengthIndicator;
	}
	
	/**
	 * Get the Lock Wave Count indicator
	 * @return TextView for Lock Wave Count.
	 */
	public static TextView getLockWaveCountIndicator(SecurityActivity self)
	{
		return self.lockWaveCountIndicator;
	}
	
	/**
	 * Get the Lock Wave Expiry indicator
	 * @return TextView for Lock Wave Expiry.
	 */
	public static TextView getLockWaveExpiryIndicator(SecurityActivity self)
	{
		return self.lockWaveExpiryIndicator;
	}
	
	/**
	 * Get the Unlock Face indicator
	 * @return TextView for Unlock Face Sensitivity.
	 */
	public static TextView getUnlockFaceIndicator(SecurityActivity self)
	{
		return self.unlockFaceIndicator;
	} 
	
	/**
	 * Get the Unlock Shake Count indicator
	 * @return TextView for Unlock Shake Count.
	 */
	public static TextView getUnlockShakeCountIndicator(SecurityActivity self)
	{
		return self.unlockShakeCountIndicator;
	} 
	
	/**
	 * Get the Unlock Shake Expiry indicator
	 * @return TextView for Unlock Shake Expiry.
	 */
	public static TextView getUnlockShakeExpiryIndicator(SecurityActivity self)
	{
		return self.unlockShakeExpiryIndicator;
	}
	
	/**
	 * Get the Unlock Shake Strength indicator
	 * @return TextView for Unlock Shake Strength.
	 */
	public static TextView getUnlockShakeStrengthIndicator(SecurityActivity self)
	{
		return self.unlockShakeStrengthIndicator;
	}
	
	/**
	 * Get the Unlock Wave Count indicator
	 * @return TextView for Unlock Wave Count.
	 */
	public static TextView getUnlockWaveCountIndicator(SecurityActivity self)
	{
		return self.unlockWaveCountIndicator;
	}
	
	/**
	 * Get the Unlock Wave Expiry indicator
	 * @return TextView for Unlock Wave Expiry.
	 */
	public static TextView getUnlockWaveExpiryIndicator(SecurityActivity self)
	{
		return self.unlockWaveExpiryIndicator;
	}
	
	public static Spinner getLockStateSpinner(SecurityActivity self)
	{
		return self.lockStateSpinner;
	}

	public static Spinner setLockStateSpinner(SecurityActivity self, Spinner spinner)
	{
		self.lockStateSpinner = spinner;
		return spinner;
	}

	public static Spinner getUnlockCounterSpinner(SecurityActivity self)
	{
		return self.unlockCounterSpinner;
	}
	
	public static Spinner getUnlockActionSpinner(SecurityActivity self)
	{
		return self.unlockActionSpinner;
	}
	
	public static void setLockScreenCode(SecurityActivity self, int lockCode)
	{
		// Stores the lock spinner position under the key onCreate reads back. As a position, its
		// meaning depends on which sensors are present.
		PrefsUtil.putInt(self, self.getString(R.string.code_screen_lock), lockCode);
	}

	public static void setUnlockScreenCode(SecurityActivity self, int unlockCode)
	{
		PrefsUtil.putInt(self, self.getString(R.string.code_screen_unlock), unlockCode);
	}
	
	public static void setUnlockActionCode(SecurityActivity self, int actionCode)
	{
		// Stored under the key refresh reads back into the unlock action spinner.
		PrefsUtil.putInt(self, self.getString(R.string.code_unlock_action), actionCode);
	}
	
	public static void setUnlockTryCode(SecurityActivity self, int triesCode)
	{
		// Stored as a counter spinner position, where 1 to 3 stand for 2 to 4 attempts.
		PrefsUtil.putInt(self, self.getString(R.string.code_unlock_try), triesCode);
	}

	public static int getLockScreenIndex(SecurityActivity self)
	{
		return self.lockScreenIndex;
	}

	public static int getUnlockTryIndex(SecurityActivity self)
	{
		return self.unlockTryIndex;
	}

	public static int getFailActionIndex(SecurityActivity self)
	{
		return self.failActionIndex;
	}

	public static int getFailAttemptIndex(SecurityActivity self)
	{
		return self.failAttemptIndex;
	}

	public static int setLockScreenIndex(SecurityActivity self, int lockScreenIndex)
	{
		self.lockScreenIndex = lockScreenIndex;
		return lockScreenIndex;
	}

	public static int setUnlockTryIndex(SecurityActivity self, int unlockTryIndex)
	{
		self.unlockTryIndex = unlockTryIndex;
		return unlockTryIndex;
	}

	public static int setFailActionIndex(SecurityActivity self, int failActionIndex)
	{
		self.failActionIndex = failActionIndex;
		return failActionIndex;
	}

	public static int setFailAttemptIndex(SecurityActivity self, int failAttemptIndex)
	{
		self.failAttemptIndex = failAttemptIndex;
		return failAttemptIndex;
	}


}
