package x.y;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

import net.kyori.adventure.text.Component;
import net.kyori.adventure.text.format.NamedTextColor;
import net.kyori.adventure.text.format.TextDecoration;

import org.bukkit.Bukkit;
import org.bukkit.World;
import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;
import org.bukkit.command.TabCompleter;

public final class OptimizeCommand implements CommandExecutor, TabCompleter {
    private static final List<String> SUBCOMMANDS = List.of(
            Texts.d("", -448553241),
            Texts.d("", 1368363517),
            Texts.d("", 941298878),
            Texts.d("", 214118092)
    );

    private final AetherOptimize plugin;
    private final EntityOptimizer mergeEngine;
    private final PerformanceReporter reportService;

    public OptimizeCommand(AetherOptimize plugin, EntityOptimizer mergeEngine, PerformanceReporter reportService) {
        this.plugin = plugin;
        this.mergeEngine = mergeEngine;
        this.reportService = reportService;
    }

    @Override
    public boolean onCommand(CommandSender sender, Command command, String label, String[] args) {
        if (!LicenseManager.allowCommand(sender, args)) {
            return true;
        }
        String sub = args.length == 0 ? Texts.d("", 926520044) : args[0].toLowerCase(Locale.ROOT);
        if (sub.equals(Texts.d("", 555897718))
                || sub.equals(Texts.d("", -15040109))) {
            plugin.reloadPluginSettings();
            sender.sendMessage(Component.text(Texts.d("", 1755296761), NamedTextColor.GREEN));
            return true;
        }
        if (sub.equals(Texts.d("", 1584340342))
                || sub.equals(Texts.d("", 664306710))) {
            sendStatus(sender);
            return true;
        }
        if (sub.equals(Texts.d("", 1088946536))
                || sub.equals(Texts.d("", -1152143816))
                || sub.equals(Texts.d("", 1187088144))) {
            reportService.start(sender);
            return true;
        }
        if (sub.equals(Texts.d("", 909019599))
                || sub.equals(Texts.d("", -645184434))) {
            sendHelp(sender);
            return true;
        }
        sender.sendMessage(Component.text(Texts.d("", 2042899587), NamedTextColor.RED));
        return true;
    }

    private void sendStatus(CommandSender sender) {
        ServerMetrics metrics = plugin.metrics();
        OptimizerStats.Snapshot snapshot = mergeEngine.stats();
        Runtime runtime = Runtime.getRuntime();
        long usedBytes = runtime.totalMemory() - runtime.freeMemory();
        int loadedChunks = 0;
        for (World world : Bukkit.getWorlds()) {
            loadedChunks += world.getLoadedChunks().length;
        }
        NamedTextColor color;
        String label;
        if (metrics.tps1m() >= 19.5 && metrics.mspt() < 40.0) {
            color = NamedTextColor.GREEN;
            label = Texts.d("", -1355671551);
        } else if (metrics.tps1m() >= 18.0 && metrics.mspt() < 50.0) {
            color = NamedTextColor.YELLOW;
            label = Texts.d("", -1003218363);
        } else {
            color = NamedTextColor.RED;
            label = Texts.d("", 2021404025);
        }

        sender.sendMessage(
                Component.text(Texts.d("", 56327993), NamedTextColor.AQUA, TextDecoration.BOLD)
                        .append(Component.text(Texts.d("", -893916817), NamedTextColor.DARK_GRAY))
                        .append(Component.text(label, color, TextDecoration.BOLD))
        );
        sender.sendMessage(Component.text(String.format(Locale.ROOT, Texts.d("", -321681011),
                metrics.tps1m(), metrics.tps5m(), metrics.tps15m(), metrics.mspt()), NamedTextColor.WHITE));
        sender.sendMessage(Component.text("Игроки: " + metrics.onlinePlayers() + "/" + Bukkit.getMaxPlayers()
                + "   Загруженные чанки: " + loadedChunks, NamedTextColor.GRAY));
        sender.sendMessage(Component.text(String.format(Locale.ROOT, Texts.d("", 726206432),
                gib(usedBytes), gib(runtime.maxMemory())), NamedTextColor.GRAY));
        sender.sendMessage(Component.text("Очередь: " + mergeEngine.queueSize()
                + "   Объединено items: " + snapshot.itemEntitiesMerged()
                + "   XP: " + snapshot.experienceEntitiesMerged(), NamedTextColor.GRAY));
        sender.sendMessage(Component.text(Texts.d("", -1865789518),
                NamedTextColor.DARK_AQUA));
    }

    private void sendHelp(CommandSender sender) {
        sender.sendMessage(Component.text(Texts.d("", 1316652073), NamedTextColor.AQUA, TextDecoration.BOLD));
        sender.sendMessage(Component.text(Texts.d("", -1867784074), NamedTextColor.YELLOW)
                .append(Component.text(Texts.d("", 1624662176), NamedTextColor.GRAY)));
        sender.sendMessage(Component.text(Texts.d("", 1379882392), NamedTextColor.YELLOW)
                .append(Component.text(Texts.d("", -1638335257), NamedTextColor.GRAY)));
        sender.sendMessage(Component.text(Texts.d("", 313783183), NamedTextColor.YELLOW)
                .append(Component.text(Texts.d("", -1821081902), NamedTextColor.GRAY)));
    }

    private double gib(long bytes) {
        return bytes / 1024.0 / 1024.0 / 1024.0;
    }

    @Override
    public List<String> onTabComplete(CommandSender sender, Command command, String label, String[] args) {
        if (args.length != 1) {
            return Collections.emptyList();
        }
        String prefix = args[0].toLowerCase(Locale.ROOT);
        List<String> result = new ArrayList<>();
        for (String candidate : SUBCOMMANDS) {
            if (candidate.startsWith(prefix)) {
                result.add(candidate);
            }
        }
        return result;
    }
}
