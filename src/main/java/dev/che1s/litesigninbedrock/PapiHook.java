package dev.che1s.litesigninbedrock;

import me.clip.placeholderapi.PlaceholderAPI;
import org.bukkit.entity.Player;

/**
 * Kept apart so PlaceholderAPI's classes load only when FormManager finds the plugin installed.
 */
public final class PapiHook {
    private PapiHook() {}

    public static String setPlaceholders(Player player, String text) {
        return PlaceholderAPI.setPlaceholders(player, text);
    }
}
