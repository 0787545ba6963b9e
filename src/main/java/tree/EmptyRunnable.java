/*
 * No-op Runnable; CallAnswerTask passes one as its OK dialog action.
 */
package tree;

public class EmptyRunnable implements Runnable {

    public EmptyRunnable(@SuppressWarnings("unused") final CallAnswerTask ref) {

    }

    @Override
    public void run() {
        // do nothing
    }
}
