/*
 * Handles long clicks for CallActivity: a long press on the logo view opens sound settings, and
 * every long click is reported as consumed by returning true.
 */
package tree;

import android.view.View;

import au.com.lorsaro.droidsetfree.CallActivity;

public class CallLongClickListener implements View.OnLongClickListener {

  public final CallActivity activity;

  public CallLongClickListener(CallActivity activity){
    this.activity = activity;
  }

  @Override
  public boolean onLongClick(View view) {

    if (view == CallActivity.getLogoView(activity)) {
      SettingsIntents.openSoundSettings(CallActivity.getActivityContext(activity));
    }

    return (true);
  }

}
