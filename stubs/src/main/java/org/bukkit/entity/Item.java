// Stand-in for the server API (stubs/): only the members that the plugin and the stand-in server call.
package org.bukkit.entity;

import org.bukkit.inventory.ItemStack;

/** An item stack lying in the world. */
public interface Item extends Entity {
    ItemStack getItemStack();
}
