// Stand-in for the Bukkit API (Minecraft server): keeps the plugins, their listeners and their permissions.
package org.bukkit.plugin;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.logging.Level;

import org.bukkit.Bukkit;
import org.bukkit.event.Event;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.plugin.java.JavaPlugin;

public class PluginManager {
    private final Map<String, JavaPlugin> plugins = new LinkedHashMap<>();
    private final List<Object[]> handlers = new ArrayList<>();

    public Plugin getPlugin(String name) {
        return plugins.get(name);
    }

    public List<JavaPlugin> getPlugins() {
        return new ArrayList<>(plugins.values());
    }

    /** Adds a plugin and enables it when every plugin it depends on is there. */
    public void enablePlugin(JavaPlugin plugin) {
        for (String depend : plugin.getDescription().getDepend()) {
            if (getPlugin(depend) == null) {
                Bukkit.getLogger().severe("Could not load " + plugin.getName() + ": unknown dependency " + depend);
                return;
            }
        }
        plugins.put(plugin.getName(), plugin);
        Bukkit.getLogger().info("Enabling " + plugin.getName() + " v" + plugin.getDescription().getVersion());
        plugin.setEnabled(true);
    }

    public void disablePlugin(Plugin plugin) {
        if (!plugin.isEnabled()) return;
        Bukkit.getLogger().info("Disabling " + plugin.getName());
        ((JavaPlugin) plugin).setEnabled(false);
        handlers.removeIf(handler -> handler[0] == plugin);
    }

    public void registerEvents(Listener listener, Plugin plugin) {
        // Only public methods are found, so a private @EventHandler is skipped; Bukkit also scans
        // the class's declared methods.
        for (Method method : listener.getClass().getMethods()) {
            if (method.isAnnotationPresent(EventHandler.class) && method.getParameterCount() == 1) {
                handlers.add(new Object[] {plugin, listener, method});
            }
        }
    }

    public void callEvent(Event event) {
        for (Object[] handler : new ArrayList<>(handlers)) {
            Method method = (Method) handler[2];
            if (!method.getParameterTypes()[0].isInstance(event)) continue;
            try {
                method.invoke(handler[1], event);
            } catch (InvocationTargetException | IllegalAccessException error) {
                Bukkit.getLogger().log(Level.SEVERE, "Could not pass " + event.getClass().getSimpleName()
                        + " to " + ((Plugin) handler[0]).getName(), error.getCause());
            }
        }
    }

    /** What a player has who was given no permission by hand: op has all, others the declared defaults. */
    public boolean hasDefaultPermission(String permission, boolean op) {
        for (JavaPlugin plugin : plugins.values()) {
            Map<String, Object> declared = plugin.getDescription().getPermissions().get(permission);
            if (declared != null) {
                String value = String.valueOf(declared.get("default"));
                // Only the exact strings false and not op are read; Bukkit also takes spellings
                // such as !op or notop as not op, which count as op here.
                return op ? !value.equals("false") && !value.equals("not op") : value.equals("true") || value.equals("not op");
            }
        }
        return op;
    }
}
