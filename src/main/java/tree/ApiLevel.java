/*
 * Compares the running SDK level against platform version codes, so callers can gate features with
 * a single boolean call. It also offers a regex test for string format placeholders.
 */
package tree;

import android.os.Build;

import java.util.regex.Pattern;

public class ApiLevel {

    public static boolean isBeforeApi7() {
        // ECLAIR is API 7, so this is true only on API 6 and below.
        return Build.VERSION.SDK_INT < Build.VERSION_CODES.ECLAIR;
    }

    public static boolean isAtMostApi20() {
        // KITKAT_WATCH is API 20, and the test is inclusive, so API 20 itself returns true.
        return Build.VERSION.SDK_INT <= Build.VERSION_CODES.KITKAT_WATCH;
    }

    public static boolean isAtMostApi25() {
        return Build.VERSION.SDK_INT <= Build.VERSION_CODES.N_MR1;
    }

    /**
     * Strictly greater, so API 7 returns false here. isBeforeApi7, isApi7 and isAboveApi7 together
     * cover every level exactly once.
     */
    public static boolean isAboveApi7() {
        return Build.VERSION.SDK_INT > Build.VERSION_CODES.ECLAIR;
    }

    public static boolean isAboveApi8() {
        return Build.VERSION.SDK_INT > Build.VERSION_CODES.FROYO;
    }

    public static boolean isAboveApi10() {
        return Build.VERSION.SDK_INT > Build.VERSION_CODES.GINGERBREAD_MR1;
    }

    public static boolean isAboveApi15() {
        return Build.VERSION.SDK_INT > Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1;
    }

    public static boolean isAboveApi16() {
        return Build.VERSION.SDK_INT > Build.VERSION_CODES.JELLY_BEAN;
    }

    public static boolean isAboveApi17() {
        return Build.VERSION.SDK_INT > Build.VERSION_CODES.JELLY_BEAN_MR1;
    }

    public static boolean isAboveApi18() {
        return Build.VERSION.SDK_INT > Build.VERSION_CODES.JELLY_BEAN_MR2;
    }

    public static boolean isAboveApi20() {
        return Build.VERSION.SDK_INT > Build.VERSION_CODES.KITKAT_WATCH;
    }

    public static boolean isAboveApi22() {
        return Build.VERSION.SDK_INT > Build.VERSION_CODES.LOLLIPOP_MR1;
    }

    public static boolean isAboveApi23() {
        // M is API 23, so this is true from API 24 on. HelpLinkMovementMethod uses it to choose
        // the Html.fromHtml overload that takes a mode.
        return Build.VERSION.SDK_INT > Build.VERSION_CODES.M;
    }

    public static boolean isAboveApi25() {
        return Build.VERSION.SDK_INT > Build.VERSION_CODES.N_MR1;
    }

    public static boolean isApi7() {
        return Build.VERSION.SDK_INT == Build.VERSION_CODES.ECLAIR;
    }

    public static boolean isApi23() {
        return Build.VERSION.SDK_INT == Build.VERSION_CODES.M;
    }

    public static boolean containsFormatSpecifier(String str) {
		// Matches a percent sign, then any digits or dollar signs, then s. For example, %s and
		// %1$s match, while %d does not. find() searches anywhere in the string, and a null str
		// throws.
		return Pattern.compile("%[0-9$]*s").matcher(str).find();
	}
}
