/*
 * Drives each job of the plugin end to end: it dispatches console lines through run(), then reads
 * back the printed output, the drop files in the data folder, world entities and PlaceholderAPI
 * answers. Each test starts on a freshly started server with its own temporary folder, so it first
 * creates the drops it needs. set() saves a drop's file and loads it again, while direct
 * getConfig() edits stay in memory until something saves them. Time moves only through explicit
 * tick lines, so animation frames, reward drops and countdowns happen exactly when a test asks for
 * them.
 */
package com.ralbeno.ssugardrop;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.util.List;

import org.bukkit.Material;
import org.bukkit.entity.BlockDisplay;
import org.bukkit.entity.Entity;
import org.bukkit.entity.EntityType;
import org.bukkit.entity.Item;
import org.bukkit.entity.TextDisplay;
import org.bukkit.inventory.ItemStack;
import org.junit.jupiter.api.Test;

/** One test for each job of the plugin, driven by console lines as a server operator would. */
class JobsTest extends ServerTest {

    @Test
    void enableWritesFilesLoadsDropsAndDisableSavesAndRemovesThem() throws Exception {
        // No run() has cleared out yet, so it still holds everything start() logged while enabling
        // the plugin.
        String startup = String.join("\n", out);
        assertTrue(startup.contains("PlaceholderAPI expansion registered."));
        assertTrue(startup.contains("Drops Loaded: 0"));
        for (String path : List.of("config.yml", "effects.yml", "languages/en.yml", "languages/es.yml", "locations")) {
            assertTrue(file(path).exists(), path);
        }
        // A hand-written file with a capitalised name and only two keys checks that loading
        // accepts partial files.
        Files.writeString(file("locations/Gum.yml").toPath(), "config:\n  required_hits: 3\nhologram:\n  lines: []\n");
        restart();
        assertTrue(String.join("\n", out).contains("Drops Loaded: 1"));
        // After the restart the file was rewritten: the given required_hits of 3 is kept, while
        // the empty hologram list is replaced by sixteen default lines.
        assertEquals(3, yaml("locations/Gum.yml").getInt("config.required_hits"));
        assertEquals(16, yaml("locations/Gum.yml").getStringList("hologram.lines").size());
        // The file name Gum.yml yields the lowercase id gum.
        assertEquals("gum", papi("%ssugardrop_id_gum%"));

        run("ssugardrop force gum");
        // This edit is never saved explicitly, so reading it back after stop() shows that
        // disabling the plugin saves every drop.
        drop("gum").getConfig().set("config.display_name", "Chewy");
        stop();
        assertEquals("Chewy", yaml("locations/Gum.yml").getString("config.display_name"));
        assertTrue(entities(EntityType.BLOCK_DISPLAY).isEmpty() && entities(EntityType.TEXT_DISPLAY).isEmpty());
        // Restarting lets the @AfterEach stop() act on a running server.
        start();
    }

    @Test
    void languageFollowsTheConfigAndFallsBackToEnglish() throws Exception {
        setFile("config.yml", "settings.language", "es");
        // The list output comes after the reload, so it shows whether the Spanish text took effect
        // at once.
        assertTrue(run("ssugardrop reload", "ssugardrop list").contains("Configuración, idiomas, efectos y drops recargados."));
        assertTrue(run("ssugardrop bogus").contains("Subcomando desconocido: bogus"));

        // The code xx has no language file, which forces the fallback path.
        setFile("config.yml", "settings.language", "xx");
        String reload = run("ssugardrop reload");
        assertTrue(reload.contains("[WARNING] [SSugarDrop] Language file xx.yml not found. Using 'en' fallback."));
        assertTrue(reload.contains("Configuration, languages, effects and drops reloaded."));
    }

    @Test
    void commandNeedsThePermissionAndPrintsHelpOrUnknown() {
        // The join line prints first, so skip(1) takes alex's reply.
        assertEquals("[alex] sSugarDrop » You do not have permission to do that.", run("join alex", "as alex ssugardrop list").lines().skip(1).findFirst().orElseThrow());
        String help = run("ssugardrop");
        assertTrue(help.contains("sSugarDrop | Commands") && help.contains(" /ssugardrop fire <id> <amount>"));
        assertEquals(help, run("ssugardrop help"));
        // The unknown sub-command is echoed with its original case, Bogus, even though ids are
        // lowercased.
        assertEquals("sSugarDrop » Unknown sub-command: Bogus. Use /ssugardrop help.", run("ssugardrop Bogus"));
    }

    @Test
    void createWritesTheDefaultsAndShowsAHologram() {
        // The id Candy is stored and reported as candy.
        assertEquals("sSugarDrop » Created drop candy. Look at a block and use setlocation to move it.", run("ssugardrop create Candy"));
        var config = yaml("locations/candy.yml");
        assertEquals(15, config.getInt("config.required_hits"));
        assertEquals("explosion_default", config.getString("config.type_effect"));
        assertEquals("world", config.getString("location.world"));
        assertTrue(config.contains("rewards") && config.contains("config.animation.wobble"));
        // The hologram is placed at the drop's default location, pinned here to 0.50 65.20 0.50.
        assertEquals("0.50 65.20 0.50", entities(EntityType.TEXT_DISPLAY).get(0).getLocation().toString());
        assertTrue(run("ssugardrop create candy").contains("A drop with that ID already exists."));
        assertTrue(run("ssugardrop create").contains("Usage: /ssugardrop create <id>"));
    }

    @Test
    void deleteRemovesTheDropItsEntitiesAndFile() {
        run("ssugardrop create candy", "ssugardrop force candy");
        assertEquals("sSugarDrop » Deleted drop candy.", run("ssugardrop delete candy"));
        assertFalse(file("locations/candy.yml").exists());
        // The entities line prints nothing when the world is empty, so the forced pinata, its
        // hitbox and the hologram are all gone.
        assertTrue(run("entities").isEmpty());
        assertEquals("sSugarDrop » The drop candy does not exist.", run("ssugardrop delete candy"));
    }

    @Test
    void listShowsTheDropIds() {
        assertTrue(run("ssugardrop list").contains("(No drops found)"));
        assertTrue(run("ssugardrop create candy", "ssugardrop list").contains(" • candy"));
    }

    @Test
    void setLocationMovesTheDropToTheBlockLookedAt() {
        run("ssugardrop create candy", "join steve op", "setblock 3 64 2 STONE", "look steve 3 64 2");
        // The console has no line of sight, so it gets the player-only reply.
        assertEquals("Only players can use this command.", run("ssugardrop setlocation candy"));
        assertEquals("[steve] sSugarDrop » Location of drop candy updated.", run("as steve ssugardrop setlocation candy"));
        assertEquals(3, yaml("locations/candy.yml").getInt("location.x"));
        assertEquals(2, yaml("locations/candy.yml").getInt("location.z"));
        // The hologram keeps the same offset after the move: block 3 64 2 gives 3.50 65.20 2.50.
        assertTrue(run("entities").startsWith("TEXT_DISPLAY 3.50 65.20 2.50"));
        assertTrue(run("as steve ssugardrop setlocation candy").contains("Look at a solid block"));
    }

    @Test
    void forceStartsTheEvent() {
        run("ssugardrop create candy", "ssugardrop create gum", "setblock 0 64 0 DIRT");
        set("candy", "config.broadcast_message", "&dCandy time!");
        assertTrue(run("ssugardrop force candy").contains("[broadcast] Candy time!"));
        // Forcing the drop clears the block at its location (0 64 0) to air.
        assertEquals(Material.AIR, server.getWorld("world").getBlockAt(0, 64, 0).getType());
        BlockDisplay pinata = (BlockDisplay) entities(EntityType.BLOCK_DISPLAY).get(0);
        assertEquals(Material.PINK_WOOL, pinata.getBlock().getMaterial());
        // The pinata spawns at 67.00, which is 64 plus the float height of 3 that the placeholder
        // test reports.
        assertEquals("0.50 67.00 0.50", pinata.getLocation().toString());
        // The hitbox carries the drop id in its data, which is how hits are matched to a drop.
        assertTrue(run("entities").contains("INTERACTION 0.50 67.00 0.50 size=1.25x1.25 data={ssugardrop:drop_id=candy}"));
        run("tick 1");
        String frame = pinata.getTransformation().toString();
        run("tick 5");
        // Comparing the frame at tick 1 with the frame five ticks later proves the animation moves
        // the pinata.
        assertFalse(frame.equals(pinata.getTransformation().toString()));
        assertEquals("1", papi("%ssugardrop_events_today_candy%"));
        assertTrue(run("ssugardrop force candy").contains("That drop is already active."));
        // The all target also starts gum, and while both drops fall no hologram remains.
        run("ssugardrop force all");
        assertTrue(drop("gum").isFalling());
        assertTrue(entities(EntityType.TEXT_DISPLAY).isEmpty());
    }

    @Test
    void hittingThePinataEndsInTheFinaleAndRewards() {
        run("ssugardrop create candy", "join steve op");
        drop("candy").getConfig().set("rewards.a.item", new ItemStack(Material.DIAMOND));
        set("candy", "config.required_hits", 3, "config.launch_settings.amount_to_drop", 5);
        run("ssugardrop force candy");
        // A left hit on the pinata counts and its event ends cancelled.
        assertTrue(run("hit steve").endsWith(": cancelled"));
        // A right click counts as a hit as well, with the wood-hit sound.
        assertTrue(run("hit steve right").contains("sound BLOCK_WOOD_HIT"));
        // This third hit reaches required_hits 3, so it triggers the finale explosion at the
        // pinata.
        String finale = run("hit steve");
        assertTrue(finale.contains("sound ENTITY_GENERIC_EXPLODE at 0.50 67.00 0.50") && finale.contains("particle EXPLOSION_LARGE x5"));
        // The rewards are not there after 20 ticks but appear after 21, so the finale waits one
        // more tick before dropping them.
        run("tick 20");
        assertTrue(entities(EntityType.DROPPED_ITEM).isEmpty());
        run("tick 1");
        List<Entity> items = entities(EntityType.DROPPED_ITEM);
        // The count follows amount_to_drop 5.
        assertEquals(5, items.size());
        for (Entity item : items) {
            assertEquals(Material.DIAMOND, ((Item) item).getItemStack().getType());
            // Items appear at 71, which is the pinata's 67 plus the final rise height of 4.
            assertEquals(71, item.getLocation().getY(), 1e-9);
            // Each item must land within the spread radius of 3 around the drop's centre at 0.5,
            // 0.5.
            assertTrue(Math.hypot(item.getLocation().getX() - 0.5, item.getLocation().getZ() - 0.5) <= 3);
        }
        assertFalse(drop("candy").isFalling());
        // After the finale the countdown restarts at the full 60-minute interval.
        assertEquals("01:00:00", papi("%ssugardrop_time_candy%"));
    }

    @Test
    void fireDropsTheRewardsAtOnce() {
        run("ssugardrop create candy");
        drop("candy").getConfig().set("rewards.a.item", new ItemStack(Material.EMERALD, 2));
        // The amount given, 3, decides how many items drop, even though the reward stack holds 2
        // emeralds; only the last printed line is compared.
        assertEquals("sSugarDrop » Fired drop candy with 3 rewards.", run("ssugardrop fire candy 3").lines().reduce((a, b) -> b).orElseThrow());
        run("tick 2");
        assertEquals(3, entities(EntityType.DROPPED_ITEM).size());
        // A non-numeric amount is rejected with its own message.
        assertEquals("sSugarDrop » That is not a valid number.", run("ssugardrop fire candy many"));
    }

    @Test
    void resetEndsTheEventWithoutRewardsAndZeroesTheCounters() {
        run("ssugardrop create candy", "ssugardrop create gum", "join steve");
        drop("candy").getConfig().set("rewards.a.item", new ItemStack(Material.DIAMOND));
        run("ssugardrop force candy", "hit steve");
        assertEquals("sSugarDrop » Event limits reset for drop candy.", run("ssugardrop eventreset candy"));
        // Even after 40 ticks no pinata and no reward items exist, so eventreset ends the event
        // without running the finale.
        run("tick 40");
        assertTrue(entities(EntityType.BLOCK_DISPLAY).isEmpty() && entities(EntityType.DROPPED_ITEM).isEmpty());
        // The day's event count, the hits and the timer all read zero.
        assertEquals("0 0 00:00", papi("%ssugardrop_events_today_candy% %ssugardrop_current_hits_candy% %ssugardrop_time_candy%"));
        assertTrue(run("ssugardrop restart all").contains("The event limits of every drop have been reset."));
        // The all target also reaches gum, which was never started.
        assertEquals("00:00", papi("%ssugardrop_time_gum%"));
    }

    @Test
    void timerCountsDownWithEnoughPlayersAndStopsAtTheDailyLimit() {
        run("ssugardrop create candy");
        set("candy", "config.interval_minutes", 1, "config.needed_players", 1, "config.max_daily_events", 1);
        run("tick 1300");
        assertEquals("01:00", papi("%ssugardrop_time_candy%"));
        run("join steve", "tick 1200");
        assertEquals("00:00", papi("%ssugardrop_time_candy%"));
        assertFalse(drop("candy").isFalling());
        run("tick 20");
        assertTrue(drop("candy").isFalling());
        run("ssugardrop fire candy 0", "tick 1400");
        assertFalse(drop("candy").isFalling());
        assertEquals("1 0", papi("%ssugardrop_events_today_candy% %ssugardrop_remaining_daily_events_candy%"));
        run("ssugardrop force candy");
        assertTrue(drop("candy").isFalling());
    }

    @Test
    void hologramShowsTheLinesRefreshedAndHidesOrIsOff() {
        run("ssugardrop create candy");
        TextDisplay hologram = (TextDisplay) entities(EntityType.TEXT_DISPLAY).get(0);
        // A freshly created hologram already has its placeholders filled, with zero players
        // online.
        assertTrue(hologram.getText().contains("Online players: \u00A7a0"));
        assertTrue(hologram.getText().contains("Status: \u00A7d\u00A7eWaiting..."));
        run("join steve", "tick 20");
        // The text is refreshed on a tick schedule, so the join shows up only after ticking 20.
        assertTrue(hologram.getText().contains("Online players: \u00A7a1"));
        run("ssugardrop force candy");
        // The hologram entity is removed while the event runs.
        assertFalse(hologram.isValid());
        run("ssugardrop reset candy");
        // Resetting brings back exactly one hologram, not a duplicate.
        assertEquals(1, entities(EntityType.TEXT_DISPLAY).size());
        set("candy", "hologram.enabled", false);
        run("tick 20");
        // With the hologram disabled, the next refresh removes it.
        assertTrue(entities(EntityType.TEXT_DISPLAY).isEmpty());
    }

    @Test
    void placeholdersAnswerEveryAction() {
        run("ssugardrop create candy", "join steve");
        // These are the defaults of a new drop with one player online; events today and daily
        // events both read 0.
        assertEquals("candy|candy|Waiting...|01:00:00|9|0|15|15|2|0|0|2|60|20|3|3|4|true|1",
                papi("%ssugardrop_name_candy%|%ssugardrop_id_candy%|%ssugardrop_status_candy%|%ssugardrop_time_candy%"
                        + "|%ssugardrop_players_needed_candy%|%ssugardrop_current_hits_candy%|%ssugardrop_required_hits_candy%"
                        + "|%ssugardrop_remaining_hits_candy%|%ssugardrop_max_daily_events_candy%|%ssugardrop_events_today_candy%"
                        + "|%ssugardrop_daily_events_candy%|%ssugardrop_remaining_daily_events_candy%|%ssugardrop_interval_minutes_candy%"
                        + "|%ssugardrop_rewards_amount_candy%|%ssugardrop_spread_radius_candy%|%ssugardrop_float_height_candy%"
                        + "|%ssugardrop_final_rise_height_candy%|%ssugardrop_enabled_candy%|%ssugardrop_players_total%"));
        // An unknown id answers ID not found, while an unknown parameter answers an empty string
        // rather than null, since a null answer would leave the placeholder text as written.
        assertEquals("ID not found|", papi("%ssugardrop_time_gum%|%ssugardrop_bogus%"));
        // The console papi command resolves the same values for a named player.
        assertEquals("1", run("papi steve %ssugardrop_players_total%"));
    }

    @Test
    void editorSavesThePutRewardsThatTheFinaleDrops() {
        run("ssugardrop create candy", "join steve op");
        assertEquals("Only players can use this command.", run("ssugardrop edit candy"));
        String editor = run("as steve ssugardrop edit candy", "inv steve");
        assertTrue(editor.contains("inventory Drop Editor | candy"));
        // The bottom row holds the controls: arrows at 45 and 53, clock, info chest and nether
        // star.
        for (String slot : List.of("45: ARROW", "47: CLOCK", "49: CHEST x1 name=Drop Info: candy", "51: NETHER_STAR", "53: ARROW")) {
            assertTrue(editor.contains(slot), slot);
        }
        // Slots 0 and 1 get rewards, clicking the clock at 47 resets the event limits, and closing
        // the editor saves.
        String reset = run("put steve 0 DIAMOND", "put steve 1 EMERALD 2", "click steve 47", "close steve");
        assertTrue(reset.contains("[steve] sSugarDrop » Event limits reset for drop candy."));
        var config = yaml("locations/candy.yml");
        assertEquals(new ItemStack(Material.EMERALD, 2).toString(), config.getItemStack("rewards.reward_1.item").toString());
        // A reward added through the editor gets a chance of 100.
        assertEquals(100.0, config.getDouble("rewards.reward_0.chance"));
        set("candy", "rewards.reward_0.chance", 7.0);
        run("as steve ssugardrop edit candy", "put steve 0 AIR", "put steve 5 DIAMOND", "close steve");
        // A chance edited in the file must survive a later save from the editor.
        assertEquals(7.0, yaml("locations/candy.yml").getDouble("rewards.reward_1.chance"));
        run("ssugardrop fire candy 6", "tick 2");
        // The cleared slot 0 must not become an empty reward.
        assertTrue(entities(EntityType.DROPPED_ITEM).stream().allMatch(item -> ((Item) item).getItemStack().getType() != Material.AIR));
        run("as steve ssugardrop edit candy", "click steve 51");
        // The nether star at 51 switches to the effects menu of the same drop.
        assertTrue(run("inv steve").startsWith("inventory Effects: candy"));
        run("as steve ssugardrop edit candy");
        // A right click on the info chest starts the drop at once.
        assertTrue(run("click steve 49 right").contains("Started drop candy."));
        assertTrue(drop("candy").isFalling());
    }

    @Test
    void effectsMenuSelectsAnEffect() {
        run("ssugardrop create candy", "join steve op", "as steve ssugardrop edit candy", "click steve 51");
        // The effect currently in the drop file, explosion_default, is marked as selected.
        assertTrue(run("inv steve").contains("10: TNT x1 name=explosion_default lore=[SELECTED"));
        String click = run("click steve 12");
        // Clicking an effect plays a preview to that player only, then saves the choice.
        assertTrue(click.contains("[steve] particle HEART x20") && click.contains("[steve] sSugarDrop » Effect set to hearts."));
        // Menu clicks are cancelled, so the player cannot take the icons.
        assertTrue(click.endsWith("cancelled"));
        assertEquals("hearts", yaml("locations/candy.yml").getString("config.type_effect"));
        String menu = run("inv steve");
        // The marker moves to hearts, and the old choice goes back to a click prompt.
        assertTrue(menu.contains("12: POPPY x1 name=hearts lore=[SELECTED") && menu.contains("10: TNT x1 name=explosion_default lore=[Click"));
        // Clicks on empty or filler slots are cancelled too.
        assertTrue(run("click steve 0").endsWith("cancelled"));
        run("click steve 49");
        // The barrier at 49 leads back to the editor of the same drop.
        assertTrue(run("inv steve").startsWith("inventory Drop Editor | candy"));
    }

    @Test
    void dropBlockIsProtectedFromPlayersAndExplosions() {
        run("ssugardrop create candy", "join steve op", "join alex", "setblock 0 64 0 DISPENSER", "setblock 1 64 1 STONE");
        // Alex is not an operator, so using the dispenser at the drop location is refused with a
        // message and cancelled; the operator steve is let through.
        assertEquals("[alex] sSugarDrop » This block belongs to a drop and is protected.\nalex uses DISPENSER at 0 64 0: cancelled", run("use alex 0 64 0"));
        assertEquals("steve uses DISPENSER at 0 64 0: done", run("use steve 0 64 0"));
        assertTrue(run("break alex 0 64 0").contains("You do not have permission"));
        assertEquals("explosion at 0.00 64.00 0.00 destroys 1 blocks", run("explode 0 64 0"));
        assertEquals("explosion at 0.00 64.00 0.00 destroys 0 blocks", run("explode 0 64 0 block"));
        // The dispenser is still there to be broken, so neither explosion removed it.
        assertEquals("steve breaks DISPENSER at 0 64 0: done", run("break steve 0 64 0"));
        assertEquals(Material.AIR, server.getWorld("world").getBlockAt(0, 64, 0).getType());
    }

    @Test
    void cleanupRemovesNearbyInvisibleArmorStands() {
        run("join steve op", "summon armor_stand 2 64 2 invisible", "summon armor_stand 0 65 -5 invisible",
                "summon armor_stand 1 64 1", "summon armor_stand 9 64 0 invisible");
        assertEquals("Only players can use this command.", run("ssugardrop cleanup"));
        // Only invisible stands near steve count: the visible one and the invisible one at x 9
        // remain.
        assertEquals("[steve] sSugarDrop » Removed 2 ghost armor stands.", run("as steve ssugardrop cleanup"));
        assertEquals(2, entities(EntityType.ARMOR_STAND).size());
    }

    @Test
    void reloadReadsTheEditedFiles() throws Exception {
        run("ssugardrop create candy");
        // The new hologram line uses the drop's own placeholder, so it shows the reloaded display
        // name.
        setFile("locations/candy.yml", "config.display_name", "Gum", "hologram.lines", List.of("&aHello %ssugardrop_name_candy%"));
        setFile("effects.yml", "effects.sparks.particle", "FLAME");
        assertTrue(run("ssugardrop reload").endsWith("sSugarDrop » Configuration, languages, effects and drops reloaded."));
        assertEquals("Hello Gum", ((TextDisplay) entities(EntityType.TEXT_DISPLAY).get(0)).getText().replaceAll("\u00A7.", ""));
        set("candy", "config.type_effect", "sparks");
        // After the reload the sparks effect uses the FLAME particle written to effects.yml.
        assertTrue(run("ssugardrop fire candy 1").contains("particle FLAME x1"));
    }

    @Test
    void tabCompletesSubCommandsAndIds() {
        run("ssugardrop create candy", "ssugardrop create cola");
        // Completion keeps the order in which the sub-commands are listed: force before fire.
        assertEquals("completions: force, fire", run("tab console ssugardrop f"));
        // The all target comes first; the order of the ids is not fixed, so both orders are
        // accepted.
        assertTrue(run("tab console ssugardrop reset ").matches("completions: all, (candy, cola|cola, candy)"));
        // Id completion ignores case: CO matches cola.
        assertEquals("completions: cola", run("tab console ssugardrop edit CO"));
        // The list command takes no argument, so nothing is offered.
        assertEquals("completions: ", run("tab console ssugardrop list "));
    }
}
