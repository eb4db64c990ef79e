/*
 * Converts an amount of one currency into another for a single account. The pair is looked up in a
 * rate map keyed "from:to". The source is divided by the rate, a percentage fee is deducted, and
 * the net is rounded to the target currency's scale. The source is then taken and the net minted
 * through EconomyService, and a separate EXCHANGE transaction is added to the account's ledger.
 */
package com.ralvanix.whitelabeleconomy.domain;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.Map;

public class ExchangeService {
    private final EconomyService economy;
    private final Map<String, ExchangeRate> rates;

    public ExchangeService(EconomyService economy, Map<String, ExchangeRate> rates) {
        this.economy = economy;
        this.rates = rates;
    }

    public Transaction exchange(AccountId account, Money sourceAmount, String targetCurrency, String reason) {
        sourceAmount = economy.currency(sourceAmount.currency()).normalize(sourceAmount);
        if (!sourceAmount.isPositive()) {
            throw new EconomyException("Amount must be greater than zero");
        }
        // The target is lowercased and the source currency already is, so map keys must be
        // lowercase, as ExchangeRate.key() produces them.
        ExchangeRate rate = rates.get(sourceAmount.currency() + ":" + targetCurrency.toLowerCase());
        if (rate == null) {
            throw new EconomyException("No exchange rate for " + sourceAmount.currency() + " to " + targetCurrency);
        }
        // Example: 10 source at a rate of 2.5 with a 2% fee. Gross is 4.00000000, the fee is 0.08
        // and the net is 3.92.
        Money grossTarget = Money.of(rate.toCurrency(), sourceAmount.amount().divide(rate.sourcePerTarget(), 8, RoundingMode.HALF_UP));
        Money fee = Money.of(rate.toCurrency(), grossTarget.amount().multiply(rate.feePercent()).divide(new BigDecimal("100")));
        Money netTarget = economy.currency(rate.toCurrency()).normalize(grossTarget.minus(fee));
        fee = economy.currency(rate.toCurrency()).normalize(fee);
        // Validation finishes before any balance changes, so a rejected exchange leaves balances
        // untouched.
        if (!netTarget.isPositive()) {
            throw new EconomyException("Exchange result is too small after fees and rounding");
        }

        // take runs first, so insufficient source funds throw before anything is minted. The
        // account's ledger then holds TAKE, MINT and EXCHANGE entries in that order.
        economy.take(account, sourceAmount, "exchange source: " + reason);
        economy.mint(account, netTarget, "exchange target: " + reason);
        Transaction tx = Transaction.of(TransactionType.EXCHANGE, account, account, netTarget, fee, reason);
        economy.recordFor(tx, account);
        return tx;
    }
}
