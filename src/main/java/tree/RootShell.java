/*
 * Detects and uses root access by launching an su binary, trying three locations in order: the
 * bare name "su" resolved from the path, then /system/xbin/su, then /system/bin/su. isRooted and
 * runSuCommand feed commands to the su process through its standard input and judge success by its
 * exit status. runSuCommandWithArgs passes its arguments on the command line instead. Each attempt
 * starts a fresh process and destroys it when done, so no shell is shared between calls.
 */
package tree;

import java.io.DataOutputStream;
import java.io.IOException;
import java.util.ArrayList;

/**
 * Provides root access.
 */
public class RootShell {
    public static final String TAG = ClassNames.getSimpleClassName(RootShell.class);

    /**
     * Returns true as soon as one candidate runs "su -c id" and exits with a status other than
     * 255. An exception or a 255 exit moves on to the next candidate, and false comes back only
     * after all three fail.
     */
    public static boolean isRooted() {
        final ArrayList<String> commands = new ArrayList<>();
        DataOutputStream os = null;
        Process shell = null;
        String suString;
        int cnt = 0;
        boolean rooted = false;
        // Try the su binaries in turn until one works.
        while (cnt < 3 && !rooted) {
            // Assumed true at the start of each attempt; the exit-code check and the catch clause
            // clear it on failure, which keeps the loop going.
            rooted = true;
            if (cnt == 1) {
                suString = "/system/xbin/su";
            } else if (cnt == 2) {
                suString = "/system/bin/su";
            } else {
                suString = "su";
            }
            try {
                shell = Runtime.getRuntime().exec(suString);
                os = new DataOutputStream(shell.getOutputStream());
                // The list is cleared in finally, so it holds a single line per attempt.
                commands.add(suString + " -c id");
                for (final String currentCommand : commands) {
                    os.writeBytes(currentCommand + AppState.lineBreak);
                    os.flush();
                }
                os.writeBytes("exit" + AppState.lineBreak);
                os.flush();
                os.close();
                // Standard input was closed after "exit", so a shell reading it reaches end of
                // input and waitFor can return.
                shell.waitFor();
                final int exitValue = shell.exitValue();
                // Only 255 counts as failure here; for example, an exit status of 1 still leaves
                // rooted true.
                if (exitValue == 255) {
                    rooted = false;
                }
            } catch (final Exception e) {
                LogHelper.logDetail(TAG, LogHelper.getCallerLocation() + "Exception: " + e.fillInStackTrace());
                rooted = false;
            } finally {
                try {
                    if (os != null) {
                        os.close();
                    }
                    if (shell != null) {
                        shell.destroy();
                    }
                    commands.clear();
                } catch (Exception e) {
                    TextHelper.appendErrorAndLog(new StringBuilder(), "Exception: ", e, TAG);
                }
            }
            cnt++;
        }
        return rooted;
    }

    /**
     * Runs su with the two arguments directly, retrying the next candidate while the exit status
     * is non-zero. Any exception from exec or waitFor is logged and rethrown, which ends the loop.
     * A non-zero status after all three attempts is not reported to the caller.
     */
    public static void runSuCommandWithArgs(final String arg1, final String arg2) throws IOException, InterruptedException {
        String suString;
        int cnt = 0;
        // Starting at 255 guarantees at least one attempt; a status of 0 from any attempt stops
        // the loop.
        int returnStatus = 255;
        while (cnt < 3 && returnStatus != 0) {
            if (cnt == 1) {
                suString = "/system/xbin/su";
            } else if (cnt == 2) {
                suString = "/system/bin/su";
            } else {
                suString = "su";
            }
            try {
                final Process process = Runtime.getRuntime().exec(new String[]{suString, arg1, arg2});
                returnStatus = process.waitFor();
                process.destroy();
            } catch(Exception e) {
                TextHelper.appendErrorAndLog(new StringBuilder(), "Exception: ", e, TAG);
                throw e;
            }
            cnt++;
        }
    }

    /**
     * Writes "su -c command" into an su process and returns true when that process exits with 0,
     * otherwise trying the next candidate. IOException and InterruptedException are logged and
     * count as failure.
     */
    public static boolean runSuCommand(final String command) {
        Process shell = null;
        final ArrayList<String> commands = new ArrayList<>();
        boolean returnValue = false;
        DataOutputStream os = null;
        String suString;
        int cnt = 0;
        boolean successful = false;
        // Try the su binaries in turn until one works.
        while (cnt < 3 && !successful) {
            successful = true;
            if (cnt == 1) {
                suString = "/system/xbin/su";
            } else if (cnt == 2) {
                suString = "/system/bin/su";
            } else {
                suString = "su";
            }
            try {
                shell = Runtime.getRuntime().exec(suString);
                os = new DataOutputStream(shell.getOutputStream());
                commands.add(suString + " -c " + command);
                for (final String currentCommand : commands) {
                    os.writeBytes(currentCommand + AppState.lineBreak);
                    os.flush();
                }
                os.writeBytes("exit" + AppState.lineBreak);
                // Closing standard input after "exit" lets the shell finish, so the waitFor below
                // can return.
                os.close();
                try {
                    final int shellExitValue = shell.waitFor();
                    if (shellExitValue == 0) {
                        successful = true;
                    } else {
                        successful = false;
                    }
                } catch (final InterruptedException e) {
                    LogHelper.logMessage(TAG, LogHelper.getCallerLocation() + "InterruptedException: " + e.fillInStackTrace());
                    successful = false;
                }
            } catch (final IOException e) {
                LogHelper.logMessage(TAG, LogHelper.getCallerLocation() + "IOException: " + e.fillInStackTrace());
                successful = false;
            } finally {
                // Tidy up.
                if (os != null) {
                    try {
                        os.close();
                        commands.clear();
                    } catch (final IOException e) {
                        LogHelper.logMessage(TAG, LogHelper.getCallerLocation() + "IOException: " + e.fillInStackTrace());
                    }
                }
                if (shell != null) {
                    shell.destroy();
                }
            }
            // Holds the outcome of the latest attempt, so the result is that of the first success
            // or else of the third candidate.
            returnValue = successful;
            cnt++;
        }
        return returnValue;
    }
}
