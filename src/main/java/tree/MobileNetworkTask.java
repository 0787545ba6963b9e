/*
 * Gathers mobile network details and shows them in an expandable list, then returns to
 * DeviceActivity. The background step only clears the shared AppState.mobileEntries list; all
 * collection runs afterwards in onPostExecute. That step adds a group at key 2, fills a child list
 * and the shared entry list, sets a DeviceExpandableAdapter on the list view, marks
 * AppState.mobileLoaded, and starts DeviceActivity. Context and list view are held weakly, so each
 * step checks them for null. Above API 22, collection and relaunch both run only when
 * READ_PHONE_STATE is granted, but the adapter is set either way.
 */
package tree;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.support.v4.content.ContextCompat;
import android.util.SparseArray;
import android.widget.BaseExpandableListAdapter;
import android.widget.ExpandableListView;

import au.com.lorsaro.droidsetfree.DeviceActivity;
import au.com.lorsaro.droidsetfree.R;

import java.lang.ref.WeakReference;
import java.util.HashMap;

public class MobileNetworkTask extends AsyncTask<Void, Void, Void> {

    public final WeakReference<Context> contextRef;
    public final WeakReference<ExpandableListView> listRef;
    /**
     * The caller's group and child collections are kept by reference and changed in place, so the
     * caller sees the added mobile group and its rows.
     */
    public SparseArray<String> groups;
    public HashMap<String, SparseArray<String>> children;
    public String header;
    public String detail;

    public MobileNetworkTask(Context context, ExpandableListView listView,
                             SparseArray<String> groups,
                             HashMap<String, SparseArray<String>> children) {
        contextRef = new WeakReference<>(context);
        listRef = new WeakReference<>(listView);
        this.groups = groups;
        this.children = children;
    }

    /**
     * Add detail to the list of collected entries.
     * @param detail String with detail
     */
    public final void addEntry(String detail) {
        // Null details are skipped, so the shared list never receives a null entry.
        if (detail != null) {
            AppState.mobileEntries.add(detail);
        }
    }

    @Override
    public Void doInBackground(Void... params) {
        // Clearing here leaves the shared list empty before onPostExecute appends the header, the
        // group title and the details.
        AppState.mobileEntries.clear();

        return null;
    }

    @Override
    public void onPostExecute(Void result) {
        super.onPostExecute(result);

        Context context = contextRef.get();
        if (context != null) {
            groups.append(2,
                    context.getString(R.string.mobile_network));
        }

        context = contextRef.get();
        // On API levels above 22 the phone state permission must already be granted; without it no
        // details are collected and the group keeps no child list from this task.
        if (ApiLevel.isAboveApi22()) {
            if (context != null) {
                if (ContextCompat.checkSelfPermission(context, Manifest.permission.READ_PHONE_STATE)
                        == PackageManager.PERMISSION_GRANTED) {
                    collectNetworkInfo();
                }
            }
        } else {
            collectNetworkInfo();
        }

        ExpandableListView listView = listRef.get();
        // The adapter is rebuilt from the shared groups and children so the list shows the new
        // mobile group.
        if (context != null && listView != null) {

            // Use our own custom list adapter class for displaying the list
            BaseExpandableListAdapter expListAdapter = new DeviceExpandableAdapter(context, groups, children);
            listView.setAdapter(expListAdapter);
            expListAdapter.notifyDataSetChanged();
        }

        // Set even when permission is missing or the context is gone, so the loaded flag does not
        // mean that details were collected.
        AppState.mobileLoaded = true;

        if (ApiLevel.isAboveApi22()) {
            if (context != null) {
                if (ContextCompat.checkSelfPermission(context, Manifest.permission.READ_PHONE_STATE)
                        == PackageManager.PERMISSION_GRANTED) {
                    launchDeviceActivity();
                }
            }
        } else {
            launchDeviceActivity();
        }
    }

    /**
     * Collect all the Mobile Network information available.
     */
    public final void collectNetworkInfo() {
        Context context = contextRef.get();

        if (context != null) {
            addEntry(AppState.mobileHeader);

            // The title appended at key 2 in onPostExecute becomes the key under which this
            // group's child list is stored at the end.
            header = groups.get(2);
            addEntry(this.header);

            // Each detail that is present takes the next index, so the rows stay packed: if no
            // device id is found but a phone number is, the phone number gets index 0 and the
            // voicemail number index 1.
            int i = 0;
            SparseArray<String> children = new SparseArray<>();

            if (TelephonyUtil.isMobileConnected(context)) {
                String info = TelephonyUtil.getDeviceId(context);
                if (isNotEmpty(info)) {
                    detail = TelephonyUtil.getImeiOrMeid(context) + ": " + info;
                    addEntry(this.detail);
                    // The raw text goes to the shared entry list, while the child row holds the
                    // text as returned by localizeTimestamp.
                    children.append(i++, DateTimeUtils.localizeTimestamp(context, detail));
                }
                info = TelephonyUtil.getLine1Number(context);
                if (isNotEmpty(info)) {
                    detail = TextHelper.appendStringWithParts(context, R.string.mobile_network_phone_no, new StringBuilder(), ": ", info);
                    addEntry(this.detail);
                    children.append(i++, DateTimeUtils.localizeTimestamp(context, detail));
                }
                info = TelephonyUtil.getVoiceMailNumber(context);
                if (isNotEmpty(info)) {
                    detail = TextHelper.appendStringWithParts(context, R.string.mobile_network_voicemail_no, new StringBuilder(), ": ", info);
                    addEntry(this.detail);
                    children.append(i++, DateTimeUtils.localizeTimestamp(context, detail));
                }
                info = TelephonyUtil.getSimSerialNumber(context);
                if (isNotEmpty(info)) {
                    detail = TextHelper.appendStringWithParts(context, R.string.mobile_network_sim_serial_no, new StringBuilder(), ": ", info);
                    addEntry(this.detail);
                    children.append(i, DateTimeUtils.localizeTimestamp(context, detail));
                }
            } else {
                // Without a mobile connection the group gets a single not-available row at index
                // 0.
                detail = context.getString(R.string.label_not_available);
                addEntry(this.detail);
                children.append(0, DateTimeUtils.localizeTimestamp(context, detail));
            }

            // Puts this task's rows under the group title, replacing any list stored under the
            // same title.
            this.children.put(this.header, children);
        }
    }

    public final void launchDeviceActivity() {
        Context context = contextRef.get();
        if (context != null) {
            // Navigate back to Device Activity with the task-finished flag
            Intent intent = new Intent(context, DeviceActivity.class);
            // Sends a boolean true under the code_task_finish key so DeviceActivity can tell it
            // was started by this task.
            intent.putExtra(context.getString(R.string.code_task_finish), true);
            context.startActivity(intent);
        }
    }

    public final boolean isNotEmpty(String str) {
        // Null and zero-length strings both count as empty, so such values add no row.
        return str != null && str.length() > 0;
    }
}
