/* Stand-in for Bukkit's InventoryClickEvent: a click in an open inventory. */
package org.bukkit.event.inventory;

import org.bukkit.entity.Player;
import org.bukkit.event.Event;
import org.bukkit.inventory.Inventory;

public class InventoryClickEvent extends Event {
	private final Inventory inventory;

	/**
	 * Bukkit builds this from an InventoryView, a slot and a click type.
	 */
	public InventoryClickEvent(Player whoClicked, Inventory inventory) {
		super(whoClicked, null);
		this.inventory = inventory;
	}

	public Player getWhoClicked() {
		return getPlayer();
	}

	public Inventory getInventory() {
		return inventory;
	}
}
