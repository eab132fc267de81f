/*
 * Tests the parts of the plugin behind the licence check. LagSampler must write a stack report and
 * notify permitted players when the main thread stalls, and stay quiet during warm-up or with
 * nobody online. PerformanceReporter scans loaded chunks in steps and writes a report, and metrics
 * come from real tick times. The optimize command must give its locked reply, status, help,
 * settings reload and completions. Objects come from Fixture.behindCheck or direct construction,
 * and sleeps and polling loops give background threads time to act.
 */
package x.y;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.Map;
import java.util.stream.Stream;

import org.bukkit.Bukkit;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.World;
import org.bukkit.command.PluginCommand;
import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemStack;
import org.junit.jupiter.api.Test;

class MonitorTest {
    /**
     * Returns no entries for a folder that has not been created yet, and closes the stream that
     * Files.list opens.
     */
    private static List<Path> files(Path dir) throws Exception {
        if (!Files.isDirectory(dir)) {
            return List.of();
        }
        try (Stream<Path> list = Files.list(dir)) {
            return list.toList();
        }
    }

    @Test
    void stalledMainThreadGivesLagReportAndNotifiesStaff() throws Exception {
        AetherOptimize plugin = Fixture.start();
        // The keys are lagWarmupSeconds's, set to 0 so sampling counts at once, and
        // lagNotifyFromMs's, set to its minimum of 100.
        Fixture.config(plugin, "-959883790: 0\n-1407688147: 100\n");
        Fixture.behindCheck(plugin);
        // Holds the string that from() uses as the default lagNotifyPermission.
        Player staff = new Player("staff", "-654669976");
        Player guest = new Player("guest");
        Bukkit.getServer().addPlayer(staff);
        Bukkit.getServer().addPlayer(guest);
        LagSampler sampler = Fixture.get(plugin, "lagSampler");
        ServerMetrics metrics = new ServerMetrics(20, 20, 20, 5, 2);
        sampler.heartbeat(metrics);
        // The test thread is the watched main thread. Sleeping 700 ms between heartbeats, over the
        // default lagThresholdMs of 350, is the stall, and the sleep inside this test method is
        // the stack the report must show.
        sampler.start();
        Thread.sleep(700);
        sampler.heartbeat(metrics);
        // Polls up to 150 × 20 ms = 3 s for a task to be scheduled; one tick then runs it on the
        // main thread.
        for (int wait = 0; wait < 150 && Bukkit.getScheduler().getPendingTasks().isEmpty(); wait++) {
            Thread.sleep(20);
        }
        Fixture.ticks(1);
        sampler.close();

        List<Path> reports = files(plugin.getDataFolder().toPath().resolve("-1046965934"));
        assertEquals(1, reports.size());
        String report = Files.readString(reports.get(0));
        assertTrue(report.contains("java.lang.Thread.sleep") && report.contains("MonitorTest.stalledMainThread"), report);
        // Only the player holding the permission is notified.
        assertEquals(List.of("329827332"), staff.messages());
        assertEquals(List.of(), guest.messages());
    }

    @Test
    void noLagReportDuringWarmupOrWithNobodyOnline() throws Exception {
        AetherOptimize plugin = Fixture.start();
        // Empty configuration gives the default 15 s warm-up. The second sampler has warm-up 0,
        // but lagIgnoreWhenEmpty stays true and no player has been added to this server.
        LagSampler warmingUp = new LagSampler(plugin, Thread.currentThread(), PluginSettings.from(new FileConfiguration(Map.of())));
        LagSampler empty = new LagSampler(plugin, Thread.currentThread(),
                PluginSettings.from(new FileConfiguration(Map.of("-959883790", 0))));
        warmingUp.heartbeat(new ServerMetrics(20, 20, 20, 5, 1));
        warmingUp.start();
        empty.start();
        // 600 ms without a heartbeat exceeds the 350 ms threshold, so only the warm-up and
        // empty-server rules can keep reports away.
        Thread.sleep(600);
        warmingUp.heartbeat(ServerMetrics.initial());
        empty.heartbeat(ServerMetrics.initial());
        Thread.sleep(200);
        warmingUp.close();
        empty.close();
        assertEquals(List.of(), files(plugin.getDataFolder().toPath().resolve("-1046965934")));
    }

    @Test
    void performanceReportCountsChunksAndEntities() throws Exception {
        AetherOptimize plugin = Fixture.start();
        World world = Bukkit.getServer().createWorld("scan");
        // Ten chunks along z 0. Stones at x 0, 5 and 10 and orbs at x 20 and 40 make five
        // candidates in chunks 0 to 2.
        for (int x = 0; x < 10; x++) {
            world.getChunkAt(x, 0);
        }
        for (int index = 0; index < 3; index++) {
            world.dropItem(new Location(world, index * 5, 64, 1), new ItemStack(Material.STONE, 1));
        }
        world.spawnExperienceOrb(new Location(world, 20, 64, 1), 3);
        world.spawnExperienceOrb(new Location(world, 40, 64, 1), 3);
        Fixture.behindCheck(plugin);
        Player sender = new Player("op");
        Bukkit.getServer().addPlayer(sender);
        PerformanceReporter reporter = Fixture.get(plugin, "reportService");
        Bukkit.getScheduler().runTaskTimer(plugin, () -> { }, 1, 1);

        // A second start while a report is running is refused.
        assertTrue(reporter.start(sender));
        assertFalse(reporter.start(sender));
        // Chunk 9 is unloaded after the scan began, while the start message has already counted 10
        // chunks.
        world.unloadChunk(9, 0);
        assertEquals(List.of("Собираю отчёт по 10 загруженным чанкам маленькими порциями…", "-1895412008"), sender.messages());
        // Polls up to 250 ticks with 20 ms pauses for the third message, the finished-report line
        // that carries the file path.
        for (int wait = 0; wait < 250 && sender.messages().size() < 3; wait++) {
            Fixture.ticks(1);
            Thread.sleep(20);
        }
        String done = sender.messages().get(2);
        assertTrue(done.startsWith("Отчёт готов: "), done);
        String report = Files.readString(Path.of(done.substring("Отчёт готов: ".length())));
        // Fixed report lines join keyed labels to counts, here the world name with 10 and 5.
        assertTrue(report.contains("scan1329928033" + 10 + "1276406065" + 5 + "\n"), report);
        assertTrue(report.contains("178610765910496395660" + "1-1596561289"), report);
        assertTrue(report.contains("1629628946ITEM-18864431683\n"), report);
        assertTrue(report.contains("316756980AetherOptimize-8069561921\n"), report);
        assertTrue(report.contains("1504330841AetherOptimize 1.0.0-mc1.21.11746782704\n"), report);
        EntityOptimizer mergeEngine = Fixture.get(plugin, "mergeEngine");
        assertEquals(5, mergeEngine.queueSize(), "items and orbs found are queued");
        assertTrue(reporter.start(sender), "free again once written");
        reporter.close();
    }

    @Test
    void metricsComeFromTheServersTicks() throws Exception {
        AetherOptimize plugin = Fixture.start();
        Bukkit.getServer().addPlayer(new Player("one"));
        // Sleeping 100 ms in a repeating task makes each server tick take at least 100 ms.
        Bukkit.getScheduler().runTaskTimer(plugin, () -> {
            try {
                Thread.sleep(100);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        }, 1, 1);
        // Six ticks of at least 100 ms should give an MSPT of 100 or more and a one-minute TPS
        // between 5 and 12, near the 10 ticks per second that 100 ms ticks allow.
        Fixture.ticks(6);
        // updateMetrics is private, so it is reached by reflection.
        Fixture.call(plugin, "updateMetrics");
        ServerMetrics metrics = plugin.metrics();
        assertTrue(metrics.mspt() >= 100, metrics.toString());
        assertTrue(metrics.tps1m() > 5 && metrics.tps1m() < 12, metrics.toString());
        assertEquals(1, metrics.onlinePlayers());
    }

    @Test
    void optimizeCommandIsLockedAndItsHandlersWork() throws Exception {
        AetherOptimize plugin = Fixture.start();
        Fixture.behindCheck(plugin);
        Player admin = new Player("admin");
        // While the licence is unconfirmed the dispatched line yields just two keyed lines, so the
        // handlers below are called directly.
        assertEquals(List.of("1998309699", "848389791"), Fixture.run(admin, Fixture.OPTIMIZE + " 1584340342"));

        OptimizeCommand handler = (OptimizeCommand) plugin.getCommand(Fixture.OPTIMIZE).getExecutor();
        // Each row gives TPS, MSPT and the expected end of the first status line: (20, 10), (18.5,
        // 45) and (19.9, 55) select three different endings.
        Object[][] states = {{20.0, 10.0, "-1355671551"}, {18.5, 45.0, "-1003218363"}, {19.9, 55.0, "2021404025"}};
        for (Object[] state : states) {
            Fixture.set(plugin, "metrics", new ServerMetrics((double) state[0], 20, 20, (double) state[1], 0));
            admin.messages().clear();
            Fixture.call(handler, "sendStatus", admin);
            assertEquals("56327993-893916817" + state[2], admin.messages().get(0));
        }
        // The third and fifth messages of the last status, with no players, chunks or merges.
        assertEquals("Игроки: 0/20   Загруженные чанки: 0", admin.messages().get(2));
        assertEquals("Очередь: 0   Объединено items: 0   XP: 0", admin.messages().get(4));
        admin.messages().clear();
        Fixture.call(handler, "sendHelp", admin);
        assertEquals(List.of("1316652073", "-18677840741624662176", "1379882392-1638335257", "313783183-1821081902"),
                admin.messages());

        // Reloading with the optimizer disabled must reach the lag sampler's settings and stop a
        // new drop from being queued.
        Fixture.config(plugin, "1598712446: false\n");
        plugin.reloadPluginSettings();
        assertFalse(plugin.settings().optimizerEnabled());
        assertEquals(plugin.settings(), Fixture.get(Fixture.get(plugin, "lagSampler"), "settings"));
        World world = Bukkit.getServer().createWorld("reloaded");
        world.dropItem(new Location(world, 0, 64, 0), new ItemStack(Material.STONE, 1));
        assertEquals(0, ((EntityOptimizer) Fixture.get(plugin, "mergeEngine")).queueSize());

        PluginCommand command = plugin.getCommand(Fixture.OPTIMIZE);
        assertEquals(List.of("-448553241"), command.getTabCompleter().onTabComplete(admin, command, "o", new String[] {"-4"}));
        assertEquals(4, command.getTabCompleter().onTabComplete(admin, command, "o", new String[] {""}).size());
        // With no arguments at all there are no completions.
        assertEquals(List.of(), command.getTabCompleter().onTabComplete(admin, command, "o", new String[0]));
    }
}
