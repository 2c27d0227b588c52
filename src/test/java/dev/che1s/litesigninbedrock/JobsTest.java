package dev.che1s.litesigninbedrock;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.LocalDate;
import java.time.YearMonth;
import java.util.List;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import standin.Host;

/** Each job of the plugin, loaded from target/classes by the server stand-in as a server would load it. */
class JobsTest {
    private static final String CONFIG = "plugins/LiteSignInBedrock/config.yml";
    private static final String QUIET = "check-for-updates: false\nbstats: {enabled: false}\n";

    @TempDir
    Path dir;
    private final ByteArrayOutputStream out = new ByteArrayOutputStream();
    private Host host;

    /** Writes the given files (path, text, ...), then starts the server with the plugin. */
    private String start(String... files) throws Exception {
        for (int i = 0; i < files.length; i += 2) {
            Files.createDirectories(dir.resolve(files[i]).getParent());
            Files.writeString(dir.resolve(files[i]), files[i + 1]);
        }
        host = new Host(dir.toFile(), new PrintStream(out, true, StandardCharsets.UTF_8));
        host.start(List.of());
        host.load(new File("target/classes"));
        return out.toString(StandardCharsets.UTF_8);
    }

    /** Handles each line and runs the main thread for 25 ticks after it; returns what was printed. */
    private String run(String... lines) {
        out.reset();
        for (String line : lines) {
            host.handle(line);
            host.run(25);
        }
        return out.toString(StandardCharsets.UTF_8);
    }

    @AfterEach
    void stop() {
        if (host.isRunning()) host.stop();
    }

    @Test
    void startsAndStops() throws Exception {
        String log = start();
        assertTrue(log.contains("[LiteSignInBedrock] 已检测到 LiteSignIn stand-in"), log);
        assertTrue(log.contains("[LiteSignInBedrock] LiteSignInBedrock 1.0.0 已启用，语言：zh_CN"), log);
        assertTrue(Files.readString(dir.resolve(CONFIG)).contains("records-months: 12"));
        assertTrue(Files.exists(dir.resolve("plugins/LiteSignInBedrock/lang/zh_CN.yml")));
        assertTrue(run("stop").contains("LiteSignInBedrock 已停用"));
    }

    @Test
    void autoOpensMainFormForBedrockPlayersOnJoin() throws Exception {
        start(CONFIG, QUIET + "auto-open-on-join: true\n",
                "plugins/LiteSignInBedrock/lang/zh_CN.yml", "form: {main: {status-format: '你好 %player_name%'}}");
        String seen = run("join Steve bedrock", "join Alex");
        assertTrue(seen.contains("Steve <- form \"每日签到\"\n  你好 Steve\n  [0] 立即签到"), seen);
        assertFalse(seen.contains("Alex <-"), seen);
    }

    @Test
    void commandOpensFormsForBedrockPlayersOnly() throws Exception {
        start(CONFIG, QUIET);
        YearMonth last = YearMonth.now().minusMonths(1);
        String seen = run("join Steve bedrock", "join Alex", "Steve /litesigninbedrock",
                "Steve /litesigninbedrock records " + last.getYear() + " " + last.getMonthValue(),
                "Steve /litesigninbedrock records 2026 13", "Steve /litesigninbedrock records x",
                "Alex /litesigninbedrock", "/litesigninbedrock retroactive",
                "tab Steve /litesigninbedrock re", "tab console /litesigninbedrock ");
        assertTrue(seen.contains("今日状态：§c未签到\n  连续签到：0 天\n  累计签到：0 天"), seen);
        assertTrue(seen.contains("\n  " + last.getYear() + "年" + last.getMonthValue() + "月\n"), seen);
        assertFalse(seen.contains("{"), seen);
        assertTrue(seen.split("用法：/litesigninbedrock").length == 3, seen);
        assertTrue(seen.contains("Alex <- §6[签到] §r§c签到表单只对基岩版玩家开放"), seen);
        assertTrue(seen.contains("console <- §6[签到] §r§c只有玩家可以打开签到表单"), seen);
        assertTrue(seen.contains("tab [retroactive, records]\ntab [reload]"), seen);
    }

    @Test
    void reloadMergesConfigAndKeepsOldSettingsOnFailure() throws Exception {
        start(CONFIG, QUIET);
        Path lang = dir.resolve("plugins/LiteSignInBedrock/lang/zh_CN.yml");
        Files.writeString(lang, Files.readString(lang).replace("title: 每日签到", "title: 签到菜单")
                .replace("    button-records: 签到日历\n", ""));
        Files.writeString(dir.resolve(CONFIG), QUIET + "auto-open-on-join: true\nauto-open-delay: 0\n");
        String seen = run("join Steve bedrock op", "Steve /litesigninbedrock reload", "join Alex bedrock");
        assertTrue(seen.contains("Steve <- §6[签到] §r§a配置已重载"), seen);
        assertTrue(seen.contains("Alex <- form \"签到菜单\""), seen);
        assertTrue(seen.contains("[2] 签到日历"), seen);
        assertTrue(Files.readString(dir.resolve(CONFIG)).contains("records-months: 12"));

        Files.writeString(dir.resolve(CONFIG), "auto-open-on-join: [");
        seen = run("Steve /litesigninbedrock reload", "join Bob bedrock", "join Eve", "Eve /litesigninbedrock reload");
        assertTrue(seen.contains("Steve <- §6[签到] §r§c重载失败"), seen);
        assertTrue(seen.contains("Bob <- form"), seen);
        assertTrue(seen.contains("Eve <- §6[签到] §r§c你没有权限"), seen);
    }
}
