/*
 * Runnable that ignores its FlightActivationTask argument and does nothing when run.
 */
package tree;

public class FlightIdleRunnable implements Runnable {
    public FlightIdleRunnable(FlightActivationTask activateTask) {

    }

    @Override
    public void run() {
    }
}
