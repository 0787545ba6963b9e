/*
 * Robolectric tests for the auto-sync policy screen, the Wi-Fi service that applies the stored
 * policy when Wi-Fi state broadcasts arrive, the master-sync state text and the sync-setting
 * listener. AppState fields are static and would carry over between tests, so setUp resets them
 * before it builds each fresh AutoSyncActivity. Tests press the screen's buttons and then read
 * results from preferences, the next started intent and ContentResolver's master-sync flag.
 * Background work is awaited with waitFor before each assertion.
 */
package au.com.lorsaro.droidsetfree;

import static au.com.lorsaro.droidsetfree.SettingScreensSupport.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.ContentResolver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;
import android.provider.Settings;

import au.com.lorsaro.droidsetfree.service.SyncService;
import au.com.lorsaro.droidsetfree.service.WifiService;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowNetworkInfo;

import tree.AppState;
import tree.AutoSyncUtil;
import tree.PrefsUtil;
import tree.SyncStatusListener;

/** Issue 7, job 3: the auto-sync policy screen, the connectivity services and the sync-setting report. */
@RunWith(RobolectricTestRunner.class)
public class AutoSyncScreenTest {
    private AutoSyncActivity activity;

    @Before
    public void setUp() {
        AppState.restartPending = false;
        // The chained assignment sets both fields to -1, so the original and current selections
        // start out equal.
        AppState.originalSelection = AppState.currentSelection = -1;
        AppState.syncEnabled = false;
        activity = Robolectric.buildActivity(AutoSyncActivity.class).setup().get();
    }

    /**
     * Writes the policy index straight into preferences. The Wi-Fi service is expected to act on
     * this value at the next broadcast.
     */
    private void setPolicy(int option) {
        PrefsUtil.putInt(app(), app().getString(R.string.code_autosync), option);
    }

    @Test
    public void okStoresThePolicyAndHandsTheSyncToTheMainScreen() {
        // A fresh screen starts on the first option with OK disabled, because nothing has changed
        // yet.
        assertTrue(activity.option1Button.isChecked());
        assertEquals(app().getString(R.string.label_manually), activity.option5Button.getText().toString());
        assertFalse(activity.okButton.isEnabled());
        // Master sync is switched on first, so the wait below can see it flip off.
        ContentResolver.setMasterSyncAutomatically(true);

        // The second button maps to policy 1, as both the stored setting and the intent extra
        // show.
        activity.option2Button.performClick();
        assertTrue(activity.okButton.isEnabled());
        activity.okButton.performClick();
        assertEquals(1, AutoSyncUtil.getAutoSyncSetting(app()));
        Intent main = nextStarted();
        assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());
        assertTrue(main.getBooleanExtra(app().getString(R.string.code_intent_extra_auto_sync_activity), false));
        assertEquals(1, main.getIntExtra(app().getString(R.string.code_intent_extra_auto_sync_parcel_1), -1));
        assertTrue(activity.isFinishing());
        // The sync task runs with the sync flag off: active syncs are cancelled, master sync goes off.
        waitFor(() -> !ContentResolver.getMasterSyncAutomatically());
        assertFalse(ContentResolver.getMasterSyncAutomatically());
    }

    @Test
    public void cancelWithAChangeAsksAndLongPressOpensSyncSettings() {
        // Option 4 differs from the starting option, so cancel raises the discard question. The
        // positive button discards the change, and the stored setting stays 0.
        activity.option4Button.performClick();
        activity.cancelButton.performClick();
        latestDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertTrue(activity.isFinishing());
        assertEquals(0, AutoSyncUtil.getAutoSyncSetting(app()));

        // A new activity is built because the first one has finished.
        activity = Robolectric.buildActivity(AutoSyncActivity.class).setup().get();
        assertTrue(activity.logoView.performLongClick());
        assertEquals(Settings.ACTION_SYNC_SETTINGS, nextStarted().getAction());
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
    }

    private void wifiConnected() {
        // The network-state permission lets the service read the connectivity state that the
        // shadow reports below.
        shadowOf(app()).grantPermissions(Manifest.permission.ACCESS_NETWORK_STATE);
        ((WifiManager) app().getSystemService(Context.WIFI_SERVICE)).setWifiEnabled(true);
        // Reports an active, connected Wi-Fi network, which is the case the Wi-Fi policies check.
        shadowOf((ConnectivityManager) app().getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(
                ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0,
                        true, NetworkInfo.State.CONNECTED));
    }

    /**
     * Broadcasts that Wi-Fi is enabled, then idles the main looper so the registered receiver runs
     * before the test waits.
     */
    private void wifiBroadcast() {
        app().sendBroadcast(new Intent(WifiManager.WIFI_STATE_CHANGED_ACTION)
                .putExtra(WifiManager.EXTRA_WIFI_STATE, WifiManager.WIFI_STATE_ENABLED));
        idle();
    }

    @Test
    public void connectivityChangesSyncAsThePolicySays() {
        wifiConnected();
        // create and startCommand bring the service up, so its receiver is in place before any
        // broadcast.
        Robolectric.buildService(WifiService.class).create().startCommand(0, 1);

        // Policy 0 with master sync off: a connected Wi-Fi is expected to turn sync on and set
        // AppState.syncEnabled.
        setPolicy(0);
        ContentResolver.setMasterSyncAutomatically(false);
        wifiBroadcast();
        waitFor(ContentResolver::getMasterSyncAutomatically);
        assertTrue(AppState.syncEnabled);
        assertTrue(ContentResolver.getMasterSyncAutomatically());

        // "On any network" is not a Wi-Fi policy: the Wi-Fi service turns sync off.
        setPolicy(1);
        wifiBroadcast();
        waitFor(() -> !ContentResolver.getMasterSyncAutomatically());
        assertFalse(AppState.syncEnabled);
        assertFalse(ContentResolver.getMasterSyncAutomatically());

        // "On Wi-Fi if auto-sync was on" syncs only with that option set.
        setPolicy(2);
        // Records that auto-sync was on before, the condition that policy 2 depends on.
        PrefsUtil.putBoolean(app(), app().getString(R.string.code_autosync_previous_state), true);
        wifiBroadcast();
        waitFor(ContentResolver::getMasterSyncAutomatically);
        assertTrue(ContentResolver.getMasterSyncAutomatically());
    }

    @Test
    public void masterSyncStateTextFollowsTheState() {
        assertEquals(app().getString(R.string.autosync_state_on), AutoSyncUtil.getMasterSyncStateText(app(), true));
        assertEquals(app().getString(R.string.autosync_state_off), AutoSyncUtil.getMasterSyncStateText(app(), false));
    }

    @Test
    public void syncSettingChangesAreReported() {
        // Turns the notify-all preference on before the listener fires.
        PrefsUtil.putBoolean(app(), app().getString(R.string.code_pref_notify_all), true);
        // Robolectric has no sync manager to register with, so the listener the service holds is
        // called as the system calls it.
        SyncService service = Robolectric.buildService(SyncService.class).create().get();
        // The listener is initialised before it is driven by hand.
        SyncStatusListener.init();
        ContentResolver.setMasterSyncAutomatically(true);
        // A settings-type change is the kind the sync manager reports when the master switch
        // moves.
        service.statusListener.onStatusChanged(ContentResolver.SYNC_OBSERVER_TYPE_SETTINGS);
        assertTrue(AppState.masterSyncEnabled);
        String expected = app().getString(R.string.autosync_state_on);
        // The status text is updated off the test thread, so the test waits until it shows the on
        // state.
        waitFor(() -> expected.equals(statusText()));
        assertEquals(expected, statusText());
    }
}
