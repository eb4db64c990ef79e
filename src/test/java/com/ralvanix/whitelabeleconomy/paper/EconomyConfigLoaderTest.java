/*
 * Feeds YAML text through YamlConfiguration into EconomyConfigLoader and checks the defaults the
 * loader fills in and the configurations it refuses.
 */
package com.ralvanix.whitelabeleconomy.paper;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import com.ralvanix.whitelabeleconomy.domain.AccountId;
import com.ralvanix.whitelabeleconomy.domain.EconomyException;
import com.ralvanix.whitelabeleconomy.domain.EconomyService;
import com.ralvanix.whitelabeleconomy.domain.Money;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;

import org.bukkit.configuration.file.YamlConfiguration;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** config.yml read into the economy. */
class EconomyConfigLoaderTest {
    @TempDir File folder;

    /**
     * Writes the text to config.yml in this test's temporary folder and parses it the way the
     * plug-in reads its config.
     */
    private LoadedEconomy load(String yaml) throws IOException {
        File file = new File(folder, "config.yml");
        Files.writeString(file.toPath(), yaml);
        return new EconomyConfigLoader().load(YamlConfiguration.loadConfiguration(file));
    }

    @Test
    void loaderDefaultsNamesDecimalsStartTaxAndDefaultCurrency() throws IOException {
        // Both currencies have empty specs. The first key, lowercased, becomes the default
        // currency. The display name keeps its case and adds s for the plural, with no symbol, two
        // decimals, a zero start and no tax.
        LoadedEconomy loaded = load("currencies:\n  Gold: {}\n  silver: {}\n");
        EconomyService economy = loaded.economy();
        assertEquals("gold", loaded.defaultCurrency());
        assertEquals("1.00 Gold", economy.currency("gold").format(Money.of("gold", "1")));
        assertEquals("2.00 Golds", economy.currency("gold").format(Money.of("gold", "2")));
        assertEquals(Money.of("gold", "0.00"), economy.balance(AccountId.player("steve"), "gold"));
        // Minting first gives Steve the funds the transfer needs, and the zero fee shows that tax
        // is off.
        economy.mint(AccountId.player("steve"), Money.of("gold", "5"), "");
        assertEquals(Money.of("gold", "0.00"), economy.transfer(AccountId.player("steve"), AccountId.player("alex"), Money.of("gold", "5"), "").fee());
    }

    @Test
    void loaderRefusesMissingOrEmptyCurrenciesAndDropsRatesWhenExchangeIsOff() throws IOException {
        assertThrows(EconomyException.class, () -> load("default-currency: coin\n"));
        assertThrows(EconomyException.class, () -> load("currencies: {}\n"));
        // With exchange disabled the listed rate is not loaded, so the exchange throws even though
        // Steve has been minted enough of a.
        LoadedEconomy loaded = load("currencies: {a: {}, b: {}}\nexchange: {enabled: false, rates: {r: {from: a, to: b}}}\n");
        loaded.economy().mint(AccountId.player("steve"), Money.of("a", "5"), "");
        assertThrows(EconomyException.class, () -> loaded.exchange().exchange(AccountId.player("steve"), Money.of("a", "1"), "b", ""));
    }
}
