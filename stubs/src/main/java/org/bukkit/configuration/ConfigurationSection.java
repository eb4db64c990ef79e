/*
 * Stand-in for the Paper API, which no reachable registry serves: only the members this plug-in
 * calls. Not part of the plug-in jar; a real server supplies the real API.
 */
package org.bukkit.configuration;

import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;

/**
 * A view of one YAML mapping. Paths are dotted, "a.b" being key b under key a; sections share
 * their maps, so a set through a section changes the whole document.
 */
public class ConfigurationSection {
    protected final Map<Object, Object> map;

    public ConfigurationSection(Map<Object, Object> map) {
        this.map = map;
    }

    public Set<String> getKeys(boolean deep) {
        Set<String> keys = new LinkedHashSet<>();
        map.keySet().forEach(key -> keys.add(key.toString()));
        return keys;
    }

    public ConfigurationSection getConfigurationSection(String path) {
        Object value = get(path);
        return value instanceof Map ? asSection(value) : null;
    }

    public String getString(String path) { return getString(path, null); }

    /** Numbers and booleans read as their text, since YAML leaves values such as 100 unquoted. */
    public String getString(String path, String def) {
        Object value = get(path);
        return value == null || value instanceof Map ? def : value.toString();
    }

    public int getInt(String path, int def) { return get(path) instanceof Number number ? number.intValue() : def; }
    public boolean getBoolean(String path, boolean def) { return get(path) instanceof Boolean bool ? bool : def; }

    @SuppressWarnings("unchecked")
    public void set(String path, Object value) {
        String[] keys = path.split("\\.");
        Map<Object, Object> current = map;
        for (int i = 0; i < keys.length - 1; i++) {
            Object child = current.get(keys[i]);
            if (!(child instanceof Map)) current.put(keys[i], child = new LinkedHashMap<>());
            current = (Map<Object, Object>) child;
        }
        current.put(keys[keys.length - 1], value);
    }

    private Object get(String path) {
        Object value = map;
        for (String key : path.split("\\.")) {
            if (!(value instanceof Map<?, ?> current)) return null;
            value = current.get(key);
        }
        return value;
    }

    @SuppressWarnings("unchecked")
    private static ConfigurationSection asSection(Object map) { return new ConfigurationSection((Map<Object, Object>) map); }
}
