// Stand-in for the server API (stubs/): only the members that the plugin and the stand-in server call.
package org.bukkit.plugin;

import java.io.IOException;
import java.io.Reader;
import java.util.Set;

import org.bukkit.configuration.ConfigurationSection;
import org.bukkit.configuration.file.YamlConfiguration;

/** What a plugin's plugin.yml declares. */
public final class PluginDescriptionFile {
    private final String name;
    private final String version;
    private final String main;
    private final Set<String> commands;

    public PluginDescriptionFile(Reader reader) throws IOException {
        YamlConfiguration yml = new YamlConfiguration();
        yml.load(reader);
        name = yml.getString("name");
        version = yml.getString("version");
        main = yml.getString("main");
        ConfigurationSection section = yml.getConfigurationSection("commands");
        commands = section != null ? section.getKeys(false) : Set.of();
    }

    public String getName() { return name; }

    public String getVersion() { return version; }

    public String getMain() { return main; }

    public Set<String> getCommands() { return commands; }
}
