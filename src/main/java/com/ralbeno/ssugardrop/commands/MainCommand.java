/*
 * Handles the plugin's admin command and its tab completion. Every sub-command first needs the
 * admin permission, then checks its argument count, lowercases the drop id, looks the drop up in
 * the drop manager and acts on it. Replies come from language keys, with built-in English
 * fallbacks and %placeholder% replacement. Reload, create, location and cleanup also touch world
 * state, and their steps run in a fixed order described at each case.
 */
package com.ralbeno.ssugardrop.commands;

import com.ralbeno.ssugardrop.Main;
import com.ralbeno.ssugardrop.models.Drop;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.bukkit.Material;
import org.bukkit.block.Block;
import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;
import org.bukkit.command.TabCompleter;
import org.bukkit.entity.ArmorStand;
import org.bukkit.entity.Entity;
import org.bukkit.entity.EntityType;
import org.bukkit.entity.Player;
import org.jetbrains.annotations.NotNull;

public class MainCommand implements CommandExecutor, TabCompleter {

    /**
     * Shared plugin instance, used to reach the drop manager, the language lookups and the editor
     * GUI.
     */
    private final Main plugin;

    public MainCommand(Main plugin) {
        this.plugin = plugin;
    }

    /**
     * Looks up a coloured language message and falls back to the coloured default when the result
     * is null, empty or contains "Missing key", which is how an absent key is recognised.
     */
    private String getMsg(String path, String def) {
        String msg = plugin.getLangMsg(path);
        if (msg == null || msg.isEmpty() || msg.contains("Missing key")) {
            return plugin.color(def);
        }
        return msg;
    }

    /**
     * Same fallback rule as getMsg, but it fetches the uncoloured text, tests that, and colours
     * whichever string it returns.
     */
    private String getRawMsg(String path, String def) {
        String msg = plugin.getLangRaw(path);
        if (msg == null || msg.isEmpty() || msg.contains("Missing key")) {
            return plugin.color(def);
        }
        return plugin.color(msg);
    }

    @Override
    public boolean onCommand(@NotNull CommandSender sender, @NotNull Command cmd, @NotNull String label, String[] args) {
        // The permission check comes before any argument handling, so without ssugardrop.admin
        // even help and list are refused.
        if (!sender.hasPermission("ssugardrop.admin")) {
            sender.sendMessage(getMsg("no_permission", "&cYou do not have permission to use this command."));
            return true;
        }

        // A bare command or "help" shows the usage list instead of falling through to the unknown
        // sub-command message.
        if (args.length == 0 || args[0].equalsIgnoreCase("help")) {
            sendHelp(sender, label);
            return true;
        }

        // Sub-command names are matched in lower case, so "RELOAD" and "reload" behave the same.
        switch (args[0].toLowerCase()) {
            case "reload":
                // Existing drops are cleaned up before the config, language, effects and drop
                // files are read again, and holograms are spawned only after loadDrops has built
                // the new set.
                plugin.getDropManager().cleanupAll();
                plugin.reloadConfig();
                plugin.getLangManager().reload();
                plugin.loadEffects();
                plugin.getDropManager().loadDrops();
                plugin.getDropManager().getDrops().values().forEach(Drop::spawnHolograms);
                sender.sendMessage(getMsg("reloaded", "&aPlugin configuration and drops reloaded successfully."));
                break;

            case "create":
                if (args.length < 2) {
                    sender.sendMessage(getMsg("usage_error", "&cUsage: %usage%").replace("%usage%", "/" + label + " create <id>"));
                    return true;
                }
                // Ids are lowercased here and in every other sub-command, so "Main" and "main"
                // refer to the same drop.
                String newId = args[1].toLowerCase();
                if (plugin.getDropManager().getDrop(newId) != null) {
                    sender.sendMessage(getMsg("already_exists", "&cThis drop ID already exists."));
                    return true;
                }
                Drop newDrop = plugin.getDropManager().createDrop(newId);
                // When createDrop returns null, no message is sent and the command still reports
                // as handled.
                if (newDrop != null) {
                    newDrop.spawnHolograms();
                    sender.sendMessage(getMsg("created_success", "&aSuccessfully created drop: &b%drop%").replace("%drop%", newId));
                }
                break;

            case "delete":
                if (args.length < 2) {
                    sender.sendMessage(getMsg("usage_error", "&cUsage: %usage%").replace("%usage%", "/" + label + " delete <id>"));
                    return true;
                }
                String deleteId = args[1].toLowerCase();
                if (plugin.getDropManager().getDrop(deleteId) == null) {
                    sender.sendMessage(getMsg("not_exists", "&cThis drop ID does not exist.").replace("%drop%", deleteId));
                    return true;
                }
                plugin.getDropManager().deleteDrop(deleteId);
                sender.sendMessage(getMsg("delete_success", "&aSuccessfully deleted drop: &b%drop%").replace("%drop%", deleteId));
                break;

            case "force":
                if (args.length < 2) {
                    sender.sendMessage(getMsg("usage_error", "&cUsage: %usage%").replace("%usage%", "/" + label + " force <id/all>"));
                    return true;
                }
                if (args[1].equalsIgnoreCase("all")) {
                    // With "all", drops that are already falling are skipped without a message,
                    // while the single-id form reports already_active instead.
                    plugin.getDropManager().getDrops().values().forEach(drop -> {
                        if (!drop.isFalling()) drop.startDrop(true);
                    });
                    sender.sendMessage(getMsg("party_global", "&aAll drops have been forcefully started!"));
                    break;
                }
                String forceId = args[1].toLowerCase();
                Drop dropForce = plugin.getDropManager().getDrop(forceId);
                if (dropForce == null) {
                    sender.sendMessage(getMsg("not_exists", "&cThis drop ID does not exist.").replace("%drop%", forceId));
                    return true;
                }
                if (dropForce.isFalling()) {
                    sender.sendMessage(getMsg("already_active", "&cThis drop is already active!"));
                    return true;
                }
                dropForce.startDrop(true);
                sender.sendMessage(getMsg("drop_force_started", "&aForcefully started drop: &b%drop%").replace("%drop%", forceId));
                break;

            case "reset":
            // The three names are aliases, and each one resets event limits for a single drop or,
            // with "all", for every drop.
            case "eventreset":
            case "restart":
                if (args.length < 2) {
                    sender.sendMessage(getMsg("usage_error", "&cUsage: %usage%").replace("%usage%", "/" + label + " reset <id/all>"));
                    return true;
                }
                if (args[1].equalsIgnoreCase("all")) {
                    plugin.getDropManager().getDrops().values().forEach(Drop::resetEventLimits);
                    sender.sendMessage(getMsg("event_reset_all", "&aAll drop event limits have been reset."));
                    break;
                }
                String resetId = args[1].toLowerCase();
                Drop resetDrop = plugin.getDropManager().getDrop(resetId);
                if (resetDrop == null) {
                    sender.sendMessage(getMsg("not_exists", "&cThis drop ID does not exist.").replace("%drop%", resetId));
                    return true;
                }
                resetDrop.resetEventLimits();
                sender.sendMessage(getMsg("event_reset_success", "&aEvent limits reset for drop: &b%drop%").replace("%drop%", resetId));
                break;

            case "fire":
                // Both an id and an amount are required; for example "fire spawn abc" finds the
                // drop and then reports invalid_number, because parseInt throws before fire runs.
                if (args.length < 3) {
                    sender.sendMessage(getMsg("usage_error", "&cUsage: %usage%").replace("%usage%", "/" + label + " fire <id> <amount>"));
                    return true;
                }
                String fireId = args[1].toLowerCase();
                Drop dropFire = plugin.getDropManager().getDrop(fireId);
                if (dropFire == null) {
                    sender.sendMessage(getMsg("not_exists", "&cThis drop ID does not exist.").replace("%drop%", fireId));
                    return true;
                }
                try {
                    int amount = Integer.parseInt(args[2]);
                    dropFire.fire(amount);
                    sender.sendMessage(getMsg("fire_success", "&aFired drop %drop% with amount %amount%!").replace("%drop%", fireId).replace("%amount%", String.valueOf(amount)));
                } catch (NumberFormatException e) {
                    sender.sendMessage(getMsg("invalid_number", "&cInvalid number format."));
                }
                break;

            case "setlocation":
                // The pattern variable p binds the sender as a Player for the target-block lookup
                // below.
                if (!(sender instanceof Player p)) {
                    sender.sendMessage(plugin.color("&cOnly players can use this command."));
                    return true;
                }
                if (args.length < 2) {
                    sender.sendMessage(getMsg("usage_error", "&cUsage: %usage%").replace("%usage%", "/" + label + " setlocation <id>"));
                    return true;
                }
                String locationId = args[1].toLowerCase();
                Drop dropLoc = plugin.getDropManager().getDrop(locationId);
                if (dropLoc == null) {
                    sender.sendMessage(getMsg("not_exists", "&cThis drop ID does not exist.").replace("%drop%", locationId));
                    return true;
                }
                // Only a block within 10 blocks of the player counts; looking at nothing or at air
                // is rejected before any change is made.
                Block target = p.getTargetBlockExact(10);
                if (target == null || target.getType() == Material.AIR) {
                    sender.sendMessage(getMsg("invalid_target", "&cYou must be looking at a valid block."));
                    return true;
                }

                // The hologram is removed before the location is rewritten and respawned only
                // after load() reads the saved values back.
                dropLoc.removeHologram(); 
                
                dropLoc.getConfig().set("location.world", target.getWorld().getName());
                // Block coordinates are stored as integers, so standing on block 10, 64, -3 stores
                // exactly those values and not the player's position.
                dropLoc.getConfig().set("location.x", target.getX());
                dropLoc.getConfig().set("location.y", target.getY());
                dropLoc.getConfig().set("location.z", target.getZ());
                dropLoc.save();

                // The targeted block is replaced with air once the location has been saved.
                target.setType(Material.AIR);
                
                dropLoc.load(); 
                dropLoc.spawnHolograms();
                
                sender.sendMessage(getMsg("location_set", "&aLocation updated successfully for drop: &b%drop%").replace("%drop%", locationId));
                break;

            case "edit":
                if (!(sender instanceof Player)) {
                    sender.sendMessage(plugin.color("&cOnly players can use this command."));
                    return true;
                }
                if (args.length < 2) {
                    sender.sendMessage(getMsg("usage_error", "&cUsage: %usage%").replace("%usage%", "/" + label + " edit <id>"));
                    return true;
                }
                String editId = args[1].toLowerCase();
                Drop dropEdit = plugin.getDropManager().getDrop(editId);
                if (dropEdit == null) {
                    sender.sendMessage(getMsg("not_exists", "&cThis drop ID does not exist.").replace("%drop%", editId));
                    return true;
                }
                // The cast is safe here because non-player senders returned earlier.
                plugin.getEditorInventory().open((Player) sender, dropEdit);
                break;

            case "cleanup":
                if (!(sender instanceof Player pClean)) {
                    sender.sendMessage(plugin.color("&cOnly players can use this command."));
                    return true;
                }
                int removed = 0;
                // Scans the box extending 5 blocks along each axis from the player and removes
                // every invisible armor stand in it, whichever drop or plugin spawned it.
                for (Entity entity : pClean.getNearbyEntities(5, 5, 5)) {
                    if (entity.getType() == EntityType.ARMOR_STAND) {
                        ArmorStand as = (ArmorStand) entity;
                        if (!as.isVisible()) {
                            entity.remove();
                            removed++;
                        }
                    }
                }
                // The reply reports how many entities were removed, which may be zero.
                sender.sendMessage(getMsg("cleanup_success", "&aCleaned up %count% ghost entities.").replace("%count%", String.valueOf(removed)));
                break;

            case "list":
                sendList(sender);
                break;

            default:
                // The unknown name is echoed back exactly as typed, not lowercased.
                sender.sendMessage(getMsg("invalid_command", "&cUnknown sub-command: %cmd%").replace("%cmd%", args[0]));
                break;
        }
        return true;
    }

    @Override
    public List<String> onTabComplete(@NotNull CommandSender sender, @NotNull Command command, @NotNull String alias, String[] args) {
        List<String> completions = new ArrayList<>();
        // The first argument offers every sub-command name, aliases included; from the third
        // argument on, nothing is suggested.
        if (args.length == 1) {
            completions.addAll(Arrays.asList("create", "delete", "edit", "force", "fire", "setlocation", "list", "reload", "reset", "eventreset", "restart", "help", "cleanup"));
        } else if (args.length == 2) {
            String sub = args[0].toLowerCase();
            if (Arrays.asList("edit", "setlocation", "force", "fire", "delete", "reset", "eventreset", "restart").contains(sub)) {
                // Only the sub-commands that accept "all" offer it, and it is listed ahead of the
                // drop ids.
                if (Arrays.asList("force", "reset", "eventreset", "restart").contains(sub)) {
                    completions.add("all");
                }
                completions.addAll(plugin.getDropManager().getDrops().keySet());
            }
        }
        // Suggestions are filtered by a case-insensitive prefix of the word being typed; "RE"
        // leaves reload, reset and restart.
        return completions.stream()
                .filter(s -> s.toLowerCase().startsWith(args[args.length - 1].toLowerCase()))
                .collect(Collectors.toList());
    }

    private void sendHelp(CommandSender sender, String label) {
        sender.sendMessage(" ");
        // Only the title line comes from the language file; the usage lines are fixed text built
        // with the label the sender typed, so an alias appears as typed.
        sender.sendMessage(getRawMsg("help_title", "&b&lsSugarDrop &8| &fHelp"));
        sender.sendMessage(plugin.color(" &b/" + label + " create <id>"));
        sender.sendMessage(plugin.color(" &b/" + label + " delete <id>"));
        sender.sendMessage(plugin.color(" &b/" + label + " setlocation <id>"));
        sender.sendMessage(plugin.color(" &b/" + label + " edit <id>"));
        sender.sendMessage(plugin.color(" &b/" + label + " force <id/all>"));
        sender.sendMessage(plugin.color(" &b/" + label + " reset <id/all>"));
        sender.sendMessage(plugin.color(" &b/" + label + " fire <id> <amount>"));
        sender.sendMessage(plugin.color(" &b/" + label + " list"));
        sender.sendMessage(plugin.color(" &b/" + label + " cleanup"));
        sender.sendMessage(plugin.color(" &b/" + label + " reload"));
        sender.sendMessage(" ");
    }

    private void sendList(CommandSender sender) {
        sender.sendMessage(" ");
        sender.sendMessage(getRawMsg("list_title", "&b&lsSugarDrop &8- &fDrop List"));
        // Lists the keys of the drop manager's map in that map's iteration order, or a placeholder
        // line when no drops are loaded.
        Map<String, Drop> drops = plugin.getDropManager().getDrops();
        if (drops.isEmpty()) {
            sender.sendMessage(plugin.color(" &8» &7(No drops found)"));
        } else {
            drops.keySet().forEach(id -> sender.sendMessage(plugin.color(" &8• &f" + id)));
        }
        sender.sendMessage(" ");
    }
}
