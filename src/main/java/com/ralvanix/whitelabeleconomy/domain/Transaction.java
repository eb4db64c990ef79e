/*
 * Immutable ledger entry recording a balance change, its accounts, amount, fee and reason.
 */
package com.ralvanix.whitelabeleconomy.domain;

import java.time.Instant;
import java.util.UUID;

public record Transaction(UUID id, Instant timestamp, TransactionType type, AccountId from, AccountId to, Money amount, Money fee, String reason) {
    public static Transaction of(TransactionType type, AccountId from, AccountId to, Money amount, Money fee, String reason) {
        // Assigns a random id and the current time. A null reason is stored as an empty string.
        return new Transaction(UUID.randomUUID(), Instant.now(), type, from, to, amount, fee, reason == null ? "" : reason);
    }
}
