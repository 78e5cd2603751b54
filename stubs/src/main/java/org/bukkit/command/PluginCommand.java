// Stand-in for the server API (stubs/): only the members that the plugin and the stand-in server call.
package org.bukkit.command;

import java.util.List;

import org.bukkit.plugin.Plugin;

/** A command declared in a plugin's plugin.yml, run through the executor the plugin sets. */
public final class PluginCommand extends Command {
    private final Plugin owner;
    private CommandExecutor executor;
    private TabCompleter completer;

    public PluginCommand(String name, Plugin owner) {
        super(name);
        this.owner = owner;
    }

    public Plugin getPlugin() { return owner; }

    public void setExecutor(CommandExecutor executor) { this.executor = executor; }

    public void setTabCompleter(TabCompleter completer) { this.completer = completer; }

    @Override
    public boolean execute(CommandSender sender, String commandLabel, String[] args) {
        return executor != null && executor.onCommand(sender, this, commandLabel, args);
    }

    @Override
    public List<String> tabComplete(CommandSender sender, String alias, String[] args) {
        return completer != null ? completer.onTabComplete(sender, this, alias, args) : List.of();
    }
}
