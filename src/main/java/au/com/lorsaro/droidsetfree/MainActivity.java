/*
 * Runs the main control screen. It shows toggles and buttons for WiFi, mobile data, GPS,
 * Bluetooth, rotation, sync, airplane mode, USB tethering, auto answer and screen settings, keeps
 * each control's enabled, checked and tint state in step with the device, and keeps a timestamped
 * status log. onCreate looks up every view, runs its update method, attaches the shared click and
 * long-click listeners, starts the background services and, on a fresh launch only, queues a
 * StartupTask. Later, the ListenerActivity callbacks, onNewIntent and the permission results
 * re-run the same update methods. Shared state lives in AppState statics, in preferences read
 * through PrefsUtil and in the MainActivityHolder singleton that holds this activity, and cleanUp
 * stops the services and clears that state when the activity is left or destroyed.
 */
package au.com.lorsaro.droidsetfree;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.telephony.TelephonyManager;
import android.text.Spanned;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.ToggleButton;

import au.com.lorsaro.droidsetfree.service.AudioService;
import au.com.lorsaro.droidsetfree.service.BluetoothService;
import au.com.lorsaro.droidsetfree.service.DockService;
import au.com.lorsaro.droidsetfree.service.FlightService;
import au.com.lorsaro.droidsetfree.service.GpsService;
import au.com.lorsaro.droidsetfree.service.PowerService;
import au.com.lorsaro.droidsetfree.service.ScreenBrightnessService;
import au.com.lorsaro.droidsetfree.service.ScreenService;
import au.com.lorsaro.droidsetfree.service.TetheringService;

import tree.MainActivityHolder;
import tree.ActivityRestarter;
import tree.AppState;
import tree.AsyncTaskHelper;
import tree.AirplaneMode;
import tree.AutoAnswerManager;
import tree.AutoSyncUtil;
import tree.BaseCompatActivity;
import tree.BluetoothUtils;
import tree.CancelListener;
import tree.ClassNames;
import tree.DateTimeUtils;
import tree.DeviceAdmin;
import tree.DeviceUtils;
import tree.DialogUtils;
import tree.EmptyMainActivityRunnable;
import tree.FlightActivationTask;
import tree.GpsRootTask;
import tree.GpsUtils;
import tree.HelpLinkMovementMethod;
import tree.ListenerActivity;
import tree.LocaleUtil;
import tree.LogHelper;
import tree.MainActivityLongClickListener;
import tree.LockScreenRunnable;
import tree.MainClickListener;
import tree.NetworkActivationTask;
import tree.PermissionHelper;
import tree.PopupDismissListener;
import tree.PrefsHelper;
import tree.PrefsUtil;
import tree.RefreshTask;
import tree.ScreenLockSecurityRunnable;
import tree.ScreenSettings;
import tree.ScrollUtils;
import tree.ServiceLauncher;
import tree.SettingTask;
import tree.SettingsIntents;
import tree.StartActivityForResultRunnable;
import tree.StartupTask;
import tree.SyncTask;
import tree.TelephonyUtil;
import tree.TextHelper;
import tree.ToggleTask;
import tree.UsbTetherTask;
import tree.UsbTetherUtils;
import tree.ApiLevel;
import tree.WifiUtils;
import tree.WifiStateTask;
import tree.WriteLogTask;

/**
 * Implements ListenerActivity, so other code can tell it that one setting changed, and it redraws
 * only that control. It also exposes most views and permission arrays through static accessors
 * that take the activity as an argument.
 */
@SuppressLint("NewApi")
public class MainActivity extends BaseCompatActivity implements ListenerActivity 
{
	///////////////////////////////////////////////////////////////////////////////////////////////
	// Constant Field Declarations
	///////////////////////////////////////////////////////////////////////////////////////////////
	
	// Final Field Declarations
	public static final String TAG = ClassNames.getSimpleClassName( MainActivity.class );

	// Array Field Declarations
	public final String[] answerCallPermissions = 
	{ 
		Manifest.permission.ANSWER_PHONE_CALLS 
	};
	
	/**
	 * onCreate passes this pair with request code 6 before it starts the telephony service above
	 * API 22. Request codes 1 and 2 check the same two permissions again before they open
	 * CallActivity.
	 */
	public final String[] contactsPhonePermissions = 
	{ 
		Manifest.permission.READ_CONTACTS ,
		Manifest.permission.READ_PHONE_STATE
	};
	
	/**
	 * Request code 4 in onRequestPermissionsResult checks this same ACCESS_FINE_LOCATION
	 * permission before it routes to the GPS options.
	 */
	public final String[] locationPermissions = 
	{ 
		Manifest.permission.ACCESS_FINE_LOCATION 
	};
	
	/**
	 * Request codes 3 and 5 check READ_PHONE_STATE, the only entry here, before they open
	 * DeviceActivity or run the mobile data task.
	 */
	public final String[] phoneStatePermissions = 
	{ 
		Manifest.permission.READ_PHONE_STATE 
	};
	
	///////////////////////////////////////////////////////////////////////////////////////////////
	// Non-Constant Field Declarations
	///////////////////////////////////////////////////////////////////////////////////////////////
	
	// Non-Final Field Declarations

	// Action Buttons
	public ImageButton autoAnswerButton;
	/**
	 * These image buttons are looked up in onCreate. Only the auto answer, screen lock and system
	 * buttons can be disabled in this class; the others are always tinted as enabled.
	 */
	public ImageButton brightnessButton;
	public ImageButton deviceButton;
	public ImageButton ringerButton;
	public ImageButton screenLockButton;
	public ImageButton securityButton;
	public ImageButton systemButton;
	public ImageButton timeoutButton;
	public ImageButton volumeButton;
	
	// AlertDialog Declarations
	public AlertDialog messageDialog;
	
	// Context Declarations
	public Context context;
	
	// Restarter Declarations
	public final ActivityRestarter configHandler = new ActivityRestarter();
	
	// Permission Helper Declarations
	public final PermissionHelper permissionHelper = new PermissionHelper();
	
	// OnClickListener Field Declarations
	public View.OnClickListener clickListener = new MainClickListener( this );
	
	// OnLongClick Listener Field Declarations
	public View.OnLongClickListener longClickListener = new MainActivityLongClickListener( this );
	
	// ScrollView Field Declarations
	public ScrollView statusScroll;
	
	// TextView Field Declarations
	public TextView statusText;
	
	// ToggleButton Field Declarations
	public ToggleButton bluetoothToggle;
	/**
	 * Each toggle is looked up in onCreate and redrawn by its update method. Every update method
	 * returns early while its field is null.
	 */
	public ToggleButton gpsToggle;
	public ToggleButton networkToggle;
	public ToggleButton planeToggle;
	public ToggleButton rotateToggle;
	public ToggleButton syncToggle;
	public ToggleButton usbTetherToggle;
	public ToggleButton wifiToggle;

	// Other Field Declarations
	public final MainActivityHolder serviceHub = MainActivityHolder.getInstance();

	///////////////////////////////////////////////////////////////////////////////////////////////
	// Methods : Updaters
	///////////////////////////////////////////////////////////////////////////////////////////////
	
	public final void updateUsbTetherToggle()
	{
		// Returning early covers a call that arrives before onCreate has looked the view up, or a
		// layout that lacks the id, because findViewById then returns null.
		if ( usbTetherToggle == null )
			return;
	
		// At or below this API level the method changes nothing, so the toggle keeps the icon and
		// state the layout gave it.
		if ( ApiLevel.isAboveApi7() )
		{
			// Tethering is offered only when both AppState flags hold. For example, rooted true
			// with usbAvailable false disables the toggle and gives its icon the disabled tint.
			boolean usbAvailable = AppState.rooted && AppState.usbAvailable;
			
			Drawable usbIcon = PrefsUtil.loadIcon( this , R.drawable.ic_usb );
			
			setIconState( usbAvailable , usbIcon );
			PrefsUtil.applyIcon( usbTetherToggle , usbIcon );
	
			// Tablet layouts show a description next to each control. When the feature is
			// unavailable, a note wrapped in the italic start and end tags is appended, and the
			// whole string is parsed as HTML before it is set on the text view.
			if ( DeviceUtils.isTablet( this ) )
			{
				String usbDescription = this.getString( R.string.h_usb_tether );
				
				if ( !usbAvailable )
				{
					usbDescription = TextHelper.concatBuilder( usbDescription , " " )
						.append( HelpLinkMovementMethod.getItalicStartTag( this ) ).append( getString( R.string.label_note ) ).append( ": " )
						.append( this.getString( R.string.h_root_require ) )
						.append( HelpLinkMovementMethod.getItalicEndTag( this ) )
						.toString()
					;
				}
	
				TextView usbTextView = (TextView) findViewById( R.id.tvUsbTether );
				
				if ( usbTextView != null )
					usbTextView.setText( HelpLinkMovementMethod.fromHtml( usbDescription ) );
			}
			
			// The checked state is read from the device only while the toggle is enabled. A
			// disabled toggle keeps whatever checked value it had before.
			usbTetherToggle.setEnabled( usbAvailable );
		
			if ( usbTetherToggle.isEnabled() )
				usbTetherToggle.setChecked( UsbTetherUtils.isUsbTetherOn() );
		}
	}
	
	public final void updateWifiToggle()
	{
		if ( wifiToggle == null )
			return;
		
		// ACCESS_NETWORK_STATE is checked with request code 7. If checkPermissions returns false,
		// nothing below runs and the toggle stays as it was; the code 7 branch of
		// onRequestPermissionsResult calls this method again once the permission is held.
		String[] permissions = { Manifest.permission.ACCESS_NETWORK_STATE };
		
		// This passes the context field, which onCreate must assign before its first call here.
		if ( permissionHelper.checkPermissions( this , context , 7 , permissions ) )
		{
			Drawable wifiIcon = PrefsUtil.loadIcon( this , R.drawable.ic_wifi );

			// WiFi counts as available when WifiUtils returns non-null network info for this
			// activity.
			boolean wifiAvailable = WifiUtils.getWifiNetworkInfo( this ) != null;
			
			setIconState( wifiAvailable , wifiIcon );
			PrefsUtil.applyIcon( wifiToggle , wifiIcon );
			
			if ( DeviceUtils.isTablet( this ) )
			{
				String wifiDescription = this.getString( R.string.h_wifi );
				
				if ( !wifiAvailable )
				{
					wifiDescription = TextHelper.concatBuilder( wifiDescription , " " )
						.append( HelpLinkMovementMethod.getItalicStartTag( this ) ).append( this.getString( R.string.label_note ) ).append( ": " )
						.append( this.getString( R.string.wifi_network_not_available ) )
						.append( HelpLinkMovementMethod.getItalicEndTag( this ) )
						.toString()
					;
				}
	
				TextView wifiTextView = (TextView) findViewById( R.id.tvWifi );
				
				if ( wifiTextView != null )
					wifiTextView.setText( HelpLinkMovementMethod.fromHtml( wifiDescription ) );
			}
			
			wifiToggle.setEnabled( wifiAvailable );
	
			// The previous-state flag is used only once. Reading it as true clears it, and the
			// checked state then comes from airplane mode instead of WiFi, so airplane mode on
			// gives unchecked. The next call reads the live WiFi state again.
			boolean previousStatePending = PrefsUtil.getBoolean( this , this.getString( R.string.code_wifi_previous_state ) , false );
			
			if ( previousStatePending )
			{
				PrefsUtil.putBoolean( this , this.getString( R.string.code_wifi_previous_state ) , false );
				
				boolean setAuto = !AirplaneMode.isAirplaneModeOn( this );
			
				wifiToggle.setChecked( setAuto );
			}
			else
			{
				boolean set = WifiUtils.isWifiOn( this );
				
				wifiToggle.setChecked( set );
			}
		}
	}

	public final void updateSystemButton()
	{
		if ( systemButton == null )
			return;
		
		Drawable systemIcon = PrefsUtil.loadIcon( this , R.drawable.ic_power );
		
		PrefsUtil.applyIcon( this , systemButton , systemIcon );
		
		setIconState( AppState.rooted , systemIcon );
		
		if ( DeviceUtils.isTablet( this ) )
		{
			String systemDescription = this.getString( R.string.h_system );

			if ( !AppState.rooted )
			{
				systemDescription = TextHelper.concatBuilder( systemDescription , " " )
					.append( HelpLinkMovementMethod.getItalicStartTag( this ) ).append( getString( R.string.label_note ) ).append( ": " )
					.append( this.getString( R.string.system_not_available ) )
					.append( HelpLinkMovementMethod.getItalicEndTag( this ) )
					.toString()
				;
			}

			TextView systemTextView = (TextView) findViewById( R.id.tvSystem );
			
			if ( systemTextView != null )
				systemTextView.setText( HelpLinkMovementMethod.fromHtml( systemDescription ) );
		}
			
		systemButton.setEnabled( AppState.rooted );
	}

	public final void updateNetworkToggle()
	{
		if ( networkToggle == null )
			return;
		
		final Drawable networkIcon = PrefsUtil.loadIcon( this , R.drawable.ic_network );
		
		PrefsUtil.applyIcon( networkToggle  , networkIcon );
		
		// Available requires both a mobile connection and a SIM that is not absent. networkOn is
		// read on its own and is what an enabled toggle shows.
		boolean networkAvailable = TelephonyUtil.isMobileConnected( this ) && !TelephonyUtil.isSimAbsent( this );
		boolean networkOn = TelephonyUtil.isMobileDataEnabled( this );
			
		setIconState( networkAvailable , networkIcon );
		
		// The enabled state is set before isEnabled is read just below, so the branch taken always
		// matches networkAvailable.
		networkToggle.setEnabled( networkAvailable );
		
		if ( networkToggle.isEnabled() )
		{
			// This is the same one-use flag as for WiFi, but the forced value also needs mobile
			// data on. Data on with airplane mode off gives checked; if either fails, the toggle
			// is unchecked.
			boolean previousStatePending = PrefsUtil.getBoolean( this , this.getString( R.string.code_network_previous_state ) , false );
			
			if ( previousStatePending )
			{
				PrefsUtil.putBoolean( this , this.getString( R.string.code_network_previous_state ) , false );
				
				final boolean setAuto = networkOn && !AirplaneMode.isAirplaneModeOn( this );
				
				networkToggle.setChecked( setAuto );
			}
			else
			{
				networkToggle.setChecked( networkOn );
			}
		}
		else
		{
			// On this branch networkAvailable is false, so a disabled network toggle is always
			// shown unchecked.
			networkToggle.setChecked( networkAvailable );
		}
		
		if ( DeviceUtils.isTablet( this ) )
		{
			String networkDescription = this.getString( R.string.h_network );
			// noteLabel opens the italic span. Both API branches below append the italic end tag,
			// so the span is closed whichever note was added.
			String noteLabel = HelpLinkMovementMethod.getItalicStartTag( this ) + " " + getString( R.string.label_note );
	
			// The note depends on networkOn, not on networkAvailable. With data off, the text
			// becomes the description, then noteLabel, ': ', the not-available text, '. ', the
			// SIM-absent text and a final '.'.
			if ( !networkOn )
			{
				networkDescription = networkDescription
					+ noteLabel + ": "
					+ this.getString( R.string.mobile_network_not_available ) + ". "
					+ this.getString( R.string.mobile_network_sim_state_absent ) + "."
				;
			}
			else
			{
				networkDescription = TextHelper.concat( networkDescription , noteLabel );
			}
			
			// Above API 20, the admin-permission text is filled with AppState.networkValue passed
			// through formatDecimal with 1 as its second argument, and the italic span is closed
			// after it. At or below API 20, only the end tag is added.
			if ( ApiLevel.isAboveApi20() )
			{
				String adminLevel = DateTimeUtils.formatDecimal( AppState.networkValue , 1 );

				networkDescription = TextHelper.concatBuilder( networkDescription , " " )
					.append( String.format( this.getString( R.string.h_admin_perm ) , adminLevel ) )
					.append( HelpLinkMovementMethod.getItalicEndTag( this ) )
					.toString()
				;
			}
			else
			{
				networkDescription = TextHelper.concat( networkDescription , HelpLinkMovementMethod.getItalicEndTag( this ) );
			}
			
			TextView networkTextView = (TextView) findViewById( R.id.tvNetwork );
			
			if ( networkTextView != null )
				networkTextView.setText( HelpLinkMovementMethod.fromHtml( networkDescription ) );
		}
	}

	public final void updatePlaneToggle()
	{
		if ( planeToggle == null )
			return;

		Drawable planeIcon = PrefsUtil.loadIcon( this , R.drawable.ic_flight_mode );

		// The plane, GPS, rotate and sync icons always get the enabled tint, because this class
		// never disables those toggles.
		PrefsUtil.enableTint( planeIcon );
		PrefsUtil.applyIcon( planeToggle , planeIcon );

		if ( ApiLevel.isAboveApi16() )
		{
			if ( DeviceUtils.isTablet( this ) )
			{
				TextView tvPlane = (TextView) this.findViewById(  R.id.tvPlane );
				
				String planeDescription = this.getString( R.string.h_plane );
				
				// Without root, the tablet description gets a note whose admin-permission text is
				// filled with AppState.adminValue through formatDecimal. Rooted devices show the
				// plain description.
				if ( !AppState.rooted )
				{
					String adminLevel = DateTimeUtils.formatDecimal( AppState.adminValue , 1 );
	
					planeDescription = TextHelper.concatBuilder( planeDescription , " " )
						.append( HelpLinkMovementMethod.getItalicStartTag( this ) ).append( getString( R.string.label_note ) ).append( ": " )
						.append( String.format( this.getString( R.string.h_admin_perm ) , adminLevel ) )
						.append( HelpLinkMovementMethod.getItalicEndTag( this ) )
						.toString()
					;
				}
				
				if ( tvPlane != null )
					tvPlane.setText( HelpLinkMovementMethod.fromHtml( planeDescription ) );
			}
		}
		
		// The checked state follows airplane mode on every API level, even where the description
		// step is skipped.
		boolean planeOn = AirplaneMode.isAirplaneModeOn( this );

		planeToggle.setChecked( planeOn );
	}

	public final void updateGpsToggle()
	{
		if ( gpsToggle == null )
			return;

		Drawable gpsIcon = PrefsUtil.loadIcon( this , R.drawable.ic_gps );

		PrefsUtil.enableTint( gpsIcon );
		PrefsUtil.applyIcon( gpsToggle  , gpsIcon );

		// GPS has no previous-state flag, so the toggle always shows the current GPS setting.
		boolean gpsOn = GpsUtils.isGpsEnabled( this );

		gpsToggle.setChecked( gpsOn );
	}

	public final void updateBluetoothToggle()
	{
		if ( bluetoothToggle == null )
			return;
		
		final Drawable bluetoothIcon = PrefsUtil.loadIcon( this , R.drawable.ic_bluetooth );
		
		PrefsUtil.applyIcon( bluetoothToggle , bluetoothIcon );

		// Availability comes from isPanConnected, while in the normal case the checked state comes
		// from isBluetoothEnabled, so a disabled toggle can still show checked.
		final boolean bluetoothAvailable = BluetoothUtils.isPanConnected( this );
		
		setIconState( bluetoothAvailable , bluetoothIcon );

		if ( !bluetoothAvailable )
		{
			if ( DeviceUtils.isTablet( this ) )
			{
				TextView bluetoothTextView = (TextView) findViewById( R.id.tvBluetooth );
				
				String bluetoothDescription = this.getString( R.string.h_bluetooth ) + " "
					+ HelpLinkMovementMethod.getItalicStartTag( this ) + this.getString( R.string.label_note ) + ": "
					+ this.getString( R.string.bluetooth_network_not_available ) + "."
					+ HelpLinkMovementMethod.getItalicEndTag( this )
				;
				
				if ( bluetoothTextView != null )
					bluetoothTextView.setText( HelpLinkMovementMethod.fromHtml( bluetoothDescription ) );
			}
		}
		else if ( DeviceUtils.isTablet( this ) )
		{
			TextView bluetoothTextView = (TextView) findViewById( R.id.tvBluetooth );
			
			if ( bluetoothTextView != null )
				bluetoothTextView.setText( HelpLinkMovementMethod.fromHtml( this.getString( R.string.h_bluetooth ) ) );
		}
			
		bluetoothToggle.setEnabled( bluetoothAvailable );
		
		// This is the same one-use flag pattern as WiFi. The forced value is available and not in
		// airplane mode; for example, a connected PAN with airplane mode off gives checked, and
		// the flag is cleared for the next call.
		boolean previousStatePending = PrefsUtil.getBoolean( this , this.getString( R.string.code_bluetooth_previous_state ) , false );

		if ( previousStatePending )
		{
			PrefsUtil.putBoolean( this , this.getString( R.string.code_bluetooth_previous_state ) , false );
			
			final boolean setAuto = bluetoothAvailable && !AirplaneMode.isAirplaneModeOn( this );

			bluetoothToggle.setChecked( setAuto );
		}
		else
		{
			final boolean set = BluetoothUtils.isBluetoothEnabled();
			
			bluetoothToggle.setChecked( set );
		}
	}
	
	public final void updateRotateToggle()
	{
		if ( rotateToggle == null )
			return;

		Drawable rotateIcon = PrefsUtil.loadIcon( this , R.drawable.ic_screen_rotate );

		PrefsUtil.enableTint( rotateIcon );
		PrefsUtil.applyIcon( rotateToggle , rotateIcon );

		boolean rotateOn = ScreenSettings.isAutoRotateEnabled( this );

		rotateToggle.setChecked( rotateOn );
	}

	public final void updateSyncToggle()
	{
		if ( syncToggle == null )
			return;
		
		Drawable syncIcon = PrefsUtil.loadIcon( this , R.drawable.ic_sync );
		
		PrefsUtil.enableTint( syncIcon );
		PrefsUtil.applyIcon( syncToggle , syncIcon );
		
		boolean syncOn = AutoSyncUtil.isMasterSyncEnabled();
			
		syncToggle.setChecked( syncOn );
	}

	public final void updateAutoAnswerButton()
	{
		if ( autoAnswerButton == null )
			return;
		
		// Needs root and a SIM reporting SIM_STATE_READY. Any other SIM state, such as absent or
		// locked, disables the button and its tablet note.
		final boolean autoAnswerAvailable = AppState.rooted && TelephonyUtil.getSimState( this ) == TelephonyManager.SIM_STATE_READY;
		
		Drawable autoAnswerIcon = PrefsUtil.loadIcon( this , R.drawable.ic_answer );

		setIconState( autoAnswerAvailable , autoAnswerIcon );
		
		PrefsUtil.applyIcon( this , autoAnswerButton , autoAnswerIcon );
		
		if ( !autoAnswerAvailable )
		{
			if ( DeviceUtils.isTablet( this ) )
			{
				String autoAnswerDescription = this.getString( R.string.h_auto_answer ) + " "
					+ HelpLinkMovementMethod.getItalicStartTag( this ) + this.getString( R.string.label_note ) + ": "
					+ this.getString( R.string.h_root_sim_require )
					+ HelpLinkMovementMethod.getItalicEndTag( this )
				;
	
				TextView autoAnswerTextView = (TextView) findViewById( R.id.tvAutoAnswer );
				
				if ( autoAnswerTextView != null )
					autoAnswerTextView.setText( HelpLinkMovementMethod.fromHtml( autoAnswerDescription ) );
			}
		}
		else if ( DeviceUtils.isTablet( this ) )
		{
			TextView autoAnswerTextView = (TextView) findViewById( R.id.tvAutoAnswer );
			
			if ( autoAnswerTextView != null )
				autoAnswerTextView.setText( HelpLinkMovementMethod.fromHtml( this.getString( R.string.h_auto_answer ) ) );
		}
		
		autoAnswerButton.setEnabled( autoAnswerAvailable );
	}
	
	///////////////////////////////////////////////////////////////////////////////////////////////
	// Methods : Daemonic Event Callers
	///////////////////////////////////////////////////////////////////////////////////////////////
	
	public final void refreshNotifications()
	{
		// onNewIntent calls this after it handles auto-sync and auto-answer extras.
		PrefsUtil.refreshNotifications( this );
	}
	
	///////////////////////////////////////////////////////////////////////////////////////////////
	// Methods : Event Callers
	///////////////////////////////////////////////////////////////////////////////////////////////

	public final void runBluetoothTask()
	{
		// Each runner builds a new task on every call.
		AsyncTaskHelper.executeTask( new ToggleTask() );
	}

	public final void runAirplaneModeTask()
	{
		AsyncTaskHelper.executeTask( new FlightActivationTask( this ) );
	}

	public final void runGpsFallbackTask()
	{
		// The GPS state is read when the task is built, so the task receives the state from before
		// it runs.
		final boolean gpsOn = GpsUtils.isGpsEnabled( this );
		final GpsRootTask gpsTask = new GpsRootTask( this , gpsOn );
		
		AsyncTaskHelper.executeTask( gpsTask );
	}
	
	public final void runMobileDataTask()
	{
		// The code 5 grant handler in onRequestPermissionsResult also calls this, and then redraws
		// the network toggle straight away.
		AsyncTaskHelper.executeTask( new NetworkActivationTask( this ) );
	}

	public final void runRotateTask()
	{
		AsyncTaskHelper.executeTask( new SettingTask( this ) );
	}

	public final void runSyncTask()
	{
		AsyncTaskHelper.executeTask( new SyncTask( this ) );
	}

	public final void runUsbTetherTask()
	{
		AsyncTaskHelper.executeTask( new UsbTetherTask( this ) );
	}

	public final void runWifiStateTask()
	{
		AsyncTaskHelper.executeTask( new WifiStateTask( this ) );
	}
	
	///////////////////////////////////////////////////////////////////////////////////////////////
	// Methods : Clean Up And Dialog Callers
	///////////////////////////////////////////////////////////////////////////////////////////////

	public final void cleanUp()
	{
		// Called from both onBackPressed and onDestroy. It releases the holder instance and clears
		// AppState.currentScreen, which onCreate set, before stopping any service.
		serviceHub.releaseInstance();
		
		AppState.currentScreen = null;
		
		// The stops inside the try block share it. An IllegalArgumentException from any one of
		// them skips the rest of that list and is logged, and the notification steps below still
		// run.
		ServiceLauncher.stopLocaleService( this );
		
		try
		{
			ServiceLauncher.stopAudioService( this );
			ServiceLauncher.stopBluetoothService( this );
			ServiceLauncher.stopDockService( this );
			ServiceLauncher.stopFlightService( this );
			ServiceLauncher.stopGpsService( this );
			ServiceLauncher.stopNetworkService( this );
			ServiceLauncher.stopPowerService( this );
			ServiceLauncher.stopScreenService( this );
			ServiceLauncher.stopScreenBrightnessService( this );
			ServiceLauncher.stopScreenTimeoutService( this );
			ServiceLauncher.stopSyncService( this );
			ServiceLauncher.stopTetheringService( this );
			ServiceLauncher.stopWifiService( this );
			
			// The persistent remote service is kept while
			// ServiceLauncher.isPersistentServiceNeeded returns true, which matches the start
			// condition at the end of onCreate.
			if ( !ServiceLauncher.isPersistentServiceNeeded( this ) )
				ServiceLauncher.stopPersistentRemoteService( this );
		}
		catch ( IllegalArgumentException e )
		{
			LogHelper.logMessage( TAG , LogHelper.getCallerLocation() + "IllegalArgumentException: " + e.fillInStackTrace() );
		}
		
		// The status notification is cancelled and then rebuilt from the current preferences.
		// onCreate runs these same three steps.
		final NotificationManager manager = (NotificationManager) this.getSystemService( Context.NOTIFICATION_SERVICE );
		manager.cancel( PrefsUtil.STATUS_NOTIFICATION_ID );
	    PrefsUtil.updateNotificationState( this );
		PrefsUtil.refreshNotifications( this );
	}
	
	public final void showDeviceAdminScreenLockDialog()
	{
		int titleId = R.string.device_admin_screen_lock;
    	
		final String title = this.getString( titleId );
		Spanned message = HelpLinkMovementMethod.fromHtml( this.getString( R.string.device_admin_screen_lock_prompt ) );
		final Runnable runnable = new LockScreenRunnable( this );
		
		// OK runs LockScreenRunnable, and Cancel passes null, so cancelling only closes the
		// dialog.
		DialogUtils.showOkCancelDialog( this , title , message , runnable , null );
	}
	
	public final void showGpsChoiceDialog()
	{
		// Rooted devices above API 16 get the automatic GPS options; every other device goes
		// straight to the location settings.
		if ( AppState.rooted && ApiLevel.isAboveApi16() )
		{
			String gpsStatus = null;
			
			if ( GpsUtils.isGpsEnabled( this ) )
				gpsStatus = this.getString( R.string.gps_action_disable_auto );
			else
				gpsStatus = this.getString( R.string.gps_action_enable_auto );

			// When code_gps_choice is true, a remembered choice exists and no dialog is shown.
			boolean gpsPrompted = PrefsUtil.getBoolean( this , this.getString( R.string.code_gps_choice ) , false );
		
			if ( gpsPrompted )
			{				
				// gpsAuto 1 takes the automatic path: a code_gps_method of 0 opens GpsActivity,
				// and any other value runs the root fallback task. gpsAuto 0, the default, opens
				// the location settings instead.
				int gpsAuto = PrefsUtil.getInt( this , this.getString( R.string.code_gps_auto ) , 0 );

				if ( gpsAuto == 1 )
				{
					int gpsMethod = PrefsUtil.getInt( this , this.getString( R.string.code_gps_method ) , 0 );
					
					if ( gpsMethod == 0 )
					{
						startActivity( new Intent( this , GpsActivity.class ) );
					}
					else
					{
						runGpsFallbackTask();
					}
				}
				else
				{
					SettingsIntents.openLocationSettings( this );
				}
			}
			else
			{
				// Prompt to remember choice.

				final String rememberStatus = this.getString( R.string.label_remember_choice );

				// Runs when Yes is pressed. It stores gpsAuto as 1 and then follows the same
				// method choice as the remembered path, using PrefsHelper and the context field.
				Runnable autoRunnable = () ->
				{
					PrefsHelper.setGpsAuto( context , 1 );
					
					int gpsMethod = PrefsHelper.getGpsMethod( context );
					
					if ( gpsMethod == 0 )
					{
						context.startActivity( new Intent( context , GpsActivity.class ) );
					}
					else
					{
						runGpsFallbackTask();
					}
				};
				
				AlertDialog.Builder builder = DialogUtils.newDialogBuilder( this );
				View checkBoxView = View.inflate( this , R.layout.custom_checkbox_left , null );
				CheckBox checkBox = (CheckBox) checkBoxView.findViewById( R.id.cbCustom );
				LinearLayout linearLayout = new LinearLayout( this );
				linearLayout.setOrientation( LinearLayout.VERTICAL );
				
				LinearLayout.LayoutParams checkParams = new LinearLayout.LayoutParams( LinearLayout.LayoutParams.MATCH_PARENT , LinearLayout.LayoutParams.WRAP_CONTENT );
				// setMargins takes raw pixels, so these four margins are not scaled for screen
				// density.
				int marginLeft = 90;
				int marginTop = 15;
				int marginRight = 40;
				int marginDown = 5;
				checkParams.setMargins( marginLeft , marginTop , marginRight , marginDown );
				checkBox.setLayoutParams( checkParams );
				checkBox.requestFocus();
				checkBox.setClickable( true );
				checkBox.setFocusable( true );
				checkBox.setFocusableInTouchMode( false );
				checkBox.setText( rememberStatus );
				
				// Checkbox changes go to DialogUtils.onGpsCheckChanged with the key "gps". The Yes
				// and No buttons do not read the checkbox themselves.
				checkBox.setOnCheckedChangeListener( ( CompoundButton buttonView , boolean isChecked ) -> DialogUtils.onGpsCheckChanged( "gps" , this , checkBox , buttonView , isChecked ) );
				
				linearLayout.addView( checkBox );
				builder.setView( linearLayout );
				
				if ( gpsStatus != null )
					builder.setTitle( gpsStatus );
				
				// Because the dialog is not cancelable, the back key does not close it; only Yes
				// or No do.
				builder.setCancelable( false );
				builder.setPositiveButton( this.getString( R.string.label_yes ) , ( DialogInterface dialogInterface , int which ) -> DialogUtils.runThenDismiss( autoRunnable , dialogInterface , which ) );
				// No passes a null runnable to runThenCancel, so apart from closing the dialog
				// only the CancelListener attached below can react.
				builder.setNegativeButton( this.getString( R.string.label_no ) , ( DialogInterface dialogInterface , int which ) -> DialogUtils.runThenCancel( null , dialogInterface , which ) );
				
				Dialog alertDialog = builder.create();

				alertDialog.show();
				
				// The cancel listener is attached after show(), so it covers the later cancel that
				// the No button triggers.
				alertDialog.setOnCancelListener( new CancelListener( this ) );
			}
		}
		else
		{
			// This path uses the context field rather than this, so onCreate must already have
			// run.
			SettingsIntents.openLocationSettings( context );
		}
	}
	
	///////////////////////////////////////////////////////////////////////////////////////////////
	// Methods : Dialog Issuers
	///////////////////////////////////////////////////////////////////////////////////////////////
	
	public final void showScreenLockSecurityDialog()
	{
        int titleId = R.string.device_admin_screen_lock_security;
        
		final String title = this.getString( titleId );
		Spanned message = HelpLinkMovementMethod.fromHtml( this.getString( R.string.device_admin_screen_lock_security_change ) );
		final Runnable runnable = new ScreenLockSecurityRunnable( this );
		
		// Follows the same OK/Cancel pattern as the screen lock dialog, with
		// ScreenLockSecurityRunnable as the OK action.
		DialogUtils.showOkCancelDialog( this , title , message , runnable , null );
	}
	
	public final void refreshLocale()
	{
		// Has the same effect as a configuration change: configHandler restarts the activities so
		// that new locale strings are loaded.
		configHandler.restartActivities( this );
	}
	
	///////////////////////////////////////////////////////////////////////////////////////////////
	// Methods : Conditional Setters And Logic Executors
	///////////////////////////////////////////////////////////////////////////////////////////////
	
	public final void setIconState( boolean state , Drawable icon )
	{
		// True applies the enabled tint and false the disabled tint. Some callers apply the icon
		// to the view before calling this and some after.
		if ( state )
			PrefsUtil.enableTint( icon );
		else
			PrefsUtil.tintDisabled( icon );
	}
	
	// Appends a line to the status view, passes it to the log writer task and scrolls the status view.
	public final void appendLog( String message )
	{
		try
		{
			// If the status view is missing, only the on-screen append is skipped. The message is
			// still written through WriteLogTask, and the scroll still runs if the scroll view
			// exists.
			if ( statusText != null )
			{
				statusText.append( message );
				statusText.append( AppState.lineBreak );
			}
		}
		catch ( Exception e )
		{
			// Any exception while appending is logged into a new builder and absorbed, so the log
			// write below still happens.
			TextHelper.appendErrorAndLog( new StringBuilder() , "Exception: " , e , TAG );
		}
		
		// Each call queues a new WriteLogTask holding this message.
		AsyncTaskHelper.executeTask( new WriteLogTask( this , message ) );
		
		if ( statusScroll != null )
			ScrollUtils.scrollLater( this , statusScroll , 1 , 1000 );
	}
	
	// Shows a tip popup at the given offset from the anchor's screen position.
	public final void showTipPopup( View anchor , int offsetX , int offsetY , Spanned tipText )
	{
		// getLocationOnScreen fills location with the anchor's x and y in screen pixels, and the
		// offsets are added to these. For example, an anchor at (0, 300) with offsets (210, 80)
		// puts the popup's top-left corner at (210, 380).
		int[] location = new int[ 2 ];
		anchor.getLocationOnScreen( location );
		
		Point point = new Point();
		point.x = location[ 0 ];
		point.y = location[ 1 ];
		
		View popupView = getLayoutInflater().inflate( R.layout.activity_popup , (ViewGroup) findViewById( R.id.popup ) );
		TextView popupText = (TextView) popupView.findViewById( R.id.tvPopup );
		popupText.setGravity( Gravity.CENTER_VERTICAL );
		popupText.setText( tipText );
		
		PopupWindow popupWindow = new PopupWindow( this );
		popupWindow.setContentView( popupView );
		popupWindow.setWidth( ViewGroup.LayoutParams.WRAP_CONTENT );
		popupWindow.setHeight( ViewGroup.LayoutParams.WRAP_CONTENT );
		// The popup is focusable and has a transparent background. Tapping its text closes it
		// through PopupDismissListener, attached after the popup is shown.
		popupWindow.setFocusable( true );
		popupWindow.setBackgroundDrawable( new ColorDrawable( Color.TRANSPARENT ) );
		popupWindow.showAtLocation( anchor , Gravity.NO_GRAVITY , point.x + offsetX , point.y + offsetY );
		
		popupText.setOnClickListener( new PopupDismissListener( this , popupWindow ) );
	}
	
	///////////////////////////////////////////////////////////////////////////////////////////////
	// Public Methods : Layout
	///////////////////////////////////////////////////////////////////////////////////////////////
	
	@Override
	public int getLayoutResId()
	{
		// The tablet layout holds the description text views that the update methods look up only
		// when DeviceUtils.isTablet is true.
		if ( DeviceUtils.isTablet( this ) )
			return R.layout.activity_main_tab;
		else
			return R.layout.activity_main;
	}

	///////////////////////////////////////////////////////////////////////////////////////////////
	// Public Methods : ListenerActivity Implementation
	///////////////////////////////////////////////////////////////////////////////////////////////
	
	@Override
	public void onAutoAnswerChanged()
	{
		// Each ListenerActivity callback below re-runs only the matching update method, so a
		// reported change redraws just that control.
		updateAutoAnswerButton();
	}
	
	
	@Override
	public void onBluetoothChanged()
	{
		updateBluetoothToggle();
	}
	
	
	@Override
	public void onGpsChanged()
	{
		updateGpsToggle();
	}
	
	
	@Override
	public void onNetworkChanged()
	{
		updateNetworkToggle();
	}
	
	
	@Override
	public void onPlaneChanged()
	{
		updatePlaneToggle();
	}
	
	
	@Override
	public void onRotationChanged()
	{
		updateRotateToggle();
	}
	
	
	@Override
	public void onWifiChanged()
	{
		updateWifiToggle();
	}
	
	
	@Override
	public void onSyncChanged()
	{
		updateSyncToggle();
	}
	
	
	@Override
	public void onUsbTetherChanged()
	{
		updateUsbTetherToggle();
	}
	
	
	@Override
	public void onSystemChanged()
	{
		updateSystemButton();
	}
	
	
	@Override
	public void logMessage( String message )
	{
		// A null or empty message is ignored.
		if ( message != null && message.length() > 0 )
		{
			// The timestamp prefix is built from the code_log_date preference. If DateTimeUtils
			// returns null, the whole message is dropped, including the state text.
			String datePrefix = DateTimeUtils.getTimestampPrefix( PrefsUtil.getString( this , this.getString( R.string.code_log_date ) , null ) );
			
			if ( datePrefix == null )
				return;
			
			StringBuilder text = TextHelper.newBuilder( datePrefix );
			// The message is trimmed first. For example, '  WiFi on ' with prefix P is shown in
			// the status view as P followed by 'WiFi on', while showStateText receives 'WiFi on'
			// without the prefix.
			text.append( message.trim() );
			
			appendLog( text.toString() );
			PrefsUtil.showStateText( this , message.trim() );
	    }
	}
	
	
	@Override
	public void logObject( Object object )
	{
		// Null objects are skipped; any other object is logged through its toString text.
		if ( object != null )
			logMessage( object.toString() );
	}

	///////////////////////////////////////////////////////////////////////////////////////////////
	// Public Methods : Inherent Overrides
	///////////////////////////////////////////////////////////////////////////////////////////////
	
    // Process device admin request and actions result.
	@Override
	public void onActivityResult( int requestCode , int resultCode , Intent data )
	{
		super.onActivityResult( requestCode , resultCode , data );
		
		// Only RESULT_OK results are handled. Request code 1102 opens the screen lock dialog and
		// 1407 the screen lock security dialog; any other code or a cancelled result does nothing
		// after the superclass call.
		if ( resultCode == Activity.RESULT_OK )
		{
			switch ( requestCode )
			{
				case 1102:
	            {
	            	showDeviceAdminScreenLockDialog();
	            	break;
	            }
	            case 1407:
	            {
	            	showScreenLockSecurityDialog();
	            	break;
	            }
			}
		}
	}


	// Handle back press key.
	@Override
	public void onBackPressed()
	{
		super.onBackPressed();
		
		// cleanUp runs after the superclass has handled the key. onDestroy calls it again when the
		// activity is then destroyed.
		cleanUp();
	}

	
	@Override
	public void onConfigurationChanged( final Configuration newConfig )
	{
		super.onConfigurationChanged( newConfig );
		
		// A configuration change restarts the activities through configHandler instead of updating
		// the views in place.
		configHandler.restartActivities( this );
	}

	
	@Override
	public void onCreate( Bundle savedInstanceState )
	{
		super.onCreate( savedInstanceState );

		// This must come before updateWifiToggle below, which passes the context field to
		// checkPermissions.
		context = this;
		
		// cleanUp clears this marker again.
		AppState.currentScreen = MainActivity.class.getSimpleName();
		
		// Grab the activity reference NOT the application context.
		serviceHub.activity = this;

		// Resets the tip sequence that onWindowFocusChanged steps through, so each new instance
		// starts again at the first tip.
		AppState.tipShown = false;
		AppState.tipStep = 0;
		
		// Set date/time format.
		final String dateTimeFormat = PrefsUtil.getString( this , this.getString( R.string.code_log_date ) , null );
		// The stored date format is checked here before the first log line uses it to build a
		// timestamp.
		DateTimeUtils.checkDateFormat( this , dateTimeFormat );
		
		this.setActivityTitle( this.getString( R.string.app_name ) );

	    // findViewById returns null for any id that the chosen layout lacks. The update methods
	    // allow for that, but the listener setup further down calls methods on each view without a
	    // null check, so both layouts need every one of these ids.
	    statusScroll = (ScrollView) findViewById( R.id.svStatus );
	    statusText = (TextView) findViewById( R.id.tvStatus );
	    
		// Each toggle is looked up and then redrawn straight away, before any listener is
		// attached.
		wifiToggle = (ToggleButton) findViewById( R.id.btnWifi );
		updateWifiToggle();
		
		networkToggle = (ToggleButton) findViewById( R.id.btnNetwork );
		updateNetworkToggle();
		
		gpsToggle = (ToggleButton) findViewById( R.id.btnGps );
		updateGpsToggle();
		
		bluetoothToggle = (ToggleButton) findViewById( R.id.btnBluetooth );
		updateBluetoothToggle();
		
		rotateToggle = (ToggleButton) findViewById( R.id.btnRotate );
		updateRotateToggle();
		
		syncToggle = (ToggleButton) findViewById( R.id.btnSync );
		updateSyncToggle();
		
		planeToggle = (ToggleButton) findViewById( R.id.btnPlane );
		updatePlaneToggle();
		
		usbTetherToggle = (ToggleButton) findViewById( R.id.btnUsbTether );
		updateUsbTetherToggle();
		
		autoAnswerButton = (ImageButton) findViewById( R.id.btnAutoAnswer );
		updateAutoAnswerButton();
		
		screenLockButton = (ImageButton) findViewById( R.id.btnScreenLock );
		// The screen lock button is enabled, and tinted as enabled, only while
		// DeviceAdmin.hasDeviceAdmin returns true. onCreate does not check this again later.
		if ( screenLockButton != null )
		{
			Drawable screenLockIcon = PrefsUtil.loadIcon( this , R.drawable.ic_screen_lock );

			boolean hasDeviceAdminLock = DeviceAdmin.hasDeviceAdmin( this );

			setIconState( hasDeviceAdminLock , screenLockIcon );
			
			PrefsUtil.applyIcon( this , screenLockButton , screenLockIcon );
			
			screenLockButton.setEnabled( hasDeviceAdminLock );
		}
		
		securityButton = (ImageButton) findViewById( R.id.btnSecurity );
		if ( securityButton != null )
		{
			// The security, ringer, volume, brightness, timeout and device buttons have no
			// availability check, so they are tinted as enabled and left enabled.
			Drawable securityIcon = PrefsUtil.loadIcon( this , R.drawable.ic_key );

			PrefsUtil.enableTint( securityIcon );
			PrefsUtil.applyIcon( this , securityButton , securityIcon );
		}
		
		ringerButton = (ImageButton) findViewById( R.id.btnRingerMode );
		if ( ringerButton != null )
		{
			Drawable ringerIcon = PrefsUtil.loadIcon( this , R.drawable.ic_ringer_mode );

			PrefsUtil.enableTint( ringerIcon );
			PrefsUtil.applyIcon( this , ringerButton , ringerIcon );
		}
		
		volumeButton = (ImageButton) findViewById( R.id.btnVolume );
		if ( volumeButton != null )
		{
			Drawable volumeIcon = PrefsUtil.loadIcon( this , R.drawable.ic_volume );

			PrefsUtil.enableTint( volumeIcon );
			PrefsUtil.applyIcon( this , volumeButton , volumeIcon );
		}
		
		brightnessButton = (ImageButton) findViewById( R.id.btnScreenBrightness );
		if ( brightnessButton != null )
		{
			Drawable brightnessIcon = PrefsUtil.loadIcon( this , R.drawable.ic_brightness );

			PrefsUtil.enableTint( brightnessIcon );
			PrefsUtil.applyIcon( this , brightnessButton , brightnessIcon );
		}
		
		timeoutButton = (ImageButton) findViewById( R.id.btnScreenTimeout );
		if ( timeoutButton != null )
		{
			Drawable timeoutIcon = PrefsUtil.loadIcon( this , R.drawable.ic_timeout );

			PrefsUtil.enableTint( timeoutIcon );
			PrefsUtil.applyIcon( this , timeoutButton , timeoutIcon );
		}
		
		systemButton = (ImageButton) findViewById( R.id.btnSystem );
		updateSystemButton();
		
		deviceButton = (ImageButton) findViewById( R.id.btnDevice );
		if ( deviceButton != null )
		{
			Drawable deviceIcon = PrefsUtil.loadIcon( this , R.drawable.ic_device );

			PrefsUtil.enableTint( deviceIcon );
			PrefsUtil.applyIcon( this , deviceButton , deviceIcon );
		}
		
		// Every control shares one click listener and one long-click listener, each built with
		// this activity. The screen lock click and both USB tether listeners are attached only
		// above API 7, while the screen lock long-click is always attached.
		autoAnswerButton.setOnClickListener( clickListener );
		bluetoothToggle.setOnClickListener( clickListener );
		gpsToggle.setOnClickListener( clickListener );
		deviceButton.setOnClickListener( clickListener );
		networkToggle.setOnClickListener( clickListener );
		planeToggle.setOnClickListener( clickListener );
		ringerButton.setOnClickListener( clickListener );
		rotateToggle.setOnClickListener( clickListener );
		brightnessButton.setOnClickListener( clickListener );
		if ( ApiLevel.isAboveApi7() )
			screenLockButton.setOnClickListener( clickListener );
		timeoutButton.setOnClickListener( clickListener );
		securityButton.setOnClickListener( clickListener );
		syncToggle.setOnClickListener( clickListener );
		systemButton.setOnClickListener( clickListener );
		volumeButton.setOnClickListener( clickListener );
		if ( ApiLevel.isAboveApi7() )
			usbTetherToggle.setOnClickListener( clickListener );
		wifiToggle.setOnClickListener( clickListener );
		
		bluetoothToggle.setOnLongClickListener( longClickListener );
		deviceButton.setOnLongClickListener( longClickListener );
		gpsToggle.setOnLongClickListener( longClickListener );
		networkToggle.setOnLongClickListener( longClickListener );
		planeToggle.setOnLongClickListener( longClickListener );
		ringerButton.setOnLongClickListener( longClickListener );
		rotateToggle.setOnLongClickListener( longClickListener );
		brightnessButton.setOnLongClickListener( longClickListener );
		screenLockButton.setOnLongClickListener( longClickListener );
		timeoutButton.setOnLongClickListener( longClickListener );
		securityButton.setOnLongClickListener( longClickListener );
		syncToggle.setOnLongClickListener( longClickListener );
		volumeButton.setOnLongClickListener( longClickListener );
		if ( ApiLevel.isAboveApi7() )
			usbTetherToggle.setOnLongClickListener( longClickListener );
		wifiToggle.setOnLongClickListener( longClickListener );
		// The status scroll view and status text also take long clicks, through the same listener.
		statusScroll.setOnLongClickListener( longClickListener );
		statusText.setOnLongClickListener( longClickListener );
		
		// Both the system-locale-change and the auto-change preferences must be on, and a system
		// locale must be known. Its string form is then applied and saved under code_pref_lang
		// with apply(), which writes in the background.
		if ( PrefsUtil.getBoolean( this , this.getString( R.string.code_pref_system_locale_change ) , false )
			&& PrefsUtil.getBoolean( this , this.getString( R.string.code_pref_lang_auto_change ) , false )
			&& LocaleUtil.getSystemLocale() != null )
		{
            String systemLocaleName = String.valueOf( LocaleUtil.getSystemLocale() );
            LocaleUtil.setLocaleByName( this , systemLocaleName );
			
			String localeKey = this.getString( R.string.code_pref_lang );
			SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences( this );
			pref.edit().putString( localeKey , systemLocaleName ).apply();
		}
		
		// Above API 22, checkPermissions is called with request code 6. If it returns false, the
		// service is not started here, and the code 6 branch of onRequestPermissionsResult starts
		// it once every requested permission is granted. Older APIs start it directly when auto
		// answer is enabled.
		if ( ApiLevel.isAboveApi22() )
		{
			if ( AutoAnswerManager.isAutoAnswerCallEnabled( this ) )
			{
				if ( permissionHelper.checkPermissions( this , this , 6 , contactsPhonePermissions ) )
				{	
					ServiceLauncher.startTelephonyService( this );
				}
			}
		}
		else
		{
			if ( AutoAnswerManager.isAutoAnswerCallEnabled( this ) )
			{
				ServiceLauncher.startTelephonyService( this );
			}
		}
		
		// Some services start through plain startService and others through ServiceLauncher;
		// cleanUp stops each of them through ServiceLauncher.
		startService( new Intent( this , AudioService.class ) );
		startService( new Intent( this , BluetoothService.class ) );
		startService( new Intent( this , DockService.class ) );
		startService( new Intent( this , FlightService.class ) );
		startService( new Intent( this , GpsService.class ) );
		
		ServiceLauncher.startLocaleService( this );
		ServiceLauncher.startNetworkService( this );
		startService( new Intent( this , PowerService.class ) );
		startService( new Intent( this , ScreenService.class ) );
		startService( new Intent( this , ScreenBrightnessService.class ) );
		ServiceLauncher.startScreenTimeoutService( this );
		ServiceLauncher.startSyncService( this );
		startService( new Intent( this , TetheringService.class ) );
		ServiceLauncher.startWifiService( this );
		
		// The persistent remote service starts only when ServiceLauncher says it is needed;
		// cleanUp uses the same check.
		if ( ServiceLauncher.isPersistentServiceNeeded( this ) )
			ServiceLauncher.startPersistentRemoteService( this );
		
		// The notification is cancelled and rebuilt here, after the services have been started.
		NotificationManager manager = (NotificationManager) this.getSystemService( Context.NOTIFICATION_SERVICE );
		manager.cancel( PrefsUtil.STATUS_NOTIFICATION_ID );
    	PrefsUtil.updateNotificationState( this );
		PrefsUtil.refreshNotifications( this );
		
		// Perform start up tasks.
		if ( savedInstanceState == null )
		{
			// savedInstanceState is null only on a fresh launch, so an activity recreated with
			// saved state does not queue a StartupTask.
			StartupTask startupTask = new StartupTask( this );
			AsyncTaskHelper.executeTask( startupTask );
		}
	}


	@Override
	public boolean onCreateOptionsMenu( final Menu menu )
	{
		super.onCreateOptionsMenu( menu );
		
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate( R.menu.menu_main , menu );
		
		return true;
	}
	
	
	@Override
	public void onDestroy()
	{
		// cleanUp runs before the superclass teardown, while the activity can still reach its
		// system services.
		cleanUp();
		
		super.onDestroy();
	}


    // Monitor the volume button states.
	@Override
	public boolean onKeyUp( int keyCode , KeyEvent keyEvent )
	{
		// Releasing either volume key clears AppState.volumeKeyPressed. Every key, volume or not,
		// is still passed to the superclass.
		if ( keyCode == KeyEvent.KEYCODE_VOLUME_UP || keyCode == KeyEvent.KEYCODE_VOLUME_DOWN )
		{
			if ( keyEvent.getAction() == KeyEvent.ACTION_UP )
				AppState.volumeKeyPressed = false;
		}
			
		return super.onKeyUp( keyCode , keyEvent );
	}


	@Override
	public void onNewIntent( final Intent intent )
	{
	    super.onNewIntent( intent );
	    
	    // The four extras are checked one after another, so one intent can trigger several of the
	    // blocks below.
	    boolean processIntent = intent.getBooleanExtra( this.getString( R.string.code_intent_extra_auto_sync_activity ) , false );
		
		if ( processIntent )
		{
			// parcel1 defaults to 0 when the extra is absent. A null text from
			// getAutoSyncOptionText skips both the notification and the log line.
			int parcel1 = intent.getIntExtra( this.getString( R.string.code_intent_extra_auto_sync_parcel_1 ) , 0 );
			String syncMessage = AutoSyncUtil.getAutoSyncOptionText( this , parcel1 );
			
			if ( syncMessage != null )
			{
				if ( PrefsUtil.getBoolean( this , this.getString( R.string.code_pref_notify_all ) , false ) )
		    		PrefsUtil.showNotification( this , syncMessage );
				
				logMessage( syncMessage );
			}
			
			// WiFi sync takes precedence: when both checks would pass, only the WiFi service is
			// started.
			if ( AutoSyncUtil.usesWifiSync( this ) )
			{
				ServiceLauncher.startWifiService( this );
			}
			else if ( AutoSyncUtil.usesNetworkSync( this ) )
			{
				ServiceLauncher.startNetworkService( this );
			}
			
	    	PrefsUtil.updateNotificationState( this );
			refreshNotifications();
		}
		
		processIntent = intent.getBooleanExtra( this.getString( R.string.code_intent_extra_auto_answer_mode ) , false );
		
		if ( processIntent )
		{
			// -1 marks a missing extra. Each selection that is present is logged as its label, and
			// the notifications are refreshed even if neither extra is present.
			int autoAnswerSelection = intent.getIntExtra( this.getString( R.string.code_auto_answer_selection ) , -1 );
			String autoAnswerTerm = null;
			
			if ( autoAnswerSelection != -1 )
			{
				autoAnswerTerm = AutoAnswerManager.getAutoAnswerCallLabel( this , autoAnswerSelection );
				logMessage( autoAnswerTerm );
			}
			
			int autoAnswerTimerSelection = intent.getIntExtra( this.getString( R.string.code_auto_answer_timer_selection ) , -1 );
			String autoAnswerTimerTerm = null;
			
			if ( autoAnswerTimerSelection != -1 )
			{
				autoAnswerTimerTerm = AutoAnswerManager.getAutoAnswerTimerLabel( this , autoAnswerTimerSelection );
				logMessage( autoAnswerTimerTerm );
			}
			
			refreshNotifications();
		}
	    
	    processIntent = intent.getBooleanExtra( this.getString( R.string.code_intent_extra_network_parcel_1 ) , false );
		
		// Only the network toggle is redrawn for this extra.
		if ( processIntent )
			onNetworkChanged();
	    
	    processIntent = intent.getBooleanExtra( this.getString( R.string.code_intent_extra_audio_volume_activity ) , false );

		if ( processIntent )
		{
			String soundMessage = intent.getStringExtra( this.getString( R.string.code_intent_extra_audio_parcel_1 ) );
			
			// The sound message is appended as it is, without the timestamp prefix that logMessage
			// adds, and a null message is skipped.
			if ( soundMessage != null )
				appendLog( soundMessage );
		}
	}


	@Override
	public boolean onOptionsItemSelected( final MenuItem item )
	{
		switch ( item.getItemId() )
		{
			case R.id.menu_preferences:
				// The flag is set before PreferencesActivity starts; onResume clears it when it
				// handles a pending restart.
				AppState.preferencesOpening = true;
				startActivity( new Intent( this , PreferencesActivity.class ) );
				break;
				
			case R.id.menu_about:
				startActivity( new Intent( this , AboutActivity.class ) );
				break;
				
			case R.id.menu_help:
				startActivity( new Intent( this , HelpActivity.class ) );
				break;
				
			case R.id.menu_profile:
				startActivity( new Intent( this , ProfileActivity.class ) );
				break;
				
			case R.id.menu_log:
				startActivity( new Intent( this , LogActivity.class ) );
				break;
			
			case R.id.menu_whatsnew:
				startActivity( new Intent( this , WhatsNewActivity.class ) );
				break;
		}
				
		// Every item, matched or not, still goes to the superclass, and its result is returned.
		return super.onOptionsItemSelected( item );
	}


	@Override
	public void onPause()
	{
		super.onPause();
	}


	@Override
	public boolean onPrepareOptionsMenu( final Menu menu )
	{
		Drawable profileIcon = PrefsUtil.loadIcon( this , R.drawable.ic_profile );
		Drawable settingIcon = PrefsUtil.loadIcon( this , R.drawable.ic_setting );
		Drawable loggingIcon = PrefsUtil.loadIcon( this , R.drawable.ic_logging );
        Drawable helpIcon = PrefsUtil.loadIcon( this , R.drawable.ic_help );
		
    	// Theme index 0 or 2 tints the icons with 255 on all three channels, and index 1 tints
    	// them with 0. Any other index leaves the icons as they were loaded.
    	int styleIndex = PrefsUtil.getInt( this , this.getString( R.string.code_pref_theme ) , 0 );

    	switch ( styleIndex )
		{
			case 0:
			case 2:
				PrefsUtil.tintDrawable( profileIcon , 255.0F , 255.0F , 255.0F );
				PrefsUtil.tintDrawable( settingIcon , 255.0F , 255.0F , 255.0F );
				PrefsUtil.tintDrawable( loggingIcon , 255.0F , 255.0F , 255.0F );
				PrefsUtil.tintDrawable( helpIcon , 255.0F , 255.0F , 255.0F );
				break;
				
			case 1:
				PrefsUtil.tintDrawable( profileIcon , 0.0F , 0.0F , 0.0F );
				PrefsUtil.tintDrawable( settingIcon , 0.0F , 0.0F , 0.0F );
				PrefsUtil.tintDrawable( loggingIcon , 0.0F , 0.0F , 0.0F );
				PrefsUtil.tintDrawable( helpIcon , 0.0F , 0.0F , 0.0F );
				break;
		}

		// Icons are assigned by position, so the first four items of menu_main must be profile,
		// settings, logging and help, in that order.
		menu.getItem( 0 ).setIcon( profileIcon );
		menu.getItem( 1 ).setIcon( settingIcon );
		menu.getItem( 2 ).setIcon( loggingIcon );
		menu.getItem( 3 ).setIcon( helpIcon );
		
		return true;
	}


    @Override
    public void onRequestPermissionsResult( int requestCode , String permissions[] , int[] grantResults )
    {
    	super.onRequestPermissionsResult( requestCode , permissions , grantResults );

    	String deniedPermissions = null;
    	
    	// An empty result array, which can come with a cancelled request, is ignored.
    	if ( grantResults.length > 0 )
    	{
    		// count starts at 1 and advances only on granted entries, so the request-code switch
    		// runs only when every entry is granted. For [GRANTED, GRANTED], count reaches 2 on
    		// the last entry and the switch runs; for [GRANTED, DENIED, GRANTED], count is 2 at
    		// the last entry and the switch never runs.
    		int count = 1;
            
    	    for ( int permission : grantResults )
    	    {
    			if ( permission == PackageManager.PERMISSION_GRANTED )
    			{
    				if ( count == grantResults.length )
    	            {
		    			switch ( requestCode )
		    			{
		    		        case 1:
		    		        case 2:
		    		        {
		    		        	// Request codes 1 and 2 check READ_CONTACTS and READ_PHONE_STATE
		    		        	// again, then start the telephony service and open CallActivity.
		    		        	if ( ContextCompat.checkSelfPermission( this , Manifest.permission.READ_CONTACTS ) == PackageManager.PERMISSION_GRANTED && ContextCompat.checkSelfPermission( this , Manifest.permission.READ_PHONE_STATE ) == PackageManager.PERMISSION_GRANTED )
		    		        	{
						        	if ( ApiLevel.isAboveApi25() && ContextCompat.checkSelfPermission( this , Manifest.permission.ANSWER_PHONE_CALLS ) == PackageManager.PERMISSION_GRANTED )
						        	{
					    				ServiceLauncher.startTelephonyService( this );
					    				startActivity( new Intent( this , CallActivity.class ) );
						        	}
						        	else
						        	{
					    				ServiceLauncher.startTelephonyService( this );
					    				startActivity( new Intent( this , CallActivity.class ) );
						        	}
		    		        	}
		    		        	
		    		        	break;
		    		        }
		    		        case 3:
		    		        {
		    		        	if ( ContextCompat.checkSelfPermission( this , Manifest.permission.READ_PHONE_STATE ) == PackageManager.PERMISSION_GRANTED )
		    				    	startActivity( new Intent( this , DeviceActivity.class ) );
		    		        	
		    		        	break;
		    		        }
		    		        case 4:
		    		        {
		    		        	// Request code 4 repeats the GPS routing. With root above API 16,
		    		        	// a remembered choice plus a GPS method shows the choice dialog,
		    		        	// and otherwise SettingActivity opens with key 1. Other devices
		    		        	// open the location settings.
		    		        	if ( ContextCompat.checkSelfPermission( this , Manifest.permission.ACCESS_FINE_LOCATION ) == PackageManager.PERMISSION_GRANTED )
		    		        	{
			    		        	if ( AppState.rooted && ApiLevel.isAboveApi16() )
			    		    		{
			    		        		if ( PrefsUtil.getBoolean( this , this.getString( R.string.code_gps_choice ) , false ) && GpsUtils.hasGpsMethod( this ) )
			    		        		{
			    		        			showGpsChoiceDialog();
			    	    				}
			    		        		else
			    	    				{
			    		        			openSetting( 1 );
			    	    				}
			    		    		}
			    		    		else
			    		    		{
			    		    			SettingsIntents.openLocationSettings( this );
			    		    		}
		    		        	}
		    		        	
		    		        	break;
		    		        }
		    		        case 5:
		    		        {
		    		        	if ( ContextCompat.checkSelfPermission( this , Manifest.permission.READ_PHONE_STATE ) == PackageManager.PERMISSION_GRANTED )
		    				    {
		    		        		// The network toggle is redrawn straight after the task is
		    		        		// queued, so it can show the state from before the task runs.
		    		        		runMobileDataTask();
		    		        		updateNetworkToggle();
		    		        	}
		    		        	
		    		        	break;
		    		        }
		    		        case 6:
		    		        {
		    		        	// Request code 6 starts the telephony service without checking the
		    		        	// permissions again.
		    		        	ServiceLauncher.startTelephonyService( this );
		    		        	
		    		        	break;
		    		        }
		    		        case 7:
		    		        {
		    		        	if ( ContextCompat.checkSelfPermission( this , Manifest.permission.ACCESS_NETWORK_STATE ) == PackageManager.PERMISSION_GRANTED )
		    		        	{
		    		        		updateWifiToggle();
		    		        	}
		    		        	
		    		        	break;
		    		        }
		    			}
    	            }
  					
    				count++;
    			}
    			else
    			{
    				// Each denied entry builds a description of the whole permissions array, not
    				// just the denied one. The message dialog is shown only when perm_msg holds a
    				// format specifier, and because showMessageDialog closes an open dialog first,
    				// several denials leave only the last one on screen.
    				deniedPermissions = PermissionHelper.describePermissions( this , permissions );

    	    	    if ( deniedPermissions.length() > 0 )
    	    	    {
    	    	    	String format = this.getString( R.string.perm_msg );
    	    	    	
    	    	    	if ( ApiLevel.containsFormatSpecifier( format ) )
    	    	    	{
    	    		        String pattern = String.format( format , deniedPermissions );
    	    		        
    	    			    showMessageDialog( this.getString( R.string.perm_deny ) , HelpLinkMovementMethod.fromHtml( pattern ) );
    	    	    	}
    	    	    }
    			}
    	    }
    	}
    }


	@Override
	public void onRestoreInstanceState( Bundle state )
	{
		super.onRestoreInstanceState( state );
        
		if ( state != null )
		{
			// Puts back the status text that onSaveInstanceState stored under "field1"; a missing
			// key sets null, which clears the view.
			if ( statusText != null )
				statusText.setText( state.getString( "field1" ) );
        }
	}
	
	
	@Override
    public void onResume()
    {
		super.onResume();
		
		boolean localeChangePending = PrefsUtil.getBoolean( this , this.getString( R.string.code_pref_system_locale_change ) , false );
		
		// The preference flag and the two AppState flags trigger the same handling. All three are
		// cleared before the restart, so the restart does not trigger itself again.
		if ( localeChangePending || AppState.localeChangePending || AppState.restartPending )
		{
			PrefsHelper.setSystemLocaleChange( this , false );
			AppState.localeChangePending = false;
			AppState.restartPending = false;
			
			if ( AppState.pendingMessage != null )
			{
				// The pending message is logged before refreshLocale, so it is already in the
				// status text when the activity is restarted.
				logMessage( AppState.pendingMessage );
				AppState.pendingMessage = null;
			}
			
			AppState.preferencesOpening = false;
			
			refreshLocale();
		}
    }

	
	@Override
	public void onSaveInstanceState( Bundle state )
	{
		// Stores the status text under the same "field1" key that onRestoreInstanceState reads
		// back, before the superclass saves its own state.
		if ( statusText.getText() != null )
			state.putString( "field1" , String.valueOf( statusText.getText() ) );
		
		super.onSaveInstanceState( state );
	}

	
	@Override
	public void onStop()
	{
		super.onStop();
	}
	
	
	@Override
	public void onWindowFocusChanged( boolean hasFocus )
	{
		super.onWindowFocusChanged( hasFocus );
		
		// AppState.windowFocused follows every focus change, losses included.
		AppState.windowFocused = hasFocus;
		
		if ( hasFocus )
		{
			// Each focus gain queues a new RefreshTask, whether or not tips are shown.
			RefreshTask refresh = new RefreshTask( this );
			AsyncTaskHelper.executeTask( refresh );
			
			// Tips run while code_pref_tip_main is true and this instance has not finished them.
			// Each focus gain handles one step: step 0 shows the toolbar tip, step 1 the logging
			// tip, step 2 a yes/no question, and step 3 a final question, after which the sequence
			// stops.
			if ( PrefsUtil.getBoolean( this , this.getString( R.string.code_pref_tip_main ) , false ) && !AppState.tipShown )
			{
				View focusedView = null;
				Spanned helpToolbarDesc = null;
				
				if ( AppState.tipStep == 0 )
				{
					StringBuilder toolbarBuilder = new StringBuilder()
						.append( this.getString( R.string.tip_toolbar_horizontal ) )
						.append( this.getString( R.string.html_br_tag ) )
						.append( this.getString( R.string.html_br_tag ) )
					;
					
					String toolbarDesc = TextHelper.appendString( this , R.string.tip_toolbar_long_press , toolbarBuilder );
					helpToolbarDesc = HelpLinkMovementMethod.fromHtml( toolbarDesc );
					
					if ( DeviceUtils.isTablet( this ) )
					{
						focusedView = findViewById( R.id.svFunction );
						
						if ( focusedView != null )
						{
							// On tablets the tip sits just right of the WiFi toggle. For example,
							// a toggle right edge of 200 gives an x offset of 210 from
							// svFunction's screen position, with y at the toggle's bottom.
							int offsetX = wifiToggle.getRight() + 10;
							int offsetY = wifiToggle.getBottom();
							showTipPopup( focusedView , offsetX , offsetY , helpToolbarDesc );
						}
					}
					else
					{
						focusedView = findViewById( R.id.hsvFunction );
						
						if ( focusedView != null )
						{
							int pixelCount = 50;
							// On phones the x offset is half the toggle's left edge plus 50. For
							// example, a left edge of 100 gives 100.
							int offsetX = ( wifiToggle.getLeft() / 2 ) + pixelCount;
							int offsetY = wifiToggle.getBottom();
							showTipPopup( focusedView , offsetX , offsetY , helpToolbarDesc );
						}
					}
				}
				else if ( AppState.tipStep == 1 )
				{
					focusedView = statusScroll;
					
					if ( focusedView != null )
					{
						helpToolbarDesc = HelpLinkMovementMethod.fromHtml( this.getString( R.string.tip_logging ) );
						
						// The logging tip is placed a quarter of the way across and halfway down
						// the status scroll view.
						int offsetX = statusScroll.getWidth() / 4;
						int offsetY = statusScroll.getHeight() / 2;
						showTipPopup( focusedView , offsetX , offsetY , helpToolbarDesc );
					}
				}
				
				if ( AppState.tipStep == 2 )
				{
					Spanned tipMessage = HelpLinkMovementMethod.fromHtml( this.getString( R.string.tip_ask_1 ) );
					String title = this.getString( R.string.label_confirmation );
					// Yes resets tipStep to 0 after the increment below has already moved it to 3,
					// so the sequence starts again from the toolbar tip. No leaves it at 3.
					DialogUtils.showYesNoDialog( this , title , tipMessage , () -> AppState.tipStep = 0 , null );
				}
				
				if ( AppState.tipStep == 3 )
				{
					AppState.tipShown = true;
					
					Spanned tipMessage = HelpLinkMovementMethod.fromHtml( this.getString( R.string.tip_ask_2 ) );
					String title = this.getString( R.string.label_confirmation );
					// The tip preference is set to false right after the dialog is shown; Yes sets
					// it back to true, so a later instance, whose onCreate resets tipShown, runs
					// the tips again.
					DialogUtils.showYesNoDialog( this , title , tipMessage , () -> PrefsUtil.putBoolean( context , context.getString( R.string.code_pref_tip_main ) , true ) , null );
					PrefsUtil.putBoolean( this , this.getString( R.string.code_pref_tip_main ) , false );
				}
				else
				{
					// Steps 0, 1 and 2 advance by one each time. Step 3 does not advance, and
					// tipShown stops the sequence for this instance.
					AppState.tipStep++;
				}
			}
		}
		
		// A scroll of the status view is requested on every focus change, gained or lost.
		if ( statusScroll != null )
			ScrollUtils.scrollLater( this , statusScroll , 1 , 1000 );
	}
	
	///////////////////////////////////////////////////////////////////////////////////////////////
	// Public Methods : UI Components
	///////////////////////////////////////////////////////////////////////////////////////////////

	public static void invokeDeviceAdminTask( final MainActivity context )
	{
		// Static entry points forward to instance methods; each invoke*Task named after a task runs the
		// run*Task of the same name.
		context.showDeviceAdminScreenLockDialog();
	}

	
	public static void invokeGpsOptionsDialog( final MainActivity context )
	{
		context.showGpsChoiceDialog();
	}

	
	public static void invokeRotateTask( final MainActivity context )
	{
		context.runRotateTask();
	}

	
	public static void invokeAirplaneModeTask( final MainActivity context )
	{
		context.runAirplaneModeTask();
	}

	
	public static void invokeScreenLockTask( final MainActivity context )
	{
		context.showScreenLockSecurityDialog();
	}
	
	
	public static void invokeBluetoothTask( final MainActivity context )
	{
		context.runBluetoothTask();
	}

	
	public static void invokeUsbTetherTask( final MainActivity context )
	{
		context.runUsbTetherTask();
	}

	
	public static void invokeSyncTask( final MainActivity context )
	{
		context.runSyncTask();
	}

	
	public static void invokeWifiStateTask( final MainActivity context )
	{
		context.runWifiStateTask();
	}

	
	public static void invokeMobileDataTask( final MainActivity context )
	{
		context.runMobileDataTask();
	}

	
	/**
	 * Passes the key to openSetting, which sends it to SettingActivity as an intent extra.
	 */
	public static void openSettingsPage( final MainActivity context , final int key )
	{
		context.openSetting( key );
	}
	
	
	public static void showDeviceAdminDialog( final MainActivity context , final int requestCode )
	{
		String title = context.getString( R.string.device_admin );
		Spanned message = HelpLinkMovementMethod.fromHtml( context.getString( R.string.device_admin_activate ) );
		// OK runs StartActivityForResultRunnable with the caller's request code, and Cancel does
		// nothing.
		Runnable runnable = new StartActivityForResultRunnable( context , requestCode );
		
		DialogUtils.showOkCancelDialog( context , title , message , runnable , null );
	}
	
	
	public static void showUnsupportedMessage( final MainActivity context )
	{
		Spanned message = HelpLinkMovementMethod.fromHtml( context.getString( R.string.msg_unsupport_function ) );
		
		// Passes a null title, so the dialog shows only the unsupported-function message.
		context.showMessageDialog( null , message );
	}
	
	///////////////////////////////////////////////////////////////////////////////////////////////
	// Public Methods : Accessors
	///////////////////////////////////////////////////////////////////////////////////////////////
	
	public static Context getContext( MainActivity context )
	{
		// Returns the field that onCreate sets, so it is null before onCreate has run.
		return context.context;
	}
	
	
	public static ToggleButton getPlaneToggle( MainActivity context )
	{
		return context.planeToggle;
	}
	
	
	public static String[] getLocationPermissions( MainActivity context )
	{
		return context.locationPermissions;
	}
	
	
	public static String[] getContactsPhonePermissions( MainActivity context )
	{
		return context.contactsPhonePermissions;
	}
	
	
	public static String[] getAnswerCallPermissions( MainActivity context )
	{
		return context.answerCallPermissions;
	}
	
	
	public static String[] getPhoneStatePermissions( MainActivity context )
	{
		return context.phoneStatePermissions;
	}
	
	
	public static PermissionHelper getPermissionHelper( MainActivity context )
	{
		return context.permissionHelper;
	}
	
	
	public static ToggleButton getRotateToggle( MainActivity context )
	{
		return context.rotateToggle;
	}
	
	
	public static ImageButton getScreenLockButton( MainActivity context )
	{
		return context.screenLockButton;
	}
	
	
	public static ImageButton getSecurityButton( MainActivity context )
	{
		return context.securityButton;
	}
	
	
	public static ImageButton getTimeoutButton( MainActivity context )
	{
		return context.timeoutButton;
	}
	
	
	public static ToggleButton getWifiToggle( MainActivity context )
	{
		return context.wifiToggle;
	}

	
	public static ScrollView getStatusScroll( MainActivity context )
	{
		return context.statusScroll;
	}

	
	public static TextView getStatusText( MainActivity context )
	{
		return context.statusText;
	}

	
	public static ToggleButton getGpsToggle( MainActivity context )
	{
		return context.gpsToggle;
	}
	
	
	public static ImageButton getSystemButton( MainActivity context )
	{
		return context.systemButton;
	}
	
	
	public final void openSetting( int setting )
	{
		Intent preferencesIntent = new Intent( this , SettingActivity.class );
		// FLAG_ACTIVITY_SINGLE_TOP reuses a SettingActivity already at the top of the stack, which
		// then receives the new setting key through onNewIntent instead of a second copy being
		// created.
		preferencesIntent.addFlags( Intent.FLAG_ACTIVITY_SINGLE_TOP );
		preferencesIntent.putExtra( this.getString( R.string.code_intent_extra_setting ) , setting );
		startActivity( preferencesIntent );
	}

	
	public final void showMessageDialog( String title , Spanned message )
	{
		// Any dialog from an earlier call that is still showing is closed first, so at most one
		// message dialog from this method is on screen.
		if ( messageDialog != null && messageDialog.isShowing() )
			messageDialog.dismiss();
		
		final Runnable runnable = new EmptyMainActivityRunnable( this );
		// The returned dialog is kept so the next call can close it; its OK action is an
		// EmptyMainActivityRunnable built with this activity.
		messageDialog = DialogUtils.showOkDialog( this , title , message , runnable );
	}
	
	
	public static ImageButton getBrightnessButton( MainActivity context )
	{
		return context.brightnessButton;
	}

	
	public static ImageButton getRingerButton( MainActivity context )
	{
		return context.ringerButton;
	}

	
	public static ImageButton getVolumeButton( MainActivity context )
	{
		return context.volumeButton;
	}

	
	public static ToggleButton getSyncToggle( MainActivity context )
	{
		return context.syncToggle;
	}

	
	public static ImageButton getDeviceButton( MainActivity context )
	{
		return context.deviceButton;
	}

	
	public static ToggleButton getUsbTetherToggle( MainActivity context )
	{
		return context.usbTetherToggle;
	}

	
	public static ToggleButton getNetworkToggle( MainActivity context )
	{
		return context.networkToggle;
	}

	
	public static ToggleButton getBluetoothToggle( MainActivity context )
	{
		return context.bluetoothToggle;
	}

	
	public static ImageButton getAutoAnswerButton( MainActivity context )
	{
		return context.autoAnswerButton;
	}
}
