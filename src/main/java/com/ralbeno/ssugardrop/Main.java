/*
 * Runs the plugin's lifecycle: on enable it prepares the data folders and default files, builds
 * the language and drop managers, loads drops, wires up the GUIs, command, listeners and optional
 * PlaceholderAPI expansion, then starts a repeating task that ticks every drop. The managers and
 * menus are created once and shared through getters, with a static instance for code that holds no
 * plugin reference. On disable the timer is cancelled before drops are saved and cleaned up. It
 * also supplies the '&' colour-code helpers and language lookups that the command handler uses for
 * its messages.
 */
package com.ralbeno.ssugardrop;

import com.ralbeno.ssugardrop.commands.MainCommand;
import com.ralbeno.ssugardrop.guis.EditorInventory;
import com.ralbeno.ssugardrop.guis.EffectsMenu;
import com.ralbeno.ssugardrop.listeners.DropProtectionListener;
import com.ralbeno.ssugardrop.listeners.VoucherListener;
import com.ralbeno.ssugardrop.managers.DropManager;
import com.ralbeno.ssugardrop.managers.LangManager;
import com.ralbeno.ssugardrop.models.Drop;
import com.ralbeno.ssugardrop.placeholders.ExpansionPlaceholders;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.plugin.java.JavaPlugin;
import org.bukkit.scheduler.BukkitRunnable;
import org.bukkit.scheduler.BukkitTask;

public class Main extends JavaPlugin {

    /**
     * Set at the start of onEnable, so getInstance() returns null until the plugin has been
     * enabled.
     */
    private static Main instance;
    private DropManager dropManager;
    private LangManager langManager;
    private EditorInventory editorInventory;
    private EffectsMenu effectsMenu;
    private FileConfiguration effectsConfig;
    private File effectsFile;

    /**
     * Handle to the repeating tick task, kept so it can be cancelled on disable or before a new
     * one is scheduled.
     */
    private BukkitTask mainLoop;

    @Override
    public void onEnable() {
        instance = this;
        // Files on disk come first, because effects.yml is loaded before any manager is built and
        // the language files must already be present.
        saveDefaultConfig();
        setupFolders();
        setupLanguages();
        loadEffects();

        this.langManager = new LangManager(this);
        this.dropManager = new DropManager(this);
        // Drops are loaded before the placeholder expansion, the GUIs and the tick loop are set
        // up, so all of these see the loaded set.
        this.dropManager.loadDrops();

        registerPlaceholderExpansion();

        this.editorInventory = new EditorInventory(this);
        this.effectsMenu = new EffectsMenu(this);

        registerCommands();
        registerListeners();
        
        startLoops();
        sendStartupMessage();
    }

    @Override
    public void onDisable() {
        // Cancelling first stops a tick from running while drops are being saved and cleaned up;
        // the null checks cover an enable that failed early.
        if (mainLoop != null) mainLoop.cancel();
        if (dropManager != null) {
            dropManager.saveAll();
            dropManager.cleanupAll();
        }
    }

    private void setupFolders() {
        // Creates the plugin folder and the locations and languages subfolders whenever they are
        // absent; existing folders are left untouched.
        if (!getDataFolder().exists()) getDataFolder().mkdirs();
        File locations = new File(getDataFolder(), "locations");
        if (!locations.exists()) locations.mkdirs();
        File languages = new File(getDataFolder(), "languages");
        if (!languages.exists()) languages.mkdirs();
    }

    private void setupLanguages() {
        File en = new File(getDataFolder(), "languages/en.yml");
        File es = new File(getDataFolder(), "languages/es.yml");
        // With replace set to false, bundled defaults are copied only when the file is absent, so
        // a server's edited copies survive restarts.
        if (!en.exists()) saveResource("languages/en.yml", false);
        if (!es.exists()) saveResource("languages/es.yml", false);
    }

    /**
     * Public because the reload sub-command calls it again; each call replaces effectsConfig with
     * a fresh parse of effects.yml.
     */
    public void loadEffects() {
        effectsFile = new File(getDataFolder(), "effects.yml");
        if (!effectsFile.exists()) {
            saveResource("effects.yml", false);
        }
        effectsConfig = YamlConfiguration.loadConfiguration(effectsFile);
    }

    private void registerCommands() {
        MainCommand command = new MainCommand(this);
        // getCommand returns null when the command is not declared in the plugin description, and
        // in that case nothing is registered.
        if (getCommand("ssugardrop") != null) {
            getCommand("ssugardrop").setExecutor(command);
            getCommand("ssugardrop").setTabCompleter(command);
        }
    }

    private void registerListeners() {
        Bukkit.getPluginManager().registerEvents(new VoucherListener(this), this);
        Bukkit.getPluginManager().registerEvents(new DropProtectionListener(this), this);
    }

    private void startLoops() {
        // Cancels any earlier timer so that calling this more than once never leaves two loops
        // ticking the same drops.
        if (mainLoop != null) mainLoop.cancel();
        
        mainLoop = new BukkitRunnable() {
            @Override
            public void run() {
                // Guards against a tick arriving before the drop manager has been assigned.
                if (dropManager == null) return;
                
                for (Drop drop : dropManager.getDrops().values()) {
                    // Each drop is ticked inside its own try, so an exception in one drop is
                    // logged with its id and the remaining drops still tick.
                    try {
                        drop.tick();
                    } catch (Exception e) {
                        getLogger().warning("Error ticking drop " + drop.getId() + ": " + e.getMessage());
                    }
                }
            }
        }.runTaskTimer(this, 20L, 20L);
    }

    public void registerPlaceholderExpansion() {
        // The expansion is registered only when PlaceholderAPI is loaded; without it the step is
        // skipped and nothing is logged.
        if (Bukkit.getPluginManager().getPlugin("PlaceholderAPI") != null) {
            new ExpansionPlaceholders(this).register();
            getLogger().info("PlaceholderAPI expansion registered.");
        }
    }

    private void sendStartupMessage() {
        String line = "&b&l&m-------------------------------------------";
        Bukkit.getConsoleSender().sendMessage(color(line));
        Bukkit.getConsoleSender().sendMessage(color("&b&lSSUGARDROP &7- &fProfessional Drop System"));
        Bukkit.getConsoleSender().sendMessage(color("&fStatus: &a&lENABLED"));
        Bukkit.getConsoleSender().sendMessage(color("&fVersion: &7" + getDescription().getVersion()));
        Bukkit.getConsoleSender().sendMessage(color("&fDrops Loaded: &b" + dropManager.getDrops().size()));
        Bukkit.getConsoleSender().sendMessage(color(line));
    }

    public String color(String text) {
        // A null input yields an empty string, so callers can pass optional config values straight
        // through.
        if (text == null) return "";
        return ChatColor.translateAlternateColorCodes('&', text);
    }

    public List<String> colorList(List<String> list) {
        List<String> colored = new ArrayList<>();
        // Always returns a new list, which is empty for null input, so callers can iterate the
        // result without a null check.
        if (list == null) return colored;
        for (String line : list) colored.add(color(line));
        return colored;
    }

    public String getLangRaw(String path) {
        // Delegates to the language manager and leaves '&' codes untranslated; getLangMsg returns
        // the same text after colouring.
        return langManager.getMessage(path);
    }

    public String getLangMsg(String path) {
        return color(getLangRaw(path));
    }

    public static Main getInstance() { return instance; }
    public DropManager getDropManager() { return dropManager; }
    public LangManager getLangManager() { return langManager; }
    public EditorInventory getEditorInventory() { return editorInventory; }
    public EffectsMenu getEffectsMenu() { return effectsMenu; }
    public FileConfiguration getEffectsConfig() { return effectsConfig; }
}
