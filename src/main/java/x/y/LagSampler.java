package x.y;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.Duration;
import java.time.Instant;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicLong;

import org.bukkit.Bukkit;

public final class LagSampler implements AutoCloseable {
    private static final DateTimeFormatter FILE_TIME = DateTimeFormatter.ofPattern(x_2.d("", -920985070))
            .withZone(ZoneId.systemDefault());
    private static final DateTimeFormatter DISPLAY_TIME = DateTimeFormatter.ofPattern(x_2.d("", 131580057))
            .withZone(ZoneId.systemDefault());

    private final AetherOptimize plugin;
    private final Thread mainThread;
    private final Path reportDirectory;
    private final AtomicLong lastHeartbeatNanos = new AtomicLong(System.nanoTime());
    private final ScheduledExecutorService executor;
    private final long startedNanos = System.nanoTime();
    private volatile PluginSettings settings;
    private volatile ServerMetrics metrics = ServerMetrics.initial();

    private Incident incident;
    private long lastCapturedNanos;

    public LagSampler(AetherOptimize plugin, Thread mainThread, PluginSettings settings) {
        this.plugin = plugin;
        this.mainThread = mainThread;
        this.settings = settings;
        this.reportDirectory = plugin.getDataFolder().toPath().resolve(x_2.d("", -1046965934));
        this.executor = Executors.newSingleThreadScheduledExecutor(runnable -> {
            Thread thread = new Thread(runnable, x_2.d("", 1664594895));
            thread.setDaemon(true);
            thread.setPriority(Thread.NORM_PRIORITY - 1);
            return thread;
        });
    }

    public void start() {
        executor.scheduleAtFixedRate(this::sampleSafely, 50L, 50L, TimeUnit.MILLISECONDS);
    }

    public void updateSettings(PluginSettings settings) {
        this.settings = settings;
    }

    public void heartbeat(ServerMetrics metrics) {
        this.metrics = metrics;
        lastHeartbeatNanos.set(System.nanoTime());
    }

    private void sampleSafely() {
        try {
            sample();
        } catch (Throwable throwable) {
            plugin.getLogger().warning("Ошибка lag-sampler: " + throwable.getClass().getSimpleName() + ": " + throwable.getMessage());
        }
    }

    private void sample() {
        PluginSettings current = settings;
        long now = System.nanoTime();
        if (!current.lagMonitorEnabled()
                || now - startedNanos < TimeUnit.SECONDS.toNanos(current.lagWarmupSeconds())
                || current.lagIgnoreWhenEmpty() && metrics.onlinePlayers() == 0) {
            incident = null;
            return;
        }

        long sinceHeartbeat = now - lastHeartbeatNanos.get();
        long thresholdNanos = TimeUnit.MILLISECONDS.toNanos(current.lagThresholdMs());
        if (sinceHeartbeat >= thresholdNanos) {
            if (incident == null) {
                incident = new Incident(Instant.now().minusNanos(sinceHeartbeat), metrics, new ArrayList<>());
                lastCapturedNanos = 0L;
            }
            long captureInterval = TimeUnit.MILLISECONDS.toNanos(current.lagSampleIntervalMs());
            if (incident.samples().size() < current.lagMaxStackSamples() && now - lastCapturedNanos >= captureInterval) {
                incident.samples().add(mainThread.getStackTrace());
                lastCapturedNanos = now;
            }
            return;
        }

        if (incident != null) {
            Incident finished = incident;
            incident = null;
            long estimatedDuration = Math.max(1L, Duration.between(finished.startedAt(), Instant.now()).toMillis());
            writeIncident(finished, estimatedDuration);
        }
    }

    private void writeIncident(Incident value, long estimatedDurationMillis) {
        try {
            Files.createDirectories(reportDirectory);
            Path report = uniquePath(reportDirectory, "lag-" + FILE_TIME.format(value.startedAt()), x_2.d("", 2136927969));
            Files.writeString(report, render(value, estimatedDurationMillis), StandardCharsets.UTF_8);
            Bukkit.getScheduler().runTask(plugin, () -> plugin.onLagReport(report, estimatedDurationMillis));
        } catch (IOException exception) {
            plugin.getLogger().warning("Не удалось записать отчёт зависания: " + exception.getMessage());
        } catch (IllegalStateException ignored) {
            // Уведомление о записанном отчёте пропускается.
        }
    }

    private String render(Incident value, long estimatedDurationMillis) {
        StringBuilder output = new StringBuilder(4096);
        output.append(x_2.d("", 929193725)).append(x_2.d("", -602290223)).append(DISPLAY_TIME.format(value.startedAt())).append('\n');
        output.append(x_2.d("", 284969712)).append(estimatedDurationMillis).append(x_2.d("", 2144940366));
        output.append(String.format(Locale.ROOT, x_2.d("", -640536772),
                value.metrics().tps1m(), value.metrics().tps5m(), value.metrics().tps15m()));
        output.append(String.format(Locale.ROOT, x_2.d("", -1671111942), value.metrics().mspt()));
        output.append(x_2.d("", 224213451)).append(value.metrics().onlinePlayers()).append('\n');
        output.append(x_2.d("", -52992984)).append(value.samples().size()).append(x_2.d("", -1750325081));

        int index = 1;
        for (StackTraceElement[] sample : value.samples()) {
            output.append(x_2.d("", -1330697948)).append(index++).append(x_2.d("", -1732090832));
            int limit = Math.min(sample.length, 45);
            for (int frame = 0; frame < limit; frame++) {
                output.append(x_2.d("", 1613796234)).append(sample[frame]).append('\n');
            }
            output.append('\n');
        }
        output.append(x_2.d("", -1336200986));
        return output.toString();
    }

    private Path uniquePath(Path directory, String baseName, String extension) {
        Path candidate = directory.resolve(baseName + extension);
        int suffix = 2;
        while (Files.exists(candidate)) {
            candidate = directory.resolve(baseName + "-" + suffix++ + extension);
        }
        return candidate;
    }

    @Override
    public void close() {
        executor.shutdownNow();
    }

    private record Incident(Instant startedAt, ServerMetrics metrics, List<StackTraceElement[]> samples) {
    }
}
