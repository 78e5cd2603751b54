// Stand-in for PlaceholderAPI (stubs/): a small working replacement with only what the plugin calls.
package me.clip.placeholderapi.expansion;

import me.clip.placeholderapi.PlaceholderAPI;

import org.bukkit.OfflinePlayer;

/** Answers the placeholders %<identifier>_<params>% of one identifier. */
public abstract class PlaceholderExpansion {
    public abstract String getIdentifier();

    public abstract String getAuthor();

    public abstract String getVersion();

    /** Whether the expansion stays registered when PlaceholderAPI reloads. */
    public boolean persist() {
        return false;
    }

    /** The value for params, or null to leave the placeholder as written. */
    public String onRequest(OfflinePlayer player, String params) {
        return null;
    }

    public boolean register() {
        return PlaceholderAPI.registerExpansion(this);
    }
}
