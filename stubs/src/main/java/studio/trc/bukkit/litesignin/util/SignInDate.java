// Stand-in for the LiteSignIn plugin's API: a day (yyyy-M-d).
package studio.trc.bukkit.litesignin.util;

import java.time.LocalDate;
import java.util.Date;

public final class SignInDate {
    private final LocalDate date;

    private SignInDate(LocalDate date) { this.date = date; }

    public static SignInDate getInstance(Date date) {
        return new SignInDate(new java.sql.Date(date.getTime()).toLocalDate());
    }

    public static SignInDate getInstance(int year, int month, int day) {
        return new SignInDate(LocalDate.of(year, month, day));
    }

    public int getYear() { return date.getYear(); }
    public int getMonth() { return date.getMonthValue(); }
    public int getDay() { return date.getDayOfMonth(); }
    public int getWeek() { return date.getDayOfWeek().getValue(); }
    public String toString() { return getYear() + "-" + getMonth() + "-" + getDay(); }
}
