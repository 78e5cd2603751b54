// Stand-in for the server API (stubs/): only the members that the plugin and the stand-in server call.
package org.bukkit.entity;

import org.bukkit.block.data.BlockData;

public interface BlockDisplay extends Display {
    BlockData getBlock();

    void setBlock(BlockData block);
}
