// Stand-in for the Floodgate API: Bedrock players are those who joined the console host with "bedrock";
// a sent form is printed and stays on the player's screen until a "click" line answers it.
package org.geysermc.floodgate.api;

import java.util.UUID;

import org.geysermc.cumulus.form.SimpleForm;

import standin.Host;
import standin.StandInPlayer;

public final class FloodgateApi {
    private static final FloodgateApi INSTANCE = new FloodgateApi();

    public static FloodgateApi getInstance() {
        return INSTANCE;
    }

    private static StandInPlayer bedrock(UUID id) {
        return Host.get().players.values().stream()
                .filter(player -> player.getUniqueId().equals(id) && player.isBedrock()).findFirst().orElse(null);
    }

    public boolean isFloodgatePlayer(UUID id) {
        return bedrock(id) != null;
    }

    public boolean sendForm(UUID id, SimpleForm.Builder builder) {
        StandInPlayer player = bedrock(id);
        if (player == null) return false;
        SimpleForm form = builder.build();
        StringBuilder text = new StringBuilder(player.getName() + " <- form \"" + form.title() + "\"\n  "
                + form.content().replace("\n", "\n  "));
        for (int i = 0; i < form.buttons().size(); i++) text.append("\n  [").append(i).append("] ").append(form.buttons().get(i));
        Host.get().print(text.toString());
        player.form = form;
        return true;
    }
}
