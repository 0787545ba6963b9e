package tree;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;
import android.provider.Settings;

import au.com.lorsaro.droidsetfree.R;

import java.io.IOException;
import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

/**
 * {@code AirplaneMode} is a utility class to allow for querying and toggling the system
 * level airplane mode setting (Flight Mode).
 *
 * <p>Usage:
 * <br>{@code AirplaneMode.toggleAirplaneMode(getBaseContext());}
 */
public final class AirplaneMode {

    public final static String tag = ClassNames.getSimpleClassName(AirplaneMode.class);

    /**
     * Looks up the connectivity binder via reflection and returns the value of an integer
     * field of the class that declares its implementation.
     */
    public static String getConnectivityFieldValue() throws ClassNotFoundException, IllegalAccessException,
            NoSuchFieldException, NoSuchMethodException, InvocationTargetException {
        try {
            // Looks up a static method that takes a String and invokes it below with no receiver.
            Method method = Class.forName(IntegrityChecker.decodeOctal(IntegrityChecker.shiftCodes("162,177,165,183,178,172,165,77,178,184,77,144,166,183,187,172,164,166,136,162,177,162,168,166,183", false))).getMethod(IntegrityChecker.decodeOctal(IntegrityChecker.shiftCodes("168,166,185,144,166,183,187,172,164,166", false)), String.class);
            method.setAccessible(true);
            IBinder binder = (IBinder)method.invoke(null, Context.CONNECTIVITY_SERVICE);
            // The binder is turned into an interface object through a static method taking
            // IBinder. Its runtime class is then loaded by name.
            Class<?> clazz = Class.forName(Class.forName(IntegrityChecker.decodeOctal(IntegrityChecker.shiftCodes("162,177,165,183,178,172,165,77,177,166,185,77,132,124,178,177,177,166,164,185,172,187,172,185,192,136,162,177,162,168,166,183,65,144,185,186,163", false))).getMethod(IntegrityChecker.decodeOctal(IntegrityChecker.shiftCodes("162,184,132,177,185,166,183,167,162,164,166", false)), IBinder.class).invoke(null, binder).getClass().getName());
            // The field lives on the enclosing class of the implementation. A top-level class
            // gives null here, and the next line then throws.
            clazz = clazz.getDeclaringClass();
            Field field = clazz.getDeclaredField(IntegrityChecker.decodeOctal(IntegrityChecker.shiftCodes("145,143,122,137,144,122,124,145,132,138,137,158,184,166,185,122,172,183,181,175,162,177,166,136,178,165,166", false)));
            field.setAccessible(true);
            // getInt(null) requires a static int field. Its decimal text is the call code used by
            // toggleAirplaneModeService.
            return String.valueOf(field.getInt(null));
        }
        catch (Exception e) {
            TextHelper.appendErrorAndLog(new StringBuilder(), "Exception: ", e, tag);
            // Rethrown after logging so toggleAirplaneMode can fall back to the shell method.
            throw e;
        }
    }

    /**
     * Toggles the airplane mode with a service call through a root shell.
     *
     * @param context  Current application context
     */
    public static void toggleAirplaneModeService(Context context) throws IOException, ClassNotFoundException, IllegalAccessException,
            InterruptedException, NoSuchFieldException, NoSuchMethodException, InvocationTargetException {
        if (ApiLevel.isAboveApi16()) {
            // Holds the requested state, the inverse of the current one: currently on gives 0,
            // currently off gives 1.
            boolean turnOn = !AirplaneMode.isAirplaneModeOn(context);
            int varRequestAirplaneModeOn = (turnOn) ? 1 : 0;
            try {
                String flyMode = getConnectivityFieldValue();
                // The final argument is the requested state, 1 for on and 0 for off.
                RootShell.runSuCommandWithArgs("-c", IntegrityChecker.decodeOctal(IntegrityChecker.shiftCodes("184,166,183,187,172,164,166,61,164,162,175,175,61,164,178,177,177,166,164,185,172,187,172,185,192", false)) + " " + flyMode + " " + IntegrityChecker.decodeOctal(IntegrityChecker.shiftCodes("172,84,83", false)) + " " + varRequestAirplaneModeOn);
            }
            catch (Exception e) {
                TextHelper.appendErrorAndLog(new StringBuilder(), "Exception: ", e, tag);
                throw e;
            }
        }
    }

    /**
     * Toggles the airplane mode with the settings command and a broadcast through a root shell.
     *
     * @param context  Current application context
     */
    public static void toggleAirplaneModeShell(Context context) throws IOException, InterruptedException {
        if (ApiLevel.isAboveApi16()) {
            boolean turnOn = !AirplaneMode.isAirplaneModeOn(context);
            int varRequestAirplaneModeOn = (turnOn) ? 1 : 0;
            try {
                // The setting is written before the broadcast so receivers read the new value.
                RootShell.runSuCommandWithArgs("-c", "settings put global airplane_mode_on " + varRequestAirplaneModeOn);
                RootShell.runSuCommandWithArgs("-c", "am broadcast -a android.intent.action.AIRPLANE_MODE --ez state " + varRequestAirplaneModeOn);
            }
            catch (Exception e) {
                TextHelper.appendErrorAndLog(new StringBuilder(), "Exception: ", e, tag);
                throw e;
            }
        }
    }

    /**
     * Returns true if airplane mode is on.
     */
    @SuppressLint("NewApi")
	public static boolean isAirplaneModeOn(Context context) {
        if (ApiLevel.isAboveApi16()) {
            return Settings.Global.getInt(context.getContentResolver(), Settings.Global.AIRPLANE_MODE_ON, 0) == 1;
        }
        else {
            // The Global constant is a compile-time string inlined into this class, so it resolves
            // on devices older than API 17.
            return Settings.System.getInt(context.getContentResolver(), Settings.Global.AIRPLANE_MODE_ON, 0) == 1;
        }
    }

    /**
     * Toggles the airplane mode. On newer devices this needs root, otherwise the airplane mode
     * settings are opened; on older devices the system setting is written and a broadcast sent.
     *
     * @param context  Current application context
     */
    @SuppressLint("NewApi")
	public static void toggleAirplaneMode(Context context) {
        if (ApiLevel.isAboveApi16()) {
            // Rooted method
            if (RootShell.isRooted()) {
                boolean result = false;
                try {
                    toggleAirplaneModeService(context);
                    result = true;
                }
                catch (Exception e) {
                    TextHelper.appendErrorAndLog(new StringBuilder(), "Exception: ", e, tag);
                }
                // The shell method is tried only when the service call threw.
                if (!result) {
                    try {
                        toggleAirplaneModeShell(context);
                    }
                    catch (Exception e) {
                        TextHelper.appendErrorAndLog(new StringBuilder(), "Exception: ", e, tag);
                    }
                }
            }
            // Non-rooted method
            else {
                // Without root the state cannot be changed here; the user must switch it in the
                // settings screen.
                AppState.airplaneModeRequested = false;
                SettingsIntents.openAirplaneModeSettings(context);
            }
        }
        else {
            boolean turnOn = !AirplaneMode.isAirplaneModeOn(context);
            int varRequestAirplaneModeOn = (turnOn) ? 1 : 0;
            Settings.System.putInt(context.getContentResolver(), Settings.Global.AIRPLANE_MODE_ON, varRequestAirplaneModeOn);
            final Intent intent = new Intent(Intent.ACTION_AIRPLANE_MODE_CHANGED);
            // Re-read after putInt, so the extra carries the newly written state.
            intent.putExtra("state", isAirplaneModeOn(context));
            context.sendBroadcast(intent);
        }
    }

    /**
     * Returns the label for the current airplane mode state.
     */
    public static String getAirplaneModeLabel(Context context, boolean enable) {
        // enable picks between the two sets of labels; the current airplane state then picks on or
        // off.
        String strOn = (enable) ?  context.getString(R.string.flight_mode_on) : context.getString(R.string.flight_mode_on_external); 
        String strOff = (enable) ? context.getString(R.string.flight_mode_off) : context.getString(R.string.flight_mode_off_external);
        return (isAirplaneModeOn(context)) ? strOn : strOff;
    }
}
