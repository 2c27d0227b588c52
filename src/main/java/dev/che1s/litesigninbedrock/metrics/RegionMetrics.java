package dev.che1s.litesigninbedrock.metrics;

import dev.che1s.litesigninbedrock.LiteSignInBedrock;
import dev.che1s.litesigninbedrock.Scheduler;

import java.io.File;
import java.io.IOException;
import java.util.logging.Level;

import org.bstats.MetricsBase;
import org.bstats.config.MetricsConfig;
import org.bstats.json.JsonObjectBuilder;
import org.bukkit.Bukkit;

/**
 * bStats reporting as platform "bukkit", with the server-wide bStats/config.txt in the plugins
 * folder.
 */
public final class RegionMetrics {

    private final MetricsBase base;

    public RegionMetrics(LiteSignInBedrock plugin, int serviceId) throws IOException {
        MetricsConfig config = new MetricsConfig(
                new File(plugin.getDataFolder().getParentFile(), "bStats/config.txt"), true);
        base = new MetricsBase("bukkit", config.getServerUUID(), serviceId, config.isEnabled(),
                RegionMetrics::platform,
                data -> data.appendField("pluginVersion", plugin.getDescription().getVersion()),
                task -> Scheduler.global(plugin, task),
                plugin::isEnabled,
                (message, error) -> plugin.getLogger().log(Level.WARNING, message, error),
                message -> plugin.getLogger().info(message),
                config.isLogErrorsEnabled(),
                config.isLogSentDataEnabled(),
                config.isLogResponseStatusTextEnabled());
    }

    private static void platform(JsonObjectBuilder data) {
        data.appendField("playerAmount", Bukkit.getOnlinePlayers().size());
        data.appendField("onlineMode", Bukkit.getOnlineMode() ? 1 : 0);
        data.appendField("bukkitVersion", Bukkit.getVersion());
        data.appendField("bukkitName", Bukkit.getName());
        data.appendField("javaVersion", System.getProperty("java.version"));
        data.appendField("osName", System.getProperty("os.name"));
        data.appendField("osArch", System.getProperty("os.arch"));
        data.appendField("osVersion", System.getProperty("os.version"));
        data.appendField("coreCount", Runtime.getRuntime().availableProcessors());
    }

    public void shutdown() {
        base.shutdown();
    }
}
