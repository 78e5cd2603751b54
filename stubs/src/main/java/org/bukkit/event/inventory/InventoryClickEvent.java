// Stand-in for the server API (stubs/): only the members that the plugin and the stand-in server call.
package org.bukkit.event.inventory;

import org.bukkit.entity.HumanEntity;
import org.bukkit.event.Cancellable;
import org.bukkit.event.Event;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.ItemStack;

/** A click on a slot of an open inventory; raw slots past its size are the player's own. */
public class InventoryClickEvent extends Event implements Cancellable {
    private final HumanEntity who;
    private final Inventory inventory;
    private final int rawSlot;
    private final boolean rightClick;
    private boolean cancelled;

    public InventoryClickEvent(HumanEntity who, Inventory inventory, int rawSlot, boolean rightClick) {
        this.who = who;
        this.inventory = inventory;
        this.rawSlot = rawSlot;
        this.rightClick = rightClick;
    }

    public HumanEntity getWhoClicked() { return who; }

    public Inventory getInventory() { return inventory; }

    public int getRawSlot() { return rawSlot; }

    public boolean isRightClick() { return rightClick; }

    public ItemStack getCurrentItem() {
        return rawSlot >= 0 && rawSlot < inventory.getSize() ? inventory.getItem(rawSlot) : null;
    }

    @Override
    public boolean isCancelled() { return cancelled; }

    @Override
    public void setCancelled(boolean cancel) { cancelled = cancel; }
}
