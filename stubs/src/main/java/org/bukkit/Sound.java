// Stand-in for the server API (stubs/): only the members that the plugin and the stand-in server call.
package org.bukkit;

public enum Sound {
    BLOCK_WOOD_HIT, ENTITY_GENERIC_EXPLODE, UI_BUTTON_CLICK, ENTITY_EXPERIENCE_ORB_PICKUP,
    ENTITY_FIREWORK_ROCKET_BLAST, ENTITY_PLAYER_LEVELUP, ITEM_TOTEM_USE
}
