// Stand-in for the server API (stubs/): only the members that the plugin and the stand-in server call.
package org.bukkit.persistence;

/** How a value of type C is stored as the primitive type P. */
public interface PersistentDataType<P, C> {
    PersistentDataType<String, String> STRING = () -> String.class;

    Class<C> getComplexType();
}
