// Stand-in for Forge: an event bus calling the @SubscribeEvent methods whose parameter takes the event.
package net.minecraftforge.eventbus.api;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

public interface IEventBus {
    List<Object> listeners();

    static IEventBus create() {
        List<Object> listeners = new ArrayList<>();
        return () -> listeners;
    }

    default void register(Object target) { listeners().add(target); }

    default void post(Object event) {
        for (Object target : listeners()) {
            for (Method method : target.getClass().getMethods()) {
                if (method.isAnnotationPresent(SubscribeEvent.class) && method.getParameterCount() == 1
                        && method.getParameterTypes()[0].isInstance(event)) {
                    try {
                        method.invoke(target, event);
                    } catch (ReflectiveOperationException e) {
                        // Wraps a listener's exception in IllegalStateException; Forge's bus
                        // rethrows the listener's own exception.
                        throw new IllegalStateException(e);
                    }
                }
            }
        }
    }
}
