package com.zalvanex.simplyshops.api;

import com.zalvanex.simplyshops.Main;

import net.milkbowl.vault.economy.Economy;

import org.bukkit.plugin.ServicePriority;

/**
 * Registers the plugin's economy as Vault's Economy service, and takes it away again.
 */
public class VaultHook {

	private final Main main;

	public VaultHook(Main main) {
		this.main = main;
	}

	public void hook() {
		// Registers the economyImplementer instance that unhook removes.
		main.getServer().getServicesManager().register(Economy.class, main.economyImplementer, main, ServicePriority.Normal);
	}

	public void unhook() {
		// This must be the very instance that hook registered.
		main.getServer().getServicesManager().unregister(Economy.class, main.economyImplementer);
	}
}
