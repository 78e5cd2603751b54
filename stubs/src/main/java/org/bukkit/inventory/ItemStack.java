// Stand-in for the server API (stubs/): only the members that the plugin and the stand-in server call.
package org.bukkit.inventory;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.bukkit.Material;
import org.bukkit.inventory.meta.ItemMeta;

import standin.StandinItemMeta;

public class ItemStack implements Cloneable {
    private Material type;
    private int amount;
    private ItemMeta meta;

    public ItemStack(Material type) {
        this(type, 1);
    }

    public ItemStack(Material type, int amount) {
        this.type = type;
        this.amount = amount;
    }

    public Material getType() { return type; }

    public void setType(Material type) { this.type = type; }

    public int getAmount() { return amount; }

    public void setAmount(int amount) { this.amount = amount; }

    /** A copy of the meta, which changes nothing until it is set back; null for air. */
    public ItemMeta getItemMeta() {
        if (type == Material.AIR) return null;
        return meta != null ? meta.clone() : new StandinItemMeta();
    }

    public boolean setItemMeta(ItemMeta itemMeta) {
        meta = itemMeta != null ? itemMeta.clone() : null;
        return true;
    }

    @Override
    public ItemStack clone() {
        ItemStack copy = new ItemStack(type, amount);
        copy.setItemMeta(meta);
        return copy;
    }

    /** The type, amount, display name and lore, as they are stored in a configuration. */
    public Map<String, Object> serialize() {
        Map<String, Object> values = new LinkedHashMap<>();
        values.put("type", type.name());
        values.put("amount", amount);
        if (meta != null && meta.hasDisplayName()) values.put("name", meta.getDisplayName());
        if (meta != null && meta.hasLore()) values.put("lore", meta.getLore());
        return values;
    }

    public static ItemStack deserialize(Map<String, Object> args) {
        ItemStack item = new ItemStack(Material.matchMaterial(String.valueOf(args.get("type"))),
                args.get("amount") instanceof Number number ? number.intValue() : 1);
        ItemMeta itemMeta = item.getItemMeta();
        if (args.get("name") instanceof String name) itemMeta.setDisplayName(name);
        if (args.get("lore") instanceof List<?> lore) itemMeta.setLore(lore.stream().map(String::valueOf).toList());
        item.setItemMeta(itemMeta);
        return item;
    }

    /** Items are equal when they are stored the same way. */
    @Override
    public boolean equals(Object other) {
        return other instanceof ItemStack item && serialize().equals(item.serialize());
    }

    @Override
    public int hashCode() { return serialize().hashCode(); }

    @Override
    public String toString() {
        ItemMeta itemMeta = meta != null ? meta : new StandinItemMeta();
        return type + " x" + amount + (itemMeta.hasDisplayName() ? " name=" + itemMeta.getDisplayName() : "")
                + (itemMeta.hasLore() ? " lore=" + itemMeta.getLore() : "");
    }
}
