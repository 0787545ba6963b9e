package tree;

import android.content.Context;
import android.os.Environment;
import android.support.v4.content.ContextCompat;

import au.com.lorsaro.droidsetfree.R;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.util.Calendar;
import java.util.Date;

/**
 * Provides centralised access for writing log files and returning file names. Exceptions raised
 * while reading or writing are logged and not passed on to the caller.
 */
public class LogFiles {

    public static final String tag = ClassNames.getSimpleClassName(LogFiles.class);

    /**
     * Appends the specified log message to the application log.
     *
     * @param context Application context.
     * @param message Log message.
     */
    public static void writeLog(Context context, String message) {
        // Always appends, but writeInternalLog can still overwrite the whole log when its size or
        // timing rule triggers.
        writeInternalLog(context, message, true);
    }

    /**
     * Returns the file name and extension for the device log based on the current
     * application context.
     *
     * @param context Application context.
     *
     * @return String containing log file name.
     */
    public static String getDeviceLogName(Context context) {
        // No date in the name, so every call returns the same file name for a given package.
        return context.getPackageName() + "_device.log";
    }

    /**
     * Returns the file name and extension for the device hash based on the current
     * application context.
     *
     * @param context Application context.
     *
     * @return String containing hash file name.
     */
    public static String getDeviceHashName(Context context) {
        return context.getPackageName() + "_device.SHA-512";
    }

    /**
     * Returns the file name and extension for the current application log based on the
     * current application context.
     *
     * @param context Application context.
     *
     * @return String containing log file name.
     */
    public static String getLogFileName(Context context) {
        // The yyyyMMdd stamp is used as the pattern. It holds only digits, which SimpleDateFormat
        // copies as literal text, so the name changes once per local day. Two calls either side of
        // midnight give different files.
        return context.getPackageName() + "_" + DateTimeUtils.formatDate(Calendar.getInstance().getTime(), DateTimeUtils.getCurrentDateStamp()) + ".log";
    }

    /**
     * Returns the file name and extension for the current application hash based on the
     * current application context.
     *
     * @param context Application context.
     *
     * @return String containing hash file name.
     */
    public static String getHashFileName(Context context) {
        // Same daily stamp as getLogFileName, so a log and its hash share one base name only when
        // both are built on the same day.
        return context.getPackageName() + "_" + DateTimeUtils.formatDate(Calendar.getInstance().getTime(), DateTimeUtils.getCurrentDateStamp()) + ".SHA-512";
    }

    /**
     * Returns the contents of the current application log based on the application context, or
     * the "not available" label when the log cannot be read.
     *
     * @param context Application context.
     */
    public static String readLog(Context context) {
        StringBuilder text = new StringBuilder();
        String result = null;
        BufferedReader br = null;
        try {
            File root = new File(context.getFilesDir().getPath());
            if (root.canRead()) {
                // Reads the package-named log that writeInternalLog writes, not the dated name
                // from getLogFileName.
                String fileName = context.getPackageName() + ".log";
                if (fileName != null) {
                    File file = new File(root, fileName);
                    if (!file.exists()) {
                        // A missing log is created empty, so a first read returns an empty string
                        // rather than the not-available label.
                        file.createNewFile();
                    }
                    if (file.canRead()) {
                        // UTF-8 matches the encoding writeInternalLog uses.
                        br = new BufferedReader(new InputStreamReader(new FileInputStream(file), "UTF-8"), 8192);
                        String line;
                        while ((line = br.readLine()) != null) {
                            text.append(line);
                            // Original line endings are replaced by AppState.lineBreak on every
                            // line, including the last.
                            text.append(AppState.lineBreak);
                        }
                        result = text.toString();
                    }
                }
            }
        }
        catch (Exception e) {
            // The exception is only logged; result stays null and the label is returned.
            LogHelper.logMessage(tag, LogHelper.getCallerLocation() + "Exception: " + e.fillInStackTrace());
        }
        finally {
            try {
                if (br != null) {
                    br.close();
                }
            }
            catch (IOException e) {
                LogHelper.logMessage(tag, LogHelper.getCallerLocation() + "IOException: " + e.fillInStackTrace());
            }
        }
        // trim drops the trailing separator added after the last line. The label appears only when
        // the directory or file is unreadable or reading failed.
        return result != null ? result.trim() : context.getString(R.string.label_not_available);
    }

    /**
     * Returns the external files directories of the application.
     *
     * @param context Application context.
     *
     * @return Array of directories, or null if the call is not supported.
     */
    public static File[] getExternalFilesDirs(Context context) {
        try {
            // Callers must handle a null array. Entries for unavailable storage can also be null.
            return ContextCompat.getExternalFilesDirs(context, null);
        } 
        catch (NoSuchMethodError e) {
            LogHelper.logMessage(tag, LogHelper.getCallerLocation() + "NoSuchMethodError: " + e.fillInStackTrace());
            // Callers treat null as "no external storage" and skip writing.
            return null;
        }
    }

    /**
     * Writes the specified message to a file in the first external files directory.
     *
     * @param context Application context.
     * @param message Text to write.
     * @param customPath Optional sub folder; when null a line separator is appended to the message.
     * @param fileName Name of the file to write.
     * @param append If true, the specified data is appended to the end of the file.
     */
    public static void writeExternalLog(Context context, String message, String customPath, String fileName, boolean append) {
        BufferedWriter out = null;
        try {
            if (!isExternalStorageMounted()) {
                // The finally block still runs; out is null there, so nothing is closed.
                return;
            }
            try {
                File[] root = getExternalFilesDirs(context);
                // Only the first directory is ever used. An empty array or a null first entry
                // throws here and is caught below, so nothing is written.
                if (root == null || root[0].length() <= 0) {
                    return;
                }
                File folder = null;
                if (customPath != null) {
                    // customPath is taken relative to the first external files directory.
                    folder = new File(root[0].toString() + '/' + customPath);
                }
                else {
                    folder = new File(root[0].toString());
                }
                if (!folder.exists()) {
                    // The result of mkdirs is ignored; the canWrite check below stops the write if
                    // the folder could not be made.
                    folder.mkdirs();
                }
                if (!folder.canWrite()) {
                    return;
                }
                File file = new File(folder, fileName);
                out = new BufferedWriter(new OutputStreamWriter(new FileOutputStream(file, append), "UTF-8"), 8192);
                // A custom path gets the message byte for byte; the default folder gets one line
                // per call.
                if (customPath != null) {
                    out.write(message);
                }
                else {
                    out.write(message + AppState.lineBreak);
                }
                out.flush();
            }
            catch (Exception e) {
                LogHelper.logMessage(tag, LogHelper.getCallerLocation() + "Exception: " + e.fillInStackTrace());
            }
        }
        finally {
            try {
                if (out != null) {
                    out.close();
                }
            }
            catch (IOException e) {
                LogHelper.logMessage(tag, LogHelper.getCallerLocation() + "IOException: " + e.fillInStackTrace());
            }
        }
    }
    
    /**
     * Writes the specified string to the internal application log.
     *
     * @param context Context of the application log file.
     * @param text Text to write to the application log file.
     * @param append If true, the specified data is appended to the end of the file.
     */
    public static void writeInternalLog(Context context, String text, boolean append) {
        BufferedWriter out = null;
        try {
            String line = null;
            File loc;
            File root = new File(context.getFilesDir().getPath());
            if (!root.exists()) {
                root.mkdirs();
            }
            if (root.canWrite()) {
                String fileName = context.getPackageName() + ".log";
                
                // A null listing throws in the loop and is caught below, so nothing is written in
                // that case.
                File[] files = root.listFiles();
                for (File file : files) {
                    // The name is matched case-insensitively, unlike the exact name used to open
                    // the file below.
                    if (file.getName().equalsIgnoreCase(fileName)) {
                        Date currentDate = new Date();
                        long timeDifference = currentDate.getTime() - file.lastModified();
                        // File was modified exactly one second ago
                        if (timeDifference == 1000) {
                            append = false;
                            break;
                        }
                        // If the file log is getting too big reset the log
                        else if (file.length() > (1000 * 128)) {
                            append = false;
                            break;
                        }
                    }
                }
                if (fileName != null) {
                    if (text == null) {
                        // With append false, a null text truncates the log to zero length.
                        line = "";
                    }
                    else {
                        line = text + AppState.lineBreak;
                    }
                    loc = new File(root, fileName);
                    // append false truncates the file before writing.
                    out = new BufferedWriter(new OutputStreamWriter(new FileOutputStream(loc, append), "UTF-8"), 8192);
                    out.write(line);
                    out.flush();
                }
            }
        }
        catch (Exception e) {
            LogHelper.logMessage(tag, LogHelper.getCallerLocation() + "Exception: " + e.fillInStackTrace());
        }
        finally {
            try {
                if (out != null) {
                    out.close();
                }
            }
            catch (IOException e) {
                LogHelper.logMessage(tag, LogHelper.getCallerLocation() + "IOException: " + e.fillInStackTrace());
            }
        }
    }
    
    /**
     * Returns true if the external storage is mounted.
     */
    public static boolean isExternalStorageMounted() {
        return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
    }
    
    /**
     * Returns the device folder name.
     */
    public static String getDeviceFolderName() {
        return "device";
    }
}
