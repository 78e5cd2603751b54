// Stand-in for the server API (stubs/): only the members that the plugin and the stand-in server call.
package org.bukkit;

import java.util.Collection;
import java.util.List;
import java.util.UUID;

import org.bukkit.block.data.BlockData;
import org.bukkit.command.ConsoleCommandSender;
import org.bukkit.command.PluginCommand;
import org.bukkit.entity.Player;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.InventoryHolder;
import org.bukkit.plugin.PluginManager;
import org.bukkit.profile.PlayerProfile;
import org.bukkit.scheduler.BukkitScheduler;

public interface Server {
    PluginManager getPluginManager();

    ConsoleCommandSender getConsoleSender();

    List<World> getWorlds();

    World getWorld(String name);

    int broadcastMessage(String message);

    BukkitScheduler getScheduler();

    BlockData createBlockData(Material material);

    Inventory createInventory(InventoryHolder owner, int size);

    Inventory createInventory(InventoryHolder owner, int size, String title);

    PlayerProfile createPlayerProfile(UUID uniqueId);

    Collection<? extends Player> getOnlinePlayers();

    PluginCommand getPluginCommand(String name);
}
