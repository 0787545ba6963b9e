/*
 * Tells whether the device has a vibrator: above the API check it asks the Vibrator service, and
 * below it only checks that the service exists.
 */
package tree;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Vibrator;

/**
 * Provides vibrator utils.
 */
public class VibratorHelper {
    public Context context;

    public VibratorHelper(Context context) {
        this.context = context;
    }

    @SuppressLint("NewApi")
    public boolean hasVibrator() {
        if (ApiLevel.isAboveApi10()) {
            return ((Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE)).hasVibrator();
        } else {
            return ((Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE)) != null;
        }
    }
}
