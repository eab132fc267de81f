// Stand-in for the Paper API, which cannot be had here: loads the plug-in that plugin.yml on the class path
// names, enables it and dispatches events to @EventHandler methods by parameter type.
package org.bukkit.plugin;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import io.papermc.paper.plugin.configuration.PluginMeta;

import org.bukkit.event.Event;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.plugin.java.JavaPlugin;
import org.yaml.snakeyaml.Yaml;

public final class PluginManager {
    private final List<Plugin> plugins = new ArrayList<>();
    private final List<Listener> listeners = new ArrayList<>();

    /** Loads the plug-in with its data folder under the plug-ins folder given. */
    public Plugin loadPlugin(File pluginsFolder) throws IOException, ReflectiveOperationException {
        Map<String, Object> description;
        try (InputStream in = PluginManager.class.getResourceAsStream("/plugin.yml")) {
            description = new Yaml().load(in);
        }
        PluginMeta meta = new PluginMeta(description);
        JavaPlugin plugin = (JavaPlugin) Class.forName(meta.getMainClass()).getDeclaredConstructor().newInstance();
        File dataFolder = new File(pluginsFolder, meta.getName());
        dataFolder.mkdirs();
        plugin.init(meta, dataFolder);
        plugins.add(plugin);
        return plugin;
    }

    public void enablePlugin(Plugin plugin) {
        ((JavaPlugin) plugin).setEnabled(true);
    }

    /**
     * Only clears the flag, while Bukkit's also unregisters listeners and cancels tasks.
     */
    public void disablePlugin(Plugin plugin) {
        ((JavaPlugin) plugin).setEnabled(false);
    }

    public Plugin[] getPlugins() {
        return plugins.toArray(new Plugin[0]);
    }

    /**
     * Ignores the plug-in, while Bukkit's throws when it is not enabled.
     */
    public void registerEvents(Listener listener, Plugin plugin) {
        listeners.add(listener);
    }

    public void callEvent(Event event) {
        // Public handlers run in registration order, with priority and ignoreCancelled unread, and
        // a failing one ends dispatch; Bukkit sorts by priority and logs failures.
        for (Listener listener : listeners) {
            for (Method method : listener.getClass().getMethods()) {
                if (method.isAnnotationPresent(EventHandler.class) && method.getParameterCount() == 1
                        && method.getParameterTypes()[0].isInstance(event)) {
                    try {
                        method.invoke(listener, event);
                    } catch (IllegalAccessException | InvocationTargetException e) {
                        throw new IllegalStateException("Could not pass " + event.getClass().getSimpleName(), e);
                    }
                }
            }
        }
    }
}
