/*
 * Saves and restores account balances in balances.yml inside the plugin data folder, laid out as
 * accounts, then storage key, then currency, mapped to an amount string. loadInto passes each
 * stored amount to the service through loadBalance. save writes a full snapshot, replacing
 * whatever the file held.
 */
package com.ralvanix.whitelabeleconomy.paper;

import com.ralvanix.whitelabeleconomy.domain.AccountId;
import com.ralvanix.whitelabeleconomy.domain.EconomyException;
import com.ralvanix.whitelabeleconomy.domain.EconomyService;
import com.ralvanix.whitelabeleconomy.domain.Money;

import java.io.File;
import java.io.IOException;
import java.util.Map;

import org.bukkit.configuration.ConfigurationSection;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.plugin.java.JavaPlugin;

/**
 * Small persistence adapter that keeps balances in balances.yml.
 */
public final class FlatFileEconomyStore {
    private final File file;

    public FlatFileEconomyStore(JavaPlugin plugin) {
        this.file = new File(plugin.getDataFolder(), "balances.yml");
    }

    public void loadInto(EconomyService economy) {
        // A missing file or accounts section means there are no stored balances, as on first
        // start.
        if (!file.exists()) return;
        YamlConfiguration yaml = YamlConfiguration.loadConfiguration(file);
        ConfigurationSection accounts = yaml.getConfigurationSection("accounts");
        if (accounts == null) return;
        for (String accountKey : accounts.getKeys(false)) {
            // Keys written with storageKey() in save are read back here through AccountId.parse.
            AccountId account = AccountId.parse(accountKey);
            ConfigurationSection currencies = accounts.getConfigurationSection(accountKey);
            if (currencies == null) continue;
            for (String currency : currencies.getKeys(false)) {
                economy.loadBalance(account, Money.of(currency, currencies.getString(currency, "0")));
            }
        }
    }

    public void save(Map<AccountId, Map<String, Money>> snapshot) {
        // Starts from an empty document, so accounts left out of the snapshot disappear from the
        // file.
        YamlConfiguration yaml = new YamlConfiguration();
        for (Map.Entry<AccountId, Map<String, Money>> account : snapshot.entrySet()) {
            for (Map.Entry<String, Money> balance : account.getValue().entrySet()) {
                // toPlainString writes amounts without exponent notation.
                yaml.set("accounts." + account.getKey().storageKey() + "." + balance.getKey(), balance.getValue().amount().toPlainString());
            }
        }
        try {
            yaml.save(file);
        } catch (IOException exception) {
            // An IO failure surfaces as an EconomyException, which EconomyCommand reports to the
            // sender.
            throw new EconomyException("Could not save balances.yml: " + exception.getMessage());
        }
    }
}
