/*
 * Identifies an account as a player or system account by a lowercased name, and converts it to and
 * from a "type:value" storage key. A blank or null value is rejected.
 */
package com.ralvanix.whitelabeleconomy.domain;

public record AccountId(Type type, String value) {
    public enum Type { PLAYER, SYSTEM }

    public AccountId {
        if (value == null || value.isBlank()) throw new EconomyException("Account value is required");
        // Lowercasing here makes equality, hashing and storage keys case-insensitive, so "Steve"
        // and "steve" are the same account.
        value = value.toLowerCase();
    }

    public static AccountId player(String value) { return new AccountId(Type.PLAYER, value); }
    public static AccountId system(String value) { return new AccountId(Type.SYSTEM, value); }

    public String storageKey() { return type.name().toLowerCase() + ":" + value; }
    public static AccountId parse(String key) {
        String[] parts = key.split(":", 2);
        // "system:bank" parses as SYSTEM bank and "player:steve" as PLAYER steve. A bare "steve"
        // becomes PLAYER steve. Any prefix other than system is dropped, so "foo:bar" becomes
        // PLAYER bar.
        return parts.length > 1 && "system".equalsIgnoreCase(parts[0]) ? system(parts[1]) : player(parts.length > 1 ? parts[1] : key);
    }
}
