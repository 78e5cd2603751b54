// Stand-in for the server API (stubs/): only the members that the plugin and the stand-in server call.
package org.bukkit.scheduler;

public interface BukkitTask {
    int getTaskId();

    void cancel();
}
