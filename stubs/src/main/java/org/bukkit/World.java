// Stand-in for the server API (stubs/): only the members that the plugin and the stand-in server call.
package org.bukkit;

import java.util.Collection;
import java.util.List;

import org.bukkit.block.Block;
import org.bukkit.entity.Entity;
import org.bukkit.entity.Item;
import org.bukkit.inventory.ItemStack;

public interface World {
    String getName();

    Block getBlockAt(int x, int y, int z);

    <T extends Entity> T spawn(Location location, Class<T> clazz);

    List<Entity> getEntities();

    /** Entities whose position lies within x, y and z of the location on each axis. */
    Collection<Entity> getNearbyEntities(Location location, double x, double y, double z);

    Item dropItemNaturally(Location location, ItemStack item);

    void playSound(Location location, Sound sound, float volume, float pitch);

    void spawnParticle(Particle particle, Location location, int count);
}
