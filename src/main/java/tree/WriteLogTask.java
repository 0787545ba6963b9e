/*
 * Writes the given text to the log on a worker thread, holding the context only weakly so that a
 * collected context skips the write.
 */
package tree;

import android.content.Context;
import android.os.AsyncTask;

import java.lang.ref.WeakReference;

public class WriteLogTask extends AsyncTask<Object, Void, Object> {
    public String content;

    public final WeakReference<Context> contextRef;

    public WriteLogTask(final Context context, final String content) {
        this.contextRef = new WeakReference<>(context);
        this.content = content;
    }

    @Override
    public Object doInBackground(Object[] params) {
        final Context context = contextRef.get();
        if (context != null) {
            LogFiles.writeLog(context, content);

            // Dropped after writing so the task no longer holds the text.
            content = null;
        }
        return null;
    }
}
