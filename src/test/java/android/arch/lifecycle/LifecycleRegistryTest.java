package android.arch.lifecycle;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import org.junit.Test;

public class LifecycleRegistryTest {

    @Test
    @SuppressWarnings("unchecked")
    public void eventsMoveTheObserversStepByStepAndOnAnyIsRefused() throws Exception {
        final b owner = new b() {
        };
        final List<Lifecycle.Event> events = new ArrayList<Lifecycle.Event>();
        LifecycleRegistry registry = new LifecycleRegistry(owner);
        LifecycleRegistry.ObserverWithState observer = new LifecycleRegistry.ObserverWithState();
        observer.state = Lifecycle.State.INITIALIZED;
        observer.observer = new a() {
            @Override
            public void a(b source, Lifecycle.Event event) {
                assertEquals(owner, source);
                events.add(event);
            }
        };
        Field observers = LifecycleRegistry.class.getDeclaredField("observerMap");
        observers.setAccessible(true);
        ((Map<Object, LifecycleRegistry.ObserverWithState>) observers.get(registry)).put(owner, observer);

        registry.handleLifecycleEvent(Lifecycle.Event.ON_RESUME);
        assertEquals(Arrays.asList(Lifecycle.Event.ON_CREATE, Lifecycle.Event.ON_START, Lifecycle.Event.ON_RESUME), events);
        assertEquals(Lifecycle.State.RESUMED, observer.state);

        events.clear();
        registry.handleLifecycleEvent(Lifecycle.Event.ON_DESTROY);
        assertEquals(Arrays.asList(Lifecycle.Event.ON_PAUSE, Lifecycle.Event.ON_STOP, Lifecycle.Event.ON_DESTROY), events);
        assertEquals(Lifecycle.State.DESTROYED, observer.state);

        try {
            registry.handleLifecycleEvent(Lifecycle.Event.ON_ANY);
            fail();
        } catch (IllegalArgumentException expected) {
            assertEquals(Lifecycle.State.DESTROYED, observer.state);
        }
    }
}
