/*
 * Drives SystemActivity's power menu under Robolectric and checks, through the log the su stub
 * keeps, which command each button sends. Each check notes the log length first and then reads
 * only the lines added after it, so commands from earlier steps or tests never count. A file named
 * after the log with .deny added is removed before and after every test, and created only where su
 * is meant to fail. The menu's task reports back by starting the activity again, and that intent's
 * task-error extra tells success from failure.
 */
package au.com.lorsaro.droidsetfree;

import static au.com.lorsaro.droidsetfree.InfoTestSupport.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.preference.PreferenceManager;
import android.support.v7.app.AlertDialog;
import android.widget.Button;
import android.widget.TextView;

import java.io.File;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import tree.PrefsUtil;

/** Issue 10, job 3: the power menu sends its commands through su (stubs/su records them). */
@RunWith(RobolectricTestRunner.class)
public class PowerMenuTest {
    /**
     * Sits beside the su log; the tests below create it when the su call must fail, so it is
     * deleted on both sides of every test.
     */
    private final File deny = new File(suLog().getPath() + ".deny");
    private SystemActivity activity;

    @Before
    public void setUp() {
        deny.delete();
        activity = Robolectric.buildActivity(SystemActivity.class).setup().get();
    }

    @After
    public void tearDown() {
        deny.delete();
    }

    /**
     * Builds the line the stub logs: the second entry of the action's command list wrapped in su
     * -c and && exit, so action 0 gives su -c reboot -p && exit. The first entry is the text the
     * confirm prompt shows.
     */
    private String command(int action) {
        return "su -c " + PrefsUtil.getCommands(activity, action).get(1) + " && exit";
    }

    /** True once the su log holds the command after its first {@code before} lines. */
    private boolean logged(int action, int before) {
        // Read failures are rethrown as AssertionError so logged needs no throws clause and can be
        // called from a lambda.
        try {
            List<String> lines = suLines();
            return lines.size() > before && lines.subList(before, lines.size()).contains(command(action));
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    private void sendsCommand(Button button, int action) throws Exception {
        // Counting lines before the click keeps an identical earlier command from satisfying the
        // check.
        int before = suLines().size();
        button.performClick();
        // The command is logged asynchronously, so it is polled first; the final assert prints the
        // whole log when the wait ran out.
        waitFor(() -> logged(action, before));
        assertTrue(command(action) + " in " + suLines(), logged(action, before));
    }

    @Test
    public void eachActionSendsItsCommandThroughSu() throws Exception {
        // Actions are numbered 0 to 5 in button order, and each call looks only at lines logged
        // after its own click.
        sendsCommand(activity.shutdownButton, 0);
        sendsCommand(activity.rebootButton, 1);
        sendsCommand(activity.hotRebootButton, 2);
        sendsCommand(activity.recoveryButton, 3);
        sendsCommand(activity.bootloaderButton, 4);
        sendsCommand(activity.downloadButton, 5);
        assertEquals("su -c reboot -p && exit", command(0));
        assertEquals("su -c reboot recovery && exit", command(3));
    }

    @Test
    public void confirmBoxAsksFirst() throws Exception {
        // Ticking the box must store the confirm preference before any reboot is tried.
        activity.confirmCheck.performClick();
        assertTrue(PreferenceManager.getDefaultSharedPreferences(activity)
                .getBoolean(activity.getString(R.string.code_confirm_system), false));
        int before = suLines().size();
        activity.rebootButton.performClick();
        AlertDialog ask = latestDialog();
        TextView prompt = ask.findViewById(android.R.id.message);
        assertEquals(PrefsUtil.getCommands(activity, 1).get(0), prompt.getText().toString());
        // Answering no must leave the log exactly as long as before.
        press(ask, NO);
        assertEquals(before, suLines().size());

        activity.rebootButton.performClick();
        AlertDialog yes = latestDialog();
        // The second click builds a new dialog rather than reusing the dismissed one.
        assertNotSame(ask, yes);
        press(yes, YES);
        // Waits for both the logged command and the restart of the activity, since the intent read
        // below is only sent once the task ends.
        waitFor(() -> logged(1, before) && shadowOf(activity).peekNextStartedActivity() != null);
        assertTrue(logged(1, before));
        // The task brings the menu back to end its progress dialog; the command succeeded.
        Intent back = shadowOf(activity).getNextStartedActivity();
        // The default of true makes a missing extra fail, so only an explicit false passes.
        assertFalse(back.getBooleanExtra(activity.getString(R.string.code_task_error), true));
    }

    @Test
    public void withoutRootTheFailureIsShown() throws Exception {
        deny.createNewFile();
        activity.shutdownButton.performClick();
        waitFor(() -> shadowOf(activity).peekNextStartedActivity() != null);
        Intent back = shadowOf(activity).getNextStartedActivity();
        // Here the default is false, so only an explicit error flag passes.
        assertTrue(back.getBooleanExtra(activity.getString(R.string.code_task_error), false));
        // The returned intent is handed to onNewIntent directly so the activity shows its
        // unsupported-function message.
        activity.onNewIntent(back);
        TextView message = latestDialog().findViewById(android.R.id.message);
        assertEquals(activity.getString(R.string.msg_unsupport_function), message.getText().toString());
    }

    @Test
    public void actionsAreEnabledOnlyWithRoot() throws Exception {
        Button[] actions = {activity.shutdownButton, activity.rebootButton, activity.hotRebootButton,
                activity.recoveryButton, activity.bootloaderButton, activity.downloadButton};
        deny.createNewFile();
        // Gaining focus runs the root check; the reboot button is polled as the marker for all six
        // buttons.
        activity.onWindowFocusChanged(true);
        waitFor(() -> !activity.rebootButton.isEnabled());
        for (Button b : actions) {
            assertFalse(b.isEnabled());
        }
        // With the deny file gone, regaining focus must enable every action again.
        deny.delete();
        activity.onWindowFocusChanged(true);
        waitFor(() -> activity.rebootButton.isEnabled());
        for (Button b : actions) {
            assertTrue(b.isEnabled());
        }
    }

    @Test
    public void helpAndCancel() {
        activity.helpButton.performClick();
        // Confirming the help dialog opens the system-page address in a browser; cancel then
        // finishes the activity.
        press(latestDialog(), YES);
        Intent browser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        assertEquals(Uri.parse(activity.getString(R.string.html_site_system)), browser.getData());
        activity.cancelButton.performClick();
        assertTrue(activity.isFinishing());
    }
}
