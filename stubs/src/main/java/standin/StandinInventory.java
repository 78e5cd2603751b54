// Stand-in server (stubs/): a plain replacement for the Minecraft server, enough to load and drive the plugin.
package standin;

import org.bukkit.Material;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.InventoryHolder;
import org.bukkit.inventory.ItemStack;

/** A chest-like inventory with a title; an air or null item leaves the slot empty. */
public class StandinInventory implements Inventory {
    private final InventoryHolder holder;
    private final String title;
    private final ItemStack[] items;

    public StandinInventory(InventoryHolder holder, int size, String title) {
        this.holder = holder;
        this.title = title;
        this.items = new ItemStack[size];
    }

    @Override
    public int getSize() { return items.length; }

    @Override
    public ItemStack getItem(int index) { return items[index]; }

    @Override
    public void setItem(int index, ItemStack item) {
        items[index] = item == null || item.getType() == Material.AIR ? null : item.clone();
    }

    @Override
    public InventoryHolder getHolder() { return holder; }

    public String getTitle() { return title; }
}
