/*
 * Application class that sets up crash reporting, multidex and the UI locale, plus static helpers
 * for package info, uptime text, the app title and activity lookup. The @ReportsCrashes annotation
 * has ACRA show CrashReportActivity as a dialog and send reports through LocalReportSenderFactory.
 * onCreate starts ACRA, then applies the language stored in preferences. onConfigurationChanged
 * applies the saved locale again after the system changes configuration.
 */
package au.com.lorsaro.droidsetfree.util;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.Configuration;
import android.os.SystemClock;

import au.com.lorsaro.droidsetfree.CrashReportActivity;
import au.com.lorsaro.droidsetfree.R;
import au.com.lorsaro.droidsetfree.logging.LocalReportSenderFactory;

import java.text.DateFormat;
import java.util.List;

import org.acra.ACRA;
import org.acra.ReportingInteractionMode;
import org.acra.annotation.ReportsCrashes;

import tree.ClassNames;
import tree.DateTimeUtils;
import tree.DroidApplication;
import tree.LogHelper;
import tree.LocaleUtil;
import android.support.multidex.MultiDex;
import tree.PrefsHelper;
import tree.TextHelper;

@ReportsCrashes(
        mode = ReportingInteractionMode.DIALOG,
        reportDialogClass = CrashReportActivity.class,
        reportSenderFactoryClasses = LocalReportSenderFactory.class
)
public class ApplicationUtil extends DroidApplication {
    public static final String tag = ClassNames.getSimpleClassName(ApplicationUtil.class);

    @Override
    public void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        // Must run in attachBaseContext so the secondary dex files are loaded before the rest of
        // the app's classes are used.
        MultiDex.install(base);
    }

    @SuppressLint("NewApi")
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        // A configuration change can reset the resources to the system locale, so the saved one is
        // applied again.
        LocaleUtil.applySavedLocale(this);
    }

    @SuppressLint("NewApi")
    @Override
    public void onCreate() {
        // The following line triggers the initialization of ACRA
        ACRA.init(this);

        // ACRA is set up before super.onCreate, so crashes during the rest of startup are already
        // caught.
        super.onCreate();

        LocaleUtil.setLocaleByName(this, PrefsHelper.getLanguage(this));
    }

    public static PackageInfo getPackageInfo(Context context) {
        // Stays null when NameNotFoundException is caught; the exception is logged with the
        // caller's location.
        PackageInfo pi = null;
        try {
            pi = context.getPackageManager().getPackageInfo(
                    context.getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            LogHelper.logMessage(tag, LogHelper.getCallerLocation() + "NameNotFoundException: " + e.fillInStackTrace());
        }
        return pi;
    }

    public static String getUptime(Context context) {
        // wall-clock time at which the device booted
        long bootTime = System.currentTimeMillis() - SystemClock.elapsedRealtime();

        StringBuilder sb = new StringBuilder();

        TextHelper.appendStringAndSuffix(context, R.string.label_uptime, sb, ": ");
        sb.append(DateTimeUtils.formatDateTime(bootTime, DateFormat.FULL, DateFormat.FULL));
        // elapsedRealtime is in milliseconds, so dividing by 1000 gives seconds. For example,
        // 90061000 ms gives 90061 s, which formatDuration turns into the running time.
        sb.append(" (").append(DateTimeUtils.formatDuration(context, SystemClock.elapsedRealtime() / 1000L)).append(")");

        return sb.toString();
    }

    public static String getAppTitle(Context context, boolean addVersion) {
        String appTitle;
        if (addVersion) {
            // app_fullname is a format string with one placeholder. It receives the versionName
            // prefixed with v, or an empty string when no version is wanted.
            appTitle = String.format(context.getString(R.string.app_fullname), TextHelper.newBuilder("v").append(getPackageInfo(context).versionName).toString());
        } else {
            appTitle = String.format(context.getString(R.string.app_fullname), "");
        }
        return appTitle;
    }

    public static String getVersionName(Context context) {
        return getPackageInfo(context).versionName;
    }

    public static boolean isActivityAvailable(Context context, String packageName, String packageClass) {
        Intent i = new Intent();
        i.setClassName(packageName, packageClass);

        List<ResolveInfo> activities = context
                .getPackageManager().queryIntentActivities(i,
                        PackageManager.MATCH_DEFAULT_ONLY);
        // MATCH_DEFAULT_ONLY counts only activities that accept CATEGORY_DEFAULT. The result is
        // true when at least one matches the given package and class.
        return activities.size() > 0;
    }

}
