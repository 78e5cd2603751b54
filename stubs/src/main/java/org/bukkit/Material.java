// Stand-in for the server API (stubs/): only the members that the plugin and the stand-in server call.
package org.bukkit;

import java.util.Locale;

/** The materials that the plugin, its resources and the stand-in's console lines name. */
public enum Material {
    AIR, STONE, DIRT, GRASS_BLOCK, OAK_PLANKS, PINK_WOOL, WHITE_WOOL, GLASS, CHEST, DISPENSER, DROPPER, HOPPER,
    BARRIER, ARROW, CLOCK, NETHER_STAR, PLAYER_HEAD, FIREWORK_STAR, FIREWORK_ROCKET, TNT, POPPY, CAKE,
    GRAY_STAINED_GLASS_PANE, BLACK_STAINED_GLASS_PANE, DIAMOND, EMERALD, GOLD_INGOT, IRON_INGOT, SUGAR, COOKIE;

    /** Matches a name in any case, with or without the minecraft: namespace; null when none fits. */
    public static Material matchMaterial(String name) {
        String filtered = name.toUpperCase(Locale.ROOT).replaceFirst("^MINECRAFT:", "").replaceAll("\\s+", "_");
        try {
            return valueOf(filtered);
        } catch (IllegalArgumentException e) {
            return null;
        }
    }
}
