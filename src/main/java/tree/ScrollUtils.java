package tree;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ScrollView;

import au.com.lorsaro.droidsetfree.R;

/**
 * Static methods to help the scrolling function.
 */
public class ScrollUtils extends View {
    public ScrollUtils(final Context context) {
        super(context);
    }

    /**
     * Checks if the auto scroll preference is enabled to then scroll.
     *
     * @param context  the context
     * @param v        the scroll view
     */
    public static void scrollToBottomIfEnabled(final Context context, final ScrollView v) {
        // Auto scroll stays off unless the preference is stored as true.
        final boolean auto = PrefsUtil.getBoolean(context,
                context.getString(R.string.code_log_scroll),
                false);
        if (auto) {
            v.fullScroll(ScrollView.FOCUS_DOWN);
        }
    }

    /**
     * Sets the dialog window width to a fraction of the device screen width.
     *
     * @param activity  an {@link Activity} of the dialog
     */
    public static void setDialogScreenWidth(final Activity activity) {
        // Tablets are checked first, so they get 0.5 in either orientation. Landscape phones get
        // 0.8 and portrait phones 0.9; for example, a 1080 px portrait screen gives 972 px.
        double percentage = 0.9;
        if (DeviceUtils.isTablet(activity)) {
            percentage = 0.5;
        } else if (!ScreenSettings.isPortrait(activity)) {
            percentage = 0.8;
        }

        // get device's screen width
        double deviceWidth = ScreenSettings.getScreenWidth(activity) * percentage;

        // The cast truncates, so 1080 × 0.9 = 972.0 becomes 972. The height wraps the content.
        activity.getWindow().setLayout((int) deviceWidth, ViewGroup.LayoutParams.WRAP_CONTENT);
    }

    /**
     * Scrolls the {@link ScrollView} to the top.
     *
     * @param v  the scroll view
     */
    public static void scrollToTop(final ScrollView v) {
        v.fullScroll(ScrollView.FOCUS_UP);
    }

    /**
     * Posts a scrolling task for the {@link ScrollView} to complete later.
     *
     * @param context       the context
     * @param scrollView    the scroll view
     * @param direction     the scroll direction
     * @param milliseconds  the milliseconds to delay
     */
    public static void scrollLater(final Context context, final ScrollView scrollView, final int direction, final int milliseconds) {
        // The scroll runs on the scroll view's message queue after the given delay, not at once.
        scrollView.postDelayed(new ScrollRunnable(direction, scrollView, context), milliseconds);
    }

    /**
     * Scrolls a {@link ScrollView} to the target {@link View}.
     *
     * @param scrollView  the parent container's scroll view
     * @param parent      the parent container
     * @param view        the target {@link View} to scroll to
     */
    public static void scrollToView(final ScrollView scrollView, final ViewGroup parent, final View view) {
        // Any null argument makes this a no-op. Otherwise the hit rect is read 500 ms later, when
        // the runnable runs, not at call time.
        if (scrollView != null && parent != null && view != null) {
            scrollView.postDelayed(new ScrollToViewRunnable(view, scrollView, parent), 500);
        }
    }
}
