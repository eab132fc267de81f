package x.y;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.Instant;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.Deque;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TreeMap;
import java.util.UUID;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.function.BiFunction;

import net.kyori.adventure.text.Component;
import net.kyori.adventure.text.format.NamedTextColor;

import org.bukkit.Bukkit;
import org.bukkit.Chunk;
import org.bukkit.World;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Entity;
import org.bukkit.entity.ExperienceOrb;
import org.bukkit.entity.Item;
import org.bukkit.entity.Player;
import org.bukkit.plugin.Plugin;
import org.bukkit.scheduler.BukkitTask;

public final class PerformanceReporter implements AutoCloseable {
    private static final DateTimeFormatter FILE_TIME = DateTimeFormatter.ofPattern(x_2.d("",-2085819588)).withZone(ZoneId.systemDefault());
    private static final DateTimeFormatter DISPLAY_TIME = DateTimeFormatter.ofPattern(x_2.d("",-283715822)).withZone(ZoneId.systemDefault());

    private final AetherOptimize plugin;
    private final EntityOptimizer mergeEngine;
    private final ExecutorService fileExecutor;
    private BukkitTask activeTask;
    private boolean busy;

    public PerformanceReporter(AetherOptimize plugin, EntityOptimizer mergeEngine) {
        this.plugin = plugin;
        this.mergeEngine = mergeEngine;
        this.fileExecutor = Executors.newSingleThreadExecutor(runnable -> {
            Thread thread = new Thread(runnable, x_2.d("",-1255395098));
            thread.setDaemon(true);
            return thread;
        });
    }

    public boolean start(CommandSender sender) {
        if (busy) {
            sender.sendMessage(Component.text(x_2.d("",-1895412008), NamedTextColor.YELLOW));
            return false;
        }
        busy = true;
        Target target = Target.from(sender);
        Instant now = Instant.now();
        ServerMetrics metrics = plugin.metrics();
        Deque<Chunk> chunks = new ArrayDeque<>();
        Map<String, Integer> loadedChunksByWorld = new LinkedHashMap<>();
        for (World world : Bukkit.getWorlds()) {
            Chunk[] loaded = world.getLoadedChunks();
            loadedChunksByWorld.put(world.getName(), loaded.length);
            for (Chunk chunk : loaded) {
                chunks.addLast(chunk);
            }
        }
        ReportJob job = new ReportJob(target, now, System.nanoTime(), metrics, chunks, loadedChunksByWorld,
                schedulerTasksByPlugin(), pluginVersions(), new TreeMap<>(), new TreeMap<>());
        sender.sendMessage(Component.text("Собираю отчёт по " + chunks.size() + " загруженным чанкам маленькими порциями…", NamedTextColor.AQUA));
        activeTask = Bukkit.getScheduler().runTaskTimer(plugin, () -> process(job), 1L, 1L);
        return true;
    }

    // Scans a limited number of chunks per tick, bounded by both a count and a time budget.
    private void process(ReportJob job) {
        PluginSettings settings = plugin.settings();
        int processedChunks = 0;
        long deadline = System.nanoTime() + settings.reportMaxTimePerTickNanos();
        while (!job.chunks().isEmpty() && processedChunks < settings.reportChunksPerTick() && System.nanoTime() < deadline) {
            Chunk chunk = job.chunks().pollFirst();
            processedChunks++;
            job.scannedChunks++;
            if (chunk == null || !chunk.isLoaded()) {
                job.unloadedDuringScan++;
                continue;
            }
            String worldName = chunk.getWorld().getName();
            for (Entity entity : chunk.getEntities()) {
                job.totalEntities++;
                job.entitiesByWorld().merge(worldName, 1L, Long::sum);
                job.entitiesByType().merge(entity.getType().toString(), 1L, Long::sum);
                if (entity instanceof Item || entity instanceof ExperienceOrb) {
                    mergeEngine.enqueue(entity);
                }
            }
        }
        if (job.chunks().isEmpty()) {
            finish(job);
        }
    }

    private void finish(ReportJob job) {
        if (activeTask != null) {
            activeTask.cancel();
            activeTask = null;
        }
        String report = render(job, plugin.metrics(), mergeEngine.stats(), Math.max(1L, (System.nanoTime() - job.startedNanos()) / 1_000_000L));
        Path dir = plugin.getDataFolder().toPath().resolve(x_2.d("",-98185336));
        fileExecutor.execute(() -> {
            try {
                Files.createDirectories(dir);
                Path file = uniquePath(dir, "performance-" + FILE_TIME.format(job.startedAt()), x_2.d("",350230080));
                Files.writeString(file, report, StandardCharsets.UTF_8);
                Bukkit.getScheduler().runTask(plugin, () -> {
                    busy = false;
                    send(job.target(), Component.text("Отчёт готов: " + file, NamedTextColor.GREEN));
                });
            } catch (IOException exception) {
                Bukkit.getScheduler().runTask(plugin, () -> {
                    busy = false;
                    send(job.target(), Component.text("Не удалось записать отчёт: " + exception.getMessage(), NamedTextColor.RED));
                });
            } catch (IllegalStateException ignored) {
                busy = false;
            }
        });
    }

    private String render(ReportJob job, ServerMetrics endMetrics, OptimizerStats.Snapshot merge, long durationMs) {
        Runtime runtime = Runtime.getRuntime();
        long usedMemory = runtime.totalMemory() - runtime.freeMemory();
        long maxMemory = runtime.maxMemory();
        StringBuilder report = new StringBuilder(8192);
        report.append(x_2.d("",760578483)).append(x_2.d("",-908648930)).append(DISPLAY_TIME.format(Instant.now())).append('\n');
        report.append(x_2.d("",1841363460)).append(Bukkit.getVersion()).append('\n');
        report.append(x_2.d("",-294152870)).append(Bukkit.getMinecraftVersion()).append('\n');
        report.append(x_2.d("",-2092175713)).append(System.getProperty(x_2.d("",-1289239442))).append('\n');
        report.append(x_2.d("",-64604796)).append(runtime.availableProcessors()).append('\n');
        report.append(String.format(Locale.ROOT, x_2.d("",1539731571), gib(usedMemory), gib(maxMemory))).append('\n');
        report.append(x_2.d("",-1606471310)).append(String.format(Locale.ROOT, x_2.d("",-248947887), job.startingMetrics().tps1m(), job.startingMetrics().tps5m(), job.startingMetrics().tps15m()));
        report.append(String.format(Locale.ROOT, x_2.d("",-679536213), endMetrics.tps1m(), endMetrics.tps5m(), endMetrics.tps15m()));
        report.append(String.format(Locale.ROOT, x_2.d("",651288916), job.startingMetrics().mspt(), endMetrics.mspt()));
        report.append(x_2.d("",-1744703101)).append(endMetrics.onlinePlayers()).append('/').append(Bukkit.getMaxPlayers()).append('\n');
        report.append(x_2.d("",1074703031)).append(durationMs).append(x_2.d("",1786107659)).append(job.scannedChunks).append(x_2.d("",496395660)).append(job.unloadedDuringScan).append(x_2.d("",-1596561289));
        report.append(x_2.d("",-206902278));
        for (Map.Entry<String, Integer> entry : job.loadedChunksByWorld().entrySet()) {
            report.append(entry.getKey()).append(x_2.d("",1329928033)).append(entry.getValue()).append(x_2.d("",1276406065)).append(job.entitiesByWorld().getOrDefault(entry.getKey(), 0L)).append('\n');
        }
        report.append(x_2.d("",1958592251)).append(job.totalEntities).append('\n');
        report.append(x_2.d("",-1193006857));
        job.entitiesByType().entrySet().stream().sorted(Map.Entry.<String, Long>comparingByValue(Comparator.reverseOrder())).limit(25).forEach(entry -> report.append(x_2.d("",1629628946)).append(entry.getKey()).append(x_2.d("",-1886443168)).append(entry.getValue()).append('\n'));
        report.append(x_2.d("",1468556800));
        report.append(x_2.d("",678714677)).append(mergeEngine.queueSize()).append('\n');
        report.append(x_2.d("",164456080)).append(merge.itemEntitiesMerged()).append(x_2.d("",770488599)).append(merge.itemUnitsMoved()).append(x_2.d("",-2007463857)).append(x_2.d("",121333368)).append(merge.experienceEntitiesMerged()).append(x_2.d("",-1621103675)).append(merge.experienceOrbCountMoved()).append(x_2.d("",-1180925380)).append(x_2.d("",-44690466)).append(merge.processedCandidates()).append('\n');
        report.append(x_2.d("",-1165446292)).append(merge.queueCapacitySkips()).append(x_2.d("",-1245666920));
        report.append(x_2.d("",-1808718396));
        job.schedulerTasks().forEach((owner, count) -> report.append(x_2.d("",316756980)).append(owner).append(x_2.d("",-806956192)).append(count).append('\n'));
        report.append(x_2.d("",-685128586));
        job.plugins().forEach(line -> report.append(x_2.d("",1504330841)).append(line).append('\n'));
        report.append(x_2.d("",-1043738824));
        return report.toString();
    }

    private Map<String, Integer> schedulerTasksByPlugin() {
        Map<String, Integer> result = new TreeMap<>(String.CASE_INSENSITIVE_ORDER);
        Bukkit.getScheduler().getPendingTasks().forEach(task -> result.merge(task.getOwner().getName(), 1, Integer::sum));
        return result;
    }

    private List<String> pluginVersions() {
        List<String> result = new ArrayList<>();
        for (Plugin plugin : Bukkit.getPluginManager().getPlugins()) {
            result.add(plugin.getName() + " " + plugin.getPluginMeta().getVersion() + (plugin.isEnabled() ? x_2.d("",1746782704) : x_2.d("",-368980450)));
        }
        result.sort(String.CASE_INSENSITIVE_ORDER);
        return result;
    }

    private void send(Target target, Component component) {
        if (target.playerId() != null) {
            Player player = Bukkit.getPlayer(target.playerId());
            if (player != null) {
                player.sendMessage(component);
            }
        } else {
            Bukkit.getConsoleSender().sendMessage(component);
        }
    }

    private Path uniquePath(Path dir, String baseName, String extension) {
        Path file = dir.resolve(baseName + extension);
        int index = 2;
        while (Files.exists(file)) {
            file = dir.resolve(baseName + '-' + (index++) + extension);
        }
        return file;
    }

    private double gib(long bytes) {
        return bytes / 1024.0 / 1024.0 / 1024.0;
    }

    @Override
    public void close() {
        if (activeTask != null) {
            activeTask.cancel();
            activeTask = null;
        }
        fileExecutor.shutdownNow();
    }

    private record Target(UUID playerId) {
        private static Target from(CommandSender sender) {
            return sender instanceof Player player ? new Target(player.getUniqueId()) : new Target(null);
        }
    }

    private static final class ReportJob {
        private final Target target;
        private final Instant startedAt;
        private final long startedNanos;
        private final ServerMetrics startingMetrics;
        private final Deque<Chunk> chunks;
        private final Map<String, Integer> loadedChunksByWorld;
        private final Map<String, Integer> schedulerTasks;
        private final List<String> plugins;
        private final Map<String, Long> entitiesByType;
        private final Map<String, Long> entitiesByWorld;
        private int scannedChunks;
        private int unloadedDuringScan;
        private long totalEntities;

        private ReportJob(Target target,
                          Instant startedAt,
                          long startedNanos,
                          ServerMetrics startingMetrics,
                          Deque<Chunk> chunks,
                          Map<String, Integer> loadedChunksByWorld,
                          Map<String, Integer> schedulerTasks,
                          List<String> plugins,
                          Map<String, Long> entitiesByType,
                          Map<String, Long> entitiesByWorld) {
            this.target = target;
            this.startedAt = startedAt;
            this.startedNanos = startedNanos;
            this.startingMetrics = startingMetrics;
            this.chunks = chunks;
            this.loadedChunksByWorld = loadedChunksByWorld;
            this.schedulerTasks = schedulerTasks;
            this.plugins = plugins;
            this.entitiesByType = entitiesByType;
            this.entitiesByWorld = entitiesByWorld;
        }

        private Target target() { return target; }
        private Instant startedAt() { return startedAt; }
        private long startedNanos() { return startedNanos; }
        private ServerMetrics startingMetrics() { return startingMetrics; }
        private Deque<Chunk> chunks() { return chunks; }
        private Map<String, Integer> loadedChunksByWorld() { return loadedChunksByWorld; }
        private Map<String, Integer> schedulerTasks() { return schedulerTasks; }
        private List<String> plugins() { return plugins; }
        private Map<String, Long> entitiesByType() { return entitiesByType; }
        private Map<String, Long> entitiesByWorld() { return entitiesByWorld; }
    }
}
