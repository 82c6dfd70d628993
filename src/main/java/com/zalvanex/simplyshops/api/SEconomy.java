package com.zalvanex.simplyshops.api;

import net.milkbowl.vault.economy.Economy;
import net.milkbowl.vault.economy.EconomyResponse;
import net.milkbowl.vault.economy.EconomyResponse.ResponseType;

import org.bukkit.OfflinePlayer;

/**
 * The plugin's own economy, kept in the economy table and offered to other plugins through Vault.
 * Without a world the global balance is used, with one the balance in that world.
 */
public class SEconomy implements Economy {

	private final SQLite sql = new SQLite();

	@Override
	public String currencyNamePlural() {
		// This economy answers "$" as its plural currency name.
		return "$";
	}

	@Override
	public double getBalance(OfflinePlayer player) {
		return sql.getPlayerBalance(player.getUniqueId().toString());
	}

	@Override
	public double getBalance(OfflinePlayer player, String world) {
		return sql.getPlayerBalance(player.getUniqueId().toString(), world);
	}

	@Override
	public EconomyResponse depositPlayer(OfflinePlayer player, double amount) {
		return change(player, null, amount);
	}

	@Override
	public EconomyResponse depositPlayer(OfflinePlayer player, String worldName, double amount) {
		return change(player, worldName, amount);
	}

	@Override
	public EconomyResponse withdrawPlayer(OfflinePlayer player, double amount) {
		// Withdrawals pass a negative change, so they go through the same below-zero check as
		// deposits.
		return change(player, null, -amount);
	}

	@Override
	public EconomyResponse withdrawPlayer(OfflinePlayer player, String worldName, double amount) {
		return change(player, worldName, -amount);
	}

	/**
	 * Adds the change to the balance; a change that would leave it below 0 fails and stores nothing.
	 */
	private EconomyResponse change(OfflinePlayer player, String world, double change) {
		String uuid = player.getUniqueId().toString();
		// The balance read here is the same one, global or per world, that the write below
		// replaces.
		double balance = world == null ? getBalance(player) : getBalance(player, world);
		// Example: from 100, withdrawing 100.01 gives -0.01 and fails, while withdrawing 100
		// leaves exactly 0 and succeeds.
		if (balance + change < 0) {
			// On failure the unchanged balance is reported, with the amount always positive.
			return new EconomyResponse(Math.abs(change), balance, ResponseType.FAILURE, "Insufficient funds");
		}
		if (world == null) {
			sql.updatePlayerBalance(uuid, balance + change);
		} else {
			sql.updatePlayerBalance(uuid, world, balance + change);
		}
		return new EconomyResponse(Math.abs(change), balance + change, ResponseType.SUCCESS, null);
	}
}
