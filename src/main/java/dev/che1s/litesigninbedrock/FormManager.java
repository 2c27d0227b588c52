/*
 * Builds and sends three Geyser Cumulus simple forms to players and turns their button presses
 * back into sign-in actions. The three forms are a main status menu, a paged list of past days
 * that can still be signed in with cards, and a monthly sign-in calendar. Each open method first
 * checks access with canUseForm and loads the player's Storage. It then fills templates through
 * resolve and hands the builder to sendForm. The retroactive and records forms keep a Runnable
 * list in the same order as their buttons, so the clicked button index selects the action. Sign-in
 * results become chat messages through sendMessage, and a success reopens the main menu.
 */
package dev.che1s.litesigninbedrock;

import dev.che1s.litesigninbedrock.i18n.LanguageManager;

import java.time.DateTimeException;
import java.time.LocalDate;
import java.time.YearMonth;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.logging.Level;

import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.entity.Player;
import org.geysermc.cumulus.form.SimpleForm;

import studio.trc.bukkit.litesignin.api.Storage;
import studio.trc.bukkit.litesignin.queue.SignInQueue;
import studio.trc.bukkit.litesignin.util.OnlineTimeRecord;
import studio.trc.bukkit.litesignin.util.PluginControl;
import studio.trc.bukkit.litesignin.util.SignInDate;

/*
 * 表单管理器
 *
 * 注意：
 *  - 表单响应回调中先经 Scheduler.runTask 调度，再操作 Bukkit API。
 */
public class FormManager {
    /**
     * Owning plugin; every configuration value and language string is read through it.
     */
    private final LiteSignInBedrock plugin;

    public FormManager(LiteSignInBedrock plugin) {
        this.plugin = plugin;
    }

    /**
     * Read on every call, so a settings reload takes effect the next time a form is built.
     */
    private FileConfiguration config() {
        return plugin.getConfig();
    }

    private String text(String path) {
        return plugin.lang().text(path);
    }

    // ─── 主菜单 ────────────────────────────────────────────

    public void openMainForm(Player player) {
        // Any failure while building the form is logged here and not thrown back to the caller.
        try {
            if (!canUseForm(player)) return;

            // With no Storage the error is logged and no form is sent.
            Storage data = Storage.getPlayer(player);
            if (data == null) {
                logError(plugin.lang().text("logs.storage-unavailable", "player", player.getName()), null);
                return;
            }
            boolean signedIn = data.alreadySignIn();

            String content = buildStatusContent(player, data);
            // Only the label changes with the sign-in state; button 0 still calls doSignIn, which
            // reports ALREADY_SIGNED_IN when that applies.
            String signBtn = signedIn ? text("form.main.button-signed") : text("form.main.button-sign-in");

            SimpleForm.Builder form = SimpleForm.builder()
                    .title(text("form.main.title"))
                    .content(content)
                    .button(signBtn)
                    .button(text("form.main.button-retroactive"))
                    .button(text("form.main.button-records"))
                    .validResultHandler(response -> {
                        // The button index is read from the response before the work is handed to
                        // the scheduler.
                        int id = response.clickedButtonId();
                        Scheduler.runTask(player, () -> {
                            // Access is checked again because the player may have gone offline or
                            // lost permission while the form was open.
                            if (!canUseForm(player)) return;
                            // No default branch, so any index other than 0, 1 or 2 does nothing.
                            switch (id) {
                                case 0 -> doSignIn(player);
                                case 1 -> openRetroactiveForm(player);
                                case 2 -> openRecordsForm(player);
                            }
                        });
                    });
            sendForm(player, form);
        } catch (Throwable t) {
            logError(text("logs.main-failed"), t);
        }
    }

    private String buildStatusContent(Player player, Storage data) {
        String template = text("form.main.status-format");
        String signedIn = data.alreadySignIn()
                ? text("form.main.signed-in")
                : text("form.main.not-signed-in");

        // A rank above zero is shown as a number; zero or a negative rank shows the not-signed-in
        // text instead.
        int queueRank = SignInQueue.getInstance().getRank(player.getUniqueId());
        // Today's year and month select which monthly count is shown.
        SignInDate today = SignInDate.getInstance(new Date());

        Map<String, String> values = new HashMap<>();
        values.put("status", signedIn);
        values.put("continuous", String.valueOf(data.getContinuousSignIn()));
        values.put("total", String.valueOf(data.getCumulativeNumber()));
        values.put("month", String.valueOf(data.getCumulativeNumberOfMonth(today.getYear(), today.getMonth())));
        values.put("cards", String.valueOf(data.getRetroactiveCard()));
        values.put("queue", queueRank > 0 ? String.valueOf(queueRank) : text("form.main.not-signed-in"));

        return resolve(player, template, values);
    }

    private void doSignIn(Player player) {
        try {
            var result = SignInService.signIn(player);
            // Storage is read after the sign-in so that the success message shows the updated
            // streak.
            Storage data = Storage.getPlayer(player);

            switch (result) {
                case SUCCESS -> {
                    Map<String, String> values = new HashMap<>();
                    values.put("continuous", String.valueOf(data.getContinuousSignIn()));
                    sendMessage(player, "messages.sign-in-success", values);
                    openMainForm(player);
                }
                case CANCELLED -> sendMessage(player, "messages.sign-in-cancelled", null);
                case ALREADY_SIGNED_IN -> sendMessage(player, "messages.sign-in-already", null);
                case NO_PERMISSION -> sendMessage(player, "messages.no-permission", null);
                case DISABLED_WORLD -> sendMessage(player, "messages.sign-in-disabled-world", null);
                case INSUFFICIENT_ONLINE_TIME -> {
                    long required = OnlineTimeRecord.getSignInRequirement(player);
                    Map<String, String> values = new HashMap<>();
                    // The requirement is treated as milliseconds and rounded up to whole minutes,
                    // with a floor of 1. For example, 90000 gives (90000 + 59999) / 60000 = 2, and
                    // 0 gives 1.
                    values.put("minute", String.valueOf(Math.max(1L, (required + 59_999L) / 60_000L)));
                    sendMessage(player, "messages.sign-in-insufficient-time", values);
                }
            }
        } catch (Throwable t) {
            logError(text("logs.signin-failed"), t);
        }
    }

    // ─── 补签 ──────────────────────────────────────────────

    public void openRetroactiveForm(Player player) {
        // The public entry point always starts on the first page.
        openRetroactiveForm(player, 0);
    }

    private void openRetroactiveForm(Player player, int requestedPage) {
        try {
            if (!canUseForm(player)) return;

            Storage data = Storage.getPlayer(player);
            if (data == null) {
                logError(plugin.lang().text("logs.storage-unavailable", "player", player.getName()), null);
                return;
            }
            // The setting defaults to 30 and is clamped to 0–3660. A value of 5000 becomes 3660,
            // and -4 becomes 0, which yields no candidates.
            int scanDays = Math.max(0, Math.min(3650 + 10, config().getInt("retroactive-days", 30)));
            int requiredCards = PluginControl.getRetroactiveCardQuantityRequired();

            List<SignInDate> candidates = collectRetroactiveDates(data, scanDays);
            int pageSize = 10;
            // Ceiling division with at least one page. For example, 23 candidates give (23 + 9) /
            // 10 = 3 pages, and 0 candidates still give 1.
            int pageCount = Math.max(1, (candidates.size() + pageSize - 1) / pageSize);
            // A page request out of range is pulled back in, so a stale page from an older form
            // still opens. For example, asking for page 5 of 3 shows index 2.
            int safePage = Math.max(0, Math.min(requestedPage, pageCount - 1));
            int from = safePage * pageSize;
            // On the last page of 23 candidates, from is 20 and to is 23.
            int to = Math.min(from + pageSize, candidates.size());
            List<SignInDate> pageDates = candidates.subList(from, to);

            // 表单按钮 → 动作映射。按钮按下时重新读取补签卡等最新状态。
            List<Runnable> actions = new ArrayList<>();
            SimpleForm.Builder form = SimpleForm.builder().title(text("form.retroactive.title"));

            // Back is added first, so it is button 0 and the date buttons start at index 1. The
            // actions list follows the same order.
            addButton(form, actions, text("form.retroactive.button-back"), () -> openMainForm(player));

            if (candidates.isEmpty()) {
                form.content(text("form.retroactive.empty"));
            } else {
                Map<String, String> values = new HashMap<>();
                values.put("cards", String.valueOf(data.getRetroactiveCard()));
                values.put("required", String.valueOf(requiredCards));
                values.put("page", String.valueOf(safePage + 1));
                values.put("pages", String.valueOf(pageCount));
                values.put("count", String.valueOf(candidates.size()));
                // One values map feeds both the content template and the page-line template.
                String content = resolve(player, text("form.retroactive.content"), values)
                        + "\n" + resolve(player, text("form.retroactive.page-format"), values);
                form.content(content);

                for (SignInDate date : pageDates) {
                    String dateLabel = plugin.lang().text("date.full-format",
                            "year", String.valueOf(date.getYear()), "date", formatDate(date));
                    String label = plugin.lang().text("form.retroactive.button-date",
                            "date", dateLabel, "required", String.valueOf(requiredCards));
                    // Each action captures its own date, so a button signs in exactly the day
                    // shown on its label.
                    addButton(form, actions, label, () -> doRetroactiveSignIn(player, date));
                }
            }

            // The previous and next buttons come after the date buttons, so their indexes depend
            // on how many dates are on the page.
            if (safePage > 0) {
                addButton(form, actions, text("form.retroactive.button-prev"),
                        () -> openRetroactiveForm(player, safePage - 1));
            }
            if (safePage + 1 < pageCount) {
                addButton(form, actions, text("form.retroactive.button-next"),
                        () -> openRetroactiveForm(player, safePage + 1));
            }

            form.validResultHandler(response -> {
                int id = response.clickedButtonId();
                Scheduler.runTask(player, () -> {
                    // Indexes outside the actions list are ignored.
                    if (canUseForm(player) && id >= 0 && id < actions.size()) actions.get(id).run();
                });
            });
            sendForm(player, form);
        } catch (Throwable t) {
            logError(text("logs.retroactive-failed"), t);
        }
    }

    /**
     * Walks back one day at a time from yesterday for up to scanDays days. It skips days already
     * in the history and stops at the minimum date. For example, with scanDays 3, today the 10th
     * and the 8th already signed, the result is the 9th then the 7th, newest first. Today itself
     * is never a candidate.
     */
    private List<SignInDate> collectRetroactiveDates(Storage data, int scanDays) {
        List<SignInDate> dates = new ArrayList<>();
        SignInDate minimum = PluginControl.getRetroactiveCardMinimumDate();
        LocalDate today = LocalDate.now();
        Set<LocalDate> history = historyDates(data);
        // With no configured minimum, 1970-01-01 is used as the floor.
        LocalDate minimumDate = minimum == null ? LocalDate.of(1970, 1, 1) : localDate(minimum);

        for (int offset = 1; offset <= scanDays; offset++) {
            LocalDate date = today.minusDays(offset);
            // Dates only get older as offset grows, so the first date below the minimum ends the
            // scan.
            if (date.isBefore(minimumDate)) break;
            if (history.contains(date)) continue;

            dates.add(SignInDate.getInstance(date.getYear(), date.getMonthValue(), date.getDayOfMonth()));
        }

        return dates;
    }

    private void doRetroactiveSignIn(Player player, SignInDate date) {
        try {
            var result = SignInService.retroactiveSignIn(player, date);
            // Storage is read after the call so that the success and cooldown messages use current
            // values.
            Storage data = Storage.getPlayer(player);

            switch (result) {
                case SUCCESS -> {
                    Map<String, String> values = new HashMap<>();
                    values.put("date", formatDate(date));
                    values.put("continuous", String.valueOf(data.getContinuousSignIn()));
                    sendMessage(player, "messages.retroactive-success", values);
                    openMainForm(player);
                }
                case CANCELLED -> sendMessage(player, "messages.sign-in-cancelled", null);
                case ALREADY_SIGNED_IN -> sendMessage(player, "messages.sign-in-already", null);
                case NO_PERMISSION -> sendMessage(player, "messages.no-permission", null);
                case DISABLED_WORLD -> sendMessage(player, "messages.sign-in-disabled-world", null);
                case RETROACTIVE_INVALID_DATE -> sendMessage(player, "messages.retroactive-invalid-date", null);
                case RETROACTIVE_DISABLED -> sendMessage(player, "messages.retroactive-disabled", null);
                case RETROACTIVE_COOLDOWN -> {
                    Map<String, String> values = new HashMap<>();
                    values.put("second", String.valueOf(data.getRetroactiveCardCooldown()));
                    sendMessage(player, "messages.retroactive-cooldown", values);
                }
                case RETROACTIVE_MINIMUM_DATE -> sendMessage(player, "messages.retroactive-minimum-date", null);
                case RETROACTIVE_NEED_MORE_CARDS -> {
                    Map<String, String> values = new HashMap<>();
                    // Shows how many more cards are needed. For example, 3 required with 1 held
                    // shows 2.
                    int needed = PluginControl.getRetroactiveCardQuantityRequired() - data.getRetroactiveCard();
                    values.put("cards", String.valueOf(needed));
                    sendMessage(player, "messages.retroactive-need-more", values);
                }
            }
        } catch (Throwable t) {
            logError(text("logs.retroactive-action-failed"), t);
        }
    }

    // ─── 签到日历 ──────────────────────────────────────────

    public void openRecordsForm(Player player) {
        // With no month given, the calendar opens on the current month.
        LocalDate today = LocalDate.now();
        openRecordsForm(player, today.getYear(), today.getMonthValue());
    }

    public void openRecordsForm(Player player, int year, int month) {
        // YearMonth.of throws DateTimeException for a month outside 1–12. This call is outside the
        // try block, so that exception reaches the caller.
        openRecordsForm(player, YearMonth.of(year, month));
    }

    private void openRecordsForm(Player player, YearMonth requested) {
        try {
            if (!canUseForm(player)) return;
            Storage data = Storage.getPlayer(player);
            if (data == null) {
                logError(plugin.lang().text("logs.storage-unavailable", "player", player.getName()), null);
                return;
            }

            LocalDate today = LocalDate.now();
            YearMonth currentMonth = YearMonth.from(today);
            // The earliest month comes from the records-months setting (default 12). The shown
            // month is passed through MonthRecords.clamp with the earliest and current months as
            // bounds.
            YearMonth earliest = MonthRecords.earliest(currentMonth, config().getInt("records-months", 12));
            YearMonth month = MonthRecords.clamp(requested, earliest, currentMonth);
            // The history is converted to a LocalDate set each time, so the calendar reflects the
            // latest stored sign-ins.
            MonthRecords records = new MonthRecords(month, today, historyDates(data));

            Map<String, String> values = new HashMap<>();
            values.put("year", String.valueOf(month.getYear()));
            values.put("month", String.valueOf(month.getMonthValue()));
            values.put("count", String.valueOf(records.signed()));
            values.put("missed", String.valueOf(records.missed()));
            values.put("elapsed", String.valueOf(records.elapsed()));
            values.put("total", String.valueOf(records.total()));
            values.put("rate", String.valueOf(records.rate()));

            StringBuilder content = new StringBuilder(resolve(player, text("form.records.header"), values));
            content.append("\n").append(resolve(player, text("form.records.summary"), values));
            // The line for today is added only when the current month is shown.
            if (month.equals(currentMonth)) {
                values.put("date", String.valueOf(today.getDayOfMonth()));
                values.put("status", recordStatus(records.state(today.getDayOfMonth())));
                content.append("\n").append(resolve(player, text("form.records.today-format"), values));
            }

            List<Runnable> actions = new ArrayList<>();
            SimpleForm.Builder form = SimpleForm.builder().title(text("form.records.title"));
            addButton(form, actions, text("form.records.button-back"), () -> openMainForm(player));

            // 日期补零为两位，保持日历格子对齐
            content.append("\n\n").append(records.grid(day -> plugin.lang().text("form.records.cell-format",
                    "day", day < 10 ? "0" + day : String.valueOf(day),
                    "mark", recordMark(records.state(day))), text("form.records.cell-separator")));
            // The legend uses the same recordSymbol strings as the grid cells, so the two always
            // match.
            Map<String, String> legend = new HashMap<>();
            legend.put("signed", recordSymbol(MonthRecords.State.SIGNED));
            legend.put("missed", recordSymbol(MonthRecords.State.MISSED));
            legend.put("pending", recordSymbol(MonthRecords.State.TODAY));
            legend.put("future", recordSymbol(MonthRecords.State.FUTURE));
            content.append("\n\n").append(resolve(player, text("form.records.legend"), legend));

            // Previous appears only after the earliest month and next only before the current
            // month, which keeps navigation inside the same range.
            if (month.isAfter(earliest)) {
                addButton(form, actions, text("form.records.button-prev"),
                        () -> openRecordsForm(player, month.minusMonths(1)));
            }
            if (month.isBefore(currentMonth)) {
                addButton(form, actions, text("form.records.button-next"),
                        () -> openRecordsForm(player, month.plusMonths(1)));
            }
            // The jump-to-current button calls the no-month overload, which rereads today's date
            // when pressed.
            if (!month.equals(currentMonth)) {
                addButton(form, actions, text("form.records.button-current"), () -> openRecordsForm(player));
            }

            form.content(content.toString());
            form.validResultHandler(response -> {
                int id = response.clickedButtonId();
                Scheduler.runTask(player, () -> {
                    if (canUseForm(player) && id >= 0 && id < actions.size()) actions.get(id).run();
                });
            });
            sendForm(player, form);
        } catch (Throwable t) {
            logError(text("logs.records-failed"), t);
        }
    }

    /**
     * Cell marks are the same text as the legend symbols.
     */
    private String recordMark(MonthRecords.State state) {
        return recordSymbol(state);
    }

    private String recordSymbol(MonthRecords.State state) {
        // Any state other than SIGNED, MISSED or TODAY uses the future symbol.
        String raw = switch (state) {
            case SIGNED -> text("form.records.signed");
            case MISSED -> text("form.records.missed");
            case TODAY -> text("form.records.pending");
            default -> text("form.records.future");
        };
        // The & colour codes are translated and a RESET is appended, so a symbol's colour does not
        // spill onto the text after it.
        return ChatColor.translateAlternateColorCodes('&', raw) + ChatColor.RESET;
    }

    private String recordStatus(MonthRecords.State state) {
        return switch (state) {
            // The status line is the coloured symbol followed by a plain label for the same state.
            case SIGNED -> recordSymbol(state) + " " + text("form.records.label-signed");
            case MISSED -> recordSymbol(state) + " " + text("form.records.label-missed");
            case TODAY -> recordSymbol(state) + " " + text("form.records.label-today");
            default -> recordSymbol(state) + " " + text("form.records.label-future");
        };
    }

    // ─── 工具 ──────────────────────────────────────────────

    private void addButton(SimpleForm.Builder form, List<Runnable> actions, String label, Runnable action) {
        // Adds the label and its action together so form indexes and list indexes stay aligned. A
        // button added to the builder any other way would shift every later action.
        form.button(label);
        actions.add(action);
    }

    private boolean canUseForm(Player player) {
        // An offline player fails silently. The other two failures send the player a message.
        if (!player.isOnline()) return false;
        if (!player.hasPermission("litesigninbedrock.use")) {
            sendMessage(player, "messages.no-permission", null);
            return false;
        }
        if (!BedrockUtil.isBedrock(player)) {
            sendMessage(player, "messages.bedrock-only", null);
            return false;
        }
        return true;
    }

    private void sendForm(Player player, SimpleForm.Builder form) {
        // A failed send is only logged; nothing is retried.
        if (!BedrockUtil.sendForm(player, form)) {
            logError(plugin.lang().text("logs.form-send-failed", "player", player.getName()), null);
        }
    }

    private static LocalDate localDate(SignInDate date) {
        // LocalDate.of throws DateTimeException for an impossible stored date; historyDates
        // catches it.
        return LocalDate.of(date.getYear(), date.getMonth(), date.getDay());
    }

    /**
     * Null entries are skipped and invalid dates are logged as warnings. Duplicates collapse in
     * the set, which is then used for membership checks.
     */
    private Set<LocalDate> historyDates(Storage data) {
        Set<LocalDate> dates = new HashSet<>();
        for (SignInDate date : data.getHistory()) {
            if (date == null) continue;
            try {
                dates.add(localDate(date));
            } catch (DateTimeException invalid) {
                plugin.getLogger().warning(plugin.lang().text("logs.invalid-history", "date", date.toString()));
            }
        }
        return dates;
    }

    private String formatDate(SignInDate date) {
        int week = date.getWeek();
        // Week values 1–7 map to weekday list indexes 0–6, so 3 reads index 2. Any other value
        // gives an empty weekday.
        String weekday = week >= 1 && week <= 7 ? plugin.lang().weekdays().get(week - 1) : "";
        return plugin.lang().text("date.format", "year", String.valueOf(date.getYear()),
                "month", String.valueOf(date.getMonth()), "day", String.valueOf(date.getDay()),
                "weekday", weekday);
    }

    private void logError(String summary, Throwable error) {
        // The stack trace is logged only when an error is present.
        if (error == null) {
            plugin.getLogger().log(Level.SEVERE, summary);
        } else {
            plugin.getLogger().log(Level.SEVERE, summary, error);
        }
    }

    private String resolve(Player player, String text, Map<String, String> values) {
        // A missing template resolves to an empty string.
        String resolved = text == null ? "" : text;

        // 先交给 PlaceholderAPI 解析 % 占位符，再替换插件自身的占位符。
        if (Bukkit.getPluginManager().getPlugin("PlaceholderAPI") != null && resolved.contains("%")) {
            resolved = PapiHook.setPlaceholders(player, resolved);
        }

        // The map is flattened into alternating key and value arguments for
        // LanguageManager.format. Their order follows HashMap iteration.
        List<String> args = new ArrayList<>();
        if (values != null) {
            for (Map.Entry<String, String> entry : values.entrySet()) {
                args.add(entry.getKey());
                args.add(entry.getValue());
            }
        }
        return LanguageManager.format(resolved, args.toArray(new String[0]));
    }

    private void sendMessage(Player player, String path, Map<String, String> values) {
        String message = text(path);
        // A missing or blank message entry sends nothing.
        if (message == null || message.isEmpty()) return;

        // The caller's map is copied, not changed. The prefix is always added and replaces any
        // "prefix" value the caller passed.
        Map<String, String> full = values == null ? new HashMap<>() : new HashMap<>(values);
        full.put("prefix", text("messages.prefix"));

        message = resolve(player, message, full);
        // Colour codes are translated after substitution, so codes inside substituted values are
        // translated too.
        player.sendMessage(ChatColor.translateAlternateColorCodes('&', message));
    }
}
