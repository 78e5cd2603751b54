// Stand-in for the server API (stubs/): only the members that the plugin and the stand-in server call.
package org.bukkit.scheduler;

import org.bukkit.plugin.Plugin;

/** Runs tasks on server ticks; 20 ticks are a second. */
public interface BukkitScheduler {
    /** Runs the task after delay ticks (at least one), then every period ticks until cancelled. */
    BukkitTask runTaskTimer(Plugin plugin, Runnable task, long delay, long period);
}
