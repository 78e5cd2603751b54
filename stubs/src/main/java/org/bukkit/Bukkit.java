// Stand-in for the server API (stubs/): only the members that the plugin and the stand-in server call.
package org.bukkit;

import java.util.Collection;
import java.util.List;
import java.util.UUID;

import org.bukkit.block.data.BlockData;
import org.bukkit.command.ConsoleCommandSender;
import org.bukkit.entity.Player;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.InventoryHolder;
import org.bukkit.plugin.PluginManager;
import org.bukkit.profile.PlayerProfile;
import org.bukkit.scheduler.BukkitScheduler;

/** Static access to the running server. */
public final class Bukkit {
    private static Server server;

    private Bukkit() {
    }

    public static Server getServer() { return server; }

    /**
     * Replaces any server already set, unlike Bukkit, which throws UnsupportedOperationException
     * once a server has been set.
     */
    public static void setServer(Server server) { Bukkit.server = server; }

    public static PluginManager getPluginManager() { return server.getPluginManager(); }

    public static ConsoleCommandSender getConsoleSender() { return server.getConsoleSender(); }

    public static List<World> getWorlds() { return server.getWorlds(); }

    public static World getWorld(String name) { return server.getWorld(name); }

    public static int broadcastMessage(String message) { return server.broadcastMessage(message); }

    public static BukkitScheduler getScheduler() { return server.getScheduler(); }

    public static BlockData createBlockData(Material material) { return server.createBlockData(material); }

    public static Inventory createInventory(InventoryHolder owner, int size) { return server.createInventory(owner, size); }

    public static Inventory createInventory(InventoryHolder owner, int size, String title) {
        return server.createInventory(owner, size, title);
    }

    public static PlayerProfile createPlayerProfile(UUID uniqueId) { return server.createPlayerProfile(uniqueId); }

    public static Collection<? extends Player> getOnlinePlayers() { return server.getOnlinePlayers(); }
}
