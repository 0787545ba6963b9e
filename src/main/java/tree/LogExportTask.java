/*
 * Exports the collected log lines to a file in app-specific external storage, then writes a
 * SHA-512 hash of that file beside it. onPreExecute shows a progress dialog on the UI thread.
 * doInBackground then joins the AppState entries, strips simple HTML tags and writes both files,
 * and onPostExecute hands the dialog to DialogUtils.startCountdown. The context is held weakly,
 * and if it has been collected no dialog is shown and nothing is written.
 */
package tree;

import android.content.Context;
import android.os.AsyncTask;
import android.support.v7.app.AlertDialog;
import android.util.SparseArray;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class LogExportTask extends AsyncTask<Void, Void, Void> {

    public static final  String  TAG = ClassNames.getSimpleClassName(LogExportTask.class);
    public AlertDialog progressDialog;
    /**
     * Held weakly so a pending task does not keep an activity alive. Each step fetches the context
     * again and skips its work when it is gone.
     */
    public final WeakReference<Context> contextRef;

    public LogExportTask(Context contextParam) {

        new SparseArray<>();
        contextRef = new WeakReference<>(contextParam);
    }

    @Override
    public Void doInBackground(Void... nothing) {

        Context context = contextRef.get();

        if (context != null) {

            StringBuilder logTextBuilder = new StringBuilder();

            try {

                // The device, firmware and mobile network entries are copied in that order, so the
                // exported file groups them the same way as the list.
                List<String> logText = new CopyOnWriteArrayList<>();
                logText.addAll(AppState.deviceEntries);
                logText.addAll(AppState.logLines);
                logText.addAll(AppState.mobileEntries);

                // Each entry gets a line break appended unless the entry is itself a bare line
                // break, so a separator entry stays a single break.
                for (String entry : logText) {

                    if (!entry.equals(AppState.lineBreak)) {
                        entry += AppState.lineBreak;
                    }

                    logTextBuilder.append(entry);
                }

                String content = logTextBuilder.toString();

                content = content.replaceAll("<b>", "");
                content = content.replaceAll("</b>", "");
                content = content.replaceAll("<i>", "");
                content = content.replaceAll("</i>", "");
                // The double break is replaced before the single one. In the other order,
                // "<br><br>" would become two line breaks instead of one.
                content = content.replaceAll("<br><br>", AppState.lineBreak);
                content = content.replaceAll("<br>", AppState.lineBreak);

                if (content != null) {

                    LogFiles.writeExternalLog(context, content, LogFiles.getDeviceFolderName(),
                            LogFiles.getDeviceLogName(context), false);

                    File[] externalDirs = LogFiles.getExternalFilesDirs(context);

                    if (externalDirs != null
                    &&  externalDirs[0].length() > 0) {

                        File folder = new File(externalDirs[0].toString()
                                + "/"       + LogFiles.getDeviceFolderName());

                        if (folder.canWrite()) {

                            String logName      = LogFiles.getDeviceLogName(context);

                            File logFile = new File(folder, logName);

                            // Hashes the file that was just written, so the hash covers what is on
                            // disk.
                            String hash = IntegrityChecker.hashFile(logFile, "SHA-512");

                            if (hash != null) {

                                // store the hash of the written log beside it
                                LogFiles.writeExternalLog(context, hash, LogFiles.getDeviceFolderName(),
                                        LogFiles.getDeviceHashName(context), false);
                            }
                        }
                    }
                }
            } catch (Exception e) {

                // A failure in building, writing or hashing is logged under TAG and ends the
                // export without rethrowing, so onPostExecute still runs.
                TextHelper.appendErrorAndLog(new StringBuilder(), "Exception: ", e, TAG);
            }
        }

        return null;
    }

    @Override
    public void onPostExecute(Void result) {

        super.onPostExecute(result);
        // Runs on the UI thread after the background work. progressDialog is still null here if
        // the context was already gone in onPreExecute.
        DialogUtils.startCountdown(progressDialog);
    }

    @Override
    public void onPreExecute() {

        super.onPreExecute();

        Context context = contextRef.get();

        if (context != null) {
            progressDialog = DialogUtils.showProgressDialog(context, null, null);
        }
    }
}
