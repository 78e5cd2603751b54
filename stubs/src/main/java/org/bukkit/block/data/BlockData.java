// Stand-in for the server API (stubs/): only the members that the plugin and the stand-in server call.
package org.bukkit.block.data;

import org.bukkit.Material;

public interface BlockData {
    Material getMaterial();
}
