// Stand-in for the server API (stubs/): only the members that the plugin and the stand-in server call.
package org.bukkit.plugin;

import java.io.File;
import java.util.logging.Logger;

public interface Plugin {
    String getName();

    File getDataFolder();

    PluginDescriptionFile getDescription();

    Logger getLogger();

    void onEnable();

    void onDisable();
}
