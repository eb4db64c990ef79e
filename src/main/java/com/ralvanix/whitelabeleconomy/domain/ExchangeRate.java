/*
 * Conversion rate between two currencies: one target unit costs sourcePerTarget source units, and
 * feePercent is taken from the converted amount.
 */
package com.ralvanix.whitelabeleconomy.domain;

import java.math.BigDecimal;

public record ExchangeRate(String fromCurrency, String toCurrency, BigDecimal sourcePerTarget, BigDecimal feePercent) {
    /**
     * Only this constructor lowercases the currency keys.
     */
    public ExchangeRate(String fromCurrency, String toCurrency, String sourcePerTarget, String feePercent) {
        this(fromCurrency.toLowerCase(), toCurrency.toLowerCase(), new BigDecimal(sourcePerTarget), new BigDecimal(feePercent));
    }
    /**
     * Must match the "from:to" form that ExchangeService builds when it looks up a rate.
     */
    public String key() { return fromCurrency + ":" + toCurrency; }
}
