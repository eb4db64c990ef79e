/*
 * Reads the currencies, tax and exchange sections of the plugin config and builds an
 * EconomyService and an ExchangeService on top of it, returned together with the default currency
 * key. Currencies are read first, because the first one supplies the fallback for the flat-fee
 * currency and the default currency. A missing or empty currencies section stops the load with an
 * EconomyException.
 */
package com.ralvanix.whitelabeleconomy.paper;

import com.ralvanix.whitelabeleconomy.domain.AccountId;
import com.ralvanix.whitelabeleconomy.domain.CurrencyDefinition;
import com.ralvanix.whitelabeleconomy.domain.EconomyException;
import com.ralvanix.whitelabeleconomy.domain.EconomyService;
import com.ralvanix.whitelabeleconomy.domain.ExchangeRate;
import com.ralvanix.whitelabeleconomy.domain.ExchangeService;
import com.ralvanix.whitelabeleconomy.domain.Money;
import com.ralvanix.whitelabeleconomy.domain.TaxPolicy;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import org.bukkit.configuration.ConfigurationSection;
import org.bukkit.configuration.file.FileConfiguration;

/**
 * Converts config.yml into domain objects.
 */
public final class EconomyConfigLoader {
    public LoadedEconomy load(FileConfiguration config) {
        List<CurrencyDefinition> currencies = new ArrayList<>();
        ConfigurationSection currencyRoot = config.getConfigurationSection("currencies");
        if (currencyRoot == null) throw new EconomyException("Missing currencies section in config.yml");
        // Each child key becomes a currency with defaults for absent fields: a bare gold entry
        // gets singular gold, plural golds, no symbol, 2 decimals and a starting balance of 0.
        for (String key : currencyRoot.getKeys(false)) {
            String path = "currencies." + key + ".";
            currencies.add(new CurrencyDefinition(
                    key,
                    config.getString(path + "singular", key),
                    config.getString(path + "plural", key + "s"),
                    config.getString(path + "symbol", ""),
                    config.getInt(path + "decimals", 2),
                    Money.of(key, config.getString(path + "starting-balance", "0"))
            ));
        }
        if (currencies.isEmpty()) throw new EconomyException("At least one currency is required");

        String flatCurrency = config.getString("tax.flat-fee.currency", currencies.get(0).key());
        Money flatFee = Money.of(flatCurrency, config.getString("tax.flat-fee.amount", "0"));
        // Without a setting, tax is collected by the system account tax.
        AccountId collector = parseAccount(config.getString("tax.collector-account", "system:tax"));
        TaxPolicy tax = new TaxPolicy(
                config.getBoolean("tax.enabled", false),
                config.getString("tax.percent", "0"),
                flatFee,
                collector
        );
        EconomyService economy = new EconomyService(currencies, tax);

        Map<String, ExchangeRate> rates = new LinkedHashMap<>();
        // Exchange is on unless disabled; a missing rates section leaves the rate map empty.
        if (config.getBoolean("exchange.enabled", true)) {
            ConfigurationSection rateRoot = config.getConfigurationSection("exchange.rates");
            if (rateRoot != null) {
                for (String key : rateRoot.getKeys(false)) {
                    String path = "exchange.rates." + key + ".";
                    // from and to must be present, or requireNonNull throws with the given
                    // message; a rate defaults to one source unit per target unit with no fee.
                    ExchangeRate rate = new ExchangeRate(
                            Objects.requireNonNull(config.getString(path + "from"), "rate from is required"),
                            Objects.requireNonNull(config.getString(path + "to"), "rate to is required"),
                            config.getString(path + "source-per-target", "1"),
                            config.getString(path + "fee-percent", "0")
                    );
                    // Rates are keyed by rate.key(), so a later entry with the same key replaces
                    // an earlier one.
                    rates.put(rate.key(), rate);
                }
            }
        }
        // The default currency key is lowercased.
        return new LoadedEconomy(economy, new ExchangeService(economy, rates), config.getString("default-currency", currencies.get(0).key()).toLowerCase());
    }

    /**
     * Accepts system:name and player:id; any other non-blank text becomes a system account, so
     * bank gives system bank, and a null or blank value gives system tax.
     */
    private AccountId parseAccount(String raw) {
        if (raw == null || raw.isBlank()) return AccountId.system("tax");
        if (raw.startsWith("system:")) return AccountId.system(raw.substring("system:".length()));
        if (raw.startsWith("player:")) return AccountId.player(raw.substring("player:".length()));
        return AccountId.system(raw);
    }
}
