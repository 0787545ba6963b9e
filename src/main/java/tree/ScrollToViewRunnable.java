/*
 * Scrolls a ScrollView until a given view is on screen.
 */
package tree;

import android.graphics.Rect;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ScrollView;

public final class ScrollToViewRunnable implements Runnable {

    public final View view;
    public final ScrollView scrollView;
    public final ViewGroup parent;

    public ScrollToViewRunnable(final View view, final ScrollView scrollView, final ViewGroup parent) {
        this.view = view;
        this.scrollView = scrollView;
        this.parent = parent;
    }

    @Override
    public void run() {
        final Rect rect = new Rect();
        // The hit rect is in parent's coordinates, which is why parent, not view, is passed below;
        // view must be parent's direct child.
        view.getHitRect(rect);
        scrollView.requestChildRectangleOnScreen(parent, rect, false);
    }
}
