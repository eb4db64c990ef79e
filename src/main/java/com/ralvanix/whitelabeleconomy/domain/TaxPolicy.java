/*
 * Computes a transfer fee as a percentage of the amount plus an optional flat fee, and names the
 * account that collects it.
 */
package com.ralvanix.whitelabeleconomy.domain;

import java.math.BigDecimal;

public record TaxPolicy(boolean enabled, BigDecimal percent, Money flatFee, AccountId collector) {
    public TaxPolicy(boolean enabled, String percent, Money flatFee, AccountId collector) {
        this(enabled, new BigDecimal(percent), flatFee, collector);
    }
    /**
     * A disabled policy returns zero from calculate, whatever its percent and flat fee.
     */
    public static TaxPolicy disabled(AccountId collector) { return new TaxPolicy(false, BigDecimal.ZERO, Money.zero("coin"), collector); }
    public Money calculate(Money amount) {
        if (!enabled) return Money.zero(amount.currency());
        // The result is not rounded here; EconomyService normalizes the fee afterwards.
        Money percentFee = Money.of(amount.currency(), amount.amount().multiply(percent).divide(new BigDecimal("100")));
        // A flat fee applies only to amounts in its own currency. For example, 200 at 2.5% plus a
        // matching flat fee of 1 gives 5 + 1 = 6.
        Money flat = flatFee.currency().equals(amount.currency()) ? flatFee : Money.zero(amount.currency());
        return percentFee.plus(flat);
    }
}
