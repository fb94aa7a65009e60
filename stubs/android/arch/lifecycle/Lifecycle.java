/*
 * Stand-in for the lifecycle library's Lifecycle, which no registry here serves. Written from
 * LifecycleRegistry alone: just the two enums that it uses.
 */
package android.arch.lifecycle;

public abstract class Lifecycle {

    /** States in order: DESTROYED and INITIALIZED below CREATED < STARTED < RESUMED. */
    public enum State {
        DESTROYED,
        INITIALIZED,
        CREATED,
        STARTED,
        RESUMED
    }

    public enum Event {
        ON_CREATE,
        ON_START,
        ON_RESUME,
        ON_PAUSE,
        ON_STOP,
        ON_DESTROY,
        ON_ANY
    }
}
