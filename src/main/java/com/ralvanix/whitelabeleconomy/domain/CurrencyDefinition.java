/*
 * Describes one currency: its lowercased key, display names, symbol, decimal places and starting
 * balance. It rounds amounts of that currency to its scale and renders them as text.
 */
package com.ralvanix.whitelabeleconomy.domain;

import java.math.BigDecimal;
import java.math.RoundingMode;

public record CurrencyDefinition(String key, String singularName, String pluralName, String symbol, int decimals, Money startingBalance) {
    public CurrencyDefinition {
        if (key == null || key.isBlank()) throw new EconomyException("Currency key is required");
        key = key.toLowerCase();
        if (decimals < 0) throw new EconomyException("Decimals cannot be negative");
        // The currency of the starting balance is compared with the already lowercased key.
        if (!startingBalance.currency().equals(key)) throw new EconomyException("Starting balance currency mismatch");
    }

    public Money normalize(Money money) {
        if (!money.currency().equals(key)) throw new EconomyException("Expected currency " + key);
        // Rounds half-up to the currency's scale, so with 2 decimals 1.005 becomes 1.01. Money in
        // any other currency is rejected.
        return Money.of(key, money.amount().setScale(decimals, RoundingMode.HALF_UP));
    }

    public String format(Money money) {
        Money normalized = normalize(money);
        // The comparison uses compareTo, so 1.00 still counts as one and takes the singular name.
        String name = normalized.amount().compareTo(BigDecimal.ONE) == 0 ? singularName : pluralName;
        return symbol + normalized.amount().setScale(decimals, RoundingMode.HALF_UP).toPlainString() + " " + name;
    }
}
