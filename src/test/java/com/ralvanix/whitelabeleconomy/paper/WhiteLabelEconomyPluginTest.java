/*
 * Runs the whole plug-in inside StandInServer. Each test starts it in a fresh temporary folder,
 * types command lines as players or the console, and compares the "[NAME] text" lines printed.
 * start and restart drive enable and disable, so saved balances and an edited config carry across
 * a restart. A player is online only after typing a line, which is why tests first type "Alex:
 * /bal" so that Alex can be paid. Expected texts come from the config.yml that saveDefaultConfig
 * copies into each new folder.
 */
package com.ralvanix.whitelabeleconomy.paper;

import static com.ralvanix.whitelabeleconomy.domain.TransactionType.EXCHANGE;
import static com.ralvanix.whitelabeleconomy.domain.TransactionType.MINT;
import static com.ralvanix.whitelabeleconomy.domain.TransactionType.SET;
import static com.ralvanix.whitelabeleconomy.domain.TransactionType.TAKE;
import static com.ralvanix.whitelabeleconomy.domain.TransactionType.TRANSFER;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertLinesMatch;
import static org.junit.jupiter.api.Assertions.assertNotNull;

import com.ralvanix.whitelabeleconomy.domain.AccountId;
import com.ralvanix.whitelabeleconomy.domain.EconomyService;
import com.ralvanix.whitelabeleconomy.domain.Money;
import com.ralvanix.whitelabeleconomy.domain.Transaction;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.logging.Handler;
import java.util.logging.LogRecord;
import java.util.logging.Logger;

import org.bukkit.Bukkit;
import org.bukkit.configuration.file.YamlConfiguration;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import standin.StandInServer;

/** The plug-in as the stand-in server loads it: enable, every command and storage, with lines typed by players and the console. */
class WhiteLabelEconomyPluginTest {
    @TempDir File folder;
    /**
     * Collects every printed line in order; run empties it first.
     */
    private final List<String> out = new ArrayList<>();
    private StandInServer server;
    private WhiteLabelEconomyPlugin plugin;

    private void start() throws Exception {
        server = new StandInServer(folder, out::add);
        plugin = (WhiteLabelEconomyPlugin) server.start();
    }

    /**
     * stop calls onDisable, then start reads plugin.yml again and enables a new plug-in instance
     * over the same data folder.
     */
    private void restart() throws Exception {
        server.stop();
        start();
    }

    /**
     * Returns a copy, so a later run that clears the list leaves an earlier result unchanged.
     */
    private List<String> run(String... lines) {
        out.clear();
        for (String line : lines) server.run(line);
        return List.copyOf(out);
    }

    /**
     * StandInServer puts the data folder at plugins/NAME, NAME being plugin.yml's name.
     */
    private Path data(String name) { return folder.toPath().resolve("plugins/WhiteLabelEconomy/" + name); }

    /**
     * Plain text replace: if from is absent, the file stays unchanged and the test fails only at a
     * later assertion.
     */
    private void editConfig(String from, String to) throws IOException {
        Files.writeString(data("config.yml"), Files.readString(data("config.yml")).replace(from, to));
    }

    @Test
    void enableWritesDefaultConfigRegistersCommandAndLogsBrand() throws Exception {
        start();
        assertEquals(List.of("[Steve] Your balance: $100.00 coins, *0.000 gems"), run("Steve: /bal"));
        editConfig("name: WhiteLabelEconomy", "name: Acme");
        List<String> log = new ArrayList<>();
        // getLogger returns the JVM-wide logger named after plugin.yml's name, so this handler
        // sees the line logged when the plug-in is enabled again.
        Logger logger = Logger.getLogger("WhiteLabelEconomy");
        Handler handler = new Handler() {
            @Override public void publish(LogRecord record) { log.add(record.getMessage()); }
            @Override public void flush() { }
            @Override public void close() { }
        };
        logger.addHandler(handler);
        try {
            restart();
        } finally {
            logger.removeHandler(handler);
        }
        assertEquals(List.of("Acme enabled."), log);
    }

    @Test
    void disableSavesBalancesThatTransactionsDidNotAndNextStartLoadsThem() throws Exception {
        start();
        editConfig("save-on-every-transaction: true", "save-on-every-transaction: false");
        // The reload makes the plug-in read the edited flag before the payment.
        run("Alex: /bal", "console: /economy reload", "Steve: /pay Alex 10");
        assertFalse(Files.readString(data("balances.yml")).contains("88.50"));
        // onDisable saves the balances, so after the restart Steve still has 100 − 10 − 1.50 =
        // 88.50.
        restart();
        assertEquals(List.of("[Steve] Your balance: $88.50 coins, *0.000 gems"), run("Steve: /bal"));
        assertEquals(Money.of("coin", "1.50"), plugin.loaded().economy().balance(AccountId.system("tax"), "coin"));
    }

    @Test
    void balanceShowsOwnAndOthersAndRefusesConsoleAndUnpermitted() throws Exception {
        start();
        // Steve may see his own balance but not another's, and the console may see others'
        // balances but has none of its own. An unknown currency comes back as an error text.
        assertEquals(List.of(
                "[Steve] Your balance: *0.000 gems",
                "[Steve] You do not have permission to do that.",
                "[CONSOLE] Only players can do that.",
                "[CONSOLE] Balance of Steve: $100.00 coins",
                "[CONSOLE] Error: Unknown currency: ruby"),
                run("Steve: /economy money gem", "Steve: /balance Alex", "console: /money", "console: /bal Steve coin", "console: /bal Steve ruby"));
    }

    @Test
    void payMovesAmountAndPaysTaxToCollectorAndSavesBalances() throws Exception {
        start();
        run("Alex: /bal");
        // The 1.50 fee is taken from Steve on top of the 10 that Alex receives.
        assertEquals(List.of("[Steve] You paid Alex $10.00 coins (fee: $1.50 coins).", "[Alex] You received $10.00 coins from Steve.",
                "[CONSOLE] Balance of Steve: $88.50 coins", "[CONSOLE] Balance of Alex: $110.00 coins"),
                run("Steve: /pay Alex 10", "console: /bal Steve coin", "console: /bal Alex coin"));
        // Written right after the payment, without a restart, under accounts.<storage
        // key>.<currency>.
        assertEquals("1.50", YamlConfiguration.loadConfiguration(data("balances.yml").toFile()).getString("accounts.system:tax.coin"));
    }

    @Test
    void payErrorsAnswerWithTheirMessages() throws Exception {
        start();
        run("Alex: /bal");
        // Paying 100 coins with the fee needs 106.00 against 100.00. Bob has never typed a line,
        // so he is not online and cannot be paid.
        assertLinesMatch(List.of(
                "[Steve] Error: Insufficient funds. Required: 106.00 coin, available: 100.00 coin",
                "[Steve] That player was not found or is not online.",
                "[Steve] That is not a valid number.",
                "\\[Steve\\] Usage: .*"),
                run("Steve: /pay Alex 100", "Steve: /economy pay Bob 1", "Steve: /pay Alex ten", "Steve: /pay Alex"));
    }

    @Test
    void exchangeConvertsAtRateAndFeeOrAnswersWhyNot() throws Exception {
        start();
        // 10 coins at rate 4 are 2.500 gems, and the 0.125 gem fee leaves 2.375. The shortfall for
        // 200 asks for just the 200, with no fee on the source side.
        assertEquals(List.of(
                "[Steve] You exchanged $10.00 coins for *2.375 gems (fee: *0.125 gems).",
                "[Steve] Your balance: $90.00 coins, *2.375 gems",
                "[Steve] Error: No exchange rate for coin to ruby",
                "[Steve] Error: Insufficient funds. Required: 200.00 coin, available: 90.00 coin",
                "[Steve] Error: Exchange result is too small after fees and rounding"),
                run("Steve: /economy exchange 10 coin gem", "Steve: /bal", "Steve: /economy convert 1 coin ruby",
                        "Steve: /economy exchange 200 coin gem", "Steve: /economy exchange 0.001 gem coin"));
    }

    @Test
    void currenciesListsKeySymbolAndPlural() throws Exception {
        start();
        assertEquals(List.of("[Steve] Currencies: coin=$coins, gem=*gems"), run("Steve: /economy currencies"));
    }

    @Test
    void adminSetsGivesAndTakesForOfflinePlayersWithPermissionOnly() throws Exception {
        start();
        // Notch never types a line, so each command reaches him through getOfflinePlayer, which
        // builds a new Person whose UUID depends only on the name. mint answers as give, and 7.50
        // − 2.50 leaves 5.00 coins beside the 2 gems.
        assertEquals(List.of(
                "[CONSOLE] Set Notch's balance to $7.50 coins.",
                "[CONSOLE] Gave Notch *2.000 gems.",
                "[CONSOLE] Took $2.50 coins from Notch.",
                "[CONSOLE] Balance of Notch: $5.00 coins, *2.000 gems",
                "[Steve] You do not have permission to do that."),
                run("console: /economy admin set Notch 7.5", "console: /economy admin mint Notch 2 gem", "console: /economy admin take Notch 2.5",
                        "console: /bal Notch", "Steve: /economy admin give Steve 5"));
    }

    @Test
    void reloadRereadsEditedMessagesAndKeepsBalances() throws Exception {
        start();
        run("console: /economy admin give Steve 5");
        editConfig("Economy reloaded.", "Reloaded!");
        editConfig("Your balance: {balances}", "{player} has {balances}");
        // Steve's reload is refused, so the edits apply only after the console's reload. Steve's
        // 105.00, from the gift of 5, survives it.
        assertEquals(List.of("[Steve] You do not have permission to do that.", "[CONSOLE] Reloaded!", "[Steve] Steve has $105.00 coins, *0.000 gems"),
                run("Steve: /economy reload", "console: /economy reload", "Steve: /bal"));
    }

    @Test
    void helpAndUsage() throws Exception {
        start();
        List<String> lines = run("Steve: /economy", "Steve: /economy help", "Steve: /economy bogus");
        // The bare command must print the same help text as help, because the second expected line
        // is the first actual line.
        assertLinesMatch(List.of("\\[Steve\\] Economy: /bal .*", lines.get(0), "\\[Steve\\] Usage: /economy .*"), lines);
    }

    @Test
    void tabCompletesSubcommandsActionsAndCurrencies() throws Exception {
        start();
        // After a trailing space the word being completed is empty, so every subcommand is listed.
        // The completion of Al is expected to be empty, Alex never having typed a line.
        assertEquals(List.of("[Steve] tab: exchange", "[Steve] tab: help, balance, pay, exchange, currencies, admin, reload",
                "[Steve] tab: set", "[Steve] tab: coin", "[Steve] tab: coin, gem", "[Steve] tab: "),
                run("Steve: tab /economy ex", "Steve: tab /economy ", "Steve: tab /economy admin s", "Steve: tab /economy exchange 1 c",
                        "Steve: tab /pay Alex 1 ", "Steve: tab /pay Al"));
    }

    @Test
    void shippedConfigHoldsEveryKeyTheLoaderAndMessagesRead() throws Exception {
        start();
        YamlConfiguration config = YamlConfiguration.loadConfiguration(data("config.yml").toFile());
        // Every key that the plug-in's messages use must be present in the shipped config.
        for (String key : List.of("help", "usage", "error", "invalid-number", "balance-self", "balance-other", "paid", "received", "exchange",
                "currencies", "admin-set", "admin-give", "admin-take", "reloaded", "no-permission", "players-only", "player-not-found")) {
            assertNotNull(config.getString("messages." + key), key);
        }
        LoadedEconomy loaded = new EconomyConfigLoader().load(config);
        assertEquals("coin", loaded.defaultCurrency());
        assertEquals("$100.00 coins", loaded.economy().currency("coin").format(loaded.economy().balance(AccountId.player("x"), "coin")));
    }

    @Test
    void ledgerHoldsEachAccountsTransactions() throws Exception {
        start();
        run("Alex: /bal", "Steve: /pay Alex 10", "Steve: /economy exchange 4 coin gem", "console: /economy admin set Steve 1");
        EconomyService economy = plugin.loaded().economy();
        // Steve's ledger in order: the payment, then TAKE, MINT and EXCHANGE for the exchange,
        // then the admin SET. The tax account records only the payment.
        assertEquals(List.of(TRANSFER, TAKE, MINT, EXCHANGE, SET),
                economy.ledgerFor(PlayerAccounts.of(Bukkit.getPlayerExact("Steve"))).stream().map(Transaction::type).toList());
        assertEquals(List.of(TRANSFER), economy.ledgerFor(AccountId.system("tax")).stream().map(Transaction::type).toList());
    }
}
