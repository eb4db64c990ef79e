/*
 * Kinds of ledger entry that EconomyService and ExchangeService create.
 */
package com.ralvanix.whitelabeleconomy.domain;

public enum TransactionType { TRANSFER, MINT, TAKE, SET, BURN, EXCHANGE }
