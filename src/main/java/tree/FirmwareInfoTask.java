/*
 * Builds the firmware section of the device info list. The caller's groups and children
 * collections are filled in place, so the caller sees the new entries. AppState.logLines receives
 * the log header, the group title and each row's raw text, in that order. Each step reads the weak
 * context again, so a context lost midway skips the remaining steps, but AppState.deviceInfoReady
 * is still set.
 */
package tree;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.util.SparseArray;
import android.widget.BaseExpandableListAdapter;
import android.widget.ExpandableListView;

import au.com.lorsaro.droidsetfree.DeviceActivity;
import au.com.lorsaro.droidsetfree.R;

import java.lang.ref.WeakReference;
import java.util.HashMap;

/**
 * Clears the shared log in the background. Then, on the main thread, it adds the firmware group
 * and rows, binds the list and starts DeviceActivity.
 */
public class FirmwareInfoTask extends AsyncTask<Void, Void, Void> {
    /**
     * Both references are weak, so the task does not keep the screen alive, and each use must
     * handle get() returning null.
     */
    public final WeakReference<Context> contextRef;
    public final WeakReference<ExpandableListView> listViewRef;
    /**
     * Shared with the caller and changed on the main thread in onPostExecute; group key 1 is the
     * firmware group.
     */
    public SparseArray<String> groups;
    public HashMap<String, SparseArray<String>> children;
    /**
     * Overwritten as rows are built, so these fields end up holding the last row text and the
     * title.
     */
    public String versionText;
    public String firmwareTitle;

    public FirmwareInfoTask(final Context context, final ExpandableListView listView, final SparseArray<String> groups, final HashMap<String, SparseArray<String>> children) {
        this.contextRef = new WeakReference<>(context);
        this.listViewRef = new WeakReference<>(listView);
        this.groups = groups;
        this.children = children;
    }

    @Override
    public Void doInBackground(Void... nothing) {
        // This is the only background work. Everything that touches the context or views runs in
        // onPostExecute.
        AppState.logLines.clear();
        return null;
    }

    @Override
    public void onPostExecute(Void nothing) {
        super.onPostExecute(nothing);

        final Context context1 = contextRef.get();
        if (context1 != null) {
            // append acts as put for key 1, so an existing firmware title is replaced.
            groups.append(1, context1.getString(R.string.firmware));
        }

        final Context context2 = contextRef.get();
        if (context2 != null) {
            // group
            addToLog(AppState.logHeader);
            // Read back from the array, so the title that is logged and used as the child key is
            // exactly the string just stored.
            firmwareTitle = groups.get(1);
            addToLog(firmwareTitle);

            // child
            final SparseArray<String> child = new SparseArray<>();
            // i is the next free child key. The build number lands at 1 when a release row exists
            // and at 0 otherwise, so keys stay contiguous.
            int i = 0;
            final String buildRelease = DeviceUtils.getFirmwareRelease(context2);
            if (isNotEmpty(buildRelease)) {
                versionText = TextHelper.appendStringWithParts(context2, R.string.device_firmware_version, new StringBuilder(), ": ", buildRelease);
                addToLog(versionText);
                // The log keeps the raw text, while the list row gets the localized text.
                child.append(0, DateTimeUtils.localizeTimestamp(context2, versionText));
                ++i;
            }
            // For example, with no release row i is still 0 and the build row takes key 0. With
            // neither row, an empty array is still stored under the title.
            final String buildNumber = DeviceUtils.getDisplay();
            if (isNotEmpty(buildNumber)) {
                versionText = TextHelper.appendStringWithParts(context2, R.string.device_firmware_build_no, new StringBuilder(), ": ", buildNumber);
                addToLog(versionText);
                child.append(i, DateTimeUtils.localizeTimestamp(context2, versionText));
            }

            // Children are keyed by the title string, so lookups must use exactly the same text.
            children.put(firmwareTitle, child);
        }

        final Context context = contextRef.get();
        final ExpandableListView listView = listViewRef.get();
        // A new adapter is made on every run and replaces any adapter the list already had.
        if (context != null && listView != null) {
            final BaseExpandableListAdapter adapter = new DeviceExpandableAdapter(context, groups, children);
            listView.setAdapter(adapter);
            adapter.notifyDataSetChanged();
        }
        // Set even when the context or list view was gone and nothing was bound.
        AppState.deviceInfoReady = true;

        // start result activity
        final Context context4 = contextRef.get();
        if (context4 != null) {
            final Intent intent = new Intent(context4, DeviceActivity.class);
            // The extra is set to true under the code_task_finish key for DeviceActivity to read.
            intent.putExtra(context4.getString(R.string.code_task_finish), true);
            context4.startActivity(intent);
        }
    }

    /**
     * Null messages are skipped, so the log holds only real lines.
     */
    public final void addToLog(final String message) {
        if (message != null) {
            // Lines accumulate in order, and the list was cleared in doInBackground before any of
            // these adds.
            AppState.logLines.add(message);
        }
    }

    /**
     * Null and "" count as empty. Whitespace-only text does not.
     */
    public final boolean isNotEmpty(final String text) {
        return text != null && text.length() > 0;
    }

}
