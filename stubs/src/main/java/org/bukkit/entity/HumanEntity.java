// Stand-in for the server API (stubs/): only the members that the plugin and the stand-in server call.
package org.bukkit.entity;

import org.bukkit.inventory.Inventory;

public interface HumanEntity extends Entity {
    String getName();

    /** Closes the open inventory first, as a server does. */
    void openInventory(Inventory inventory);

    void closeInventory();
}
