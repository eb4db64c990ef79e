package com.ralvanix.whitelabeleconomy.paper;

import java.util.HashMap;
import java.util.Map;

import org.bukkit.command.CommandSender;
import org.bukkit.configuration.ConfigurationSection;
import org.bukkit.plugin.java.JavaPlugin;

/**
 * Sends the texts of config.yml "messages.<key>". They are read on reload only, so an edited text
 * shows after the plugin re-reads its config.
 */
public final class MessageService {
    private final JavaPlugin plugin;
    private final Map<String, String> texts = new HashMap<>();

    public MessageService(JavaPlugin plugin) {
        this.plugin = plugin;
    }

    public void reload() {
        texts.clear();
        ConfigurationSection section = plugin.getConfig().getConfigurationSection("messages");
        if (section == null) return;
        for (String key : section.getKeys(false)) texts.put(key, section.getString(key, key));
    }

    /**
     * Each {name} is replaced by its value. A key missing from config.yml is sent as the key
     * itself, so the gap shows in chat.
     */
    public void send(CommandSender sender, String key, Map<String, String> placeholders) {
        String text = texts.getOrDefault(key, key);
        for (Map.Entry<String, String> placeholder : placeholders.entrySet()) {
            text = text.replace("{" + placeholder.getKey() + "}", placeholder.getValue());
        }
        sender.sendMessage(text);
    }
}
