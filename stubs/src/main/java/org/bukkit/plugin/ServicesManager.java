// Stand-in for the Bukkit server API: services that plugins offer to each other.
package org.bukkit.plugin;

import java.util.Comparator;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class ServicesManager {
    private record Registration(Class<?> service, Object provider, Plugin plugin, ServicePriority priority) {
    }

    private final List<Registration> registrations = new CopyOnWriteArrayList<>();

    /**
     * No ServiceRegisterEvent is fired here, as Bukkit does on registering a provider.
     */
    public <T> void register(Class<T> service, T provider, Plugin plugin, ServicePriority priority) {
        registrations.add(new Registration(service, provider, plugin, priority));
    }

    public void unregister(Class<?> service, Object provider) {
        registrations.removeIf(registration -> registration.service() == service && registration.provider() == provider);
    }

    public <T> T load(Class<T> service) {
        return registrations.stream()
                .filter(registration -> registration.service() == service)
                .max(Comparator.comparing(Registration::priority))
                .map(registration -> service.cast(registration.provider()))
                .orElse(null);
    }
}
