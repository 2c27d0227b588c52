// Stand-in for the LiteSignIn plugin's API.
package studio.trc.bukkit.litesignin.queue;

import java.io.File;
import java.util.UUID;

import org.bukkit.Bukkit;
import org.bukkit.configuration.file.YamlConfiguration;

public final class SignInQueue {
    public static SignInQueue getInstance() { return new SignInQueue(); }

    public int getRank(UUID uuid) {
        var data = YamlConfiguration.loadConfiguration(
                new File(Bukkit.getPluginManager().getPlugin("LiteSignIn").getDataFolder(), "players.yml"));
        long today = java.sql.Date.valueOf(java.time.LocalDate.now()).getTime();
        long mine = Bukkit.getOnlinePlayers().stream().filter(p -> p.getUniqueId().equals(uuid))
                .mapToLong(p -> data.getLong(p.getName() + ".last-signin", 0)).sum();
        return (int) data.getKeys(false).stream().mapToLong(n -> data.getLong(n + ".last-signin", 0))
                .filter(at -> at >= today && at <= mine).count();
    }
}
