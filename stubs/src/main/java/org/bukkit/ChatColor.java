// Stand-in for the Bukkit API (Minecraft server): colour codes.
package org.bukkit;

public enum ChatColor {
    RESET;

    @Override
    public String toString() {
        return "\u00a7r";
    }

    /** Turns the alternate character into the section sign where a colour or format code follows. */
    public static String translateAlternateColorCodes(char alternate, String text) {
        char[] chars = text.toCharArray();
        for (int i = 0; i < chars.length - 1; i++) {
            if (chars[i] == alternate && "0123456789AaBbCcDdEeFfKkLlMmNnOoRrXx".indexOf(chars[i + 1]) >= 0) {
                chars[i] = '\u00a7';
            }
        }
        return new String(chars);
    }
}
