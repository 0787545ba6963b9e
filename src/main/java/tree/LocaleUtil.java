package tree;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Build;
import android.util.DisplayMetrics;
import android.view.WindowManager;

import au.com.lorsaro.droidsetfree.R;

import java.util.Locale;

/**
 * Performs actions related to locales.
 *
 */
public class LocaleUtil {

    static {
        ClassNames.getSimpleClassName(LocaleUtil.class);
    }

    /**
     * Applies the system locale if it is supported, otherwise applies the default locale.
     *
     * @param context The required context.
     */
    @SuppressLint("NewApi")
    public static void applySavedLocale(final Context context) {
        // This reads the device's system configuration, not this app's resources.
        Locale locale = getSystemLocale();

        if (locale != null) {
            boolean found = false;

            for (String supportedLocale : AppState.languageCodes) {
                // This is a substring match on the locale's string form. For example "en" matches
                // a supported entry "en_AU", and "en_AU" matches itself.
                if (supportedLocale.indexOf(String.valueOf(locale)) >= 0) {
                    found = true;
                    break;
                }
            }

            // An unsupported system locale falls back to en_AU rather than leaving the locale
            // unchanged.
            if (!found) {
                locale = parseLocale("en_AU");

                LocaleUtil.setLocale(context, locale);
            } else {
                LocaleUtil.setLocale(context, locale);
            }
        }
    }

    /**
     * Gets the locale defined for the Android OS.
     *
     * @return The locale defined for the Android OS.
     */
    @SuppressLint("NewApi")
    public static Locale getSystemLocale() {
        Configuration config = Resources.getSystem().getConfiguration();
        // Above API 23 the first entry of the locale list is used. Older levels have only the
        // single locale field.
        return ApiLevel.isAboveApi23() ? config.getLocales().get(0) : config.locale;
    }

    /**
     * Updates a context to use the default locale.
     *
     * @param context The required context.
     */
    @TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR1)
    public static void updateResourcesLocale(final Context context) {
        Resources resources = context.getResources();
        // The change is made on a copy and applied in one step below.
        Configuration configuration = new Configuration(resources.getConfiguration());

        // This reads the default locale, so setLocale must set the default before calling here.
        Locale locale = Locale.getDefault();

        if (locale != null) {
            if (ApiLevel.isAboveApi16()) {
                configuration.setLocale(locale);
            } else {
                configuration.locale = locale;
            }
        }

        if (ApiLevel.isAboveApi16()) {
            context.createConfigurationContext(configuration);
        }

        // This pushes the new locale into the existing resources, so later string lookups on this
        // context use it.
        resources.updateConfiguration(configuration, resources.getDisplayMetrics());
    }

    /**
     * Converts a locale code string to a locale object.
     *
     * @param code The locale code.
     * @return The locale object or null if the code is not valid.
     */
    public static Locale parseLocale(final String code) {
        Locale locale = null;

        // A code without an underscore gives a language only. For example "en" returns language
        // en and "en_AU" returns language en, country AU.
        if (code != null && code.length() > 0) {
            String[] items = code.split("_");
            // Only the first two parts are used, so "en_AU_x" gives language en, country AU.
            locale = items.length > 1 ? new Locale(items[0], items[1]) : new Locale(items[0]);
        }

        return locale;
    }

    /**
     * Gets the user preference for locale.
     *
     * @return The user preference for locale.
     */
    public static String getSavedLocaleSetting(final Context context) {
        String storedLocale;

        if (PrefsUtil.getBoolean(context, context.getString(R.string.code_pref_system_locale_change), false)) {
            // When following the system locale, its string form is returned, for example "en_AU",
            // and the stored language is ignored.
            storedLocale = String.valueOf(getSystemLocale());
        } else {
            // en_AU is the default when no language has been saved.
            storedLocale = PrefsUtil.getString(context, context.getString(R.string.code_pref_lang), "en_AU");
        }

        return storedLocale;
    }

    /**
     * Gets the default locale.
     *
     * @return The default locale.
     */
    public static Locale getDefaultLocale() {
        return Locale.getDefault();
    }

    /**
     * Gets the display name of a locale.
     *
     * @param locale The locale to find the name of.
     * @return The display name, or the unknown label if locale is null.
     */
    public static String getLocaleDisplayName(final Context context, final Locale locale) {
        String displayName;

        if (locale != null) {
            displayName = locale.getDisplayName();
        } else {
            displayName = context.getString(R.string.label_unknown);
        }

        return displayName;
    }

    /**
     * Sets the default locale.
     *
     * @param context The required context.
     * @param locale The locale to set.
     */
    @SuppressLint("NewApi")
    public static void setLocale(final Context context, final Locale locale) {
        // A null locale leaves both the default locale and the resources unchanged.
        if (locale != null) {
            Locale.setDefault(locale);
            updateResourcesLocale(context);
        }
    }

    /**
     * Sets the default locale using the name.
     *
     * @param appContext The required context.
     * @param localeName The name of the locale.
     */
    @SuppressLint("NewApi")
    public static void setLocaleByName(final Context appContext, final String localeName) {
        // A null context or name does nothing.
        if (appContext != null && localeName != null) {
            Locale locale = parseLocale(localeName);
            Locale.setDefault(locale);
            updateResourcesLocale(appContext);
        }
    }

    /**
     * Creates a locale context.
     *
     * @param context The required context.
     * @param language The required locale.
     * @return The locale context.
     */
    @TargetApi(Build.VERSION_CODES.N)
    public static ContextWrapper createLocaleContext(final Context context, final String language) {
        Context localeContext = context;
        // The locale is built from a language only, with no country.
        Locale locale = new Locale(language);

        // This changes the default locale for the whole process, not only for the returned
        // context.
        Locale.setDefault(locale);

        Resources resources = localeContext.getResources();
        Configuration configuration = resources.getConfiguration();

        if (ApiLevel.isAboveApi16()) {
            configuration.setLocale(locale);
            // Above API 16 a new context carries the configuration. Older levels update the
            // existing resources in place.
            localeContext = localeContext.createConfigurationContext(configuration);
        } else {
            configuration.locale = locale;
            resources.updateConfiguration(configuration, resources.getDisplayMetrics());
        }

        return new ContextWrapper(localeContext);
    }

    /**
     * Prevents the font scaling from going too far.
     *
     * @param context The required context.
     * @param configuration The required configuration.
     */
    public static void limitFontScale(final Context context, final Configuration configuration) {
        // Scales above 1.3 are capped. For example 1.5 becomes 1.3, and 1.3 or less is left as it
        // is.
        if (configuration.fontScale > 1.3) {
            configuration.fontScale = 1.3F;

            Resources resources = context.getResources();
            DisplayMetrics displayMetrics = resources.getDisplayMetrics();

            WindowManager windowManager
                    = (WindowManager)context.getApplicationContext().getSystemService(Context.WINDOW_SERVICE);
            // This refreshes the metrics from the default display before scaledDensity is
            // recomputed.
            windowManager.getDefaultDisplay().getMetrics(displayMetrics);

            // For example, density 2.0 with the capped scale 1.3 gives scaledDensity 2.6.
            displayMetrics.scaledDensity = configuration.fontScale * displayMetrics.density;

            resources.updateConfiguration(configuration, displayMetrics);
        }
    }
}
