/*
 * Builds the device section of an expandable list and records each line in AppState.deviceEntries.
 * The background step only clears the shared entry list. All collection happens in onPostExecute
 * on the UI thread: it adds a device group, gathers manufacturer, brand, Android ID, design,
 * model, product, root status and, on Samsung devices, Knox status as "label: value" lines, and
 * stores them under the group header in the children map. It then installs a
 * DeviceExpandableAdapter, sets AppState.deviceLoaded and starts DeviceActivity with the
 * task-finished extra.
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

public class DeviceInfoTask extends AsyncTask<Void, Void, Void> {

    public final WeakReference<Context> contextRef;
    public final WeakReference<ExpandableListView> listRef;
    public SparseArray<String> groups;
    /**
     * Maps each group header to its child lines keyed by position; the map passed in is filled in
     * place.
     */
    public HashMap<String, SparseArray<String>> children;
    public String header;
    public String detail;

    public DeviceInfoTask(Context context, ExpandableListView listView, SparseArray<String> groups,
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
        if (detail != null) {
            AppState.deviceEntries.add(detail);
        }
    }

    @Override
    public Void doInBackground(Void... params) {
        // Runs before onPostExecute, so the list starts empty for this run and entries from an
        // earlier run don't pile up.
        AppState.deviceEntries.clear();

        return null;
    }

    @Override
    public void onPostExecute(Void result) {
        super.onPostExecute(result);

        Context context = contextRef.get();
        if (context != null) {
            groups.append(0, context.getString(R.string.device));
        }

        // The Context is looked up again before each stage because the weak reference may be
        // cleared at any point; a collected Context skips that stage.
        context = contextRef.get();
        if (context != null) {
            // i is the next free child key, and only values that are present take a key, so if the
            // manufacturer is missing the brand lands at key 0.
            int i = 0;
            header = groups.get(0);
            addEntry(this.header);

            // Local array that shadows the children field; it holds this group's lines and is
            // stored in the field's map at the end.
            SparseArray<String> children = new SparseArray<>();

            String info = DeviceUtils.getManufacturer();
            if (isNotEmpty(info)) {
                detail = TextHelper.appendStringWithParts(context, R.string.device_manufacturer, new StringBuilder(), ": ", info);
                addEntry(this.detail);
                children.append(i++, DateTimeUtils.localizeTimestamp(context, detail));
            }
            info = DeviceUtils.getBrand();
            if (isNotEmpty(info)) {
                detail = TextHelper.appendStringWithParts(context, R.string.device_brand, new StringBuilder(), ": ", info);
                addEntry(this.detail);
                children.append(i++, DateTimeUtils.localizeTimestamp(context, detail));
            }
            info = DeviceUtils.getAndroidId(context);
            if (isNotEmpty(info)) {
                detail = TextHelper.appendStringWithParts(context, R.string.device_device_id, new StringBuilder(), ": ", info);
                addEntry(this.detail);
                children.append(i++, DateTimeUtils.localizeTimestamp(context, detail));
            }
            info = DeviceUtils.getDevice();
            if (isNotEmpty(info)) {
                detail = TextHelper.appendStringWithParts(context, R.string.device_design, new StringBuilder(), ": ", info);
                addEntry(this.detail);
                children.append(i++, DateTimeUtils.localizeTimestamp(context, detail));
            }
            info = DeviceUtils.getModel();
            if (isNotEmpty(info)) {
                detail = TextHelper.appendStringWithParts(context, R.string.device_model, new StringBuilder(), ": ", info);
                addEntry(this.detail);
                children.append(i++, DateTimeUtils.localizeTimestamp(context, detail));
            }
            info = DeviceUtils.getProduct();
            if (isNotEmpty(info)) {
                detail = TextHelper.appendStringWithParts(context, R.string.device_product, new StringBuilder(), ": ", info);
                addEntry(detail);
                children.append(i++, DateTimeUtils.localizeTimestamp(context, detail));
            }
            detail = DateTimeUtils.localizeTimestamp(context, context.getString(R.string.device_rooted));
            // The rooted line is always added, and only its label goes through localizeTimestamp
            // before ": Yes" or ": No" is appended.
            String yes = RootShell.isRooted() ? context.getString(R.string.label_yes) : context.getString(R.string.label_no);
            detail = detail + ": " + yes;
            addEntry(detail);
            children.append(i++, detail);
            if (DeviceUtils.isSamsung()) {
                info = context.getString(R.string.samsung_knox) + ": " + DeviceUtils.getKnoxStatus(context);
                if (isNotEmpty(info)) {
                    addEntry(info);
                    // Uses i without incrementing it, because the Knox line is the last child.
                    children.append(i, DateTimeUtils.localizeTimestamp(context, info));
                }
            }

            this.children.put(this.header, children);
        }

        context = contextRef.get();
        ExpandableListView listView = listRef.get();
        if (context != null && listView != null) {

            // Use our own custom list adapter class for displaying the list
            BaseExpandableListAdapter expListAdapter = new DeviceExpandableAdapter(context, groups, children);
            listView.setAdapter(expListAdapter);
            expListAdapter.notifyDataSetChanged();
        }

        AppState.deviceLoaded = true;

        context = contextRef.get();
        if (context != null) {
            // Navigate back to Device Activity with the task-finished flag
            Intent intent = new Intent(context, DeviceActivity.class);
            intent.putExtra(context.getString(R.string.code_task_finish), true);
            context.startActivity(intent);
        }
    }

    /**
     * Returns false for null or zero-length input; any other string, even one made only of spaces,
     * counts as present.
     */
    public final boolean isNotEmpty(String str) {
        return str != null && str.length() > 0;
    }
}
