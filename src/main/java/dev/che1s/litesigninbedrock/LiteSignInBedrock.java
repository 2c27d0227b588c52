/*
 * Plugin entry point. On enable it saves the default config, creates the language manager, and
 * loads settings through reloadSettings, disabling itself if that fails. It then builds the
 * FormManager, wires the command and join listener, starts metrics and update checking, and logs
 * detected companion plugins. reloadSettings merges missing defaults into config.yml, saves the
 * file when keys were added, loads the chosen language and swaps in the new configuration, which
 * getConfig then returns. onDisable shuts the services down and clears the static instance.
 */
package dev.che1s.litesigninbedrock;

import dev.che1s.litesigninbedrock.command.SignInFormCommand;
import dev.che1s.litesigninbedrock.i18n.LanguageManager;
import dev.che1s.litesigninbedrock.listener.PlayerJoinListener;
import dev.che1s.litesigninbedrock.metrics.MetricsService;
import dev.che1s.litesigninbedrock.update.UpdateChecker;

import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.logging.Level;

import org.bukkit.Bukkit;
import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.plugin.Plugin;
import org.bukkit.plugin.java.JavaPlugin;

/*
 * LiteSignInBedrock 主类
 *
 * 职责：
 *   - 注册表单命令；
 *   - 注册玩家加入监听；
 *   - 管理语言包和配置加载。
 */
public class LiteSignInBedrock extends JavaPlugin {
    /**
     * Set at the start of onEnable and cleared in onDisable.
     */
    private static LiteSignInBedrock instance;
    private FormManager formManager;
    private LanguageManager language;
    /**
     * Stays null until the first successful reload; getConfig falls back to the default
     * configuration until then.
     */
    private FileConfiguration settings;
    private MetricsService metrics;
    private UpdateChecker updates;

    @Override
    public void onEnable() {
        instance = this;

        // 保存默认配置并初始化语言管理器
        saveDefaultConfig();
        // Created before reloadSettings, which logs through it and loads the chosen language into
        // it.
        this.language = new LanguageManager(getDataFolder().toPath(),
                this::getResource, getLogger());
        // A failed first load disables the plugin before any command, listener or service is
        // registered.
        if (!reloadSettings()) {
            Bukkit.getPluginManager().disablePlugin(this);
            return;
        }

        // 构建表单管理器
        this.formManager = new FormManager(this);

        // 注册命令
        SignInFormCommand cmd = new SignInFormCommand(this, formManager);
        // A null result means the command is not declared, and the plugin disables itself.
        if (getCommand("litesigninbedrock") == null) {
            getLogger().severe(language.text("logs.missing-command"));
            Bukkit.getPluginManager().disablePlugin(this);
            return;
        }
        getCommand("litesigninbedrock").setExecutor(cmd);
        getCommand("litesigninbedrock").setTabCompleter(cmd);

        // 注册玩家加入监听
        Bukkit.getPluginManager().registerEvents(new PlayerJoinListener(this, formManager), this);

        // These services do not exist yet during the first reloadSettings, so each is reloaded
        // explicitly right after creation.
        this.metrics = new MetricsService(this);
        this.metrics.reload();
        this.updates = new UpdateChecker(this);
        Bukkit.getPluginManager().registerEvents(updates, this);
        updates.reload();

        logDetectedPlugins();

        getLogger().info(language.text("logs.enabled", "version", getDescription().getVersion(),
                "language", language.locale()));
    }

    private void logDetectedPlugins() {
        String[] watched = {
                "LiteSignIn", "floodgate", "PlaceholderAPI", "Geyser-Spigot"
        };
        boolean foundGeyserPlugin = false;

        for (String name : watched) {
            Plugin plugin = Bukkit.getPluginManager().getPlugin(name);
            // Plugins that are absent or disabled are skipped without a log line.
            if (plugin == null || !plugin.isEnabled()) continue;
            getLogger().info(language.text("logs.plugin-detected", "plugin", plugin.getName(),
                    "version", plugin.getDescription().getVersion()));
            if (name.equals("Geyser-Spigot")) foundGeyserPlugin = true;
        }

        if (!foundGeyserPlugin) {
            getLogger().info(language.text("logs.geyser-external"));
        }
    }

    /**
     * Synchronized so that two reloads cannot interleave their file writes and field swaps. Any
     * exception returns false and keeps the previous settings.
     */
    public synchronized boolean reloadSettings() {
        try {
            Path configPath = getDataFolder().toPath().resolve("config.yml");
            YamlConfiguration next = LanguageManager.read(Files.newBufferedReader(
                    configPath, StandardCharsets.UTF_8));
            YamlConfiguration defaults = LanguageManager.read(new InputStreamReader(
                    getResource("config.yml"), StandardCharsets.UTF_8));
            // The file is rewritten only when fillMissing reports at least one added key. A failed
            // write only warns, and the merged settings are still used in memory.
            boolean changed = LanguageManager.fillMissing(next, defaults) > 0;
            if (changed) {
                try {
                    LanguageManager.writeAtomic(configPath, next.saveToString());
                } catch (IOException error) {
                    getLogger().warning(language.text("logs.config-save-failed",
                            "error", error.toString()));
                }
            }
            // The language key defaults to zh_CN when absent.
            language.load(next.getString("language", "zh_CN"));
            this.settings = next;
            if (metrics != null) metrics.reload();
            if (updates != null) updates.reload();
            return true;
        } catch (Exception error) {
            getLogger().log(Level.SEVERE, language.text("logs.reload-failed"), error);
            return false;
        }
    }

    @Override
    public FileConfiguration getConfig() {
        return settings == null ? super.getConfig() : settings;
    }

    @Override
    public void onDisable() {
        // Each service is null-checked because onEnable may have returned early before creating
        // it.
        if (updates != null) updates.shutdown();
        if (metrics != null) metrics.shutdown();
        if (language != null) getLogger().info(language.text("logs.disabled"));
        instance = null;
    }

    public static LiteSignInBedrock getInstance() {
        return instance;
    }

    public FormManager getFormManager() {
        return formManager;
    }

    public LanguageManager lang() {
        return language;
    }
}
