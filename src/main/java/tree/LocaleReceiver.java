/*
 * Acts on the system locale broadcast only while the auto-change preference is on and a system
 * locale exists. It saves and applies the new locale, queues a message for the next screen and
 * reposts the notification before restarting screens.
 */
package tree;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import au.com.lorsaro.droidsetfree.R;

/**
 * Registered by LocaleService. While "follow the system language" is on, a new system language
 * becomes the app's language and the open screens restart in it; MainActivity logs the change
 * when it resumes.
 */
public class LocaleReceiver extends BroadcastReceiver {

    /**
     * One restarter per receiver instance, reused for every broadcast.
     */
    public final ActivityRestarter restarter = new ActivityRestarter();

    @Override
    public void onReceive(Context context, Intent intent) {
        // All three conditions must hold. A null system locale leaves every setting as it was, so
        // no change is half applied.
        if (Intent.ACTION_LOCALE_CHANGED.equals(intent.getAction())
                && PrefsUtil.getBoolean(context, context.getString(R.string.code_pref_lang_auto_change), false)
                && LocaleUtil.getSystemLocale() != null) {
            // Stored the same way as MainActivity.onCreate and SettingsCheckListener do, e.g. "de_DE".
            final String locale = String.valueOf(LocaleUtil.getSystemLocale());
            // Saved before it is applied, so the stored language and the active one match.
            PrefsHelper.setLanguage(context, locale);
            PrefsHelper.setSystemLocaleChange(context, true);
            LocaleUtil.setLocaleByName(context, locale);

            AppState.pendingMessage = String.format(context.getString(R.string.pref_lang_change),
                    LocaleUtil.getLocaleDisplayName(context, LocaleUtil.getSystemLocale()));
            // The persistent notification is posted again in the new language.
            PrefsUtil.updateNotificationState(context);
            // Done last, so the restarted screens find the language, the message and the
            // notification already updated.
            restarter.restartActivities(context);
        }
    }
}
