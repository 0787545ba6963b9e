/*
 * Forwards a child drawable's invalidate, schedule and unschedule callbacks to the owner drawable,
 * so the owner redraws and schedules runnables on its own behalf; the who argument is ignored each
 * time.
 */
package tree;

import android.graphics.drawable.Drawable;

public class DrawableCallbackBridge implements Drawable.Callback {
    public final Drawable owner;

    public DrawableCallbackBridge(Drawable owner) {
        this.owner = owner;
    }

    @Override
    public void invalidateDrawable(Drawable who) {
        owner.invalidateSelf();
    }

    @Override
    public void scheduleDrawable(Drawable who, Runnable what, long when) {
        owner.scheduleSelf(what, when);
    }

    @Override
    public void unscheduleDrawable(Drawable who, Runnable what) {
        owner.unscheduleSelf(what);
    }
}
