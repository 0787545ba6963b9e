/*
 * Handles every checkbox on the settings screen, finding which one changed by comparing view ids
 * with the checkboxes the SettingsAdapter holds, then saving the new state through that adapter.
 * Notification checkboxes rebuild the notification, the locale checkbox may also switch language
 * and restart screens, and the tip checkboxes reset the shared tip counters.
 */
package tree;

import android.widget.CompoundButton;

public class SettingsCheckListener implements CompoundButton.OnCheckedChangeListener {
    public final SettingsAdapter owner;

    public SettingsCheckListener(final SettingsAdapter owner) {
        this.owner = owner;
    }

    @Override
    public void onCheckedChanged(final CompoundButton buttonView, final boolean isChecked) {
        // Each branch checks for null before comparing ids, and only the first matching branch
        // runs.
        if (SettingsAdapter.getAppIconCheck(owner) != null && buttonView.getId() == SettingsAdapter.getAppIconCheck(owner).getId()) {
            SettingsAdapter.saveNotifyIcon(owner, buttonView.isChecked());
            SettingsAdapter.resetNotification(owner);
        } else if (SettingsAdapter.getPersistentCollapseCheck(owner) != null && buttonView.getId() == SettingsAdapter.getPersistentCollapseCheck(owner).getId()) {
            SettingsAdapter.saveNotifyPersistentCollapse(owner, buttonView.isChecked());
            SettingsAdapter.resetNotification(owner);
        } else if (SettingsAdapter.getLocaleCheck(owner) != null && buttonView.getId() == SettingsAdapter.getLocaleCheck(owner).getId()) {
            final boolean auto = buttonView.isChecked();
            SettingsAdapter.saveLangAutoChange(owner, auto);

            boolean changed = false;
            if (auto) {
                // Turning auto on starts the locale service and immediately adopts the system
                // locale if it differs, ignoring case, from the stored language.
                ServiceLauncher.startLocaleService(SettingsAdapter.getContext(owner));

                // String.valueOf turns a null locale into the text null rather than throwing.
                final String locale = String.valueOf(LocaleUtil.getSystemLocale());
                if (!locale.equalsIgnoreCase(PrefsHelper.getLanguage(SettingsAdapter.getContext(owner)))) {
                    changed = true;

                    PrefsHelper.setLanguage(SettingsAdapter.getContext(owner), locale);
                    LocaleUtil.setLocaleByName(SettingsAdapter.getContext(owner), locale);
                }
            } else {
                // Turning auto off stops the service but keeps the current language.
                ServiceLauncher.stopLocaleService(SettingsAdapter.getContext(owner));
            }
            SettingsAdapter.resetNotification(owner);
            // The screens restart only when the language actually changed.
            if (changed) {
                SettingsAdapter.restartActivity(owner);
            }
        } else if (SettingsAdapter.getNotifyProfileCheck(owner) != null && buttonView.getId() == SettingsAdapter.getNotifyProfileCheck(owner).getId()) {
            SettingsAdapter.saveNotifyProfile(owner, buttonView.isChecked());
        } else if (SettingsAdapter.getNotifyAllCheck(owner) != null && buttonView == SettingsAdapter.getNotifyAllCheck(owner)) {
            SettingsAdapter.saveNotifyAll(owner, buttonView.isChecked());
        } else if (SettingsAdapter.getTipMainCheck(owner) != null && buttonView.getId() == SettingsAdapter.getTipMainCheck(owner).getId()) {
            // Both tip branches reset the shared tipShown flag and tipCount to their starting
            // values before saving.
            AppState.tipShown = false;
            AppState.tipCount = 0;
            SettingsAdapter.saveTipMain(owner, buttonView.isChecked());
        } else if (SettingsAdapter.getTipProfileCheck(owner) != null && buttonView.getId() == SettingsAdapter.getTipProfileCheck(owner).getId()) {
            AppState.tipShown = false;
            AppState.tipCount = 0;
            SettingsAdapter.saveTipProfile(owner, buttonView.isChecked());
        }
    }
}
