/*
 * Reacts to clicks on SecurityActivity's device-admin check box by first recording that box as the
 * pending check box and then toggling device admin; other views are ignored.
 */
package tree;

import android.view.View;

import au.com.lorsaro.droidsetfree.SecurityActivity;

public class SecurityClickListener implements View.OnClickListener {

  public final SecurityActivity activity;

  public SecurityClickListener(SecurityActivity activity) {
    this.activity = activity;
  }

  @Override
  public void onClick(View view) {

    if (view == SecurityActivity.getDeviceAdminCheckBox(activity)) {
      SecurityActivity.setPendingCheckBox(activity, SecurityActivity.getDeviceAdminCheckBox(activity));
      SecurityActivity.toggleDeviceAdminOf(activity);
    }

  }

}
