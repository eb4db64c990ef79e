/*
 * Stand-in for the Paper API, which no reachable registry serves: only the members this plug-in
 * calls. Not part of the plug-in jar; a real server supplies the real API.
 */
package org.bukkit.command;

/** The command a sender's label reached; the label may be one of its aliases. */
public abstract class Command {
}
