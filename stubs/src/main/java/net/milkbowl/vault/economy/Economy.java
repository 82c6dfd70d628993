/* Stand-in for Vault's Economy service: the members that plugins here call. */
package net.milkbowl.vault.economy;

import org.bukkit.OfflinePlayer;

/**
 * Only seven members here; Vault's Economy declares many more.
 */
public interface Economy {
	String currencyNamePlural();

	double getBalance(OfflinePlayer player);

	double getBalance(OfflinePlayer player, String world);

	EconomyResponse depositPlayer(OfflinePlayer player, double amount);

	EconomyResponse depositPlayer(OfflinePlayer player, String worldName, double amount);

	EconomyResponse withdrawPlayer(OfflinePlayer player, double amount);

	EconomyResponse withdrawPlayer(OfflinePlayer player, String worldName, double amount);
}
