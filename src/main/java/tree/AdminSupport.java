/*
 * Answers one capability question through the package manager with no caching, so each call
 * queries the system again.
 */
package tree;

import android.content.Context;
import android.content.pm.PackageManager;

/**
 * Whether the device supports device administration.
 */
public class AdminSupport {

    /**
     * True when the package manager declares the device-admin feature (API 19 and up).
     */
    public static boolean isSupported(final Context context) {
        return context.getPackageManager().hasSystemFeature(PackageManager.FEATURE_DEVICE_ADMIN);
    }
}
