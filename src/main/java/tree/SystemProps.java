/*
 * Reads a property through android.os.SystemProperties.get(String) by reflection. It returns null
 * and logs the error when the class or method cannot be reached or the call fails.
 */
package tree;

import android.annotation.SuppressLint;

import java.lang.reflect.Method;

/**
 * Provides access to private system properties.
 */
public class SystemProps {
    public static final String TAG = ClassNames.getSimpleClassName(SystemProps.class);

    @SuppressLint("PrivateApi")
    public static String getSystemProperty(final String propName) {
        String prop = null;
        try {
            final Class<?> systemProperties = Class.forName("android.os.SystemProperties");
            final Method getMethod = systemProperties.getMethod("get", String.class);
            // get is static, so the receiver passed to invoke is ignored.
            prop = (String) getMethod.invoke(systemProperties, propName);
        } catch (Exception e) {
            TextHelper.appendErrorAndLog(new StringBuilder(), "Exception: ", e, TAG);
        }
        return prop;
    }
}
