// Stand-in for the server API (stubs/): only the members that the plugin and the stand-in server call.
package org.bukkit.profile;

import java.util.UUID;

public interface PlayerProfile {
    UUID getUniqueId();

    PlayerTextures getTextures();

    void setTextures(PlayerTextures textures);
}
