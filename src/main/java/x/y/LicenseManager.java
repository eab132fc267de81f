package x.y;

import java.nio.file.Path;
import java.time.Instant;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.util.Locale;
import java.util.Set;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;

import org.bukkit.command.CommandSender;
import org.bukkit.command.PluginCommand;
import org.bukkit.plugin.java.JavaPlugin;

/** Boot-safe lifecycle facade for AetherOptimizeLicense. */
public final class LicenseManager {
    private static final Set<String> TRIAL_COMMANDS = Set.of(
            x_2.d("", -1649595632),
            x_2.d("", -1363578019),
            x_2.d("", -1615973088)
    );

    private static final AtomicBoolean INITIALIZED = new AtomicBoolean();
    private static final DateTimeFormatter DATE = DateTimeFormatter.ofPattern(
            x_2.d("", 412349912)).withZone(ZoneId.systemDefault());

    private static volatile JavaPlugin plugin;
    private static volatile q config;
    private static volatile String fingerprint = "";
    private static volatile LicenseStore store;
    private static volatile o api;
    private static volatile LicenseState snapshot = LicenseState.locked(x_2.d("", -2014289112));
    private static volatile ScheduledExecutorService heartbeat;

    private LicenseManager() {
    }

    public static boolean beforeEnable(JavaPlugin value) {
        plugin = value;
        try {
            initialize();
            registerCommand();
            boolean active = refreshInternal(false);
            printBanner(active);
            startHeartbeat();
            return active;
        } catch (Exception e) {
            snapshot = LicenseState.locked("Ошибка инициализации лицензии: " + e.getMessage());
            plugin.getLogger().severe("[AetherOptimizeLicense] " + snapshot.message());
            try {
                registerCommand();
            } catch (Exception ignored) {
            }
            return false;
        }
    }

    public static boolean allowCoreTick() {
        return snapshot.operational(Instant.now().getEpochSecond());
    }

    public static boolean allowCommand(CommandSender sender, String[] args) {
        long now = Instant.now().getEpochSecond();
        LicenseState current = snapshot;
        if (!current.operational(now)) {
            sender.sendMessage(x_2.d("", 1998309699));
            sender.sendMessage(x_2.d("", 848389791));
            return false;
        }
        if (current.isActive()) {
            return true;
        }

        String sub = args != null && args.length != 0 ? args[0].toLowerCase(Locale.ROOT) : x_2.d("", 2038203242);
        if (TRIAL_COMMANDS.contains(sub)) {
            return true;
        }

        sender.sendMessage(x_2.d("", 1084384127));
        sender.sendMessage(x_2.d("", 477051005));
        sender.sendMessage(x_2.d("", -420068761));
        return false;
    }

    static void sendStatus(CommandSender sender) {
        LicenseState s = snapshot;
        long now = Instant.now().getEpochSecond();
        sender.sendMessage(x_2.d("", 1308416236));
        sender.sendMessage(x_2.d("", 1872837462));
        sender.sendMessage("§7Статус: " + statusColor(s.status()) + s.status());
        sender.sendMessage("§7Server ID: §f" + shortFingerprint());
        sender.sendMessage("§7Сервер лицензий: §f" + (config == null ? x_2.d("", 1546564366) : config.serverUrl()));
        if (s.isTrial()) {
            sender.sendMessage("§7Пробный период до: §f" + DATE.format(Instant.ofEpochSecond(s.entitlementUntil())));
            sender.sendMessage("§7Осталось: §e" + s.daysRemaining(now) + " дн.");
            sender.sendMessage(x_2.d("", -1786559575));
        } else if (s.isActive()) {
            sender.sendMessage("§7Владелец: §f" + (s.customer().isBlank() ? x_2.d("", 972425513) : s.customer()));
            sender.sendMessage(x_2.d("", 676611136));
            sender.sendMessage(x_2.d("", 1619164069));
        }
        if (!s.message().isBlank()) {
            sender.sendMessage("§7Сообщение: §f" + s.message());
        }
        sender.sendMessage(x_2.d("", 279350390));
    }

    static void activate(CommandSender sender, String key) {
        sender.sendMessage(x_2.d("", 1313408700));
        try {
            String token = api.activate(fingerprint, pluginVersion(), key);
            LicenseState next = n.verifyToken(token, config.product(), fingerprint);
            if (!next.isActive()) {
                snapshot = next;
                sender.sendMessage("§cАктивация отклонена: " + next.message());
                return;
            }
            store.licenseKey(key);
            store.token(token);
            snapshot = next;
            sender.sendMessage(x_2.d("", -1246439069));
            sender.sendMessage(x_2.d("", -34182626));
        } catch (Exception e) {
            sender.sendMessage("§cОшибка активации: " + safe(e));
        }
    }

    static void refresh(CommandSender sender) {
        try {
            boolean active = refreshInternal(true);
            sender.sendMessage(active ? x_2.d("", -1893577038) : "§cЛицензия не подтверждена: " + snapshot.message());
        } catch (Exception e) {
            sender.sendMessage("§cПроверка не удалась: " + safe(e));
        }
    }

    static void deactivate(CommandSender sender) {
        store.clearKey();
        try {
            refreshInternal(true);
            sender.sendMessage(x_2.d("", 908932518));
        } catch (Exception e) {
            snapshot = LicenseState.locked(x_2.d("", 1316349366));
            sender.sendMessage(x_2.d("", 1597705416));
        }
    }

    public static String shortFingerprint() {
        return u.shortId(fingerprint);
    }

    public static void shutdown() {
        ScheduledExecutorService h = heartbeat;
        heartbeat = null;
        if (h != null) {
            h.shutdownNow();
        }
    }

    private static void initialize() throws Exception {
        if (!INITIALIZED.compareAndSet(false, true)) return;
        Path dir = plugin.getDataFolder().toPath();
        config = q.load(dir);
        fingerprint = u.create(config.product());
        store = new LicenseStore(dir, fingerprint);
        api = new o(config);

        String local = store.token();
        if (!local.isBlank()) {
            try {
                snapshot = n.verifyToken(local, config.product(), fingerprint);
            } catch (Exception ignored) {
                snapshot = LicenseState.locked(x_2.d("", 1745699395));
            }
        }
    }

    private static void registerCommand() {
        PluginCommand command = plugin.getCommand(x_2.d("", -2100682510));
        if (command == null) {
            plugin.getLogger().severe(x_2.d("", -95641205));
            return;
        }
        LicenseCommand executor = new LicenseCommand();
        command.setExecutor(executor);
        command.setTabCompleter(executor);
    }

    private static synchronized boolean refreshInternal(boolean strict) throws Exception {
        String key = store.licenseKey();
        try {
            String token = key.isBlank()
                    ? api.startTrial(fingerprint, pluginVersion())
                    : api.check(fingerprint, pluginVersion(), key);
            LicenseState next = n.verifyToken(token, config.product(), fingerprint);
            store.token(token);
            snapshot = next;
            return next.operational(Instant.now().getEpochSecond());
        } catch (Exception e) {
            String local = store.token();
            if (!local.isBlank()) {
                try {
                    LicenseState cached = n.verifyToken(local, config.product(), fingerprint);
                    snapshot = cached;
                    if (cached.operational(Instant.now().getEpochSecond())) {
                        plugin.getLogger().warning(x_2.d("", 1601055913));
                        return true;
                    }
                } catch (Exception ignored) {
                }
            }
            snapshot = LicenseState.locked("Нет действительного ответа API: " + safe(e));
            return false;
        }
    }

    private static void startHeartbeat() {
        if (heartbeat != null) return;
        heartbeat = Executors.newSingleThreadScheduledExecutor(r -> {
            Thread t = new Thread(r, x_2.d("", 1318048574));
            t.setDaemon(true);
            return t;
        });
        heartbeat.scheduleWithFixedDelay(() -> {
            try {
                if (!refreshInternal(true)) {
                    plugin.getLogger().severe("[AetherOptimizeLicense] Лицензия больше не действительна: "
                            + snapshot.message());
                }
            } catch (Throwable t) {
                plugin.getLogger().warning("[AetherOptimizeLicense] Heartbeat: " + safe(t));
            }
        }, config.checkIntervalHours(), config.checkIntervalHours(), TimeUnit.HOURS);
    }

    private static String pluginVersion() {
        try {
            Object desc = plugin.getClass().getMethod(x_2.d("", 1465632196)).invoke(plugin);
            return String.valueOf(desc.getClass().getMethod(x_2.d("", -1952919692)).invoke(desc));
        } catch (Exception ignored) {
            return x_2.d("", 73252683);
        }
    }

    private static void printBanner(boolean ok) {
        LicenseState s = snapshot;
        plugin.getLogger().info(x_2.d("", -1408049334));
        plugin.getLogger().info(x_2.d("", 2120316614));
        plugin.getLogger().info(" Server ID: " + shortFingerprint());
        plugin.getLogger().info(" Status: " + s.status());
        if (s.isTrial()) {
            plugin.getLogger().info(" Trial until: " + DATE.format(Instant.ofEpochSecond(s.entitlementUntil())));
        }
        if (!ok) {
            plugin.getLogger().severe(x_2.d("", -1086829374));
        }
        plugin.getLogger().info(x_2.d("", 1240407501));
    }

    private static String statusColor(String status) {
        String color;
        if (status.equals(x_2.d("", -264151923))) {
            color = x_2.d("", 1396797960);
        } else if (status.equals(x_2.d("", -431423916))) {
            color = x_2.d("", -1490148010);
        } else {
            color = x_2.d("", -667095117);
        }
        return color;
    }

    private static String safe(Throwable e) {
        String s = e.getMessage();
        if (s == null || s.isBlank()) s = e.getClass().getSimpleName();
        return s.replace('\n', ' ').replace('\r', ' ');
    }
}
