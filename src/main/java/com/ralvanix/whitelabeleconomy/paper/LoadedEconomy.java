/*
 * Bundles the economy and exchange services from one config load with the lowercased default
 * currency.
 */
package com.ralvanix.whitelabeleconomy.paper;

import com.ralvanix.whitelabeleconomy.domain.EconomyService;
import com.ralvanix.whitelabeleconomy.domain.ExchangeService;

public record LoadedEconomy(EconomyService economy, ExchangeService exchange, String defaultCurrency) {
}
