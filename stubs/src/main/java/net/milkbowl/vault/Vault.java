/* Stand-in for the Vault plugin: the server enables it first; like Vault it offers a Permission service. */
package net.milkbowl.vault;

import net.milkbowl.vault.permission.Permission;

import org.bukkit.plugin.PluginDescriptionFile;
import org.bukkit.plugin.ServicePriority;
import org.bukkit.plugin.java.JavaPlugin;

public class Vault extends JavaPlugin {
	public Vault() {
		super(new PluginDescriptionFile("Vault", "stand-in", Vault.class.getName()));
	}

	@Override
	public void onEnable() {
		// Vault's Permission is abstract with many members; this one is empty.
		getServer().getServicesManager().register(Permission.class, new Permission(), this, ServicePriority.Normal);
	}
}
