package factories;

import com.google.firebase.messaging.ComponentContainer;

/** Creates a component's instance from the components of its container. */
public interface InstanceFactory {
    /**
     * The container supplies the dependencies the returned instance is built from.
     */
    Object create(ComponentContainer container);
}
