package x.y;

import java.nio.file.Path;
import java.util.Locale;

import net.kyori.adventure.text.Component;
import net.kyori.adventure.text.TextComponent;
import net.kyori.adventure.text.format.NamedTextColor;

import org.bukkit.Bukkit;
import org.bukkit.command.PluginCommand;
import org.bukkit.entity.Player;
import org.bukkit.plugin.java.JavaPlugin;
import org.bukkit.scheduler.BukkitTask;

public final class AetherOptimize extends JavaPlugin {
    private volatile ServerMetrics metrics = ServerMetrics.initial();
    private PluginSettings settings;
    private EntityOptimizer mergeEngine;
    private LagSampler lagSampler;
    private PerformanceReporter reportService;
    private BukkitTask tickTask;

    @Override
    public void onEnable() {
        if (!LicenseManager.beforeEnable(this)) {
            return;
        }
        saveDefaultConfig();
        settings = PluginSettings.from(getConfig());

        mergeEngine = new EntityOptimizer(settings, () -> metrics.mspt());
        reportService = new PerformanceReporter(this, mergeEngine);
        lagSampler = new LagSampler(this, Thread.currentThread(), settings);

        Bukkit.getPluginManager().registerEvents(mergeEngine, this);

        PluginCommand command = getCommand(Texts.d("", -876392877));
        if (command == null) {
            throw new IllegalStateException(Texts.d("", 852243186));
        }
        OptimizeCommand handler = new OptimizeCommand(this, mergeEngine, reportService);
        command.setExecutor(handler);
        command.setTabCompleter(handler);

        updateMetrics();
        lagSampler.start();
        tickTask = Bukkit.getScheduler().runTaskTimer(this, this::tick, 1L, 1L);

        getLogger().info("AetherOptimize 1.0.0-mc1.21.1 запущен для Minecraft " + Bukkit.getMinecraftVersion() + ".");
        getLogger().info(Texts.d("", 1281867462));
        if (!Texts.d("", 1763162461).equals(Bukkit.getMinecraftVersion())) {
            getLogger().warning("Плагин собран для Paper/Purpur 1.21.1, сервер сообщает версию " + Bukkit.getMinecraftVersion() + ".");
        }
    }

    private void tick() {
        if (!LicenseManager.allowCoreTick()) {
            return;
        }
        int currentTick = Bukkit.getCurrentTick();
        if (currentTick % 20 == 0) {
            updateMetrics();
        }
        lagSampler.heartbeat(metrics);
        mergeEngine.tick(currentTick);
    }

    private void updateMetrics() {
        double[] tps = Bukkit.getTPS();
        metrics = new ServerMetrics(
                tps.length > 0 ? tps[0] : 20.0,
                tps.length > 1 ? tps[1] : 20.0,
                tps.length > 2 ? tps[2] : 20.0,
                Bukkit.getAverageTickTime(),
                Bukkit.getOnlinePlayers().size()
        );
    }

    public void reloadPluginSettings() {
        reloadConfig();
        settings = PluginSettings.from(getConfig());
        mergeEngine.updateSettings(settings);
        lagSampler.updateSettings(settings);
    }

    public void onLagReport(Path path, long lagMs) {
        getLogger().warning("Обнаружено зависание примерно на " + lagMs + " ms. Отчёт: " + path);
        if (lagMs < settings.lagNotifyFromMs()) {
            return;
        }
        TextComponent component = Component.text(
                String.format(Locale.ROOT, Texts.d("", 329827332), lagMs),
                NamedTextColor.RED
        );
        for (Player player : Bukkit.getOnlinePlayers()) {
            if (player.hasPermission(settings.lagNotifyPermission())) {
                player.sendMessage(component);
            }
        }
    }

    public ServerMetrics metrics() {
        return metrics;
    }

    public PluginSettings settings() {
        return settings;
    }

    @Override
    public void onDisable() {
        LicenseManager.shutdown();
        if (tickTask != null) {
            tickTask.cancel();
        }
        if (reportService != null) {
            reportService.close();
        }
        if (lagSampler != null) {
            lagSampler.close();
        }
    }
}
