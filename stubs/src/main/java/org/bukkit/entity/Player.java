// Stand-in for the Bukkit API (Minecraft server): an online player.
package org.bukkit.entity;

import java.util.UUID;

import org.bukkit.World;
import org.bukkit.command.CommandSender;

public interface Player extends CommandSender {
    UUID getUniqueId();

    boolean isOnline();

    World getWorld();

    /** When the player last joined, in epoch milliseconds. */
    long getLastLogin();
}
