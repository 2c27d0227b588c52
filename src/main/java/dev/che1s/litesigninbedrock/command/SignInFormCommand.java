package dev.che1s.litesigninbedrock.command;

import dev.che1s.litesigninbedrock.FormManager;
import dev.che1s.litesigninbedrock.LiteSignInBedrock;

import java.time.DateTimeException;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;
import org.bukkit.command.TabCompleter;
import org.bukkit.entity.Player;

/*
 * /litesigninbedrock [retroactive | records [年 月] | reload]
 */
public class SignInFormCommand implements CommandExecutor, TabCompleter {
    private static final List<String> FORMS = List.of("retroactive", "records");

    private final LiteSignInBedrock plugin;
    private final FormManager formManager;

    public SignInFormCommand(LiteSignInBedrock plugin, FormManager formManager) {
        this.plugin = plugin;
        this.formManager = formManager;
    }

    @Override
    public boolean onCommand(CommandSender sender, Command command, String label, String[] args) {
        String sub = args.length == 0 ? "" : args[0].toLowerCase(Locale.ROOT);
        if (sub.equals("reload")) {
            if (!sender.hasPermission("litesigninbedrock.admin")) {
                send(sender, "messages.no-permission", label);
            } else {
                send(sender, plugin.reloadSettings() ? "messages.reload-success" : "messages.reload-failed", label);
            }
            return true;
        }
        if (!sub.isEmpty() && !FORMS.contains(sub)) {
            send(sender, "messages.usage", label);
            return true;
        }
        // 表单只能发给玩家；是否为基岩版玩家由 FormManager 检查。
        if (!(sender instanceof Player player)) {
            send(sender, "messages.players-only", label);
            return true;
        }
        try {
            if (sub.isEmpty()) {
                formManager.openMainForm(player);
            } else if (sub.equals("retroactive")) {
                formManager.openRetroactiveForm(player);
            } else if (args.length == 1) {
                formManager.openRecordsForm(player);
            } else if (args.length == 3) {
                // Month 13 and years outside YearMonth's range throw DateTimeException.
                formManager.openRecordsForm(player, Integer.parseInt(args[1]), Integer.parseInt(args[2]));
            } else {
                send(sender, "messages.usage", label);
            }
        } catch (NumberFormatException | DateTimeException invalid) {
            send(sender, "messages.usage", label);
        }
        return true;
    }

    @Override
    public List<String> onTabComplete(CommandSender sender, Command command, String alias, String[] args) {
        List<String> offered = new ArrayList<>();
        if (args.length != 1) return offered;
        if (sender instanceof Player && sender.hasPermission("litesigninbedrock.use")) offered.addAll(FORMS);
        if (sender.hasPermission("litesigninbedrock.admin")) offered.add("reload");
        offered.removeIf(option -> !option.startsWith(args[0].toLowerCase(Locale.ROOT)));
        return offered;
    }

    private void send(CommandSender sender, String path, String label) {
        String message = plugin.lang().message(path, "label", label);
        // An empty text turns the message off, as in FormManager.
        if (!message.isEmpty()) sender.sendMessage(message);
    }
}
