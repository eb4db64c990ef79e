package com.ralvanix.whitelabeleconomy.domain;

import java.math.BigDecimal;

/**
 * An amount in one currency. The currency is lowercased, as AccountId and CurrencyDefinition
 * lowercase theirs, so "Coin" and "coin" are the same. Mixing currencies throws.
 */
public record Money(String currency, BigDecimal amount) implements Comparable<Money> {
    public Money {
        currency = currency.toLowerCase();
    }

    /**
     * A bad amount throws NumberFormatException, which the command turns into its own message.
     */
    public static Money of(String currency, String amount) { return new Money(currency, new BigDecimal(amount)); }
    public static Money of(String currency, BigDecimal amount) { return new Money(currency, amount); }
    public static Money zero(String currency) { return new Money(currency, BigDecimal.ZERO); }

    public Money plus(Money other) { return new Money(currency, amount.add(same(other).amount)); }
    public Money minus(Money other) { return new Money(currency, amount.subtract(same(other).amount)); }
    public boolean isPositive() { return amount.signum() > 0; }
    public boolean isNegative() { return amount.signum() < 0; }
    @Override public int compareTo(Money other) { return amount.compareTo(same(other).amount); }
    /**
     * Reads as amount and currency, e.g. "110.00 coin", since error texts show it to players.
     */
    @Override public String toString() { return amount.toPlainString() + " " + currency; }

    private Money same(Money other) {
        if (!other.currency.equals(currency)) throw new EconomyException("Currency mismatch: " + currency + " and " + other.currency);
        return other;
    }
}
