/*
 * Groups two enums: lifecycle events, including a catch-all ON_ANY entry, and lifecycle states.
 */
package tree;

public abstract class Lifecycle {
	public enum Event {
		ON_CREATE,
		ON_START,
		ON_RESUME,
		ON_PAUSE,
		ON_STOP,
		ON_DESTROY,
		// Matches every event
		ON_ANY
	}

	public enum State {
		DESTROYED,
		INITIALIZED,
		CREATED,
		STARTED,
		RESUMED
	}
}
