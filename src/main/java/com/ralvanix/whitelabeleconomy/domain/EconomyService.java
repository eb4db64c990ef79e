/*
 * Holds every balance and transaction log in memory, per account and per currency. Accounts open
 * lazily through ensureAccount on their first read or write. Each public operation first
 * normalizes the amount to its currency's scale. It then changes balances through debit and credit
 * and appends a Transaction to each account involved. Debits happen before credits, so a failed
 * funds check throws before any balance has changed.
 */
package com.ralvanix.whitelabeleconomy.domain;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class EconomyService {
    /**
     * Insertion order sets the order of currencies() and of the balance map for each new account.
     */
    private final Map<String, CurrencyDefinition> currencies = new LinkedHashMap<>();
    private final TaxPolicy taxPolicy;
    /**
     * Keyed by AccountId record equality, which compares type plus lowercased value.
     */
    private final Map<AccountId, Map<String, Money>> balances = new HashMap<>();
    /**
     * Each account's list grows in call order and is never trimmed.
     */
    private final Map<AccountId, List<Transaction>> ledger = new HashMap<>();

    public EconomyService(List<CurrencyDefinition> definitions, TaxPolicy taxPolicy) {
        // A repeated key replaces the earlier definition but keeps its original position.
        for (CurrencyDefinition d : definitions) currencies.put(d.key(), d);
        this.taxPolicy = taxPolicy;
    }

    public Collection<CurrencyDefinition> currencies() { return Collections.unmodifiableCollection(currencies.values()); }
    public CurrencyDefinition currency(String key) {
        // Keys are stored lowercased, so lookup is case-insensitive. An unknown key throws instead
        // of returning null.
        CurrencyDefinition c = currencies.get(key.toLowerCase());
        if (c == null) throw new EconomyException("Unknown currency: " + key);
        return c;
    }

    /**
     * Reading a balance opens the account, so a player who was never seen before gets the starting
     * balances.
     */
    public Money balance(AccountId account, String currency) { ensureAccount(account); return balances.get(account).get(currency(currency).key()); }
    /**
     * The returned map is read-only but live, so it reflects later changes.
     */
    public Map<String, Money> balances(AccountId account) { ensureAccount(account); return Collections.unmodifiableMap(balances.get(account)); }
    /**
     * Writes the normalized amount directly, with no sign check and no ledger entry.
     */
    public void loadBalance(AccountId account, Money amount) { ensureAccount(account); balances.get(account).put(amount.currency(), currency(amount.currency()).normalize(amount)); }

    /**
     * Example: send 100 with a 5% tax and a flat fee of 1. The fee is 6, the sender is debited
     * 106, the receiver gets 100 and the collector gets 6. The transaction is logged for the
     * sender, the receiver, and the collector when the fee is above zero.
     */
    public Transaction transfer(AccountId from, AccountId to, Money amount, String reason) {
        amount = requirePositive(amount);
        Money fee = currency(amount.currency()).normalize(taxPolicy.calculate(amount));
        debit(from, amount.plus(fee));
        credit(to, amount);
        if (fee.isPositive()) credit(taxPolicy.collector(), fee);
        Transaction tx = Transaction.of(TransactionType.TRANSFER, from, to, amount, fee, reason);
        record(from, tx); record(to, tx); if (fee.isPositive()) record(taxPolicy.collector(), tx);
        return tx;
    }

    public Transaction mint(AccountId to, Money amount, String reason) { amount = requirePositive(amount); credit(to, amount); return log(TransactionType.MINT, null, to, amount, Money.zero(amount.currency()), reason); }
    public Transaction take(AccountId from, Money amount, String reason) { amount = requirePositive(amount); debit(from, amount); return log(TransactionType.TAKE, from, null, amount, Money.zero(amount.currency()), reason); }
    public Transaction burn(AccountId from, Money amount, String reason) { amount = requirePositive(amount); debit(from, amount); return log(TransactionType.BURN, from, null, amount, Money.zero(amount.currency()), reason); }
    /**
     * Overwrites the balance whatever it was before. The ledger logs the account as the receiving
     * side.
     */
    public Transaction set(AccountId account, Money amount, String reason) { amount = requireNonNegative(amount); ensureAccount(account); balances.get(account).put(amount.currency(), amount); return log(TransactionType.SET, null, account, amount, Money.zero(amount.currency()), reason); }

    /**
     * Does not open the account. An account with no history gets an empty list.
     */
    public List<Transaction> ledgerFor(AccountId account) { return Collections.unmodifiableList(ledger.getOrDefault(account, List.of())); }
    public Map<AccountId, Map<String, Money>> snapshotBalances() {
        Map<AccountId, Map<String, Money>> copy = new LinkedHashMap<>();
        // Each inner map is copied, so later balance changes do not show in the snapshot.
        for (var entry : balances.entrySet()) copy.put(entry.getKey(), new LinkedHashMap<>(entry.getValue()));
        return copy;
    }

    /**
     * Lets other services log their own transaction types, as ExchangeService does.
     */
    public void recordFor(Transaction tx, AccountId... accounts) { for (AccountId account : accounts) record(account, tx); }

    private Money requirePositive(Money amount) {
        // Normalizing comes before the sign check, so 0.004 at 2 decimals rounds to 0.00 and is
        // rejected.
        Money normalized = currency(amount.currency()).normalize(amount);
        if (!normalized.isPositive()) throw new EconomyException("Amount must be greater than zero");
        return normalized;
    }
    private Money requireNonNegative(Money amount) {
        Money normalized = currency(amount.currency()).normalize(amount);
        if (normalized.isNegative()) throw new EconomyException("Amount cannot be negative");
        return normalized;
    }
    private Transaction log(TransactionType type, AccountId from, AccountId to, Money amount, Money fee, String reason) {
        Transaction tx = Transaction.of(type, from, to, amount, fee, reason);
        if (from != null) record(from, tx); if (to != null) record(to, tx); return tx;
    }
    private void record(AccountId id, Transaction tx) { ledger.computeIfAbsent(id, k -> new ArrayList<>()).add(tx); }
    /**
     * Goes through balance(), which also checks that the currency is known.
     */
    private void credit(AccountId id, Money amount) { ensureAccount(id); balances.get(id).put(amount.currency(), balance(id, amount.currency()).plus(amount)); }
    private void debit(AccountId id, Money amount) {
        ensureAccount(id);
        Money current = balance(id, amount.currency());
        // The check runs before subtracting, so a debit can never take a balance below zero.
        if (current.compareTo(amount) < 0) throw new EconomyException("Insufficient funds. Required: " + amount + ", available: " + current);
        balances.get(id).put(amount.currency(), current.minus(amount));
    }
    private void ensureAccount(AccountId id) {
        // Player accounts open with each currency's starting balance; system accounts open empty.
        balances.computeIfAbsent(id, key -> {
            Map<String, Money> map = new LinkedHashMap<>();
            for (CurrencyDefinition c : currencies.values()) map.put(c.key(), id.type() == AccountId.Type.PLAYER ? c.normalize(c.startingBalance()) : Money.zero(c.key()));
            return map;
        });
    }
}
