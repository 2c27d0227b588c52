// Stand-in for the LiteSignIn plugin's API.
package studio.trc.bukkit.litesignin.api;

import java.io.File;
import java.util.Date;
import java.util.List;

import org.bukkit.Bukkit;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.entity.Player;

import studio.trc.bukkit.litesignin.event.PlayerSignInEvent;
import studio.trc.bukkit.litesignin.util.SignInDate;

public final class Storage {
    private final File file = new File(Bukkit.getPluginManager().getPlugin("LiteSignIn").getDataFolder(), "players.yml");
    private final Player player;

    private Storage(Player player) { this.player = player; }

    public static Storage getPlayer(Player player) { return new Storage(player); }
    public boolean alreadySignIn() { return alreadySignIn(SignInDate.getInstance(new Date())); }
    public int getCumulativeNumber() { return getHistory().size(); }
    public int getRetroactiveCard() { return data().getInt(player.getName() + ".cards", 0); }
    public void takeRetroactiveCard(int amount) { set("cards", getRetroactiveCard() - amount); }
    public void signIn() { signIn(SignInDate.getInstance(new Date()), false); }
    public void signIn(SignInDate date) { signIn(date, true); }
    private YamlConfiguration data() { return YamlConfiguration.loadConfiguration(file); }

    public List<SignInDate> getHistory() {
        return data().getStringList(player.getName() + ".history").stream()
                .map(d -> SignInDate.getInstance(java.sql.Date.valueOf(d))).toList();
    }

    public boolean alreadySignIn(SignInDate date) {
        return getHistory().stream().anyMatch(d -> d.toString().equals(date.toString()));
    }

    public int getCumulativeNumberOfMonth(int year, int month) {
        return (int) getHistory().stream().filter(d -> d.getYear() == year && d.getMonth() == month).count();
    }

    public int getContinuousSignIn() {
        var today = java.time.LocalDate.now();
        int start = alreadySignIn() ? 0 : 1, day = start;
        while (alreadySignIn(SignInDate.getInstance(java.sql.Date.valueOf(today.minusDays(day))))) day++;
        return day - start;
    }

    public long getRetroactiveCardCooldown() {
        var config = YamlConfiguration.loadConfiguration(new File(file.getParentFile(), "config.yml"));
        long left = data().getLong(player.getName() + ".last-retroactive", 0) - System.currentTimeMillis();
        return Math.max(0, (left + config.getLong("retroactive-card.cooldown", 0) * 1000 + 999) / 1000);
    }

    private void signIn(SignInDate date, boolean retroactive) {
        var event = new PlayerSignInEvent(player, date, retroactive);
        Bukkit.getPluginManager().callEvent(event);
        if (event.isCancelled() || alreadySignIn(date)) return;
        var history = data().getStringList(player.getName() + ".history");
        history.add(date.toString());
        set("history", history);
        set(retroactive ? "last-retroactive" : "last-signin", System.currentTimeMillis());
    }

    private void set(String path, Object value) {
        var data = data();
        data.set(player.getName() + "." + path, value);
        try { data.save(file); } catch (java.io.IOException e) { throw new RuntimeException(e); }
    }
}
