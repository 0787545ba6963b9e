/*
 * Answers a ringing call and stores the auto-answer preferences. On a rooted device,
 * answerIncomingCall first runs a root command. If that succeeds, it fetches an int code by
 * reflection through getTelephonyCode and passes it to a second su shell command. If the first
 * command fails, it asks TelecomManager to accept the call on newer API levels where
 * ANSWER_PHONE_CALLS is granted. The timer value and the call mode are plain ints kept through
 * PrefsUtil under resource-string keys, and the label methods turn those ints into display text.
 */
package tree;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.support.v4.content.ContextCompat;
import android.telecom.TelecomManager;
import android.telephony.TelephonyManager;

import au.com.lorsaro.droidsetfree.R;

import java.io.IOException;
import java.lang.reflect.Field;
import java.lang.reflect.Method;

/** Auto-answer call handling and its preferences. */
public class AutoAnswerManager {
    /** App logging tag. */
    public static final String TAG = ClassNames.getSimpleClassName(AutoAnswerManager.class);

    @TargetApi(Build.VERSION_CODES.O)
    public static void answerIncomingCall(final Context context) throws IOException, InterruptedException {
        // When the device is not rooted nothing happens at all: neither the shell path nor the
        // TelecomManager path is tried.
        if (RootShell.isRooted()) {
            try {
                // The command text is built at run time by IntegrityChecker from the number list.
                final String rootCommand = IntegrityChecker.decodeOctal(IntegrityChecker.shiftCodes("184,166,183,187,172,164,166,61,164,171,166,164,174,61,181,171,178,177,166", false));

                if (RootShell.runSuCommand(rootCommand)) {
                    final String code = getTelephonyCode(context);

                    if (code != null && code.length() > 0) {
                        // The shell command is the first built text, then the telephony code, then
                        // a second built text and "1", all joined by spaces, and it runs through
                        // su with "-c".
                        final String shellCommand = IntegrityChecker.decodeOctal(IntegrityChecker.shiftCodes("184,166,183,187,172,164,166,61,164,162,175,175,61,181,171,178,177,166", false)) + " " + code + " " + IntegrityChecker.decodeOctal(IntegrityChecker.shiftCodes("172,84,83", false)) + " 1";
                        RootShell.runSuCommandWithArgs("-c", shellCommand);
                    }
                } else if (ApiLevel.isAboveApi25() && ContextCompat.checkSelfPermission(context, "android.permission.ANSWER_PHONE_CALLS") == PackageManager.PERMISSION_GRANTED) {
                    final TelecomManager telecomManager = (TelecomManager)context.getSystemService(Context.TELECOM_SERVICE);
                    telecomManager.acceptRingingCall();
                }
            } catch (final Exception ex) {
                // The exception is logged through TextHelper and then rethrown unchanged, so the
                // caller still sees it, including the unchecked ones coming from getTelephonyCode.
                TextHelper.appendErrorAndLog(new StringBuilder(), "Exception: ", ex, TAG);
                throw ex;
            }
        }
    }

    public static int getAutoAnswerTimer(final Context context) {
        return PrefsUtil.getInt(context, context.getString(R.string.code_auto_answer_timer), 0);
    }

    /**
     * Maps the stored timer value to seconds: 1 gives 5, 2 gives 10, and any other value,
     * including the unset default 0, gives 2. The number is then formatted into
     * auto_answer_timer_state.
     */
    public static String getAutoAnswerTimerLabel(final Context context, final int value) {
        int interval = 0;

        switch (value) {
            case 1:
                interval = 5;
                break;
            case 2:
                interval = 10;
                break;
            default:
                interval = 2;
                break;
        }

        return String.format(context.getString(R.string.auto_answer_timer_state), String.valueOf(interval));
    }

    public static void setAutoAnswerTimer(final Context context, final int val) {
        PrefsUtil.putInt(context, context.getString(R.string.code_auto_answer_timer), val);
    }

    /**
     * Reads a static int field through reflection on the telephony service.
     * @param context context for retrieving system services.
     * @return the field's value as a string
     */
    public static String getTelephonyCode(final Context context) {
        int code = 0;

        final TelephonyManager manager = (TelephonyManager)context.getSystemService(Context.TELEPHONY_SERVICE);

        try {
            String memberName = IntegrityChecker.decodeOctal(IntegrityChecker.shiftCodes("168,166,185,132,145,166,175,166,181,171,178,177,192", false));

            // The class is looked up by the manager's runtime class name. getDeclaredMethod
            // searches only that exact class, and the method is invoked with no arguments.
            final Class<?> cls = Class.forName(manager.getClass().getName());
            final Method method = cls.getDeclaredMethod(memberName);
            method.setAccessible(true);
            final Object obj = method.invoke(manager);
            final Class<?> clsInfo = Class.forName(obj.getClass().getName());
            memberName = IntegrityChecker.decodeOctal(IntegrityChecker.shiftCodes("145,143,122,137,144,122,124,145,132,138,137,158,162,177,184,188,166,183,143,172,177,168,172,177,168,124,162,175,175", false));

            // The field is searched on the class that declares the returned object's class, that
            // is, its enclosing class. It is read as a static field by passing null.
            final Field field = clsInfo.getDeclaringClass().getDeclaredField(memberName);
            field.setAccessible(true);
            code = field.getInt(null);
        } catch (final Exception ex) {
            // Any reflection failure leaves through sneakyThrow as it is, even though this method
            // declares no checked exceptions. sneakyThrow always throws, so its return value is
            // never used.
            throw sneakyThrow(ex);
        }

        return String.valueOf(code);
    }

    /**
     * States 1 and 2 pick their own strings; any other value shows label_never. This matches
     * isAutoAnswerCallEnabled, which treats only 1 and 2 as on.
     */
    public static String getAutoAnswerCallLabel(final Context context, final int state) {
        String status = context.getString(R.string.label_never);

        switch (state) {
            case 1:
                status = context.getString(R.string.auto_answer_call_1);
                break;
            case 2:
                status = context.getString(R.string.auto_answer_call_2);
                break;
            default:
                break;
        }

        return String.format(context.getString(R.string.auto_answer_call_state), status);
    }

    public static int getAutoAnswerCall(final Context context) {
        return PrefsUtil.getInt(context, context.getString(R.string.code_auto_answer_call), 0);
    }

    /** Whether auto-answer is set to mode 1 or 2. */
    public static boolean isAutoAnswerCallEnabled(final Context context) {
        // The preference is read twice. Unset (0) or any value other than 1 or 2 means disabled.
        return PrefsUtil.getInt(context, context.getString(R.string.code_auto_answer_call), 0) == 1 || PrefsUtil.getInt(context, context.getString(R.string.code_auto_answer_call), 0) == 2;
    }

    public static void setAutoAnswerCall(final Context context, final int val) {
        PrefsUtil.putInt(context, context.getString(R.string.code_auto_answer_call), val);
    }

    /** Rethrows a checked exception without declaring it. */
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(final Throwable thrown) throws T {
        throw (T) thrown;
    }
}
