/*
 * Shared helpers for the screen tests: a bounded main-looper wait for background work, a single
 * idle, the latest shown dialog, and the file the su stub logs to. Tests that post work off the
 * main thread poll waitFor until their condition holds.
 */
package au.com.lorsaro.droidsetfree;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.support.v7.app.AlertDialog;

import java.io.File;
import java.util.function.BooleanSupplier;

import org.robolectric.shadows.ShadowDialog;

/** Helpers the screen tests share. */
class TestSupport {
    /** Idles the main looper until the background work the condition waits for has reached it. */
    static void waitFor(BooleanSupplier done) {
        // The wait is bounded at 250 rounds of 20 ms, so about five seconds. After that the loop
        // gives up without failing, and the caller's own assertion reports the miss.
        for (int i = 0; i < 250 && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                // An interrupt fails the test here rather than being swallowed, so callers need no
                // throws clause.
                throw new AssertionError(e);
            }
        }
        // This last idle runs whatever the finished work posted at the moment the condition turned
        // true, or after the loop timed out.
        shadowOf(Looper.getMainLooper()).idle();
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    static AlertDialog latestDialog() {
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    /** The file stubs/su writes the commands it is given to. */
    static File suLog() {
        String name = System.getenv("SU_LOG");
        // The SU_LOG environment variable wins. Without it, the log is the relative path
        // target/su.log under the working directory.
        return new File(name != null ? name : "target/su.log");
    }
}
