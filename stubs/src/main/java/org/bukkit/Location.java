/* Stand-in for Bukkit's Location: a world and whole block coordinates. */
package org.bukkit;

public class Location {
	private final World world;
	/**
	 * Whole numbers only; Bukkit keeps doubles.
	 */
	private final int x, y, z;

	public Location(World world, int x, int y, int z) {
		this.world = world;
		this.x = x;
		this.y = y;
		this.z = z;
	}

	public World getWorld() {
		return world;
	}

	public int getBlockX() {
		return x;
	}

	public int getBlockY() {
		return y;
	}

	public int getBlockZ() {
		return z;
	}
}
