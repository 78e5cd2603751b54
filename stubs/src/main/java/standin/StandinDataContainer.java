// Stand-in server (stubs/): a plain replacement for the Minecraft server, enough to load and drive the plugin.
package standin;

import java.util.LinkedHashMap;
import java.util.Map;

import org.bukkit.NamespacedKey;
import org.bukkit.persistence.PersistentDataContainer;
import org.bukkit.persistence.PersistentDataType;

public class StandinDataContainer implements PersistentDataContainer {
    private final Map<NamespacedKey, Object> values = new LinkedHashMap<>();

    public StandinDataContainer() {
    }

    public StandinDataContainer(StandinDataContainer other) {
        values.putAll(other.values);
    }

    @Override
    public <P, C> void set(NamespacedKey key, PersistentDataType<P, C> type, C value) {
        // No null check here, unlike Bukkit.
        values.put(key, value);
    }

    @Override
    public <P, C> boolean has(NamespacedKey key, PersistentDataType<P, C> type) {
        return get(key, type) != null;
    }

    @Override
    public <P, C> C get(NamespacedKey key, PersistentDataType<P, C> type) {
        Object value = values.get(key);
        // A value of another type gives null here; Bukkit throws IllegalArgumentException instead.
        return type.getComplexType().isInstance(value) ? type.getComplexType().cast(value) : null;
    }

    public boolean isEmpty() {
        return values.isEmpty();
    }

    @Override
    public String toString() {
        return values.toString();
    }
}
