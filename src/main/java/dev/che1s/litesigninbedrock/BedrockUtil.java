package dev.che1s.litesigninbedrock;

import org.bukkit.entity.Player;
import org.geysermc.cumulus.form.SimpleForm;
import org.geysermc.floodgate.api.FloodgateApi;

/**
 * Bedrock players and their forms, through Floodgate.
 */
public final class BedrockUtil {
    private BedrockUtil() {}

    public static boolean isBedrock(Player player) {
        return FloodgateApi.getInstance().isFloodgatePlayer(player.getUniqueId());
    }

    public static boolean sendForm(Player player, SimpleForm.Builder form) {
        return FloodgateApi.getInstance().sendForm(player.getUniqueId(), form);
    }
}
