/*
 * Holds the plugin's tunable values as an immutable record, which from() reads from a Bukkit
 * FileConfiguration under keys from x_2.d lookups. Every numeric value takes a default when its
 * key is absent and is then clamped to a fixed range. The two time budgets, configured in
 * milliseconds, are stored as nanoseconds. The booleans and the permission string are used as
 * read.
 */
package x.y;

import org.bukkit.configuration.file.FileConfiguration;

public record PluginSettings(
        boolean optimizerEnabled,
        int processEveryTicks,
        int maxEntitiesPerRun,
        long maxTimePerRunNanos,
        int maxQueueSize,
        double overloadMspt,
        int overloadedEntitiesPerRun,
        boolean itemsEnabled,
        double itemHorizontalRadius,
        double itemVerticalRadius,
        int itemMinimumAgeTicks,
        boolean experienceEnabled,
        double experienceHorizontalRadius,
        double experienceVerticalRadius,
        int experienceMinimumAgeTicks,
        boolean lagMonitorEnabled,
        int lagWarmupSeconds,
        int lagThresholdMs,
        int lagSampleIntervalMs,
        int lagMaxStackSamples,
        boolean lagIgnoreWhenEmpty,
        String lagNotifyPermission,
        int lagNotifyFromMs,
        int reportChunksPerTick,
        long reportMaxTimePerTickNanos
) {
    /**
     * Builds a new record on every call, so a reload must call it again and hand the result on.
     * For example, a configured run budget of 0.05 ms is raised to 0.1 and stored as 100,000 ns,
     * and a queue size of 50 is raised to 100.
     */
    public static PluginSettings from(FileConfiguration configuration) {
        return new PluginSettings(
                configuration.getBoolean(x_2.d("", 1598712446), true),
                clamp(configuration.getInt(x_2.d("", 1983112816), 10), 1, 200),
                clamp(configuration.getInt(x_2.d("", 255787915), 100), 1, 2000),
                millisToNanos(clamp(configuration.getDouble(x_2.d("",-1630848678), 1.5D), 0.1D, 10.0D)),
                clamp(configuration.getInt(x_2.d("",-1843481586), 12000), 100, 100000),
                clamp(configuration.getDouble(x_2.d("",-1718436112), 47.0D), 20.0D, 1000.0D),
                clamp(configuration.getInt(x_2.d("",-535009249), 12), 1, 500),
                configuration.getBoolean(x_2.d("",1629198915), true),
                clamp(configuration.getDouble(x_2.d("",2119816541), 2.5D), 0.25D, 8.0D),
                clamp(configuration.getDouble(x_2.d("",2131329615), 1.5D), 0.25D, 8.0D),
                clamp(configuration.getInt(x_2.d("",1935750699), 20), 0, 1200),
                configuration.getBoolean(x_2.d("",-1803331978), true),
                clamp(configuration.getDouble(x_2.d("",-464725990), 3.0D), 0.25D, 8.0D),
                clamp(configuration.getDouble(x_2.d("",572172772), 2.0D), 0.25D, 8.0D),
                clamp(configuration.getInt(x_2.d("",2045466770), 10), 0, 1200),
                configuration.getBoolean(x_2.d("",935866914), true),
                clamp(configuration.getInt(x_2.d("",-959883790), 15), 0, 300),
                clamp(configuration.getInt(x_2.d("",1185924678), 350), 100, 10000),
                clamp(configuration.getInt(x_2.d("",-1100368184), 50), 20, 1000),
                clamp(configuration.getInt(x_2.d("",-371750339), 30), 1, 200),
                configuration.getBoolean(x_2.d("",1723679587), true),
                configuration.getString(x_2.d("",-35457500), x_2.d("",-654669976)),
                clamp(configuration.getInt(x_2.d("",-1407688147), 1000), 100, 60000),
                clamp(configuration.getInt(x_2.d("",-1945424948), 8), 1, 100),
                millisToNanos(clamp(configuration.getDouble(x_2.d("",910324235), 1.5D), 0.1D, 10.0D))
        );
    }

    /**
     * min must not exceed max: if it did, Math.min would yield at most max and Math.max would then
     * always return min.
     */
    private static int clamp(int value, int min, int max) {
        return Math.max(min, Math.min(max, value));
    }

    // Non-finite values (NaN, infinity) fall back to the lower bound.
    private static double clamp(double value, double min, double max) {
        // Without this check a NaN would pass through Math.min and Math.max and end up in the
        // record.
        if (!Double.isFinite(value)) {
            return min;
        }
        return Math.max(min, Math.min(max, value));
    }

    private static long millisToNanos(double millis) {
        // Rounds to the nearest nanosecond with a floor of 1. from() clamps to at least 0.1 ms
        // first, so its budgets lie between 100,000 and 10,000,000 ns; the default 1.5 ms gives
        // 1,500,000.
        return Math.max(1L, Math.round(millis * 1_000_000.0D));
    }
}
