/*
 * Shows device information in an expandable list. The firmware, device and mobile network tasks
 * all receive the list and the shared groupTitles and childTitles maps, and the adapter is built
 * on those same maps. Group index 2 is the mobile network group, and above API 22 it is expanded
 * only once READ_PHONE_STATE is granted. The chosen group is stored under code_device_default,
 * where -1 means expand all and -2 means collapse all. When a task later returns through
 * onNewIntent, the stored expansion is applied. The static accessors give the listener classes
 * access to this activity's fields and methods.
 */
package au.com.lorsaro.droidsetfree;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.text.Spanned;
import android.util.SparseArray;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.ToggleButton;

import java.io.File;
import java.util.HashMap;

import tree.ActivityRestarter;
import tree.ActivityState;
import tree.ApiLevel;
import tree.AppState;
import tree.AsyncTaskHelper;
import tree.BaseCompatActivity;
import tree.DeviceClickListener;
import tree.FirmwareInfoTask;
import tree.DeviceInfoTask;
import tree.DeviceUtils;
import tree.DialogUtils;
import tree.EmptyDeviceRunnable;
import tree.GroupClickListener;
import tree.DeviceExpandableAdapter;
import tree.HelpLinkMovementMethod;
import tree.LogExportTask;
import tree.LogFiles;
import tree.MobileNetworkTask;
import tree.PermissionHelper;
import tree.PrefsHelper;
import tree.PrefsUtil;

public class DeviceActivity extends BaseCompatActivity {

	public Context context;
	public ImageButton helpButton;
	public ImageButton saveButton;
	public ToggleButton hintToggle;
	public TextView statusView;
	public ExpandableListView topicList;
	public AlertDialog dialog;
	
	/**
	 * Holds the singleton state object. Its activity field is set in onCreate and
	 * onConfigurationChanged and released in onBackPressed and onDestroy.
	 */
	public final ActivityState stateHolder = ActivityState.getInstance();
	public final ActivityRestarter configHandler = new ActivityRestarter();
	public final PermissionHelper permissionHelper = new PermissionHelper();

	/**
	 * Passed to checkPermissions with request code 1, which is the code onRequestPermissionsResult
	 * checks before reloading data.
	 */
	public final String[] phonePermissions = new String[] { Manifest.permission.READ_PHONE_STATE };

	/**
	 * The tasks and the adapter share these maps, so getGroupCount and applyGroupExpansion see
	 * however many groups have been added so far.
	 */
	public SparseArray<String> groupTitles = new SparseArray<>();
	public HashMap<String, SparseArray<String>> childTitles = new HashMap<>();

	public DeviceExpandableAdapter adapter;
	/**
	 * True when every group should be expanded. It is toggled from the menu and derived from the
	 * stored default in onNewIntent.
	 */
	public boolean expandAll = false;
	/**
	 * Holds a group index (0 to 2), or the sentinel -1 (expand all) or -2 (collapse all) after the
	 * expand/collapse menu item is used. onStop persists whichever value it holds.
	 */
	public int selectedGroup = 0;

	public View.OnClickListener clickListener = new DeviceClickListener(this);
	
	public ExpandableListView.OnGroupClickListener groupClickListener = new GroupClickListener(this);
		
	@Override
	public int getLayoutResId() {
		return(R.layout.activity_device);
	}	
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		context = this;

		stateHolder.activity = this;
		
		// Starts from the stored default, so a previous sentinel or group choice carries over
		// between launches.
		selectedGroup = PrefsHelper.getDeviceDefault(this);
		
		String activityName = getString(R.string.device);
		setActivityTitle(activityName);

		helpButton = (ImageButton) findViewById(R.id.ibHelp);
		saveButton = (ImageButton) findViewById(R.id.ibSave);
		hintToggle = (ToggleButton) findViewById(R.id.btnHint);
		hintToggle.setChecked(isHintEnabled());
		
		Drawable imgSave = PrefsUtil.loadIcon(this, R.drawable.ic_toolbar_save);
		Drawable imgFolder = PrefsUtil.loadIcon(this, R.drawable.ic_toolbar_folder);
		Drawable imgHelp = PrefsUtil.loadIcon(this, R.drawable.ic_toolbar_help);
		
		PrefsUtil.applyIcon(this, saveButton, imgSave);
		PrefsUtil.applyIcon(hintToggle, imgFolder);
		PrefsUtil.applyIcon(this, helpButton, imgHelp);
		
		// Tint toolbar icons
		PrefsUtil.enableTint(imgSave);
		PrefsUtil.enableTint(imgFolder);
		PrefsUtil.enableTint(imgHelp);

		statusView = (TextView) findViewById(R.id.tvStatus);
		// Hidden at first; updateStatusText shows it only while hints are enabled.
		statusView.setVisibility(View.GONE);
		
		adapter = new DeviceExpandableAdapter(this, groupTitles, childTitles);
		topicList = (ExpandableListView) findViewById(R.id.elvTopic);
		
		if(isHintEnabled()) {
			updateStatusText();
		}

		// Creates the progress dialog before any task starts, so loadTopics finds it non-null and
		// does not open a second one.
		ensureDialog();
		
		// Load list data
		if(topicList != null) {
			AsyncTaskHelper.executeTask(new FirmwareInfoTask(this, topicList, groupTitles, childTitles));
		}
		if(topicList != null) {
			AsyncTaskHelper.executeTask(new DeviceInfoTask(this, topicList, groupTitles, childTitles));
		}

		// Load mobile network data
		loadTopics();

		// Runs straight after the tasks are started, not after they finish; the dialog is handed
		// to DialogUtils.startCountdown.
		dismissDialog();
		
		hintToggle.setOnClickListener(clickListener);
		helpButton.setOnClickListener(clickListener);
		saveButton.setOnClickListener(clickListener);

		if(topicList != null) {
			topicList.setOnGroupClickListener(groupClickListener);
		}
	}
	
	/**
	 * Loads topic data
	 */
	public final void loadTopics() {
		// Does nothing without a list. Otherwise it shows a progress dialog if none exists and
		// starts the mobile network task. It is called again after a permission grant or a menu
		// choice.
		if(topicList != null) {
			if(dialog == null) {
				dialog = DialogUtils.showProgressDialog(context, null, null);
			}
			AsyncTaskHelper.executeTask(new MobileNetworkTask(this, topicList, groupTitles, childTitles));
		}
	}
	
	/**
	 * Returns whether hints should be shown
	 * @return boolean
	 */
	public final boolean isHintEnabled() {
		return PrefsUtil.getBoolean(this, getString(R.string.code_device_hint), false);
	}	
	
	@Override
	public void onBackPressed() {
		// Releases the shared state before finishing and then opens MainActivity in place of this
		// screen.
		stateHolder.releaseInstance();
		finish();
		startActivity(new Intent(this, MainActivity.class));
	}
	
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		
		// Reload superclass & subclass values
		stateHolder.activity = this;
		configHandler.restartActivities(this);
	}	
	
	@Override
	public void onPause() {
		super.onPause();
	}
	
	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);
		AppState.windowFocused = hasFocus;
	}

	@Override
	public void onDestroy() {
		stateHolder.releaseInstance();
		
		super.onDestroy();
	}
	
	@Override
	public void onStop() {
		// Persists the current group or sentinel so the next onCreate and onPrepareOptionsMenu
		// read it back.
		saveDefaultGroup(selectedGroup);

		super.onStop();
	}
	
	@Override
	public void onNewIntent(Intent intent) {
		
		super.onNewIntent(intent);
				
		// Acts only on intents that carry the task-finish extra. A save result refreshes the
		// status text, and a pending dialog is passed to the countdown instead of the expansion
		// logic running.
		boolean manageReturn = intent.getBooleanExtra(getString(R.string.code_task_finish), false);
		if(manageReturn) {
			boolean isBeingSaved = intent.getBooleanExtra(getString(R.string.code_device_task_save), false);
			if(isBeingSaved) {
				updateStatusText();
			}
			
			if(AppState.dialogPending) {
				AppState.dialogPending = false;
				if(dialog != null) {
					DialogUtils.startCountdown(dialog);
				}
			}
			else {
				// A missing preference reads as -1 (expand all). For example, a stored 1 gives
				// useDefault true and expandAll false, while a stored -2 gives useDefault false
				// and expandAll false, so every group collapses.
				int defaultGroup = PrefsUtil.getInt(this, getString(R.string.code_device_default), -1);
				boolean useDefault = defaultGroup != -1 && defaultGroup != -2;
				expandAll = defaultGroup == -1;
				
				if(useDefault) {
					if ((topicList != null)) {
						
						if(ApiLevel.isAboveApi22()) {
							// Group 2 needs the phone permission above API 22. Without it the
							// group is collapsed, because checkPermissions requests the permission
							// instead of granting it here.
							if(selectedGroup == 2) {		// Mobile network
								boolean hasPermission = permissionHelper.checkPermissions(this, this, 1, phonePermissions);
								if(hasPermission) {
									topicList.expandGroup(selectedGroup);
									topicList.setSelection(selectedGroup);
								}
								else {
									topicList.collapseGroup(selectedGroup);
								}
							}
							else {
								topicList.expandGroup(selectedGroup);
								topicList.setSelection(selectedGroup);						
							}
						}
						else {
							topicList.expandGroup(selectedGroup);
							topicList.setSelection(selectedGroup);
						}
					}
				}
				else if(AppState.deviceLoaded && AppState.deviceInfoReady && AppState.mobileLoaded) {
					AppState.deviceLoaded = false;
					AppState.deviceInfoReady = false;
					AppState.mobileLoaded = false;
					applyGroupExpansion();
				}
				else {
					applyGroupExpansion();
				}
			}
		}
	}
	
	/**
	 * Expands or collapses all list groups as necessary
	 */
	public final void applyGroupExpansion() {

		// Does nothing without a list. Each group is collapsed when expandAll is false; when it is
		// true, each group is expanded, except that above API 22 group 2 is collapsed unless the
		// phone permission is held.
		if (topicList != null) {
			
			int groupCount = 0;

			if ((adapter != null) && (adapter.groupTitles != null)) {
				groupCount = adapter.groupTitles.size();
			}

			for (int i = 0; i < groupCount; i++) {
				if (expandAll) {
					if(ApiLevel.isAboveApi22()) {
						if(i == 2) {
							boolean hasPermission = permissionHelper.checkPermissions(this, context, 1, phonePermissions);
							if(hasPermission) {
								topicList.expandGroup(i);
								// Selects selectedGroup, which may be a sentinel such as -1, after
								// each expanded group.
								topicList.setSelectedGroup(selectedGroup);
							}
							else {
								topicList.collapseGroup(i);
							}
						}
						else {
							topicList.expandGroup(i);
							topicList.setSelectedGroup(selectedGroup);
						}
					}
					else {
						topicList.expandGroup(i);
						topicList.setSelectedGroup(selectedGroup);
					}
				} else {
					topicList.collapseGroup(i);
				}
			}
		}
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {

		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		
		// counter grows only on a granted result, so it reaches the array length only when every
		// result is granted. For example, [granted, granted] loads on the second result, while
		// [denied, granted] never loads. Each denied result replaces any showing dialog with the
		// denial message.
		if(grantResults.length > 0) {
			
			String contentText;
			int counter = 1;
			
			// Iterate grant results
			for (int grantResult : grantResults) {
				
				// Permission granted
				if (grantResult == PackageManager.PERMISSION_GRANTED) {
					
					// Load data once all permissions are granted
					if(counter == grantResults.length) {
						if(requestCode == 1) {
							int result = ContextCompat.checkSelfPermission(this, Manifest.permission.READ_PHONE_STATE);
							if (result == PackageManager.PERMISSION_GRANTED) {

								// Populate mobile network data
								if(selectedGroup == 2) {
									// Loads only when the network group is the selected one, which
									// the network menu item sets before it asks for the
									// permission.
									loadTopics();
								}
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
						// The denial dialog is shown only when perm_msg contains a format
						// specifier for the permission description.
						if(ApiLevel.containsFormatSpecifier(contentText)) {
							String title = getString(R.string.perm_deny);
							Spanned html = HelpLinkMovementMethod.fromHtml(String.format(contentText, errorText));
							if((dialog != null) && (dialog.isShowing())) {
								dialog.dismiss();
							}
							dialog = DialogUtils.showOkDialog(this, title, html, new EmptyDeviceRunnable(this));
						}
					}
				}
			}
		}
	}	
	
	@Override
	public void onResume() {
		super.onResume();
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {

		super.onCreateOptionsMenu(menu);

		// Inflate the menu; this adds items to the action bar if it is present.
		MenuInflater inflater = getMenuInflater();
		inflater.inflate(R.menu.menu_device, menu);
		
		return true;
	}

	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		
		super.onPrepareOptionsMenu(menu);

		// Clear selected menu items
		for (int i = 0; i < menu.size(); i++) {
			MenuItem item = menu.getItem(i);
			item.setChecked(false);
		}
		
		// Find current selection
		int selection = PrefsHelper.getDeviceDefault(this);
		// Adds one because menu item 0 is the expand/collapse item. A stored 1 checks item 2,
		// while a stored -1 or -2 leaves every item unchecked.
		selection += 1;
		if (selection > 0) {
			MenuItem item = menu.getItem(selection);
			item.setChecked(true);
		}

		MenuItem item = menu.getItem(0);
		updateExpandIcon(item);
		
		return true;
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		int id = item.getItemId();

		switch (id) {
			case R.id.group_menu_device:
				selectGroup(item, 0);
				break;			
			case R.id.group_menu_firmware:
				selectGroup(item, 1);
				break;
			case R.id.group_menu_network:
				// Set before the permission check so that a later grant in
				// onRequestPermissionsResult sees group 2 and loads the data. If the permission is
				// not granted yet, the menu item is not checked and the preference is left
				// unchanged.
				selectedGroup = 2;
				
				if(ApiLevel.isAboveApi22()) {
					boolean hasPermission = permissionHelper.checkPermissions(this, context, 1, phonePermissions);
					if(hasPermission) {

						// Populate mobile network data
						loadTopics();
						
						selectGroup(item, selectedGroup);
					}
				}
				else {
					// Populate mobile network data
					loadTopics();
					
					selectGroup(item, selectedGroup);
				}
				break;
			case R.id.menu_expand_collapse:
				// Flips the mode, then redraws the icon and the groups. The sentinel is stored in
				// place of a group index.
				expandAll = !expandAll;
				updateExpandIcon(item);
				applyGroupExpansion();
				
				// save group index
				if(expandAll) {
					selectedGroup = -1;
				}
				else {
					selectedGroup = -2;
				}
				
				saveDefaultGroup(selectedGroup);
				
				break;
		}

		return super.onOptionsItemSelected(item);
	}
	
	/**
	 * Updates menu icon and title
	 * @param item
	 */
	public final void updateExpandIcon(MenuItem item) {
		Drawable icon = null;
		String desc = "";
		if(expandAll) {
			desc = getString(R.string.label_collapse_all);
			icon = PrefsUtil.loadIcon(this, R.drawable.ic_toolbar_collapse);
		}
		else {
			desc = getString(R.string.label_expand_all);
			icon = PrefsUtil.loadIcon(this, R.drawable.ic_toolbar_expand);
		}
		
		// Tint menu icons
		int theme = PrefsUtil.getInt(this, getString(R.string.code_pref_theme), 0);
		switch(theme) {
			case 0:
			case 2:
				PrefsUtil.tintDrawable(icon, 255f, 255f, 255f);
				break;
			case 1:
				PrefsUtil.tintDrawable(icon, 0f, 0f, 0f);
				break;
		}
		
		item.setIcon(icon);		
		item.setTitle(desc);
	}	
	
	/**
	 * Selects a group
	 * @param groupIndex
	 */
	public final void selectGroup(MenuItem item, int groupIndex) {
		// Persists the index first, then collapses every expanded group so that only the chosen
		// group stays open and scrolled into view.
		item.setChecked(true);
		PrefsUtil.putInt(this, getString(R.string.code_device_default), groupIndex);
		selectedGroup = groupIndex;
		
		if (topicList != null) {
			int groupCount = getGroupCount();
			
			// Collapse all groups in list
			for (int i = 0; i < groupCount; i++) {
				if (topicList.isGroupExpanded(i)) {
					topicList.collapseGroup(i);
				}
			}
			topicList.expandGroup(groupIndex);
			topicList.setSelection(groupIndex);
		}
	}
	
	public final void dismissDialog() {
		if(dialog != null) {
			DialogUtils.startCountdown(dialog);
		}
	}

	public final void ensureDialog() {
		if(dialog == null) {
			dialog = DialogUtils.showProgressDialog(context, null, null);
		}
	}

	public final void startDeviceExport() {
		AsyncTaskHelper.executeTask(new LogExportTask(this));
	}
	
	/**
	 * Deletes the files of the device save folder and the folder itself
	 */
	public final void clearSaveDirectory() {

		// Deletes only plain files in the device folder and then the folder itself. A subfolder
		// would be kept, and File.delete does not remove a non-empty directory.
		File[] externalDirectories = LogFiles.getExternalFilesDirs(this);
		
		if(externalDirectories != null) {
			if(externalDirectories[0].length() > 0) {
				File source = new File(externalDirectories[0].toString() + "/" + LogFiles.getDeviceFolderName());
				if(source.length() > 0) {
					if(source.canWrite()) {	
						boolean isWriteable = LogFiles.isExternalStorageMounted();
						if(isWriteable && source.exists() && source.canWrite()) {
							
							if(source.isDirectory()) {
								File[] children = source.listFiles();
								if(children != null) {
									for (File f : children) {
										if((f != null) && (!f.isDirectory())) {
											f.delete();
										}
									}
								}
								source.delete();
							}
						}
					}
				}
			}
		}
	}	
		
	/**
	 * Returns number of list groups
	 * @return int
	 */
	public final int getGroupCount() {
		int groupCount = 0;
		if (adapter != null) {
			if (adapter.groupTitles != null) {
				groupCount = adapter.groupTitles.size();
			}
		}
		return groupCount;
	}
	
	public final File getSaveDirectory() {
		File externalStorageDirectory = null;
		// Returns null when no external directories are reported or storage is not mounted;
		// otherwise it returns the first directory.
		File[] externalDirectories = LogFiles.getExternalFilesDirs(this);
		
		if(externalDirectories != null) {
			if(DeviceUtils.isExternalStorageMounted()) {
				externalStorageDirectory = new File(externalDirectories[0].toString());
			}
		}
		return externalStorageDirectory;
	}	

	/**
	 * Updates the status text field
	 */
	public final void updateStatusText() {

		String filePath = "";

		if(getSaveDirectory() != null) {
			// Builds the folder path that the status text shows, or a not-available label when
			// there is no save directory.
			filePath = getSaveDirectory().toString() + "/" + LogFiles.getDeviceFolderName();
		}
		else {
			filePath = getString(R.string.label_not_available);
		}

		String start = getString(R.string.h_save);
		// h_save is a format string that receives the path wrapped in bold before it is turned
		// into HTML.
		String formatted = String.format(start, HelpLinkMovementMethod.wrapBold(context, filePath, true));

		int visibility = View.VISIBLE;
		if(!isHintEnabled()) {
			visibility = View.GONE;
		}

		statusView.setVisibility(visibility);
		statusView.setText(HelpLinkMovementMethod.fromHtml(formatted));
	}

	public final void saveDefaultGroup(int groupIndex) {
		PrefsUtil.putInt(this, getString(R.string.code_device_default), groupIndex);
	}

	// Accessors
	
	public static Context getActivityContext(DeviceActivity activity) {
		return activity.context;
	}
	public static ImageButton getHelpButton(DeviceActivity activity) {
		return activity.helpButton;
	}

	public static ImageButton getSaveButton(DeviceActivity activity) {
		return activity.saveButton;
	}

	public static ExpandableListView getTopicList(DeviceActivity activity) {
		return activity.topicList;
	}

	/**
	 * Returns the value it was given, so callers can assign and test in one expression.
	 */
	public static boolean setExpandAll(DeviceActivity activity, boolean expandAll) {
		activity.expandAll = expandAll;
		return expandAll;
	}

	public static void triggerLoadTopics(DeviceActivity activity) {
		activity.loadTopics();
	}

	public static void triggerClearSaveDirectory(DeviceActivity activity) {
		activity.clearSaveDirectory();
	}

	public static ToggleButton getHintToggle(DeviceActivity activity) {
		return activity.hintToggle;
	}

	public static void triggerDeviceExport(DeviceActivity activity) {
		activity.startDeviceExport();
	}

	public static void refreshStatus(DeviceActivity activity) {
		activity.updateStatusText();
	}

	public static int getSelectedGroup(DeviceActivity activity) {
		return activity.selectedGroup;
	}

	public static int setSelectedGroup(DeviceActivity activity, int group) {
		activity.selectedGroup = group;
		return group;
	}

	public static void persistDefaultGroup(DeviceActivity activity, int group) {
		PrefsUtil.putInt(activity, activity.getString(R.string.code_device_default), group);
	}

	/**
	 * Acts only with a list, above API 22 and for group 2, and only once the phone permission is
	 * held; in every other case it does nothing.
	 */
	public static void expandPermittedGroup(DeviceActivity activity, int group) {
		if ((activity.topicList != null) && ApiLevel.isAboveApi22()) {
			if (group == 2) {
				boolean hasPermission = activity.permissionHelper.checkPermissions(activity, activity.context, 1, activity.phonePermissions);
				if(hasPermission) {
					activity.loadTopics();
					activity.topicList.expandGroup(group);
					activity.topicList.setSelection(group);
				}
			}
		}
	}
}
