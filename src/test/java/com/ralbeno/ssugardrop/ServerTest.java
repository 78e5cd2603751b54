package com.ralbeno.ssugardrop;

import com.ralbeno.ssugardrop.models.Drop;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import me.clip.placeholderapi.PlaceholderAPI;

import org.bukkit.Bukkit;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.entity.Entity;
import org.bukkit.entity.EntityType;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.io.TempDir;

import standin.StandinServer;

/** Starts the stand-in server with the plugin of the class path, as plugin.yml declares it. */
abstract class ServerTest {
    @TempDir
    File folder;
    final List<String> out = new ArrayList<>();
    StandinServer server;

    @BeforeEach
    void start() throws Exception {
        server = new StandinServer(folder, out::add);
        server.start(getClass().getClassLoader());
    }

    @AfterEach
    void stop() {
        server.stop();
    }

    void restart() throws Exception {
        stop();
        start();
    }

    /** Runs console lines and returns what they printed, a line each. */
    String run(String... lines) {
        out.clear();
        for (String line : lines) server.dispatch(line);
        return String.join("\n", out);
    }

    File file(String path) {
        return new File(folder, "plugins/SSugarDrop/" + path);
    }

    YamlConfiguration yaml(String path) {
        return YamlConfiguration.loadConfiguration(file(path));
    }

    Drop drop(String id) {
        return Main.getInstance().getDropManager().getDrop(id);
    }

    /** Sets paths of a drop's file, saves it and loads the drop again. */
    void set(String id, Object... pathsAndValues) {
        Drop drop = drop(id);
        for (int i = 0; i < pathsAndValues.length; i += 2) drop.getConfig().set((String) pathsAndValues[i], pathsAndValues[i + 1]);
        drop.save();
        drop.load();
    }

    /** Sets paths of a file in the data folder. */
    void setFile(String path, Object... pathsAndValues) throws IOException {
        YamlConfiguration config = yaml(path);
        for (int i = 0; i < pathsAndValues.length; i += 2) config.set((String) pathsAndValues[i], pathsAndValues[i + 1]);
        config.save(file(path));
    }

    List<Entity> entities(EntityType type) {
        return Bukkit.getWorld("world").getEntities().stream().filter(entity -> entity.getType() == type).toList();
    }

    /** The text as PlaceholderAPI fills it, colour codes removed. */
    String papi(String text) {
        return PlaceholderAPI.setPlaceholders(null, text).replaceAll("\u00A7.", "");
    }
}
