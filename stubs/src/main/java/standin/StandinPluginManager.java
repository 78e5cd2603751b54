// Stand-in server (stubs/): a plain replacement for the Minecraft server, enough to load and drive the plugin.
package standin;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.bukkit.event.Cancellable;
import org.bukkit.event.Event;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.plugin.Plugin;
import org.bukkit.plugin.PluginManager;

/** The loaded plugins, and the event handlers that their listeners registered. */
public class StandinPluginManager implements PluginManager {
    private final StandinServer server;
    private final Map<String, Plugin> plugins = new LinkedHashMap<>();
    private final List<Handler> handlers = new ArrayList<>();

    private record Handler(Listener listener, Method method, EventHandler info) {
    }

    public StandinPluginManager(StandinServer server) {
        this.server = server;
    }

    void add(Plugin plugin) {
        plugins.put(plugin.getName(), plugin);
    }

    List<Plugin> getPlugins() {
        return new ArrayList<>(plugins.values());
    }

    @Override
    public Plugin getPlugin(String name) {
        return plugins.get(name);
    }

    @Override
    public void registerEvents(Listener listener, Plugin plugin) {
        // Only public methods are found here; Bukkit also registers non-public handlers declared
        // in the listener's own class, and throws when the plugin is not enabled, which is not
        // checked here.
        for (Method method : listener.getClass().getMethods()) {
            EventHandler info = method.getAnnotation(EventHandler.class);
            if (info == null || method.getParameterCount() != 1 || !Event.class.isAssignableFrom(method.getParameterTypes()[0])) continue;
            method.setAccessible(true);
            handlers.add(new Handler(listener, method, info));
        }
        // A stable sort: handlers of one priority keep the order they were registered in.
        handlers.sort(Comparator.comparing(handler -> handler.info().priority()));
    }

    @Override
    public void callEvent(Event event) {
        for (Handler handler : new ArrayList<>(handlers)) {
            if (!handler.method().getParameterTypes()[0].isInstance(event)) continue;
            if (handler.info().ignoreCancelled() && event instanceof Cancellable cancellable && cancellable.isCancelled()) continue;
            try {
                handler.method().invoke(handler.listener(), event);
            } catch (InvocationTargetException e) {
                server.print("[SEVERE] Could not pass " + event.getClass().getSimpleName() + " to "
                        + handler.listener().getClass().getSimpleName() + ": " + e.getCause());
            } catch (IllegalAccessException e) {
                throw new IllegalStateException(e);
            }
        }
    }
}
