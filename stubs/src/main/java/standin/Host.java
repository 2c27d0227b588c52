// Stand-in for the Minecraft server: a console host that loads the plugin jars in plugins/, runs their
// tasks on a main thread at 20 ticks a second and takes typed lines that act for players (see README).
package standin;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.InputStreamReader;
import java.io.PrintStream;
import java.net.URL;
import java.net.URLClassLoader;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.logging.Handler;
import java.util.logging.LogManager;
import java.util.logging.LogRecord;
import java.util.logging.Logger;

import org.bukkit.command.CommandSender;
import org.bukkit.command.PluginCommand;
import org.bukkit.event.player.PlayerJoinEvent;
import org.bukkit.event.player.PlayerQuitEvent;
import org.bukkit.plugin.PluginDescriptionFile;
import org.bukkit.plugin.PluginManager;
import org.bukkit.plugin.java.JavaPlugin;
import org.bukkit.scheduler.BukkitScheduler;
import org.geysermc.cumulus.form.SimpleForm;

public final class Host {
    /** The plugins this host plays itself; start it with -Dstandin.without=NAME,... to leave some out. */
    private static final String[] STAND_INS = {
            "{name: LiteSignIn, version: stand-in, permissions: {litesignin.signin: {default: true},"
                    + " litesignin.retroactivecard: {default: true}}}",
            "{name: floodgate, version: stand-in}",
            "{name: PlaceholderAPI, version: stand-in}"
    };
    private static Host current;

    public final PluginManager plugins = new PluginManager();
    public final BukkitScheduler scheduler = new BukkitScheduler();
    public final Map<String, StandInPlayer> players = new ConcurrentHashMap<>();
    public final File root;
    private final PrintStream out;
    private final CommandSender console = new CommandSender() {
        public void sendMessage(String message) {
            print("console <- " + message);
        }

        public boolean hasPermission(String permission) {
            return true;
        }

        public String getName() {
            return "CONSOLE";
        }
    };
    private volatile boolean running = true;

    public Host(File root, PrintStream out) {
        this.root = root;
        this.out = out;
        current = this;
        Logger logger = LogManager.getLogManager().getLogger("");
        for (Handler handler : logger.getHandlers()) logger.removeHandler(handler);
        logger.addHandler(new Handler() {
            public void publish(LogRecord record) {
                String name = record.getLoggerName();
                print(String.format("[%tT %s]: ", record.getMillis(), record.getLevel())
                        + (name == null || name.equals("Server") ? "" : "[" + name + "] ") + record.getMessage());
                if (record.getThrown() != null) record.getThrown().printStackTrace(out);
            }

            public void flush() {
            }

            public void close() {
            }
        });
    }

    public static Host get() {
        return current;
    }

    public synchronized void print(String text) {
        out.println(text);
    }

    /** Enables the stand-in plugins, then each jar in plugins/. */
    public void start(List<String> without) throws Exception {
        for (String yaml : STAND_INS) {
            PluginDescriptionFile description = new PluginDescriptionFile(
                    new ByteArrayInputStream(yaml.getBytes(StandardCharsets.UTF_8)));
            if (without.contains(description.getName())) continue;
            enable(new JavaPlugin() {
            }, description);
        }
        File[] jars = new File(root, "plugins").listFiles((dir, name) -> name.endsWith(".jar"));
        if (jars != null) {
            // Jars load in file-name order, so a plugin whose dependency sorts after it fails to
            // load; Bukkit orders plugins by their depend lists instead.
            Arrays.sort(jars);
            for (File jar : jars) load(jar);
        }
        Logger.getLogger("Server").info("Done; type join, quit, click, tab, deny, /command or stop");
    }

    /** Loads a plugin from a jar or a classes folder that holds its plugin.yml, and enables it. */
    public void load(File file) throws Exception {
        URLClassLoader loader = new URLClassLoader(new URL[] {file.toURI().toURL()}, Host.class.getClassLoader());
        PluginDescriptionFile description = new PluginDescriptionFile(loader.findResource("plugin.yml").openStream());
        enable((JavaPlugin) Class.forName(description.getMain(), true, loader).getDeclaredConstructor().newInstance(),
                description);
    }

    private void enable(JavaPlugin plugin, PluginDescriptionFile description) {
        plugin.init(description, new File(root, "plugins/" + description.getName()));
        plugins.enablePlugin(plugin);
    }

    /** Runs this many ticks without waiting. */
    public void run(int ticks) {
        for (int i = 0; i < ticks; i++) scheduler.tick();
    }

    public StandInPlayer player(String name) {
        StandInPlayer player = players.get(name);
        if (player == null) throw new IllegalArgumentException(name + " is not online");
        return player;
    }

    /** Acts on one typed line; see README for the lines it takes. */
    public void handle(String line) {
        String[] words = line.trim().split("\\s+");
        try {
            switch (words[0]) {
                case "" -> { }
                case "join" -> {
                    List<String> flags = Arrays.asList(words).subList(2, words.length);
                    String world = flags.stream().filter(flag -> flag.startsWith("world="))
                            .map(flag -> flag.substring(6)).findFirst().orElse("world");
                    StandInPlayer player = new StandInPlayer(words[1], flags.contains("bedrock"), flags.contains("op"), world);
                    players.put(player.getName(), player);
                    print(player.getName() + " joined the game" + (player.isBedrock() ? " (Bedrock)" : ""));
                    plugins.callEvent(new PlayerJoinEvent(player));
                }
                case "quit" -> {
                    StandInPlayer player = player(words[1]);
                    // The player leaves the list and goes offline before PlayerQuitEvent fires,
                    // whereas on a Bukkit server the player is still online and listed while it
                    // runs.
                    players.remove(player.getName());
                    player.online = false;
                    print(player.getName() + " left the game");
                    plugins.callEvent(new PlayerQuitEvent(player));
                }
                case "click" -> {
                    StandInPlayer player = player(words[1]);
                    SimpleForm form = player.form;
                    int button = Integer.parseInt(words[2]);
                    if (form == null || button < 0 || button >= form.buttons().size()) {
                        print(player.getName() + " has no form with button " + button);
                        return;
                    }
                    player.form = null;
                    form.respond(button);
                }
                case "deny" -> player(words[1]).denied.add(words[2]);
                case "tab" -> {
                    String text = line.stripLeading().split("\\s+", 3)[2];
                    List<String> offered = command(sender(words[1]), text, true);
                    if (offered != null) print("tab " + offered);
                }
                case "stop" -> stop();
                default -> {
                    if (words[0].startsWith("/")) {
                        command(console, line.trim(), false);
                    } else if (words.length > 1 && words[1].startsWith("/")) {
                        command(player(words[0]), line.trim().split("\\s+", 2)[1], false);
                    } else {
                        print("Unknown line: " + line);
                    }
                }
            }
        } catch (RuntimeException error) {
            print("Cannot do '" + line.trim() + "': " + error);
        }
    }

    private CommandSender sender(String name) {
        return name.equals("console") ? console : player(name);
    }

    private List<String> command(CommandSender sender, String text, boolean tab) {
        String[] parts = text.substring(1).split(" ", -1);
        // Only bare labels are looked up: neither aliases nor the plugin:command form that Bukkit
        // accepts resolve here.
        String label = parts[0].toLowerCase();
        String[] args = Arrays.copyOfRange(parts, 1, parts.length);
        for (JavaPlugin plugin : plugins.getPlugins()) {
            PluginCommand command = plugin.getCommand(label);
            if (command == null || !plugin.isEnabled()) continue;
            if (tab) return command.tabComplete(sender, label, args);
            args = Arrays.stream(args).filter(arg -> !arg.isEmpty()).toArray(String[]::new);
            command.execute(sender, label, args);
            return null;
        }
        sender.sendMessage("Unknown command. Type \"/help\" for help.");
        return null;
    }

    public void stop() {
        List<JavaPlugin> loaded = plugins.getPlugins();
        Collections.reverse(loaded);
        loaded.forEach(plugins::disablePlugin);
        running = false;
        Logger.getLogger("Server").info("Stopped");
    }

    /** java -jar stubs.jar [server folder]: reads lines from standard input until stop or its end. */
    public static void main(String[] args) throws Exception {
        Host host = new Host(new File(args.length > 0 ? args[0] : ".").getAbsoluteFile(), System.out);
        host.start(Arrays.asList(System.getProperty("standin.without", "").split(",")));
        BlockingQueue<String> lines = new LinkedBlockingQueue<>();
        Thread reader = new Thread(() -> {
            try (BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8))) {
                for (String line; (line = in.readLine()) != null; ) lines.add(line);
            } catch (Exception ignored) {
            }
            lines.add("stop");
        }, "console");
        reader.setDaemon(true);
        reader.start();
        while (host.running) {
            long next = System.currentTimeMillis() + 50;
            // One line a tick, so what a line schedules runs before the next line.
            String line = lines.poll();
            if (line != null) host.handle(line);
            host.scheduler.tick();
            Thread.sleep(Math.max(0, next - System.currentTimeMillis()));
        }
        System.exit(0);
    }
}
