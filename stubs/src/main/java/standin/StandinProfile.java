// Stand-in server (stubs/): a plain replacement for the Minecraft server, enough to load and drive the plugin.
package standin;

import java.net.URL;
import java.util.UUID;

import org.bukkit.profile.PlayerProfile;
import org.bukkit.profile.PlayerTextures;

/** A player profile that only carries a skin; no profile service is asked. */
public class StandinProfile implements PlayerProfile {
    private final UUID uniqueId;
    private URL skin;

    public StandinProfile(UUID uniqueId) {
        this.uniqueId = uniqueId;
    }

    @Override
    public UUID getUniqueId() { return uniqueId; }

    @Override
    public PlayerTextures getTextures() {
        URL current = skin;
        return new PlayerTextures() {
            private URL value = current;

            @Override
            public URL getSkin() { return value; }

            @Override
            public void setSkin(URL skinUrl) { value = skinUrl; }
        };
    }

    @Override
    public void setTextures(PlayerTextures textures) { skin = textures.getSkin(); }
}
