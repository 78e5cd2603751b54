// Stand-in for the server API (stubs/): only the members that the plugin and the stand-in server call.
package org.bukkit.profile;

import java.net.URL;

public interface PlayerTextures {
    URL getSkin();

    void setSkin(URL skinUrl);
}
