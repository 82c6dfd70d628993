/* Stand-in for Bukkit's static access to the server: it hands on to the running stand-in Server. */
package org.bukkit;

import java.util.UUID;

import org.bukkit.command.CommandSender;
import org.bukkit.plugin.PluginManager;
import org.bukkit.scheduler.BukkitScheduler;

public final class Bukkit {
	static Server server;

	private Bukkit() {
	}

	public static Server getServer() {
		return server;
	}

	public static CommandSender getConsoleSender() {
		return server.console;
	}

	public static PluginManager getPluginManager() {
		return server.getPluginManager();
	}

	public static World getWorld(String name) {
		return server.getWorlds().stream().filter(w -> w.getName().equals(name)).findFirst().orElse(null);
	}

	/** Any name gives a player, online or not, with the UUID that the name gives in offline mode. */
	public static OfflinePlayer getOfflinePlayer(String name) {
		return server.player(name);
	}

	public static OfflinePlayer getOfflinePlayer(UUID id) {
		return server.players.values().stream().filter(p -> p.getUniqueId().equals(id))
				.map(p -> (OfflinePlayer) p).findFirst().orElse(() -> id);
	}

	/** The stand-in has no ticks: a task runs at once, on the caller's thread. */
	public static BukkitScheduler getScheduler() {
		return (plugin, task) -> {
			task.run();
			// Returns null where Bukkit returns a BukkitTask.
			return null;
		};
	}
}
