/*
 * Handles progress changes for the twelve SecurityActivity seek bars: lock and unlock variants of
 * face sensitivity, shake count, expiry and strength, and wave count and expiry. Each bar is
 * matched by reference against its getter. A match refreshes that bar's indicator with a per-bar
 * factor and stores the raw progress as an int preference under the bar's own key. A bar that
 * matches no branch is ignored.
 */
package tree;

import android.content.Context;
import android.widget.SeekBar;

import au.com.lorsaro.droidsetfree.R;
import au.com.lorsaro.droidsetfree.SecurityActivity;

public class SecuritySeekBarListener implements SeekBar.OnSeekBarChangeListener {

  public final SecurityActivity activity;

  public SecuritySeekBarListener(SecurityActivity activity){
    this.activity = activity;
  }

  /**
   * Tracking start and stop need no work, because every change, including each step during a drag,
   * arrives in onProgressChanged.
   */
  @Override
  public void onStartTrackingTouch(SeekBar seekBar) {
    // Unused.
  }

  @Override
  public void onStopTrackingTouch(SeekBar seekBar) {
    // Unused.
  }

  /**
   * Runs for changes made from code as well as by the user, since fromUser is never checked, so
   * setting a bar's progress programmatically also rewrites its preference.
   */
  @Override
  public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {

    // Comparison is by reference, so the listener must be attached to the exact instances these
    // getters return.
    if(seekBar == SecurityActivity.getLockFaceSeekBar(activity)){

      // The last argument is a factor passed only to updateSeekBarValueOf: 1 for sensitivity and
      // count bars, 1000 for expiry bars and 100 for strength bars.
      SecurityActivity.updateSeekBarValueOf(activity, SecurityActivity.getLockFaceSeekBar(activity), SecurityActivity.getLockFaceIndicator(activity), progress, 1);
      // Each branch must pair its own bar, indicator and preference key; a bar given another bar's
      // key would overwrite that setting.
      PrefsUtil.putInt(SecurityActivity.getContext(activity), SecurityActivity.getContext(activity).getString(R.string.code_lock_face_sensitivity), progress);

    }else if(seekBar == SecurityActivity.getLockShakeCountSeekBar(activity)){

      SecurityActivity.updateSeekBarValueOf(activity, SecurityActivity.getLockShakeCountSeekBar(activity), SecurityActivity.getLockShakeCountIndicator(activity), progress, 1);
      PrefsUtil.putInt(SecurityActivity.getContext(activity), SecurityActivity.getContext(activity).getString(R.string.code_lock_shake_count), progress);

    }else if(seekBar == SecurityActivity.getLockShakeExpirySeekBar(activity)){

      SecurityActivity.updateSeekBarValueOf(activity, SecurityActivity.getLockShakeExpirySeekBar(activity), SecurityActivity.getLockShakeExpiryIndicator(activity), progress, 1000);
      // The preference gets the progress unscaled: progress 7 on this expiry bar stores 7, while
      // the indicator update receives factor 1000.
      PrefsUtil.putInt(SecurityActivity.getContext(activity), SecurityActivity.getContext(activity).getString(R.string.code_lock_shake_expiry), progress);

    }else if(seekBar == SecurityActivity.getLockShakeStrengthSeekBar(activity)){

      // Strength bars pass factor 100, yet the stored value is still the raw progress.
      SecurityActivity.updateSeekBarValueOf(activity, SecurityActivity.getLockShakeStrengthSeekBar(activity), SecurityActivity.getLockShakeStrengthIndicator(activity), progress, 100);
      PrefsUtil.putInt(SecurityActivity.getContext(activity), SecurityActivity.getContext(activity).getString(R.string.code_lock_shake_strength), progress);

    }else if(seekBar == SecurityActivity.getLockWaveCountSeekBar(activity)){

      SecurityActivity.updateSeekBarValueOf(activity, SecurityActivity.getLockWaveCountSeekBar(activity), SecurityActivity.getLockWaveCountIndicator(activity), progress, 1);
      PrefsUtil.putInt(SecurityActivity.getContext(activity), SecurityActivity.getContext(activity).getString(R.string.code_lock_wave_count), progress);

    }else if(seekBar == SecurityActivity.getLockWaveExpirySeekBar(activity)){

      SecurityActivity.updateSeekBarValueOf(activity, SecurityActivity.getLockWaveExpirySeekBar(activity), SecurityActivity.getLockWaveExpiryIndicator(activity), progress, 1000);
      PrefsUtil.putInt(SecurityActivity.getContext(activity), SecurityActivity.getContext(activity).getString(R.string.code_lock_wave_expiry), progress);

    }else if(seekBar == SecurityActivity.getUnlockFaceSeekBar(activity)){

      // The unlock branches mirror the lock ones with the same factors but write separate
      // code_unlock_* keys, so the two sets of settings never share a value.
      SecurityActivity.updateSeekBarValueOf(activity, SecurityActivity.getUnlockFaceSeekBar(activity), SecurityActivity.getUnlockFaceIndicator(activity), progress, 1);
      PrefsUtil.putInt(SecurityActivity.getContext(activity), SecurityActivity.getContext(activity).getString(R.string.code_unlock_face_sensitivity), progress);

    }else if(seekBar == SecurityActivity.getUnlockShakeCountSeekBar(activity)){

      SecurityActivity.updateSeekBarValueOf(activity, SecurityActivity.getUnlockShakeCountSeekBar(activity), SecurityActivity.getUnlockShakeCountIndicator(activity), progress, 1);
      PrefsUtil.putInt(SecurityActivity.getContext(activity), SecurityActivity.getContext(activity).getString(R.string.code_unlock_shake_count), progress);

    }else if(seekBar == SecurityActivity.getUnlockShakeExpirySeekBar(activity)){

      SecurityActivity.updateSeekBarValueOf(activity, SecurityActivity.getUnlockShakeExpirySeekBar(activity), SecurityActivity.getUnlockShakeExpiryIndicator(activity), progress, 1000);
      PrefsUtil.putInt(SecurityActivity.getContext(activity), SecurityActivity.getContext(activity).getString(R.string.code_unlock_shake_expiry), progress);

    }else if(seekBar == SecurityActivity.getUnlockShakeStrengthSeekBar(activity)){

      SecurityActivity.updateSeekBarValueOf(activity, SecurityActivity.getUnlockShakeStrengthSeekBar(activity), SecurityActivity.getUnlockShakeStrengthIndicator(activity), progress, 100);
      PrefsUtil.putInt(SecurityActivity.getContext(activity), SecurityActivity.getContext(activity).getString(R.string.code_unlock_shake_strength), progress);

    }else if(seekBar == SecurityActivity.getUnlockWaveCountSeekBar(activity)){

      SecurityActivity.updateSeekBarValueOf(activity, SecurityActivity.getUnlockWaveCountSeekBar(activity), SecurityActivity.getUnlockWaveCountIndicator(activity), progress, 1);
      PrefsUtil.putInt(SecurityActivity.getContext(activity), SecurityActivity.getContext(activity).getString(R.string.code_unlock_wave_count), progress);

    }else if(seekBar == SecurityActivity.getUnlockWaveExpirySeekBar(activity)){

      SecurityActivity.updateSeekBarValueOf(activity, SecurityActivity.getUnlockWaveExpirySeekBar(activity), SecurityActivity.getUnlockWaveExpiryIndicator(activity), progress, 1000);
      PrefsUtil.putInt(SecurityActivity.getContext(activity), SecurityActivity.getContext(activity).getString(R.string.code_unlock_wave_expiry), progress);

    }

  }

}
