// Stand-in for the server API (stubs/): only the members that the plugin and the stand-in server call.
package org.bukkit.event.player;

import org.bukkit.entity.Entity;
import org.bukkit.entity.Player;
import org.bukkit.event.Cancellable;
import org.bukkit.event.Event;

public class PlayerInteractEntityEvent extends Event implements Cancellable {
    private final Player player;
    private final Entity clicked;
    private boolean cancelled;

    public PlayerInteractEntityEvent(Player player, Entity clicked) {
        this.player = player;
        this.clicked = clicked;
    }

    public Player getPlayer() { return player; }

    public Entity getRightClicked() { return clicked; }

    @Override
    public boolean isCancelled() { return cancelled; }

    @Override
    public void setCancelled(boolean cancel) { cancelled = cancel; }
}
