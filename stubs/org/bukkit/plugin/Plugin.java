// Stand-in for the Paper API, which cannot be had here.
package org.bukkit.plugin;

import io.papermc.paper.plugin.configuration.PluginMeta;

public interface Plugin {
    String getName();

    PluginMeta getPluginMeta();

    boolean isEnabled();
}
