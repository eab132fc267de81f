// Stand-in for the Paper API, which cannot be had here: settings read from a YAML tree, paths split at '.'.
package org.bukkit.configuration.file;

import java.util.Map;

/**
 * Concrete and read-only, unlike Bukkit's abstract FileConfiguration, with no setters, no saving
 * and no defaults section to fall back on.
 */
public class FileConfiguration {
    private final Map<?, ?> values;

    public FileConfiguration(Map<?, ?> values) {
        this.values = values;
    }

    public boolean getBoolean(String path, boolean def) {
        return get(path) instanceof Boolean value ? value : def;
    }

    public int getInt(String path, int def) {
        return get(path) instanceof Number value ? value.intValue() : def;
    }

    public double getDouble(String path, double def) {
        return get(path) instanceof Number value ? value.doubleValue() : def;
    }

    public String getString(String path, String def) {
        Object value = get(path);
        return value == null ? def : value.toString();
    }

    private Object get(String path) {
        Object current = values;
        for (String part : path.split("\\.")) {
            if (!(current instanceof Map<?, ?> section)) {
                return null;
            }
            current = null;
            for (Map.Entry<?, ?> entry : section.entrySet()) {
                if (part.equals(String.valueOf(entry.getKey()))) {
                    current = entry.getValue();
                }
            }
        }
        return current;
    }
}
