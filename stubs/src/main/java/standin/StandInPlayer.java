// Stand-in for the Minecraft server: a player who joined through the console host.
package standin;

import java.nio.charset.StandardCharsets;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import org.bukkit.World;
import org.bukkit.entity.Player;
import org.geysermc.cumulus.form.SimpleForm;

public final class StandInPlayer implements Player {
    private final String name;
    private final boolean bedrock;
    private final boolean op;
    private final String world;
    private final long lastLogin = System.currentTimeMillis();
    final Set<String> denied = ConcurrentHashMap.newKeySet();
    volatile boolean online = true;
    /** The form on the player's screen until a click answers it. */
    public volatile SimpleForm form;

    StandInPlayer(String name, boolean bedrock, boolean op, String world) {
        this.name = name;
        this.bedrock = bedrock;
        this.op = op;
        this.world = world;
    }

    public boolean isBedrock() {
        return bedrock;
    }

    @Override
    public String getName() {
        return name;
    }

    @Override
    public UUID getUniqueId() {
        return UUID.nameUUIDFromBytes(("OfflinePlayer:" + name).getBytes(StandardCharsets.UTF_8));
    }

    @Override
    public boolean isOnline() {
        return online;
    }

    @Override
    public World getWorld() {
        return () -> world;
    }

    @Override
    public long getLastLogin() {
        return lastLogin;
    }

    @Override
    public boolean hasPermission(String permission) {
        return !denied.contains(permission) && Host.get().plugins.hasDefaultPermission(permission, op);
    }

    @Override
    public void sendMessage(String message) {
        // Prints the message to the host console as a tagged line rather than delivering it to the
        // client's chat, as Bukkit does.
        Host.get().print(name + " <- " + message);
    }
}
