/*
 * Unchecked exception that the domain code throws for every validation and funds failure.
 */
package com.ralvanix.whitelabeleconomy.domain;

public class EconomyException extends RuntimeException {
    public EconomyException(String message) { super(message); }
}
