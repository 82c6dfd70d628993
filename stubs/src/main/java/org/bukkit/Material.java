/* Stand-in for Bukkit's Material: a few blocks and items with their maximum stack sizes. */
package org.bukkit;

public enum Material {
	/**
	 * Only six constants, unlike Bukkit.
	 */
	AIR(0), CHEST(64), OAK_WALL_SIGN(16), DIAMOND(64), ENDER_PEARL(16), DIAMOND_SWORD(1);

	private final int maxStackSize;

	Material(int maxStackSize) {
		this.maxStackSize = maxStackSize;
	}

	public int getMaxStackSize() {
		return maxStackSize;
	}
}
