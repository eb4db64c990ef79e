/*
 * Stand-in for the Paper API, which no reachable registry serves: only the members this plug-in
 * calls. Not part of the plug-in jar; a real server supplies the real API.
 */
package org.bukkit.configuration.file;

import java.io.File;
import java.io.IOException;
import java.util.Map;

import org.bukkit.configuration.ConfigurationSection;

/** A whole configuration document that can be written back to its file. */
public abstract class FileConfiguration extends ConfigurationSection {
    protected FileConfiguration(Map<Object, Object> map) {
        super(map);
    }

    public abstract void save(File file) throws IOException;
}
