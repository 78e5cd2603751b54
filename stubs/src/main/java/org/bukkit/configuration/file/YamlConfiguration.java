// Stand-in for the server API (stubs/): only the members that the plugin and the stand-in server call.
package org.bukkit.configuration.file;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.Reader;
import java.nio.file.NoSuchFileException;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.bukkit.configuration.MemorySection;
import org.bukkit.inventory.ItemStack;
import org.yaml.snakeyaml.DumperOptions;
import org.yaml.snakeyaml.Yaml;

/**
 * YAML through SnakeYAML. Nested maps become sections, and an ItemStack is written as a map
 * marked "==: org.bukkit.inventory.ItemStack" that reads back as an ItemStack.
 */
public class YamlConfiguration extends FileConfiguration {
    private static final String TYPE_KEY = "==";

    public static YamlConfiguration loadConfiguration(File file) {
        YamlConfiguration config = new YamlConfiguration();
        try {
            config.load(file);
        } catch (FileNotFoundException | NoSuchFileException ignored) {
        } catch (Exception e) {
            // Reports to standard error, not to the server logger as Bukkit does.
            System.err.println("Cannot load " + file + ": " + e);
        }
        return config;
    }

    public static YamlConfiguration loadConfiguration(Reader reader) {
        YamlConfiguration config = new YamlConfiguration();
        try {
            config.load(reader);
        } catch (Exception e) {
            System.err.println("Cannot load configuration from stream: " + e);
        }
        return config;
    }

    @Override
    public String saveToString() {
        if (map.isEmpty()) return "";
        DumperOptions options = new DumperOptions();
        options.setDefaultFlowStyle(DumperOptions.FlowStyle.BLOCK);
        options.setIndent(2);
        options.setWidth(4096);
        return new Yaml(options).dump(toPlain(this));
    }

    @Override
    public void loadFromString(String contents) {
        map.clear();
        // A top level that is not a map leaves this empty, unlike Bukkit, which throws
        // InvalidConfigurationException; a syntax error escapes as SnakeYAML's own exception.
        if (new Yaml().load(contents) instanceof Map<?, ?> root) fill(this, root);
    }

    private static void fill(MemorySection section, Map<?, ?> values) {
        values.forEach((key, value) -> section.set(String.valueOf(key), fromPlain(value)));
    }

    private static Object fromPlain(Object value) {
        if (value instanceof Map<?, ?> values) {
            Map<String, Object> args = new LinkedHashMap<>();
            values.forEach((key, inner) -> args.put(String.valueOf(key), inner));
            // Only ItemStack is rebuilt; a map naming another class under == stays a section,
            // where Bukkit deserializes any registered serializable class.
            if (ItemStack.class.getName().equals(args.get(TYPE_KEY))) return ItemStack.deserialize(args);
            MemorySection section = new MemorySection();
            fill(section, values);
            return section;
        }
        if (value instanceof List<?> list) {
            List<Object> converted = new ArrayList<>();
            list.forEach(inner -> converted.add(fromPlain(inner)));
            return converted;
        }
        return value;
    }

    private static Object toPlain(Object value) {
        if (value instanceof MemorySection section) {
            Map<String, Object> values = new LinkedHashMap<>();
            section.getKeys(false).forEach(key -> values.put(key, toPlain(section.get(key))));
            return values;
        }
        if (value instanceof ItemStack item) {
            Map<String, Object> values = new LinkedHashMap<>();
            values.put(TYPE_KEY, ItemStack.class.getName());
            values.putAll(item.serialize());
            return values;
        }
        if (value instanceof List<?> list) {
            return list.stream().map(YamlConfiguration::toPlain).toList();
        }
        return value;
    }
}
