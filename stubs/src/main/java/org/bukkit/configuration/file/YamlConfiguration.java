/*
 * Stand-in for the Paper API, which no reachable registry serves: only the members this plug-in
 * calls. Not part of the plug-in jar; a real server supplies the real API.
 */
package org.bukkit.configuration.file;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.LinkedHashMap;
import java.util.Map;

import org.yaml.snakeyaml.DumperOptions;
import org.yaml.snakeyaml.Yaml;
import org.yaml.snakeyaml.error.YAMLException;

/** YAML is parsed and written by SnakeYAML, which the server ships. */
public class YamlConfiguration extends FileConfiguration {
    public YamlConfiguration() {
        this(new LinkedHashMap<>());
    }

    private YamlConfiguration(Map<Object, Object> map) {
        super(map);
    }

    /** A missing or unreadable file gives an empty configuration, after a line on the error stream. */
    @SuppressWarnings("unchecked")
    public static YamlConfiguration loadConfiguration(File file) {
        try {
            Object document = new Yaml().load(Files.readString(file.toPath()));
            return document instanceof Map ? new YamlConfiguration((Map<Object, Object>) document) : new YamlConfiguration();
        } catch (IOException | YAMLException exception) {
            System.err.println("Cannot load " + file + ": " + exception);
            return new YamlConfiguration();
        }
    }

    @Override
    public void save(File file) throws IOException {
        DumperOptions options = new DumperOptions();
        options.setDefaultFlowStyle(DumperOptions.FlowStyle.BLOCK);
        Files.writeString(file.toPath(), new Yaml(options).dump(map));
    }
}
