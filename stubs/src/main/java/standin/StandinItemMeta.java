// Stand-in server (stubs/): a plain replacement for the Minecraft server, enough to load and drive the plugin.
package standin;

import java.util.ArrayList;
import java.util.EnumSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.bukkit.enchantments.Enchantment;
import org.bukkit.inventory.ItemFlag;
import org.bukkit.inventory.meta.SkullMeta;
import org.bukkit.profile.PlayerProfile;

/** The meta of every item; a player head's owner profile is kept like the rest. */
public class StandinItemMeta implements SkullMeta {
    private String displayName;
    private List<String> lore;
    private StandinDataContainer data = new StandinDataContainer();
    private Map<Enchantment, Integer> enchants = new LinkedHashMap<>();
    private Set<ItemFlag> flags = EnumSet.noneOf(ItemFlag.class);
    private PlayerProfile ownerProfile;

    @Override
    public boolean hasDisplayName() { return displayName != null; }

    @Override
    public String getDisplayName() { return displayName; }

    @Override
    public void setDisplayName(String name) { displayName = name; }

    @Override
    public boolean hasLore() { return lore != null && !lore.isEmpty(); }

    @Override
    public List<String> getLore() { return lore != null ? new ArrayList<>(lore) : null; }

    @Override
    public void setLore(List<String> lore) { this.lore = lore != null ? new ArrayList<>(lore) : null; }

    @Override
    public boolean addEnchant(Enchantment enchantment, int level, boolean ignoreLevelRestriction) {
        // Takes any level and gives false on replacing an existing level; Bukkit refuses
        // out-of-range levels unless told to ignore them and gives true on any change.
        return enchants.put(enchantment, level) == null;
    }

    @Override
    public void addItemFlags(ItemFlag... itemFlags) { flags.addAll(List.of(itemFlags)); }

    @Override
    public StandinDataContainer getPersistentDataContainer() { return data; }

    @Override
    public PlayerProfile getOwnerProfile() { return ownerProfile; }

    @Override
    public void setOwnerProfile(PlayerProfile profile) { ownerProfile = profile; }

    @Override
    public StandinItemMeta clone() {
        try {
            StandinItemMeta copy = (StandinItemMeta) super.clone();
            copy.setLore(lore);
            copy.data = new StandinDataContainer(data);
            copy.enchants = new LinkedHashMap<>(enchants);
            copy.flags = EnumSet.copyOf(flags);
            return copy;
        } catch (CloneNotSupportedException e) {
            throw new AssertionError(e);
        }
    }
}
