/*
 * Shows a dialog-style list of two settings entries and, through the click listener built in the
 * constructor, leaves for the chosen target. Both static helpers finish this activity first, then
 * act by list position: one starts an app screen, the other opens a system settings page.
 * pendingSetting is read from the launching intent on each resume unless a restart is pending. The
 * ActivityTracker singleton is attached on create and configuration change and released on back
 * and stop.
 */
package au.com.lorsaro.droidsetfree;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import java.util.ArrayList;

import tree.ActivityRestarter;
import tree.ActivityTracker;
import tree.ApiLevel;
import tree.AppState;
import tree.BaseActivity;
import tree.ScrollUtils;
import tree.SettingItemClickListener;
import tree.SettingsIntents;

public class SettingActivity extends BaseActivity {
	public ListView list;
	/**
	 * Value of the code_intent_extra_setting intent extra, or -1 when that extra is absent.
	 */
	public int pendingSetting;

	public SettingActivity() {
		pendingSetting = -1;

		itemClickListener = new SettingItemClickListener(this);
	}

	@SuppressLint("NewApi")
	public AdapterView.OnItemClickListener itemClickListener;
	public final ActivityTracker settingController = ActivityTracker.getInstance();
	public final ActivityRestarter configWatcher = new ActivityRestarter();

	public static int getPendingSetting(SettingActivity aActivity) {
		return aActivity.pendingSetting;
	}

	/**
	 * Only positions 1 and 3 map to a screen; any other position just finishes with nothing
	 * started.
	 */
	public static void openSettingScreen(SettingActivity aActivity, int aPosition) {
		aActivity.finish();
		Intent lCmdIntent = null;
		if (aPosition == 1) {
			lCmdIntent = new Intent(aActivity, GpsActivity.class);
		} else if (aPosition == 3) {
			lCmdIntent = new Intent(aActivity, AutoSyncActivity.class);
		}
		if (lCmdIntent != null) {
			// Starts the chosen screen as a new task.
			lCmdIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			aActivity.startActivity(lCmdIntent);
		}
	}

	/**
	 * Same position mapping as openSettingScreen, but opens system settings pages instead of app
	 * screens.
	 */
	public static void runSettingAction(SettingActivity aActivity, int aPosition) {
		aActivity.finish();
		if (aPosition == 1) {
			SettingsIntents.openLocationSettings(aActivity);
		} else if (aPosition == 3) {
			SettingsIntents.openSyncSettings(aActivity);
		}
	}

	@Override
	public void onBackPressed() {
		settingController.releaseInstance();
		finish();
	}

	@Override
	public void onConfigurationChanged(Configuration aConfig) {
		super.onConfigurationChanged(aConfig);
		settingController.attachActivity(this);
		configWatcher.restartActivities(this);
	}

	@SuppressLint("NewApi")
	@Override
	public void onCreate(Bundle aSavedInstanceState) {
		super.onCreate(aSavedInstanceState);
		settingController.attachActivity(this);
		setContentView(R.layout.activity_setting);
		if (ApiLevel.isAboveApi10()) {
			setFinishOnTouchOutside(false);
		}
		list = (ListView) findViewById(R.id.lvFunctions);
		list.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
		ArrayList<String> lItems = new ArrayList<String>();
		lItems.add(getString(R.string.label_open_setting_1));
		lItems.add(getString(R.string.label_open_setting_2));
		ArrayAdapter<String> lAdapter = new ArrayAdapter<String>(this, R.layout.custom_listview_item, lItems);
		list.setAdapter(lAdapter);
		list.setOnItemClickListener(itemClickListener);
		ScrollUtils.setDialogScreenWidth(this);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	@Override
	public void onPause() {
		super.onPause();
	}

	@Override
	public void onResume() {
		super.onResume();
		// The flag is cleared first so the restart runs once, and the intent extra is not read on
		// that pass.
		if (AppState.restartPending == true) {
			AppState.restartPending = false;
			configWatcher.restartActivities(this);
		} else {
			pendingSetting = getIntent().getIntExtra(getString(R.string.code_intent_extra_setting), -1);
		}
	}

	@Override
	public void onStop() {
		super.onStop();
		settingController.releaseInstance();
	}

}
