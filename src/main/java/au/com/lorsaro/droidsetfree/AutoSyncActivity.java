/*
 * Lets the user choose one of five auto-sync options in a radio group, then either pass the choice
 * to MainActivity or store it. The preference under code_autosync supplies the starting choice.
 * Two static AppState fields, originalSelection and currentSelection, record whether the choice
 * differs from what was loaded. hasChanges compares them, and its result drives the OK button, the
 * discard prompt on back and what onCreate restores after the activity is recreated. Click
 * handling lives in listener objects built around this activity, and the public static helpers
 * expose its buttons, context and actions by activity argument.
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
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.ScrollView;

import tree.ActivityHolder;
import tree.ActivityRestarter;
import tree.ApiLevel;
import tree.AppState;
import tree.AsyncTaskHelper;
import tree.AutoSyncClickListener;
import tree.AutoSyncLongClickListener;
import tree.AutoSyncRadioListener;
import tree.BaseActivity;
import tree.DialogUtils;
import tree.HelpLinkMovementMethod;
import tree.PrefsUtil;
import tree.ScrollUtils;
import tree.SyncTask;

@SuppressWarnings("WeakerAccess")
public class AutoSyncActivity extends BaseActivity {
    /**
     * Shared holder from ActivityHolder.getInstance; this screen stores itself there in onCreate
     * and onConfigurationChanged and clears it in onStop and onBackPressed.
     */
    public final ActivityHolder activityTracker = ActivityHolder.getInstance();
    public final ActivityRestarter screenRefresher = new ActivityRestarter();

    // widgets
    public ImageView logoView;
    public ScrollView functionScroll;
    public RadioGroup optionsGroup;
    public RadioButton option1Button;
    public RadioButton option2Button;
    public RadioButton option3Button;
    public RadioButton option4Button;
    public RadioButton option5Button;
    public Button cancelButton;
    public Button helpButton;
    public Button okButton;
    public AlertDialog dialog;
    public Context context;

    // objects
    public View.OnClickListener buttonClickListener = new AutoSyncClickListener(this);
    public View.OnLongClickListener logoLongClickListener = new AutoSyncLongClickListener(this);
    public RadioGroup.OnCheckedChangeListener optionCheckListener = new AutoSyncRadioListener(this);

    /**
     * Looks up the radio group again, then scrolls functionScroll so the checked button is
     * visible. It runs after a selection has been applied, at the end of onCreate and after a
     * state restore.
     */
    public final void initOptions() {
        optionsGroup = findViewById(R.id.rgOptions);
        View view = getCheckedOptionView();
        // scrolls to the selected radio button
        ScrollUtils.scrollToView(functionScroll, optionsGroup, view);
    }

    /**
     * Starts MainActivity in a new task with two extras: true under the auto-sync key, and the
     * checked option's child position under the parcel key. For example, the value is 2 when the
     * third button is checked and -1 when none is. This activity is not finished here.
     */
    public final void launchMainWithSelection() {
        Intent mainIntent = new Intent(this, MainActivity.class);
        mainIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // add optional intent to support starting the app with instructions to start the
        // sync operation automatically
        mainIntent.putExtra(getString(R.string.code_intent_extra_auto_sync_activity), true);
        // extract the selected sync option index and add it as a parcelable int to the mainIntent
        int selectedIndex = optionsGroup.indexOfChild(optionsGroup
                .findViewById(optionsGroup.getCheckedRadioButtonId()));
        mainIntent.putExtra(getString(R.string.code_intent_extra_auto_sync_parcel_1), selectedIndex);
        startActivity(mainIntent);
    }

    @Override
    public void onBackPressed() {
        // The tracker and currentScreen are cleared before confirmDiscard runs, so they stay
        // cleared while a discard dialog is showing.
        activityTracker.clear();
        AppState.currentScreen = null;
        confirmDiscard();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        activityTracker.activity = this;
        screenRefresher.restartActivities(this);
    }

    @SuppressLint("NewApi")
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // currentScreen holds this class's simple name while the screen is active; onStop and
        // onBackPressed reset it to null.
        AppState.currentScreen = AutoSyncActivity.class.getSimpleName();
        context = this;
        activityTracker.activity = this;
        AppState.windowFocused = true;
        setContentView(R.layout.activity_autosync);
        // setFinishOnTouchOutside exists only from API level 11, so it is gated, and the NewApi
        // suppression covers the call.
        if (ApiLevel.isAboveApi10()) {
            this.setFinishOnTouchOutside(false);
        }
        logoView = (ImageView) findViewById(R.id.ivLogo);
        Drawable logoIcon = PrefsUtil.loadIcon(this, R.drawable.ic_sync);
        PrefsUtil.enableTint(logoIcon);
        logoView.setImageDrawable(logoIcon);
        functionScroll = (ScrollView) findViewById(R.id.svFunction);
        optionsGroup = (RadioGroup) findViewById(R.id.rgOptions);
        option1Button = (RadioButton) findViewById(R.id.rb1);
        option2Button = (RadioButton) findViewById(R.id.rb2);
        option3Button = (RadioButton) findViewById(R.id.rb3);
        option4Button = (RadioButton) findViewById(R.id.rb4);
        option5Button = (RadioButton) findViewById(R.id.rb5);
        cancelButton = (Button) findViewById(R.id.btnCancel);
        helpButton = (Button) findViewById(R.id.btnHelp);
        okButton = (Button) findViewById(R.id.btnOK);

        cancelButton.setOnClickListener(buttonClickListener);
        helpButton.setOnClickListener(buttonClickListener);
        okButton.setOnClickListener(buttonClickListener);
        logoView.setOnLongClickListener(logoLongClickListener);
        optionsGroup.setOnCheckedChangeListener(optionCheckListener);

        // radio options
        option1Button.setText(getString(R.string.autosync_option_1));
        option2Button.setText(getString(R.string.autosync_option_2));
        option3Button.setText(getString(R.string.autosync_option_3));
        option4Button.setText(getString(R.string.autosync_option_4));
        option5Button.setText(getString(R.string.label_manually));

        // The AppState fields are static, so they outlive a recreated activity. If they differ,
        // the unsaved currentSelection is applied again. Otherwise the stored preference is
        // applied (default 0, the first option), both fields are set to the resulting index so
        // hasChanges is false, and OK stays disabled until the choice changes.
        if (hasChanges()) {
            // restore the pending selection when there are unsaved changes
            selectOption(AppState.currentSelection);
        } else {
            // set the AutoSync option state
            selectOption(PrefsUtil.getInt(this, getString(R.string.code_autosync), 0));
            AppState.originalSelection = findSelectedIndex();
            AppState.currentSelection = findSelectedIndex();
            setOkEnabled(false);
        }
        initOptions();
        ScrollUtils.setDialogScreenWidth(this);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onPause() {
        super.onPause();
        // Dismissing here keeps a discard dialog from staying attached after the screen leaves the
        // foreground. Nulling the field lets the next confirmDiscard store a new dialog.
        if (dialog != null) {
            dialog.dismiss();
            dialog = null;
        }
    }

    @Override
    public void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        // Reapplies the saved currentSelection, enables OK only if it differs from
        // originalSelection, and scrolls it into view.
        if (savedInstanceState != null) {
            selectOption(savedInstanceState.getInt("field1"));
            setOkEnabled(hasChanges());
            initOptions();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if (AppState.restartPending) {
            AppState.restartPending = false;
            screenRefresher.restartActivities(this);
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // save auto-sync instance fields
        outState.putInt("field1", AppState.currentSelection);
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onStop() {
        super.onStop();
        activityTracker.clear();
        AppState.currentScreen = null;
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        // Tracks this window's focus; onCreate sets it to true before any focus callback arrives.
        AppState.windowFocused = hasFocus;
    }

    public static void invokeConfirmDiscard(AutoSyncActivity activity) {
        activity.confirmDiscard();
    }

    public static void invokeLaunchMain(AutoSyncActivity activity) {
        activity.launchMainWithSelection();
    }

    /**
     * With unsaved changes, a yes/no dialog is stored in the dialog field, and only yes resets the
     * selections and finishes. Without changes both happen at once.
     */
    public final void confirmDiscard() {
        if (hasChanges()) {
            Context context = this.context;
            dialog = DialogUtils.showYesNoDialog(context, context.getString(R.string.label_confirmation),
                    HelpLinkMovementMethod.fromHtml(this.context.getString(R.string.label_prompt_discard)),
                    // yes action
                    () -> {
                        clearSyncSettings();
                        finish();
                    },
                    // no action
                    null);
        } else {
            clearSyncSettings();
            finish();
        }
    }

    /**
     * Setting both fields to -1 makes hasChanges false, so the next onCreate loads the stored
     * preference instead of a pending selection.
     */
    public final void clearSyncSettings() {
        AppState.originalSelection = -1;
        AppState.currentSelection = -1;
    }

    /**
     * Returns the checked button's position among the group's children, or -1 when nothing is
     * checked, because looking up id -1 finds no view.
     */
    public final int findSelectedIndex() {
        final int checkedId = optionsGroup.getCheckedRadioButtonId();
        final View view = optionsGroup.findViewById(checkedId);
        return optionsGroup.indexOfChild(view);
    }

    public final void startSync() {
        AsyncTaskHelper.executeTask(new SyncTask(this));
    }

    public static boolean isDirty(AutoSyncActivity activity) {
        return activity.hasChanges();
    }

    public final boolean hasChanges() {
        return AppState.originalSelection != AppState.currentSelection;
    }

    public static Button getCancelButton(AutoSyncActivity activity) {
        return activity.cancelButton;
    }

    public static Button getOkButton(AutoSyncActivity activity) {
        return activity.okButton;
    }

    public static Button getHelpButton(AutoSyncActivity activity) {
        return activity.helpButton;
    }

    public final View getCheckedOptionView() {
        int checkedId = optionsGroup.getCheckedRadioButtonId();
        return optionsGroup.findViewById(checkedId);
    }

    /**
     * The index is a child position, so every child of the group must be a RadioButton, both for
     * the cast and for positions to match findSelectedIndex. An index of 2 checks the third
     * button; -1 or 7 is ignored because getChildAt returns null.
     */
    public final void selectOption(int index) {
        if (optionsGroup != null && optionsGroup.getChildAt(index) != null) {
            ((RadioButton) optionsGroup.getChildAt(index)).setChecked(true);
        }
    }

    public static Context getContext(AutoSyncActivity activity) {
        return activity.context;
    }

    public static void startSyncTask(AutoSyncActivity activity) {
        activity.startSync();
    }

    public static void resetSyncSelection(AutoSyncActivity activity) {
        activity.clearSyncSettings();
    }

    /**
     * Stores the checked position under the same code_autosync key that onCreate reads with
     * default 0. With nothing checked it stores -1, which selectOption later ignores.
     */
    public static void saveSelection(AutoSyncActivity activity) {
        final int selectedIndex = activity.optionsGroup.indexOfChild(activity.getCheckedOptionView());
        PrefsUtil.putInt(activity, activity.getString(R.string.code_autosync), selectedIndex);
    }

    public static ImageView getLogoView(AutoSyncActivity activity) {
        return activity.logoView;
    }

    public static int getSelectedIndex(AutoSyncActivity activity) {
        return activity.findSelectedIndex();
    }

    /**
     * The static and instance forms do the same null-guarded update; okButton is null until
     * onCreate finds it.
     */
    public static void setOkEnabled(AutoSyncActivity activity, boolean enabled) {
        Button okButton = activity.okButton;
        if (okButton != null) {
            okButton.setEnabled(enabled);
        }
    }

    public final void setOkEnabled(boolean enabled) {
        if (okButton != null) {
            okButton.setEnabled(enabled);
        }
    }
}
