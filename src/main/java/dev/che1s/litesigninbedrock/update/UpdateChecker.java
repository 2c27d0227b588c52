/*
 * Periodically checks for a newer release and announces each new version once to the console and
 * once to each online admin. reload starts a Run whose single daemon thread calls check 5 seconds
 * after start and then 6 hours after each check finishes. check fetches off the main thread and
 * hands the result to the global scheduler, which stores it on the Run and schedules notifyPlayer
 * for each player. Every callback compares active with the Run it captured, so work from a Run
 * that was replaced or stopped is dropped. Join and quit events deliver a known update to new
 * players and clear per-player records.
 */
package dev.che1s.litesigninbedrock.update;

import dev.che1s.litesigninbedrock.LiteSignInBedrock;
import dev.che1s.litesigninbedrock.Scheduler;

import java.io.IOException;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import org.bukkit.Bukkit;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.player.PlayerJoinEvent;
import org.bukkit.event.player.PlayerQuitEvent;

public final class UpdateChecker implements Listener {

    private final LiteSignInBedrock plugin;
    private final GitHubReleaseClient client = new GitHubReleaseClient();
    private final String installed;
    /**
     * The current Run, or null when checking is off; volatile because worker, global and player
     * tasks all read it.
     */
    private volatile Run active;

    public UpdateChecker(LiteSignInBedrock plugin) {
        this.plugin = plugin;
        this.installed = plugin.getDescription().getVersion();
    }

    public synchronized void reload() {
        if (!plugin.getConfig().getBoolean("check-for-updates", true)) {
            shutdown();
            return;
        }
        // While checking is enabled, a repeated reload keeps the existing schedule and results.
        if (active != null) {
            return;
        }
        Run run = new Run();
        active = run;
        // A fixed delay means a slow fetch pushes the next check back instead of overlapping it;
        // 21600 seconds is 6 hours.
        run.worker.scheduleWithFixedDelay(() -> check(run), 5L, 21600L, TimeUnit.SECONDS);
    }

    private void check(Run run) {
        // Staleness checks before and after the network call skip work for a Run that shutdown or
        // a later reload has replaced.
        if (active != run) {
            return;
        }
        try {
            // A release that is not newer than the installed version becomes null, which clears
            // any previously available update below.
            GitHubReleaseClient.Release release = client.fetchLatest()
                    .filter(value -> ReleaseVersion.isNewer(value.version, installed))
                    .orElse(null);
            if (active != run) {
                return;
            }

            Scheduler.global(plugin, () -> {
                if (active != run) {
                    return;
                }
                // A success resets failed, so the next failure is logged again.
                run.failed = false;
                GitHubReleaseClient.Release previous = run.available;
                run.available = release;
                // Nothing is announced when there is no update or this Run already announced the
                // same version.
                if (release == null
                        || previous != null && previous.version.equals(release.version)) {
                    return;
                }
                plugin.getLogger().info(plugin.lang().text("logs.update-available",
                        "latest", release.version,
                        "current", installed,
                        "url", release.url));
                for (Player player : Bukkit.getOnlinePlayers()) {
                    // Each player's message goes through a separate task scheduled for that
                    // player.
                    Scheduler.runTask(player, () -> notifyPlayer(player, run));
                }
            });
        } catch (IOException | RuntimeException exception) {
            // Only the first of consecutive failures is logged; failed stays set until a check
            // succeeds.
            if (active != run || run.failed) {
                return;
            }
            run.failed = true;
            plugin.getLogger().warning(plugin.lang().text("logs.update-failed",
                    "error", exception.toString()));
        }
    }

    private void notifyPlayer(Player player, Run run) {
        GitHubReleaseClient.Release release = run.available;
        // Re-read when the task runs, because the Run or its release may have changed since it was
        // scheduled; players without the admin permission get nothing.
        if (active != run || release == null || !player.hasPermission("litesigninbedrock.admin")) {
            return;
        }
        // put returns the version previously stored for this player, so a repeat returns early.
        // For example, a stored 1.2.0 against release 1.2.0 stops here, while a stored 1.1.0
        // against 1.2.0 sends the message.
        if (release.version.equals(run.notified.put(player.getUniqueId(), release.version))) {
            return;
        }
        player.sendMessage(plugin.lang().message("messages.update-available",
                "latest", release.version,
                "current", installed,
                "url", release.url));
    }

    @EventHandler
    public void onJoin(PlayerJoinEvent event) {
        Run run = active;
        // Only schedules when an update is already known; the Run is captured now, so the delayed
        // task does nothing if the Run is replaced first.
        if (run != null && run.available != null) {
            Scheduler.runTaskLater(plugin,
                    event.getPlayer(),
                    () -> notifyPlayer(event.getPlayer(), run),
                    60L);
        }
    }

    @EventHandler
    public void onQuit(PlayerQuitEvent event) {
        Run run = active;
        if (run != null) {
            // Forgetting the player means they are told again after they rejoin.
            run.notified.remove(event.getPlayer().getUniqueId());
        }
    }

    public synchronized void shutdown() {
        Run run = active;
        // active is cleared before the worker stops, so any callback still queued from this Run
        // sees itself as stale.
        active = null;
        if (run != null) {
            run.worker.shutdownNow();
        }
    }

    /**
     * State for one enabled period: its own worker thread, the version announced to each player,
     * the latest known update and the failure flag.
     */
    private static final class Run {
        final ScheduledExecutorService worker = Executors.newSingleThreadScheduledExecutor(task -> {
            Thread thread = new Thread(task, "LiteSignInBedrock-update");
            // A daemon thread, so it does not keep the JVM alive on its own.
            thread.setDaemon(true);
            return thread;
        });
        final Map<UUID, String> notified = new ConcurrentHashMap<>();
        volatile GitHubReleaseClient.Release available;
        volatile boolean failed;
    }
}
