// Stand-in for the Paper server, which cannot be had here: ticks, scheduler, plug-ins, worlds, players and
// console commands. Its host methods (createWorld, addPlayer, tick) do the game's part in plain form.
package org.bukkit;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.UUID;

import org.bukkit.command.CommandSender;
import org.bukkit.command.PluginCommand;
import org.bukkit.entity.Entity;
import org.bukkit.entity.Player;
import org.bukkit.plugin.Plugin;
import org.bukkit.plugin.PluginManager;
import org.bukkit.plugin.java.JavaPlugin;
import org.bukkit.scheduler.BukkitScheduler;

/**
 * A concrete class, unlike Bukkit's Server interface. Its createWorld takes only a name where
 * Bukkit's takes a WorldCreator, and tick and addPlayer have no counterpart in the API.
 */
public final class Server {
    private static final long SECOND = 1_000_000_000L;

    private final BukkitScheduler scheduler = new BukkitScheduler();
    private final PluginManager pluginManager = new PluginManager();
    private final List<World> worlds = new ArrayList<>();
    private final List<Player> players = new ArrayList<>();
    private final ArrayDeque<Long> tickStarts = new ArrayDeque<>();
    private final ArrayDeque<Long> tickDurations = new ArrayDeque<>();
    private final CommandSender console = new CommandSender() {
        @Override
        public void sendMessage(String message) {
            System.out.println(message);
        }

        @Override
        public boolean hasPermission(String name) {
            return true;
        }
    };
    private volatile int currentTick;

    public BukkitScheduler getScheduler() {
        return scheduler;
    }

    public PluginManager getPluginManager() {
        return pluginManager;
    }

    public String getVersion() {
        return "stand-in (MC: 1.21.1)";
    }

    public String getMinecraftVersion() {
        return "1.21.1";
    }

    /**
     * Always 20, where a real server reports the limit set in its configuration.
     */
    public int getMaxPlayers() {
        return 20;
    }

    public int getCurrentTick() {
        return currentTick;
    }

    public CommandSender getConsoleSender() {
        return console;
    }

    public List<World> getWorlds() {
        return List.copyOf(worlds);
    }

    public World createWorld(String name) {
        World world = new World(name);
        worlds.add(world);
        return world;
    }

    public Collection<? extends Player> getOnlinePlayers() {
        return List.copyOf(players);
    }

    public void addPlayer(Player player) {
        players.add(player);
    }

    public Player getPlayer(UUID id) {
        return players.stream().filter(player -> player.getUniqueId().equals(id)).findFirst().orElse(null);
    }

    public Entity getEntity(UUID id) {
        for (World world : worlds) {
            for (Entity entity : world.getEntities()) {
                if (entity.getUniqueId().equals(id)) {
                    return entity;
                }
            }
        }
        return null;
    }

    /**
     * Finds only commands declared in a loaded plug-in's plugin.yml, asking plug-ins in load
     * order, and has none of the built-in commands of a real server.
     */
    public boolean dispatchCommand(CommandSender sender, String commandLine) {
        String[] words = commandLine.trim().split("\\s+");
        for (Plugin plugin : pluginManager.getPlugins()) {
            PluginCommand command = ((JavaPlugin) plugin).getCommand(words[0]);
            if (command != null) {
                return command.execute(sender, words[0], Arrays.copyOfRange(words, 1, words.length));
            }
        }
        sender.sendMessage("Unknown command: " + words[0]);
        return false;
    }

    /** One server tick on the calling thread: scheduled tasks, then the worlds. */
    public void tick() {
        long start = System.nanoTime();
        currentTick++;
        tickStarts.addLast(start);
        while (start - tickStarts.getFirst() > 900 * SECOND) {
            tickStarts.removeFirst();
        }
        scheduler.mainThreadHeartbeat(currentTick);
        worlds.forEach(World::tick);
        tickDurations.addLast(System.nanoTime() - start);
        if (tickDurations.size() > 100) {
            tickDurations.removeFirst();
        }
    }

    /** Ticks per second over the last 1, 5 and 15 minutes, from the starts of the ticks run. */
    public double[] getTPS() {
        return new double[] {ticksPerSecond(60), ticksPerSecond(300), ticksPerSecond(900)};
    }

    private double ticksPerSecond(long seconds) {
        if (tickStarts.size() < 2) {
            return 20.0;
        }
        long newest = tickStarts.getLast();
        long oldest = newest;
        int count = 0;
        for (Iterator<Long> it = tickStarts.descendingIterator(); it.hasNext(); ) {
            long start = it.next();
            if (newest - start > seconds * SECOND) {
                break;
            }
            oldest = start;
            count++;
        }
        return count < 2 ? 20.0 : Math.min(20.0, (count - 1) * (double) SECOND / (newest - oldest));
    }

    /** Mean duration of the last 100 ticks, in milliseconds. */
    public double getAverageTickTime() {
        return tickDurations.stream().mapToLong(Long::longValue).average().orElse(0.0) / 1_000_000.0;
    }
}
