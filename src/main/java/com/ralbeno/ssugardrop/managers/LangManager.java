/*
 * Loads the message file for the configured language from the plugin's "languages" folder,
 * extracting it from the bundled resources when it is absent, and serves messages with an optional
 * prefix. The constructor calls reload, so messages are ready as soon as the object exists.
 */
package com.ralbeno.ssugardrop.managers;

import com.ralbeno.ssugardrop.Main;

import java.io.File;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.configuration.file.YamlConfiguration;

public class LangManager {
    private final Main plugin;
    private FileConfiguration langConfig;

    public LangManager(Main plugin) {
        this.plugin = plugin;
        reload();
    }

    public void reload() {
        // Reloads the main config first, so a changed settings.language takes effect.
        plugin.reloadConfig();
        String langCode = plugin.getConfig().getString("settings.language", "en").toLowerCase();

        File langFolder = new File(plugin.getDataFolder(), "languages");
        if (!langFolder.exists()) langFolder.mkdirs();

        File langFile = new File(langFolder, langCode + ".yml");

        if (!langFile.exists()) {
            try {
                // saveResource throws if the jar has no such resource; the fallback then switches
                // to en.yml.
                plugin.saveResource("languages/" + langCode + ".yml", false);
            } catch (Exception e) {
                plugin.getLogger().warning("Language file " + langCode + ".yml not found. Using 'en' fallback.");
                langFile = new File(langFolder, "en.yml");
                if (!langFile.exists()) plugin.saveResource("languages/en.yml", false);
            }
        }

        // Read explicitly as UTF-8. Any read failure leaves an empty config, so lookups return
        // missing-key text instead of throwing.
        try (InputStreamReader reader = new InputStreamReader(Files.newInputStream(langFile.toPath()), StandardCharsets.UTF_8)) {
            langConfig = YamlConfiguration.loadConfiguration(reader);
        } catch (Exception e) {
            langConfig = new YamlConfiguration();
        }
    }

    public String getMessage(String path) {
        if (langConfig == null) return "§cLang Error";
        String msg = langConfig.getString("messages." + path);
        if (msg == null) return "§cMissing key: " + path;

        // Keys with these prefixes, or exactly "drop_not_found", are returned without the prefix.
        // For example, "gui_title" comes back as is, while "no_permission" gets the prefix, which
        // defaults to "".
        if (path.startsWith("gui_") || path.startsWith("help_") || path.startsWith("list_") ||
                path.startsWith("status_") || path.equals("drop_not_found")) {
            return msg;
        }
        String prefix = langConfig.getString("prefix", "");
        return prefix + msg;
    }

    /**
     * Never adds the prefix. A missing key returns "§cMissing: " plus the path.
     */
    public String getRaw(String path) {
        if (langConfig == null) return "";
        return langConfig.getString("messages." + path, "§cMissing: " + path);
    }
}
