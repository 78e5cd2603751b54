// Stand-in for the server API (stubs/): only the members that the plugin and the stand-in server call.
package org.bukkit.configuration;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.bukkit.inventory.ItemStack;

/** A section kept in memory, its keys in insertion order; setting null removes a path. */
public class MemorySection implements ConfigurationSection {
    protected final Map<String, Object> map = new LinkedHashMap<>();

    @Override
    public Set<String> getKeys(boolean deep) {
        Set<String> keys = new LinkedHashSet<>();
        map.forEach((key, value) -> {
            keys.add(key);
            if (deep && value instanceof MemorySection section) {
                section.getKeys(true).forEach(inner -> keys.add(key + "." + inner));
            }
        });
        return keys;
    }

    @Override
    public boolean contains(String path) {
        return get(path) != null;
    }

    @Override
    public Object get(String path) {
        // An empty path gives null here, unlike Bukkit, which returns this section; the separator
        // is always '.', where Bukkit takes it from the root's options.
        int dot = path.indexOf('.');
        if (dot < 0) return map.get(path);
        return map.get(path.substring(0, dot)) instanceof MemorySection section ? section.get(path.substring(dot + 1)) : null;
    }

    @Override
    public void set(String path, Object value) {
        // An empty path stores the value under the key "", unlike Bukkit, which throws
        // IllegalArgumentException.
        int dot = path.indexOf('.');
        if (dot < 0) {
            if (value == null) map.remove(path);
            else map.put(path, value);
            return;
        }
        Object child = map.get(path.substring(0, dot));
        if (!(child instanceof MemorySection)) {
            if (value == null) return;
            child = new MemorySection();
            map.put(path.substring(0, dot), child);
        }
        ((MemorySection) child).set(path.substring(dot + 1), value);
    }

    @Override
    public ConfigurationSection createSection(String path) {
        MemorySection section = new MemorySection();
        set(path, section);
        return section;
    }

    @Override
    public ConfigurationSection getConfigurationSection(String path) {
        return get(path) instanceof ConfigurationSection section ? section : null;
    }

    @Override
    public String getString(String path) {
        return getString(path, null);
    }

    @Override
    public String getString(String path, String def) {
        Object value = get(path);
        return value != null ? value.toString() : def;
    }

    @Override
    public int getInt(String path) {
        return getInt(path, 0);
    }

    @Override
    public int getInt(String path, int def) {
        return get(path) instanceof Number number ? number.intValue() : def;
    }

    @Override
    public double getDouble(String path) {
        return getDouble(path, 0);
    }

    @Override
    public double getDouble(String path, double def) {
        return get(path) instanceof Number number ? number.doubleValue() : def;
    }

    @Override
    public boolean getBoolean(String path, boolean def) {
        return get(path) instanceof Boolean bool ? bool : def;
    }

    @Override
    public boolean isList(String path) {
        return get(path) instanceof List;
    }

    @Override
    public List<?> getList(String path) {
        return get(path) instanceof List<?> list ? list : null;
    }

    /** The list's strings, numbers and booleans as text; empty when the path holds no list. */
    @Override
    public List<String> getStringList(String path) {
        List<String> result = new ArrayList<>();
        List<?> list = getList(path);
        if (list == null) return result;
        for (Object value : list) {
            // Character values are dropped here, while Bukkit also turns them into text.
            if (value instanceof String || value instanceof Number || value instanceof Boolean) result.add(String.valueOf(value));
        }
        return result;
    }

    @Override
    public ItemStack getItemStack(String path) {
        return get(path) instanceof ItemStack item ? item : null;
    }
}
