// Stand-in for the server API (stubs/): only the members that the plugin and the stand-in server call.
package org.bukkit.command;

import java.util.List;

public interface TabCompleter {
    List<String> onTabComplete(CommandSender sender, Command command, String alias, String[] args);
}
