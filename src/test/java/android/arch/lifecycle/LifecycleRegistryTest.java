/*
 * Tests a lifecycle registry by recording, in a shared list, each event it delivers to one
 * observer. It checks that jumping straight to a later event replays every step in between, in
 * order, both up and down. It checks that ON_ANY is refused before anything is delivered, and that
 * an observer added to a resumed registry is brought up at once.
 */
package android.arch.lifecycle;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;

public class LifecycleRegistryTest {

    /**
     * The observer checks that each delivered source is this same owner instance.
     */
    private final LifecycleOwner owner = new LifecycleOwner() {
        @Override
        public Lifecycle getLifecycle() {
            return null;
        }
    };

    private final List<Lifecycle.Event> events = new ArrayList<Lifecycle.Event>();

    private final GenericLifecycleObserver observer = new GenericLifecycleObserver() {
        @Override
        public void onStateChanged(LifecycleOwner source, Lifecycle.Event event) {
            assertEquals(owner, source);
            events.add(event);
        }
    };

    @Test
    public void eventsMoveTheObserverStepByStepAndOnAnyIsRefused() {
        LifecycleRegistry registry = new LifecycleRegistry(owner);
        registry.addObserver(observer);
        // Adding the same observer twice must not double its events, since the expected lists
        // below hold each event once.
        registry.addObserver(observer);

        // From the initial state a single ON_RESUME must deliver ON_CREATE and ON_START first.
        registry.handleLifecycleEvent(Lifecycle.Event.ON_RESUME);
        assertEquals(Arrays.asList(Lifecycle.Event.ON_CREATE, Lifecycle.Event.ON_START, Lifecycle.Event.ON_RESUME), events);

        events.clear();
        registry.handleLifecycleEvent(Lifecycle.Event.ON_DESTROY);
        assertEquals(Arrays.asList(Lifecycle.Event.ON_PAUSE, Lifecycle.Event.ON_STOP, Lifecycle.Event.ON_DESTROY), events);

        events.clear();
        try {
            // ON_ANY is not a real transition, so handling it must throw IllegalArgumentException,
            // and the catch then requires that no event reached the observer.
            registry.handleLifecycleEvent(Lifecycle.Event.ON_ANY);
            fail();
        } catch (IllegalArgumentException expected) {
            assertEquals(0, events.size());
        }
    }

    @Test
    public void anObserverAddedToAResumedRegistryIsBroughtUpAtOnce() {
        LifecycleRegistry registry = new LifecycleRegistry(owner);
        registry.handleLifecycleEvent(Lifecycle.Event.ON_RESUME);

        registry.addObserver(observer);
        assertEquals(Arrays.asList(Lifecycle.Event.ON_CREATE, Lifecycle.Event.ON_START, Lifecycle.Event.ON_RESUME), events);
    }
}
