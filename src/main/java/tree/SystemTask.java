/*
 * Passes a single su command string to RootShell.runSuCommand off the main thread. The Boolean
 * result then goes back to the power-menu screen held in ActivityHolder. That screen is restarted
 * through an Intent rather than called directly, with the inverted result carried as a boolean
 * extra.
 */
package tree;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;

import au.com.lorsaro.droidsetfree.R;
import au.com.lorsaro.droidsetfree.SystemActivity;

/**
 * Runs one power-menu command through su in the background. When the power menu is the current
 * screen it is brought back with the code_task_error extra set if the command failed, so it can
 * end its progress dialog and report the failure.
 */
public class SystemTask extends AsyncTask<Void, Void, Boolean> {
    public final String command;

    public SystemTask(final String command) {
        this.command = command;
    }

    @Override
    public Boolean doInBackground(Void... params) {
        // The command is run exactly as given to the constructor.
        return RootShell.runSuCommand(command);
    }

    @Override
    public void onPostExecute(final Boolean result) {
        super.onPostExecute(result);
        final Activity activity = ActivityHolder.getInstance().activity;
        // instanceof is false for null, so with no held activity nothing is started.
        if (activity instanceof SystemActivity) {
            final Intent intent = new Intent(activity, SystemActivity.class);
            // For example, a result of true puts false under code_task_error, and a failed command
            // puts true.
            intent.putExtra(activity.getString(R.string.code_task_error), !result);
            activity.startActivity(intent);
        }
    }
}
