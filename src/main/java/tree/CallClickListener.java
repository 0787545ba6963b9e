/*
 * Routes CallActivity button clicks by view identity: cancel asks to confirm exit, help opens the
 * auto-answer help link, and OK launches the main screen.
 */
package tree;

import android.view.View;

import au.com.lorsaro.droidsetfree.CallActivity;
import au.com.lorsaro.droidsetfree.R;

public class CallClickListener implements View.OnClickListener {

  public final CallActivity activity;

  public CallClickListener(CallActivity activity){
    this.activity = activity;
  }

  @Override
  public void onClick(View view) {

    if(view == CallActivity.getCancelButton(activity)) {

      CallActivity.triggerConfirmExit(activity);

    }else if(view == CallActivity.getHelpButton(activity)){

      HelpLinkMovementMethod.openHelpLink(CallActivity.getActivityContext(activity), CallActivity.getActivityContext(activity).getString(R.string.html_site_auto_answer));

    }else if(view == CallActivity.getOkButton(activity)){

      // Every path through the OK branch ends in triggerLaunchMain. The only difference is that
      // checkPermissions with request code 1 runs first when isAboveApi25 holds and either
      // auto-answer selection is nonzero, and its result does not change what follows.
      if(ApiLevel.isAboveApi22()) {
        if(AppState.autoAnswerSelection == 0 && AppState.autoAnswerTimerSelection == 0) {
          CallActivity.triggerLaunchMain(activity);
        }else {
          if(ApiLevel.isAboveApi25()) {
            if(CallActivity.getPermissionHelper(activity).checkPermissions(activity, CallActivity.getActivityContext(activity), 1, CallActivity.getAnswerPermissions(activity))) {
              CallActivity.triggerLaunchMain(activity);
            }else{
              CallActivity.triggerLaunchMain(activity);
            }
          }else{
            CallActivity.triggerLaunchMain(activity);
          }
        }
      }else{
        CallActivity.triggerLaunchMain(activity);
      }

    }

  }

}
