// Stand-in for the server API (stubs/): only the members that the plugin and the stand-in server call.
package org.bukkit.plugin;

import org.bukkit.event.Event;
import org.bukkit.event.Listener;

public interface PluginManager {
    /** Registers every method of the listener annotated with EventHandler. */
    void registerEvents(Listener listener, Plugin plugin);

    /** Runs the handlers of the event's type in priority order. */
    void callEvent(Event event);

    Plugin getPlugin(String name);
}
