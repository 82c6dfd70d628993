/* Stand-in for Vault's Chat service. */
package net.milkbowl.vault.chat;

/**
 * Empty here; Vault's Chat is an abstract class with many members.
 */
public class Chat {
}
