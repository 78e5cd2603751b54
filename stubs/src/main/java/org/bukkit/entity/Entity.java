// Stand-in for the server API (stubs/): only the members that the plugin and the stand-in server call.
package org.bukkit.entity;

import java.util.List;
import java.util.UUID;

import org.bukkit.Location;
import org.bukkit.World;
import org.bukkit.persistence.PersistentDataHolder;

public interface Entity extends PersistentDataHolder {
    Location getLocation();

    World getWorld();

    boolean teleport(Location location);

    void remove();

    boolean isValid();

    EntityType getType();

    UUID getUniqueId();

    List<Entity> getNearbyEntities(double x, double y, double z);
}
