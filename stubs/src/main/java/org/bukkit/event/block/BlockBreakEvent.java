/* Stand-in for Bukkit's BlockBreakEvent. */
package org.bukkit.event.block;

import org.bukkit.block.Block;
import org.bukkit.entity.Player;
import org.bukkit.event.Event;

public class BlockBreakEvent extends Event {
	/**
	 * There is no experience to drop and no drop-items flag, unlike Bukkit's.
	 */
	public BlockBreakEvent(Block block, Player player) {
		super(player, block);
	}
}
