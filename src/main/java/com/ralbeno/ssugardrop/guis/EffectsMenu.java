/*
 * Builds and handles a chest menu where a player picks the effect used by a Drop. open reads the
 * "effects" and "menu" sections of the effects config, fills every slot with a filler item, then
 * places one item per effect, tagged with its effect id in persistent data, plus a back button.
 * The click listener recognises the menu by its EffectsMenuHolder and cancels every click in it.
 * It writes a chosen id to the drop's config under config.type_effect, saves, shows a particle
 * preview and reopens the menu so the selected marker moves. Items are plain materials or player
 * heads whose skin comes from a URL, a base64 texture value or a bare hash.
 */
package com.ralbeno.ssugardrop.guis;

import com.ralbeno.ssugardrop.Main;
import com.ralbeno.ssugardrop.models.Drop;

import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.List;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import me.clip.placeholderapi.PlaceholderAPI;

import org.bukkit.Bukkit;
import org.bukkit.Material;
import org.bukkit.NamespacedKey;
import org.bukkit.Particle;
import org.bukkit.Sound;
import org.bukkit.configuration.ConfigurationSection;
import org.bukkit.enchantments.Enchantment;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.inventory.InventoryClickEvent;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.InventoryHolder;
import org.bukkit.inventory.ItemFlag;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;
import org.bukkit.inventory.meta.SkullMeta;
import org.bukkit.persistence.PersistentDataType;
import org.bukkit.profile.PlayerProfile;
import org.bukkit.profile.PlayerTextures;
import org.jetbrains.annotations.NotNull;

/**
 * Registers itself as a listener on construction, so creating an instance is enough for its click
 * handler to receive events.
 */
public class EffectsMenu implements Listener {

    private final Main plugin;
    /**
     * Only effect items carry this key; the click handler uses its absence to tell filler and back
     * items apart from effects.
     */
    private final NamespacedKey effectKey;
    /**
     * Twenty-one slots: the inner seven columns of the second to fourth rows of a six-row chest.
     */
    private static final List<Integer> DEFAULT_EFFECT_SLOTS = Arrays.asList(10, 11, 12, 13, 14, 15, 16, 19, 20, 21, 22, 23, 24, 25, 28, 29, 30, 31, 32, 33, 34);

    public EffectsMenu(Main plugin) {
        this.plugin = plugin;
        this.effectKey = new NamespacedKey(plugin, "effect_id");
        Bukkit.getPluginManager().registerEvents(this, plugin);
    }

    public void open(Player p, Drop drop) {
        ConfigurationSection effects = plugin.getEffectsConfig().getConfigurationSection("effects");
        // Without an "effects" section the menu is not opened and nothing is reported.
        if (effects == null) return;

        ConfigurationSection menu = plugin.getEffectsConfig().getConfigurationSection("menu");
        // The size is clamped to 9..54, so 60 becomes 54 and 5 becomes 9.
        int size = menu != null ? Math.max(9, Math.min(54, menu.getInt("size", 54))) : 54;
        // A clamped size that is not a multiple of 9, such as 30, falls back to 54.
        if (size % 9 != 0) size = 54;

        String title = menu != null ? menu.getString("title", "&8Effects: &d%id%") : "&8Effects: &d%id%";
        title = plugin.color(applyPlaceholders(p, drop, title));
        // The holder carries the drop, so the click handler knows which drop to update.
        Inventory inv = Bukkit.createInventory(new EffectsMenuHolder(drop), size, title);

        // The same filler item is put into every slot; effect and back items overwrite some of
        // them afterwards.
        ItemStack filler = createConfiguredMenuItem(p, drop, menu != null ? menu.getConfigurationSection("filler") : null, Material.BLACK_STAINED_GLASS_PANE, " ");
        for (int i = 0; i < size; i++) {
            inv.setItem(i, filler);
        }

        // Matched case-insensitively against each effect key to decide which item shows as
        // selected.
        String currentEffect = drop.getConfig().getString("config.type_effect", "explosion_default");
        int autoSlotIndex = 0;

        for (String key : effects.getKeys(false)) {
            ConfigurationSection eff = effects.getConfigurationSection(key);
            if (eff == null) continue;

            // Effects without an explicit slot fill the default slots in order
            int slot = eff.getInt("slot", -1);
            // An effect with no slot takes the next default slot. Once all 21 are used, break ends
            // the whole loop, so later effects are skipped even if they set an explicit slot.
            if (slot < 0) {
                if (autoSlotIndex >= DEFAULT_EFFECT_SLOTS.size()) break;
                slot = DEFAULT_EFFECT_SLOTS.get(autoSlotIndex++);
            }
            // An explicit slot outside the inventory is skipped. One inside it can overwrite an
            // effect placed earlier.
            if (slot < 0 || slot >= size) continue;

            boolean selected = key.equalsIgnoreCase(currentEffect);
            inv.setItem(slot, createEffectItem(p, drop, key, eff, selected));
        }

        ConfigurationSection back = menu != null ? menu.getConfigurationSection("back") : null;
        // The default back slot is the middle of the bottom row: 49 for size 54, 22 for size 27.
        int backSlot = back != null ? back.getInt("slot", size - 5) : size - 5;
        if (backSlot >= 0 && backSlot < size) {
            inv.setItem(backSlot, createConfiguredMenuItem(p, drop, back, Material.BARRIER, "&c&lBack to Editor"));
        }

        p.openInventory(inv);
    }

    private ItemStack createEffectItem(Player p, Drop drop, String effectId, ConfigurationSection eff, boolean selected) {
        // The selected-texture and selected-material keys fall back to the normal texture and
        // material keys.
        String texture = selected ? eff.getString("selected-texture", eff.getString("texture", "")) : eff.getString("texture", "");
        String materialName = selected ? eff.getString("selected-material", eff.getString("material", "FIREWORK_STAR")) : eff.getString("material", "FIREWORK_STAR");
        Material matType = Material.matchMaterial(materialName.toUpperCase());
        // A non-empty texture wins over the material; an unknown material name becomes
        // FIREWORK_STAR.
        ItemStack is = (texture != null && !texture.isEmpty()) ? getCustomHead(texture) : new ItemStack(matType != null ? matType : Material.FIREWORK_STAR);
        ItemMeta meta = is.getItemMeta();

        if (meta != null) {
            meta.getPersistentDataContainer().set(effectKey, PersistentDataType.STRING, effectId);
            meta.setDisplayName(plugin.color(applyPlaceholders(p, drop, getEffectDisplayName(effectId, eff, selected))));

            List<String> lore = new ArrayList<>();
            // Status lines come first, then the effect's own lore lines.
            List<String> statusLore = selected
                    ? getStringList(eff, "selected-lore", Arrays.asList("&a&lSELECTED", "&7This effect is currently active."))
                    : getStringList(eff, "click-lore", Arrays.asList("&eClick to select this effect."));

            for (String line : statusLore) {
                lore.add(plugin.color(applyPlaceholders(p, drop, line)));
            }

            for (String line : eff.getStringList("lore")) {
                lore.add(plugin.color(applyPlaceholders(p, drop, line)));
            }

            meta.setLore(lore);

            // A selected effect always glows; others glow only when "glow" is true. The
            // enchantment is hidden, so only the shimmer shows.
            if (selected || eff.getBoolean("glow", false)) {
                meta.addEnchant(Enchantment.DURABILITY, 1, true);
                meta.addItemFlags(ItemFlag.HIDE_ENCHANTS);
            }
            meta.addItemFlags(ItemFlag.HIDE_ATTRIBUTES);
            is.setItemMeta(meta);
        }
        return is;
    }

    /**
     * The first non-empty source wins: the selected name when selected, then display-name, then
     * the lang entry, then the id.
     */
    private String getEffectDisplayName(String effectId, ConfigurationSection eff, boolean selected) {
        String selectedName = selected ? eff.getString("selected-display-name", null) : null;
        if (selectedName != null && !selectedName.isEmpty()) return selectedName;

        String normalName = eff.getString("display-name", null);
        if (normalName != null && !normalName.isEmpty()) return normalName;

        String nodeLangKey = eff.getString("lang-key", null);
        if (nodeLangKey != null && !nodeLangKey.isEmpty()) {
            String langName = plugin.getLangRaw(nodeLangKey);
            // A lang value containing "Missing key" is treated as unresolved, so the lookup moves
            // on to the next fallback.
            if (langName != null && !langName.isEmpty() && !langName.contains("Missing key")) {
                return langName;
            }
        }

        // For example, an effect with id spiral and no names shows as "&dspiral".
        return "&d" + effectId;
    }

    private List<String> getStringList(ConfigurationSection section, String path, List<String> fallback) {
        List<String> list = section.getStringList(path);
        // An empty list also falls back, so a status lore cannot be configured to show nothing.
        return list != null && !list.isEmpty() ? list : fallback;
    }

    private ItemStack createConfiguredMenuItem(Player p, Drop drop, ConfigurationSection section, Material fallbackMaterial, String fallbackName) {
        if (section == null) {
            // With no section, the item uses the fallback material and name and has no lore.
            return createSimpleItem(fallbackMaterial, fallbackName, new ArrayList<>());
        }

        String texture = section.getString("texture", "");
        String materialName = section.getString("material", fallbackMaterial.name());
        Material matType = Material.matchMaterial(materialName.toUpperCase());
        ItemStack is = (texture != null && !texture.isEmpty()) ? getCustomHead(texture) : new ItemStack(matType != null ? matType : fallbackMaterial);
        ItemMeta meta = is.getItemMeta();

        if (meta != null) {
            meta.setDisplayName(plugin.color(applyPlaceholders(p, drop, section.getString("name", fallbackName))));

            List<String> lore = new ArrayList<>();
            for (String line : section.getStringList("lore")) {
                lore.add(plugin.color(applyPlaceholders(p, drop, line)));
            }
            meta.setLore(lore);

            if (section.getBoolean("glow", false)) {
                meta.addEnchant(Enchantment.DURABILITY, 1, true);
                meta.addItemFlags(ItemFlag.HIDE_ENCHANTS);
            }
            is.setItemMeta(meta);
        }
        return is;
    }

    private ItemStack createSimpleItem(Material material, String name, List<String> lore) {
        ItemStack item = new ItemStack(material);
        ItemMeta meta = item.getItemMeta();
        if (meta != null) {
            meta.setDisplayName(plugin.color(name));
            meta.setLore(plugin.colorList(lore));
            item.setItemMeta(meta);
        }
        return item;
    }

    private String applyPlaceholders(Player p, Drop drop, String text) {
        // Null text yields an empty string, so a missing name or lore line never reaches color as
        // null.
        if (text == null) return "";
        String result = text
                .replace("%id%", drop.getId())
                .replace("%drop%", drop.getId())
                .replace("%current_effect%", drop.getConfig().getString("config.type_effect", "explosion_default"));
        // The built-in tokens are replaced first. PlaceholderAPI is called only when that plugin
        // is loaded, and any error it throws leaves the built-in replacements in place.
        if (Bukkit.getPluginManager().getPlugin("PlaceholderAPI") != null) {
            try {
                result = PlaceholderAPI.setPlaceholders(p, result);
            } catch (Throwable ignored) {
            }
        }
        return result;
    }

    @EventHandler
    public void onInventoryClick(InventoryClickEvent e) {
        // Clicks in any other inventory are ignored. In this menu every click is cancelled, so
        // items cannot be taken out.
        if (!(e.getInventory().getHolder() instanceof EffectsMenuHolder)) return;
        e.setCancelled(true);
        if (!(e.getWhoClicked() instanceof Player)) return;

        Player p = (Player) e.getWhoClicked();
        EffectsMenuHolder holder = (EffectsMenuHolder) e.getInventory().getHolder();
        ItemStack current = e.getCurrentItem();
        if (current == null || current.getType() == Material.AIR) return;

        ItemMeta meta = current.getItemMeta();
        String effectId = meta != null ? meta.getPersistentDataContainer().get(effectKey, PersistentDataType.STRING) : null;
        // Untagged items act as the back button only when their type is BARRIER. Filler clicks do
        // nothing.
        if (effectId == null) {
            if (current.getType() == Material.BARRIER) {
                plugin.getEditorInventory().open(p, holder.getDrop());
            }
            return;
        }

        // The config is set and saved before the reopen, so the rebuilt menu reads the new value
        // and marks it selected.
        holder.getDrop().getConfig().set("config.type_effect", effectId);
        holder.getDrop().save();
        previewEffect(p, effectId);
        p.playSound(p.getLocation(), Sound.ENTITY_EXPERIENCE_ORB_PICKUP, 1f, 1.7f);
        p.sendMessage(plugin.color(getLang("effect_set", "&aEffect set to: &f%effect%").replace("%effect%", effectId)));
        // Reopening rebuilds the whole inventory, moving the selected lore and glow to the new
        // effect.
        open(p, holder.getDrop());
    }

    private void previewEffect(Player p, String effectId) {
        // The id comes from the clicked item's tag; if that effect was removed from the config, no
        // preview is shown.
        ConfigurationSection eff = plugin.getEffectsConfig().getConfigurationSection("effects." + effectId);
        if (eff == null) return;
        try {
            String particleName = eff.getString("particle", "FIREWORKS_SPARK");
            // Uses preview-count, else count, else 20, then clamps to 1..80, so 200 becomes 80 and
            // 0 becomes 1.
            int count = Math.min(80, Math.max(1, eff.getInt("preview-count", eff.getInt("count", 20))));
            // Particle.valueOf throws for an unknown name; the catch then skips the preview
            // without telling the player.
            p.spawnParticle(Particle.valueOf(particleName.toUpperCase()), p.getLocation().add(0, 1.1, 0), count, 0.45, 0.45, 0.45, 0.03);
        } catch (Exception ignored) {
        }
    }

    private String getLang(String path, String fallback) {
        String value = plugin.getLangRaw(path);
        // Same "Missing key" rule as the display name lookup: an empty or unresolved value gives
        // the fallback text.
        return value != null && !value.isEmpty() && !value.contains("Missing key") ? value : fallback;
    }

    private ItemStack getCustomHead(String texture) {
        ItemStack head = new ItemStack(Material.PLAYER_HEAD);
        if (texture == null || texture.isEmpty()) {
            return head;
        }

        try {
            SkullMeta meta = (SkullMeta) head.getItemMeta();
            // A random UUID is used for each head, since only the skin texture matters.
            PlayerProfile profile = Bukkit.createPlayerProfile(UUID.randomUUID());
            PlayerTextures textures = profile.getTextures();
            textures.setSkin(new URL(resolveTextureUrl(texture)));
            profile.setTextures(textures);
            meta.setOwnerProfile(profile);
            head.setItemMeta(meta);
        } catch (Exception ignored) {
            // If any step fails, a plain player head is returned without the custom skin.
            head.setType(Material.PLAYER_HEAD);
        }

        return head;
    }

    // Accepts a full URL, a base64 texture value or a bare texture hash
    private String resolveTextureUrl(String texture) {
        if (texture.startsWith("http://") || texture.startsWith("https://")) {
            return texture;
        }

        // A value that is not a URL is tried as base64 texture JSON first.
        String decoded = tryDecodeBase64Texture(texture);
        if (decoded != null) {
            return decoded;
        }

        // Anything that is neither a URL nor base64 with a url field is treated as a texture hash
        // on the Minecraft texture server.
        return "https://textures.minecraft.net/texture/" + texture;
    }

    // Extracts the "url" field from a base64-encoded texture JSON, or null if it isn't one
    private String tryDecodeBase64Texture(String value) {
        try {
            String decoded = new String(Base64.getDecoder().decode(value), StandardCharsets.UTF_8);
            // Takes the first quoted string value of a "url" field found anywhere in the decoded
            // text.
            Matcher matcher = Pattern.compile("\"url\"\\s*:\\s*\"([^\"]+)\"").matcher(decoded);
            return matcher.find() ? matcher.group(1) : null;
        } catch (Exception ignored) {
            return null;
        }
    }

    /**
     * Serves only as a marker and carrier for the drop; getInventory returns a new empty 9-slot
     * inventory, not the open menu.
     */
    public static class EffectsMenuHolder implements InventoryHolder {
        private final Drop drop;
        public EffectsMenuHolder(Drop drop) { this.drop = drop; }
        public Drop getDrop() { return drop; }
        @Override
        public @NotNull Inventory getInventory() { return Bukkit.createInventory(null, 9); }
    }
}
