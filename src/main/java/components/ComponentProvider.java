package components;

import com.google.firebase.messaging.ComponentContainer;

/** Provides a component's instance from the components of its container. */
public interface ComponentProvider {
    /**
     * The container supplies the dependencies the returned instance is built from.
     */
    Object create(ComponentContainer container);
}
