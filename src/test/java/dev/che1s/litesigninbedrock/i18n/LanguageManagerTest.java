/*
 * Checks LanguageManager's one-pass key substitution and its loading rules: a key missing from the
 * locale file falls back to the classpath copy, and a load that fails keeps the locale and texts
 * already loaded.
 */
package dev.che1s.litesigninbedrock.i18n;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.logging.Logger;

import org.bukkit.configuration.InvalidConfigurationException;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class LanguageManagerTest {

    @Test
    void formatReplacesEachKnownKeyOnce() {
        // {x} becomes 1 and {y} becomes {b}, which is not expanded again to 2; {c} has no pair and
        // stays as written.
        assertEquals("1 {b} {c}", LanguageManager.format("{x} {y} {c}", "x", "1", "y", "{b}", "b", "2"));
        assertEquals("", LanguageManager.format(null, "x", "1"));
    }

    @Test
    void missingKeysFallBackAndFailedLoadsKeepTheOldTexts(@TempDir Path dir) throws Exception {
        LanguageManager lang = new LanguageManager(dir,
                name -> getClass().getClassLoader().getResourceAsStream(name), Logger.getLogger("test"));
        Path file = dir.resolve("lang/zh_CN.yml");
        Files.createDirectories(file.getParent());
        Files.writeString(file, "messages: {prefix: '&bP '}");
        lang.load("zh_CN");
        // The prefix comes from the file, translated from & to §, and the no-permission text comes
        // from the classpath copy, while text() below returns the prefix untranslated.
        assertEquals("§bP §c你没有权限", lang.message("messages.no-permission"));

        Files.writeString(file, "messages: [");
        assertThrows(InvalidConfigurationException.class, () -> lang.load("zh_CN"));
        assertThrows(IOException.class, () -> lang.load("xx_XX"));
        assertEquals("zh_CN", lang.locale());
        assertEquals("&bP ", lang.text("messages.prefix"));
    }
}
