package dev.che1s.litesigninbedrock;

import java.time.LocalDate;
import java.time.YearMonth;
import java.util.Set;
import java.util.function.IntFunction;

/**
 * One month of a player's sign-in history, as the records form shows it.
 */
public final class MonthRecords {

    public enum State { SIGNED, MISSED, TODAY, FUTURE }

    private final YearMonth month;
    private final LocalDate today;
    private final Set<LocalDate> history;

    public MonthRecords(YearMonth month, LocalDate today, Set<LocalDate> history) {
        this.month = month;
        this.today = today;
        this.history = history;
    }

    /** The oldest month of a window of {@code months} months (at least one) ending with current. */
    public static YearMonth earliest(YearMonth current, int months) {
        return current.minusMonths(Math.max(months, 1) - 1L);
    }

    public static YearMonth clamp(YearMonth requested, YearMonth earliest, YearMonth current) {
        return requested.isBefore(earliest) ? earliest : requested.isAfter(current) ? current : requested;
    }

    public int total() {
        return month.lengthOfMonth();
    }

    /** Days up to and including today: all of a past month, none of a future one. */
    public int elapsed() {
        YearMonth now = YearMonth.from(today);
        return month.isBefore(now) ? total() : month.equals(now) ? today.getDayOfMonth() : 0;
    }

    public int signed() {
        return count(total(), State.SIGNED);
    }

    public int missed() {
        return count(total(), State.MISSED);
    }

    /** Whole percent of the elapsed days that are signed. */
    public int rate() {
        int elapsed = elapsed();
        return elapsed == 0 ? 0 : count(elapsed, State.SIGNED) * 100 / elapsed;
    }

    public State state(int day) {
        LocalDate date = month.atDay(day);
        if (history.contains(date)) {
            return State.SIGNED;
        }
        int order = date.compareTo(today);
        return order < 0 ? State.MISSED : order == 0 ? State.TODAY : State.FUTURE;
    }

    /** Rows of seven days, day 1 first (no weekday offset); rows joined by newlines. */
    public String grid(IntFunction<String> cell, String separator) {
        StringBuilder out = new StringBuilder();
        for (int day = 1; day <= total(); day++) {
            if (day > 1) {
                out.append(day % 7 == 1 ? "\n" : separator);
            }
            out.append(cell.apply(day));
        }
        return out.toString();
    }

    private int count(int lastDay, State state) {
        int count = 0;
        for (int day = 1; day <= lastDay; day++) {
            if (state(day) == state) {
                count++;
            }
        }
        return count;
    }
}
