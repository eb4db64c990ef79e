/*
 * Stand-in for the Paper API, which no reachable registry serves: only the members this plug-in
 * calls. Not part of the plug-in jar; a real server supplies the real API.
 */
package org.bukkit.plugin.java;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.util.Map;
import java.util.logging.Logger;

import org.bukkit.command.PluginCommand;
import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.configuration.file.YamlConfiguration;

/** Base of a plug-in's main class. The server creates it, then calls init before onEnable. */
public abstract class JavaPlugin {
    private String name;
    private File dataFolder;
    private Map<String, PluginCommand> commands;
    private FileConfiguration config;

    /** The loader's part: plugin.yml name, data folder, and its commands by name and alias. */
    public final void init(String name, File dataFolder, Map<String, PluginCommand> commands) {
        this.name = name;
        this.dataFolder = dataFolder;
        this.commands = commands;
    }

    public void onEnable() {
    }

    public void onDisable() {
    }

    public File getDataFolder() { return dataFolder; }
    public Logger getLogger() { return Logger.getLogger(name); }
    public PluginCommand getCommand(String name) { return commands.get(name.toLowerCase()); }

    public FileConfiguration getConfig() {
        if (config == null) reloadConfig();
        return config;
    }

    public void reloadConfig() { config = YamlConfiguration.loadConfiguration(new File(dataFolder, "config.yml")); }

    /** Copies config.yml from the plug-in's own resources, unless the data folder has one. */
    public void saveDefaultConfig() {
        File file = new File(dataFolder, "config.yml");
        if (file.exists()) return;
        try (InputStream resource = getClass().getResourceAsStream("/config.yml")) {
            dataFolder.mkdirs();
            Files.copy(resource, file.toPath());
        } catch (IOException exception) {
            throw new UncheckedIOException(exception);
        }
    }
}
