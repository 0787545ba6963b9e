/*
 * Reports and describes the device's location state. isGpsEnabled combines the location mode
 * setting with provider checks, and getGpsStatusText turns its result into a label. A preference
 * stored under code_gps_method, meaningful for values 1 to 3, drives hasGpsMethod and
 * getGpsMethodDescription. It also drives getEncodedGpsMethod, which runs only on rooted devices.
 * That method assembles a comma-separated numeric sequence chosen by API level, then converts it
 * through IntegrityChecker.
 */
package tree;

import android.content.Context;
import android.location.LocationManager;
import android.provider.Settings;

import au.com.lorsaro.droidsetfree.R;

public final class GpsUtils {

	private static final String TAG = ClassNames.getSimpleClassName(GpsUtils.class);

	/**
	 * Checks if the GPS is enabled on the device or not
	 * @param context the Context of the calling Activity
	 * @return true if enabled, false otherwise
	 */
	public static boolean isGpsEnabled(final Context context) {
		boolean isGpsProviderEnabled = true;
		// When ApiLevel.isAboveApi18 is false, the && short-circuits and LOCATION_MODE is never
		// read. Otherwise any mode other than LOCATION_MODE_OFF, which is also the default, counts
		// as enabled.
		boolean gpsEnabled = ApiLevel.isAboveApi18() && Settings.Secure.getInt(context.getContentResolver(), Settings.Secure.LOCATION_MODE,
				Settings.Secure.LOCATION_MODE_OFF) != Settings.Secure.LOCATION_MODE_OFF;

		// Fallback used when the mode is off or was not read. It first asks LocationManager about
		// the GPS provider, then checks whether LOCATION_PROVIDERS_ALLOWED contains "gps".
		if (!gpsEnabled) {
			LocationManager locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
			isGpsProviderEnabled = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
			gpsEnabled = isGpsProviderEnabled || Settings.Secure.getString(context.getContentResolver(), Settings.Secure.LOCATION_PROVIDERS_ALLOWED).contains("gps");
		}

		return gpsEnabled;
	}

	/**
	 * Get the current GPS status
	 * @param context The Context of the calling Activity
	 * @return a String detailing the state of the GPS
	 */
	public static String getGpsStatusText(final Context context) {
		String gpsStatusText = "";

		// The label comes straight from isGpsEnabled, so it carries the same API-level and
		// provider rules.
		if (isGpsEnabled(context)) {
			gpsStatusText = context.getString(R.string.gps_enable);
		} else {
			gpsStatusText = context.getString(R.string.gps_disable);
		}
		return gpsStatusText;
	}

	public static boolean hasGpsMethod(final Context context) {
		boolean hasGpsMethod = false;
		final int method = PrefsUtil.getInt(context, context.getString(R.string.code_gps_method), 0);
		// Only the stored values 1, 2 and 3 count. The default 0 and any other value return false.
		if (method > 0 && method < 4) {
			hasGpsMethod = true;
		}
		return hasGpsMethod;
	}

	/**
	 * Returns null when the device is not rooted, or when neither API branch applies. On the newer
	 * branch it also returns null when the stored method is not 1 to 3. The reverse flag selects
	 * the alternate action codes.
	 */
	public static String getEncodedGpsMethod(final Context context, final boolean reverse) {
		String gpsMethod = null;
		if (RootShell.isRooted()) {
			final int method = PrefsUtil.getInt(context, context.getString(R.string.code_gps_method), 0);

			if (ApiLevel.isAboveApi16() && ApiLevel.isAtMostApi20()) {
				final String row1 = "184,166,185,185,172,177,168,184,61,181,186,185,61,184,166,164,186,183,166,61,175,178,164,162,185,172,178,177,158,181,183,178,187,172,165,166,183,184,158,162,175,175,178,188,166,165,61";
				final String row2 = "177,166,185,188,178,183,174,75,168,181,184";
				final String row3 = "177,166,185,188,178,183,174";
				final String row4 = "168,181,184";

				// In reverse mode a fixed pair of codes follows row1. Otherwise methods 1, 2 and 3
				// append row2, row3 and row4 respectively.
				if (reverse) {
					gpsMethod = row1 + "," + "68,68";
				} else {
					final String methodRow = method == 1 ? row2 : method == 2 ? row3 : method == 3 ? row4 : null;
					gpsMethod = row1 + "," + methodRow;
				}
			} else if (ApiLevel.isAboveApi20()) {
				final String zeroByte = ",61";
				String row1 = "184,166,185,185,172,177,168,184,61,181,186,185,61,184,166,164,186,183,166,61,175,178,164,162,185,172,178,177,158,181,183,178,187,172,165,166,183,184,158,162,175,175,178,188,166,165";
				String action = "74";

				// row1 must be replaced before prefixRow1 is derived from it. Otherwise the longer
				// sequence would not reach the assembled result.
				if (ApiLevel.isAboveApi23()) {
					row1 = "184,166,185,185,172,177,168,184,61,76,76,186,184,166,183,61,164,186,183,183,166,177,185,61,181,186,185,61,184,166,164,186,183,166,61,175,178,164,162,185,172,178,177,158,181,183,178,187,172,165,166,183,184,158,162,175,175,178,188,166,165";
				}

				final String prefixRow1 = row1 + zeroByte;
				final String row2 = "177,166,185,188,178,183,174";
				final String row3 = "168,181,184";
				final String separator = ",";
				final String join = "94";

				// Reverse mode changes only the first action code. The second action stays "76"
				// for methods 2 and 3, but for method 1 it repeats the first action.
				if (reverse) {
					action = "76";
				}

				if (method == 1) {
					gpsMethod = prefixRow1 + separator + action + separator + row2 + separator + join + separator + prefixRow1 + separator + action + separator + row3;
				} else if (method == 2) {
					gpsMethod = prefixRow1 + separator + action + separator + row2 + separator + join + separator + prefixRow1 + separator + "76" + separator + row3;
				} else if (method == 3) {
					// Each branch follows the layout prefix, action, rowA, join, prefix, action,
					// rowB. For example, method 3 without reverse gives
					// prefixRow1,74,row3,94,prefixRow1,76,row2.
					gpsMethod = prefixRow1 + separator + action + separator + row3 + separator + join + separator + prefixRow1 + separator + "76" + separator + row2;
				}
			}

			// Conversion runs only on a sequence that was actually built. It passes through
			// shiftCodes with false and then through decodeOctal, in that order.
			if (gpsMethod != null) {
				gpsMethod = IntegrityChecker.shiftCodes(gpsMethod, false);
				gpsMethod = IntegrityChecker.decodeOctal(gpsMethod);
			}
		}
		return gpsMethod;
	}

	public static String getGpsMethodDescription(final Context context) {
		String gpsMethodDesc = null;
		final int method = PrefsUtil.getInt(context, context.getString(R.string.code_gps_method), 0);
		String formatText = context.getString(R.string.gps_mode_desc);
		// Methods 1 to 3 wrap their label in double quotes and substitute it into the
		// gps_mode_desc format. Any other value returns null.
		if (method == 1) {
			gpsMethodDesc = TextHelper.newBuilder("\"").append(context.getString(R.string.gps_method_high)).append("\"").toString();
			gpsMethodDesc = String.format(formatText, gpsMethodDesc);
		} else if (method == 2) {
			gpsMethodDesc = TextHelper.newBuilder("\"").append(context.getString(R.string.gps_method_saving)).append("\"").toString();
			gpsMethodDesc = String.format(formatText, gpsMethodDesc);
		} else if (method == 3) {
			gpsMethodDesc = TextHelper.newBuilder("\"").append(context.getString(R.string.gps_method_low)).append("\"").toString();
			gpsMethodDesc = String.format(formatText, gpsMethodDesc);
		}
		return gpsMethodDesc;
	}
}
