package android.arch.lifecycle;

import android.arch.core.internal.FastSafeIterableMap;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.Map;

/**
 * An implementation of {@link Lifecycle} that can handle multiple observers.
 */
public class LifecycleRegistry extends Lifecycle {

    /** The provider that owns this Lifecycle. */
    private final LifecycleOwner provider;

    /** The set of registered observers, along with their <code>State</code>s. */
    private FastSafeIterableMap<Object, ObserverWithState> observerMap = new FastSafeIterableMap<>();

    /** The current state. */
    private Lifecycle.State state;

    /** While nonzero, incoming events are deferred to a later sync. */
    private int handlingCount = 0;

    /** Are we currently handling an event? */
    private boolean handlingEvent = false;

    /** Have new events occurred after we called <code>handleLifecycleEvent</code>? */
    private boolean newEventOccurred = false;

    /** States pushed while an event is dispatched to an observer. */
    private ArrayList<State> parentStates = new ArrayList<>();

    /**
     * Create a new LifecycleRegistry for the given provider.
     *
     * @param provider - the object that owns this Lifecycle.
     */
    public LifecycleRegistry(@NonNull LifecycleOwner provider) {
        this.provider = provider;
        state = State.INITIALIZED;
    }

    /**
     * Set the state directly to the given <code>newState</code> without calling observers; you
     * shouldn't be calling this from your code, if you think you need to, consider using
     * <code>handleLifecycleEvent</code> instead.
     *
     * @param newState - the new state
     */
    public void setCurrentState(State newState) {
        state = newState;
    }

    /**
     * Register an observer and bring it up to the current state at once; adding it again changes
     * nothing.
     *
     * @param observer - the observer to add
     */
    @Override
    public void addObserver(LifecycleObserver observer) {
        if (observerMap.contains(observer)) {
            return;
        }
        ObserverWithState statefulObserver = new ObserverWithState();
        statefulObserver.state = state == State.DESTROYED ? State.DESTROYED : State.INITIALIZED;
        statefulObserver.observer = Lifecycling.getCallback(observer);
        observerMap.putIfAbsent(observer, statefulObserver);

        // An add nested in another add or in event handling leaves the sync to the outer call.
        boolean reentrant = handlingEvent || handlingCount != 0;
        handlingCount++;
        // An observer added from inside a callback goes no higher than the state that the calling
        // observer holds during that callback.
        while (statefulObserver.state.compareTo(min(state, parentStates.isEmpty() ? null
                : parentStates.get(parentStates.size() - 1))) < 0 && observerMap.contains(observer)) {
            pushParentState(statefulObserver.state);
            statefulObserver.dispatchEvent(provider, getUpEvent(statefulObserver.state));
            popParentState();
        }
        if (!reentrant) {
            sync();
        }
        handlingCount--;
    }

    /**
     * Unregister an observer; the passes stop moving it at once.
     *
     * @param observer - the observer to remove
     */
    @Override
    public void removeObserver(LifecycleObserver observer) {
        observerMap.remove(observer);
    }

    /** Returns the current state. */
    @Override
    public State getCurrentState() {
        return state;
    }

    /**
     * Handle a lifecycle event.
     *
     * @param event - the event to handle
     */
    public void handleLifecycleEvent(Lifecycle.Event event) {
        // The state is updated before the reentrancy check, so a deferred event still sets the
        // target that the running sync drives toward.
        state = getStateAfter(event);

        // This is a nested call from inside an observer callback. Raising the flag stops the outer
        // passes, and the outer sync then restarts against the new state.
        if (handlingEvent || handlingCount != 0) {
            newEventOccurred = true;
            // we will figure out what to do on upper level.
            return;
        }

        handlingEvent = true;
        sync();
        handlingEvent = false;
    }

    private boolean isSynced() {
        // With no observers there is nothing to move, so sync ends at once.
        if (observerMap.size() == 0) {
            return true;
        }

        State statePrev = observerMap.eldest().getValue().state;
        State stateNext = observerMap.newest().getValue().state;

        // Synced only when both compared entries hold one state and that state equals the current
        // one.
        return statePrev == stateNext && state == stateNext;
    }

    private void popParentState() {
        // Removes the entry pushed just before the matching dispatch. Push and pop must stay
        // paired around every dispatch.
        parentStates.remove(parentStates.size() - 1);
    }

    private void pushParentState(Lifecycle.State state) {
        parentStates.add(state);
    }

    /**
     * Returns the state that is reached after the given event.
     *
     * @param event the event
     * @return the resulting state
     */
    static State getStateAfter(Lifecycle.Event event) {
        switch (event) {
            case ON_CREATE:
            case ON_STOP:
                return State.CREATED;
            case ON_START:
            case ON_PAUSE:
                return State.STARTED;
            case ON_RESUME:
                return State.RESUMED;
            case ON_DESTROY:
                return State.DESTROYED;
            case ON_ANY:
                break;
        }
        // ON_ANY names no single state, so it reaches the exception.
        throw new IllegalArgumentException("Unexpected event value " + event);
    }

    /**
     * Returns the event that takes an observer one step down, for example RESUMED gives ON_PAUSE.
     * INITIALIZED and DESTROYED have no step down.
     */
    private static Lifecycle.Event getDownEvent(Lifecycle.State state) {
        switch (state) {
            case INITIALIZED:
                throw new IllegalArgumentException();
            case CREATED:
                return Event.ON_DESTROY;
            case STARTED:
                return Event.ON_STOP;
            case RESUMED:
                return Event.ON_PAUSE;
            case DESTROYED:
                throw new IllegalArgumentException();
        }
        throw new IllegalArgumentException("Unexpected state value " + state);
    }

    /**
     * Returns the event one step up. DESTROYED also maps to ON_CREATE, and RESUMED, being the top,
     * throws.
     */
    private static Lifecycle.Event getUpEvent(Lifecycle.State state) {
        switch (state) {
            case INITIALIZED:
            case DESTROYED:
                return Event.ON_CREATE;
            case CREATED:
                return Event.ON_START;
            case STARTED:
                return Event.ON_RESUME;
            case RESUMED:
                throw new IllegalArgumentException();
        }
        throw new IllegalArgumentException("Unexpected state value " + state);
    }

    private void forwardPass() {
        Iterator<Map.Entry<Object, ObserverWithState>> ascendingIterator =
                observerMap.iterator();
        while (ascendingIterator.hasNext() && !newEventOccurred) {
            Map.Entry<Object, ObserverWithState> entry = ascendingIterator.next();
            ObserverWithState observer = entry.getValue();
            // Moves one event at a time. newEventOccurred is checked again after every dispatch,
            // so an event raised inside a callback ends the pass early.
            while ((observer.state.compareTo(state) < 0 && !newEventOccurred
                    && observerMap.contains(entry.getKey()))) {
                pushParentState(observer.state);
                observer.dispatchEvent(provider, getUpEvent(observer.state));
                popParentState();
            }
        }
    }

    private void backwardPass() {
        Iterator<Map.Entry<Object, ObserverWithState>> descendingIterator =
                observerMap.descendingIterator();
        while (descendingIterator.hasNext() && !newEventOccurred) {
            Map.Entry<Object, ObserverWithState> entry = descendingIterator.next();
            ObserverWithState observer = entry.getValue();
            while ((observer.state.compareTo(state) > 0 && !newEventOccurred
                    && observerMap.contains(entry.getKey()))) {
                Lifecycle.Event event = getDownEvent(observer.state);
                // For a downward step the pushed value is the state after the event, while the
                // forward pass pushes the state before it.
                pushParentState(getStateAfter(event));
                observer.dispatchEvent(provider, event);
                popParentState();
            }
        }
    }

    private void sync() {
        // Each round clears the flag, so an interrupted pass is simply run again until nothing
        // differs.
        while (!isSynced()) {
            newEventOccurred = false;
            // Downward moves run before upward moves in each round.
            if (state.compareTo(observerMap.eldest().getValue().state) < 0) {
                backwardPass();
            }
            Map.Entry<Object, ObserverWithState> newest = observerMap.newest();
            // The upward pass is skipped if the downward pass was cut short by a new event.
            if (!newEventOccurred && newest != null
                    && state.compareTo(newest.getValue().state) > 0) {
                forwardPass();
            }
        }
        newEventOccurred = false;
    }

    static Lifecycle.State min(@NonNull Lifecycle.State state1, @Nullable Lifecycle.State state2) {
        // Returns the lower of the two states. A null state2 yields state1.
        return state2 != null && state2.compareTo(state1) < 0 ? state2 : state1;
    }

    static class ObserverWithState {
        Lifecycle.State state;
        GenericLifecycleObserver observer;

        void dispatchEvent(LifecycleOwner owner, Lifecycle.Event event) {
            State newState = getStateAfter(event);
            // During the callback the observer holds the lower of its old and new states. It takes
            // the new state only after the callback returns.
            state = min(state, newState);
            observer.onStateChanged(owner, event);
            state = newState;
        }
    }
}
