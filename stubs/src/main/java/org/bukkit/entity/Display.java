// Stand-in for the server API (stubs/): only the members that the plugin and the stand-in server call.
package org.bukkit.entity;

import org.bukkit.util.Transformation;

public interface Display extends Entity {
    Transformation getTransformation();

    void setTransformation(Transformation transformation);

    void setBrightness(Brightness brightness);

    void setBillboard(Billboard billboard);

    enum Billboard { FIXED, VERTICAL, HORIZONTAL, CENTER }

    /** Block and sky light levels, 0 to 15. */
    final class Brightness {
        private final int blockLight;
        private final int skyLight;

        public Brightness(int blockLight, int skyLight) {
            this.blockLight = blockLight;
            this.skyLight = skyLight;
        }
    }
}
