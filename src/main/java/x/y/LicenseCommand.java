/*
 * Handles a Bukkit command by lowercasing its first argument and dispatching it to LicenseManager
 * to show status, refresh, activate with a key, deactivate, or print the short server fingerprint.
 * It also completes that first argument from five fixed candidates. Subcommand names, permission
 * names and most replies come from x_2.d lookups. Refresh, activate and deactivate each accept
 * either of two permissions, while the status and fingerprint branches check none. Every path
 * returns true, so Bukkit never falls back to printing the command's usage.
 */
package x.y;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;
import org.bukkit.command.TabCompleter;

final class LicenseCommand implements CommandExecutor, TabCompleter {
    private static final String PERMISSION = "aetheropt.license";

    @Override
    public boolean onCommand(CommandSender sender, Command command, String label, String[] args) {
        // With no arguments an x_2.d default takes the place of the first argument; Locale.ROOT
        // keeps the lowercasing the same under any server locale.
        String sub = args.length == 0 ? x_2.d("", -696900633) : args[0].toLowerCase(Locale.ROOT);
        if (sub.equals(x_2.d("", 754133842)) || sub.equals(x_2.d("", -1969053391))) {
            LicenseManager.sendStatus(sender);
        } else if (sub.equals(x_2.d("", -1833413042)) || sub.equals(x_2.d("", -357895908))) {
            // The refusal is sent only when the sender holds neither permission; either one is
            // enough.
            if (!sender.hasPermission(x_2.d("", -84497785)) && !sender.hasPermission(x_2.d("", 820518526))) {
                sender.sendMessage(x_2.d("", -259504502));
            } else {
                LicenseManager.refresh(sender);
            }
        } else if (sub.equals(x_2.d("", 1513437641))) {
            if (!sender.hasPermission(x_2.d("", 1754216493)) && !sender.hasPermission(x_2.d("", -1792213368))) {
                sender.sendMessage(x_2.d("", 1838121584));
            } else if (args.length < 2) {
                sender.sendMessage("\u00a7e\u0418\u0441\u043f\u043e\u043b\u044c\u0437\u043e\u0432\u0430\u043d\u0438\u0435: /"
                        + label + " activate AETHER-AOP-XXXX-XXXX-XXXX-XXXX-XXXX");
            } else {
                LicenseManager.activate(sender, args[1]);
            }
        } else if (sub.equals(x_2.d("", -1534875092))) {
            if (!sender.hasPermission(x_2.d("", -1671746703)) && !sender.hasPermission(x_2.d("", -11740812))) {
                sender.sendMessage(x_2.d("", -1169917137));
            } else {
                LicenseManager.deactivate(sender);
            }
        } else if (sub.equals(x_2.d("", 1667143481)) || sub.equals(x_2.d("", -1030195586))) {
            sender.sendMessage("\u00a77Server ID: \u00a7f" + LicenseManager.shortFingerprint());
        } else {
            sender.sendMessage(x_2.d("", 681572369));
        }
        return true;
    }

    @Override
    public List<String> onTabComplete(CommandSender sender, Command command, String alias, String[] args) {
        // Only the first argument is completed; with no arguments, or at the second or a later
        // position, an empty list is returned.
        if (args.length != 1) {
            return List.of();
        }

        String current = args[0].toLowerCase(Locale.ROOT);
        List<String> result = new ArrayList<>();
        for (String value : List.of(x_2.d("", 600576375), x_2.d("", -1137959897), x_2.d("", 1688647194), x_2.d("", 28919723), x_2.d("", 2081355075))) {
            // The typed text is lowercased but candidates are compared as given, in list order; an
            // empty argument matches all five.
            if (value.startsWith(current)) {
                result.add(value);
            }
        }
        return result;
    }
}
