// Stand-in for the Paper server's start, which cannot be had here: loads the plug-in from plugin.yml with its
// data folder plugins/AetherOptimize, enables it, ticks 20 times a second and runs console lines as commands of
// the console sender; `stop` disables the plug-in and ends. The world "world" has 5x5 loaded chunks.
package standin;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;

import org.bukkit.Bukkit;
import org.bukkit.Server;
import org.bukkit.World;
import org.bukkit.plugin.Plugin;

public final class Host {
    private static final long TICK_NANOS = 50_000_000L;

    private Host() {
    }

    public static void main(String[] args) throws Exception {
        System.setProperty("java.util.logging.SimpleFormatter.format", "[%1$tT %4$s] [%3$s] %5$s%n");
        Server server = new Server();
        Bukkit.setServer(server);
        World world = server.createWorld("world");
        for (int x = -2; x <= 2; x++) {
            for (int z = -2; z <= 2; z++) {
                world.getChunkAt(x, z);
            }
        }
        Plugin plugin = server.getPluginManager().loadPlugin(new File("plugins"));
        server.getPluginManager().enablePlugin(plugin);

        BlockingQueue<String> lines = new LinkedBlockingQueue<>();
        Thread console = new Thread(() -> {
            BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
            try {
                for (String line = in.readLine(); line != null; line = in.readLine()) {
                    lines.add(line);
                }
            } catch (IOException ignored) {
                // Console closed.
            }
            lines.add("stop");
        }, "console");
        console.setDaemon(true);
        console.start();

        long next = System.nanoTime();
        while (true) {
            for (String line = lines.poll(); line != null; line = lines.poll()) {
                if (line.strip().equals("stop")) {
                    server.getPluginManager().disablePlugin(plugin);
                    System.out.println("Server stopped.");
                    return;
                }
                if (!line.isBlank()) {
                    server.dispatchCommand(server.getConsoleSender(), line);
                }
            }
            server.tick();
            next += TICK_NANOS;
            long wait = next - System.nanoTime();
            if (wait > 0) {
                Thread.sleep(wait / 1_000_000L, (int) (wait % 1_000_000L));
            }
        }
    }
}
