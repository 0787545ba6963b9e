/*
 * Robolectric tests of DeviceActivity, a screen whose three expandable groups list the device, its
 * firmware and its mobile network. Every test builds the screen through open(), which polls until
 * the background loading has filled the group titles and the expected number of child groups.
 * group() then turns one group's rows into plain text for assertions. setUp mounts external
 * storage so saving can write files. It also removes the active network, so the network group can
 * only show "not available". The tests cover the group contents, opening one group at a time, the
 * remembered group, the phone permission request, the saved info and hash files, the hint and the
 * help link.
 */
package au.com.lorsaro.droidsetfree;

import static au.com.lorsaro.droidsetfree.InfoTestSupport.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.util.SparseArray;
import android.view.View;
import android.widget.TextView;

import java.io.File;
import java.util.Arrays;
import java.util.HashMap;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;

import tree.LogFiles;
import tree.MobileNetworkTask;

/** Issue 10, job 2: device information. */
@RunWith(RobolectricTestRunner.class)
public class DeviceScreenTest {
    /**
     * The default shared preferences are where the tests read the group and hint choices that the
     * activity stores.
     */
    private final Application app = RuntimeEnvironment.getApplication();
    private final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(app);

    @Before
    public void setUp() {
        // Without a mounted state, the save test would have no external folder to write the info
        // and hash files to.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // No mobile connection: the network group shows "not available".
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
    }

    /**
     * The activity always has three group titles, but only groups whose rows have loaded have
     * child titles. Pass 3 when READ_PHONE_STATE is granted and 2 when it is not.
     */
    private DeviceActivity open(int groupsWithChildren) {
        DeviceActivity activity = Robolectric.buildActivity(DeviceActivity.class).setup().get();
        waitFor(() -> activity.groupTitles.size() == 3 && activity.childTitles.size() == groupsWithChildren);
        return activity;
    }

    private String group(DeviceActivity activity, int key) {
        // Child rows are keyed by the group's title string. A group that has not loaded gives
        // null, and the loop then yields an empty string.
        SparseArray<String> rows = activity.childTitles.get(activity.groupTitles.get(key));
        StringBuilder text = new StringBuilder();
        for (int i = 0; rows != null && i < rows.size(); i++) {
            // Each row is followed by a newline, so the rows "A" and "B" become "A\nB\n".
            text.append(rows.valueAt(i)).append('\n');
        }
        return text.toString();
    }

    private int savedGroup() {
        // A result of 99 means nothing was stored. The tests expect a group index, -1 after
        // expand-all, or -2 when every group is shut.
        return prefs.getInt(app.getString(R.string.code_device_default), 99);
    }

    @Test
    public void threeGroupsShowTheDevicesValues() {
        // The permission is granted before the screen opens, so the network group loads too and
        // open waits for three child groups.
        shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        DeviceActivity activity = open(3);
        assertEquals(3, activity.topicList.getExpandableListAdapter().getGroupCount());
        assertEquals(app.getString(R.string.device), activity.groupTitles.get(0));
        String device = group(activity, 0);
        // The device text is passed as the assertion message, so a failure shows what the group
        // actually held.
        assertTrue(device, device.contains(Build.MANUFACTURER) && device.contains(Build.MODEL) && device.contains(Build.BRAND));
        assertTrue(group(activity, 1).contains(app.getString(R.string.device_firmware_version)));
        // Group 2 is the network group. It shows "not available" because setUp cleared the active
        // network.
        assertTrue(group(activity, 2).contains(app.getString(R.string.label_not_available)));
    }

    @Test
    public void theNetworkTaskFinishingFirstShowsItsGroup() {
        // No phone permission is granted here, so only the device and firmware groups have loaded.
        DeviceActivity activity = open(2);
        // The three tasks overlap: here the network group is the only one loaded yet.
        new MobileNetworkTask(activity, activity.topicList, new SparseArray<>(), new HashMap<>()).onPostExecute(null);
        // The list must be measured and laid out before getChildAt can return a row view. Without
        // layout it has no children.
        activity.topicList.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        activity.topicList.layout(0, 0, 480, 800);
        // The first visible row's header carries the title of the group whose task finished.
        TextView header = activity.topicList.getChildAt(0).findViewById(R.id.tvListHeader);
        assertEquals(app.getString(R.string.mobile_network), header.getText().toString());
    }

    @Test
    public void groupsOpenOneAtATimeAndTheChoiceIsRemembered() {
        DeviceActivity activity = open(2);
        // Opening group 1 leaves it as the only expanded group, and its index is stored at once.
        clickGroup(activity.topicList, 1);
        assertEquals(Arrays.asList(1), expanded(activity.topicList, 3));
        assertEquals(1, savedGroup());
        clickGroup(activity.topicList, 0);
        assertEquals(Arrays.asList(0), expanded(activity.topicList, 3));
        // Tapping the open group again shuts it, which leaves no group open and stores -2.
        clickGroup(activity.topicList, 0);
        assertEquals(Arrays.asList(), expanded(activity.topicList, 3));
        assertEquals(-2, savedGroup());

        shadowOf(activity).clickMenuItem(R.id.menu_expand_collapse);
        // Expand all leaves the network group shut while the phone permission is missing.
        assertEquals(Arrays.asList(0, 1), expanded(activity.topicList, 3));
        assertEquals(-1, savedGroup());
        // The firmware menu item collapses the rest and opens only group 1, storing its index.
        shadowOf(activity).clickMenuItem(R.id.group_menu_firmware);
        assertEquals(Arrays.asList(1), expanded(activity.topicList, 3));
        assertEquals(1, savedGroup());
    }

    @Test
    public void networkGroupAsksForThePhonePermission() {
        DeviceActivity activity = open(2);
        // Tapping the network group without the permission asks for it. The group index is stored
        // before any answer arrives.
        clickGroup(activity.topicList, 2);
        String[] asked = shadowOf(activity).getLastRequestedPermission().requestedPermissions;
        assertEquals(Arrays.asList(Manifest.permission.READ_PHONE_STATE), Arrays.asList(asked));
        assertEquals(2, savedGroup());

        // Denied: the screen says which permission is missing.
        activity.onRequestPermissionsResult(1, asked, new int[] {PackageManager.PERMISSION_DENIED});
        // The denial shows a dialog whose message mentions the missing permission.
        TextView message = latestDialog().findViewById(android.R.id.message);
        assertTrue(message.getText().toString().contains("permission"));

        // Granted: the network group is filled.
        shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        // The shadow grant comes first so that the permission state agrees with the granted result
        // that the activity receives.
        activity.onRequestPermissionsResult(1, asked, new int[] {PackageManager.PERMISSION_GRANTED});
        // Once the permission is granted, the network group loads and becomes the third group with
        // child rows.
        waitFor(() -> activity.childTitles.size() == 3);
        assertTrue(group(activity, 2).contains(app.getString(R.string.label_not_available)));
    }

    @Test
    public void saveWritesTheInfoWithItsHashAndTheHintShowsWhere() throws Exception {
        DeviceActivity activity = open(2);
        // The info and hash files sit in the device folder under the first external files
        // directory, with names taken from LogFiles.
        File folder = new File(LogFiles.getExternalFilesDirs(app)[0], LogFiles.getDeviceFolderName());
        File info = new File(folder, LogFiles.getDeviceLogName(app));
        File hash = new File(folder, LogFiles.getDeviceHashName(app));
        activity.saveButton.performClick();
        // Saving finishes in the background, so the test polls for the hash file before reading
        // either file.
        waitFor(hash::exists);
        assertTrue(read(info).contains(Build.MANUFACTURER));
        assertTrue(read(info).contains(app.getString(R.string.firmware)));
        // The hash file holds the lowercase hex SHA-512 of the info file. trim drops any trailing
        // newline.
        assertEquals(sha512(info), read(hash).trim());

        // The first tap stores the hint flag and shows the status line with the save folder. The
        // second tap hides it again.
        activity.hintToggle.performClick();
        assertTrue(prefs.getBoolean(app.getString(R.string.code_device_hint), false));
        assertEquals(View.VISIBLE, activity.statusView.getVisibility());
        assertTrue(activity.statusView.getText().toString().contains(folder.getPath()));
        activity.hintToggle.performClick();
        assertEquals(View.GONE, activity.statusView.getVisibility());
    }

    @Test
    public void helpOpensTheBrowserAfterAsking() {
        DeviceActivity activity = open(2);
        // Help first asks for confirmation, and only the positive button leads to the browser.
        activity.helpButton.performClick();
        press(latestDialog(), YES);
        Intent browser = shadowOf(activity).getNextStartedActivity();
        // Other started activities are skipped until the first ACTION_VIEW intent is found.
        while (browser != null && !Intent.ACTION_VIEW.equals(browser.getAction())) {
            browser = shadowOf(activity).getNextStartedActivity();
        }
        assertEquals(Uri.parse(app.getString(R.string.html_site_device)), browser.getData());
    }
}
