/*
 * Static helpers that report device identity and state: build fields, screen size bucket, a
 * labelled firmware release, Samsung Knox warranty status, the Android ID and the external storage
 * state. getKnoxStatus relies on isSamsung and getWarrantyBit, and both read system properties
 * through SystemProps. Failures in those reads are logged through TextHelper under TAG, and the
 * method falls back to its default value. Methods that take a Context use it for string resources,
 * so the context must carry the app's resources.
 */
package tree;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Environment;
import android.provider.Settings;
import android.text.TextUtils;

import au.com.lorsaro.droidsetfree.R;

@SuppressWarnings("WeakerAccess")
public final class DeviceUtils {

	/**
	 * Log tag passed to TextHelper.appendErrorAndLog when reading a property fails.
	 */
	public static final String TAG = ClassNames.getSimpleClassName(DeviceUtils.class);

	@SuppressLint("InlinedApi")
	public static boolean isTablet(Context context) {
		// Masking screenLayout with SCREENLAYOUT_SIZE_MASK leaves only the size bucket. Only the
		// large and xlarge buckets count as a tablet, so small, normal and undefined sizes return
		// false.
		final boolean xLarge = ((context.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) == Configuration.SCREENLAYOUT_SIZE_XLARGE);
		final boolean large = ((context.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) == Configuration.SCREENLAYOUT_SIZE_LARGE);
		return xLarge || large;
	}

	public static String getDisplay() {
		return Build.DISPLAY;
	}

	public static String getDevice() {
		return Build.DEVICE;
	}

	public static String getManufacturer() {
		return Build.MANUFACTURER;
	}

	public static String getModel() {
		return Build.MODEL;
	}

	public static String getProduct() {
		return Build.PRODUCT;
	}

	/**
	 * Builds "Android <release> (<label>)", taking the label from the SDK level. For example,
	 * release "9" on SDK level P yields "Android 9 (" plus the pie label plus ")". Any level with
	 * no case keeps the label_unknown text.
	 */
	public static String getFirmwareRelease(Context context) {
		String releaseText = context.getString(R.string.label_unknown);
		final String release = Build.VERSION.RELEASE;

		switch (Build.VERSION.SDK_INT) {
			case Build.VERSION_CODES.FROYO:
				releaseText = context.getString(R.string.firmware_release_froyo);
				break;
			case Build.VERSION_CODES.GINGERBREAD:
				releaseText = context.getString(R.string.firmware_release_gingerbread);
				break;
			case Build.VERSION_CODES.HONEYCOMB:
				releaseText = context.getString(R.string.firmware_release_honeycomb);
				break;
			case Build.VERSION_CODES.ICE_CREAM_SANDWICH:
				releaseText = context.getString(R.string.firmware_release_ice_cream_sandwich);
				break;
			case Build.VERSION_CODES.JELLY_BEAN:
				releaseText = context.getString(R.string.firmware_release_jelly_bean);
				break;
			case Build.VERSION_CODES.KITKAT:
				releaseText = context.getString(R.string.firmware_release_kitkat);
				break;
			case Build.VERSION_CODES.LOLLIPOP:
				releaseText = context.getString(R.string.firmware_release_lollipop);
				break;
			case Build.VERSION_CODES.M:
				releaseText = context.getString(R.string.firmware_release_marshmallow);
				break;
			case Build.VERSION_CODES.N:
				releaseText = context.getString(R.string.firmware_release_nougat);
				break;
			case Build.VERSION_CODES.O:
				releaseText = context.getString(R.string.firmware_release_oreo);
				break;
			case Build.VERSION_CODES.P:
				releaseText = context.getString(R.string.firmware_release_pie);
				break;

			// Maintenance releases use the device_-prefixed string resources. Each case is a
			// distinct constant, so their order inside the switch has no effect.
			case Build.VERSION_CODES.GINGERBREAD_MR1:
				releaseText = context.getString(R.string.device_firmware_release_gingerbread_mr1);
				break;
			case Build.VERSION_CODES.HONEYCOMB_MR1:
				releaseText = context.getString(R.string.device_firmware_release_honeycomb_mr1);
				break;
			case Build.VERSION_CODES.HONEYCOMB_MR2:
				releaseText = context.getString(R.string.device_firmware_release_honeycomb_mr2);
				break;
			case Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1:
				releaseText = context.getString(R.string.device_firmware_release_ice_cream_sandwich_mr1);
				break;
			case Build.VERSION_CODES.JELLY_BEAN_MR1:
				releaseText = context.getString(R.string.device_firmware_release_jelly_bean_mr1);
				break;
			case Build.VERSION_CODES.JELLY_BEAN_MR2:
				releaseText = context.getString(R.string.device_firmware_release_jelly_bean_mr2);
				break;
			case Build.VERSION_CODES.LOLLIPOP_MR1:
				releaseText = context.getString(R.string.device_firmware_release_lollipop_mr1);
				break;
			case Build.VERSION_CODES.N_MR1:
				releaseText = context.getString(R.string.device_firmware_release_nougat_mr1);
				break;
			case Build.VERSION_CODES.ECLAIR_MR1:
				releaseText = context.getString(R.string.device_firmware_release_eclair_mr1);
				break;
			case Build.VERSION_CODES.O_MR1:
				releaseText = context.getString(R.string.device_firmware_release_oreo_mr1);
				break;
			default:
				break;
		}
		return TextHelper.newBuilder("Android ").append(release).append(" (").append(releaseText).append(")").toString();
	}

	public static String getKnoxStatus(Context context) {
		// Stays at "not available" unless the manufacturer is Samsung, ro.config.knox is set, and
		// no exception is thrown.
		String knoxStatus = context.getString(R.string.device_knox_not_available);
		if (DeviceUtils.isSamsung()) {
			try {
				String knoxProperty;
				final boolean samsungKnox = isSamsung();
				if (samsungKnox) {
					knoxProperty = SystemProps.getSystemProperty("ro.config.knox");
				} else {
					knoxProperty = null;
				}
				// The property counts only when its trimmed value has at least two characters. A
				// null, empty or one-character value leaves the "not available" text.
				boolean knoxERPAvailable = knoxProperty != null && knoxProperty.trim().length() > 1;
				if (knoxERPAvailable) {
					// A warranty bit of exactly 1 reports void. Any other value, including the 0
					// fallback from a failed read, reports good.
					if (getWarrantyBit() == 1) {
						knoxStatus = context.getString(R.string.device_warranty_void);
					} else {
						knoxStatus = context.getString(R.string.device_warranty_good);
					}
				}
			} catch (Exception e) {
				// Any exception during the property reads is logged, and the default text is
				// returned.
				TextHelper.appendErrorAndLog(new StringBuilder(), "Exception: ", e, TAG);
			}
		}
		return knoxStatus;
	}

	/**
	 * The pattern is anchored at the start, so it is a prefix match. "Samsung Electronics"
	 * matches, but a name that only contains samsung later does not.
	 */
	public static boolean isSamsung() {
		//Case-insensitive match on the manufacturer name
		return Build.MANUFACTURER.matches("^(?i)samsung.*$");
	}

	public static String getBrand() {
		return Build.BRAND;
	}

	/**
	 * Prefers ro.warranty_bit and falls back to ro.boot.warranty_bit. It returns 0 for non-Samsung
	 * devices, for missing or non-numeric values, and on any exception.
	 */
	public static int getWarrantyBit() {
		int warrantyBit = 0;
		if (DeviceUtils.isSamsung()) {
			try {
				String bit;
				if (SystemProps.getSystemProperty("ro.warranty_bit") != null) {
					bit = SystemProps.getSystemProperty("ro.warranty_bit");
				} else {
					bit = SystemProps.getSystemProperty("ro.boot.warranty_bit");
				}
				// TextUtils.isDigitsOnly accepts an empty string, so an empty value reaches
				// parseInt. That call then throws, the exception is caught, and 0 is returned.
				// Digit strings too large for an int end the same way.
				if (bit != null && TextUtils.isDigitsOnly(bit)) {
					warrantyBit = Integer.parseInt(bit);
				}
			} catch (Exception e) {
				TextHelper.appendErrorAndLog(new StringBuilder(), "Exception: ", e, TAG);
			}
		}
		return warrantyBit;
	}

	@SuppressLint("HardwareIds")
	public static String getAndroidId(Context context) {
		return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
	}

	public static boolean isExternalStorageMounted() {
		// Only MEDIA_MOUNTED counts. A read-only mount (MEDIA_MOUNTED_READ_ONLY) or any other
		// state returns false.
		return Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED);
	}


}
