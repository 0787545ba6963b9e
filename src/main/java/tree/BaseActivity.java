package tree;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Bundle;

/**
 * This base class provides standard preparation for any activity derived from it.
 * The saved locale and the theme are applied before the activity is shown,
 * and the root state is refreshed.
 */
public abstract class BaseActivity extends Activity {
    @TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR1)
    @Override
    public void attachBaseContext(Context context) {
        // Scheduled with the original context, before any locale change.
        PrefsHelper.scheduleUpgradeCheck(context);

        // Apply the saved locale.
        String language = LocaleUtil.getSavedLocaleSetting(context);
        // Above API 25 the activity is attached to a locale-specific context; setLocaleByName then
        // acts on whichever context gets attached.
        if (ApiLevel.isAboveApi25()) {
            context = LocaleUtil.createLocaleContext(context, language);
        }
        // Update the context's locale settings.
        LocaleUtil.setLocaleByName(context, language);
        super.attachBaseContext(context);
        if (ApiLevel.isAboveApi16()) {
            // Must run before resources are first used; an empty Configuration overrides no
            // values.
            applyOverrideConfiguration(new Configuration());
        }
    }

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        ThemeUtils.applyTheme(this, 1); // set the theme before creating the activity
        super.onCreate(savedInstanceState); // call the parent handler
        IntegrityChecker.scheduleIntegrityCheck(this);
        // isRooted starts su processes and waits on them, on every create and every focus gain.
        AppState.rooted = RootShell.isRooted();
    }

    @Override
    public void onWindowFocusChanged(final boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        if (hasFocus) {
            // Refresh the root state when focus returns.
            AppState.rooted = RootShell.isRooted();
        }
    }
}
