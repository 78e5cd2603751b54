/*
 * Keeps the loaded drops in memory, keyed by a lowercase, trimmed id, with each drop backed by a
 * YAML file in the plugin's "locations" folder. loadDrops destroys and clears the current drops,
 * then for each .yml file fills in missing keys with defaults (saving only when something was
 * added) before building its Drop. createDrop does the same for a single id and creates the file
 * if it is absent. getDrop and deleteDrop normalise ids the same way, so lookups ignore case and
 * surrounding spaces. isDropLocation compares a block position and world name against every drop.
 */
package com.ralbeno.ssugardrop.managers;

import com.ralbeno.ssugardrop.Main;
import com.ralbeno.ssugardrop.models.Drop;

import java.io.File;
import java.io.IOException;
import java.util.Arrays;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.bukkit.Bukkit;
import org.bukkit.Location;
import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.configuration.file.YamlConfiguration;

public class DropManager {

    private final Main plugin;
    /**
     * getDrops returns this live map, so changes made by callers affect every lookup here.
     */
    private final Map<String, Drop> drops = new ConcurrentHashMap<>();
    private final File folder;

    public DropManager(Main plugin) {
        this.plugin = plugin;
        this.folder = new File(plugin.getDataFolder(), "locations");
        if (!folder.exists()) folder.mkdirs();
    }

    public Map<String, Drop> getDrops() { return drops; }

    public void saveAll() {
        for (Drop drop : drops.values()) {
            drop.save();
        }
    }

    /**
     * Nothing is saved here; any state worth keeping must be written with saveAll before this
     * runs.
     */
    public void cleanupAll() {
        for (Drop drop : drops.values()) {
            drop.destroy();
        }
        drops.clear();
    }

    public void loadDrops() {
        // Clearing first makes a reload replace the existing drops rather than merge with them,
        // and old drops are destroyed before new ones are built from the same files.
        cleanupAll();

        File[] files = folder.listFiles((dir, name) -> name.endsWith(".yml"));
        // listFiles returns null if the folder is missing or unreadable; the map then stays empty.
        if (files == null) return;

        for (File file : files) {
            // "Spawn.yml" becomes "spawn". Two files whose names differ only in case map to the
            // same id, and the one listed later overwrites the earlier one.
            String id = file.getName().replace(".yml", "").toLowerCase().trim();

            // ACTUALIZACIÓN AUTOMÁTICA DEL ARCHIVO
            ensureDefaultValues(file, id);

            // By this point the defaults are already on disk, so the file handed to Drop contains
            // every default key.
            Drop drop = new Drop(id, file);
            drops.put(id, drop);
        }
        plugin.getLogger().info("Loaded " + drops.size() + " drops successfully.");
    }

    /**
     * The file is rewritten only when a key was added. If saving fails, only a warning is logged,
     * and the Drop is still built from the file as it was.
     */
    private void ensureDefaultValues(File file, String id) {
        FileConfiguration config = YamlConfiguration.loadConfiguration(file);
        boolean changed = applyDefaultValues(config, id);
        if (changed) {
            try {
                config.save(file);
            } catch (IOException e) {
                plugin.getLogger().warning("Could not save defaults for drop file: " + file.getName());
            }
        }
    }

    /**
     * Returns true if any key was added. Only the presence of a key is checked, so existing values
     * are kept even if they have an unexpected type.
     */
    private boolean applyDefaultValues(FileConfiguration config, String id) {
        boolean changed = false;

        changed |= setDefault(config, "config.enabled", true);
        changed |= setDefault(config, "config.display_name", id);
        changed |= setDefault(config, "config.interval_minutes", 60);
        changed |= setDefault(config, "config.max_daily_events", 2);
        changed |= setDefault(config, "config.needed_players", 10);
        changed |= setDefault(config, "config.required_hits", 15);
        changed |= setDefault(config, "config.type_effect", "explosion_default");
        changed |= setDefault(config, "config.broadcast_message", "");

        changed |= setDefault(config, "config.pinata.material", "PINK_WOOL");
        changed |= setDefault(config, "config.pinata.scale", 1.0);
        changed |= setDefault(config, "config.pinata.hitbox_width", 1.25);
        changed |= setDefault(config, "config.pinata.hitbox_height", 1.25);

        changed |= setDefault(config, "config.animation.spin_speed", 0.095);
        changed |= setDefault(config, "config.animation.bob_speed", 0.115);
        changed |= setDefault(config, "config.animation.bob_height", 0.28);
        changed |= setDefault(config, "config.animation.swing_radius", 0.13);
        changed |= setDefault(config, "config.animation.wobble", 0.22);
        changed |= setDefault(config, "config.animation.scale_pulse", 0.035);

        changed |= setDefault(config, "config.launch_settings.float_height", 3.0);
        changed |= setDefault(config, "config.launch_settings.final_rise_height", 4.0);
        changed |= setDefault(config, "config.launch_settings.final_rise_ticks", 20);
        changed |= setDefault(config, "config.launch_settings.spread_radius", 3.0);
        changed |= setDefault(config, "config.launch_settings.amount_to_drop", 20);

        changed |= setDefault(config, "hologram.enabled", true);
        changed |= setDefault(config, "hologram.hide_during_event", true);
        changed |= setDefault(config, "hologram.y_offset", 1.2);
        // Unlike the other keys, the lines are also replaced when the key exists but holds an
        // empty list. Placeholders embed the id; for example, id "spawn" yields
        // %ssugardrop_name_spawn%.
        if (!config.contains("hologram.lines") || config.getStringList("hologram.lines").isEmpty()) {
            config.set("hologram.lines", Arrays.asList(
                    "&8\u25ac\u25ac\u25ac\u25ac\u25ac\u25ac\u25ac\u25ac\u25ac\u25ac\u25ac\u25ac\u25ac\u25ac\u25ac\u25ac\u25ac\u25ac\u25ac\u25ac\u25ac",
                    "&d&l\u2727 %ssugardrop_name_" + id + "% &d&l\u2727",
                    "&7ID: &f%ssugardrop_id_" + id + "%",
                    "&fStatus: &d%ssugardrop_status_" + id + "%",
                    "&fTime: &b%ssugardrop_time_" + id + "%",
                    "&fOnline players: &a%ssugardrop_players_total%",
                    "&fPlayers needed: &c%ssugardrop_players_needed_" + id + "%",
                    "&fHits: &d%ssugardrop_current_hits_" + id + "%&7/&d%ssugardrop_required_hits_" + id + "%",
                    "&fRemaining hits: &e%ssugardrop_remaining_hits_" + id + "%",
                    "&fDaily events: &b%ssugardrop_events_today_" + id + "%&7/&b%ssugardrop_max_daily_events_" + id + "%",
                    "&fRemaining events: &a%ssugardrop_remaining_daily_events_" + id + "%",
                    "&fRewards to drop: &6%ssugardrop_rewards_amount_" + id + "%",
                    "&fReward radius: &e%ssugardrop_spread_radius_" + id + "%",
                    "&fStart height: &b%ssugardrop_float_height_" + id + "%",
                    "&fFinal height: &b%ssugardrop_final_rise_height_" + id + "%",
                    "&8\u25ac\u25ac\u25ac\u25ac\u25ac\u25ac\u25ac\u25ac\u25ac\u25ac\u25ac\u25ac\u25ac\u25ac\u25ac\u25ac\u25ac\u25ac\u25ac\u25ac\u25ac"
            ));
            changed = true;
        }

        // The default world is the first loaded world's name, or "world" if no world is loaded
        // yet.
        changed |= setDefault(config, "location.world", Bukkit.getWorlds().isEmpty() ? "world" : Bukkit.getWorlds().get(0).getName());
        changed |= setDefault(config, "location.x", 0);
        changed |= setDefault(config, "location.y", 64);
        changed |= setDefault(config, "location.z", 0);

        if (!config.contains("rewards")) {
            config.createSection("rewards");
            changed = true;
        }

        return changed;
    }

    private boolean setDefault(FileConfiguration config, String path, Object value) {
        if (!config.contains(path)) {
            config.set(path, value);
            return true;
        }
        return false;
    }

    /**
     * A new file gets the defaults, then display_name is overwritten with the raw name. For
     * example, "Spawn " gives id "spawn" and display name "Spawn ". An existing file only has
     * missing keys filled in. In both cases, put replaces any map entry with the same id.
     */
    public Drop createDrop(String name) {
        String id = name.toLowerCase().trim();
        File file = new File(folder, id + ".yml");

        if (!file.exists()) {
            try {
                // Returns null if the file appeared between the exists check and this call; any
                // other failure also returns null.
                if (!file.createNewFile()) return null;

                FileConfiguration config = YamlConfiguration.loadConfiguration(file);
                applyDefaultValues(config, id);
                config.set("config.display_name", name);

                config.save(file);
            } catch (Exception e) {
                plugin.getLogger().warning("Could not create drop file: " + id);
                return null;
            }
        } else {
            ensureDefaultValues(file, id);
        }

        Drop newDrop = new Drop(id, file);
        drops.put(id, newDrop);
        return newDrop;
    }

    public Drop getDrop(String id) {
        if (id == null) return null;
        return drops.get(id.toLowerCase().trim());
    }

    /**
     * The test is by world name and block coordinates. getBlockX floors, so x=10.2 and x=10.9 both
     * match block 10, and x=-0.5 maps to block -1.
     */
    public boolean isDropLocation(Location loc) {
        if (loc == null || loc.getWorld() == null) return false;
        return drops.values().stream().anyMatch(drop -> {
            Location dropLoc = drop.getLocation();
            if (dropLoc == null || dropLoc.getWorld() == null) return false;
            return loc.getWorld().getName().equals(dropLoc.getWorld().getName()) &&
                    loc.getBlockX() == dropLoc.getBlockX() &&
                    loc.getBlockY() == dropLoc.getBlockY() &&
                    loc.getBlockZ() == dropLoc.getBlockZ();
        });
    }

    /**
     * The drop is removed and destroyed before its file is deleted. The result reflects only the
     * file deletion, so it is false when no file exists, even if a drop was removed.
     */
    public boolean deleteDrop(String name) {
        String id = name.toLowerCase().trim();
        Drop drop = drops.remove(id);
        if (drop != null) drop.destroy();
        File file = new File(folder, id + ".yml");
        return file.delete();
    }
}
