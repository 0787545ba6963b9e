/*
 * Copies positions from CallActivity's two auto-answer spinners into AppState and refreshes the
 * activity's controls after every selection.
 */
package tree;

import android.view.View;
import android.widget.AdapterView;

import au.com.lorsaro.droidsetfree.CallActivity;

public class CallSpinnerListener implements AdapterView.OnItemSelectedListener {

  public final CallActivity activity;

  public CallSpinnerListener(CallActivity activity){
    this.activity = activity;
  }

  @Override
  public void onItemSelected(AdapterView<?> adapterView, View view, int pos, long id) {
    if(adapterView == CallActivity.getAutoAnswerSpinner(activity)) {
      AppState.autoAnswerSelection = pos;
      // The timer spinner is enabled only for positions above 0; selecting position 0 disables it
      // without resetting the stored timer selection.
      CallActivity.setTimerEnabledFor(activity, pos > 0);
    }else if(adapterView == CallActivity.getAutoAnswerTimerSpinner(activity)){
      AppState.autoAnswerTimerSelection = pos;
    }
    CallActivity.refreshControlsFor(activity);
  }

  @Override
  public void onNothingSelected(AdapterView<?> adapterView) {
    // Unused.
  }

}
