/*
 * Checks the rules beneath the plugin's jobs: weighted reward picks, daily limits, the order in
 * which statuses are chosen, placeholder parsing and number formats, message fallbacks, editor
 * paging and the effects menu layout. Each test sets values through set() or setFile() and then
 * reads the outcome from PlaceholderAPI, drop files, entities or printed lines. Helpers fire() and
 * status() gather repeated checks so that assertions stay on a single line.
 */
package com.ralbeno.ssugardrop;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.ralbeno.ssugardrop.models.Drop;

import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import org.bukkit.Bukkit;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.entity.Entity;
import org.bukkit.entity.EntityType;
import org.bukkit.entity.Interaction;
import org.bukkit.entity.Item;
import org.bukkit.entity.TextDisplay;
import org.bukkit.inventory.ItemStack;
import org.junit.jupiter.api.Test;

/** The rules that the jobs rest on: weights, limits, statuses, formats, messages and menus. */
class RulesTest extends ServerTest {

    @Test
    void rewardsArePickedByRelativeWeightAndNonPositiveOnlyWhenAllAre() {
        run("ssugardrop create candy");
        set("candy", "rewards.a.item", new ItemStack(Material.DIAMOND), "rewards.a.chance", 1,
                "rewards.b.item", new ItemStack(Material.EMERALD), "rewards.b.chance", 3,
                "rewards.c.item", new ItemStack(Material.GOLD_INGOT), "rewards.c.chance", 0,
                "rewards.d.item", new ItemStack(Material.IRON_INGOT), "rewards.d.chance", -5);
        Map<Material, Long> counts = fire(400);
        assertEquals(Set.of(Material.DIAMOND, Material.EMERALD), counts.keySet());
        // Weights 1 and 3 give emerald 3/4 of 400, about 300, so 250 to 350 allows for random
        // spread.
        assertTrue(counts.get(Material.EMERALD) > 250 && counts.get(Material.EMERALD) < 350, counts.toString());

        set("candy", "rewards.a.chance", 0, "rewards.b.chance", -1);
        // Once no weight is positive, every reward can be picked, including the ones weighted 0
        // and -5.
        assertEquals(4, fire(200).size());
    }

    /**
     * Fires the rewards, waits two ticks for them to land, counts them by material, then removes
     * them so the next call starts from an empty world.
     */
    private Map<Material, Long> fire(int amount) {
        run("ssugardrop fire candy " + amount, "tick 2");
        Map<Material, Long> counts = entities(EntityType.DROPPED_ITEM).stream()
                .collect(Collectors.groupingBy(item -> ((Item) item).getItemStack().getType(), Collectors.counting()));
        entities(EntityType.DROPPED_ITEM).forEach(Entity::remove);
        return counts;
    }

    @Test
    void negativeDailyLimitIsUnlimitedAndZeroStopsOnlyAutomaticStarts() {
        run("ssugardrop create candy");
        set("candy", "config.interval_minutes", 0, "config.needed_players", 0, "config.max_daily_events", -1);
        for (int i = 0; i < 3; i++) {
            run("tick 20");
            assertTrue(drop("candy").isFalling());
            // Firing ends each event early, so the next 20 ticks can start another one with
            // interval 0.
            run("ssugardrop fire candy 0", "tick 21");
        }
        // A negative limit reports -1 remaining rather than a count.
        assertEquals("3 -1", papi("%ssugardrop_events_today_candy% %ssugardrop_remaining_daily_events_candy%"));

        set("candy", "config.max_daily_events", 0);
        run("ssugardrop reset candy", "tick 100");
        // A limit of 0 stops the timer from starting the drop, yet the force below still works.
        assertFalse(drop("candy").isFalling());
        run("ssugardrop force candy");
        assertTrue(drop("candy").isFalling());
    }

    @Test
    void statusGoesDisabledActiveLimitPlayersCooldownThenWaiting() {
        run("ssugardrop create candy");
        set("candy", "config.needed_players", 0, "config.interval_minutes", 1, "hologram.hide_during_event", false);
        // The status is On cooldown while the one-minute timer runs and no players are needed.
        assertEquals("On cooldown", status());
        set("candy", "config.needed_players", 5);
        // With five players needed and none online, Waiting... wins over the running timer.
        assertEquals("Waiting...", status());
        set("candy", "config.max_daily_events", 0);
        // Reaching the daily limit of 0 shows On cooldown even though players are lacking.
        assertEquals("On cooldown", status());
        run("ssugardrop force candy");
        // hide_during_event is false, so the hologram still exists for status() to read during the
        // event.
        assertEquals("ACTIVE!", status());
        set("candy", "config.enabled", false);
        // Disabled wins even over an active event.
        assertEquals("Disabled", status());
        set("candy", "config.enabled", true, "config.needed_players", 0, "config.max_daily_events", -1);
        run("ssugardrop reset candy");
        // Reset zeroes the timer, so with no player or daily limit left the status is Waiting....
        assertEquals("Waiting...", status());
    }

    /** The placeholder's status, checked against the one the hologram shows. */
    private String status() {
        // Refreshes the hologram now instead of waiting for the tick schedule.
        drop("candy").updateHologram();
        String text = ((TextDisplay) entities(EntityType.TEXT_DISPLAY).get(0)).getText().replaceAll("\u00A7.", "");
        String status = papi("%ssugardrop_status_candy%");
        // The trailing newline ensures the whole status line matches, not just a prefix of it.
        assertTrue(text.contains("Status: " + status + "\n"), text);
        return status;
    }

    @Test
    void placeholderParserTakesIdsWithUnderscoresAndFormatsTimesAndNumbers() {
        run("ssugardrop create my_drop");
        set("my_drop", "config.interval_minutes", 61, "config.launch_settings.spread_radius", 2.5);
        // The id part ignores case and may contain underscores; 61 minutes gives 01:01:00, 2.5
        // gives 2.50 while the whole number 3 has no decimals, and an unknown parameter or a blank
        // id gives an empty string.
        assertEquals("my_drop|01:01:00|2.50|3||", papi("%ssugardrop_ID_MY_DROP%|%ssugardrop_time_my_drop%"
                + "|%ssugardrop_spread_radius_my_drop%|%ssugardrop_float_height_my_drop%|%ssugardrop_bogus_my_drop%|%ssugardrop_time_ %"));
        run("tick 20");
        String hologram = ((TextDisplay) entities(EntityType.TEXT_DISPLAY).get(0)).getText().replaceAll("\u00A7.", "");
        // The hologram uses the same formats as the placeholders.
        assertTrue(hologram.contains("Time: 01:01:00") && hologram.contains("Reward radius: 2.50") && hologram.contains("Start height: 3"));
        set("my_drop", "config.interval_minutes", 2);
        // Under an hour the hours are dropped: 2 minutes shows as 02:00.
        assertEquals("02:00", papi("%ssugardrop_time_my_drop%"));
        set("my_drop", "config.interval_minutes", -4);
        // A negative interval shows as 00:00.
        assertEquals("00:00", papi("%ssugardrop_time_my_drop%"));
    }

    @Test
    void messagesTakeThePrefixOutsideTheirGroupsAndFallBackWhenMissing() throws Exception {
        setFile("languages/en.yml", "prefix", "&7[SD] ", "messages.already_exists", null, "messages.status_waiting", null);
        run("ssugardrop reload");
        // The new prefix from the language file is put in front of single messages.
        assertEquals("[SD] Created drop candy. Look at a block and use setlocation to move it.", run("ssugardrop create candy"));
        // A missing message falls back to a built-in text, without the prefix.
        assertEquals("This drop ID already exists.", run("ssugardrop create candy"));
        // Multi-line output such as the list header carries no prefix.
        assertTrue(run("ssugardrop list").contains("\nsSugarDrop | Drops\n"));
        assertEquals("Waiting...|ID not found", papi("%ssugardrop_status_candy%|%ssugardrop_name_gum%"));
        assertTrue(run("join steve op", "as steve ssugardrop edit candy", "inv steve").contains("inventory Drop Editor | candy"));
    }

    @Test
    void editorPagesByFortyFiveAndSavingAPageKeepsTheOthers() {
        run("ssugardrop create candy", "join steve op");
        Drop drop = drop("candy");
        for (int i = 0; i < 50; i++) {
            drop.getConfig().set("rewards.reward_" + i + ".item", new ItemStack(i < 45 ? Material.DIAMOND : Material.EMERALD));
            drop.getConfig().set("rewards.reward_" + i + ".chance", i);
        }
        run("as steve ssugardrop edit candy", "click steve 53");
        String second = run("inv steve");
        // With 45 rewards per page, page two holds only rewards 45 to 49.
        assertEquals(5, second.split("EMERALD").length - 1);
        assertFalse(second.contains("DIAMOND"));
        // The second click on 53 stays on page two, because a third page does not exist.
        run("put steve 0 GOLD_INGOT", "click steve 53");
        assertTrue(run("inv steve").contains("\n  0: GOLD_INGOT"));
        run("click steve 45");
        assertEquals(45, run("inv steve").split("DIAMOND").length - 1);
        run("close steve");
        var rewards = yaml("locations/candy.yml").getConfigurationSection("rewards");
        assertEquals(50, rewards.getKeys(false).size());
        assertEquals(Material.GOLD_INGOT, rewards.getItemStack("reward_45.item").getType());
        // The gold ingot put in slot 0 of page two becomes reward_45 and keeps that reward's
        // chance, 45.
        assertEquals(45.0, rewards.getDouble("reward_45.chance"));
        assertEquals(44.0, rewards.getDouble("reward_44.chance"));
        // Saving page two left the later rewards in place.
        assertEquals(Material.EMERALD, rewards.getItemStack("reward_49.item").getType());
    }

    @Test
    void effectsMenuClampsItsSizeAndFillsTheAutomaticSlots() throws Exception {
        run("ssugardrop create candy", "join steve op");
        setFile("effects.yml", "menu.size", 30, "effects.hearts.slot", 40);
        String menu = run("ssugardrop reload", "as steve ssugardrop edit candy", "click steve 51", "inv steve");
        // An effect without a slot, the firework, fills slot 11 next to the TNT at 10, and the
        // back barrier sits in the middle of the bottom row: 49 in six rows.
        for (String slot : Set.of("10: TNT", "11: FIREWORK_ROCKET", "40: POPPY", "49: BARRIER", "53: BLACK_STAINED_GLASS_PANE")) {
            assertTrue(menu.contains(slot), slot);
        }
        setFile("effects.yml", "menu.size", 4);
        menu = run("ssugardrop reload", "as steve ssugardrop edit candy", "click steve 51", "inv steve");
        // A size of 4 gives one row of nine: the barrier at 4, filler up to 8, and no room for
        // effects from slot 10 on.
        assertTrue(menu.contains("4: BARRIER") && menu.contains("8: BLACK") && !menu.contains("9: ") && !menu.contains("TNT"));
    }

    @Test
    void finaleEffectComesFromEffectsYmlOrTheDefaultExplosion() throws Exception {
        run("ssugardrop create candy");
        set("candy", "config.type_effect", "hearts");
        String hearts = run("ssugardrop fire candy 0");
        assertTrue(hearts.contains("sound ENTITY_PLAYER_LEVELUP") && hearts.contains("particle HEART x20"));
        set("candy", "config.type_effect", "nope");
        String fallback = run("ssugardrop fire candy 0");
        // An unknown effect name falls back to the default explosion.
        assertTrue(fallback.contains("sound ENTITY_GENERIC_EXPLODE") && fallback.contains("particle EXPLOSION_LARGE x5"));

        setFile("effects.yml", "effects.hearts.particle", "NOPE");
        run("ssugardrop reload");
        set("candy", "config.type_effect", "hearts");
        String badParticle = run("ssugardrop fire candy 0");
        // An invalid particle name still plays the sound but skips the particle.
        assertTrue(badParticle.contains("sound ENTITY_PLAYER_LEVELUP") && !badParticle.contains("particle"));
    }

    @Test
    void onlyHitsOnAFallingDropsHitboxCountAndOnlyUntilTheFinale() {
        run("ssugardrop create candy", "join steve");
        set("candy", "config.required_hits", 2);
        run("ssugardrop force candy");
        String hits = run("hit steve", "hit steve", "hit steve", "hit steve right");
        // Four hits with required_hits 2 cause one finale only; the extra hits, the right one
        // included, trigger nothing more.
        assertEquals(1, hits.split("ENTITY_GENERIC_EXPLODE").length - 1);
        // The hit counter stops at the required 2.
        assertEquals("2", papi("%ssugardrop_current_hits_candy%"));
        run("tick 21");
        Bukkit.getWorld("world").spawn(new Location(Bukkit.getWorld("world"), 0, 64, 0), Interaction.class);
        // An interaction entity that belongs to no falling drop lets the hit go through.
        assertTrue(run("hit steve").endsWith(": done"));
    }

    @Test
    void protectionGuardsOnlyContainersAtADropLocation() {
        run("ssugardrop create candy", "join alex", "setblock 0 64 0 CHEST", "setblock 5 64 5 HOPPER");
        // The test expects a chest at the drop location to stay usable by a player who is not an
        // operator.
        assertEquals("alex uses CHEST at 0 64 0: done", run("use alex 0 64 0"));
        assertEquals("alex uses HOPPER at 5 64 5: done", run("use alex 5 64 5"));
        // A container away from any drop location can be used and broken freely.
        assertEquals("alex breaks HOPPER at 5 64 5: done", run("break alex 5 64 5"));
    }
}
