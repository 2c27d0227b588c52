/*
 * Starts and stops a RegionMetrics reporter to match the bstats.enabled flag. While the flag is
 * on, reload creates the reporter once and leaves an existing one alone; when it is off, reload
 * tears it down. Both methods are synchronized, so the reporter field only changes under the
 * instance lock.
 */
package dev.che1s.litesigninbedrock.metrics;

import dev.che1s.litesigninbedrock.LiteSignInBedrock;

import java.io.IOException;

public final class MetricsService {

    public static final int SERVICE_ID = 34823;

    private final LiteSignInBedrock plugin;
    private RegionMetrics reporter;

    public MetricsService(LiteSignInBedrock plugin) {
        this.plugin = plugin;
    }

    public synchronized void reload() {
        if (!plugin.getConfig().getBoolean("bstats.enabled", true)) {
            shutdown();
            return;
        }

        if (reporter != null) {
            return;
        }

        try {
            reporter = new RegionMetrics(plugin, SERVICE_ID);
        } catch (IOException | RuntimeException exception) {
            // After a failure the reporter stays null, so the next reload tries again.
            plugin.getLogger().warning(plugin.lang().text("logs.metrics-failed", "error", exception.toString()));
        }
    }

    public synchronized void shutdown() {
        if (reporter != null) {
            reporter.shutdown();
        }
        reporter = null;
    }
}
