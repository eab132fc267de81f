// Stand-in for the Paper API, which cannot be had here: what plugin.yml says of the plug-in.
package io.papermc.paper.plugin.configuration;

import java.util.Map;

public final class PluginMeta {
    private final Map<String, Object> description;

    public PluginMeta(Map<String, Object> description) {
        this.description = description;
    }

    public String getName() {
        return String.valueOf(description.get("name"));
    }

    public String getVersion() {
        return String.valueOf(description.get("version"));
    }

    public String getMainClass() {
        return String.valueOf(description.get("main"));
    }

    public Map<?, ?> getCommands() {
        return description.get("commands") instanceof Map<?, ?> commands ? commands : Map.of();
    }
}
