// Stand-in for the server API (stubs/): only the members that the plugin and the stand-in server call.
package org.bukkit.configuration;

import java.util.List;
import java.util.Set;

import org.bukkit.inventory.ItemStack;

/** Values under dotted paths ("a.b.c"), where each inner name is a nested section. */
public interface ConfigurationSection {
    Set<String> getKeys(boolean deep);

    boolean contains(String path);

    Object get(String path);

    void set(String path, Object value);

    ConfigurationSection createSection(String path);

    ConfigurationSection getConfigurationSection(String path);

    String getString(String path);

    String getString(String path, String def);

    int getInt(String path);

    int getInt(String path, int def);

    double getDouble(String path);

    double getDouble(String path, double def);

    boolean getBoolean(String path, boolean def);

    boolean isList(String path);

    List<?> getList(String path);

    List<String> getStringList(String path);

    ItemStack getItemStack(String path);
}
