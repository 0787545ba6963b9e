/*
 * Lets the user pick a screen-off timeout from a radio list, writes the choice to the system
 * setting and to preferences, then closes. onCreate finds the views, attaches the listeners built
 * in the constructor, and builds the option labels. It then either reapplies a pending choice or
 * loads the live system value into the group. AppState.savedSelection and pendingSelection hold
 * the checked radio index at entry and now. When they differ the user has changed something, which
 * drives the discard prompt and the OK button state. applyTimeout is the one path that commits a
 * value, and static helpers taking the activity as an argument expose its fields and steps to
 * other classes.
 */
package au.com.lorsaro.droidsetfree;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.Configuration;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.ScrollView;

import tree.ActivityHolder;
import tree.ActivityRestarter;
import tree.ApiLevel;
import tree.AppState;
import tree.AsyncTaskHelper;
import tree.BaseActivity;
import tree.DialogUtils;
import tree.FinishActivityTask;
import tree.HelpLinkMovementMethod;
import tree.OnDoneListener;
import tree.PrefsUtil;
import tree.ScreenSettings;
import tree.ScreenTimeoutClickListener;
import tree.ScreenTimeoutLongClickListener;
import tree.ScreenTimeoutRadioListener;
import tree.ScrollUtils;
import tree.TextHelper;
import tree.TimeoutChangedEvent;

public class ScreenTimeoutActivity extends BaseActivity implements OnDoneListener {

	public Button cancelButton;

	public Button helpButton;

	public Button okButton;

	/**
	 * Static route to clearTimeout, which resets both AppState indexes to -1 so no change is
	 * reported.
	 */
	public static void resetTimeout(ScreenTimeoutActivity aActivity) {
		aActivity.clearTimeout();
	}

	public Context context;

	public ImageView logoView;

	public RadioButton neverRadio;

	public RadioButton radio10m;

	public RadioButton radio15s;

	public RadioButton radio1h;

	public RadioButton radio1m;

	public RadioButton radio2m;

	public RadioButton radio30m;

	public RadioButton radio30s;

	public RadioButton radio5m;

	/**
	 * Static route to confirmExit, which prompts only when the selection has changed.
	 */
	public static void requestExit(ScreenTimeoutActivity aActivity) {
		aActivity.confirmExit();
	}

	public static Button getCancelButton(ScreenTimeoutActivity aActivity) {
		return aActivity.cancelButton;
	}

	public static Context getContext(ScreenTimeoutActivity aActivity) {
		return aActivity.context;
	}

	public static Button getHelpButton(ScreenTimeoutActivity aActivity) {
		return aActivity.helpButton;
	}

	public static ImageView getLogoView(ScreenTimeoutActivity aActivity) {
		return aActivity.logoView;
	}

	public static Button getOkButton(ScreenTimeoutActivity aActivity) {
		return aActivity.okButton;
	}

	public static int getSelectedId(ScreenTimeoutActivity aActivity) {
		return aActivity.selectedId;
	}

	/**
	 * Returns the checked button's position among the group's children, not its view id.
	 */
	public static int selectedIndexOf(ScreenTimeoutActivity aActivity) {
		return aActivity.getSelectedIndex();
	}

	public static boolean hasSelectionChanged(ScreenTimeoutActivity aActivity) {
		return aActivity.isSelectionChanged();
	}

	/**
	 * Stores the view id that applyTimeout maps to milliseconds and returns the same value, so a
	 * caller can assign and use it in one expression.
	 */
	public static int setSelectedId(ScreenTimeoutActivity aActivity, int aValue) {
		aActivity.selectedId = aValue;
		return aValue;
	}

	/**
	 * The null check lets this run before onCreate has looked up the OK button.
	 */
	public static void setOkEnabled(ScreenTimeoutActivity aActivity, boolean aValue) {
		Button lButton = aActivity.okButton;
		if (lButton != null) {
			lButton.setEnabled(aValue);
		}
	}

	/**
	 * Maps selectedId to milliseconds, writes the system setting, saves the value, resets
	 * selection tracking, posts a TimeoutChangedEvent and finishes. An id outside rb1..rb9, such
	 * as rb0 (the extra current-value option) or the initial 0, leaves lTimeout at 0, and 0 is
	 * what gets written.
	 */
	public static void applyTimeout(ScreenTimeoutActivity aActivity) {
		int lTimeout = 0;
		if (aActivity.selectedId == R.id.rb1) {
			// -1 marks "never" and is what preferences and AppState keep, whatever value the
			// system setting receives below.
			lTimeout = -1;
		} else if (aActivity.selectedId == R.id.rb2) {
			lTimeout = 15000;
		} else if (aActivity.selectedId == R.id.rb3) {
			lTimeout = 30000;
		} else if (aActivity.selectedId == R.id.rb4) {
			lTimeout = 60000;
		} else if (aActivity.selectedId == R.id.rb5) {
			lTimeout = 120000;
		} else if (aActivity.selectedId == R.id.rb6) {
			lTimeout = 300000;
		} else if (aActivity.selectedId == R.id.rb7) {
			lTimeout = 600000;
		} else if (aActivity.selectedId == R.id.rb8) {
			lTimeout = 1800000;
		} else if (aActivity.selectedId == R.id.rb9) {
			lTimeout = 3600000;
		}
		// Above API 16 "never" is written to the system as one day (86400000 ms) instead of -1.
		// restoreSelection treats both values as "never", so the same button is checked on the
		// next opening.
		if (ApiLevel.isAboveApi16() && aActivity.selectedId == R.id.rb1) {
			// SET NEVER EXPIRE VALUE
			ScreenSettings.setScreenTimeout(aActivity, 86400000);
		} else {
			// SET SPECIFIED VALUE
			ScreenSettings.setScreenTimeout(aActivity, lTimeout);
		}

		PrefsUtil.putInt(aActivity, aActivity.getString(R.string.code_timeout_value), lTimeout);
		AppState.timeoutValue = lTimeout;
		// Clearing the indexes before finishing makes the next opening see no pending change and
		// rebuild the list from the system value.
		aActivity.clearTimeout();
		// The event gets the focus flag that onCreate and onWindowFocusChanged keep in
		// AppState.windowFocused.
		AsyncTaskHelper.executeTask(new TimeoutChangedEvent(aActivity.context, AppState.windowFocused));
		aActivity.finish();
	}

	/**
	 * Shared singleton pointing at the live activity. onCreate and onConfigurationChanged set it,
	 * and onBackPressed and onDestroy clear it.
	 */
	public final ActivityHolder activityController = ActivityHolder.getInstance();

	/**
	 * Discard-confirmation dialog from confirmExit; onPause dismisses it and sets this back to
	 * null.
	 */
	public AlertDialog dialog;

	public final ActivityRestarter configWatcher = new ActivityRestarter();

	/**
	 * View id of the option applyTimeout commits. It starts at 0, which matches no option, and
	 * stays there unless setSelectedId changes it.
	 */
	public int selectedId;

	/**
	 * Extra option that shows the current system timeout when it matches none of the listed
	 * values, and is hidden otherwise.
	 */
	public RadioButton radio0;

	public ScrollView scrollView;

	public RadioGroup optionsGroup;

	/**
	 * Each listener gets a reference to this activity, and onCreate attaches them to the buttons,
	 * logo and radio group.
	 */
	public ScreenTimeoutActivity() {
		selectedId = 0;
		clickListener = new ScreenTimeoutClickListener(this);
		longClickListener = new ScreenTimeoutLongClickListener(this);
		checkedListener = new ScreenTimeoutRadioListener(this);
	}

	public View.OnClickListener clickListener;
	public View.OnLongClickListener longClickListener;
	public RadioGroup.OnCheckedChangeListener checkedListener;

	/**
	 * -1 in both indexes means nothing is tracked, and because the values are equal
	 * isSelectionChanged returns false.
	 */
	public final void clearTimeout() {
		AppState.savedSelection = -1;
		AppState.pendingSelection = -1;
	}

	/**
	 * Makes the checked index both the baseline and the pending value. For example, with child 4
	 * checked, both become 4 and no change is reported until pendingSelection moves.
	 */
	public final void saveSelection() {
		AppState.savedSelection = getSelectedIndex();
		AppState.pendingSelection = getSelectedIndex();
	}

	/**
	 * On a change, shows a yes/no dialog whose yes action is a FinishActivityTask and whose no
	 * action is null. With no change, resets tracking and finishes at once.
	 */
	public final void confirmExit() {
		if (isSelectionChanged()) {
			dialog = DialogUtils.showYesNoDialog(context, context.getString(R.string.label_confirmation),
					HelpLinkMovementMethod.fromHtml(context.getString(R.string.label_prompt_discard)),
					new FinishActivityTask(this), null);
		} else {
			clearTimeout();
			finish();
		}
	}

	/**
	 * With nothing checked, getCheckedRadioButtonId gives View.NO_ID, findViewById then gives
	 * null, and indexOfChild(null) returns -1.
	 */
	public final int getSelectedIndex() {
		View lView = optionsGroup.findViewById(optionsGroup.getCheckedRadioButtonId());
		return optionsGroup.indexOfChild(lView);
	}

	/**
	 * Looks the group up again and scrolls the scroll view so the checked button is visible.
	 * Callers run it after the selection is set.
	 */
	public final void initOptionsView() {
		optionsGroup = (RadioGroup) findViewById(R.id.rgOptions);
		View lView = optionsGroup.findViewById(optionsGroup.getCheckedRadioButtonId());
		ScrollUtils.scrollToView(scrollView, optionsGroup, lView);
	}

	/**
	 * Example: saved 4 and pending 6 gives true, while both at -1 gives false.
	 */
	public final boolean isSelectionChanged() {
		return AppState.savedSelection != AppState.pendingSelection;
	}

	/**
	 * Reloads the radio group from the system value, then makes that the new unchanged baseline.
	 */
	@Override
	public void onDone() {
		restoreSelection();
		saveSelection();
	}

	/**
	 * First writes AppState.timeoutValue back to preferences, then checks the button that matches
	 * the live system timeout. A value not in the list checks nothing here, so radio0 keeps the
	 * state onCreate gave it.
	 */
	public final void restoreSelection() {
		int lValue = AppState.timeoutValue;
		PrefsUtil.putInt(this, getString(R.string.code_timeout_value), lValue);
		lValue = ScreenSettings.getScreenOffTimeout(this);
		// -1 and one day both mean the screen never times out
		if (lValue == -1 || lValue == 86400000) {
			neverRadio.setChecked(true);
		} else if (lValue == 15000) {
			radio15s.setChecked(true);
		} else if (lValue == 30000) {
			radio30s.setChecked(true);
		} else if (lValue == 60000) {
			radio1m.setChecked(true);
		} else if (lValue == 120000) {
			radio2m.setChecked(true);
		} else if (lValue == 300000) {
			radio5m.setChecked(true);
		} else if (lValue == 600000) {
			radio10m.setChecked(true);
		} else if (lValue == 1800000) {
			radio30m.setChecked(true);
		} else if (lValue == 3600000) {
			radio1h.setChecked(true);
		}
	}

	/**
	 * Ignores a null group or a position with no child, such as -1. The child is cast to
	 * RadioButton, so every child of the group must be one.
	 */
	public final void selectOption(int aIndex) {
		View lView;
		if (optionsGroup != null) {
			lView = optionsGroup.getChildAt(aIndex);
			if (lView != null) {
				((RadioButton) optionsGroup.getChildAt(aIndex)).setChecked(true);
			}
		}
	}

	/**
	 * Clears the shared holder and the screen name first, even though confirmExit may keep the
	 * activity open behind its dialog.
	 */
	@Override
	public void onBackPressed() {
		activityController.clear();
		AppState.currentScreen = null;
		confirmExit();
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
			// Records the simple class name as the screen now showing.
			AppState.currentScreen = ScreenTimeoutActivity.class.getSimpleName();
			context = this;
			activityController.activity = this;
			AppState.windowFocused = true;
			setContentView(R.layout.activity_screen_timeout);
			// setFinishOnTouchOutside exists from API 11. Turning it off keeps a tap outside this
			// dialog-style window from closing it.
			if (ApiLevel.isAboveApi10()) {
				setFinishOnTouchOutside(false);
			}
			logoView = (ImageView) findViewById(R.id.ivLogo);
			Drawable lDrawable = PrefsUtil.loadIcon(this, R.drawable.ic_timeout);
			PrefsUtil.enableTint(lDrawable);
			logoView.setImageDrawable(lDrawable);
			scrollView = (ScrollView) findViewById(R.id.svFunction);
			optionsGroup = (RadioGroup) findViewById(R.id.rgOptions);
			radio0 = (RadioButton) findViewById(R.id.rb0);
			neverRadio = (RadioButton) findViewById(R.id.rb1);
			radio15s = (RadioButton) findViewById(R.id.rb2);
			radio30s = (RadioButton) findViewById(R.id.rb3);
			radio1m = (RadioButton) findViewById(R.id.rb4);
			radio2m = (RadioButton) findViewById(R.id.rb5);
			radio5m = (RadioButton) findViewById(R.id.rb6);
			radio10m = (RadioButton) findViewById(R.id.rb7);
			radio30m = (RadioButton) findViewById(R.id.rb8);
			radio1h = (RadioButton) findViewById(R.id.rb9);
			cancelButton = (Button) findViewById(R.id.btnCancel);
			helpButton = (Button) findViewById(R.id.btnHelp);
			okButton = (Button) findViewById(R.id.btnOK);
			cancelButton.setOnClickListener(clickListener);
			helpButton.setOnClickListener(clickListener);
			okButton.setOnClickListener(clickListener);
			logoView.setOnLongClickListener(longClickListener);
			optionsGroup.setOnCheckedChangeListener(checkedListener);
			// Read once here to decide whether the extra radio0 option is needed.
			int lTimeoutValue = ScreenSettings.getScreenOffTimeout(this);
			// show the current value as an extra option only when it is not one of the listed ones
			if (ScreenSettings.isValidTimeout(lTimeoutValue)) {
				radio0.setText("");
				radio0.setChecked(false);
				radio0.setVisibility(View.GONE);
			} else {
				// Label is the summary of the current timeout followed by the btn_add text in
				// brackets.
				String lTimeoutSummary = ScreenSettings.getScreenTimeoutSummary(this) + " (" + getString(R.string.btn_add) + ")";
				radio0.setText(lTimeoutSummary);
				radio0.setChecked(true);
				radio0.setVisibility(View.VISIBLE);
			}
			// Each step passes the running string and the next number prefix, such as "15 ", to
			// setButtonTextAndStart for the current button, then appends that step's unit
			// resource. The last string built goes to radio1h.
			String lString = getString(R.string.screen_timeout_never_expire);
			lString = TextHelper.appendString(this, R.string.time_seconds, TextHelper.setButtonTextAndStart(neverRadio, lString, "15 "));
			lString = TextHelper.appendString(this, R.string.time_seconds, TextHelper.setButtonTextAndStart(radio15s, lString, "30 "));
			lString = TextHelper.appendString(this, R.string.time_minute, TextHelper.setButtonTextAndStart(radio30s, lString, "1 "));
			lString = TextHelper.appendString(this, R.string.time_minutes, TextHelper.setButtonTextAndStart(radio1m, lString, "2 "));
			lString = TextHelper.appendString(this, R.string.time_minutes, TextHelper.setButtonTextAndStart(radio2m, lString, "5 "));
			lString = TextHelper.appendString(this, R.string.time_minutes, TextHelper.setButtonTextAndStart(radio5m, lString, "10 "));
			lString = TextHelper.appendString(this, R.string.time_minutes, TextHelper.setButtonTextAndStart(radio10m, lString, "30 "));
			lString = TextHelper.appendString(this, R.string.time_hour, TextHelper.setButtonTextAndStart(radio30m, lString, "1 "));
			radio1h.setText(lString);
			// A pending change that outlived the previous instance is checked again. Otherwise the
			// list starts from the system value, that becomes the baseline, and OK stays disabled
			// until something changes.
			if (isSelectionChanged()) {
				selectOption(AppState.pendingSelection);
			} else {
				restoreSelection();
				saveSelection();
				setOkEnabled(false);
			}
			// Runs after the selection is set so the scroll reaches the checked button.
			initOptionsView();
			ScrollUtils.setDialogScreenWidth(this);
		}

	@Override
	public void onDestroy() {
		super.onDestroy();
		activityController.clear();
		AppState.currentScreen = null;
	}

	/**
	 * Drops the dialog so it does not outlive the paused screen; a later confirmExit builds a new
	 * one.
	 */
	@Override
	public void onPause() {
		super.onPause();
		if (dialog != null) {
			dialog.dismiss();
			dialog = null;
		}
	}

	/**
	 * Rechecks the pending index saved under "field1", then enables OK only if it differs from the
	 * baseline.
	 */
	@Override
	public void onRestoreInstanceState(Bundle aSavedInstanceState) {
		super.onRestoreInstanceState(aSavedInstanceState);
		if (aSavedInstanceState != null) {
			selectOption(aSavedInstanceState.getInt("field1"));
			setOkEnabled(isSelectionChanged());
			initOptionsView();
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		// The flag is cleared before restarting so the restart happens once.
		if (AppState.restartPending == true) {
			AppState.restartPending = false;
			configWatcher.restartActivities(this);
		}
	}

	@Override
	public void onSaveInstanceState(Bundle aOutState) {
		// Saves the pending index from AppState, which onRestoreInstanceState checks again.
		aOutState.putInt("field1", AppState.pendingSelection);
		super.onSaveInstanceState(aOutState);
	}

	@Override
	public void onStop() {
		super.onStop();
	}

	@Override
	public void onWindowFocusChanged(boolean aHasFocus) {
		super.onWindowFocusChanged(aHasFocus);
		// Kept in shared state for the TimeoutChangedEvent that applyTimeout posts.
		AppState.windowFocused = aHasFocus;
	}

	public final void setOkEnabled(boolean aValue) {
		if (okButton != null) {
			okButton.setEnabled(aValue);
		}
	}

}
