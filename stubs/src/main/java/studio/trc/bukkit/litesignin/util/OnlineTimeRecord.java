// Stand-in for the LiteSignIn plugin's API.
package studio.trc.bukkit.litesignin.util;

import org.bukkit.entity.Player;

public final class OnlineTimeRecord {
    public static long getSignInRequirement(Player player) {
        long left = PluginControl.config().getLong("online-time-requirement", 0) * 60000
                + player.getLastLogin() - System.currentTimeMillis();
        return left > 0 ? left : -1;
    }
}
