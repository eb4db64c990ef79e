/*
 * Stand-in for the Paper API, which no reachable registry serves: only the members this plug-in
 * calls. Not part of the plug-in jar; a real server supplies the real API.
 */
package org.bukkit.command;

import java.util.List;

/** A plugin.yml command; the server runs it through the executor and completer the plugin sets. */
public final class PluginCommand extends Command {
    private CommandExecutor executor;
    private TabCompleter completer;

    public void setExecutor(CommandExecutor executor) { this.executor = executor; }
    public void setTabCompleter(TabCompleter completer) { this.completer = completer; }
    public boolean execute(CommandSender sender, String label, String[] args) { return executor.onCommand(sender, this, label, args); }
    public List<String> tabComplete(CommandSender sender, String alias, String[] args) { return completer.onTabComplete(sender, this, alias, args); }
}
