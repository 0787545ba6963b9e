/*
 * Offers power actions (reboot, shutdown, hot reboot, and recovery, bootloader or download mode)
 * as buttons that all share one click listener. runSystemAction turns an action index into a
 * prompt and a command from PrefsUtil.getCommands. It sends the command, with an exit appended, to
 * a SystemTask through AsyncTaskHelper. When the confirmation box is checked, the user must accept
 * a yes/no dialog first, and a progress dialog is shown. onNewIntent starts that dialog's
 * countdown and shows a message when the intent carries the task-error flag. onDone enables or
 * disables the action controls from AppState.controlsEnabled, and each gain of window focus starts
 * a RefreshTask.
 */
package au.com.lorsaro.droidsetfree;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;

import java.util.List;

import tree.ActivityHolder;
import tree.ActivityRestarter;
import tree.ApiLevel;
import tree.AppState;
import tree.AsyncTaskHelper;
import tree.BaseActivity;
import tree.DialogUtils;
import tree.HelpLinkMovementMethod;
import tree.LogHelper;
import tree.OnDoneListener;
import tree.PrefsUtil;
import tree.RefreshTask;
import tree.ScrollUtils;
import tree.SystemClickListener;
import tree.SystemTask;

public class SystemActivity extends BaseActivity implements OnDoneListener {

	public Button bootloaderButton;

	public Button cancelButton;

	public Button downloadButton;

	public Button helpButton;

	public Button hotRebootButton;

	public Button rebootButton;

	public Button recoveryButton;

	public Button shutdownButton;

	public static Button getBootloaderButton(SystemActivity aActivity) {
		return aActivity.bootloaderButton;
	}

	public static Button getCancelButton(SystemActivity aActivity) {
		return aActivity.cancelButton;
	}

	public static CheckBox getConfirmCheck(SystemActivity aActivity) {
		return aActivity.confirmCheck;
	}

	public static Context getContext(SystemActivity aActivity) {
		return aActivity.context;
	}

	public static Button getDownloadButton(SystemActivity aActivity) {
		return aActivity.downloadButton;
	}

	public static Button getHelpButton(SystemActivity aActivity) {
		return aActivity.helpButton;
	}

	public static Button getHotRebootButton(SystemActivity aActivity) {
		return aActivity.hotRebootButton;
	}

	public static Button getRebootButton(SystemActivity aActivity) {
		return aActivity.rebootButton;
	}

	public static Button getRecoveryButton(SystemActivity aActivity) {
		return aActivity.recoveryButton;
	}

	public static Button getShutdownButton(SystemActivity aActivity) {
		return aActivity.shutdownButton;
	}

	/**
	 * The list is read as prompt at element 0 and command at element 1; an empty list does
	 * nothing. Example: a command X is sent as "X && exit" followed by AppState.lineBreak.
	 */
	public static void runSystemAction(SystemActivity aActivity, int aActionIndex) {
		List<String> lActionInfo = PrefsUtil.getCommands(aActivity.context, aActionIndex);
		if (lActionInfo.size() > 0) {
			String lPrompt = lActionInfo.get(0);
			String lCommand = lActionInfo.get(1);
			String lCaption = aActivity.getString(R.string.label_confirmation);
			// A NullPointerException while building or sending the command is logged with the
			// caller location, and no command runs.
			try {
				// With "&&", exit runs only when the command succeeds. AppState.lineBreak is
				// appended to exit.
				String lExitCmd = lCommand + " && exit" + AppState.lineBreak;
				if (aActivity.confirmCheck.isChecked()) {
					// After yes, a progress dialog is stored in aActivity.dialog before the
					// command runs, so onNewIntent can start its countdown.
					DialogUtils.showYesNoDialog(aActivity, lCaption, HelpLinkMovementMethod.fromHtml(lPrompt), () -> {
						aActivity.dialog = DialogUtils.showProgressDialog(aActivity, null, null);
						aActivity.runCommand(lExitCmd);
					}, null);
				} else {
					// Without confirmation no progress dialog is created, so dialog keeps whatever
					// it held before.
					aActivity.runCommand(lExitCmd);
				}
			} catch (NullPointerException lExc) {
				LogHelper.logMessage("SystemActivity", LogHelper.getCallerLocation() + "NullPointerException: " + lExc.fillInStackTrace());
			}
		}
	}

	/**
	 * Shared singleton pointing at the live activity, set in onCreate and onConfigurationChanged
	 * and cleared on back and destroy.
	 */
	public final ActivityHolder activityController = ActivityHolder.getInstance();

	public Context context;

	/**
	 * Progress dialog from a confirmed action. It may be null when onNewIntent passes it to
	 * DialogUtils.startCountdown.
	 */
	public AlertDialog dialog;

	public View.OnClickListener clickListener;

	/**
	 * Whether actions need a yes/no prompt; its starting state comes from the code_confirm_system
	 * preference, default false.
	 */
	public CheckBox confirmCheck;

	public final ActivityRestarter configWatcher = new ActivityRestarter();

	public SystemActivity() {
		clickListener = new SystemClickListener(this);
	}

	@Override
	public void onBackPressed() {
		activityController.clear();
		AppState.currentScreen = null;
		finish();
	}

	@Override
	public void onConfigurationChanged(Configuration aConfig) {
		super.onConfigurationChanged(aConfig);
		activityController.activity = this;
		configWatcher.restartActivities(this);
	}

	@SuppressLint("NewApi")
	@Override
	public void onCreate(Bundle aSavedInstanceState) {
		super.onCreate(aSavedInstanceState);
		AppState.currentScreen = SystemActivity.class.getSimpleName();
		this.context = this;
		activityController.activity = this;
		setContentView(R.layout.activity_system);
		if (ApiLevel.isAboveApi10()) {
			setFinishOnTouchOutside(false);
		}
		ImageView lImage = (ImageView) findViewById(R.id.ivLogo);
		Drawable lDrawable = PrefsUtil.loadIcon(this, R.drawable.ic_power);
		PrefsUtil.enableTint(lDrawable);
		lImage.setImageDrawable(lDrawable);
		// Missing preference means actions run without a prompt.
		boolean lSetting = PrefsUtil.getBoolean(this, getString(R.string.code_confirm_system), false);
		confirmCheck = (CheckBox) findViewById(R.id.cbCustom);
		confirmCheck.setChecked(lSetting);
		confirmCheck.setText(getString(R.string.label_confirmation));
		bootloaderButton = (Button) findViewById(R.id.btnBootloaderMode);
		downloadButton = (Button) findViewById(R.id.btnDownloadMode);
		hotRebootButton = (Button) findViewById(R.id.btnHotReboot);
		rebootButton = (Button) findViewById(R.id.btnReboot);
		recoveryButton = (Button) findViewById(R.id.btnRecoveryMode);
		shutdownButton = (Button) findViewById(R.id.btnShutdown);
		bootloaderButton.setText(R.string.system_action_bootloader);
		downloadButton.setText(R.string.system_action_download);
		hotRebootButton.setText(R.string.system_action_hotboot);
		rebootButton.setText(R.string.system_action_reboot);
		recoveryButton.setText(R.string.system_action_recovery);
		shutdownButton.setText(R.string.system_action_shutdown);
		// Removes any text transformation, such as the all-caps style buttons often get, so the
		// labels show as written.
		bootloaderButton.setTransformationMethod(null);
		downloadButton.setTransformationMethod(null);
		hotRebootButton.setTransformationMethod(null);
		rebootButton.setTransformationMethod(null);
		recoveryButton.setTransformationMethod(null);
		shutdownButton.setTransformationMethod(null);
		cancelButton = (Button) findViewById(R.id.btnCancel);
		helpButton = (Button) findViewById(R.id.btnHelp);
		bootloaderButton.setOnClickListener(clickListener);
		downloadButton.setOnClickListener(clickListener);
		hotRebootButton.setOnClickListener(clickListener);
		rebootButton.setOnClickListener(clickListener);
		recoveryButton.setOnClickListener(clickListener);
		shutdownButton.setOnClickListener(clickListener);
		cancelButton.setOnClickListener(clickListener);
		helpButton.setOnClickListener(clickListener);
		// The check box shares the buttons' listener, so that listener must tell the views apart.
		confirmCheck.setOnClickListener(clickListener);
		ScrollUtils.setDialogScreenWidth(this);
	}

	@Override
	public void onDestroy() {
		// Shared state is cleared before super.onDestroy here, unlike ScreenTimeoutActivity, which
		// clears it after.
		activityController.clear();
		AppState.currentScreen = null;
		super.onDestroy();
	}

	@Override
	public void onNewIntent(Intent aIntent) {
		super.onNewIntent(aIntent);
		// Runs for every new intent, even when dialog is null.
		DialogUtils.startCountdown(dialog);
		// A missing extra counts as no error.
		boolean lTaskError = aIntent.getBooleanExtra(getString(R.string.code_task_error), false);
		if (lTaskError) {
			DialogUtils.showOkDialog(this, null, HelpLinkMovementMethod.fromHtml(getString(R.string.msg_unsupport_function)), () -> {
			});
		}
	}

	@Override
	public void onPause() {
		super.onPause();
	}

	@Override
	public void onResume() {
		super.onResume();
		if (AppState.restartPending == true) {
			AppState.restartPending = false;
			configWatcher.restartActivities(this);
		}
	}

	@Override
	public void onStop() {
		super.onStop();
	}

	@Override
	public void onWindowFocusChanged(boolean aHasFocus) {
		super.onWindowFocusChanged(aHasFocus);
		AppState.windowFocused = aHasFocus;
		// Each gain of focus starts a RefreshTask, so focus changing back and forth starts one per
		// gain.
		if (aHasFocus) {
			AsyncTaskHelper.executeTask(new RefreshTask(this));
		}
	}

	/**
	 * Applies the one flag to the check box and the six action buttons; cancel and help are left
	 * as they are.
	 */
	@Override
	public void onDone() {
		getConfirmCheck(this).setEnabled(AppState.controlsEnabled);
		getBootloaderButton(this).setEnabled(AppState.controlsEnabled);
		getDownloadButton(this).setEnabled(AppState.controlsEnabled);
		getHotRebootButton(this).setEnabled(AppState.controlsEnabled);
		getRebootButton(this).setEnabled(AppState.controlsEnabled);
		getRecoveryButton(this).setEnabled(AppState.controlsEnabled);
		getShutdownButton(this).setEnabled(AppState.controlsEnabled);
	}

	/**
	 * Hands the finished command string to a SystemTask run through AsyncTaskHelper.
	 */
	public final void runCommand(String aCommand) {
		AsyncTaskHelper.executeTask(new SystemTask(aCommand));
	}

}
