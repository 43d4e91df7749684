/*
 * Checks the objects ComponentFactory returns for each integer kind, using a container whose setOf
 * gives one LibraryInfo ("game", "1.0") for that type and an empty set for any other. The kinds
 * covered are the status-code hook, the shared executors, a main-looper executor, the user-agent
 * builder with its static registry, and three service objects.
 */
package registry.components;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.google.firebase.datatransport.TransportRegistrar;
import com.google.firebase.installations.FirebaseInstallationsRegistrar;
import com.google.firebase.messaging.ComponentContainer;
import com.google.firebase.messaging.FirebaseMessagingRegistrar;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.concurrent.Executor;
import java.util.concurrent.ExecutorService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import status.StatusRequest;
import versions.LibraryInfo;
import versions.LibraryRegistry;
import versions.UserAgentBuilder;

@RunWith(RobolectricTestRunner.class)
public class ComponentFactoryTest {
    /** The component runtime's container, holding one library. */
    private final ComponentContainer container = new ComponentContainer() {
        @Override
        public <T> Set<T> setOf(Class<T> type) {
            return type == LibraryInfo.class ? Set.of(type.cast(new LibraryInfo("game", "1.0"))) : Set.of();
        }
    };

    private Object create(int kind) {
        // Every call builds a new factory, so when two results are the same object, the shared
        // value lives outside any one factory.
        return new ComponentFactory(kind).create(container);
    }

    @Test
    public void statusCodeOnlyForKind4() {
        StatusRequest request = new StatusRequest() {
        };
        // An empty request gives 403 for kind 4 and -1 for kind 7.
        assertEquals(403, new ComponentFactory(4).statusCode(request));
        assertEquals(-1, new ComponentFactory(7).statusCode(request));
    }

    @Test
    public void executorKindsGiveOneSharedExecutorEach() {
        // Kinds 9, 10 and 11 each return one executor that is reused across factories, and no two
        // of the three kinds share one.
        for (int kind = 9; kind <= 11; kind++) {
            assertTrue(create(kind) instanceof ExecutorService);
            assertSame(create(kind), create(kind));
        }
        assertNotSame(create(9), create(10));
        assertNotSame(create(10), create(11));
    }

    @Test
    public void kind12RunsTasksOnTheMainLooper() {
        List<Looper> ranOn = new ArrayList<>();
        ((Executor) create(12)).execute(() -> ranOn.add(Looper.myLooper()));
        assertTrue(ranOn.isEmpty());
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(List.of(Looper.getMainLooper()), ranOn);
    }

    @Test
    public void kind14BuildsTheUserAgentOverOneRegistry() {
        // Clearing the static registry makes the first kind-14 creation set up a new one, and the
        // second creation reuses it. The engine library is registered after the first builder
        // exists, yet both return "game/1.0 engine/3.8", so each builder reads the shared registry
        // when asked for the agent.
        LibraryRegistry.instance = null;
        UserAgentBuilder first = (UserAgentBuilder) create(14);
        LibraryRegistry registry = LibraryRegistry.instance;
        registry.register(new LibraryInfo("engine", "3.8"));
        UserAgentBuilder second = (UserAgentBuilder) create(14);
        assertSame(registry, LibraryRegistry.instance);
        assertEquals("game/1.0 engine/3.8", first.getUserAgent());
        assertEquals("game/1.0 engine/3.8", second.getUserAgent());
    }

    @Test
    public void otherKindsCreateTheirServices() {
        assertTrue(create(7) instanceof FirebaseMessagingRegistrar.FirebaseMessaging);
        assertTrue(create(13) instanceof TransportRegistrar.TransportFactory);
        assertTrue(create(16) instanceof FirebaseInstallationsRegistrar.FirebaseInstallations);
    }
}
