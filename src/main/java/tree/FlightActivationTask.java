/*
 * Toggles airplane mode off the UI thread and, on rooted devices, follows up on the new mode. When
 * the mode has just turned on, it stops active syncs and turns off Bluetooth and Wi-Fi. When it
 * has just turned off, it restores each connection whose saved previous state is true. The boolean
 * returned from doInBackground carries the root check to onPostExecute. The failed field is set by
 * either catch block, and onPostExecute reads it together with that root result to decide whether
 * to show an unsupported-function dialog.
 */
package tree;

import android.content.Context;
import android.os.AsyncTask;
import android.text.Spanned;

import au.com.lorsaro.droidsetfree.R;

import java.lang.ref.WeakReference;

/**
 * Asynchronous task to toggle airplane mode.
 * 
 */
public class FlightActivationTask extends AsyncTask
{
    /**
     * Held weakly so a queued or running task does not keep the context alive; every use re-reads
     * it and skips the work when it has been cleared.
     */
    public final WeakReference<Context> contextRef;
    
    /**
     * Written on the background thread by either catch block and read, then cleared, in
     * onPostExecute.
     */
    public boolean failed = false;
    
    
    public FlightActivationTask(Context context)
    {
        contextRef = new WeakReference<Context>(context);
    }
    
    
    @Override
    public Object doInBackground(Object[] params)
    {
        // Checked before the context lookup, so the root result is still returned when the context
        // is already gone and no toggle happened.
        boolean isRooted = RootShell.isRooted();
        Context context = contextRef.get();
        
        if (context != null)
        {
            // The toggle itself runs whether or not the device is rooted; only the follow-up
            // connection changes below need root.
            try
            {
                // Toggle AirplaneMode.
                AirplaneMode.toggleAirplaneMode(context);
                
                if (isRooted)
                {
                    // Read after the toggle, so a true result means airplane mode has just been
                    // switched on.
                    if (AirplaneMode.isAirplaneModeOn(context))
                    {
                        // Airplane mode ON; turn all connections off.
                        // Stop all active syncs:
                        AutoSyncUtil.cancelActiveSyncs(context);
                        
                        // Disable bluetooth:
                        BluetoothUtils.disableBluetooth();
                        
                        // Disable WiFi:
                        WifiUtils.disableWifi(context);
                        
                        // Restore network state.
                        restoreNetwork(context);
                    }
                    else
                    {
                        // Airplane mode OFF; restore previous connections.
                        
                        // Get previous states.
                        boolean isAutoSyncEnabled = PrefsUtil.getBoolean
                        (
                                context,
                                context.getString(R.string.code_autosync_previous_state),
                                false
                        );
                        
                        // Each saved state defaults to false, so a missing preference leaves that
                        // connection untouched.
                        boolean isBluetoothEnabled = PrefsUtil.getBoolean
                        (
                                context,
                                context.getString(R.string.code_bluetooth_previous_state),
                                false
                        );
                        
                        boolean isNetworkEnabled = PrefsUtil.getBoolean
                        (
                                context,
                                context.getString(R.string.code_network_previous_state),
                                false
                        );
                        
                        boolean isWifiEnabled = PrefsUtil.getBoolean
                        (
                                context,
                                context.getString(R.string.code_wifi_previous_state),
                                false
                        );
                        
                        
                        // The restores run in the order sync, Bluetooth, network, Wi-Fi inside one
                        // try block, so an exception in any of them skips those after it and marks
                        // the task failed.
                        if (isAutoSyncEnabled)
                        {
                            // Restore AutoSync.
                            AutoSyncUtil.toggleMasterSync(context);
                        }
                        
                        if (isBluetoothEnabled)
                        {
                            // Restore Bluetooth.
                            BluetoothUtils.restoreBluetoothState(context);
                        }
                        
                        // restoreNetwork has its own catch, so a failure there sets failed without
                        // reaching the outer catch or the log call.
                        if (isNetworkEnabled)
                        {
                            // Restore mobile network.
                            restoreNetwork(context);
                        }
                        
                        if (isWifiEnabled)
                        {
                            // Restore WiFi.
                            WifiUtils.restoreWifiState(context);
                        }
                    }
                }
            }
            catch (Exception ex)
            {
                // The failure is recorded for onPostExecute; the log call gets a new StringBuilder
                // that is not kept afterwards.
                failed = true;
                
                TextHelper.appendErrorAndLog
                (
                        new StringBuilder(), 
                        "Exception: ", 
                        ex, 
                        "FlightActivationTask"
                );
            }
        }
        
        // Boxed to Boolean, which onPostExecute casts back.
        return isRooted;
    }
    
    
    @Override
    public void onPostExecute(Object result)
    {
        super.onPostExecute(result);
        
        Context context = contextRef.get();
        
        // The dialog needs all three: a live context, a rooted device and a recorded failure; a
        // failure on an unrooted device shows nothing.
        if (context != null && (Boolean)result && failed)
        {
            // Cleared before the dialog is built, so the same failure is not reported twice by
            // this instance.
            failed = false;
            
            String htmlMessage = context.getString(R.string.msg_unsupport_function) 
                               + " " 
                               + context.getString(R.string.h_more);
            
            // The dialog is given no title, only the message.
            String htmlTitle = null;
            
            // The unsupported-function text and the more-help text are joined with a space and
            // parsed as HTML in one span.
            Spanned spanMessage = HelpLinkMovementMethod.fromHtml(htmlMessage);
            
            // Show incompatible device notification.
            DialogUtils.showOkDialog
            (
                    context,
                    htmlTitle,
                    spanMessage,
                    new FlightIdleRunnable(this)
            );
        }
    }
    
    
    /**
     * Manages network re-connections.
     * 
     * @param context The context.
     */
    public final void restoreNetwork(Context context)
    {
        try
        {
            // Both conditions must hold: with mobile data connected but the saved network state
            // false, nothing is updated.
            if 
            (
                    TelephonyUtil.isMobileConnected(context) 
                    &&
                    PrefsUtil.getBoolean(context, context.getString(R.string.code_network_previous_state), false)
            )
            {
                // Mobile data was on before; update its state.
                TelephonyUtil.updateMobileDataState(context);
            }
        }
        catch (Exception ex)
        {
            // Swallowed without logging; only the failed flag records it.
            failed = true;
        }
    }
}
