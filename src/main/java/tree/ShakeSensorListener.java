/*
 * Turns accelerometer and proximity readings into screen lock and wake-up actions chosen by
 * preferences. onSensorChanged rereads the thresholds and counts under a lock, then sends
 * accelerometer events to handleShake and proximity events to handleTap. handleTap counts quick
 * repeated near readings. handleShake checks face-down or face-up orientation, or counts strong
 * shakes inside a time window and reports the count to a StepListener. Lock actions need auto-lock
 * enabled and wake actions need it disabled.
 */
package tree;

import android.annotation.SuppressLint;
import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;

public class ShakeSensorListener implements SensorEventListener {

    public               float         lockShakeThreshold = 0;
    public               float         unlockShakeThreshold = 0;
    /**
     * Running low-pass estimate of each axis, carried from one accelerometer event to the next. It
     * starts at zero, so the first readings show up as large movements.
     */
    public               float[]       lowPassValues  = {0, 0, 0};
    public               float[]       deltaValues    = {0, 0, 0};
    public               int           strikeCount    = 0;
    /**
     * Shared by the lock and unlock tap paths, and cleared when either one reaches its target.
     */
    public               int           tapCount       = 0;
    public               long          lastEventTime  = 0;
    public               long          lockFaceSensitivity = 0;
    public               long          lockShakeCount = 0;
    public               long          lockWaveCount = 0;
    public               long          lockWaveExpiry = 0;
    /**
     * Start time of the current shake window; zero means no window is open.
     */
    public               long          shakeStartTime = 0;
    public               long          unlockFaceSensitivity = 0;
    public               long          unlockShakeCount = 0;
    public               long          unlockWaveCount = 0;
    public               long          unlockWaveExpiry = 0;
    public               Context       context;
    /**
     * Shake counting is skipped entirely while this is null; the face actions do not need it.
     */
    public               StepListener listener;

    static {
        ClassNames.getSimpleClassName(ShakeSensorListener.class);
    }

    public ShakeSensorListener(Context contextParam) {

        context = contextParam;
    }

    /**
     * Returns true when fewer than threshold milliseconds have passed since the previous call, and
     * always records the current time. The first call compares against zero and returns false.
     * Example: threshold 1000, previous call at 10,000 and now 10,400 gives 400 < 1000, so true.
     */
    public final boolean isDebounced(long threshold) {

        long currentTime = System.currentTimeMillis();
        boolean debounced = currentTime - lastEventTime < threshold;
        lastEventTime = currentTime;

        return debounced;
    }

    public final void handleTap(SensorEvent event) {

        // The distance is floored, so only a reading below 1 counts as near. Other readings never
        // touch the timer.
        float distance = (float)Math.floor(event.values[0]);
        int noTap = 0;

        if (distance == noTap) {

            // Lock mode 1 is the proximity tap. A tap is counted only when the previous one came
            // within lockWaveExpiry.
            if (PrefsHelper.getScreenLock(context) == 1
            &&  PrefsUtil.isAutoLockEnabled(context)
            &&  isDebounced(lockWaveExpiry)) {

                tapCount++;

                // With lockWaveCount 3, the first near reading only sets the timer, and the next
                // three, each within lockWaveExpiry of the one before, lock the screen. A tap that
                // comes too late is not counted but restarts the timer; tapCount is not cleared.
                if (tapCount >= lockWaveCount) {

                    tapCount = 0;
                    DeviceAdmin.lockScreen(context);
                }
            }

            // The wake path also requires that the phone is not tilted left and not face down, as
            // last set by handleShake.
            if (PrefsHelper.getScreenUnlock(context) == 1
            &&  !PrefsUtil.isAutoLockEnabled(context)
            &&  !AppState.tiltLeft
            &&  !AppState.faceDown
            &&  isDebounced(unlockWaveExpiry)) {

                tapCount++;

                if (tapCount >= unlockWaveCount) {

                    tapCount = 0;
                    SensorStatus.acquireWakeLock(context);
                }
            }
        }
    }

    @SuppressLint("NewApi")
    @Override
    public void onSensorChanged(SensorEvent event) {

        synchronized (this) {

            // Preferences are reread on every event, so changed settings take effect from the next
            // reading.
            lockFaceSensitivity = PrefsHelper.getLockFaceSensitivity(context);
            lockShakeCount = PrefsHelper.getLockShakeCount(context);
            lockShakeThreshold = PrefsHelper.getLockShakeStrength(context) / 1000F;

            lockWaveCount = PrefsHelper.getLockWaveCount(context);
            lockWaveExpiry = PrefsHelper.getLockWaveExpiry(context);

            unlockFaceSensitivity = PrefsHelper.getUnlockFaceSensitivity(context);
            unlockShakeCount = PrefsHelper.getUnlockShakeCount(context);
            unlockShakeThreshold = PrefsHelper.getUnlockShakeStrength(context) / 1000F;

            unlockWaveCount = PrefsHelper.getUnlockWaveCount(context);
            unlockWaveExpiry = PrefsHelper.getUnlockWaveExpiry(context);

            // Each handler runs only when that sensor exists and the event's sensor has the same
            // type.
            if (SensorStatus.getAccelerometerSensor(context) != null
            &&  event.sensor.getType() == SensorStatus.getAccelerometerSensor(context).getType()) {

                handleShake(event);
            }

            if (SensorStatus.getLightSensor(context) != null
            &&  event.sensor.getType() == SensorStatus.getLightSensor(context).getType()) {

                float lux = event.values[0];
            }

            if (SensorStatus.getProximitySensor(context) != null
            &&  event.sensor.getType() == SensorStatus.getProximitySensor(context).getType()) {

                handleTap(event);
            }
        }
    }

    public final void handleShake(SensorEvent event) {

        // faceMode selects the face-down/face-up mode and shakeMode the shake mode. With a
        // proximity sensor they are 2 and 3, because mode 1 is then the tap. Without one they are
        // 1 and 2.
        final int faceMode = (SensorStatus.getProximitySensor(context) != null) ? 2 : 1;
        final int shakeMode = (SensorStatus.getProximitySensor(context) != null) ? 3 : 2;

        //X/landscape, Y/portrait, Z/depth
        float rawX = event.values[0];
        float rawY = event.values[1];
        float rawZ = event.values[2];

        // The sign of Y decides tilt: a negative Y counts as tilted left.
        AppState.tiltLeft = rawY < 0;
        // Face down means Z at or below the negated face sensitivity. For example, a value of 8
        // requires Z <= -8. Face up means Z >= unlockFaceSensitivity.
        AppState.faceDown = (rawZ < 0) && (rawZ <= -1 * lockFaceSensitivity);

        // With unlockFaceSensitivity 0, any Z of zero or more counts as face up.
        AppState.faceUp = (rawZ >= 0) && (rawZ >= 1 * unlockFaceSensitivity);

        // The three branches are checked in order and only one runs, so an event that triggers a
        // face-down lock or a face-up wake is not counted as a shake.
        if ((PrefsHelper.getScreenLock(context) == faceMode)
                &&  AppState.faceDown
                &&  PrefsUtil.isAutoLockEnabled(context)) {

            DeviceAdmin.lockScreen(context);

        } else if ((PrefsHelper.getScreenUnlock(context) == faceMode)
                &&  AppState.faceUp
                &&  !PrefsUtil.isAutoLockEnabled(context)) {

            SensorStatus.acquireWakeLock(context);

        } else if (((PrefsHelper.getScreenLock(context) == shakeMode)
                ||  (PrefsHelper.getScreenUnlock(context) == shakeMode))
                &&  listener != null) {

            // Force is the magnitude of the reading in units of gravity. A phone at rest gives
            // about 1.0, and a strength preference of 2500 gives a threshold of 2.5.
            float gForceX = rawX / SensorManager.GRAVITY_EARTH;
            float gForceY = rawY / SensorManager.GRAVITY_EARTH;
            float gForceZ = rawZ / SensorManager.GRAVITY_EARTH;
            float force   = (float)Math.sqrt(gForceX * gForceX + gForceY * gForceY + gForceZ * gForceZ);

            // Low-pass filter smooths out transient values.
            lowPassValues[0] = 0.8F * lowPassValues[0] + 0.19999999F * event.values[0];
            lowPassValues[1] = 0.8F * lowPassValues[1] + 0.19999999F * event.values[1];
            lowPassValues[2] = 0.8F * lowPassValues[2] + 0.19999999F * event.values[2];

            // Isolate the force of gravity - high-pass.
            deltaValues[0] = event.values[0] - lowPassValues[0];
            deltaValues[1] = event.values[1] - lowPassValues[1];
            deltaValues[2] = event.values[2] - lowPassValues[2];

            // Compare the force to the minimum movement tolerance.
            float compareForce = deltaValues[0];

            if (deltaValues[1] > compareForce) {
                compareForce = deltaValues[1];
            }

            if (deltaValues [2] > compareForce) {
                compareForce = deltaValues [2];
            }

            // This example uses an 5 m/s2 (half gravity) minimum movement force, but this could be
            // adjusted upwards to increase tolerance.
            if (compareForce > 5) {

                long time   = System.currentTimeMillis();
                // 1000 ms is used only if neither preference matches shakeMode.
                long window = 1000;

                if (PrefsHelper.getScreenLock(context) == shakeMode) {
                    window = PrefsHelper.getLockShakeExpiry(context);
                } else if (PrefsHelper.getScreenUnlock(context) == shakeMode) {
                    window = PrefsHelper.getUnlockShakeExpiry(context);
                }

                // The first strong movement after a reset opens the window.
                if (shakeStartTime == 0) {
                    shakeStartTime = time;
                }

                // Example: a 1000 ms window opened at 5000 and a movement at 6200 gives 1200 >
                // 1000. The counts clear, this movement is not counted and the listener is not
                // called; the next strong movement opens a new window.
                if ((time - shakeStartTime) > window) {

                    resetShake();

                } else {

                    if (PrefsHelper.getScreenLock(context) == shakeMode
                    &&  PrefsUtil.isAutoLockEnabled(context)) {

                        if (force >= lockShakeThreshold) {

                            strikeCount++;

                            // Each configured shake needs two strikes, so with lockShakeCount 3
                            // the sixth strike in the window locks the screen.
                            if (strikeCount >= (lockShakeCount * 2)) {

                                resetShake();
                                DeviceAdmin.lockScreen(context);
                            }
                        }

                    } else if (PrefsHelper.getScreenUnlock(context) == shakeMode
                            &&  !PrefsUtil.isAutoLockEnabled(context)) {

                        if (force >= unlockShakeThreshold) {

                            strikeCount++;

                            if (strikeCount >= (unlockShakeCount * 2)) {

                                resetShake();
                                SensorStatus.acquireWakeLock(context);
                            }
                        }
                    }

                    // Called for every strong movement inside the window, even one below the force
                    // threshold. The count passed is 0 right after a lock or wake.
                    listener.onCountChanged(strikeCount);
                }
            }
        }
    }

    /**
     * Closes the window and clears the strikes; the low-pass estimates are kept.
     */
    public final void resetShake() {

        shakeStartTime = 0;
        strikeCount    = 0;
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {
        // nothing here yet
    }
}
