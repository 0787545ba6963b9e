/*
 * Scrolls a ScrollView when run: mode 0 scrolls to the top, and any other mode scrolls to the
 * bottom only if ScrollUtils finds that enabled for the context.
 */
package tree;

import android.content.Context;
import android.widget.ScrollView;

public final class ScrollRunnable implements Runnable {

  public final int mode;
  public final ScrollView scrollView;
  public final Context context;

  public ScrollRunnable(int mode, ScrollView scrollView, Context context){
    this.mode = mode;
    this.scrollView = scrollView;
    this.context = context;
  }

  @Override
  public void run() {
    if (mode == 0) {
      ScrollUtils.scrollToTop(scrollView);
    } else {
      ScrollUtils.scrollToBottomIfEnabled(context, scrollView);
    }
  }

}
