/*
 * Opens the main form for Bedrock players after they join, if the config enables it. For each join
 * it reads a delay in seconds and schedules a player-bound task through Scheduler. That task
 * re-checks online state, the use permission and BedrockUtil.isBedrock before calling
 * FormManager.openMainForm.
 */
package dev.che1s.litesigninbedrock.listener;

import dev.che1s.litesigninbedrock.BedrockUtil;
import dev.che1s.litesigninbedrock.FormManager;
import dev.che1s.litesigninbedrock.LiteSignInBedrock;
import dev.che1s.litesigninbedrock.Scheduler;

import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.player.PlayerJoinEvent;

public class PlayerJoinListener implements Listener {

    private final LiteSignInBedrock plugin;
    private final FormManager formManager;

    public PlayerJoinListener(LiteSignInBedrock plugin, FormManager formManager) {
        this.plugin = plugin;
        this.formManager = formManager;
    }

    @EventHandler
    public void onPlayerJoin(PlayerJoinEvent event) {
        if (!plugin.getConfig().getBoolean("auto-open-on-join", false)) return;

        Player player = event.getPlayer();
        // The delay is clamped to 0..86400 seconds, defaulting to 1, and multiplied by 20 below,
        // so 3 seconds becomes 60.
        long seconds = Math.max(0L, Math.min(86400L, plugin.getConfig().getLong("auto-open-delay", 1L)));
        Scheduler.runTaskLater(plugin, player, () -> {
            // Checked when the task runs, because the player may have left or lost the permission
            // during the delay.
            if (player.isOnline() && player.hasPermission("litesigninbedrock.use") && BedrockUtil.isBedrock(player)) {
                formManager.openMainForm(player);
            }
        }, seconds * 20L);
    }
}
