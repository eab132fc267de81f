/*
 * Tests the licence side of the plugin. Enabling it must run the licence check against the local
 * licence server, log the server ID and status, and leave the plugin as the optimize command's
 * executor. Each license subcommand must answer or refuse according to the sender's permissions.
 * The tests also cover LicenseState's time rules, q.load on a temporary directory, n's handling of
 * malformed input, and LicenseStore's properties file. The licence server answers with HTTP 403
 * here, which is why REFUSED and 403 texts appear in the expected replies.
 */
package x.y;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Base64;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Set;
import java.util.logging.Handler;
import java.util.logging.LogRecord;
import java.util.logging.Logger;

import org.bukkit.Bukkit;
import org.bukkit.command.PluginCommand;
import org.bukkit.entity.Player;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class LicenseTest {
    /**
     * Expected both in the status output and in the refresh failure, built from the 403 answer.
     */
    private static final String REFUSED = "Нет действительного ответа API: License API HTTP 403";

    @Test
    void startRunsTheLicenceCheckAndStaysLocked() throws Exception {
        List<String> log = new ArrayList<>();
        // Collects every message published during start(); it is removed in finally so later tests
        // do not keep collecting.
        Handler handler = new Handler() {
            @Override
            public void publish(LogRecord record) {
                log.add(record.getMessage());
            }

            @Override
            public void flush() {
            }

            @Override
            public void close() {
            }
        };
        // The named logger is the one the plugin logs to, as the assertions on its lines show.
        Logger.getLogger("AetherOptimize").addHandler(handler);
        AetherOptimize plugin;
        try {
            plugin = Fixture.start();
        } finally {
            Logger.getLogger("AetherOptimize").removeHandler(handler);
        }
        assertInstanceOf(LicenseCommand.class, plugin.getCommand(Fixture.LICENSE).getExecutor());
        assertSame(plugin, plugin.getCommand(Fixture.OPTIMIZE).getExecutor(), "onEnable stops after the check");
        // The logged lines begin with a space, and contains() needs an exact match.
        assertTrue(log.contains(" Server ID: " + LicenseManager.shortFingerprint()));
        assertTrue(log.contains(" Status: -2114739265"));
        // The core tick stays disallowed while the licence is refused.
        assertFalse(LicenseManager.allowCoreTick());
        // A guest without permissions may still use the argument LicenseCommand maps to
        // sendStatus; the reply names the configured licence server URL.
        List<String> status = Fixture.run(new Player("guest"), Fixture.LICENSE + " 754133842");
        assertTrue(status.contains("§7Сервер лицензий: §f" + Fixture.licenseUrl()));
        assertTrue(status.contains("§7Сообщение: §f" + REFUSED));
        Bukkit.getPluginManager().disablePlugin(plugin);
        assertFalse(plugin.isEnabled());
    }

    @Test
    void licenceCommandsAreAnsweredAndRefused() throws Exception {
        AetherOptimize plugin = Fixture.start();
        // Holds one permission from each of the three pairs LicenseCommand checks, enough for
        // refresh, activate and deactivate.
        Player admin = new Player("admin", "-84497785", "1754216493", "-1671746703");
        Player guest = new Player("guest");
        String id = "§7Server ID: §f" + LicenseManager.shortFingerprint();
        assertTrue(Fixture.run(admin, Fixture.LICENSE + " 754133842").contains(id));
        assertEquals(List.of("§cЛицензия не подтверждена: " + REFUSED), Fixture.run(admin, Fixture.LICENSE + " -1833413042"));
        // Activation with a key gives two lines: a keyed message first, then the failure carrying
        // the 403.
        assertEquals(List.of("1313408700", "§cОшибка активации: License API HTTP 403"),
                Fixture.run(admin, Fixture.LICENSE + " 1513437641 AETHER-AOP-TEST"));
        // Without a key only the usage line comes back, built with the label actually typed.
        assertEquals(List.of("§eИспользование: /" + Fixture.LICENSE + " activate AETHER-AOP-XXXX-XXXX-XXXX-XXXX-XXXX"),
                Fixture.run(admin, Fixture.LICENSE + " 1513437641"));
        assertEquals(List.of("908932518"), Fixture.run(admin, Fixture.LICENSE + " -1534875092"));
        // The fingerprint branch checks no permission, so the guest gets the same line as the
        // admin.
        assertEquals(List.of(id), Fixture.run(guest, Fixture.LICENSE + " 1667143481"));
        // Each guarded subcommand refuses the guest with its own keyed message and never reaches
        // LicenseManager.
        assertEquals(List.of("-259504502"), Fixture.run(guest, Fixture.LICENSE + " -1833413042"));
        assertEquals(List.of("1838121584"), Fixture.run(guest, Fixture.LICENSE + " 1513437641 KEY"));
        assertEquals(List.of("-1169917137"), Fixture.run(guest, Fixture.LICENSE + " -1534875092"));
        assertEquals(List.of("681572369"), Fixture.run(admin, Fixture.LICENSE + " other"));
        assertFalse(LicenseManager.allowCoreTick());

        PluginCommand command = plugin.getCommand(Fixture.LICENSE);
        // Prefix filtering: "16" matches one candidate, an empty prefix all five, and a second
        // argument gives none.
        assertEquals(List.of("1688647194"), command.getTabCompleter().onTabComplete(admin, command, "l", new String[] {"16"}));
        assertEquals(5, command.getTabCompleter().onTabComplete(admin, command, "l", new String[] {""}).size());
        assertEquals(List.of(), command.getTabCompleter().onTabComplete(admin, command, "l", new String[] {"1", ""}));
    }

    @Test
    void licenceStateRules() {
        // Times are in seconds. The trial ends two days (2 × 86,400) after now, and the payload's
        // other timestamp lies one hour (3,600) after now; one second past it, operation stops.
        long now = 1_000_000L;
        LicenseState trial = LicenseState.fromPayload(w.object("{\"-1642700102\":\"959301260\",\"1112075120\":"
                + (now + 2 * 86_400) + ",\"494936913\":" + (now + 3_600) + ",\"-2028702510\":[\"a\"]}"));
        assertTrue(trial.isTrial());
        assertEquals(Set.of("a"), trial.features());
        assertTrue(trial.operational(now));
        assertFalse(trial.operational(now + 3_601), "offline grace over");
        // Remaining days round up. At now the end is exactly 2 days away, giving 2. One second
        // earlier it is 2 days plus 1 s, giving 3. Three days later it is past the end, giving 0.
        assertEquals(2, trial.daysRemaining(now));
        assertEquals(3, trial.daysRemaining(now - 1), "a started day counts");
        assertEquals(0, trial.daysRemaining(now + 3 * 86_400));

        // The timestamp is a double, as Gson returns JSON numbers in an Object map. Without the
        // end-date entry the licence is operational and reports -1 days.
        LicenseState active = LicenseState.fromPayload(Map.of("-1642700102", "1974807570", "494936913", now + 10.0));
        assertTrue(active.operational(now), "no end date");
        assertEquals(-1, active.daysRemaining(now));
        assertFalse(LicenseState.fromPayload(Map.of("-1642700102", "959301260", "494936913", now + 10.0)).operational(now),
                "a trial needs an end date");
        // An empty payload and locked(null) each give a fixed keyed status or message.
        assertEquals("2060772632", LicenseState.fromPayload(Map.of()).status());
        assertFalse(LicenseState.locked(null).operational(0));
        assertEquals("98395209", LicenseState.locked(null).message());
    }

    @Test
    void licenceSettingsFile(@TempDir Path dir) throws Exception {
        // The directory starts empty, so the readString below succeeds only if this first load
        // left the file behind.
        assertEquals(new q("-263695054", "633043259", 3000, 6000, 6), q.load(dir));
        Path file = dir.resolve("-204904520");
        assertEquals("179078808", Files.readString(file));
        // Mixes a comment, a line without a colon, a double-quoted URL, a single-quoted padded
        // value and three number entries. The expected record holds the URL and "P" without quotes
        // or padding, 1000 and 30000 in place of 3000 and 6000, and 6 unchanged.
        Files.writeString(file, "# comment\n-1212645873: \"http://127.0.0.1:1/\"\nno colon\n86454676: ' P '\n"
                + "920387769: 99\n-1592031804: 999999\n1559607081: x\n");
        assertEquals(new q("http://127.0.0.1:1/", "P", 1000, 30000, 6), q.load(dir));
    }

    @Test
    void tokensMustBeWellFormedAndSigned() {
        // null, a short bare string and a Base64 payload joined to a short trailing part must all
        // be refused; only the third accepts any exception type.
        assertThrows(SecurityException.class, () -> n.verifyToken(null, "p", "f"));
        assertThrows(SecurityException.class, () -> n.verifyToken("abc", "p", "f"));
        String payload = Base64.getUrlEncoder().encodeToString(
                "{\"-1642700102\":\"1974807570\"}".getBytes(StandardCharsets.UTF_8));
        assertThrows(Exception.class, () -> n.verifyToken(payload + "-1383883305AAAA", "p", "f"));
        assertThrows(SecurityException.class, () -> n.decryptLocal("AAAA", "f"));
    }

    @Test
    void storeKeepsItsValuesInItsFile(@TempDir Path dir) throws Exception {
        Path file = dir.resolve("-788833819");
        Files.writeString(file, "-959930703=token\n-507358330=not encrypted\n");
        // The store is built over a file whose token line is plain and whose key line is not
        // encrypted.
        LicenseStore store = new LicenseStore(dir, "fp");
        assertEquals("token", store.token());
        assertEquals("", store.licenseKey(), "a key that does not decrypt is no key");
        // Setting a key here fails with IllegalStateException and a keyed message.
        assertEquals("856674356", assertThrows(IllegalStateException.class, () -> store.licenseKey("KEY")).getMessage());

        // After the write the file holds "signed" under another key while the original token line
        // remains, and a third key is absent. A fresh store still reads "token".
        store.token("signed");
        Properties saved = new Properties();
        saved.load(Files.newBufferedReader(file));
        assertEquals("signed", saved.getProperty("-698356274"));
        assertEquals("token", saved.getProperty("-959930703"));
        assertFalse(saved.containsKey("-1108678988"));
        assertEquals("token", new LicenseStore(dir, "fp").token());
    }
}
