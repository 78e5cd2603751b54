/*
 * Builds and runs a paged chest editor for a drop's reward items, where each page shows up to 45
 * rewards above a bottom row of configurable control buttons. open() builds the view, tags it with
 * a DropEditorHolder carrying the drop and page, and the click and close handlers recognise editor
 * inventories by that holder. Closing any editor page, including the close that open() itself
 * triggers when changing pages, writes the page back into the drop's "rewards" config and saves
 * it. Button looks come from the "gui-editor.items" config, with built-in fallbacks, and texts
 * pass through internal placeholders and then PlaceholderAPI when present.
 */
package com.ralbeno.ssugardrop.guis;

import com.ralbeno.ssugardrop.Main;
import com.ralbeno.ssugardrop.models.Drop;

import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import me.clip.placeholderapi.PlaceholderAPI;

import org.bukkit.Bukkit;
import org.bukkit.Material;
import org.bukkit.Sound;
import org.bukkit.configuration.ConfigurationSection;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.inventory.InventoryClickEvent;
import org.bukkit.event.inventory.InventoryCloseEvent;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.InventoryHolder;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;
import org.bukkit.inventory.meta.SkullMeta;
import org.bukkit.profile.PlayerProfile;
import org.bukkit.profile.PlayerTextures;
import org.jetbrains.annotations.NotNull;

public class EditorInventory implements Listener {

    /**
     * Used for lang lookups, colouring, config and reaching the effects menu.
     */
    private final Main plugin;
    /**
     * Page each viewer last opened, keyed by player UUID; set in open() and cleared when an editor
     * closes.
     */
    private final Map<UUID, Integer> pages = new HashMap<>();

    /**
     * Construction registers this instance's click and close handlers with Bukkit.
     */
    public EditorInventory(Main plugin) {
        this.plugin = plugin;
        Bukkit.getPluginManager().registerEvents(this, plugin);
    }

    /**
     * The title is chosen in order: the configured "gui-editor.title", then the lang prefix with
     * "%id%" appended, then a built-in default. Placeholders run with no player, so PlaceholderAPI
     * gets null for the viewer.
     */
    private String getGuiTitle(Drop drop) {
        String title = plugin.getConfig().getString("gui-editor.title", null);

        if (title == null || title.isEmpty()) {
            String lang = plugin.getLangRaw("gui_title_prefix");
            if (lang == null || lang.isEmpty() || lang.contains("Missing key")) {
                title = "&b&lsSugarDrop Editor &8| &f%id%";
            } else {
                title = lang + "%id%";
            }
        }

        return plugin.color(applyPlaceholders(null, drop, title));
    }

    public void open(Player p, Drop drop) {
        open(p, drop, 0);
    }

    public void open(Player p, Drop drop, int page) {
        // An open editor page is closed, and so saved, before the new view is built from the
        // saved rewards.
        p.closeInventory();
        pages.put(p.getUniqueId(), page);

        ConfigurationSection gui = plugin.getConfig().getConfigurationSection("gui-editor");
        ConfigurationSection items = gui != null ? gui.getConfigurationSection("items") : null;

        Inventory inv = Bukkit.createInventory(new DropEditorHolder(drop, page), 54, getGuiTitle(drop));

        // The same background stack fills slots 45 to 53; buttons then overwrite 45, 47, 49, 51
        // and 53, leaving 46, 48, 50 and 52 as background.
        ItemStack background = createConfiguredItem(p, drop, getSection(items, "background"), Material.GRAY_STAINED_GLASS_PANE, " ");
        for (int i = 45; i < 54; i++) inv.setItem(i, background);

        inv.setItem(45, createConfiguredItem(p, drop, getSection(items, "prev_page"), Material.ARROW, "&a« Previous Page"));
        inv.setItem(47, createConfiguredItem(p, drop, getSection(items, "reset_events"), Material.CLOCK, "&eReset Event Limits"));
        inv.setItem(49, createConfiguredItem(p, drop, getSection(items, "info_drop"), Material.CHEST, "&bDrop Info: &e%id%"));
        inv.setItem(51, createConfiguredItem(p, drop, getSection(items, "effects_item"), Material.NETHER_STAR, "&dEffects Menu"));
        inv.setItem(53, createConfiguredItem(p, drop, getSection(items, "next_page"), Material.ARROW, "&aNext Page »"));

        List<ItemStack> sourceItems = drop.getItems();
        // Page n shows reward indices n*45 to n*45+44, so page 2 covers 90 to 134; slots past the
        // end of the list stay empty.
        int start = page * 45;

        for (int i = 0; i < 45; i++) {
            if (start + i < sourceItems.size()) {
                inv.setItem(i, sourceItems.get(start + i));
            }
        }

        p.openInventory(inv);
    }

    @EventHandler
    public void onInventoryClick(InventoryClickEvent e) {
        if (!(e.getInventory().getHolder() instanceof DropEditorHolder)) return;
        if (!(e.getWhoClicked() instanceof Player)) return;

        DropEditorHolder holder = (DropEditorHolder) e.getInventory().getHolder();
        Drop drop = holder.getDrop();
        int page = holder.getPage();
        int slot = e.getRawSlot();
        Player p = (Player) e.getWhoClicked();

        // Raw slots 0 to 44 are reward slots and those above 53 are the player's own inventory, so
        // clicks there pass through and items can be moved freely; only the control row is
        // cancelled.
        if (slot < 45 || slot > 53) return;

        e.setCancelled(true);

        // Opening the new page closes this inventory first, which fires the close handler and
        // saves the page being left.
        if (slot == 45 && page > 0) {
            open(p, drop, page - 1);
            return;
        }

        // Moves on only once this page is full: with 45 items, page 0 goes on to an empty page 1,
        // since 45 <= 45; with 44 it does not.
        if (slot == 53 && (page + 1) * 45 <= drop.getItems().size()) {
            open(p, drop, page + 1);
            return;
        }

        // Reopening the same page first closes the current view, so any edits on it are saved
        // before the view is rebuilt.
        if (slot == 47) {
            drop.resetEventLimits();
            p.playSound(p.getLocation(), Sound.UI_BUTTON_CLICK, 1f, 1.2f);
            p.sendMessage(plugin.color(getLang("event_reset_success", "&aEvent limits reset for drop: &b%drop%")
                    .replace("%drop%", drop.getId())));
            open(p, drop, page);
            return;
        }

        if (slot == 51) {
            plugin.getEffectsMenu().open(p, drop);
            return;
        }

        // A left click on the info button does nothing beyond the cancel; a right click closes,
        // and so saves, before the drop is force-started.
        if (slot == 49 && e.isRightClick()) {
            p.closeInventory();
            drop.startDrop(true);
            p.sendMessage(plugin.color(getLang("drop_force_started", "&aForcefully started drop: &b%drop%")
                    .replace("%drop%", drop.getId())));
        }
    }

    @EventHandler
    public void onInventoryClose(InventoryCloseEvent e) {
        if (!(e.getInventory().getHolder() instanceof DropEditorHolder)) return;

        DropEditorHolder holder = (DropEditorHolder) e.getInventory().getHolder();
        Drop drop = holder.getDrop();
        int page = holder.getPage();

        pages.remove(e.getPlayer().getUniqueId());
        saveCurrentPageRewards(drop, e.getInventory(), page);
    }

    /**
     * Merges one page into the full reward list and rewrites "rewards" as reward_0, reward_1, and
     * so on with no gaps. With 50 rewards on page 0, slots 0 to 44 replace indices 0 to 44 and
     * indices 45 to 49 are kept; empty or air slots are dropped, so later rewards shift down.
     */
    private void saveCurrentPageRewards(Drop drop, Inventory inv, int page) {
        List<ItemStack> allItems = new ArrayList<>(drop.getItems());
        List<ItemStack> savedItems = new ArrayList<>(allItems);
        List<Double> chances = getSavedChances(drop);

        int start = page * 45;

        while (allItems.size() < start + 45) allItems.add(null);
        while (chances.size() < start + 45) chances.add(100.0);

        for (int i = 0; i < 45; i++) {
            allItems.set(start + i, inv.getItem(i));
        }

        // Clearing the section first removes stale reward keys when the list has shrunk.
        drop.getConfig().set("rewards", null);

        int index = 0;
        for (int i = 0; i < allItems.size(); i++) {
            ItemStack item = allItems.get(i);

            if (item == null || item.getType() == Material.AIR) continue;

            String path = "rewards.reward_" + index;
            drop.getConfig().set(path + ".item", item);
            // A saved reward keeps its own chance wherever it now stands; any other item takes the
            // chance at its position in the numerically sorted saved list, or 100.0 past its end.
            int saved = savedItems.indexOf(item);
            // Nulling the matched entry stops a second equal item from claiming the same chance.
            // With saved [A, B] at chances [10, 20], swapping them gives B at position 0 the
            // chance 20 and A at position 1 the chance 10.
            if (saved >= 0) savedItems.set(saved, null);
            int from = saved >= 0 ? saved : i;
            drop.getConfig().set(path + ".chance", from < chances.size() ? chances.get(from) : 100.0);
            index++;
        }

        drop.save();
    }

    /**
     * Returns chances in numeric key order, so reward_2 comes before reward_10; keys without a
     * chance read as 100.0 and a missing section gives an empty list.
     */
    private List<Double> getSavedChances(Drop drop) {
        List<Double> chances = new ArrayList<>();

        ConfigurationSection rewards = drop.getConfig().getConfigurationSection("rewards");
        if (rewards == null) return chances;

        List<String> keys = new ArrayList<>(rewards.getKeys(false));
        keys.sort(Comparator.comparingInt(this::extractNumber));

        for (String key : keys) {
            chances.add(rewards.getDouble(key + ".chance", 100.0));
        }

        return chances;
    }

    /**
     * Keeps only digits, so "reward_12" gives 12; a key with no digits or too many to fit an int
     * gives 0.
     */
    private int extractNumber(String str) {
        try {
            return Integer.parseInt(str.replaceAll("\\D+", ""));
        } catch (Exception ignored) {
            return 0;
        }
    }

    private ConfigurationSection getSection(ConfigurationSection parent, String path) {
        return parent != null ? parent.getConfigurationSection(path) : null;
    }

    /**
     * A configured texture takes priority over the material; an unknown material name, matched
     * case-insensitively, falls back to the default. With no section at all, only the default
     * material and name are used, with no lore.
     */
    private ItemStack createConfiguredItem(Player p, Drop drop, ConfigurationSection section, Material defMat, String defName) {
        if (section == null) return createFallbackItem(defMat, plugin.color(applyPlaceholders(p, drop, defName)));

        String texture = section.getString("texture", "");
        Material mat = Material.matchMaterial(section.getString("material", defMat.name()).toUpperCase());

        ItemStack item;
        if (texture != null && !texture.isEmpty()) {
            item = getCustomHead(texture);
        } else {
            item = new ItemStack(mat != null ? mat : defMat);
        }

        // Clamped to the stack range, so 100 becomes 64 and 0 or a negative becomes 1.
        int amount = Math.max(1, Math.min(64, section.getInt("amount", 1)));
        item.setAmount(amount);

        ItemMeta meta = item.getItemMeta();
        if (meta != null) {
            String name = section.getString("name", defName);
            meta.setDisplayName(plugin.color(applyPlaceholders(p, drop, name)));

            List<String> lore = new ArrayList<>();
            for (String line : section.getStringList("lore")) {
                lore.add(plugin.color(applyPlaceholders(p, drop, line)));
            }
            // Lore is always replaced, with an empty list when none is configured.
            meta.setLore(lore);
            item.setItemMeta(meta);
        }

        return item;
    }

    /**
     * Null text becomes an empty string. The plugin's own tokens are replaced first, so
     * PlaceholderAPI only sees what is left; any error from it is swallowed and the internally
     * replaced text is returned.
     */
    private String applyPlaceholders(Player p, Drop drop, String text) {
        if (text == null) return "";

        String result = text
                .replace("%id%", drop.getId())
                .replace("%drop%", drop.getId())
                .replace("%events_today%", String.valueOf(drop.getEventsToday()))
                .replace("%max_daily_events%", String.valueOf(drop.getMaxDailyEvents()))
                .replace("%remaining_daily_events%", String.valueOf(drop.getRemainingDailyEvents()))
                .replace("%current_hits%", String.valueOf(drop.getCurrentHits()))
                .replace("%required_hits%", String.valueOf(drop.getRequiredHits()))
                .replace("%time%", String.valueOf(drop.getCooldown()));

        if (Bukkit.getPluginManager().getPlugin("PlaceholderAPI") != null) {
            try {
                return PlaceholderAPI.setPlaceholders(p, result);
            } catch (Throwable ignored) {
            }
        }

        return result;
    }

    private String getLang(String path, String fallback) {
        String value = plugin.getLangRaw(path);
        // A value that is empty or contains "Missing key" is treated as absent.
        if (value == null || value.isEmpty() || value.contains("Missing key")) return fallback;
        return value;
    }

    private ItemStack createFallbackItem(Material mat, String name, String... lore) {
        ItemStack item = new ItemStack(mat);
        ItemMeta meta = item.getItemMeta();
        if (meta != null) {
            meta.setDisplayName(name);
            if (lore.length > 0) meta.setLore(Arrays.asList(lore));
            item.setItemMeta(meta);
        }
        return item;
    }

    /**
     * The skin is set on a profile with a random UUID; if building the URL or applying the profile
     * fails, a plain player head is returned.
     */
    private ItemStack getCustomHead(String value) {
        ItemStack skull = new ItemStack(Material.PLAYER_HEAD);

        if (value == null || value.isEmpty()) return skull;

        try {
            SkullMeta meta = (SkullMeta) skull.getItemMeta();
            PlayerProfile profile = Bukkit.createPlayerProfile(UUID.randomUUID());
            PlayerTextures textures = profile.getTextures();
            textures.setSkin(new URL(resolveTextureUrl(value)));
            profile.setTextures(textures);
            meta.setOwnerProfile(profile);
            skull.setItemMeta(meta);
        } catch (Exception ignored) {
            skull.setType(Material.PLAYER_HEAD);
        }

        return skull;
    }

    /**
     * Accepts three forms: a full http or https URL as is, a Base64 JSON blob whose "url" field is
     * extracted, or otherwise a bare texture id appended to the texture server path.
     */
    private String resolveTextureUrl(String value) {
        if (value.startsWith("http://") || value.startsWith("https://")) return value;

        String decoded = tryDecodeBase64Texture(value);
        if (decoded != null) return decoded;

        return "https://textures.minecraft.net/texture/" + value;
    }

    /**
     * Returns null when the value is not valid Base64 or the decoded text has no "url" string
     * field, which sends the caller to the bare-id form.
     */
    private String tryDecodeBase64Texture(String value) {
        try {
            String decoded = new String(Base64.getDecoder().decode(value), StandardCharsets.UTF_8);
            Matcher matcher = Pattern.compile("\"url\"\\s*:\\s*\"([^\"]+)\"").matcher(decoded);
            if (!matcher.find()) return null;
            return matcher.group(1);
        } catch (Exception ignored) {
            return null;
        }
    }

    /**
     * Marks an inventory as an editor view and carries the drop and page it shows, which both
     * handlers read back. getInventory builds a new empty nine-slot inventory on each call; the
     * handlers here never call it.
     */
    public static class DropEditorHolder implements InventoryHolder {
        private final Drop drop;
        private final int page;

        public DropEditorHolder(Drop drop, int page) {
            this.drop = drop;
            this.page = page;
        }

        public Drop getDrop() {
            return drop;
        }

        public int getPage() {
            return page;
        }

        @Override
        public @NotNull Inventory getInventory() {
            return Bukkit.createInventory(null, 9);
        }
    }
}
