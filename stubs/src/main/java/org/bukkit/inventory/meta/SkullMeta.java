// Stand-in for the server API (stubs/): only the members that the plugin and the stand-in server call.
package org.bukkit.inventory.meta;

import org.bukkit.profile.PlayerProfile;

public interface SkullMeta extends ItemMeta {
    PlayerProfile getOwnerProfile();

    void setOwnerProfile(PlayerProfile profile);
}
