/*
 * Stand-in for the Paper API, which no reachable registry serves: only the members this plug-in
 * calls. Not part of the plug-in jar; a real server supplies the real API.
 */
package org.bukkit.command;

public interface CommandExecutor {
    boolean onCommand(CommandSender sender, Command command, String label, String[] args);
}
