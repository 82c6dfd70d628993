/* Stand-in for Bukkit's DoubleChest: the holder of two chests side by side. */
package org.bukkit.block;

import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.InventoryHolder;

public class DoubleChest implements InventoryHolder {
	private final Chest left, right;

	public DoubleChest(Chest left, Chest right) {
		this.left = left;
		this.right = right;
	}

	public InventoryHolder getLeftSide() {
		return left;
	}

	public InventoryHolder getRightSide() {
		return right;
	}

	@Override
	public Inventory getInventory() {
		return left.getInventory();
	}
}
