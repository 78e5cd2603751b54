// Stand-in for the server API (stubs/): only the members that the plugin and the stand-in server call.
package org.bukkit;

public enum Particle {
    EXPLOSION_LARGE, EXPLOSION_NORMAL, FIREWORKS_SPARK, HEART, FLAME, TOTEM, VILLAGER_HAPPY, CLOUD
}
