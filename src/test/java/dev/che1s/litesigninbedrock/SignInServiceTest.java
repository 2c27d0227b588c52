package dev.che1s.litesigninbedrock;

import java.nio.file.Files;
import java.nio.file.Path;

import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import standin.Host;
import studio.trc.bukkit.litesignin.api.Storage;
import studio.trc.bukkit.litesignin.event.PlayerSignInEvent;
import studio.trc.bukkit.litesignin.util.SignInDate;

public class SignInServiceTest implements Listener {
    Host host;
    Path data;

    @BeforeEach
    void start(@TempDir Path dir) throws Exception {
        host = new Host(dir.toFile(), new java.io.PrintStream(dir + "/log"));
        host.start(java.util.List.of());
        for (var line : ("join Alex world=nether,deny Alex litesignin.retroactivecard,join Eve world=nether,"
                + "deny Eve litesignin.signin,join Sue,join Bob").split(",")) host.handle(line);
        data = Files.createDirectories(dir.resolve("plugins/LiteSignIn"));
        Files.writeString(data.resolve("players.yml"), "Sue: {cards: 2}\nBob: {history: [" + ago(5) + ", " + ago(20)
                + "], cards: 1}");
    }

    @EventHandler
    public void on(PlayerSignInEvent event) {
        event.setCancelled(true);
    }

    SignInDate ago(int days) {
        return SignInDate.getInstance(java.sql.Date.valueOf(java.time.LocalDate.now().minusDays(days)));
    }

    // Steps: "PLAYER DAYS-AGO RESULT" ("-": daily) or "PLAYER cards N".
    void run(String config, String steps) throws Exception {
        Files.writeString(data.resolve("config.yml"), config);
        for (String step : steps.split(", ")) {
            var s = step.split(" ");
            var p = host.player(s[0]);
            var result = s[1].equals("-") ? SignInService.signIn(p) : s[1].equals("cards")
                    ? Storage.getPlayer(p).getRetroactiveCard() : SignInService.retroactiveSignIn(p, ago(Integer.parseInt(s[1])));
            org.junit.jupiter.api.Assertions.assertEquals(s[2], ("" + result).replace("RETROACTIVE_", ""), step);
        }
    }

    @Test
    void checksInOrder() throws Exception {
        run("", "Alex - SUCCESS, Sue - SUCCESS");
        run("disabled-worlds: [nether]\nonline-time-requirement: 5\nretroactive-card: {enabled: false}", "Eve - NO_PERMISSION, "
                + "Alex - DISABLED_WORLD, Sue - ALREADY_SIGNED_IN, Bob - INSUFFICIENT_ONLINE_TIME, Alex 1 NO_PERMISSION, "
                + "Eve 1 DISABLED_WORLD, Sue 0 DISABLED");
        run("retroactive-card: {required: 2, cooldown: 60, minimum-date: " + ago(10) + "}", "Sue 10 SUCCESS, Sue cards 0, "
                + "Sue 0 INVALID_DATE, Sue 20 COOLDOWN, Bob 20 MINIMUM_DATE, Bob 5 ALREADY_SIGNED_IN, Bob 10 NEED_MORE_CARDS");
    }

    @Test
    void cancelledKeepCards() throws Exception {
        host.plugins.registerEvents(this, host.plugins.getPlugin("LiteSignIn"));
        run("", "Bob - CANCELLED, Sue 1 CANCELLED, Sue cards 2");
    }
}
