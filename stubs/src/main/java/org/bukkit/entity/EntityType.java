// Stand-in for the server API (stubs/): only the members that the plugin and the stand-in server call.
package org.bukkit.entity;

public enum EntityType {
    ARMOR_STAND, BLOCK_DISPLAY, TEXT_DISPLAY, INTERACTION, DROPPED_ITEM, PLAYER
}
