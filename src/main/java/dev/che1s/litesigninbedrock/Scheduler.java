package dev.che1s.litesigninbedrock;

import org.bukkit.Bukkit;
import org.bukkit.entity.Player;
import org.bukkit.plugin.Plugin;

/**
 * Runs tasks on the server's main thread through the Bukkit scheduler. The player names whose
 * task it is; Bukkit has a single main thread for every player.
 */
public final class Scheduler {
    private Scheduler() {}

    public static void runTask(Player player, Runnable task) {
        Bukkit.getScheduler().runTask(LiteSignInBedrock.getInstance(), task);
    }

    public static void runTaskLater(Plugin plugin, Player player, Runnable task, long ticks) {
        Bukkit.getScheduler().runTaskLater(plugin, task, ticks);
    }

    public static void global(Plugin plugin, Runnable task) {
        Bukkit.getScheduler().runTask(plugin, task);
    }
}
