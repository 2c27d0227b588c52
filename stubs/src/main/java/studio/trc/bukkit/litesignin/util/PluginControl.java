// Stand-in for the LiteSignIn plugin's API.
package studio.trc.bukkit.litesignin.util;

import java.io.File;
import java.util.List;

import org.bukkit.Bukkit;
import org.bukkit.configuration.file.YamlConfiguration;

public final class PluginControl {
    static YamlConfiguration config() {
        return YamlConfiguration.loadConfiguration(
                new File(Bukkit.getPluginManager().getPlugin("LiteSignIn").getDataFolder(), "config.yml"));
    }

    public static int getRetroactiveCardQuantityRequired() { return config().getInt("retroactive-card.required", 1); }
    public static boolean enableRetroactiveCard() { return config().getBoolean("retroactive-card.enabled", true); }
    public static List<String> getDisabledWorlds() { return config().getStringList("disabled-worlds"); }

    public static SignInDate getRetroactiveCardMinimumDate() {
        var date = config().getString("retroactive-card.minimum-date", "");
        return date.isEmpty() ? null : SignInDate.getInstance(java.sql.Date.valueOf(date));
    }
}
