/* Stand-in for Bukkit's Directional block data: the side a block faces. */
package org.bukkit.block.data;

import org.bukkit.block.BlockFace;

public interface Directional extends BlockData {
	BlockFace getFacing();
}
