// Stand-in for the Bukkit API (Minecraft server): static access to the server that standin.Host runs.
package org.bukkit;

import java.util.Collection;
import java.util.logging.Logger;

import org.bukkit.entity.Player;
import org.bukkit.plugin.PluginManager;
import org.bukkit.scheduler.BukkitScheduler;

import standin.Host;

public final class Bukkit {
    private Bukkit() {}

    public static PluginManager getPluginManager() {
        return Host.get().plugins;
    }

    public static BukkitScheduler getScheduler() {
        return Host.get().scheduler;
    }

    public static Collection<? extends Player> getOnlinePlayers() {
        return Host.get().players.values();
    }

    public static Logger getLogger() {
        return Logger.getLogger("Server");
    }

    public static String getName() {
        return "StandIn";
    }

    public static String getVersion() {
        return "stand-in (MC: 1.20.4)";
    }

    /**
     * Fixed false here; Bukkit reports the server's online-mode setting.
     */
    public static boolean getOnlineMode() {
        return false;
    }
}
