/*
 * Stand-in for the Paper API, which no reachable registry serves: only the members this plug-in
 * calls. Not part of the plug-in jar; a real server supplies the real API.
 */
package org.bukkit;

import org.bukkit.entity.Player;

public interface Server {
    /** Online players only, matched by whole name in any case. */
    Player getPlayerExact(String name);
    /** Never null: a name never seen gives a new offline player. */
    OfflinePlayer getOfflinePlayer(String name);
}
