/*
 * Stand-in for the Paper API, which no reachable registry serves: only the members this plug-in
 * calls. Not part of the plug-in jar; a real server supplies the real API.
 */
package org.bukkit;

import org.bukkit.entity.Player;

/** Static access to the running server, which hands itself in with setServer. */
public final class Bukkit {
    private static Server server;

    private Bukkit() {
    }

    public static void setServer(Server running) { server = running; }
    public static Player getPlayerExact(String name) { return server.getPlayerExact(name); }
    public static OfflinePlayer getOfflinePlayer(String name) { return server.getOfflinePlayer(name); }
}
