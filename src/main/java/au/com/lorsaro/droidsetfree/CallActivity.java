/*
 * Shows a dialog-styled screen where the user picks an auto-answer mode and a delay of 2, 5 or 10
 * seconds. Pressing OK saves both through AutoAnswerManager, starts or stops the telephony service
 * and opens MainActivity. The selections live in static AppState fields. onCreate copies the
 * stored values into both an "original" pair and a "current" pair, and hasPendingChanges compares
 * the two pairs to decide whether OK is enabled and whether leaving needs confirmation. The click,
 * long-click and spinner listeners are built with this activity and reach its views and private
 * steps through the static accessors at the end. onDone, from OnDoneListener, refreshes the
 * controls.
 */
package au.com.lorsaro.droidsetfree;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.text.Spanned;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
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
import tree.AutoAnswerManager;
import tree.BaseActivity;
import tree.CallClickListener;
import tree.CallLongClickListener;
import tree.CallSpinnerListener;
import tree.DialogUtils;
import tree.EmptyCallRunnable;
import tree.FinishCallRunnable;
import tree.HelpLinkMovementMethod;
import tree.OnDoneListener;
import tree.PermissionHelper;
import tree.PrefsUtil;
import tree.RefreshTask;
import tree.ScrollUtils;
import tree.ServiceLauncher;
import tree.WrappingSpinnerAdapter;

public class CallActivity extends BaseActivity implements OnDoneListener {

    private TextView autoAnswerTimerLabel;
    private CustomSpinner autoAnswerTimerSpinner;
    private TextView autoAnswerLabel;
    private CustomSpinner autoAnswerSpinner;
    private ImageView logoView;
    private Button cancelButton;
    private Button helpButton;
    private Button okButton;
    private AlertDialog dialog;
    private Context context;
    /**
     * Shared holder of the current activity. onCreate and onConfigurationChanged store this
     * activity in it; onDestroy and onBackPressed clear it.
     */
    private final ActivityHolder stateManager = ActivityHolder.getInstance();
    private final ActivityRestarter uiRefresher = new ActivityRestarter();
    private final PermissionHelper permissionHelper = new PermissionHelper();
    /**
     * Exposed only through getAnswerPermissions, for the listeners; nothing in this class requests
     * these permissions itself.
     */
    private final String[] answerPermissions = new String[]{
            Manifest.permission.ANSWER_PHONE_CALLS
    };

    /**
     * One listener instance serves both spinners.
     */
    private AdapterView.OnItemSelectedListener spinnerListener = new CallSpinnerListener(this);

    private View.OnClickListener clickListener = new CallClickListener(this);

    private View.OnLongClickListener longClickListener = new CallLongClickListener(this);

    /**
     * Enables the mode controls according to AppState.controlsEnabled. The timer controls are
     * enabled only when a mode above position 0 is chosen and the controls are enabled. OK is
     * enabled only when there are pending changes and the controls are enabled.
     */
    private void updateControls() {
        PrefsUtil.setTextEnabled(this, this.autoAnswerLabel, AppState.controlsEnabled);
        this.autoAnswerSpinner.setEnabled(AppState.controlsEnabled);

        // For example, mode position 0 disables the timer even with the controls enabled, while
        // position 2 with controlsEnabled true enables it.
        boolean timerEnabled = autoAnswerSpinner.getSelectedItemPosition() > 0 && AppState.controlsEnabled;

        PrefsUtil.setTextEnabled(this, this.autoAnswerTimerLabel, timerEnabled);
        autoAnswerTimerSpinner.setEnabled(timerEnabled);

        // This must run after the timer spinner's enabled state is set, because hasPendingChanges
        // counts a timer change only while that spinner is enabled.
        setOkEnabled(hasPendingChanges() && AppState.controlsEnabled);
    }

    @Override
    @SuppressLint("NewApi")
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Records the screen name in shared state; onDestroy and onBackPressed set it back to
        // null.
        AppState.currentScreen = CallActivity.class.getSimpleName();

        context = this;

        stateManager.activity = this;
        AppState.windowFocused = true;
        setContentView(R.layout.activity_call);

        // setFinishOnTouchOutside exists only from API 11, hence the guard and the NewApi
        // suppression. It keeps this dialog-styled activity open when the user touches outside it.
        if (ApiLevel.isAboveApi10()) {
            setFinishOnTouchOutside(false);
        }

        this.logoView = findViewById(R.id.ivLogo);

        Drawable answerDrawable =
                PrefsUtil.loadIcon(this, R.drawable.ic_answer);
        PrefsUtil.enableTint(answerDrawable);

        this.logoView.setImageDrawable(answerDrawable);

        this.autoAnswerLabel = findViewById(R.id.tvAutoAnswer);
        this.autoAnswerSpinner = findViewById(R.id.spAutoAnswer);
        this.autoAnswerTimerLabel = findViewById(R.id.tvAutoAnswerTimer);
        this.autoAnswerTimerSpinner = findViewById(R.id.spAutoAnswerTimer);
        this.cancelButton = findViewById(R.id.btnCancel);
        this.helpButton = findViewById(R.id.btnHelp);
        this.okButton = findViewById(R.id.btnOK);

        this.cancelButton.setOnClickListener(clickListener);
        this.helpButton.setOnClickListener(clickListener);
        this.okButton.setOnClickListener(clickListener);

        this.logoView.setOnLongClickListener(longClickListener);

        this.autoAnswerSpinner.setOnItemSelectedListener(spinnerListener);
        this.autoAnswerTimerSpinner.setOnItemSelectedListener(spinnerListener);

        // Positions 0, 1 and 2 map to 2, 5 and 10 seconds. The position, not the number of
        // seconds, is what AutoAnswerManager stores.
        List<CharSequence> autoAnswerTimerLabels = new ArrayList<>();
        autoAnswerTimerLabels.add(getString(R.string.label_after) + " 2 " + getString(R.string.time_seconds));

        autoAnswerTimerLabels.add(getString(R.string.label_after) + " 5 " + getString(R.string.time_seconds));

        autoAnswerTimerLabels.add(getString(R.string.label_after) + " 10 " + getString(R.string.time_seconds));

        ArrayAdapter<CharSequence> timerSpinnerAdapter = new WrappingSpinnerAdapter(this, R.layout.custom_spinner_item,
                autoAnswerTimerLabels);

        timerSpinnerAdapter.setDropDownViewResource(R.layout.custom_spinner_dropdown_item);
        this.autoAnswerTimerSpinner.setAdapter(timerSpinnerAdapter);
        // These AppState selections are only provisional; the stored settings read below replace
        // them.
        this.autoAnswerTimerSpinner.setSelection(AppState.autoAnswerTimerSelection);

        ArrayAdapter<CharSequence> autoAnswerSpinnerAdapter = new WrappingSpinnerAdapter(this, R.layout.custom_spinner_item,
                getResources().getStringArray(R.array.auto_answer));

        autoAnswerSpinnerAdapter.setDropDownViewResource(R.layout.custom_spinner_dropdown_item);
        this.autoAnswerSpinner.setAdapter(autoAnswerSpinnerAdapter);
        this.autoAnswerSpinner.setSelection(AppState.autoAnswerSelection);

        // The timer's first enabled state follows hasPendingChanges on whatever AppState values
        // remain from before. The stored delay checked below can still turn the timer on.
        setTimerEnabled(hasPendingChanges());

        int selection = AutoAnswerManager.getAutoAnswerCall(this);

        if (selection < 0 && selection > 2) {
            selection = 0;
        }

        this.autoAnswerSpinner.setSelection(selection);

        selection = AutoAnswerManager.getAutoAnswerTimer(this);

        if (selection < 0 && selection > 2) {
            selection = 0;
        }

        // A stored delay at position 1 or 2 (5 or 10 seconds) enables the timer controls; position
        // 0 leaves them as set above.
        if (selection > 0) {
            setTimerEnabled(true);
        }

        this.autoAnswerTimerSpinner.setSelection(selection);

        // Both pairs get the same positions, so hasPendingChanges stays false until the user
        // changes a spinner, which matches OK starting out disabled.
        AppState.originalAutoAnswerSelection = this.autoAnswerSpinner.getSelectedItemPosition();
        AppState.originalAutoAnswerTimerSelection = this.autoAnswerTimerSpinner.getSelectedItemPosition();

        AppState.autoAnswerSelection = this.autoAnswerSpinner.getSelectedItemPosition();
        AppState.autoAnswerTimerSelection = this.autoAnswerTimerSpinner.getSelectedItemPosition();

        setOkEnabled(false);

        ScrollUtils.setDialogScreenWidth(this);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        stateManager.clear();
        // Clear the current activity name
        AppState.currentScreen = null;
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        // Stores this instance again before handing it to the restarter, so the holder points at
        // the activity receiving the change.
        stateManager.activity = this;

        uiRefresher.restartActivities(this);
    }

    /**
     * Ignores the call while okButton has not been bound.
     */
    private void setOkEnabled(final boolean okEnabled) {
        if (this.okButton != null) {
            this.okButton.setEnabled(okEnabled);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Dismisses any dialog so none stays attached to the window while the activity is in the
        // background. The reference is cleared so later checks see no dialog.
        if (this.dialog != null) {
            this.dialog.dismiss();
            this.dialog = null;
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           String permissions[],
                                           int[] grantResults) {
        // An empty result array, as when the request is interrupted, does nothing.
        if (grantResults.length > 0) {
            // count is 1-based and advances only on granted entries, so it equals the array length
            // at the last entry only when every entry is granted. For example, [granted, granted]
            // reaches 2 on the second entry, while [denied, granted] stays at 1 and never
            // launches.
            int count = 1;
            for (int grantResult : grantResults) {
                if (grantResult == PackageManager.PERMISSION_GRANTED) {
                    if (count == grantResults.length) {
                        boolean granted = false;
                        switch (requestCode) {
                            case 1:
                            case 2:
                                // Request codes 1 and 2 proceed only when READ_CONTACTS and
                                // READ_PHONE_STATE are both held; above API 25 ANSWER_PHONE_CALLS
                                // is checked as well. With both base permissions held,
                                // launchMainActivity runs.
                                boolean standardCanRun =
                                        (ContextCompat.checkSelfPermission(this, Manifest.permission.READ_CONTACTS) ==
                                                PackageManager.PERMISSION_GRANTED
                                        ) &&
                                                (ContextCompat
                                                        .checkSelfPermission(this, Manifest.permission.READ_PHONE_STATE) ==
                                                        PackageManager.PERMISSION_GRANTED);

                                if (standardCanRun) {
                                    if (ApiLevel.isAboveApi25()) {
                                        granted = (ContextCompat.checkSelfPermission(this, Manifest.permission
                                                .ANSWER_PHONE_CALLS) == PackageManager.PERMISSION_GRANTED);
                                    } else {
                                        granted = true;
                                    }

                                    if (granted) {
                                        launchMainActivity();
                                    } else {
                                        launchMainActivity();
                                    }
                                }
                        }
                    }
                    count++;
                } else {
                    // Each denied entry builds a message from all requested permission names. No
                    // dialog appears when that message is empty or when the template lacks a
                    // format specifier.
                    String msg = PermissionHelper.describePermissions(this, permissions);

                    if (msg.length() > 0) {
                        String template = getString(R.string.perm_msg);
                        if (ApiLevel.containsFormatSpecifier(template)) {
                            String title = getString(R.string.perm_deny);

                            Spanned messageText = HelpLinkMovementMethod.fromHtml(String.format(template, msg));
                            // Replaces any dialog already showing so only one is on screen, and
                            // keeps the new one so onPause can dismiss it.
                            if ((dialog != null) && dialog.isShowing()) {
                                dialog.dismiss();
                            }
                            dialog = DialogUtils.showOkDialog(this,
                                    title,
                                    messageText,
                                    new EmptyCallRunnable(this)
                            );
                        }
                    }
                }
            }
        }
    }

    @Override
    public void onRestoreInstanceState(Bundle bundle) {
        super.onRestoreInstanceState(bundle);
        if (bundle != null) {
            // Restores the positions written by onSaveInstanceState under the same keys, then
            // recomputes OK's state from AppState.
            this.autoAnswerSpinner.setSelection(bundle.getInt("field1"));
            this.autoAnswerTimerSpinner.setSelection(bundle.getInt("field2"));
            setOkEnabled(hasPendingChanges());
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if (AppState.restartPending) {
            AppState.restartPending = false;

            uiRefresher.restartActivities(this);
        }
    }

    @Override
    public void onSaveInstanceState(Bundle savedInstanceState) {
        // Saves the current AppState pair rather than reading the spinners directly.
        savedInstanceState.putInt("field1", AppState.autoAnswerSelection);
        savedInstanceState.putInt("field2", AppState.autoAnswerTimerSelection);
        // Always call the superclass so it can save the view hierarchy state
        super.onSaveInstanceState(savedInstanceState);
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        // Shared focus flag. Regaining focus starts a RefreshTask with this activity, which is an
        // OnDoneListener whose onDone refreshes the controls.
        AppState.windowFocused = hasFocus;

        if (hasFocus) {
            AsyncTaskHelper.executeTask(new RefreshTask(this));
        }
    }

    @Override
    public void onBackPressed() {
        // super is not called, so Back alone never closes the screen; confirmExit decides whether
        // to finish or ask first.
        stateManager.clear();
        // Clear the current activity name ref
        AppState.currentScreen = null;

        confirmExit();
    }

    /**
     * Setting all four values to -1 makes each original equal its current value, so no changes are
     * pending until onCreate loads real positions.
     */
    private void resetSelections() {
        AppState.originalAutoAnswerSelection = -1;
        AppState.originalAutoAnswerTimerSelection = -1;

        AppState.autoAnswerSelection = -1;
        AppState.autoAnswerTimerSelection = -1;
    }

    private void launchMainActivity() {
        // Saves the mode, and saves the delay only for modes 1 and 2. For example, mode 0 leaves
        // the stored delay unchanged.
        int answerMode = this.autoAnswerSpinner.getSelectedItemPosition();

        AutoAnswerManager.setAutoAnswerCall(this, answerMode);

        boolean timerEnabled = answerMode == 1 || answerMode == 2;

        if (timerEnabled) {
            AutoAnswerManager.setAutoAnswerTimer(this, this.autoAnswerTimerSpinner.getSelectedItemPosition());
        }

        // The call handling (telephony) service is started when auto-answer is enabled, otherwise
        // stopped.
        if (AutoAnswerManager.isAutoAnswerCallEnabled(this)) {
            ServiceLauncher.startTelephonyService(this);
        } else {
            ServiceLauncher.stopTelephonyService(this);
        }

        Intent intent = new Intent(this, MainActivity.class);

        // Starts MainActivity as a new task from this dialog-styled screen.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

        intent.putExtra(getString(R.string.code_intent_extra_auto_answer_mode), true);
        intent.putExtra(getString(R.string.code_auto_answer_selection), this.autoAnswerSpinner.getSelectedItemPosition());

        if (AutoAnswerManager.isAutoAnswerCallEnabled(this)) {
            intent.putExtra(getString(R.string.code_auto_answer_timer_selection), this.autoAnswerTimerSpinner
                    .getSelectedItemPosition());
        }

        startActivity(intent);

        // Clears the selections before finishing so a later visit does not begin with stale
        // pending changes.
        resetSelections();

        finish();
    }

    private boolean hasPendingChanges() {
        // && binds tighter than ||, so any mode change counts, but a timer change counts only
        // while the timer spinner is enabled. For example, original mode 0 with current mode 1
        // gives true; an unchanged mode with the timer moved from 0 to 2 gives true only if the
        // timer spinner is enabled.
        return (AppState.originalAutoAnswerSelection != AppState.autoAnswerSelection)
                || AppState.originalAutoAnswerTimerSelection != AppState.autoAnswerTimerSelection &&
                autoAnswerTimerSpinner.isEnabled();
    }

    private void setTimerEnabled(boolean enabled) {
        // Finds the label again by id instead of using the field. Unlike updateControls, it
        // enables the label directly rather than going through PrefsUtil.setTextEnabled.
        final TextView autoAnswerTimerLabel = findViewById(R.id.tvAutoAnswerTimer);

        autoAnswerTimerLabel.setEnabled(enabled);

        this.autoAnswerTimerSpinner.setEnabled(enabled);
    }

    /**
     * Asks whether pending changes should be discarded, or closes the screen when nothing was changed.
     */
    private void confirmExit() {
        // Values changed?
        if (hasPendingChanges()) {
            // Keeps the dialog in the field so onPause dismisses it. FinishCallRunnable runs on
            // yes, and no passes no action.
            dialog = DialogUtils.showYesNoDialog(context, context.getString(R.string.label_confirmation),
                    HelpLinkMovementMethod.fromHtml(context.getString(R.string.label_prompt_discard)),
                    new FinishCallRunnable(this),
                    null);
        } else {
            // Without changes, the selections are reset and the screen closes with no prompt.
            resetSelections();

            finish();
        }
    }

    @Override
    public void onDone() {
        updateControls();
    }

    /**
     * Static accessors let the listeners, which hold this activity, reach its members.
     */
    public static Button getCancelButton(CallActivity activity) {
        return activity.cancelButton;
    }

    public static Button getHelpButton(CallActivity activity) {
        return activity.helpButton;
    }

    public static Button getOkButton(CallActivity activity) {
        return activity.okButton;
    }

    public static ImageView getLogoView(CallActivity activity) {
        return activity.logoView;
    }

    public static CustomSpinner getAutoAnswerSpinner(CallActivity activity) {
        return activity.autoAnswerSpinner;
    }

    public static CustomSpinner getAutoAnswerTimerSpinner(CallActivity activity) {
        return activity.autoAnswerTimerSpinner;
    }

    public static Context getActivityContext(CallActivity activity) {
        return activity.context;
    }

    public static PermissionHelper getPermissionHelper(CallActivity activity) {
        return activity.permissionHelper;
    }

    public static String[] getAnswerPermissions(CallActivity activity) {
        return activity.answerPermissions;
    }

    /**
     * Let the listeners run private steps; triggerLaunchMain saves the settings and closes this
     * activity.
     */
    public static void triggerConfirmExit(CallActivity activity) {
        activity.confirmExit();
    }

    public static void triggerLaunchMain(CallActivity activity) {
        activity.launchMainActivity();
    }

    public static void setTimerEnabledFor(CallActivity activity, boolean enabled) {
        activity.setTimerEnabled(enabled);
    }

    public static void refreshControlsFor(CallActivity activity) {
        activity.updateControls();
    }

    public static void resetSelectionsFor(CallActivity activity) {
        activity.resetSelections();
    }
}
