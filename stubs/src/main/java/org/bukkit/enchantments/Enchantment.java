// Stand-in for the server API (stubs/): only the members that the plugin and the stand-in server call.
package org.bukkit.enchantments;

public abstract class Enchantment {
    public static final Enchantment DURABILITY = new Enchantment("unbreaking") { };

    private final String key;

    protected Enchantment(String key) {
        this.key = key;
    }

    @Override
    public String toString() { return key; }
}
