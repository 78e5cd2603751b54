// Stand-in for the server API (stubs/): only the members that the plugin and the stand-in server call.
package org.bukkit.command;

public interface CommandSender {
    void sendMessage(String message);

    boolean hasPermission(String name);

    String getName();
}
