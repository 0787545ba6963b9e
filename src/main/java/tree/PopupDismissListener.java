/*
 * Dismisses the stored popup window on any click of the view it is attached to; the constructor
 * keeps only the popup, not the activity.
 */
package tree;

import android.view.View;
import android.widget.PopupWindow;

import au.com.lorsaro.droidsetfree.MainActivity;

public class PopupDismissListener implements View.OnClickListener {
    public final PopupWindow popupWindow;

    public PopupDismissListener(final MainActivity activity, final PopupWindow popupWindow) {
        this.popupWindow = popupWindow;
    }

    @Override
    public void onClick(final View v) {
        popupWindow.dismiss();
    }
}
