/* Stand-in for Bukkit's PlayerInventory: 36 slots, slot 0 is the item in hand. */
package org.bukkit.inventory;

import org.bukkit.Material;

public class PlayerInventory extends Inventory {
	public PlayerInventory() {
		super(36, null, null);
	}

	public ItemStack getItemInMainHand() {
		return items[0] == null ? new ItemStack(Material.AIR, 0) : items[0];
	}
}
