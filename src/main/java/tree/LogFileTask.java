/*
 * Runs log-file work off the main thread and then reports the outcome in a dialog, with the shared
 * AppState.logMode choosing the action. In mode 1 the log is read, written out externally, and a
 * SHA-512 digest of the written file is saved as well; any other mode deletes files from the first
 * external files directory instead. The context is held only weakly, so once it is collected both
 * phases do nothing.
 */
package tree;

import android.content.Context;
import android.os.AsyncTask;

import au.com.lorsaro.droidsetfree.R;

import java.io.File;
import java.lang.ref.WeakReference;

public class LogFileTask extends AsyncTask<Object, Void, Object> {
    public static final String TAG = ClassNames.getSimpleClassName(LogFileTask.class);

    public final WeakReference<Context> contextRef;

    public LogFileTask(final Context context) {
        this.contextRef = new WeakReference<>(context);
    }

    @Override
    public Object doInBackground(Object[] params) {
        final Context context = contextRef.get();
        if (context != null) {
            String logContentHash = null;
            if (AppState.logMode == 1) {
                final String logContent = LogFiles.readLog(context);

                // The log content is written first so that the digest below is taken from the file
                // as stored, not from the in-memory string.
                LogFiles.writeExternalLog(context, logContent, null, LogFiles.getLogFileName(context), true);
                LogFiles.writeInternalLog(context, null, false);

                File[] externalStorageDirs = LogFiles.getExternalFilesDirs(context);
                // logContentHash stays null unless the directory entry and the log file both
                // report a non-zero length, and in that case no hash file is written.
                if (externalStorageDirs != null && externalStorageDirs[0] != null && externalStorageDirs[0].length() > 0) {
                    File externalStorageDir = new File(externalStorageDirs[0].toString());
                    if (externalStorageDir.length() > 0) {
                        File file = new File(externalStorageDir, LogFiles.getLogFileName(context));
                        if (file.length() > 0) {
                            logContentHash = IntegrityChecker.hashFile(file, "SHA-512");
                        }
                    }
                }

                if (logContentHash != null) {
                    // The digest is written as its own external file, named by getHashFileName.
                    LogFiles.writeExternalLog(context, logContentHash, null, LogFiles.getHashFileName(context), false);
                }
            } else {
                File[] externalStorageDirs = LogFiles.getExternalFilesDirs(context);
                if (externalStorageDirs != null && externalStorageDirs.length > 0) {
                    File externalStorageDir = externalStorageDirs[0];

                    // Deletion runs only when external storage is mounted and the first directory
                    // exists, is writable and is a directory; otherwise nothing is removed.
                    if (LogFiles.isExternalStorageMounted() && externalStorageDir != null && externalStorageDir.exists() && externalStorageDir.canWrite() && externalStorageDir.isDirectory()) {
                        final File[] files = externalStorageDir.listFiles();
                        if (files != null) {
                            for (final File file : files) {
                                if (!file.isDirectory()) {
                                    // Subdirectories are skipped; mode 3 removes every other file,
                                    // while any other mode, 2 included, removes only files
                                    // matching the log or hash name, ignoring case.
                                    if (AppState.logMode == 3) {
                                        file.delete();
                                    } else {
                                        if (file.getName().equalsIgnoreCase(LogFiles.getLogFileName(context))) {
                                            file.delete();
                                        }
                                        if (file.getName().equalsIgnoreCase(LogFiles.getHashFileName(context))) {
                                            file.delete();
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }

        return null;
    }

    @Override
    public void onPostExecute(final Object result) {
        // Runs on the main thread and reads logMode again, so a change to the shared mode after
        // the background phase alters which message appears.
        super.onPostExecute(result);

        final Context context = contextRef.get();
        if (context != null) {
            try {
                String message = null;
                String title = null;

                File[] externalStorageDirs = LogFiles.getExternalFilesDirs(context);
                // The same first-directory check as mode 1 decides between a mode-specific message
                // and the generic unsupported-function message.
                if (externalStorageDirs != null && externalStorageDirs[0] != null && externalStorageDirs[0].length() > 0) {
                    // The directory path is made bold and formatted into the localized string,
                    // which is then rendered as HTML.
                    final String externalStorageDirPath = HelpLinkMovementMethod.wrapBold(context, String.valueOf(externalStorageDirs[0]), true);
                    if (AppState.logMode == 1) {
                        title = context.getString(R.string.menu_save_log);
                        message = String.format(context.getString(R.string.h_save), externalStorageDirPath);
                    } else if (AppState.logMode == 2) {
                        title = context.getString(R.string.menu_delete_log);
                        message = String.format(context.getString(R.string.log_delete_msg), externalStorageDirPath);
                    } else if (AppState.logMode == 3) {
                        title = context.getString(R.string.menu_delete_all_log);
                        message = String.format(context.getString(R.string.log_delete_all_msg), externalStorageDirPath);
                    }
                    // Modes other than 1, 2 and 3 leave title and message null, so no dialog is
                    // shown.
                    if (title != null && message != null) {
                        DialogUtils.showOkDialog(context, title, HelpLinkMovementMethod.fromHtml(message), () -> {
                            // Do nothing...
                        });
                    }
                } else {
                    DialogUtils.showOkDialog(context, null, HelpLinkMovementMethod.fromHtml(context.getString(R.string.msg_unsupport_function)), () -> {
                        // Do nothing...
                    });
                }
            } catch (final Exception e) {
                // Failures while building or showing the dialog are logged under TAG into a
                // throwaway buffer, and the task ends without a dialog.
                TextHelper.appendErrorAndLog(new StringBuilder(), "Exception: ", e, TAG);
            }
        }
    }
}
