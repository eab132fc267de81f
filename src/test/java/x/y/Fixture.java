/*
 * Gives each test a fresh Bukkit server with the plugin loaded from a temporary plugins folder and
 * enabled, against one LicenseServer created on first use and then shared. Helpers tick the
 * server, run a command line as a player and return the replies, rewrite config.yml, and reach
 * private fields and methods by reflection. behindCheck builds the objects that sit behind the
 * licence check and points the optimize command at them. Tests can then reach that code while the
 * licence stays unconfirmed.
 */
package x.y;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import com.sun.net.httpserver.HttpServer;

import org.bukkit.Bukkit;
import org.bukkit.Server;
import org.bukkit.command.PluginCommand;
import org.bukkit.entity.Player;

import standin.LicenseServer;

/** Starts the plug-in in the stand-in host, and creates behind the licence check what onEnable would. */
final class Fixture {
    /**
     * Registered names of the optimize and license commands; tests prefix their command lines with
     * these.
     */
    static final String OPTIMIZE = "-876392877";
    static final String LICENSE = "-2100682510";
    /**
     * Static and never stopped, so every start() in the JVM talks to the same server.
     */
    private static HttpServer licenseServer;

    private Fixture() {
    }

    static String licenseUrl() {
        // The port is read back from the running server, so this works only after start() has
        // created it.
        return "http://127.0.0.1:" + licenseServer.getAddress().getPort() + "/";
    }

    /** A new stand-in server with the plug-in loaded and enabled, its licence settings pointing at the stand-in. */
    static AetherOptimize start() throws Exception {
        if (licenseServer == null) {
            licenseServer = LicenseServer.start(0);
        }
        // Installed as the global server before loading, because the plugin and the helpers below
        // reach it through Bukkit's static accessors.
        Server server = new Server();
        Bukkit.setServer(server);
        Path plugins = Files.createTempDirectory("plugins");
        Path data = Files.createDirectories(plugins.resolve("AetherOptimize"));
        // Written into the data folder before loading, so enabling reads licenseUrl() from it.
        Files.writeString(data.resolve("-204904520"), "-1212645873: " + licenseUrl() + "\n");
        AetherOptimize plugin = (AetherOptimize) server.getPluginManager().loadPlugin(plugins.toFile());
        server.getPluginManager().enablePlugin(plugin);
        return plugin;
    }

    /** Writes config.yml before the settings are read. */
    static void config(AetherOptimize plugin, String yaml) throws Exception {
        Files.writeString(plugin.getDataFolder().toPath().resolve("config.yml"), yaml);
        // Drops the cached configuration so the next getConfig() reads the file just written;
        // PluginSettings still has to be rebuilt from it.
        plugin.reloadConfig();
    }

    /** What onEnable does past the licence check, with the test's thread as the main thread. */
    static void behindCheck(AetherOptimize plugin) throws Exception {
        // Leaves a config.yml already written by config() in place, so test YAML survives.
        plugin.saveDefaultConfig();
        PluginSettings settings = PluginSettings.from(plugin.getConfig());
        // MSPT is supplied on demand from plugin.metrics(), so later metric updates reach the
        // optimizer.
        EntityOptimizer mergeEngine = new EntityOptimizer(settings, () -> plugin.metrics().mspt());
        PerformanceReporter reportService = new PerformanceReporter(plugin, mergeEngine);
        set(plugin, "settings", settings);
        set(plugin, "mergeEngine", mergeEngine);
        set(plugin, "reportService", reportService);
        set(plugin, "lagSampler", new LagSampler(plugin, Thread.currentThread(), settings));
        Bukkit.getPluginManager().registerEvents(mergeEngine, plugin);
        OptimizeCommand handler = new OptimizeCommand(plugin, mergeEngine, reportService);
        PluginCommand command = plugin.getCommand(OPTIMIZE);
        // Replaces the plugin itself as executor; LicenseTest relies on the plugin still being the
        // executor after a plain start().
        command.setExecutor(handler);
        command.setTabCompleter(handler);
    }

    static void ticks(int count) {
        for (int tick = 0; tick < count; tick++) {
            Bukkit.getServer().tick();
        }
    }

    /** What the player was shown by one command line. */
    static List<String> run(Player player, String line) {
        // Clearing first makes the copy hold only this line's replies, and the copy does not
        // change with later messages.
        player.messages().clear();
        Bukkit.getServer().dispatchCommand(player, line);
        return List.copyOf(player.messages());
    }

    @SuppressWarnings("unchecked")
    static <T> T get(Object target, String name) throws Exception {
        // Looks only at the object's own class, not its superclasses; a missing field throws
        // NoSuchFieldException.
        Field field = target.getClass().getDeclaredField(name);
        field.setAccessible(true);
        return (T) field.get(target);
    }

    static void set(Object target, String name, Object value) throws Exception {
        Field field = target.getClass().getDeclaredField(name);
        field.setAccessible(true);
        field.set(target, value);
    }

    /** Calls a private handler that runs only past the licence check. */
    static void call(Object target, String name, Object... args) throws Exception {
        for (Method method : target.getClass().getDeclaredMethods()) {
            // The first declared method with this name and argument count is called. Argument
            // types are not compared, so overloads of equal arity are not told apart. Exceptions
            // thrown by the method arrive wrapped in InvocationTargetException.
            if (method.getName().equals(name) && method.getParameterCount() == args.length) {
                method.setAccessible(true);
                method.invoke(target, args);
                return;
            }
        }
        throw new NoSuchMethodException(name);
    }
}
