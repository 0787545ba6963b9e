/*
 * Turns a headless platform fragment's lifecycle callbacks into lifecycle events for its host
 * activity. addReportFragment attaches one instance per activity under a fixed tag. Each callback
 * calls the superclass first and then sends the matching event to the activity's LegacyListener
 * delegate or its LifecycleRegistry.
 */
package tree;

import android.app.Activity;
import android.app.Fragment;
import android.app.FragmentManager;
import android.os.Bundle;

import android.arch.lifecycle.Lifecycle;
import android.arch.lifecycle.Lifecycle.Event;
import android.arch.lifecycle.LifecycleOwner;
import android.arch.lifecycle.LifecycleRegistry;

/**
 * Dispatches lifecycle events.
 */
public class ReportFragment extends Fragment {

    /**
     * The tag lookup keeps this to one fragment per activity. executePendingTransactions applies
     * the add right away, so a repeated call finds the existing fragment instead of adding a
     * second. That platform call must run on the main thread.
     */
    public static void addReportFragment(Activity activity) {
        FragmentManager manager = activity.getFragmentManager();
        if (manager.findFragmentByTag("android.arch.lifecycle.LifecycleDispatcher.report_fragment_tag") == null) {
            manager.beginTransaction().add(new ReportFragment(),
                    "android.arch.lifecycle.LifecycleDispatcher.report_fragment_tag").commit();
            manager.executePendingTransactions();
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        dispatchLifecycleEvent(Event.ON_CREATE);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        dispatchLifecycleEvent(Event.ON_DESTROY);
    }

    @Override
    public void onPause() {
        super.onPause();
        dispatchLifecycleEvent(Event.ON_PAUSE);
    }

    @Override
    public void onResume() {
        super.onResume();
        dispatchLifecycleEvent(Event.ON_RESUME);
    }

    @Override
    public void onStart() {
        super.onStart();
        dispatchLifecycleEvent(Event.ON_START);
    }

    @Override
    public void onStop() {
        super.onStop();
        dispatchLifecycleEvent(Event.ON_STOP);
    }

    /**
     * A LegacyListener activity is checked first, so an activity that is both kinds only reaches
     * its delegate. A lifecycle that is not a LifecycleRegistry gets no event.
     */
    public final void dispatchLifecycleEvent(Event event) {
        // After the fragment is detached, getActivity returns null and neither instanceof test
        // passes, so no event is sent.
        Activity activity = getActivity();
        if (activity instanceof LegacyListener) {
            ((LegacyListener) activity).getDelegate().handleLifecycleEvent(event);
        } else if (activity instanceof LifecycleOwner) {
            Lifecycle lifecycle = ((LifecycleOwner) activity).getLifecycle();
            if (lifecycle instanceof LifecycleRegistry) {
                ((LifecycleRegistry)lifecycle).handleLifecycleEvent(event);
            }
        }
    }
}
