// Stand-in for the server API (stubs/): only the members that the plugin and the stand-in server call.
package org.bukkit.event.entity;

import java.util.List;

import org.bukkit.block.Block;
import org.bukkit.event.Event;

public class EntityExplodeEvent extends Event {
    private final List<Block> blocks;

    public EntityExplodeEvent(List<Block> blocks) {
        this.blocks = blocks;
    }

    /** The blocks that the explosion destroys; handlers may remove some. */
    public List<Block> blockList() { return blocks; }
}
