/*
 * Wires the plugin together: onEnable creates the message service and balance store, builds the
 * economy from config, and registers EconomyCommand for the economy command. Each reload replaces
 * the current LoadedEconomy, and balances are written to balances.yml on reload, on disable, and
 * after transactions when configured.
 */
package com.ralvanix.whitelabeleconomy.paper;

import org.bukkit.command.PluginCommand;
import org.bukkit.plugin.java.JavaPlugin;

/**
 * Paper entry point.
 */
public final class WhiteLabelEconomyPlugin extends JavaPlugin {
    private LoadedEconomy loaded;
    private MessageService messages;
    private FlatFileEconomyStore store;

    @Override
    public void onEnable() {
        saveDefaultConfig();
        this.messages = new MessageService(this);
        this.store = new FlatFileEconomyStore(this);
        // Runs only after messages and store exist, because reloadEconomyState uses both.
        reloadEconomyState();

        EconomyCommand executor = new EconomyCommand(this);
        PluginCommand command = getCommand("economy");
        if (command != null) {
            command.setExecutor(executor);
            command.setTabCompleter(executor);
        } else {
            getLogger().severe("Command 'economy' is missing from plugin.yml");
        }
        getLogger().info(getConfig().getString("brand.name", "WhiteLabelEconomy") + " enabled.");
    }

    @Override
    public void onDisable() {
        persist();
    }

    public void reloadEconomyState() {
        // Saving first keeps balances across a reload, because the new service is built from
        // config and then reads them back from the file; on the first call loaded is null, so
        // nothing is saved.
        persist();
        reloadConfig();
        if (messages != null) messages.reload();
        this.loaded = new EconomyConfigLoader().load(getConfig());
        if (store != null) store.loadInto(loaded.economy());
    }

    public void persist() {
        if (loaded == null || store == null) return;
        store.save(loaded.economy().snapshotBalances());
    }

    public void persistIfConfigured() {
        // Saving after each transaction stays on unless storage.save-on-every-transaction is set
        // to false.
        if (getConfig().getBoolean("storage.save-on-every-transaction", true)) {
            persist();
        }
    }

    public LoadedEconomy loaded() {
        return loaded;
    }

    public MessageService messages() {
        return messages;
    }
}
