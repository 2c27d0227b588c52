package dev.che1s.litesigninbedrock;

import static org.junit.jupiter.api.Assertions.*;

import java.time.LocalDate;
import java.time.YearMonth;
import java.util.Set;

import org.junit.jupiter.api.Test;

class MonthRecordsTest {
    static final LocalDate TODAY = LocalDate.of(2024, 3, 15);

    static YearMonth m(int year, int month) {
        return YearMonth.of(year, month);
    }

    @Test
    void windowAndClamp() {
        YearMonth jan = m(2024, 1), mar = m(2024, 3);
        assertEquals(m(2023, 4), MonthRecords.earliest(mar, 12));
        assertEquals(mar, MonthRecords.earliest(mar, 0));
        assertEquals(jan, MonthRecords.clamp(m(2023, 12), jan, mar));
        assertEquals(mar, MonthRecords.clamp(m(2024, 4), jan, mar));
        assertEquals(m(2024, 2), MonthRecords.clamp(m(2024, 2), jan, mar));
    }

    static void check(YearMonth month, String counts, String grid, LocalDate... history) {
        MonthRecords r = new MonthRecords(month, TODAY, Set.of(history));
        assertEquals(counts, r.total() + " " + r.elapsed() + " " + r.signed() + " " + r.missed() + " " + r.rate());
        assertEquals(String.join(",", grid.split("")).replace(",\n,", "\n"),
                r.grid(day -> r.state(day).name().substring(0, 1), ","));
    }

    @Test
    void countsStatesAndGrid() {
        LocalDate[] history = {LocalDate.of(2024, 2, 1), LocalDate.of(2024, 2, 29),
                LocalDate.of(2024, 3, 1), LocalDate.of(2024, 3, 14)};
        String w = "MMMMMMM\n", f = "FFFFFFF\n";
        check(m(2024, 2), "29 29 2 27 6", "SMMMMMM\n" + w + w + w + "S", history);
        check(m(2023, 2), "28 28 0 28 0", w + w + w + "MMMMMMM");
        check(m(2024, 3), "31 15 2 12 13", "SMMMMMM\nMMMMMMS\nTFFFFFF\n" + f + "FFF", history);
        check(m(2024, 3), "31 15 1 14 6", w + w + "SFFFFFF\n" + f + "FFF", TODAY);
        check(m(2024, 4), "30 0 0 0 0", f + f + f + f + "FF", history);
    }
}
