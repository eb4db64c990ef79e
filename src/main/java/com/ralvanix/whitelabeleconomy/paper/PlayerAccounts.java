/*
 * Maps a player to a player account keyed by the UUID string, so online and offline players map
 * alike and names play no part.
 */
package com.ralvanix.whitelabeleconomy.paper;

import com.ralvanix.whitelabeleconomy.domain.AccountId;

import org.bukkit.OfflinePlayer;
import org.bukkit.entity.Player;

/**
 * Converts Paper players into stable economy accounts.
 */
public final class PlayerAccounts {
    private PlayerAccounts() {
    }

    public static AccountId of(Player player) {
        return AccountId.player(player.getUniqueId().toString());
    }

    public static AccountId of(OfflinePlayer player) {
        return AccountId.player(player.getUniqueId().toString());
    }
}
