/*
 * Handles the economy command and its pay and balance labels: onCommand picks a handler by label
 * or by first argument. Each handler checks permissions and sender type, parses player, amount and
 * currency arguments, and calls the economy or exchange service held in the plugin's current
 * LoadedEconomy. A change to balances is followed by persistIfConfigured and then a message, so
 * nothing is saved or announced if the service throws. EconomyException and NumberFormatException
 * from any handler become error messages, and every handled path returns true, so Bukkit does not
 * print the command's usage text. onTabComplete suggests subcommands, admin actions and currency
 * keys by case-insensitive prefix.
 */
package com.ralvanix.whitelabeleconomy.paper;

import com.ralvanix.whitelabeleconomy.domain.AccountId;
import com.ralvanix.whitelabeleconomy.domain.CurrencyDefinition;
import com.ralvanix.whitelabeleconomy.domain.EconomyException;
import com.ralvanix.whitelabeleconomy.domain.Money;
import com.ralvanix.whitelabeleconomy.domain.Transaction;

import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.stream.Collectors;

import org.bukkit.Bukkit;
import org.bukkit.OfflinePlayer;
import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;
import org.bukkit.command.TabCompleter;
import org.bukkit.entity.Player;

/**
 * Routes player-facing and admin economy commands.
 */
public final class EconomyCommand implements CommandExecutor, TabCompleter {
    /**
     * Services are fetched through plugin.loaded() on every call instead of being cached here, so
     * a reload that swaps the LoadedEconomy takes effect at once.
     */
    private final WhiteLabelEconomyPlugin plugin;

    public EconomyCommand(WhiteLabelEconomyPlugin plugin) {
        this.plugin = plugin;
    }

    @Override
    public boolean onCommand(CommandSender sender, Command command, String label, String[] args) {
        try {
            // The label decides where arguments start: the short pay and balance labels read from
            // index 0, while under the main command args[0] names the subcommand and handlers read
            // from index 1.
            String lowerLabel = label.toLowerCase(Locale.ROOT);
            if (lowerLabel.equals("pay")) {
                return pay(sender, args, 0);
            }
            if (lowerLabel.equals("bal") || lowerLabel.equals("balance") || lowerLabel.equals("money")) {
                return balance(sender, args, 0);
            }
            if (args.length == 0 || args[0].equalsIgnoreCase("help")) return help(sender);
            return switch (args[0].toLowerCase(Locale.ROOT)) {
                case "balance", "bal", "money" -> balance(sender, args, 1);
                case "pay" -> pay(sender, args, 1);
                case "exchange", "convert" -> exchange(sender, args, 1);
                case "currencies" -> currencies(sender);
                case "admin" -> admin(sender, args);
                case "reload" -> reload(sender);
                default -> usage(sender);
            };
        } catch (EconomyException exception) {
            plugin.messages().send(sender, "error", Map.of("error", exception.getMessage()));
            return true;
        } catch (NumberFormatException exception) {
            plugin.messages().send(sender, "invalid-number", Map.of("amount", ""));
            return true;
        }
    }

    private boolean help(CommandSender sender) {
        plugin.messages().send(sender, "help", Map.of());
        return true;
    }

    private boolean usage(CommandSender sender) {
        plugin.messages().send(sender, "usage", Map.of());
        return true;
    }

    /**
     * Decides whose balance to show by whether the argument at offset is a known currency key:
     * with currencies gold and silver, balance gold shows the sender's gold, balance Steve gold
     * shows Steve's gold, and balance Steve shows all of Steve's balances. Viewing another player
     * needs wle.balance.others as well as wle.balance.
     */
    private boolean balance(CommandSender sender, String[] args, int offset) {
        if (!sender.hasPermission("wle.balance")) return noPermission(sender);
        AccountId account;
        String playerName;
        int currencyIndex;
        if (args.length > offset && !isCurrency(args[offset])) {
            if (!sender.hasPermission("wle.balance.others")) return noPermission(sender);
            OfflinePlayer target = resolveOffline(args[offset]);
            if (target == null) return playerNotFound(sender);
            account = PlayerAccounts.of(target);
            // A player the server has never seen may have no stored name, so the typed name is
            // shown instead.
            playerName = target.getName() == null ? args[offset] : target.getName();
            currencyIndex = offset + 1;
        } else {
            // Showing one's own balance needs a player account, so the console and other
            // non-player senders are refused.
            if (!(sender instanceof Player player)) return playersOnly(sender);
            account = PlayerAccounts.of(player);
            playerName = player.getName();
            currencyIndex = offset;
        }
        String text;
        if (args.length > currencyIndex) {
            text = format(plugin.loaded().economy().balance(account, args[currencyIndex]));
        } else {
            text = formatBalances(account);
        }
        // Names are compared case-insensitively to choose between the self and other message, so a
        // player who names themselves gets the self wording.
        plugin.messages().send(sender, sender.getName().equalsIgnoreCase(playerName) ? "balance-self" : "balance-other", Map.of("player", playerName, "balances", text));
        return true;
    }

    /**
     * Arguments from offset are target, amount and an optional currency, e.g. pay Alex 25 gold or
     * economy pay Alex 25; without a currency the configured default is used. The recipient must
     * be online, because only getPlayerExact is consulted.
     */
    private boolean pay(CommandSender sender, String[] args, int offset) {
        if (!sender.hasPermission("wle.pay")) return noPermission(sender);
        if (!(sender instanceof Player player)) return playersOnly(sender);
        if (args.length < offset + 2) return usage(sender);
        Player target = Bukkit.getPlayerExact(args[offset]);
        if (target == null) return playerNotFound(sender);
        String currency = args.length > offset + 2 ? args[offset + 2] : plugin.loaded().defaultCurrency();
        Money amount = Money.of(currency, args[offset + 1]);
        // The returned transaction supplies the amount and fee exactly as the service computed
        // them, for the messages below.
        Transaction tx = plugin.loaded().economy().transfer(PlayerAccounts.of(player), PlayerAccounts.of(target), amount, "player payment");
        plugin.persistIfConfigured();
        plugin.messages().send(player, "paid", Map.of(
                "player", target.getName(),
                "amount", format(tx.amount()),
                "fee", format(tx.fee())));
        // The recipient is told the amount but not the fee.
        plugin.messages().send(target, "received", Map.of(
                "player", player.getName(),
                "amount", format(tx.amount())));
        return true;
    }

    /**
     * Arguments are amount, source currency and target currency: economy exchange 10 gold silver
     * runs with offset 1, giving amountRaw 10, from gold and to silver. The exchange service works
     * on the sender's single account.
     */
    private boolean exchange(CommandSender sender, String[] args, int offset) {
        if (!sender.hasPermission("wle.exchange")) return noPermission(sender);
        if (!(sender instanceof Player player)) return playersOnly(sender);
        if (args.length < offset + 3) return usage(sender);
        String amountRaw = args[offset];
        String fromCurrency = args[offset + 1];
        String toCurrency = args[offset + 2];
        Money source = Money.of(fromCurrency, amountRaw);
        Transaction tx = plugin.loaded().exchange().exchange(PlayerAccounts.of(player), source, toCurrency, "player exchange");
        plugin.persistIfConfigured();
        // The source line shows the amount as entered, while target and fee come from the returned
        // transaction.
        plugin.messages().send(sender, "exchange", Map.of(
                "source", format(source),
                "target", format(tx.amount()),
                "fee", format(tx.fee())));
        return true;
    }

    private boolean currencies(CommandSender sender) {
        // Each entry is key=, then the symbol followed directly by the plural name: key gold,
        // symbol G and plural coins give gold=Gcoins.
        String text = plugin.loaded().economy().currencies().stream()
                .map(currency -> currency.key() + "=" + currency.symbol() + currency.pluralName())
                .collect(Collectors.joining(", "));
        plugin.messages().send(sender, "currencies", Map.of("currencies", text));
        return true;
    }

    /**
     * Arguments sit at fixed indexes whatever the label: admin, action, player, amount and an
     * optional currency, e.g. economy admin give Alex 100 gold. The player is resolved and the
     * amount parsed before the action is checked, so a malformed amount is reported even when the
     * action is unknown.
     */
    private boolean admin(CommandSender sender, String[] args) {
        if (!sender.hasPermission("wle.admin")) return noPermission(sender);
        if (args.length < 4) return usage(sender);
        String action = args[1].toLowerCase(Locale.ROOT);
        OfflinePlayer target = resolveOffline(args[2]);
        if (target == null) return playerNotFound(sender);
        String amountRaw = args[3];
        String currency = args.length > 4 ? args[4] : plugin.loaded().defaultCurrency();
        Money amount = Money.of(currency, amountRaw);
        AccountId account = PlayerAccounts.of(target);
        switch (action) {
            case "set" -> {
                // Reason strings record which sender made the change.
                plugin.loaded().economy().set(account, amount, "admin set by " + sender.getName());
                plugin.persistIfConfigured();
                plugin.messages().send(sender, "admin-set", Map.of("player", nameOf(target), "amount", format(amount)));
            }
            // mint is accepted as another name for give.
            case "give", "mint" -> {
                plugin.loaded().economy().mint(account, amount, "admin give by " + sender.getName());
                plugin.persistIfConfigured();
                plugin.messages().send(sender, "admin-give", Map.of("player", nameOf(target), "amount", format(amount)));
            }
            case "take" -> {
                plugin.loaded().economy().take(account, amount, "admin take by " + sender.getName());
                plugin.persistIfConfigured();
                plugin.messages().send(sender, "admin-take", Map.of("player", nameOf(target), "amount", format(amount)));
            }
            default -> {
                return usage(sender);
            }
        }
        return true;
    }

    private boolean reload(CommandSender sender) {
        if (!sender.hasPermission("wle.reload")) return noPermission(sender);
        // Balances are saved before the config is read again; see reloadEconomyState.
        plugin.reloadEconomyState();
        plugin.messages().send(sender, "reloaded", Map.of());
        return true;
    }

    private boolean noPermission(CommandSender sender) {
        plugin.messages().send(sender, "no-permission", Map.of());
        return true;
    }

    private boolean playersOnly(CommandSender sender) {
        plugin.messages().send(sender, "players-only", Map.of());
        return true;
    }

    private boolean playerNotFound(CommandSender sender) {
        plugin.messages().send(sender, "player-not-found", Map.of());
        return true;
    }

    /**
     * The service's currency lookup serves as a probe: an EconomyException means the key is
     * unknown, and balance then treats the argument as a player name.
     */
    private boolean isCurrency(String key) {
        try {
            plugin.loaded().economy().currency(key);
            return true;
        } catch (EconomyException exception) {
            return false;
        }
    }

    /**
     * Prefers an online player with exactly that name and only falls back to the server's offline
     * lookup otherwise.
     */
    private OfflinePlayer resolveOffline(String name) {
        Player online = Bukkit.getPlayerExact(name);
        if (online != null) return online;
        return Bukkit.getOfflinePlayer(name);
    }

    private String nameOf(OfflinePlayer player) {
        // A player with no stored name is shown by UUID.
        return player.getName() == null ? player.getUniqueId().toString() : player.getName();
    }

    private String format(Money money) {
        // Formatting goes through the money's own currency definition, so its symbol and decimals
        // match that currency.
        return plugin.loaded().economy().currency(money.currency()).format(money);
    }

    private String formatBalances(AccountId account) {
        // Joins every balance of the account with commas, in the order the service's map returns
        // them; an account with no balances gives an empty string.
        return plugin.loaded().economy().balances(account).values().stream()
                .map(this::format)
                .collect(Collectors.joining(", "));
    }

    @Override
    public List<String> onTabComplete(CommandSender sender, Command command, String alias, String[] args) {
        // Under the pay label the arguments are player, amount and currency, so only the third one
        // gets currency suggestions.
        if (alias.equalsIgnoreCase("pay")) return payTabs(args);
        if (args.length == 1) {
            return filter(List.of("help", "balance", "pay", "exchange", "currencies", "admin", "reload"), args[0]);
        }
        if (args.length == 2 && args[0].equalsIgnoreCase("admin")) {
            return filter(List.of("set", "give", "take"), args[1]);
        }
        // Currency slots are balance player currency, pay player amount currency, both currency
        // slots of exchange amount from to, and admin action player amount currency.
        if ((args[0].equalsIgnoreCase("balance") && args.length == 3) || (args[0].equalsIgnoreCase("pay") && args.length == 4)) {
            return currencyTabs(args[args.length - 1]);
        }
        if (args[0].equalsIgnoreCase("exchange") && (args.length == 3 || args.length == 4)) {
            return currencyTabs(args[args.length - 1]);
        }
        if (args[0].equalsIgnoreCase("admin") && args.length == 5) {
            return currencyTabs(args[4]);
        }
        return List.of();
    }

    private List<String> payTabs(String[] args) {
        return args.length == 3 ? currencyTabs(args[2]) : List.of();
    }

    private List<String> currencyTabs(String prefix) {
        return filter(plugin.loaded().economy().currencies().stream().map(CurrencyDefinition::key).toList(), prefix);
    }

    private List<String> filter(List<String> values, String prefix) {
        // Matching is a case-insensitive prefix test, so an empty prefix returns every value.
        return values.stream().filter(value -> value.toLowerCase(Locale.ROOT).startsWith(prefix.toLowerCase(Locale.ROOT))).toList();
    }
}
