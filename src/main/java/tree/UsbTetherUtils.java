/*
 * Reports and toggles USB tethering. getTetherState reaches into platform classes by reflection,
 * with class, method and field names built at run time by IntegrityChecker, and returns the value
 * of an int field as text. enableUsbTether passes that value, with the flipped tether state, to a
 * root command when root is available; without root it opens the tethering settings screen
 * instead. The on/off state is read from AppState.usbTetherState, which this class reads but never
 * sets, and the text helpers choose string resources from it.
 */
package tree;

import android.content.Context;
import android.os.IBinder;

import au.com.lorsaro.droidsetfree.R;

import java.io.IOException;
import java.lang.reflect.Field;
import java.lang.reflect.Method;

/** Manages USB tethering. */
public final class UsbTetherUtils {
    public static final String TAG = ClassNames.getSimpleClassName(UsbTetherUtils.class);

    /**
     * Works through a chain of reflection. A static lookup given the name "connectivity" returns a
     * binder, a static method turns that binder into a service object, and the declaring class of
     * that object's class supplies a static int field. Any failure is rethrown unchecked through
     * sneakyThrow. Below the API check the result is null.
     */
    public static String getTetherState() {
        try {
            String value = null;
            if (ApiLevel.isAboveApi7()) {
                final Class cls1 = Class.forName(IntegrityChecker.decodeOctal(IntegrityChecker.shiftCodes("162,177,165,183,178,172,165,77,178,184,77,144,166,183,187,172,164,166,136,162,177,162,168,166,183", false)));
                final Method method1 = cls1.getMethod(IntegrityChecker.decodeOctal(IntegrityChecker.shiftCodes("168,166,185,144,166,183,187,172,164,166", false)), String.class);
                method1.setAccessible(true);
                final Object arg1 = "connectivity";
                final IBinder b = (IBinder) method1.invoke(null, arg1);
                final Class cls2 = Class.forName(IntegrityChecker.decodeOctal(IntegrityChecker.shiftCodes("162,177,165,183,178,172,165,77,177,166,185,77,132,124,178,177,177,166,164,185,172,187,172,185,192,136,162,177,162,168,166,183,65,144,185,186,163", false)));
                final Method method2 = cls2.getMethod(IntegrityChecker.decodeOctal(IntegrityChecker.shiftCodes("162,184,132,177,185,166,183,167,162,164,166", false)), IBinder.class);
                final Object arg2 = b;
                final Object connectivityService = method2.invoke(null, arg2);
                final Class cls3 = Class.forName(connectivityService.getClass().getName());
                final Class declaringClass = cls3.getDeclaringClass();
                final Field field = declaringClass.getDeclaredField(IntegrityChecker.decodeOctal(IntegrityChecker.shiftCodes("145,143,122,137,144,122,124,145,132,138,137,158,184,166,185,146,184,163,145,166,185,171,166,183,172,177,168", false)));
                field.setAccessible(true);
                // getInt(null) reads the field as a static; the int is returned as decimal text so
                // it can be placed in the command line.
                value = String.valueOf(field.getInt(null));
            }
            return value;
        } catch (Exception e) {
            throw sneakyThrow(e);
        }
    }

    public static boolean isUsbTetherOn() {
        return AppState.usbTetherState == 1;
    }

    public static String getUsbStatusText(final Context context) {
        // Returns null below the API check, otherwise the available or not-available string chosen
        // by AppState.usbAvailable.
        return ApiLevel.isAboveApi7() ? AppState.usbAvailable ? context.getString(R.string.usb_available) : context.getString(R.string.usb_not_available) : null;
    }

    public static String getUsbTetherText(final Context context, final boolean onDevice) {
        // Four-way choice between tether on and off, each worded either for this device or for an
        // external one; null below the API check.
        return ApiLevel.isAboveApi7() ? isUsbTetherOn() ? onDevice ? context.getString(R.string.usb_tether_on) : context.getString(R.string.usb_tether_on_external) : onDevice ? context.getString(R.string.usb_tether_off) : context.getString(R.string.usb_tether_off_external) : null;
    }


    /**
     * Flips the tether state: if AppState says it is on, the command carries 0, otherwise 1. The
     * command line is built from a fixed prefix, the value from getTetherState, a fixed token and
     * the new state, separated by spaces.
     */
    public static void enableUsbTether(final Context context) throws IOException, InterruptedException {
        if (ApiLevel.isAboveApi7()) {
            try {
                if (RootShell.isRooted()) {
                    final String tetherState = getTetherState();
                    final boolean on = isUsbTetherOn();
                    int newState;
                    if (on) {
                        newState = 0;
                    } else {
                        newState = 1;
                    }
                    RootShell.runSuCommandWithArgs("-c", IntegrityChecker.decodeOctal(IntegrityChecker.shiftCodes("184,166,183,187,172,164,166,61,164,162,175,175,61,164,178,177,177,166,164,185,172,187,172,185,192", false)) + " " + tetherState + " " + IntegrityChecker.decodeOctal(IntegrityChecker.shiftCodes("172,84,83", false)) + " " + newState);
                } else {
                    SettingsIntents.openTetherSettings(context);
                }
            } catch (Exception e) {
                // Exceptions are logged and then rethrown, so callers still see the failure.
                TextHelper.appendErrorAndLog(new StringBuilder(), "Exception: ", e, TAG);
                throw e;
            }
        }
    }

    // Rethrows a checked exception without declaring it.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(final Throwable thrown) throws T {
        // The cast to T is unchecked and erased, so the original exception is thrown as it is. The
        // RuntimeException return type only lets callers write "throw".
        throw (T) thrown;
    }
}
