// Stand-in for PlaceholderAPI (stubs/): a small working replacement with only what the plugin calls.
package me.clip.placeholderapi;

import org.bukkit.plugin.java.JavaPlugin;

/** The plugin named PlaceholderAPI that the stand-in server reports as loaded. */
public final class PlaceholderAPIPlugin extends JavaPlugin {
    public static final String DESCRIPTION = "name: PlaceholderAPI\nversion: 2.11.5\nmain: " + PlaceholderAPIPlugin.class.getName();

    @Override
    public void onDisable() {
        PlaceholderAPI.EXPANSIONS.clear();
    }
}
