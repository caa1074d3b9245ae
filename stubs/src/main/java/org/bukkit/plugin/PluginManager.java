// Stand-in for the Bukkit server API: loaded plugins and the event handlers they registered.
package org.bukkit.plugin;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

import org.bukkit.event.Event;
import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.Listener;
import org.bukkit.plugin.java.JavaPlugin;

import standin.StandInServer;

public class PluginManager {
    private record Handler(Plugin plugin, Listener listener, Method method, EventPriority priority) {
    }

    private final StandInServer server;
    private final Map<String, Plugin> plugins = new ConcurrentHashMap<>();
    private final List<Handler> handlers = new CopyOnWriteArrayList<>();

    public PluginManager(StandInServer server) {
        this.server = server;
    }

    public void registerEvents(Listener listener, Plugin plugin) {
        // Only public methods, inherited ones included, are found; Bukkit also registers the
        // listener class's own non-public handlers.
        for (Method method : listener.getClass().getMethods()) {
            EventHandler annotation = method.getAnnotation(EventHandler.class);
            if (annotation != null && method.getParameterCount() == 1
                    && Event.class.isAssignableFrom(method.getParameterTypes()[0])) {
                handlers.add(new Handler(plugin, listener, method, annotation.priority()));
            }
        }
    }

    /** Calls every handler whose parameter takes this event, LOWEST priority first. */
    public void callEvent(Event event) {
        // No handler is skipped once the event is cancelled, whereas Bukkit skips handlers marked
        // ignoreCancelled.
        handlers.stream()
                .filter(handler -> handler.method().getParameterTypes()[0].isInstance(event))
                .sorted(Comparator.comparing(Handler::priority))
                .forEach(handler -> {
                    try {
                        handler.method().invoke(handler.listener(), event);
                    } catch (InvocationTargetException | IllegalAccessException error) {
                        server.logError("Could not pass " + event.getClass().getSimpleName() + " to "
                                + handler.plugin().getName(), error.getCause() != null ? error.getCause() : error);
                    }
                });
    }

    public void addPlugin(Plugin plugin) {
        plugins.put(plugin.getName(), plugin);
    }

    public Plugin getPlugin(String name) {
        return plugins.get(name);
    }

    /**
     * The plugin's services stay registered, unlike Bukkit, which unregisters them on disable.
     */
    public void disablePlugin(Plugin plugin) {
        if (plugin.isEnabled()) {
            ((JavaPlugin) plugin).setEnabled(false);
            handlers.removeIf(handler -> handler.plugin() == plugin);
            server.getScheduler().cancelTasks(plugin);
        }
    }
}
