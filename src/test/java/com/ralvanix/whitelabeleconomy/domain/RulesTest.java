/*
 * Checks the domain rules on two currencies built in code: taxed transfers, all-or-nothing
 * failures, exchange rounding, formatting, and case folding of currency keys and account ids.
 * Money is a record, so equality uses BigDecimal.equals and scale counts: an expected 2.00 coin
 * matches only an amount of scale 2, not 2.
 */
package com.ralvanix.whitelabeleconomy.domain;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.Test;

/** The rules that balances, payments and exchange rest on. */
class RulesTest {
    private static final AccountId STEVE = AccountId.player("steve");
    private static final AccountId ALEX = AccountId.player("alex");
    private static final AccountId BANK = AccountId.system("bank");

    /** coin with 2 decimals and gem with 3, each player starting at 100 coins and 10 gems. */
    private static EconomyService economy(TaxPolicy tax) {
        return new EconomyService(List.of(
                new CurrencyDefinition("coin", "coin", "coins", "$", 2, Money.of("coin", "100")),
                new CurrencyDefinition("gem", "gem", "gems", "*", 3, Money.of("gem", "10"))), tax);
    }

    /**
     * Ten percent plus a flat 1 coin, collected by BANK.
     */
    private static EconomyService taxed() { return economy(new TaxPolicy(true, "10", Money.of("coin", "1"), BANK)); }

    @Test
    void taxIsPercentPlusFlatFeeInItsOwnCurrencyPaidBySenderToCollector() {
        EconomyService economy = taxed();
        // For 10 coin, 10% is 1.00 and the flat 1 coin makes 2.00; the gem payment expects only
        // the 10%, 0.100 at three decimals, so the flat coin fee is not charged on it.
        assertEquals(Money.of("coin", "2.00"), economy.transfer(STEVE, ALEX, Money.of("coin", "10"), "").fee());
        assertEquals(Money.of("gem", "0.100"), economy.transfer(STEVE, ALEX, Money.of("gem", "1"), "").fee());
        // Steve pays amount plus fee, 100 − 10 − 2 = 88.00 coin and 10 − 1 − 0.1 = 8.900 gem; Alex
        // gets the bare amounts, and BANK gets the fees with one ledger entry each.
        assertEquals(Map.of("coin", Money.of("coin", "88.00"), "gem", Money.of("gem", "8.900")), economy.balances(STEVE));
        assertEquals(Map.of("coin", Money.of("coin", "110.00"), "gem", Money.of("gem", "11.000")), economy.balances(ALEX));
        assertEquals(Map.of("coin", Money.of("coin", "2.00"), "gem", Money.of("gem", "0.100")), economy.balances(BANK));
        assertEquals(2, economy.ledgerFor(BANK).size());

        // With tax off the fee is a zero at the currency's scale, and the collector gets no ledger
        // entry.
        EconomyService untaxed = economy(TaxPolicy.disabled(BANK));
        assertEquals(Money.of("coin", "0.00"), untaxed.transfer(STEVE, ALEX, Money.of("coin", "10"), "").fee());
        assertEquals(List.of(), untaxed.ledgerFor(BANK));
    }

    @Test
    void insufficientFundsLeavesEveryBalanceUnchanged() {
        EconomyService economy = taxed();
        ExchangeService exchange = new ExchangeService(economy, Map.of("coin:gem", new ExchangeRate("coin", "gem", "4", "0")));
        // After this payment (fee 1.10) Steve holds 97.90 coin; 95 coin would need 95 + 9.50 + 1 =
        // 105.50, and 100.01 exceeds the holding, so both calls must throw before any balance
        // moves.
        economy.transfer(STEVE, ALEX, Money.of("coin", "1"), "");
        var before = economy.snapshotBalances();
        assertThrows(EconomyException.class, () -> economy.transfer(STEVE, ALEX, Money.of("coin", "95"), ""));
        assertThrows(EconomyException.class, () -> exchange.exchange(STEVE, Money.of("coin", "100.01"), "gem", ""));
        assertEquals(before, economy.snapshotBalances());
    }

    @Test
    void exchangeRoundsNetAndFeeToTargetDecimals() {
        EconomyService economy = taxed();
        ExchangeService exchange = new ExchangeService(economy, Map.of(
                "coin:gem", new ExchangeRate("Coin", "GEM", "4", "5")));
        // Rate, map key and call spell the currencies in different case and must still match. 1
        // coin at rate 4 is 0.25 gem; the 5% fee 0.0125 rounds half up to 0.013 and the net 0.2375
        // to 0.238, each on its own, so together they make 0.251.
        Transaction tx = exchange.exchange(STEVE, Money.of("COIN", "1"), "Gem", "");
        assertEquals(Money.of("gem", "0.238"), tx.amount());
        assertEquals(Money.of("gem", "0.013"), tx.fee());
        assertEquals(Map.of("coin", Money.of("coin", "99.00"), "gem", Money.of("gem", "10.238")), economy.balances(STEVE));
    }

    @Test
    void currencyRoundsHalfUpNamesByAmountAndRefusesOtherCurrencies() {
        CurrencyDefinition coin = new CurrencyDefinition("Coin", "coin", "coins", "$", 2, Money.of("coin", "0"));
        // 1.005 rounds half up to 1.01 and takes the plural; 0.999 rounds to 1.00 and takes the
        // singular, so the name follows the rounded amount.
        assertEquals("$1.01 coins", coin.format(Money.of("coin", "1.005")));
        assertEquals("$1.00 coin", coin.format(Money.of("COIN", "0.999")));
        assertThrows(EconomyException.class, () -> coin.normalize(Money.of("gem", "1")));
        assertThrows(EconomyException.class, () -> new CurrencyDefinition("coin", "coin", "coins", "$", 2, Money.of("gem", "0")));
    }

    @Test
    void moneyRefusesMixedCurrencies() {
        Money coin = Money.of("Coin", "1");
        Money gem = Money.of("gem", "1");
        assertEquals(Money.of("coin", "2"), coin.plus(Money.of("COIN", "1")));
        assertThrows(EconomyException.class, () -> coin.plus(gem));
        assertThrows(EconomyException.class, () -> coin.minus(gem));
        assertThrows(EconomyException.class, () -> coin.compareTo(gem));
    }

    @Test
    void accountIdIsCaseInsensitiveAndParsesItsStorageKey() {
        assertEquals(STEVE, AccountId.player("Steve"));
        assertEquals(STEVE, AccountId.parse(STEVE.storageKey()));
        assertEquals(BANK, AccountId.parse("SYSTEM:Bank"));
        // A key without a type prefix parses as a player id.
        assertEquals(AccountId.player("legacy"), AccountId.parse("legacy"));
    }
}
