/*
 * Guards blocks at drop locations from players and explosions, and routes player hits on tagged
 * Interaction entities to their drop. Right-click and break handlers cancel the event for players
 * without the "ssugardrop.admin" permission. Explosion handlers remove drop-location blocks from
 * the blast list. Damage and right-click on an Interaction both go through procesarGolpe, which
 * cancels the event and passes the hit on only while that drop is falling. Every lookup goes
 * through the plugin's DropManager.
 */
package com.ralbeno.ssugardrop.listeners;

import com.ralbeno.ssugardrop.Main;
import com.ralbeno.ssugardrop.models.Drop;

import org.bukkit.Material;
import org.bukkit.NamespacedKey;
import org.bukkit.block.Block;
import org.bukkit.entity.Interaction;
import org.bukkit.entity.Player;
import org.bukkit.event.Cancellable;
import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.Listener;
import org.bukkit.event.block.Action;
import org.bukkit.event.block.BlockBreakEvent;
import org.bukkit.event.block.BlockExplodeEvent;
import org.bukkit.event.entity.EntityDamageByEntityEvent;
import org.bukkit.event.entity.EntityExplodeEvent;
import org.bukkit.event.player.PlayerInteractEntityEvent;
import org.bukkit.event.player.PlayerInteractEvent;
import org.bukkit.persistence.PersistentDataType;

public class DropProtectionListener implements Listener {

    private final Main plugin;

    public DropProtectionListener(Main plugin) {
        this.plugin = plugin;
    }

    /**
     * HIGHEST priority with ignoreCancelled means this runs after most other listeners and skips
     * interactions they already cancelled.
     */
    @EventHandler(priority = EventPriority.HIGHEST, ignoreCancelled = true)
    public void onInteract(PlayerInteractEvent event) {
        Block block = event.getClickedBlock();
        // A click that hits no block gives null here, so there is nothing to protect.
        if (block == null) return;

        if (event.getAction() == Action.RIGHT_CLICK_BLOCK) {
            Material type = block.getType();
            // Only these three container types are blocked from opening; other block types at a
            // drop location can still be right-clicked.
            if (type == Material.DISPENSER || type == Material.DROPPER || type == Material.HOPPER) {
                if (plugin.getDropManager().isDropLocation(block.getLocation())) {
                    if (!event.getPlayer().hasPermission("ssugardrop.admin")) {
                        event.setCancelled(true);
                        event.getPlayer().sendMessage(plugin.getLangMsg("block_protected"));
                    }
                }
            }
        }
    }

    @EventHandler(priority = EventPriority.HIGHEST, ignoreCancelled = true)
    public void onBreak(BlockBreakEvent event) {
        // Unlike onInteract, this protects any block type at a drop location, not just containers.
        if (plugin.getDropManager().isDropLocation(event.getBlock().getLocation())) {
            if (!event.getPlayer().hasPermission("ssugardrop.admin")) {
                event.setCancelled(true);
                event.getPlayer().sendMessage(plugin.getLangMsg("no_permission"));
            }
        }
    }

    @EventHandler
    public void onExplode(BlockExplodeEvent event) {
        // The explosion still happens, but drop-location blocks are taken out of the list of
        // blocks it destroys. Each block in the list triggers a scan over all drops.
        event.blockList().removeIf(block -> plugin.getDropManager().isDropLocation(block.getLocation()));
    }

    @EventHandler
    public void onEntityExplode(EntityExplodeEvent event) {
        event.blockList().removeIf(block -> plugin.getDropManager().isDropLocation(block.getLocation()));
    }

    @EventHandler
    public void onEntityDamage(EntityDamageByEntityEvent event) {
        // Only a player as the direct damager counts; a projectile is its own damager, so shots
        // are ignored.
        if (!(event.getDamager() instanceof Player)) return;
        if (!(event.getEntity() instanceof Interaction)) return;

        Player p = (Player) event.getDamager();
        Interaction interaction = (Interaction) event.getEntity();
        procesarGolpe(p, interaction, event);
    }

    @EventHandler
    public void onEntityInteract(PlayerInteractEntityEvent event) {
        if (!(event.getRightClicked() instanceof Interaction)) return;

        Player p = event.getPlayer();
        Interaction interaction = (Interaction) event.getRightClicked();
        procesarGolpe(p, interaction, event);
    }

    /**
     * Shared by the damage and right-click paths. Untagged Interactions, ids with no loaded drop,
     * and drops that are not falling leave the event alone, so vanilla behaviour continues.
     */
    private void procesarGolpe(Player p, Interaction interaction, Cancellable event) {
        NamespacedKey key = new NamespacedKey(plugin, "drop_id");

        if (interaction.getPersistentDataContainer().has(key, PersistentDataType.STRING)) {
            String id = interaction.getPersistentDataContainer().get(key, PersistentDataType.STRING);
            Drop drop = plugin.getDropManager().getDrop(id);

            if (drop != null && drop.isFalling()) {
                // Cancelling first stops the damage or interaction itself from applying; the drop
                // then records the hit.
                event.setCancelled(true);
                drop.recibirGolpe(p);
            }
        }
    }
}
