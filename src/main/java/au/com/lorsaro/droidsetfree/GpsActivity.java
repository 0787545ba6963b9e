/*
 * Runs a dialog-style screen that chooses whether to remember the automatic GPS choice and which
 * location method to use. The spinner shows a placeholder at position 0 and methods at positions 1
 * to 3. AppState keeps the baseline values (originalMethod, rememberChoice) next to the current
 * ones (savedMethod, gpsAutoChoice). hasPendingChanges compares the two sets, and the result
 * decides whether the OK button is enabled and whether leaving asks before discarding.
 * saveAndFinish writes the preferences, may start GpsRootTask, and then resets the static values
 * so the next opening starts again from the preferences. The location options need root and an API
 * level above 16.
 */
package au.com.lorsaro.droidsetfree;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.Context;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.text.Spanned;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import au.com.lorsaro.droidsetfree.widget.CustomSpinner;

import java.util.ArrayList;
import java.util.List;

import tree.ActivityHolder;
import tree.ActivityRestarter;
import tree.ApiLevel;
import tree.AppState;
import tree.AsyncTaskHelper;
import tree.BaseActivity;
import tree.DialogUtils;
import tree.GpsClickListener;
import tree.GpsFinishRunnable;
import tree.GpsIdleRunnable;
import tree.GpsItemSelectListener;
import tree.GpsLongClickListener;
import tree.GpsRootTask;
import tree.GpsUtils;
import tree.HelpLinkMovementMethod;
import tree.OnDoneListener;
import tree.PermissionHelper;
import tree.PrefsUtil;
import tree.RefreshTask;
import tree.ScrollUtils;
import tree.WrappingSpinnerAdapter;
import tree.TextHelper;

public class GpsActivity extends BaseActivity implements OnDoneListener {
		
	public Context context;

	public TextView modeText;
	public TextView gpsActivationText;
	public CheckBox rememberCheck;
	public CustomSpinner methodSpinner;
	public Button cancelButton;
	public Button helpButton;
	public Button okButton;
	public ImageView logoView;
	
	public AlertDialog dialog;
	
	/**
	 * Holds the singleton that points at this screen. It is set in onCreate and
	 * onConfigurationChanged and cleared on destroy or back.
	 */
	public final ActivityHolder stateHolder = ActivityHolder.getInstance();
	public final ActivityRestarter configHandler = new ActivityRestarter();
	public final PermissionHelper permissionHelper = new PermissionHelper();
	/**
	 * Asked for with request code 1; once every result is granted, onRequestPermissionsResult
	 * saves and finishes.
	 */
	public final String[] locationPermissions = new String[] { Manifest.permission.ACCESS_FINE_LOCATION };
	
	public View.OnClickListener clickListener = new GpsClickListener(this);
	public View.OnLongClickListener longClickListener = new GpsLongClickListener(this); 
	public AdapterView.OnItemSelectedListener itemSelectedListener = new GpsItemSelectListener(this); 
	
	@SuppressLint("NewApi")
	@Override
	public void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		
		// Records this screen as the current one; onDestroy and onBackPressed set it back to null.
		AppState.currentScreen = GpsActivity.class.getSimpleName();
		
		context = this;

		stateHolder.activity = this;

		setContentView(R.layout.activity_gps);
		
		if (ApiLevel.isAboveApi10()) {
			// Touching outside the dialog does not finish the screen, so leaving always goes
			// through the back or cancel paths.
			setFinishOnTouchOutside(false);
		}

		this.logoView = (ImageView) findViewById(R.id.ivLogo);

		// Load drawable
		Drawable iconGps = PrefsUtil.loadIcon(this, R.drawable.ic_gps);

		// Tint icon
		PrefsUtil.enableTint(iconGps);
		
		this.logoView.setImageDrawable(iconGps);
		
		this.gpsActivationText = (TextView) findViewById(R.id.tvGpsActivation);
		
		// The label describes the opposite of the present GPS state: disable when it is on, enable
		// when it is off.
		String label = GpsUtils.isGpsEnabled(this) ? getString(R.string.gps_action_disable_auto) : getString(R.string.gps_action_enable_auto);
		this.gpsActivationText.setText(label);

		this.rememberCheck = (CheckBox) findViewById(R.id.cbCustom);
		this.rememberCheck.setText(getString(R.string.label_remember_choice));
		
		this.modeText = (TextView) findViewById(R.id.tvGpsMode);

		this.methodSpinner = (CustomSpinner) findViewById(R.id.spLocationMethod);
		// The order sets the positions: 0 is the placeholder and 1 to 3 are methods. saveAndFinish
		// starts the GPS task only for positions 1 to 3.
		List<String> methodNames = new ArrayList<>();
		methodNames.add(getString(R.string.label_please_select));
		methodNames.add(getString(R.string.gps_method_high));
		methodNames.add(getString(R.string.gps_method_saving));
		methodNames.add(getString(R.string.gps_method_low));
		WrappingSpinnerAdapter adapter = TextHelper.createDropDownAdapter(this, R.layout.custom_spinner_item, methodNames, R.layout.custom_spinner_dropdown_item);
		methodSpinner.setAdapter(adapter);
		// After a reset savedMethod is -1; refreshControls below then applies the real selection.
		methodSpinner.setSelection(AppState.savedMethod);
		
		this.cancelButton = (Button) findViewById(R.id.btnCancel);
		this.helpButton = (Button) findViewById(R.id.btnHelp);
		this.okButton = (Button) findViewById(R.id.btnOK);
		
		this.cancelButton.setOnClickListener(clickListener);
		this.helpButton.setOnClickListener(clickListener);
		this.okButton.setOnClickListener(clickListener);
		if(isLocationSupported()) {
			this.rememberCheck.setOnClickListener(clickListener);
		}
		this.logoView.setOnLongClickListener(longClickListener);
		this.methodSpinner.setOnItemSelectedListener(itemSelectedListener);
		
		refreshControls();
		
		// With nothing pending, the selection just loaded becomes both baseline and current. For
		// example, a stored method 2 sets originalMethod and savedMethod to 2 and disables OK.
		// After a recreation with pending edits, the static values are kept.
		if(!hasPendingChanges()) {
			AppState.originalMethod = methodSpinner.getSelectedItemPosition();
			AppState.savedMethod = AppState.originalMethod;
			if(isLocationSupported()) {
				AppState.rememberChoice = rememberCheck.isChecked();
				AppState.gpsAutoChoice = AppState.rememberChoice;
			}
			enableOk(false);
		}
		
		ScrollUtils.setDialogScreenWidth(this);
	}
	
	/**
	 * Loads preference data & updates controls
	 */
	public final void refreshControls() {

		// With pending edits, the controls are restored from the static values; otherwise they are
		// read from the preferences.
		boolean hasPendingChanges = hasPendingChanges();

		if(hasPendingChanges) {
			rememberCheck.setChecked(AppState.gpsAutoChoice);
			methodSpinner.setSelection(AppState.savedMethod);
		}
		else {
			boolean autoGps = isLocationSupported() && PrefsUtil.getBoolean(GpsActivity.this, getString(R.string.code_gps_choice), false);
			rememberCheck.setChecked(autoGps);
			methodSpinner.setSelection(getSavedMethod());
		}
		
		// Activate CheckBox controls
		boolean enabled = isLocationSupported();

		PrefsUtil.setTextEnabled(this, gpsActivationText, enabled);
		rememberCheck.setEnabled(enabled);
		
		PrefsUtil.setTextEnabled(this, modeText, enabled);
		methodSpinner.setEnabled(enabled);
		
		// Enable OK button for pending changes
		if(hasPendingChanges()) {
			// OK is enabled only when something changed and root is available.
			enabled = true && AppState.rooted;
		}
		else {
			enabled = false;
		}
		
		okButton.setEnabled(enabled);
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		
		stateHolder.activity = this;
		configHandler.restartActivities(this);
	}
	
	@Override
	public void onPause() {
		super.onPause();
		
		// Close any open dialog
		if(dialog != null) {
			// Nulled after dismissal so that later code does not act on a closed dialog.
			dialog.dismiss();
			dialog = null;
		}
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		
		stateHolder.clear();
		AppState.currentScreen = null;
	}

	@Override
	public void onBackPressed() {
		stateHolder.clear();
		
		AppState.currentScreen = null;

		// The state is cleared before the prompt, so with pending changes the screen stays open
		// behind the confirmation dialog.
		confirmDiscard();
	}
	
	/**
	 * Asks to discard pending changes, otherwise resets data & finishes
	 */
	public final void confirmDiscard() {
		if(hasPendingChanges()) {
			// Yes runs GpsFinishRunnable; no has no action.
			dialog = DialogUtils.showYesNoDialog(context, context.getString(R.string.label_confirmation), HelpLinkMovementMethod.fromHtml(context.getString(R.string.label_prompt_discard)), new GpsFinishRunnable(this), null);
		}
		else {
			// With nothing to discard, the static values are reset before finishing so the next
			// opening reads the preferences.
			resetPreferences();
			this.finish();
		}
	}

	
	@Override
	public void onResume() {
		super.onResume();
		
		// Consumes the flag once, so a requested restart happens on a single resume only.
		if(AppState.restartPending) {
			AppState.restartPending = false;
			configHandler.restartActivities(this);
		}	
	}
	
	@Override
	public void onSaveInstanceState(Bundle outState) {
		
		// Save settings
		if(isLocationSupported()) {
			// These keys are read back in onRestoreInstanceState; the remember flag is stored only
			// when location options are supported.
			outState.putBoolean("field1", AppState.gpsAutoChoice);
		}
		outState.putInt("field2", AppState.savedMethod);
		
		super.onSaveInstanceState(outState);
	}
	
	@Override
	public void onRestoreInstanceState(Bundle savedInstanceState) {
		
		super.onRestoreInstanceState(savedInstanceState);
		
		if (savedInstanceState != null) {
			if(isLocationSupported()) {
				rememberCheck.setChecked(savedInstanceState.getBoolean("field1"));
			}
			// Restores the method into the static value first, so refreshControls and enableOk
			// compare it with the baseline.
			AppState.savedMethod = savedInstanceState.getInt("field2");
			
			refreshControls();
			
			enableOk(hasPendingChanges());
		}
	}	
	
	@Override
	public void onStop() {
		super.onStop();
	}
	
	/**
	 * Returns whether the current selections differ from the original ones
	 */
	public final boolean hasPendingChanges() {
		
		boolean changesFound = false;
		
		if(isLocationSupported()) {
			// Example: rememberChoice false with gpsAutoChoice true counts as a change, and so
			// does originalMethod 1 with savedMethod 3. Without location support, only the method
			// is compared.
			changesFound = AppState.rememberChoice != AppState.gpsAutoChoice;
		}
	
		changesFound = changesFound || AppState.originalMethod != AppState.savedMethod;
	
		return changesFound;
	}
	
	/**
	 * Removes static data
	 */
	public final void resetPreferences() {
		// Reset stored data
		AppState.originalMethod = -1;
		// Baseline and current are both set to -1, so hasPendingChanges is false right after a
		// reset.
		AppState.savedMethod = -1;
		AppState.rememberChoice = false;
		AppState.gpsAutoChoice = false;		
	}
	
	/**
	 * Returns whether the location options are supported
	 */
	public final boolean isLocationSupported() {
		
		// Requires both root and an API level above 16.
		return AppState.rooted && ApiLevel.isAboveApi16();
	}
	
	/**
	 * Retrieves saved location method
	 */
	public final int getSavedMethod() {
		return PrefsUtil.getInt(this, getString(R.string.code_gps_method), 0);
	}

	/**
	 * Sets OK button enabled state
	 * @param enabled
	 */
	public final void enableOk(boolean enabled) {
		if(okButton != null) {
			okButton.setEnabled(enabled);
		}
	}	
	
	/**
	 * Saves the selections & finishes
	 */
	public final void saveAndFinish() {
	
		// Save choice state
		int rememberChecked = rememberCheck.isChecked() ? 1 : 0;
		PrefsUtil.putInt(this, getString(R.string.code_gps_auto), rememberChecked);
		
		// Save spinner selection
		int methodIndex = methodSpinner.getSelectedItemPosition();
		PrefsUtil.putInt(this, getString(R.string.code_gps_method), methodIndex);
		
		// Start the GPS task for a valid method selection
		if(AppState.rooted && ApiLevel.isAboveApi16() && AppState.gpsAutoChoice) {
			
			if((AppState.savedMethod > 0) && (AppState.savedMethod < 4)) {
			
				// Reads back the method just written. gpsEnabled is true only for a valid method
				// while GPS is currently on; for example, method 2 with GPS on passes true.
				boolean gpsMethodEnabled = (getSavedMethod() > 0) && (getSavedMethod() < 4);
				boolean gpsEnabled = gpsMethodEnabled ? (gpsMethodEnabled && GpsUtils.isGpsEnabled(this)) : false;
				
				AsyncTaskHelper.executeTask(new GpsRootTask(this, gpsEnabled));
			}
		}
		
		// Remove static data
		resetPreferences();

		this.finish();
	}
	
	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		
		if(grantResults.length > 0) {
			
			String contentText;
			// counter reaches the array length only when every result is granted; only then is
			// request code 1 saved and finished. Each denial shows a dialog whose OK runs
			// GpsIdleRunnable.
			int counter = 1;
			
			// Iterate grant results
			for (int grantResult : grantResults) {
				
				// Permission granted
				if (grantResult == PackageManager.PERMISSION_GRANTED) {
					
					// Save once all permissions are granted
					if(counter == grantResults.length) {
						if(requestCode == 1) {
							int result = ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION);
							if (result == PackageManager.PERMISSION_GRANTED) {
								saveAndFinish();
							}
						}
					}
					counter++;
				}
				// Permission denied
				else {
					String errorText = PermissionHelper.describePermissions(this, permissions);
					if(errorText.length() > 0) {
						contentText = getString(R.string.perm_msg);
						if(ApiLevel.containsFormatSpecifier(contentText)) {
							String title = getString(R.string.perm_deny);
							Spanned html = HelpLinkMovementMethod.fromHtml(String.format(contentText, errorText));
							if((dialog != null) && (dialog.isShowing())) {
								dialog.dismiss();
							}
							dialog = DialogUtils.showOkDialog(this, title, html, new GpsIdleRunnable(this));
						}
					}
				}
			}
		}
	}	
	
	@Override
	public void onDone() {
		// Called when a task reports completion, so the controls reflect the latest state.
		refreshControls();
	}
	
	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		
		super.onWindowFocusChanged(hasFocus);
		
		AppState.windowFocused = hasFocus;
		
		// Refresh GPS state info on window focus
		if(hasFocus) {
			// Each time the window regains focus, a RefreshTask updates the GPS state information.
			AsyncTaskHelper.executeTask(new RefreshTask(this));
		}
	}
	
	// Accessors	
	public static void triggerResetPreferences(GpsActivity activity) {
		activity.resetPreferences();
	}
	
	public static void triggerSaveAndFinish(GpsActivity activity) {
		activity.saveAndFinish();
	}
	
	public static void setOkEnabled(GpsActivity activity, boolean enabled) {
		Button okButton = activity.okButton;
		if(okButton != null) {
			okButton.setEnabled(enabled);
		}
	}
	
	public static void triggerDiscardCheck(GpsActivity activity) {
		activity.confirmDiscard();
	}	

	public static Button getCancelButton(GpsActivity activity) {
		return activity.cancelButton;
	}
	
	public static Button getHelpButton(GpsActivity activity) {
		return activity.helpButton;
	}

	public static Button getOkButton(GpsActivity activity) {
		return activity.okButton;
	}

	public static Context getActivityContext(GpsActivity activity) {
		return activity.context;
	}

	public static void saveRememberChoice(GpsActivity activity) {

		if(activity.isLocationSupported()) {
			boolean checked = activity.rememberCheck.isChecked();
			// Written as a boolean under code_gps_choice, which is the key refreshControls reads
			// when nothing is pending.
			PrefsUtil.putBoolean(activity, activity.getString(R.string.code_gps_choice), checked);
		}
	}

	public static PermissionHelper getPermissionHelper(GpsActivity activity) {
		return activity.permissionHelper;
	}

	public static String[] getLocationPermissions(GpsActivity activity) {
		return activity.locationPermissions;
	}

	public static CustomSpinner getMethodSpinner(GpsActivity activity) {
		return activity.methodSpinner;
	}

	public static CheckBox getRememberCheck(GpsActivity activity) {
		return activity.rememberCheck;
	}

	public static int readSavedMethod(GpsActivity activity) {
		return activity.getSavedMethod();
	}

	public static boolean checkPendingChanges(GpsActivity activity) {
		return activity.hasPendingChanges();
	}
	public static ImageView getLogoView(GpsActivity activity) {
		return activity.logoView;
	}
}
