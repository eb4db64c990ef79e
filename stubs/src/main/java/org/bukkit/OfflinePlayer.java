/*
 * Stand-in for the Paper API, which no reachable registry serves: only the members this plug-in
 * calls. Not part of the plug-in jar; a real server supplies the real API.
 */
package org.bukkit;

import java.util.UUID;

public interface OfflinePlayer {
    String getName();
    UUID getUniqueId();
}
