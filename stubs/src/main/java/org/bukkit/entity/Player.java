/* Stand-in for Bukkit's Player: offline-mode UUID from the name, a 36-slot inventory, standing in
 * the first world; an op holds every node, others the nodes granted. Messages print as [name] text. */
package org.bukkit.entity;

import java.nio.charset.StandardCharsets;
import java.util.HashSet;
import java.util.Set;
import java.util.UUID;

import org.bukkit.Bukkit;
import org.bukkit.Location;
import org.bukkit.OfflinePlayer;
import org.bukkit.command.CommandSender;
import org.bukkit.inventory.PlayerInventory;

public class Player implements OfflinePlayer, CommandSender {
	public final Set<String> nodes = new HashSet<>();
	private final String name;
	private final UUID id;
	private final PlayerInventory inventory = new PlayerInventory();
	private boolean op;

	public Player(String name) {
		this.name = name;
		id = UUID.nameUUIDFromBytes(("OfflinePlayer:" + name).getBytes(StandardCharsets.UTF_8));
	}

	public String getName() {
		return name;
	}

	@Override
	public UUID getUniqueId() {
		return id;
	}

	public void setOp(boolean op) {
		this.op = op;
	}

	/**
	 * Ops hold every node here; Bukkit also weighs each permission's default.
	 */
	public boolean hasPermission(String node) {
		return op || nodes.contains(node);
	}

	@Override
	public void sendMessage(String message) {
		Bukkit.getConsoleSender().sendMessage("[" + name + "] " + message);
	}

	public Location getLocation() {
		return new Location(Bukkit.getServer().getWorlds().get(0), 0, 64, 0);
	}

	public PlayerInventory getInventory() {
		return inventory;
	}
}
