/*
 * Reacts to selections in the language, auto-cancel and theme spinners of the settings screen,
 * telling them apart by view id. Language and theme changes are stored and then restart the
 * screen; auto-cancel stores the position and, on API 25 or lower, starts or stops the
 * notification service.
 */
package tree;

import android.content.Context;
import android.view.View;
import android.widget.AdapterView;

import au.com.lorsaro.droidsetfree.R;

public class SpinnerSelectionListener implements AdapterView.OnItemSelectedListener {
    public final SettingsAdapter owner;

    public SpinnerSelectionListener(final SettingsAdapter owner) {
        this.owner = owner;
    }

    @Override
    public void onItemSelected(final AdapterView<?> parent, final View view, final int position, final long id) {
        if (SettingsAdapter.getLangSpinner(owner) != null && parent.getId() == SettingsAdapter.getLangSpinner(owner).getId()) {
            // Android also reports a spinner's initial selection, so only a position different
            // from the stored language's index counts as a change; otherwise nothing happens.
            final int currentIndex = SettingsAdapter.indexOfLanguage(owner, PrefsHelper.getLanguage(SettingsAdapter.getContext(owner)));
            if (currentIndex != position) {
                AppState.localeChangePending = true;

                final String language = SettingsAdapter.languageAt(owner, position);

                // The language is saved, then applied, and then the notification is shown again
                // with the last text and rebuilt.
                PrefsHelper.setLanguage(SettingsAdapter.getContext(owner), language);
                LocaleUtil.setLocaleByName(SettingsAdapter.getContext(owner), language);

                if (PrefsHelper.isNotifyAll(SettingsAdapter.getContext(owner))) {
                    PrefsUtil.showNotification(SettingsAdapter.getContext(owner), AppState.lastNotifiedText);
                }
                SettingsAdapter.resetNotification(owner);
                SettingsAdapter.updateNotification(owner);

                // The spinner's displayed item text, not the stored code, is kept for the restart
                // message.
                AppState.selectedLanguage = String.valueOf(parent.getSelectedItem());
                final String message = SettingsAdapter.getContext(owner).getString(R.string.pref_lang_change);

                // Without a format specifier, pendingMessage keeps its previous value.
                if (ApiLevel.containsFormatSpecifier(message)) {
                    AppState.pendingMessage = String.format(message, AppState.selectedLanguage);
                }
                SettingsAdapter.restartActivity(owner);
            }
        } else if (SettingsAdapter.getAutoCancelSpinner(owner) != null && parent.getId() == SettingsAdapter.getAutoCancelSpinner(owner).getId()) {
            final Context context = SettingsAdapter.getContext(owner);
            // The raw position is stored, so reordering the spinner entries changes what saved
            // values mean.
            PrefsUtil.putInt(context, context.getString(R.string.code_pref_notify_normal_auto_cancel), position);

            // On API 25 and lower the notification service follows the auto-cancel setting; newer
            // APIs only store it.
            if (ApiLevel.isAtMostApi25()) {
                if (NotificationSettings.isAutoCancelEnabled(SettingsAdapter.getContext(owner))) {
                    ServiceLauncher.startNotificationService(SettingsAdapter.getContext(owner));
                } else {
                    ServiceLauncher.stopNotificationService(SettingsAdapter.getContext(owner));
                }
                SettingsAdapter.resetNotification(owner);
            }
        } else if (SettingsAdapter.getThemeSpinner(owner) != null && parent.getId() == SettingsAdapter.getThemeSpinner(owner).getId()) {
            final int code = PrefsHelper.getTheme(SettingsAdapter.getContext(owner));

            // position >= 0 excludes AdapterView.INVALID_POSITION, which is -1; selecting the
            // current theme stores nothing and skips the restart.
            if (position >= 0 && code != position) {
                AppState.themeChanged = true;
                final Context context = SettingsAdapter.getContext(owner);
                PrefsUtil.putInt(context, context.getString(R.string.code_pref_theme), position);
                SettingsAdapter.restartActivity(owner);
            }
        }
    }

    @Override
    public void onNothingSelected(final AdapterView<?> parent) {
        // Do nothing...
    }
}
