/*
 * Keeps a volume screen in step with volume broadcasts. From each intent it reads a stream type, a
 * stream value and a vibrate type, looked up under keys from string resources and defaulting to
 * -1. A present vibrate type refreshes every label and seek-bar range. A matching stream type then
 * updates that stream's label and sets its seek bar to the received value.
 */
package tree;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;

import au.com.lorsaro.droidsetfree.R;
import au.com.lorsaro.droidsetfree.VolumeActivity;

public class VolumeBroadcastReceiver extends BroadcastReceiver
{
    /**
     * The screen whose labels and seek bars are updated, reached through its static accessors.
     */
    public final VolumeActivity activity;
    
    
    public VolumeBroadcastReceiver(VolumeActivity parent)
    {
        activity = parent;
    }
    
    
    @Override
    public void onReceive(Context context, Intent intent)
    {
        // Received notification of volume change.
        int streamType = intent.getIntExtra(context.getString(R.string.code_intent_extra_audio_parcel_1), -1);
        // Used only as seek-bar progress, so it matters only when the stream type matches.
        int streamValue = intent.getIntExtra(context.getString(R.string.code_intent_extra_audio_parcel_2), -1);
        int vibrateType = intent.getIntExtra(context.getString(R.string.code_intent_extra_audio_parcel_3), -1); // If there is no type, this will be -1.
        
        // This runs before the per-stream updates, so the ranges are restored before any progress
        // is set.
        if (vibrateType != -1)
        {
            // Valid vibration type received.
            // Update all labels to reflect latest state.
            VolumeActivity.accessRefreshLabels(activity);
            
            // Update allowed ranges for each seek bar.
            VolumeActivity.accessRestoreSeekBars(activity);
        }
        
        // Each check is independent; a missing stream type of -1 matches none of these
        // non-negative stream constants, so no seek bar changes.
        if (streamType == AudioManager.STREAM_VOICE_CALL)
        {
            VolumeActivity.accessUpdateVoiceLabel(activity);
            
            // For example, a music stream with value 7 updates the media label and sets the media
            // seek bar to 7.
            VolumeActivity.getVoiceSeekBar(activity).setProgress(streamValue);
        }
        if (streamType == AudioManager.STREAM_SYSTEM)
        {
            VolumeActivity.accessUpdateSystemLabel(activity);
            
            VolumeActivity.getSystemSeekBar(activity).setProgress(streamValue);
        }
        if (streamType == AudioManager.STREAM_RING)
        {
            VolumeActivity.accessUpdateRingtoneLabel(activity);
            
            VolumeActivity.getRingtoneSeekBar(activity).setProgress(streamValue);
        }
        if (streamType == AudioManager.STREAM_MUSIC)
        {
            VolumeActivity.accessUpdateMediaLabel(activity);
            
            VolumeActivity.getMediaSeekBar(activity).setProgress(streamValue);
        }
        if (streamType == AudioManager.STREAM_ALARM)
        {
            VolumeActivity.accessUpdateAlarmLabel(activity);
            
            VolumeActivity.getAlarmSeekBar(activity).setProgress(streamValue);
        }
        if (streamType == AudioManager.STREAM_NOTIFICATION)
        {
            VolumeActivity.accessUpdateNotificationLabel(activity);
            
            VolumeActivity.getNotificationSeekBar(activity).setProgress(streamValue);
        }
    }
}
