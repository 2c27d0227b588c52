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
        host.stop();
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

    @Test
    void dailySignInFromMainForm() throws Exception {
        start(CONFIG, QUIET);
        String seen = run("join Steve bedrock", "Steve /litesigninbedrock", "click Steve 0", "click Steve 0");
        assertTrue(seen.contains("Steve <- §6[签到] §r§a签到成功！已连续签到 1 天"), seen);
        assertTrue(seen.contains("已签到\n  连续签到：1 天\n  累计签到：1 天\n  本月签到：1 天\n  补签卡：0 张\n"
                + "  今日排名：1\n  [0] 今日已签到"), seen);
        assertTrue(seen.endsWith("Steve <- §6[签到] §r§e你已经签到过了\n"), seen);
    }

    @Test
    void retroactiveSignInTakesCards() throws Exception {
        LocalDate yesterday = LocalDate.now().minusDays(1);
        LocalDate missed = yesterday.minusDays(1);
        start(CONFIG, QUIET, "plugins/LiteSignIn/players.yml", "Steve: {history: ['" + yesterday + "'], cards: 1}");
        String seen = run("join Steve bedrock", "Steve /litesigninbedrock", "click Steve 1", "click Steve 1");
        String day = missed.getMonthValue() + "月" + missed.getDayOfMonth() + "日 周"
                + "一二三四五六日".charAt(missed.getDayOfWeek().getValue() - 1);
        assertTrue(seen.contains("补签卡：1 张，每次补签需要 1 张\n  第 1/3 页，共 29 天可补签\n  [0] 返回\n  [1] "
                + missed.getYear() + "年" + day + "（1 张）"), seen);
        assertTrue(seen.contains("补签 " + day + " 成功！已连续签到 2 天"), seen);
        assertTrue(seen.contains("补签卡：0 张"), seen);
    }

    @Test
    void recordsCalendarStaysInsideItsWindow() throws Exception {
        YearMonth last = YearMonth.now().minusMonths(1);
        int days = last.lengthOfMonth();
        start(CONFIG, QUIET + "records-months: 2\n", "plugins/LiteSignIn/players.yml",
                "Steve: {history: ['" + last.atDay(2) + "']}");
        String seen = run("join Steve bedrock", "Steve /litesigninbedrock records 2000 1", "click Steve 1");
        assertTrue(seen.contains(last.getMonthValue() + "月\n  已签 1 天，漏签 " + (days - 1) + " 天，已过 " + days + "/"
                + days + " 天，签到率 " + 100 / days + "%\n  \n  01§c✘§r 02§a✔§r 03§c✘§r"), seen);
        assertTrue(seen.contains("[0] 返回\n  [1] 下个月\n  [2] 本月"), seen);
        assertTrue(seen.contains("今天 " + LocalDate.now().getDayOfMonth() + " 日：§e●§r 待签到"), seen);
    }
}
