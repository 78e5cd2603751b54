/*
 * Runs one timed drop event for a single spot, with its settings loaded from a YAML file. tick()
 * counts a cooldown down once it is enabled, under its daily limit and enough players are online.
 * startDrop() then clears the block and spawns an animated block display with an interaction
 * hitbox. Each receiveHit() adds a hit, and the last required hit runs playFinale(), which lifts
 * the display, plays an effect, removes the entities and scatters weighted random reward items. A
 * text hologram above the spot shows live status through internal and PlaceholderAPI placeholders.
 * Most settings are re-read from config on each use, but the location is captured only by load().
 */
package com.ralbeno.ssugardrop.models;

import com.ralbeno.ssugardrop.Main;

import java.io.File;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;
import java.util.Random;

import me.clip.placeholderapi.PlaceholderAPI;

import org.bukkit.Bukkit;
import org.bukkit.Color;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.NamespacedKey;
import org.bukkit.Particle;
import org.bukkit.Sound;
import org.bukkit.configuration.ConfigurationSection;
import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.entity.BlockDisplay;
import org.bukkit.entity.Display;
import org.bukkit.entity.Interaction;
import org.bukkit.entity.Player;
import org.bukkit.entity.TextDisplay;
import org.bukkit.inventory.ItemStack;
import org.bukkit.persistence.PersistentDataType;
import org.bukkit.scheduler.BukkitRunnable;
import org.bukkit.scheduler.BukkitTask;
import org.bukkit.util.Transformation;
import org.joml.AxisAngle4f;
import org.joml.Vector3f;

/**
 * One instance owns the event state and the spawned entities for one drop id. The pinata, hitbox,
 * hologram and animationTask fields are nulled when their entity or task is removed, so null
 * checks stand for "not present".
 */
public class Drop {

    /**
     * Written into each spawned entity's persistent data under the drop_id key, and substituted
     * for %id% and the per-drop placeholders.
     */
    private final String id;
    private final File file;
    private FileConfiguration config;

    /**
     * Null until load() finds the configured world loaded, and every spawning path returns early
     * while it is null.
     */
    private Location location;
    /**
     * True from startDrop() until destroyEntities() or destroy(). It blocks new drops, enables
     * hits and hides the hologram when configured to.
     */
    private boolean falling = false;
    private int currentHits = 0;
    /**
     * Seconds-style countdown, set to interval minutes times 60 and decremented once per tick()
     * call that passes the earlier checks. For example, 60 minutes gives 3600, shown by formatTime
     * as 01:00:00.
     */
    private int cooldown = 0;
    /**
     * Day of year of the last check, -1 so the first check always resets eventsToday.
     */
    private int currentDay = -1;
    private int eventsToday = 0;

    private BlockDisplay pinata;
    private TextDisplay hologram;
    private Interaction hitbox;
    private BukkitTask animationTask;

    /**
     * Set to 8 on each hit and decremented by the animation each tick, giving an eight-tick jolt
     * that fades out.
     */
    private int hitPulse = 0;

    public Drop(String id, File file) {
        this.id = id;
        this.file = file;
        // Loading must come first, because spawning the hologram needs location and config.
        load();
        spawnHolograms();
    }

    public void load() {
        this.config = YamlConfiguration.loadConfiguration(file);

        // Each load restarts the countdown from the full interval, also when the file is reloaded
        // mid-countdown.
        this.cooldown = getIntervalMinutes() * 60;

        String worldName = config.getString("location.world");
        // If the world is not loaded, location keeps its previous value, which is null on the
        // first load.
        if (worldName != null && Bukkit.getWorld(worldName) != null) {
            this.location = new Location(
                    Bukkit.getWorld(worldName),
                    config.getDouble("location.x"),
                    config.getDouble("location.y"),
                    config.getDouble("location.z")
            );
        }

        resetDailyCounterIfNeeded();
    }

    /**
     * Expected to be called periodically. The hologram is refreshed on every call, even when no
     * countdown step happens.
     */
    public void tick() {
        resetDailyCounterIfNeeded();
        updateHologram();

        // The checks run in this order, so cooldown only counts down while the drop is enabled,
        // under its limit and populated. While players are too few, the timer pauses rather than
        // running on.
        if (falling) {
            return;
        }

        if (!isEnabled()) {
            return;
        }

        if (hasReachedDailyLimit()) {
            return;
        }

        if (!hasEnoughPlayers()) {
            return;
        }

        if (cooldown > 0) {
            cooldown--;
            return;
        }

        startDrop();
    }

    public void startDrop() {
        startDrop(false);
    }

    /**
     * With ignoreDailyLimit true, the drop starts past the limit, but eventsToday is still
     * incremented, so remaining events stay at 0.
     */
    public void startDrop(boolean ignoreDailyLimit) {
        resetDailyCounterIfNeeded();

        if (location == null || location.getWorld() == null) {
            return;
        }

        if (falling) {
            return;
        }

        if (!isEnabled()) {
            return;
        }

        if (!ignoreDailyLimit && hasReachedDailyLimit()) {
            return;
        }

        // State changes happen before any entity is spawned, so a second call during spawning sees
        // falling and returns.
        eventsToday++;
        falling = true;
        currentHits = 0;
        hitPulse = 0;

        if (config.getBoolean("hologram.hide_during_event", true)) {
            removeHologram();
        }

        // The block at the drop spot is replaced with air so it does not hide the display and
        // hitbox, which are spawned inside and above it.
        if (location.getBlock().getType() != Material.AIR) {
            location.getBlock().setType(Material.AIR);
        }

        String broadcastMsg = config.getString("config.broadcast_message", "");
        if (broadcastMsg != null && !broadcastMsg.isEmpty()) {
            Bukkit.broadcastMessage(Main.getInstance().color(broadcastMsg));
        }

        double height = getFloatHeight();
        // Adding 0.5 on X and Z centres the entities on the block. The height comes from
        // float_height, 3.0 by default.
        Location spawnLocation = location.clone().add(0.5, height, 0.5);

        pinata = location.getWorld().spawn(spawnLocation, BlockDisplay.class);

        Material pinataMaterial = Material.matchMaterial(
                config.getString("config.pinata.material", "PINK_WOOL")
        );

        // An unknown material name makes matchMaterial return null, so PINK_WOOL is used instead.
        pinata.setBlock(Bukkit.createBlockData(pinataMaterial != null ? pinataMaterial : Material.PINK_WOOL));
        // Full block and sky light keeps the display lit whatever the light level around it is.
        pinata.setBrightness(new Display.Brightness(15, 15));

        hitbox = location.getWorld().spawn(spawnLocation, Interaction.class);
        hitbox.setInteractionWidth((float) config.getDouble("config.pinata.hitbox_width", 1.25));
        hitbox.setInteractionHeight((float) config.getDouble("config.pinata.hitbox_height", 1.25));

        // Both entities carry the drop id so they can be mapped back to this drop, and the
        // hologram uses the same key.
        NamespacedKey key = new NamespacedKey(Main.getInstance(), "drop_id");
        hitbox.getPersistentDataContainer().set(key, PersistentDataType.STRING, id);
        pinata.getPersistentDataContainer().set(key, PersistentDataType.STRING, id);

        startAnimation(spawnLocation);
        updateHologram();
    }

    /**
     * Runs every tick starting at once. The display is moved by its transformation while the
     * hitbox entity itself is teleported, so the clickable area follows the swing and bob.
     */
    private void startAnimation(Location baseLocation) {
        // Cancels any earlier animation so two timers never write the same display.
        if (animationTask != null) {
            animationTask.cancel();
        }

        animationTask = Bukkit.getScheduler().runTaskTimer(Main.getInstance(), new Runnable() {
            int ticks = 0;

            @Override
            public void run() {
                // The task ends itself once the display is removed or no longer valid, so
                // destroyEntities() or an unload stops it.
                if (pinata == null || !pinata.isValid()) {
                    if (animationTask != null) {
                        animationTask.cancel();
                    }
                    return;
                }

                ticks++;

                // Animation settings are read every tick, so edits to the loaded config change a
                // running animation.
                double spinSpeed = config.getDouble("config.animation.spin_speed", 0.095D);
                double bobSpeed = config.getDouble("config.animation.bob_speed", 0.115D);
                double bobHeight = config.getDouble("config.animation.bob_height", 0.28D);
                double swingRadius = config.getDouble("config.animation.swing_radius", 0.13D);
                double wobble = config.getDouble("config.animation.wobble", 0.22D);
                double scalePulse = config.getDouble("config.animation.scale_pulse", 0.035D);

                // Pulse is hitPulse over 8: it is 1.0 on the tick after a hit, then 0.875, and so
                // on down to 0. For example, with the default swing_radius 0.13, the X swing
                // amplitude grows to 0.23 right after a hit.
                double pulse = hitPulse > 0 ? hitPulse / 8.0D : 0.0D;

                if (hitPulse > 0) {
                    hitPulse--;
                }

                // X and Z use different frequencies, 0.075 and 0.061, so the sway traces a
                // shifting loop rather than repeating a line.
                double offsetX = Math.sin(ticks * 0.075D) * (swingRadius + (pulse * 0.10D));
                double offsetZ = Math.cos(ticks * 0.061D) * ((swingRadius * 0.75D) + (pulse * 0.08D));
                double offsetY = Math.sin(ticks * bobSpeed) * (bobHeight + (pulse * 0.08D));

                float yaw = (float) (ticks * spinSpeed);
                float pitch = (float) (Math.sin(ticks * 0.105D) * wobble + (pulse * 0.18D));
                float scale = (float) (config.getDouble("config.pinata.scale", 1.0D)
                        + Math.sin(ticks * 0.090D) * scalePulse
                        + (pulse * 0.03D));

                // The translation carries the bob and swing offsets, the left rotation tilts
                // around X by pitch, and the right rotation spins around Y by yaw, which grows
                // without bound with ticks.
                Transformation transformation = new Transformation(
                        new Vector3f((float) offsetX, (float) offsetY, (float) offsetZ),
                        new AxisAngle4f(pitch, 1.0F, 0.0F, 0.0F),
                        new Vector3f(scale, scale, scale),
                        new AxisAngle4f(yaw, 0.0F, 1.0F, 0.0F)
                );

                pinata.setTransformation(transformation);

                if (hitbox != null) {
                    hitbox.teleport(baseLocation.clone().add(offsetX, offsetY, offsetZ));
                }
            }
        }, 0L, 1L);
    }

    public void recibirGolpe(Player player) {
        receiveHit(player);
    }

    /**
     * Runs the finale directly with the given amount, without checking falling or the hit count.
     */
    public void fire(int amount) {
        playFinale(amount);
    }

    public int getGolpesRecibidos() {
        return currentHits;
    }

    public void spawnHolograms() {
        updateHologram();
    }

    /**
     * Each accepted hit bumps the count, restarts the jolt and refreshes the hologram. The hit
     * that reaches the required count starts the finale instead of playing the hit sound.
     */
    public void receiveHit(Player player) {
        // Hits after the finale has been triggered are ignored
        if (!falling || currentHits >= getRequiredHits()) {
            return;
        }

        currentHits++;
        hitPulse = 8;

        updateHologram();

        if (currentHits >= getRequiredHits()) {
            playFinale(getAmountToDrop());
            return;
        }

        if (pinata != null) {
            pinata.getWorld().playSound(
                    pinata.getLocation(),
                    Sound.BLOCK_WOOD_HIT,
                    1.0F,
                    1.0F
            );
        }
    }

    /**
     * The idle animation is cancelled first so its transformations do not override the rise. The
     * effect plays at the display's position before it moves.
     */
    public void playFinale(int amount) {
        if (animationTask != null) {
            animationTask.cancel();
        }

        playEffect();

        // The rise is split evenly over the ticks. For example, the defaults of 4.0 blocks over 20
        // ticks give 0.2 blocks per tick, and riseTicks is at least 1 so there is no division by
        // zero.
        double finalRiseHeight = Math.max(0.0D, getFinalRiseHeight());
        int riseTicks = Math.max(1, config.getInt("config.launch_settings.final_rise_ticks", 20));
        double risePerTick = finalRiseHeight / riseTicks;

        new BukkitRunnable() {
            int ticks = 0;
            float angle = 0F;

            @Override
            public void run() {
                // On tick riseTicks, or as soon as the display is gone, the reward spot is taken
                // from the display's position. If the display is gone, the spot is computed as the
                // top of the full rise above the block centre.
                if (ticks >= riseTicks || pinata == null) {
                    Location finalRewardLoc = pinata != null
                            ? pinata.getLocation()
                            : location.clone().add(0.5, getFloatHeight() + finalRiseHeight, 0.5);

                    // The entities are removed before the rewards drop, which also ends falling
                    // and restarts the cooldown from the interval.
                    destroyEntities(true);
                    dropRewardsAt(amount, finalRewardLoc);
                    cancel();
                    return;
                }

                angle += 0.26F;

                float scale = (float) (config.getDouble("config.pinata.scale", 1.0D) + Math.sin(ticks * 0.45D) * 0.08D);

                if (pinata != null) {
                    pinata.teleport(pinata.getLocation().add(0, risePerTick, 0));
                    // The translation is reset to zero because the rise now moves the entity
                    // itself. The spin and wobble here are fixed constants, not the animation
                    // settings.
                    pinata.setTransformation(new Transformation(
                            new Vector3f(0, 0, 0),
                            new AxisAngle4f((float) Math.sin(ticks * 0.30D) * 0.18F, 1, 0, 0),
                            new Vector3f(scale, scale, scale),
                            new AxisAngle4f(angle, 0, 1, 0)
                    ));
                }

                if (hitbox != null) {
                    hitbox.teleport(hitbox.getLocation().add(0, risePerTick, 0));
                }

                ticks++;
            }
        }.runTaskTimer(Main.getInstance(), 0L, 1L);
    }

    /**
     * Looks up effects.<type_effect> in the plugin's effects config. With no such section, a
     * generic explosion sound and five large explosion particles play.
     */
    private void playEffect() {
        String effectId = config.getString("config.type_effect", "explosion_default");
        ConfigurationSection effectSection = Main.getInstance()
                .getEffectsConfig()
                .getConfigurationSection("effects." + effectId);

        Location effectLoc = pinata != null
                ? pinata.getLocation()
                : location.clone().add(0.5, getFloatHeight(), 0.5);

        if (effectSection == null) {
            effectLoc.getWorld().playSound(effectLoc, Sound.ENTITY_GENERIC_EXPLODE, 1.0F, 1.0F);
            effectLoc.getWorld().spawnParticle(Particle.EXPLOSION_LARGE, effectLoc, 5);
            return;
        }

        try {
            String soundName = effectSection.getString("sound", "ENTITY_GENERIC_EXPLODE");
            String particleName = effectSection.getString("particle", "EXPLOSION_LARGE");

            float volume = (float) effectSection.getDouble("volume", 1.0D);
            float pitch = (float) effectSection.getDouble("pitch", 1.0D);
            int particleCount = effectSection.getInt("count", 1);

            // A sound or particle name that is not an enum constant makes valueOf throw. The
            // exception is swallowed, and the rest of the effect is skipped; a bad sound name also
            // stops the particles.
            effectLoc.getWorld().playSound(effectLoc, Sound.valueOf(soundName.toUpperCase()), volume, pitch);
            effectLoc.getWorld().spawnParticle(Particle.valueOf(particleName.toUpperCase()), effectLoc, particleCount);
        } catch (Exception ignored) {
        }
    }

    /**
     * Drops amount items, each picked separately by weight and placed at a random angle and
     * distance up to the spread radius on the horizontal plane. An amount of 0 or less, or an
     * empty reward list, drops nothing.
     */
    public void dropRewardsAt(int amount, Location rewardLoc) {
        if (rewardLoc == null || rewardLoc.getWorld() == null || amount <= 0) {
            return;
        }

        List<RewardEntry> rewards = getRewardEntries();

        if (rewards.isEmpty()) {
            return;
        }

        Random random = new Random();
        double radius = Math.max(0.0D, getSpreadRadius());

        for (int i = 0; i < amount; i++) {
            RewardEntry selected = pickReward(rewards, random);

            if (selected == null || selected.item == null) {
                continue;
            }

            double angle = random.nextDouble() * Math.PI * 2.0D;
            // The distance is uniform in the radius rather than by area, so drops land more
            // densely near the centre.
            double distance = random.nextDouble() * radius;
            double offsetX = Math.cos(angle) * distance;
            double offsetZ = Math.sin(angle) * distance;

            Location finalDropLoc = rewardLoc.clone().add(offsetX, 0.0D, offsetZ);

            // Each drop is a clone, so the config's stored stack is never handed to the world.
            rewardLoc.getWorld().dropItemNaturally(finalDropLoc, selected.item.clone());
        }
    }

    /**
     * Weighted pick over positive chances only. For chances 50, 30 and 20, the total is 100; a
     * roll of 65 passes 50 and stops at 80, picking the second entry.
     */
    private RewardEntry pickReward(List<RewardEntry> rewards, Random random) {
        double totalChance = 0.0D;

        for (RewardEntry reward : rewards) {
            if (reward.chance > 0.0D) {
                totalChance += reward.chance;
            }
        }

        // When no entry has a positive chance, every entry is equally likely.
        if (totalChance <= 0.0D) {
            return rewards.get(random.nextInt(rewards.size()));
        }

        double roll = random.nextDouble() * totalChance;
        double current = 0.0D;

        for (RewardEntry reward : rewards) {
            if (reward.chance <= 0.0D) {
                continue;
            }

            current += reward.chance;

            if (roll <= current) {
                return reward;
            }
        }

        // Reached only if floating-point rounding leaves the roll above the final sum, and then
        // the last entry is returned.
        return rewards.get(rewards.size() - 1);
    }

    /**
     * Rebuilt from config on every call. The keyed form has an item plus an optional chance,
     * defaulting to 100. Entries without an item are skipped.
     */
    private List<RewardEntry> getRewardEntries() {
        List<RewardEntry> rewards = new ArrayList<>();
        ConfigurationSection rewardsSection = config.getConfigurationSection("rewards");

        if (rewardsSection != null) {
            for (String key : rewardsSection.getKeys(false)) {
                ItemStack item = rewardsSection.getItemStack(key + ".item");
                double chance = rewardsSection.getDouble(key + ".chance", 100.0D);

                if (item != null) {
                    rewards.add(new RewardEntry(item, chance));
                }
            }
        }

        // A plain list of item stacks under rewards is read only when the keyed form produced
        // nothing, and each of its items gets chance 100.
        if (rewards.isEmpty() && config.isList("rewards")) {
            List<?> oldList = config.getList("rewards");

            if (oldList != null) {
                for (Object object : oldList) {
                    if (object instanceof ItemStack) {
                        rewards.add(new RewardEntry((ItemStack) object, 100.0D));
                    }
                }
            }
        }

        return rewards;
    }

    public List<ItemStack> getItems() {
        List<ItemStack> items = new ArrayList<>();

        for (RewardEntry reward : getRewardEntries()) {
            if (reward.item != null) {
                items.add(reward.item);
            }
        }

        return items;
    }

    /**
     * Any TextDisplay in a 1.5-block box around the spot is removed first, so leftover holograms
     * at this spot are cleared before a new one is spawned.
     */
    private void spawnHologram() {
        if (location == null || location.getWorld() == null) {
            return;
        }

        if (!config.getBoolean("hologram.enabled", true)) {
            return;
        }

        // hologram.y_offset wins, then config.holo_y_offset, then 1.2.
        double yOffset = config.getDouble("hologram.y_offset", config.getDouble("config.holo_y_offset", 1.2));
        Location holoLoc = location.clone().add(0.5, yOffset, 0.5);

        holoLoc.getWorld()
                .getNearbyEntities(holoLoc, 1.5, 1.5, 1.5)
                .forEach(entity -> {
                    if (entity instanceof TextDisplay) {
                        entity.remove();
                    }
                });

        hologram = holoLoc.getWorld().spawn(holoLoc, TextDisplay.class);
        hologram.setBillboard(Display.Billboard.CENTER);
        hologram.setDefaultBackground(false);
        // The default background is turned off and the colour is set fully transparent, so only
        // the text shows.
        hologram.setBackgroundColor(Color.fromARGB(0, 0, 0, 0));

        NamespacedKey key = new NamespacedKey(Main.getInstance(), "drop_id");
        hologram.getPersistentDataContainer().set(key, PersistentDataType.STRING, id);
    }

    /**
     * The checks run in order: hidden while an event runs when configured to, removed when
     * disabled, then spawned if absent or invalid. Each line gets internal placeholders first,
     * then PlaceholderAPI if installed, then colour codes, and lines are joined with newlines.
     */
    public void updateHologram() {
        if (falling && config.getBoolean("hologram.hide_during_event", true)) {
            removeHologram();
            return;
        }

        if (!config.getBoolean("hologram.enabled", true)) {
            removeHologram();
            return;
        }

        if (hologram == null || !hologram.isValid()) {
            spawnHologram();

            // Spawning can still fail, for example when there is no location, so there is nothing
            // to write.
            if (hologram == null || !hologram.isValid()) {
                return;
            }
        }

        List<String> lines = config.getStringList("hologram.lines");

        if (lines == null || lines.isEmpty()) {
            lines = getDefaultHologramLines();
        }

        StringBuilder builder = new StringBuilder();

        for (int i = 0; i < lines.size(); i++) {
            String line = applyInternalPlaceholders(lines.get(i));

            // The PlaceholderAPI call is made only when that plugin is present, with no player, so
            // only player-independent placeholders resolve. Any Throwable it raises leaves the
            // line as it was.
            if (Bukkit.getPluginManager().getPlugin("PlaceholderAPI") != null) {
                try {
                    line = PlaceholderAPI.setPlaceholders(null, line);
                } catch (Throwable ignored) {
                }
            }

            builder.append(Main.getInstance().color(line));

            if (i < lines.size() - 1) {
                builder.append("\n");
            }
        }

        hologram.setText(builder.toString());
    }

    private List<String> getDefaultHologramLines() {
        return Arrays.asList(
                "&8\u25ac\u25ac\u25ac\u25ac\u25ac\u25ac\u25ac\u25ac\u25ac\u25ac\u25ac\u25ac\u25ac\u25ac\u25ac\u25ac\u25ac\u25ac\u25ac\u25ac\u25ac",
                "&d&l\u2727 %ssugardrop_name_" + id + "% &d&l\u2727",
                "&7ID: &f%ssugardrop_id_" + id + "%",
                "&fEstado: &d%ssugardrop_status_" + id + "%",
                "&fTiempo: &b%ssugardrop_time_" + id + "%",
                "&fJugadores online: &a%ssugardrop_players_total%",
                "&fJugadores faltantes: &c%ssugardrop_players_needed_" + id + "%",
                "&fHits: &d%ssugardrop_current_hits_" + id + "%&7/&d%ssugardrop_required_hits_" + id + "%",
                "&fHits restantes: &e%ssugardrop_remaining_hits_" + id + "%",
                "&fEventos diarios: &b%ssugardrop_events_today_" + id + "%&7/&b%ssugardrop_max_daily_events_" + id + "%",
                "&fEventos restantes: &a%ssugardrop_remaining_daily_events_" + id + "%",
                "&fRewards a lanzar: &6%ssugardrop_rewards_amount_" + id + "%",
                "&fRadio rewards: &e%ssugardrop_spread_radius_" + id + "%",
                "&fAltura inicial: &b%ssugardrop_float_height_" + id + "%",
                "&fAltura final: &b%ssugardrop_final_rise_height_" + id + "%",
                "&8\u25ac\u25ac\u25ac\u25ac\u25ac\u25ac\u25ac\u25ac\u25ac\u25ac\u25ac\u25ac\u25ac\u25ac\u25ac\u25ac\u25ac\u25ac\u25ac\u25ac\u25ac"
        );
    }

    /**
     * Values such as the name, status and online count are computed once per line, then placed
     * into every matching placeholder.
     */
    private String applyInternalPlaceholders(String line) {
        String name = config.getString("config.display_name", id);
        String status = getStatusText();

        line = line.replace("%id%", id);
        line = line.replace("%ssugardrop_players_total%", String.valueOf(Bukkit.getOnlinePlayers().size()));

        line = replaceDropPlaceholders(line, id, name, status);
        // The same set of placeholders is also resolved with "spawn" as the id, giving this drop's
        // values.
        line = replaceDropPlaceholders(line, "spawn", name, status);

        return line;
    }

    private String replaceDropPlaceholders(String line, String placeholderId, String name, String status) {
        return line
                .replace("%ssugardrop_id_" + placeholderId + "%", id)
                .replace("%ssugardrop_name_" + placeholderId + "%", name)
                .replace("%ssugardrop_status_" + placeholderId + "%", status)
                .replace("%ssugardrop_time_" + placeholderId + "%", formatTime(cooldown))
                .replace("%ssugardrop_players_needed_" + placeholderId + "%", String.valueOf(getPlayersNeededRemaining()))
                .replace("%ssugardrop_current_hits_" + placeholderId + "%", String.valueOf(currentHits))
                .replace("%ssugardrop_required_hits_" + placeholderId + "%", String.valueOf(getRequiredHits()))
                .replace("%ssugardrop_remaining_hits_" + placeholderId + "%", String.valueOf(getRemainingHits()))
                .replace("%ssugardrop_max_daily_events_" + placeholderId + "%", String.valueOf(getMaxDailyEvents()))
                .replace("%ssugardrop_events_today_" + placeholderId + "%", String.valueOf(getEventsToday()))
                .replace("%ssugardrop_remaining_daily_events_" + placeholderId + "%", String.valueOf(getRemainingDailyEvents()))
                .replace("%ssugardrop_interval_minutes_" + placeholderId + "%", String.valueOf(getIntervalMinutes()))
                .replace("%ssugardrop_rewards_amount_" + placeholderId + "%", String.valueOf(getAmountToDrop()))
                .replace("%ssugardrop_spread_radius_" + placeholderId + "%", formatDouble(getSpreadRadius()))
                .replace("%ssugardrop_float_height_" + placeholderId + "%", formatDouble(getFloatHeight()))
                .replace("%ssugardrop_final_rise_height_" + placeholderId + "%", formatDouble(getFinalRiseHeight()))
                .replace("%ssugardrop_enabled_" + placeholderId + "%", String.valueOf(isEnabled()));
    }

    /**
     * The checks run in precedence order: disabled, active, daily limit reached, too few players,
     * counting down, else waiting. The daily-limit and countdown cases share the status_cooldown
     * text.
     */
    private String getStatusText() {
        if (!isEnabled()) {
            return getLangNoPrefix("status_disabled", "&cDisabled");
        }

        if (falling) {
            return getLangNoPrefix("status_active", "&aACTIVE!");
        }

        if (hasReachedDailyLimit()) {
            return getLangNoPrefix("status_cooldown", "&cOn Cooldown");
        }

        if (!hasEnoughPlayers()) {
            return getLangNoPrefix("status_waiting", "&eWaiting...");
        }

        if (cooldown > 0) {
            return getLangNoPrefix("status_cooldown", "&cOn Cooldown");
        }

        return getLangNoPrefix("status_waiting", "&eWaiting...");
    }

    private String getLangNoPrefix(String path, String def) {
        String value = Main.getInstance().getLangRaw(path);

        // A missing, empty or "Missing key" result from the language lookup falls back to the
        // given default text.
        if (value == null || value.isEmpty() || value.contains("Missing key")) {
            return def;
        }

        return value;
    }

    /**
     * Formats seconds as hours, minutes and seconds, dropping the hours field when it is zero. For
     * example, 3725 gives 01:02:05, 125 gives 02:05, and 0 or less gives 00:00.
     */
    private String formatTime(int totalSeconds) {
        if (totalSeconds <= 0) {
            return "00:00";
        }

        int hours = totalSeconds / 3600;
        int minutes = (totalSeconds % 3600) / 60;
        int seconds = totalSeconds % 60;

        if (hours > 0) {
            return String.format("%02d:%02d:%02d", hours, minutes, seconds);
        }

        return String.format("%02d:%02d", minutes, seconds);
    }

    /**
     * Whole values print without decimals, and others print with two decimals using a dot. For
     * example, 3.0 gives "3" and 2.5 gives "2.50".
     */
    private String formatDouble(double value) {
        if (value == (long) value) {
            return String.valueOf((long) value);
        }

        return String.format(Locale.US, "%.2f", value);
    }

    /**
     * Compares the day of year only, so any change of calendar day, including into a new year,
     * resets the counter. The reset happens lazily when one of the calling methods runs.
     */
    private void resetDailyCounterIfNeeded() {
        int today = LocalDate.now().getDayOfYear();

        if (currentDay != today) {
            currentDay = today;
            eventsToday = 0;
        }
    }

    private boolean hasEnoughPlayers() {
        return Bukkit.getOnlinePlayers().size() >= getNeededPlayers();
    }

    /**
     * A negative max means unlimited, and 0 blocks every timed and normal manual start.
     */
    private boolean hasReachedDailyLimit() {
        int maxDailyEvents = getMaxDailyEvents();

        if (maxDailyEvents < 0) {
            return false;
        }

        return eventsToday >= maxDailyEvents;
    }

    /**
     * Ends an event. The resetCooldown flag decides whether the countdown restarts from the full
     * interval. The final hologram refresh shows the hologram again now that falling is false.
     */
    private void destroyEntities(boolean resetCooldown) {
        if (pinata != null) {
            pinata.remove();
            pinata = null;
        }

        if (hitbox != null) {
            hitbox.remove();
            hitbox = null;
        }

        if (animationTask != null) {
            animationTask.cancel();
            animationTask = null;
        }

        falling = false;
        hitPulse = 0;

        if (resetCooldown) {
            this.cooldown = getIntervalMinutes() * 60;
        }

        updateHologram();
    }

    /**
     * Clears today's count, hits and cooldown, so the next tick() can start a drop at once if the
     * other checks pass. An active event is torn down first without restarting the cooldown.
     */
    public void resetEventLimits() {
        resetDailyCounterIfNeeded();

        if (falling) {
            destroyEntities(false);
        }

        this.eventsToday = 0;
        this.currentHits = 0;
        this.cooldown = 0;
        this.hitPulse = 0;

        updateHologram();
    }

    public void removeHologram() {
        if (hologram != null) {
            hologram.remove();
            hologram = null;
        }
    }

    /**
     * Full teardown, including the hologram, with no cooldown reset and no hologram respawn.
     * Calling updateHologram() or tick() afterwards spawns the hologram again.
     */
    public void destroy() {
        if (animationTask != null) {
            animationTask.cancel();
            animationTask = null;
        }

        if (pinata != null) {
            pinata.remove();
            pinata = null;
        }

        if (hitbox != null) {
            hitbox.remove();
            hitbox = null;
        }

        falling = false;
        removeHologram();
    }

    /**
     * Writes the in-memory config back to its file. Any exception from the write is swallowed.
     */
    public void save() {
        try {
            config.save(file);
        } catch (Exception ignored) {
        }
    }

    public String getId() {
        return id;
    }

    public Location getLocation() {
        return location;
    }

    public FileConfiguration getConfig() {
        return config;
    }

    public int getCurrentHits() {
        return currentHits;
    }

    public int getCooldown() {
        return cooldown;
    }

    public boolean isFalling() {
        return falling;
    }

    public boolean isEnabled() {
        return config.getBoolean("config.enabled", true);
    }

    public int getIntervalMinutes() {
        // Clamped at 0, so a zero or negative interval makes the cooldown 0.
        return Math.max(0, config.getInt("config.interval_minutes", 60));
    }

    public int getMaxDailyEvents() {
        // Not clamped, so a negative value keeps its meaning of unlimited in hasReachedDailyLimit
        // and getRemainingDailyEvents.
        return config.getInt("config.max_daily_events", 2);
    }

    public int getEventsToday() {
        resetDailyCounterIfNeeded();
        return eventsToday;
    }

    /**
     * Returns -1 for unlimited, otherwise never below 0.
     */
    public int getRemainingDailyEvents() {
        int maxDailyEvents = getMaxDailyEvents();

        if (maxDailyEvents < 0) {
            return -1;
        }

        return Math.max(0, maxDailyEvents - getEventsToday());
    }

    public int getNeededPlayers() {
        return Math.max(0, config.getInt("config.needed_players", 0));
    }

    public int getPlayersNeededRemaining() {
        return Math.max(0, getNeededPlayers() - Bukkit.getOnlinePlayers().size());
    }

    public int getRequiredHits() {
        // At least 1, so a finale always needs at least one hit.
        return Math.max(1, config.getInt("config.required_hits", 15));
    }

    public int getRemainingHits() {
        return Math.max(0, getRequiredHits() - currentHits);
    }

    public int getAmountToDrop() {
        return Math.max(0, config.getInt("config.launch_settings.amount_to_drop", 20));
    }

    public double getSpreadRadius() {
        return Math.max(0.0D, config.getDouble("config.launch_settings.spread_radius", 3.0D));
    }

    public double getFloatHeight() {
        return Math.max(0.0D, config.getDouble("config.launch_settings.float_height", 3.0D));
    }

    public double getFinalRiseHeight() {
        return Math.max(0.0D, config.getDouble("config.launch_settings.final_rise_height", 4.0D));
    }

    /**
     * One reward option. Its chance is a relative weight rather than a percentage, and entries
     * with a chance of 0 or less are picked only when no entry is positive.
     */
    private static class RewardEntry {
        private final ItemStack item;
        private final double chance;

        private RewardEntry(ItemStack item, double chance) {
            this.item = item;
            this.chance = chance;
        }
    }
}
