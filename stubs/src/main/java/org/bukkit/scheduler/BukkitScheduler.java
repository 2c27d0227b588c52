// Stand-in for the Bukkit API (Minecraft server): runs tasks on the main thread, 20 ticks a second.
package org.bukkit.scheduler;

import java.util.ArrayList;
import java.util.List;
import java.util.logging.Level;

import org.bukkit.plugin.Plugin;

public class BukkitScheduler {
    private final List<Object[]> tasks = new ArrayList<>();
    private long tick;

    public void runTask(Plugin plugin, Runnable task) {
        runTaskLater(plugin, task, 1L);
    }

    public synchronized void runTaskLater(Plugin plugin, Runnable task, long delay) {
        tasks.add(new Object[] {tick + Math.max(1L, delay), plugin, task});
    }

    /** One tick of the main thread: runs the tasks that are due, of plugins still enabled. */
    public void tick() {
        List<Object[]> due = new ArrayList<>();
        synchronized (this) {
            tick++;
            tasks.removeIf(task -> (long) task[0] <= tick && due.add(task));
        }
        for (Object[] task : due) {
            Plugin plugin = (Plugin) task[1];
            if (!plugin.isEnabled()) continue;
            try {
                ((Runnable) task[2]).run();
            } catch (Throwable error) {
                plugin.getLogger().log(Level.WARNING, "Task of " + plugin.getName() + " failed", error);
            }
        }
    }
}
