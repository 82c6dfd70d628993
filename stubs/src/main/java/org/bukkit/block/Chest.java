/* Stand-in for Bukkit's Chest. Beside another chest its inventory's holder is a DoubleChest, whose
 * left side is the west or north half; the items stay in each half's own block inventory. */
package org.bukkit.block;

import org.bukkit.Material;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.InventoryHolder;

public class Chest extends BlockState implements InventoryHolder {
	Chest(Block block) {
		super(block);
	}

	public Inventory getBlockInventory() {
		return block.inventory;
	}

	@Override
	public Inventory getInventory() {
		for (BlockFace face : BlockFace.values()) {
			Block other = block.getRelative(face);
			if (other.getType() == Material.CHEST) {
				boolean otherIsLeft = face == BlockFace.WEST || face == BlockFace.NORTH;
				Chest left = new Chest(otherIsLeft ? other : block);
				Chest right = new Chest(otherIsLeft ? block : other);
				// Empty and unlinked; Bukkit's shows both halves' items.
				return new Inventory(54, new DoubleChest(left, right), null);
			}
		}
		return block.inventory;
	}
}
