/* Stand-in for a Bukkit block: its type, a wall sign's facing and lines, a chest's 27 slots. */
package org.bukkit.block;

import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.World;
import org.bukkit.block.data.BlockData;
import org.bukkit.block.data.Directional;
import org.bukkit.inventory.Inventory;

public class Block {
	private final World world;
	private final int x, y, z;
	private Material type = Material.AIR;
	private BlockFace facing;
	String[] lines = {"", "", "", ""};
	Inventory inventory;

	public Block(World world, int x, int y, int z) {
		this.world = world;
		this.x = x;
		this.y = y;
		this.z = z;
	}

	public Material getType() {
		return type;
	}

	/** A new type empties the block: no facing, blank lines, a new chest inventory. */
	public void setType(Material type) {
		this.type = type;
		facing = null;
		lines = new String[] {"", "", "", ""};
		inventory = type == Material.CHEST ? new Inventory(27, new Chest(this), getLocation()) : null;
	}

	public void setFacing(BlockFace facing) {
		this.facing = facing;
	}

	public BlockState getState() {
		if (type == Material.CHEST) {
			return new Chest(this);
		}
		return type == Material.OAK_WALL_SIGN ? new Sign(this) : new BlockState(this);
	}

	/**
	 * Only a facing set by setFacing makes it Directional; Bukkit's chests are Directional too.
	 */
	public BlockData getBlockData() {
		return facing == null ? new BlockData() {
		} : (Directional) () -> facing;
	}

	public Block getRelative(BlockFace face) {
		return world.getBlockAt(x + face.getModX(), y, z + face.getModZ());
	}

	public Location getLocation() {
		return new Location(world, x, y, z);
	}
}
