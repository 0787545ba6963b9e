/*
 * Reacts to ringer-mode and volume broadcasts and passes each change on. A ringer change (not the
 * sticky replay) is marked in shared AppState, handed to StatusFetchTask and rebroadcast under the
 * AudioService class name. A volume change has its hidden extra names read from AudioManager by
 * reflection, its stream type and values rebroadcast, and then goes either to VolumeNotifyTask
 * with the saved volumes or, if the value really changed, to ReportTask.
 */
package tree;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;

import au.com.lorsaro.droidsetfree.R;
import au.com.lorsaro.droidsetfree.service.AudioService;

import java.lang.reflect.Field;

public class AudioReceiver extends BroadcastReceiver {
  @Override
  public void onReceive(Context context, Intent intent) {
    String action = intent.getAction();

    if (action != null) {
      if (action.equals(AudioManager.RINGER_MODE_CHANGED_ACTION)) {
        // The sticky value delivered at registration is the current mode, not a change, so only
        // later broadcasts are handled.
        if (!isInitialStickyBroadcast()) {
          AppState.lastChangeType = AppState.ringerChangeType;

          // The mode is -1 when the extra is absent.
          int ringerMode = intent.getIntExtra(AudioManager.EXTRA_RINGER_MODE, -1);
          AsyncTaskHelper.executeTask(new StatusFetchTask(context, ringerMode));
          // Hands the new mode on to the open screens.
          context.sendBroadcast(new Intent(AudioService.class.getName())
                  .putExtra(context.getString(R.string.code_intent_extra_audio_parcel_3), ringerMode));
        }
      }

      if (action.equals("android.media.VOLUME_CHANGED_ACTION")) {
        try {
          boolean volumeNotificationEnabled = PrefsUtil.getBoolean(context, context.getString(R.string.code_volume_changed), false);

          Field[] fields = Class.forName("android.media.AudioManager").getDeclaredFields();
          Field field;

          String extraVolumeStreamType = null;
          String extraVolumeStreamValue = null;
          String extraPrevVolumeStreamValue = null;

          boolean foundStreamType = false;
          boolean foundStreamValue = false;
          boolean foundStreamPrevValue = false;

          // the extra names are hidden constants, so they are read by reflection
          for (Field f : fields) {
            // Scanning stops as soon as all three names have been read.
            if (foundStreamType && foundStreamValue && foundStreamPrevValue) {
              break;
            }

            field = f;

            if (field.getName().equalsIgnoreCase("EXTRA_VOLUME_STREAM_TYPE")) {
              field.setAccessible(true);
              extraVolumeStreamType = (String) field.get(field);
              foundStreamType = true;
            }

            if (field.getName().equalsIgnoreCase("EXTRA_VOLUME_STREAM_VALUE")) {
              field.setAccessible(true);
              extraVolumeStreamValue = (String) field.get(field);
              foundStreamValue = true;
            }

            if (field.getName().equalsIgnoreCase("EXTRA_PREV_VOLUME_STREAM_VALUE")) {
              field.setAccessible(true);
              extraPrevVolumeStreamValue = (String) field.get(field);
              foundStreamPrevValue = true;
            }
          }

          // Each value defaults to -1 when its extra is absent.
          int streamType = intent.getIntExtra(extraVolumeStreamType, -1);
          int streamValue = intent.getIntExtra(extraVolumeStreamValue, -1);
          int streamPrevValue = intent.getIntExtra(extraPrevVolumeStreamValue, -1);

          // While the phone vibrates, a reported level of 1 is treated as 0, so a ring stream
          // stepping down to 1 is rebroadcast as 0.
          if (VolumeUtils.getRingerModeState(context) == AudioManager.RINGER_MODE_VIBRATE) {
            if (streamValue == 1) {
              streamValue = 0;
            }
          }

          // Hands the change on to the open screens.
          context.sendBroadcast(new Intent(AudioService.class.getName())
                  .putExtra(context.getString(R.string.code_intent_extra_audio_parcel_1), streamType)
                  .putExtra(context.getString(R.string.code_intent_extra_audio_parcel_2), streamValue));

          // Notification mode uses the saved per-stream volumes and runs only if the preference
          // read above is on; otherwise the change is reported.
          if (AppState.volumeNotifyActive) {
            if (volumeNotificationEnabled) {
              AsyncTaskHelper.executeTask(
                new VolumeNotifyTask(context, streamType, streamValue,
                  AppState.savedVolumeRing,
                  AppState.savedVolumeMusic,
                  AppState.savedVolumeAlarm,
                  AppState.savedVolumeCall,
                  AppState.savedVolumeSystem,
                  AppState.savedVolumeNotification));
            }
          } else {
            // An unchanged level, such as 5 to 5, is not reported, though the rebroadcast above
            // has already gone out.
            if (streamPrevValue == streamValue) {
              return;
            }

            AsyncTaskHelper.executeTask(new ReportTask(context, streamType, streamValue, streamPrevValue));
          }

        } catch (Exception e) {
          // Any reflection or task failure is logged under this class's tag and the receiver
          // returns normally.
          TextHelper.appendErrorAndLog(new StringBuilder(), "Exception: ", e, "AudioReceiver");
        }
      }
    }
  }
}
