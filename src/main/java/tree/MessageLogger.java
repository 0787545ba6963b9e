package tree;

/**
 * Receives messages to log.
 */
public interface MessageLogger {
    /**
     * Logs a message.
     *
     * @param message             the information to log
     * @param containerViewArray  the container view IDs
     * @param appendArgs          the arguments to append
     */
    void logMessage(final String message, final int[] containerViewArray, final Object... appendArgs);
}
