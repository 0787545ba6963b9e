package tree;

import android.Manifest.permission;
import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.content.Context;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.provider.Settings;
import android.support.v4.content.ContextCompat;
import android.telephony.SubscriptionInfo;
import android.telephony.SubscriptionManager;
import android.telephony.TelephonyManager;

import au.com.lorsaro.droidsetfree.R;

import java.io.IOException;
import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.List;

/**
 * Utility class for various phone and network related tasks.
 */
public final class TelephonyUtil {

    // Class name for logging
    public static final String TAG = ClassNames.getSimpleClassName(TelephonyUtil.class);

    // Permission helper
    public static final PermissionHelper permissionHelper = new PermissionHelper();

    // Network permissions
    public static final String[] networkPermissions = {
            permission.ACCESS_NETWORK_STATE
    };

    // <editor-fold defaultstate="collapsed" desc="getConnectivityManager">

    /**
     * Get the connectivity manager for this context.
     *
     * @param context The application context
     * @return The connectivity manager
     */
    public static ConnectivityManager getConnectivityManager(final Context context) {
        // getSystemService can return null, so callers that dereference the result must check it,
        // as getMobileNetworkInfo does.
        return (ConnectivityManager) context
                .getSystemService(Context.CONNECTIVITY_SERVICE);
    }

    // </editor-fold>

    // <editor-fold defaultstate="collapsed" desc="isMobileConnected">

    /**
     * Check if we are connected to a mobile network.
     * Note: This does not mean a mobile data connection is established.
     *
     * @param context A context
     * @return True if connected to a mobile network
     */
    public static boolean isMobileConnected(final Context context) {
        // Get mobile network info from connectivity system
        // Check for type mobile and interface not failed
        NetworkInfo info = getMobileNetworkInfo(context);

        // Return result
        return info != null && info.getType() == ConnectivityManager.TYPE_MOBILE
                && (info.getReason() == null
                || !info.getReason().equalsIgnoreCase("APNFAILED"));
    }

    // </editor-fold>

    // <editor-fold defaultstate="collapsed" desc="isNetworkConnected">

    /**
     * Return true if the network is currently connected
     *
     * @param context The application context
     * @return True if the network is currently connected
     */
    public static boolean isNetworkConnected(final Context context) {
        // Get mobile network info from connectivity system
        // Check whether we are connected
        NetworkInfo info = getMobileNetworkInfo(context);
        // A null info counts as not connected. That covers a missing connectivity service and a
        // failed permission check. The network must be both available and connected.
        return info != null && info.isAvailable() && info.isConnected();
    }

    // </editor-fold>

    // <editor-fold defaultstate="collapsed" desc="getMobileNetworkAvailability">

    public static String getMobileNetworkAvailability(final Context context)
    {
        // Start from the "not available" text. It is only replaced when a mobile connection exists
        // and the SIM state is neither absent nor unknown.
        String value = context.getString(R.string.mobile_network_not_available);

        // We need both a mobile connection and a sim
        if (isMobileConnected(context) && !TelephonyUtil.isSimAbsent(context)) {
            value = context.getString(R.string.mobile_network_available);
        }
        return value;
    }

    // </editor-fold>

    // <editor-fold defaultstate="collapsed" desc="getLine1Number">

    /**
     * Get the line 1 phone number.
     *
     * @param context The application context
     * @return The number, or null without the phone state permission
     */
    @SuppressLint("HardwareIds")
    public static String getLine1Number(final Context context)
    {
        // When ApiLevel.isAboveApi22() holds, the number stays null unless READ_PHONE_STATE is
        // granted. On lower levels it is read with no check.
        String number = null;

        // Newer API levels need the phone state permission
        if (ApiLevel.isAboveApi22())
        {
            // Check we have required permission
            int readPhonePermssion =
                    ContextCompat.checkSelfPermission(context, permission.READ_PHONE_STATE);
            // If we have permission to read phone state, update number
            if (readPhonePermssion == PackageManager.PERMISSION_GRANTED)
            {
                // getLine1Number itself can still return null when the SIM holds no number.
                number = ((TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE)).getLine1Number();
            }
        }
        else {
            number = ((TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE)).getLine1Number();
        }

        return number;
    }

    // </editor-fold>

    // <editor-fold defaultstate="collapsed" desc="getImei">

    /**
     * Get the IMEI or MEID label for the phone type.
     *
     * @param context The application context
     * @return The label
     */
    public static String getImeiOrMeid(final Context context)
    {
        // This returns only a label, never the identifier itself.
        final String imeiOrMeid;

        // Pick the label based on phone type
        int phoneType;
        TelephonyManager telephonyManager =
                (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        // Any phone type other than GSM gets the MEID/ESN label, including CDMA, SIP and none.
        phoneType = telephonyManager.getPhoneType();

        // Get appropriate label
        if (phoneType == TelephonyManager.PHONE_TYPE_GSM) {
            imeiOrMeid = context.getString(R.string.mobile_network_imei);
        } else {
            imeiOrMeid = context.getString(R.string.mobile_network_meid_esn);
        }

        return imeiOrMeid;
    }

    // </editor-fold>

    // <editor-fold defaultstate="collapsed" desc="getSubscriptionId">

    /**
     * Read a static int field through reflection on the telephony internals.
     *
     * @param context The application context
     * @return The field value as a string
     */
    public static String getSubscriptionId2(final Context context) throws ClassNotFoundException,
            IllegalAccessException, NoSuchFieldException, NoSuchMethodException,
            InvocationTargetException
    {
        // On success this always holds the decimal text of an int, so it is never empty when
        // returned. Every failure is logged and rethrown instead.
        String id = "";
        // The catch takes Exception, but because ex is effectively final, throw ex rethrows only
        // the checked exceptions this block can raise. Unchecked ones such as NullPointerException
        // also pass through after logging.
        try
        {
            // Set escaped string
            String value = IntegrityChecker.shiftCodes(
                    "168,166,185,132,145,166,175,166,181,171,178,177,192",
                    false);

            // Get telephony manager
            TelephonyManager telephonyManager =
                    (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);

            // Look up the hidden method on the telephony manager class
            Class  phoneManagerClass  = Class.forName(telephonyManager.getClass().getName());
            // The name is decoded at run time. getDeclaredMethod with no parameter types only
            // matches a no-argument method declared on the runtime manager class itself, not one
            // it inherits.
            Method phoneManagerMethod = phoneManagerClass.getDeclaredMethod(
                    IntegrityChecker.decodeOctal(value));

            // Make it accessible
            phoneManagerMethod.setAccessible(true);

            // Get the declaring class of the returned object's class
            Class  declaringClass = Class.forName(phoneManagerMethod
                    .invoke(telephonyManager).getClass().getName());
            // getDeclaringClass returns null when the returned object's class is not a member
            // class. The field lookup then throws NullPointerException, which is logged and
            // rethrown.
            declaringClass = declaringClass.getDeclaringClass();

            // Set escaped string
            value = IntegrityChecker.shiftCodes(
                    "145,143,122,137,144,122,124,145,132,138,137," +
                            "158,184,166,185,125,162,185,162,126,177,162,163,175,166,165",
                    false);

            Field    idField        = declaringClass.getDeclaredField(
                    IntegrityChecker.decodeOctal(value));
            // getInt(null) only works for a static field; an instance field would throw
            // NullPointerException here.
            idField.setAccessible(true);
            id = String.valueOf(idField.getInt(null));
        }
        catch (Exception ex)
        {
            // The builder is discarded after this call; only the logging matters.
            TextHelper.appendErrorAndLog(
                    new StringBuilder(), "Exception: ", ex, TAG);
            throw ex;
        }

        return id;
    }

    // </editor-fold>

    // <editor-fold defaultstate="collapsed" desc="getSimSerialNumber">

    /**
     * Get the SIM serial number.
     *
     * @param context The application context
     * @return The SIM serial number
     */
    @SuppressLint("HardwareIds")
    public static String getSimSerialNumber(final Context context)
    {
        String number = null;

        // Newer API levels need the phone state permission
        if (ApiLevel.isAboveApi22())
        {
            // First check we have required permission
            int readPhonePermssion =
                    ContextCompat.checkSelfPermission(context, permission.READ_PHONE_STATE);
            // If we have permission to read phone state, update number
            if (readPhonePermssion == PackageManager.PERMISSION_GRANTED)
            {
                number = ((TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE)).getSimSerialNumber();
            }
        }
        else {
            number = ((TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE)).getSimSerialNumber();
        }

        return number;
    }

    // </editor-fold>

    // <editor-fold defaultstate="collapsed" desc="getSimStateDescription">

    /**
     * Get the SIM state.
     *
     * @param context The application context
     * @return A string describing the SIM state
     */
    public static String getSimStateDescription(Context context)
    {
        // Any state not matched below keeps the unknown label, including constants newer than
        // those listed.
        String status = context.getString(R.string.label_unknown);

        switch (((TelephonyManager) context.getSystemService(
                Context.TELEPHONY_SERVICE)).getSimState())
        {
            // An unknown state is reported as absent, matching isSimAbsent.
            case TelephonyManager.SIM_STATE_UNKNOWN:
            case TelephonyManager.SIM_STATE_ABSENT:
                status = context.getString(R.string.mobile_network_sim_state_absent);
                break;

            case TelephonyManager.SIM_STATE_PIN_REQUIRED:
                status = context.getString(R.string.mobile_network_sim_state_pin_required);
                break;

            case TelephonyManager.SIM_STATE_PUK_REQUIRED:
                status = context.getString(R.string.mobile_network_sim_state_puk_required);
                break;

            case TelephonyManager.SIM_STATE_NETWORK_LOCKED:
                status = context.getString(R.string.mobile_network_sim_state_network_locked);
                break;

            case TelephonyManager.SIM_STATE_READY:
                status = context.getString(R.string.mobile_network_sim_state_ready);
                break;

            default:
                break;
        }
        return status;
    }

    // </editor-fold>

    // <editor-fold defaultstate="collapsed" desc="getVoiceMailNumber">

    /**
     * Get the voice mail number.
     *
     * @param context The application context
     * @return The voice mail number
     */
    @SuppressLint("MissingPermission")
    public static String getVoiceMailNumber(final Context context)
    {
        // Unlike the other getters, no permission check guards this call. The lint suppression
        // only silences the warning, so callers must hold READ_PHONE_STATE where runtime
        // permissions apply.
        return ((TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE)).getVoiceMailNumber();
    }

    // </editor-fold>

    // <editor-fold defaultstate="collapsed" desc="getSimInfoSummary">

    /**
     * Return a summary of the SIM info for use in a summary area.
     *
     * @param context The application context
     * @return SIM summary text
     */
    public static String getSimInfoSummary(final Context context) {

        // Start with SIM state
        String info = getSimStateDescription(context);
        // getSimStateDescription always returns a string, so this line is always built. Each line
        // starts with AppState.lineBreak so it can follow other summary text.
        if (info != null) {
            info = AppState.lineBreak +
                    context.getString(R.string.mobile_network_sim_state) + ": " + info;
        }

        // Operator name replaces the SIM state when present
        TelephonyManager manager =
                (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        String operatorName = manager.getNetworkOperatorName();
        if (operatorName != null && operatorName.length() > 0)
        {
            info = AppState.lineBreak +
                    context.getString(R.string.mobile_network_operator) + ": " + operatorName;
        }

        return info;
    }

    // </editor-fold>

    // <editor-fold defaultstate="collapsed" desc="getMobileNetworkInfo">

    /**
     * Get the mobile network info.
     *
     * @param context The application context
     * @return A NetworkInfo object, or null
     */
    public static NetworkInfo getMobileNetworkInfo(final Context context) {

        // The result stays null when there is no connectivity service or the permission check
        // fails.
        NetworkInfo info = null;
        ConnectivityManager networkManager = getConnectivityManager(context);
        if (networkManager != null) {
            // Check for permission to read network state
            MainActivityHolder activityHolder = MainActivityHolder.getInstance();
            // Info is read only when checkPermissions returns true for ACCESS_NETWORK_STATE, using
            // the activity held by MainActivityHolder and request code 1.
            if (permissionHelper.checkPermissions(
                    activityHolder.activity, context, 1, networkPermissions)) {
                // This is the mobile network's info whether or not mobile is the active network.
                // Devices without mobile support give null here.
                info = networkManager.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
            }
        }
        return info;
    }

    // </editor-fold>

    // <editor-fold defaultstate="collapsed" desc="getDeviceId">

    /**
     * Get the device id.
     *
     * @param context The application context
     * @return The device id, or null without the phone state permission
     */
    @SuppressLint("HardwareIds")
    public static String getDeviceId(final Context context)
    {
        // Three outcomes are possible. Above API 25 the result is concatenated slot ids, and is
        // empty, not null, without permission. From 23 to 25 the result is null without
        // permission. Otherwise the result is the id or the "not available" label.
        String deviceId;

        // Newest API levels collect the ids of all slots
        if (ApiLevel.isAboveApi25())
        {
            getAllImeis(context);
            // The slot ids are joined with no separator. For example, two 15-digit IMEIs give one
            // 30-character string.
            deviceId = String.valueOf(getAllImeis(context));
        }
        else if (ApiLevel.isAboveApi22())
        {
            // Check we have required permission
            int readPhonePermssion =
                    ContextCompat.checkSelfPermission(context, permission.READ_PHONE_STATE);
            // If we have permission to read phone state, update number
            if (readPhonePermssion == PackageManager.PERMISSION_GRANTED)
            {
                deviceId =
                        ((TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE))
                                .getDeviceId();

                // Handle null device id
                if (deviceId == null)
                {
                    // A null id is shown as the "not available" label rather than returned as
                    // null.
                    deviceId = context.getString(R.string.label_not_available);
                }
            }
            else {deviceId = null;}
        }
        else {
            deviceId = ((TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE))
                    .getDeviceId();

            // Handle null device id
            if (deviceId == null) {
                deviceId = context.getString(R.string.label_not_available);
            }
        }

        return deviceId;
    }

    // </editor-fold>

    // <editor-fold defaultstate="collapsed" desc="getDataStateDescription">

    /**
     * Get a string describing the data connection state
     *
     * @param context The application context
     * @return A string describing the state
     */
    public static String getDataStateDescription(Context context)
    {
        // The disconnected text is the default. It covers DATA_DISCONNECTED and any value not
        // listed below.
        String description = context.getString(R.string.mobile_network_data_disconnected);

        switch (((TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE)).getDataState())
        {
            case TelephonyManager.DATA_CONNECTING:
                // The in-progress state gets a trailing ellipsis (U+2026). The connected and
                // suspended states do not.
                description = context.getString(
                        R.string.mobile_network_data_connecting) +
                        "\u2026";
                break;

            case TelephonyManager.DATA_CONNECTED:
                description = context.getString(R.string.mobile_network_data_connected);
                break;

            case TelephonyManager.DATA_SUSPENDED:
                description = context.getString(R.string.mobile_network_data_suspended);
                break;

            case TelephonyManager.DATA_DISCONNECTED:
            default:
                break;
        }
        return description;
    }

    // </editor-fold>

    // <editor-fold defaultstate="collapsed" desc="isSimAbsent">

    public static boolean isSimAbsent(final Context context)
    {
        // A SIM in absent or unknown state counts as absent
        return ((TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE)).getSimState() ==
                        TelephonyManager.SIM_STATE_ABSENT ||
                ((TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE)).getSimState() ==
                        TelephonyManager.SIM_STATE_UNKNOWN;
    }

    // </editor-fold>

    // <editor-fold defaultstate="collapsed" desc="getDataState">

    /**
     * Data state
     *
     * @param context The application context
     * @return The data connection state
     */
    public static int getDataState(final Context context)
    {
        // This returns the raw TelephonyManager DATA_* constant; getDataStateDescription turns it
        // into text.
        return ((TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE)).getDataState();
    }

    // </editor-fold>

    // <editor-fold defaultstate="collapsed" desc="getSimState">

    /**
     * Sim state
     *
     * @param context The application context
     * @return The SIM state
     */
    public static int getSimState(final Context context)
    {
        // This returns the raw TelephonyManager SIM_STATE_* constant; getSimStateDescription turns
        // it into text.
        return ((TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE)).getSimState();
    }

    // </editor-fold>

    // <editor-fold defaultstate="collapsed" desc="getTelephonyManager">

    /**
     * Telephony manager.
     *
     * @param context The application context
     * @return The telephony manager
     */
    public static TelephonyManager getTelephonyManager(final Context context)
    {
        return (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
    }

    // </editor-fold>

    // <editor-fold defaultstate="collapsed" desc="toggleDataWithTelephonyManager">

    @SuppressLint("PrivateApi")
    public static void toggleDataWithTelephonyManager(final Context context)
            throws IllegalAccessException, NoSuchMethodException, InvocationTargetException
    {
        // The exact signature with one primitive boolean must exist. setAccessible is not called,
        // so a non-public method makes invoke throw IllegalAccessException, which is logged and
        // rethrown.
        try
        {
            // Getting in Telephony Manager form
            TelephonyManager telephonyService = getTelephonyManager(context);

            // Invoke the hidden method with the inverse of the current data state
            Method dataMethod = telephonyService.getClass().getDeclaredMethod(
                    IntegrityChecker.decodeOctal(IntegrityChecker.shiftCodes(
                            "184,166,185,125,162,185,162,126,177,162,163,175,166,165",
                            false)),
                    boolean.class);

            // The new value is the inverse of isMobileDataEnabled at call time. Two calls in a row
            // therefore restore the original state.
            dataMethod.invoke(telephonyService, !isMobileDataEnabled(context));
        }
        catch (Exception ex)
        {
            TextHelper.appendErrorAndLog(
                    new StringBuilder(), "Exception: ", ex, TAG);
            throw ex;
        }
    }

    // </editor-fold>

    // <editor-fold defaultstate="collapsed" desc="updateMobileDataState">

    /**
     * Toggle the mobile data state.
     *
     * @param context The application context
     */
    public static void updateMobileDataState(final Context context)
            throws IOException, ClassNotFoundException, IllegalAccessException,
            InterruptedException, NoSuchFieldException, NoSuchMethodException,
            InvocationTargetException
    {
        // The toggle route depends on the API level. Above 20, the root shell is used, and only on
        // rooted devices. Above 8, reflection on the connectivity manager is used. Lower levels
        // use the legacy path, which is switched off.
        if (ApiLevel.isAboveApi20())
        {
            // Check if the device is rooted
            if (RootShell.isRooted())
            {
                // Get current state of Mobile Data
                boolean currentlyEnabled = isMobileDataEnabled(context);

                // 1 to enable mobile data, 0 to disable it
                int enableDisableFlag = !currentlyEnabled ? 1 : 0;

                // Set the escaped code
                String probeCommand = IntegrityChecker.shiftCodes(
                        "184,166,183,187,172,164,166,61,164,171,166,164,174,61,181,171,178,177,166",
                        false);
                // The probe's result chooses between the shell command route and the telephony
                // manager route.
                boolean isRunning = RootShell.runSuCommand(
                        IntegrityChecker.decodeOctal(probeCommand));
                try
                {
                    if (isRunning)
                    {
                        // If reflection fails, getSubscriptionId2 throws. The catch below then
                        // runs the root fallback with the same flag.
                        String MOBILE_DATA_PART_1 = getSubscriptionId2(context);

                        if (MOBILE_DATA_PART_1.length() > 0)
                        {
                            // Above 21, one command is sent per active subscription, carrying
                            // its subscription id. On 21 exactly, a single command is sent
                            // without one.
                            boolean isAboveApi21 = (Build.VERSION.SDK_INT > Build.VERSION_CODES.LOLLIPOP);
                            if (isAboveApi21)
                            {
                                // Get the subscription manager
                                SubscriptionManager mSubscriptionManager = getSubscriptionManager(context);
                                // Run the command once for each active subscription
                                for (int i = 0; i < mSubscriptionManager.getActiveSubscriptionInfoList().size(); i++)
                                {
                                    // Get the current active subscription list
                                    List<SubscriptionInfo> mSubscriptionInfoList =
                                            mSubscriptionManager.getActiveSubscriptionInfoList();
                                    // Get the subscription info object
                                    SubscriptionInfo mSubscriptionInfo = mSubscriptionInfoList.get(i);
                                    // Get the subscription ID
                                    int subscriptionId = mSubscriptionInfo.getSubscriptionId();

                                    // Any failure inside this loop ends it and runs the root
                                    // fallback. Commands already sent for earlier slots are not
                                    // undone.
                                    String toggleCommand =
                                            IntegrityChecker.shiftCodes(
                                                    "184,166,183,187,172,164,166,61,164,162,175,175,61,181,171,178,177,166",
                                                    false);
                                    String MOBILE_DATA_SPACE = " ";
                                    String MOBILE_DATA_PART_3 = IntegrityChecker.shiftCodes(
                                            "172,84,83",
                                            false);
                                    // The whole command goes in a single -c argument, with parts
                                    // joined by single spaces. For example, a field value of 83,
                                    // subscription id 2 and flag 1 give a tail of "83 <part 3> 2
                                    // <part 3> 1".
                                    RootShell.runSuCommandWithArgs("-c",
                                            IntegrityChecker.decodeOctal(toggleCommand) +
                                                    MOBILE_DATA_SPACE +
                                                    MOBILE_DATA_PART_1 +
                                                    MOBILE_DATA_SPACE +
                                                    IntegrityChecker.decodeOctal(MOBILE_DATA_PART_3) +
                                                    MOBILE_DATA_SPACE +
                                                    subscriptionId +
                                                    MOBILE_DATA_SPACE +
                                                    IntegrityChecker.decodeOctal(MOBILE_DATA_PART_3) +
                                                    MOBILE_DATA_SPACE +
                                                    enableDisableFlag);
                                }
                            }
                            else if (Build.VERSION.SDK_INT == Build.VERSION_CODES.LOLLIPOP)
                            {
                                String toggleCommand = IntegrityChecker.shiftCodes(
                                        "184,166,183,187,172,164,166,61,164,162,175,175,61,181,171,178,177,166",
                                        false);
                                String MOBILE_DATA_SPACE = " ";
                                String MOBILE_DATA_PART_3 = IntegrityChecker.shiftCodes(
                                        "172,84,83",
                                        false);
                                // This is the same command as above without the subscription id
                                // and its preceding part 3. With the same values, the tail is "83
                                // <part 3> 1".
                                RootShell.runSuCommandWithArgs("-c",
                                        IntegrityChecker.decodeOctal(toggleCommand) +
                                                MOBILE_DATA_SPACE +
                                                MOBILE_DATA_PART_1 +
                                                MOBILE_DATA_SPACE +
                                                IntegrityChecker.decodeOctal(MOBILE_DATA_PART_3) +
                                                MOBILE_DATA_SPACE +
                                                enableDisableFlag);
                            }
                        }
                    }
                    else
                    {
                        // Use the telephony manager instead
                        toggleDataWithTelephonyManager(context);
                    }

                } catch (Exception ex) {
                    // If runRootToggleCommand throws below, the exception leaves this method after
                    // the finally block has cleared the pending flag.
                    String errorMessage = LogHelper.getCallerLocation() +
                            "Exception: " + ex.fillInStackTrace();
                    LogHelper.logMessage(TAG, errorMessage);

                    // Fall back on the root toggle command
                    runRootToggleCommand(enableDisableFlag);
                } finally {
                    // We either tried to switch or nothing happened.
                    // Either way we are finished now
                    AppState.dataSwitchPending = false;
                }
            }
        }
        else if (ApiLevel.isAboveApi8())
        {
            // This branch covers levels where isAboveApi8 holds but isAboveApi20 does not. Each
            // checked failure is logged and rethrown as its own type. Unchecked failures other
            // than IllegalArgumentException pass uncaught, but the finally block still runs.
            try
            {
                // Get the connectivity manager
                ConnectivityManager connectManager = getConnectivityManager(context);
                // Getting connectivity service class and declare it
                Class connectManagerClass = Class.forName(connectManager.getClass().getName());
                // The field name is decoded at run time. getDeclaredField only finds a field
                // declared on the runtime connectivity manager class itself.
                String fieldCode = IntegrityChecker.shiftCodes(
                        "176,144,166,183,187,172,164,166",
                        false);
                // Get the hidden field
                Field dataField = connectManagerClass.getDeclaredField(
                        IntegrityChecker.decodeOctal(fieldCode));
                // Make it accessible
                dataField.setAccessible(true);
                // Read the field's object
                Object dataFieldObject = dataField.get(connectManager);
                // Getting its class and declare it
                Class dataFieldClass = Class.forName(dataFieldObject
                        .getClass().getName());
                // The lookup requires exactly one primitive boolean parameter; a Boolean object
                // parameter would not match.
                String methodCode = IntegrityChecker.shiftCodes(
                        "184,166,185,136,178,163,172,175,166,125,162,185,162,126,177,162,163,175,166,165",
                        false);
                // Get the hidden method taking a boolean
                Method dataFieldMethod = dataFieldClass.getDeclaredMethod(
                        IntegrityChecker.decodeOctal(methodCode),
                        Boolean.TYPE);
                // Make it accessible
                dataFieldMethod.setAccessible(true);
                // Enabling or disabling data based on current data
                dataFieldMethod.invoke(dataFieldObject, !isMobileDataEnabled(context));
            } catch (ClassNotFoundException ex) {
                // Exception
                String errorMessage = LogHelper.getCallerLocation() +
                        "ClassNotFoundException: " + ex.fillInStackTrace();
                LogHelper.logMessage(TAG, errorMessage);
                throw ex;
            } catch (IllegalAccessException ex) {
                // Exception
                String errorMessage = LogHelper.getCallerLocation() +
                        "IllegalAccessException: " + ex.fillInStackTrace();
                LogHelper.logMessage(TAG, errorMessage);
                throw ex;
            } catch (IllegalArgumentException ex) {
                // Exception
                String errorMessage = LogHelper.getCallerLocation() +
                        "IllegalArgumentException: " + ex.fillInStackTrace();
                LogHelper.logMessage(TAG, errorMessage);
                throw ex;
            } catch (InvocationTargetException ex) {
                // Exception
                String errorMessage = LogHelper.getCallerLocation() +
                        "InvocationTargetException: " + ex.fillInStackTrace();
                LogHelper.logMessage(TAG, errorMessage);
                throw ex;
            } catch (NoSuchFieldException ex) {
                // Exception
                String errorMessage = LogHelper.getCallerLocation() +
                        "NoSuchFieldException: " + ex.fillInStackTrace();
                LogHelper.logMessage(TAG, errorMessage);
                throw ex;
            } catch (NoSuchMethodException ex) {
                // Exception
                String errorMessage = LogHelper.getCallerLocation() +
                        "NoSuchMethodException: " + ex.fillInStackTrace();
                LogHelper.logMessage(TAG, errorMessage);
                throw ex;
            } finally {
                // We either tried to switch or nothing happened.
                // Either way we are finished now
                AppState.dataSwitchPending = false;
            }
        }
        else
        {
            // This path is currently switched off
            final boolean legacyToggleEnabled = false;
            if (legacyToggleEnabled && !ApiLevel.isBeforeApi7())
            {
                try
                {
                    // Get the telephony manager
                    TelephonyManager telephonyManager = getTelephonyManager(context);
                    // Getting telephony service class and declare it
                    Class telephonyClass = Class.forName(telephonyManager.getClass().getName());
                    String methodCode = IntegrityChecker.shiftCodes(
                            "168,166,185,132,145,166,175,166,181,171,178,177,192",
                         false);
                    // Get the hidden getter method
                    Method getterMethod = telephonyClass.getDeclaredMethod(
                            IntegrityChecker.decodeOctal(methodCode));
                    // Make it accessible
                    getterMethod.setAccessible(true);
                    // Get the returned object
                    Object returnedObject = getterMethod.invoke(telephonyManager);
                    // Getting its class and declare it
                    Class managerObjectClass = Class.forName(returnedObject.getClass().getName());

                    // The choice depends on the current data connection state, not on the enabled
                    // setting. When connected, the disconnect-side method is invoked; otherwise
                    // the connect-side one.
                    boolean phoneDataConnected = telephonyManager.getDataState() == TelephonyManager.DATA_CONNECTED;
                    // Method defined initial value
                    Method toggleMethod;

                    // Checking Data Connected
                    if (phoneDataConnected)
                    {
                        String connectedCode = IntegrityChecker.shiftCodes(
                                "165,172,184,162,163,175,166,125,162,185,162,124,178,177,177,166,164,185,172,187,172,185,192",
                                false);
                        toggleMethod = managerObjectClass.getDeclaredMethod(
                                IntegrityChecker.decodeOctal(connectedCode));
                    }
                    else
                    {
                        String disconnectedCode = IntegrityChecker.shiftCodes(
                                "166,177,162,163,175,166,125,162,185,162,124,178,177,177,166,164,185,172,187,172,185,192",
                                false);
                        toggleMethod = managerObjectClass.getDeclaredMethod(
                                IntegrityChecker.decodeOctal(disconnectedCode));
                    }

                    // Make it accessible
                    toggleMethod.setAccessible(true);
                    // The method is invoked on the object returned by the getter, not on the
                    // telephony manager.
                    toggleMethod.invoke(returnedObject);

                } catch (ClassNotFoundException ex) {
                    // Exception
                    String errorMessage = LogHelper.getCallerLocation() +
                            "ClassNotFoundException: " + ex.fillInStackTrace();
                    LogHelper.logMessage(TAG, errorMessage);
                    throw ex;
                } catch (IllegalAccessException ex) {
                    // Exception
                    String errorMessage = LogHelper.getCallerLocation() +
                            "IllegalAccessException: " + ex.fillInStackTrace();
                    LogHelper.logMessage(TAG, errorMessage);
                    throw ex;
                } catch (IllegalArgumentException ex) {
                    // Exception
                    String errorMessage = LogHelper.getCallerLocation() +
                            "IllegalArgumentException: " + ex.fillInStackTrace();
                    LogHelper.logMessage(TAG, errorMessage);
                    throw ex;
                } catch (InvocationTargetException ex) {
                    // Exception
                    String errorMessage = LogHelper.getCallerLocation() +
                            "InvocationTargetException: " + ex.fillInStackTrace();
                    LogHelper.logMessage(TAG, errorMessage);
                    throw ex;
                } catch (NoSuchMethodException ex) {
                    // Exception
                    String errorMessage = LogHelper.getCallerLocation() +
                            "NoSuchMethodException: " + ex.fillInStackTrace();
                    LogHelper.logMessage(TAG, errorMessage);
                    throw ex;
                } finally {
                    // No intention to switch
                    AppState.dataSwitchPending = false;
                }
            }
        }
    }

    // </editor-fold>

    // <editor-fold defaultstate="collapsed" desc="getSubscriptionManager">

    /**
     * Subscription manager.
     *
     * @param context The application context
     * @return The subscription manager
     */
    public static SubscriptionManager getSubscriptionManager(final Context context)
    {
        // This service exists from API 22. updateMobileDataState only calls this when the SDK
        // level is above 21.
        return
                (SubscriptionManager) context.getSystemService(Context.TELEPHONY_SUBSCRIPTION_SERVICE);
    }

    // </editor-fold>

    // <editor-fold defaultstate="collapsed" desc="getDataActivityDescription">

    /**
     * Get a string describing the data activity state
     *
     * @param context The application context
     * @return A string describing the state
     */
    public static String getDataActivityDescription(Context context)
    {
        // The "none" text is the default. It covers DATA_ACTIVITY_NONE and any value not listed
        // below.
        String description = context.getString(R.string.mobile_network_data_activity_none);

        switch (((TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE)).getDataActivity())
        {
            case TelephonyManager.DATA_ACTIVITY_IN:
                // Active transfer states (in, out, both) get a trailing ellipsis (U+2026); dormant
                // does not.
                description =  context.getString(
                        R.string.mobile_network_data_activity_in) +
                        "\u2026";
                break;

            case TelephonyManager.DATA_ACTIVITY_OUT:
                description =  context.getString(
                        R.string.mobile_network_data_activity_out) +
                        "\u2026";
                break;

            case TelephonyManager.DATA_ACTIVITY_INOUT:
                description =  context.getString(
                        R.string.mobile_network_data_activity_inout) +
                        "\u2026";
                break;

            case TelephonyManager.DATA_ACTIVITY_DORMANT:
                description =  context.getString(
                        R.string.mobile_network_data_activity_dormant);
                break;

            case TelephonyManager.DATA_ACTIVITY_NONE:
            default:
                break;
        }
        return description;
    }

    // </editor-fold>

    // <editor-fold defaultstate="collapsed" desc="isMobileDataEnabled">

    /**
     * Return a boolean value indicating whether mobile data is enabled
     *
     * @param context The application context
     * @return True if mobile data is enabled
     */
    @SuppressLint({"NewApi", "PrivateApi"})
    public static boolean isMobileDataEnabled(final Context context)
    {
        // Every branch sets this value, either from the system or from a settings fallback.
        boolean isEnabled = false;

        // isDataEnabled is public API from API 26, so no reflection is needed here.
        if(ApiLevel.isAboveApi25()) {

            TelephonyManager telephonyManager = getTelephonyManager(context);
            isEnabled = telephonyManager.isDataEnabled();

        } else if (ApiLevel.isAboveApi20())
        {
            try
            {
                TelephonyManager telephonyManager = getTelephonyManager(context);
                // The hidden method is looked up with one primitive boolean parameter and invoked
                // with false.
                Method stateMethod = telephonyManager.getClass().getDeclaredMethod(
                        IntegrityChecker.decodeOctal(IntegrityChecker.shiftCodes("168,166,185,125,162,185,162,126,177,162,163,175,166,165", false)),
                        Boolean.TYPE);
                stateMethod.setAccessible(true);
                // The cast unboxes the returned object. A null return throws NullPointerException
                // and lands in the settings fallback below.
                isEnabled = (boolean)stateMethod.invoke(telephonyManager, false);
            } catch (Exception ex) {
                // Log the stack trace
                String errorMessage = LogHelper.getCallerLocation() +
                        "Exception: " + ex.fillInStackTrace();
                LogHelper.logMessage(TAG, errorMessage);

                // Fall back on the global setting
                isEnabled = Settings.Global.getInt(context.getContentResolver(),
                        IntegrityChecker.decodeOctal(IntegrityChecker.shiftCodes(
                                "176,178,163,172,175,166,158,165,162,185,162",false)),0) == 1;
            }
        }
        else
        {
            try
            {
                // Get the connectivity manager
                ConnectivityManager connectManager = getConnectivityManager(context);
                // getting connectivity service class and declare it
                Class connectManagerClass = Class.forName(connectManager.getClass().getName());
                // Get the hidden state method
                Method stateMethod = connectManagerClass.getDeclaredMethod(
                        IntegrityChecker.decodeOctal
                                (IntegrityChecker.shiftCodes
                                        ("168,166,185,136,178,163,172,175,166,125,162,185,162,126,177,162,163,175,166,165",
                                                false)));
                // make it accessible
                stateMethod.setAccessible(true);
                // This takes the no-argument variant on the connectivity manager. A null return
                // also falls back, through NullPointerException, to the secure setting below.
                isEnabled = (boolean)stateMethod.invoke(connectManager);
            } catch (Exception ex) {
                // Log the stack trace
                String errorMessage = LogHelper.getCallerLocation() +
                        "Exception: " + ex.fillInStackTrace();
                LogHelper.logMessage(TAG, errorMessage);

                // Fall back on the secure setting
                isEnabled = Settings.Secure.getInt(context.getContentResolver(),
                        IntegrityChecker.decodeOctal(IntegrityChecker.shiftCodes(
                                "176,178,163,172,175,166,158,165,162,185,162",false)),0) == 1;
            }
        }

        return isEnabled;
    }

    // </editor-fold>

    // <editor-fold defaultstate="collapsed" desc="runRootToggleCommand">

    /**
     * Run a root shell command to enable or disable mobile data.
     *
     * @param enable 1 to enable, anything else to disable
     */
    public static void runRootToggleCommand(final int enable)
            throws IOException, InterruptedException {
        // An enable value of 1 picks the enable command. Any other value, such as 0 or 2, picks
        // the disable command. The call blocks until the su command returns, and failures are
        // logged and rethrown.
        try {
            // Run su command (blocking call)
            String command = enable == 1 ?
                    IntegrityChecker.decodeOctal(IntegrityChecker.shiftCodes(
                            "184,187,164,61,165,162,185,162,61,166,177,162,163,175,166",
                            false)) :
                    IntegrityChecker.decodeOctal(IntegrityChecker.shiftCodes(
                            "184,187,164,61,165,162,185,162,61,165,172,184,162,163,175,166",
                            false));
            RootShell.runSuCommandWithArgs("-c", command);
        } catch (Exception ex) {
            TextHelper.appendErrorAndLog(
                    new StringBuilder(), "Exception: ", ex, TAG);
            throw ex;
        }
    }

    // </editor-fold>

    // <editor-fold defaultstate="collapsed" desc="getAllImeis">

    /**
     * Get the IMEI or MEID of all SIM slots in the device.
     *
     * @param context The application context
     * @return The ids appended together
     */
    @TargetApi(Build.VERSION_CODES.O)
    public static StringBuffer getAllImeis(final Context context)
    {
        // The buffer stays empty when the level check fails or READ_PHONE_STATE is denied.
        StringBuffer imeiNumberBuffer = new StringBuffer();

        if (ApiLevel.isAboveApi25())
        {
            // Check we have required permission
            int readPhonePermssion =
                    ContextCompat.checkSelfPermission(context, permission.READ_PHONE_STATE);
            // If we have permission to read phone state, update number
            if (readPhonePermssion == PackageManager.PERMISSION_GRANTED)
            {
                // Gives the number of sim slots available in the device
                SubscriptionManager subscriptionManager =
                        (SubscriptionManager) context.getSystemService(Context.TELEPHONY_SUBSCRIPTION_SERVICE);

                // Read the IMEI or MEID of each slot
                for (int i = 0; i < subscriptionManager.getActiveSubscriptionInfoCountMax(); i++)
                {
                    // The loop covers the maximum slot count, not only active subscriptions, so an
                    // empty slot still appends the "not available" label. For example, with two
                    // GSM slots and no IMEI in slot 2, the result is the first IMEI followed by
                    // that label. The phone type of the default manager applies to every slot. A
                    // type that is neither GSM nor CDMA appends nothing.
                    if (((TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE)).getPhoneType() ==
                            TelephonyManager.PHONE_TYPE_GSM)
                    {
                        // Get imei Number
                        String imeiNumber =
                                ((TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE)).getImei(i);

                        // Set the imei number based on check condition
                        imeiNumber = imeiNumber != null ? imeiNumber :
                                context.getString(R.string.label_not_available);

                        // Append the imei number to string buffer
                        imeiNumberBuffer.append(imeiNumber);
                    }
                    else if (((TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE)).getPhoneType() ==
                            TelephonyManager.PHONE_TYPE_CDMA)
                    {
                        // Get MEI number
                        String meiNumber =
                                ((TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE)).getMeid(i);

                        // Set the meid number based on check condition
                        meiNumber = meiNumber != null ? meiNumber :
                                context.getString(R.string.label_not_available);

                        // Append the mei number to string buffer
                        imeiNumberBuffer.append(meiNumber);
                    }
                }
            }
        }

        // Return the string buffer
        return imeiNumberBuffer;
    }

    // </editor-fold>

    // <editor-fold defaultstate="collapsed" desc="getConnectivityToggleLabel">

    /**
     * Get the label for the connectivity toggle.
     *
     * @param context The application context
     * @param state   True to always show the disable label
     * @return The label
     */
    public static String getConnectivityToggleLabel(final Context context, boolean state)
    {
        String label = context.getString(R.string.cm_connectivity_enable);
        // && binds tighter than ||. The disable label is shown when state is true, or on API 7
        // when no network is connected; otherwise the enable label stays.
        if (state || ApiLevel.isApi7() && !isNetworkConnected(context)) {
            label = context.getString(R.string.cm_connectivity_disable);
        }
        return label;
    }

    // </editor-fold>
}
