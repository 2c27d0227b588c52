// Stand-in for the LiteSignIn plugin's API.
package studio.trc.bukkit.litesignin.event;

import org.bukkit.entity.Player;
import org.bukkit.event.Cancellable;
import org.bukkit.event.Event;

import studio.trc.bukkit.litesignin.util.SignInDate;

/**
 * Declares no getHandlers or static getHandlerList, both of which every real Bukkit event class
 * supplies.
 */
public class PlayerSignInEvent extends Event implements Cancellable {
    private final Player player;
    private final SignInDate date;
    private final boolean retroactive;
    private boolean cancelled;

    public PlayerSignInEvent(Player player, SignInDate date, boolean retroactive) {
        this.player = player;
        this.date = date;
        this.retroactive = retroactive;
    }

    public Player getPlayer() { return player; }
    public SignInDate getDate() { return date; }
    public boolean isRetroactive() { return retroactive; }
    public boolean isCancelled() { return cancelled; }
    public void setCancelled(boolean cancel) { cancelled = cancel; }
}
