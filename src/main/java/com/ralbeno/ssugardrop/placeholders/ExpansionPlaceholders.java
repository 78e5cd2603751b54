/*
 * Turns PlaceholderAPI requests under the "ssugardrop" identifier into text about drops held by
 * the plugin's drop manager. A request is either the global "players_total" or an action name, an
 * underscore and a drop id. parse matches the lowercased text against ACTIONS by prefix, and
 * onRequest looks up the drop and switches on the action. Numbers are printed directly or through
 * formatTime and formatDouble, while status and not-found texts come from language keys via
 * getLangNoPrefix, with built-in colored defaults.
 */
package com.ralbeno.ssugardrop.placeholders;

import com.ralbeno.ssugardrop.Main;
import com.ralbeno.ssugardrop.models.Drop;

import java.util.Arrays;
import java.util.List;
import java.util.Locale;

import me.clip.placeholderapi.expansion.PlaceholderExpansion;

import org.bukkit.Bukkit;
import org.bukkit.OfflinePlayer;
import org.jetbrains.annotations.NotNull;

public class ExpansionPlaceholders extends PlaceholderExpansion {

    private final Main plugin;

    public ExpansionPlaceholders(Main plugin) {
        this.plugin = plugin;
    }

    /**
     * Everything after a matched action and its underscore becomes the drop id, so ids may contain
     * underscores: "current_hits_gold_rain" gives action current_hits and id gold_rain. Each entry
     * needs a matching case in onRequest.
     */
    private static final List<String> ACTIONS = Arrays.asList(
            "remaining_daily_events",
            "max_daily_events",
            "interval_minutes",
            "players_needed",
            "current_hits",
            "required_hits",
            "remaining_hits",
            "rewards_amount",
            "spread_radius",
            "float_height",
            "final_rise_height",
            "events_today",
            "daily_events",
            "enabled",
            "status",
            "time",
            "name",
            "id"
    );

    @Override
    public @NotNull String getIdentifier() {
        return "ssugardrop";
    }

    @Override
    public @NotNull String getAuthor() {
        return "ExampleAuthor";
    }

    @Override
    public @NotNull String getVersion() {
        return plugin.getDescription().getVersion();
    }

    @Override
    public boolean persist() {
        // Returning true keeps the expansion registered when PlaceholderAPI reloads.
        return true;
    }

    @Override
    public String onRequest(OfflinePlayer player, @NotNull String params) {

        // Returns empty text while the plugin or its drop manager is unavailable.
        if (plugin == null || plugin.getDropManager() == null) {
            return "";
        }

        // Placeholder global
        if (params.equalsIgnoreCase("players_total")) {
            // Counts online players without using the requesting player, which may be null.
            return String.valueOf(Bukkit.getOnlinePlayers().size());
        }

        // Null means no known action prefix matched or the id part was empty.
        ParsedPlaceholder parsed = parse(params);
        if (parsed == null) return "";

        // The id arrives lowercased from parse, so drops are looked up by their lowercase id.
        Drop drop = plugin.getDropManager().getDrop(parsed.dropId);
        if (drop == null) {
            return getLangNoPrefix("drop_not_found", "&cID_NOT_FOUND");
        }

        switch (parsed.action) {

            case "time":
                // Cooldown is treated as seconds and shown as mm:ss or hh:mm:ss.
                return formatTime(drop.getCooldown());

            case "players_needed":
                return String.valueOf(drop.getPlayersNeededRemaining());

            case "current_hits":
                return String.valueOf(drop.getCurrentHits());

            case "required_hits":
                return String.valueOf(drop.getRequiredHits());

            case "remaining_hits":
                return String.valueOf(drop.getRemainingHits());

            case "status":
                return getStatus(drop);

            case "name":
                // Falls back to the drop id when the drop's config has no config.display_name.
                return plugin.color(drop.getConfig().getString("config.display_name", drop.getId()));

            case "id":
                return drop.getId();

            case "max_daily_events":
                return String.valueOf(drop.getMaxDailyEvents());

            case "events_today":
            case "daily_events":
                return String.valueOf(drop.getEventsToday());

            case "remaining_daily_events":
                return String.valueOf(drop.getRemainingDailyEvents());

            case "interval_minutes":
                return String.valueOf(drop.getIntervalMinutes());

            case "rewards_amount":
                return String.valueOf(drop.getAmountToDrop());

            case "spread_radius":
                return formatDouble(drop.getSpreadRadius());

            case "float_height":
                return formatDouble(drop.getFloatHeight());

            case "final_rise_height":
                return formatDouble(drop.getFinalRiseHeight());

            case "enabled":
                return String.valueOf(drop.isEnabled());

            // Only reached if ACTIONS gains an entry with no case here.
            default:
                return "";
        }
    }

    /* ======================== HELPERS ======================== */

    private static class ParsedPlaceholder {
        private final String action;
        private final String dropId;

        private ParsedPlaceholder(String action, String dropId) {
            this.action = action;
            this.dropId = dropId;
        }
    }

    /**
     * The text is lowercased and trimmed before matching, so "Time_Spawn " gives action time and
     * id spawn, while "time_ " trims to "time_" and returns null for its empty id.
     */
    private ParsedPlaceholder parse(String params) {
        String lower = params.toLowerCase().trim();

        for (String action : ACTIONS) {
            String prefix = action + "_";

            if (lower.startsWith(prefix)) {
                String dropId = lower.substring(prefix.length()).trim();

                if (dropId.isEmpty()) return null;

                return new ParsedPlaceholder(action, dropId);
            }
        }

        return null;
    }

    /**
     * Checks run in a fixed order: disabled, then falling, then the daily cap, then players still
     * needed, then cooldown. A negative daily maximum skips the cap check, and a drop that passes
     * every check reads as waiting.
     */
    private String getStatus(Drop drop) {

        if (!drop.isEnabled()) {
            return getLangNoPrefix("status_disabled", "&cDisabled");
        }

        if (drop.isFalling()) {
            return getLangNoPrefix("status_active", "&aACTIVE!");
        }

        if (drop.getMaxDailyEvents() >= 0
                && drop.getRemainingDailyEvents() <= 0) {
            return getLangNoPrefix("status_cooldown", "&cOn Cooldown");
        }

        if (drop.getPlayersNeededRemaining() > 0) {
            return getLangNoPrefix("status_waiting", "&eWaiting...");
        }

        if (drop.getCooldown() > 0) {
            return getLangNoPrefix("status_cooldown", "&cOn Cooldown");
        }

        return getLangNoPrefix("status_waiting", "&eWaiting...");
    }

    private String formatTime(int totalSeconds) {

        // Zero or negative input prints "00:00" rather than negative parts.
        if (totalSeconds <= 0) return "00:00";

        // For 3725 seconds this gives 1 hour, 2 minutes and 5 seconds, so "01:02:05"; 125 seconds
        // has no hours and prints "02:05".
        int hours = totalSeconds / 3600;
        int minutes = (totalSeconds % 3600) / 60;
        int seconds = totalSeconds % 60;

        if (hours > 0) {
            return String.format("%02d:%02d:%02d", hours, minutes, seconds);
        } else {
            return String.format("%02d:%02d", minutes, seconds);
        }
    }

    private String formatDouble(double value) {
        // Whole values print without decimals, so 3.0 gives "3". Others get two places with a dot
        // from Locale.US, so 2.5 gives "2.50".
        if (value == (long) value) {
            return String.valueOf((long) value);
        }
        return String.format(Locale.US, "%.2f", value);
    }

    private String getLangNoPrefix(String path, String def) {
        // A null, empty or "Missing key" value counts as absent and uses def instead; either text
        // is passed through plugin.color.
        String value = plugin.getLangRaw(path);
        return (value == null || value.isEmpty() || value.contains("Missing key"))
                ? plugin.color(def)
                : plugin.color(value);
    }
}
