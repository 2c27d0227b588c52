package dev.che1s.litesigninbedrock;

import static dev.che1s.litesigninbedrock.SignInService.Result.*;

import java.time.DateTimeException;
import java.time.LocalDate;

import org.bukkit.entity.Player;

import studio.trc.bukkit.litesignin.api.Storage;
import studio.trc.bukkit.litesignin.util.OnlineTimeRecord;
import studio.trc.bukkit.litesignin.util.PluginControl;
import studio.trc.bukkit.litesignin.util.SignInDate;

/**
 * Daily and retroactive sign-in through LiteSignIn's API; each check in order gives its own Result.
 */
public final class SignInService {
    public enum Result {
        SUCCESS, CANCELLED, ALREADY_SIGNED_IN, NO_PERMISSION, DISABLED_WORLD, INSUFFICIENT_ONLINE_TIME,
        RETROACTIVE_INVALID_DATE, RETROACTIVE_DISABLED, RETROACTIVE_COOLDOWN, RETROACTIVE_MINIMUM_DATE,
        RETROACTIVE_NEED_MORE_CARDS
    }

    private SignInService() {}

    public static Result signIn(Player player) {
        if (!player.hasPermission("litesignin.signin")) return NO_PERMISSION;
        if (inDisabledWorld(player)) return DISABLED_WORLD;
        Storage data = Storage.getPlayer(player);
        if (data.alreadySignIn()) return ALREADY_SIGNED_IN;
        if (OnlineTimeRecord.getSignInRequirement(player) != -1) return INSUFFICIENT_ONLINE_TIME;

        data.signIn();
        // A PlayerSignInEvent listener may have cancelled it.
        return data.alreadySignIn() ? SUCCESS : CANCELLED;
    }

    public static Result retroactiveSignIn(Player player, SignInDate date) {
        if (!player.hasPermission("litesignin.retroactivecard")) return NO_PERMISSION;
        if (inDisabledWorld(player)) return DISABLED_WORLD;
        if (!PluginControl.enableRetroactiveCard()) return RETROACTIVE_DISABLED;
        LocalDate day = localDate(date);
        if (day == null || !day.isBefore(LocalDate.now())) return RETROACTIVE_INVALID_DATE;
        Storage data = Storage.getPlayer(player);
        if (data.getRetroactiveCardCooldown() > 0) return RETROACTIVE_COOLDOWN;
        LocalDate minimum = localDate(PluginControl.getRetroactiveCardMinimumDate());
        if (minimum != null && day.isBefore(minimum)) return RETROACTIVE_MINIMUM_DATE;
        if (data.alreadySignIn(date)) return ALREADY_SIGNED_IN;
        int required = PluginControl.getRetroactiveCardQuantityRequired();
        if (data.getRetroactiveCard() < required) return RETROACTIVE_NEED_MORE_CARDS;

        data.signIn(date);
        if (!data.alreadySignIn(date)) return CANCELLED;
        data.takeRetroactiveCard(required);
        return SUCCESS;
    }

    private static boolean inDisabledWorld(Player player) {
        return PluginControl.getDisabledWorlds().contains(player.getWorld().getName());
    }

    private static LocalDate localDate(SignInDate date) {
        try {
            return date == null ? null : LocalDate.of(date.getYear(), date.getMonth(), date.getDay());
        } catch (DateTimeException invalid) {
            return null;
        }
    }
}
