// Stand-in for the server API (stubs/): only the members that the plugin and the stand-in server call.
package org.bukkit.persistence;

import org.bukkit.NamespacedKey;

/** Values kept on an entity or item under namespaced keys. */
public interface PersistentDataContainer {
    <P, C> void set(NamespacedKey key, PersistentDataType<P, C> type, C value);

    <P, C> boolean has(NamespacedKey key, PersistentDataType<P, C> type);

    <P, C> C get(NamespacedKey key, PersistentDataType<P, C> type);
}
