// Stand-in for the Bukkit API (Minecraft server): an event that listeners receive.
package org.bukkit.event;

public abstract class Event {
}
