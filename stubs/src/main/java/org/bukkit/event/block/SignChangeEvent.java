/* Stand-in for Bukkit's SignChangeEvent: the lines typed, which listeners may change. */
package org.bukkit.event.block;

import org.bukkit.block.Block;
import org.bukkit.entity.Player;
import org.bukkit.event.Event;

public class SignChangeEvent extends Event {
	private final String[] lines;

	public SignChangeEvent(Block block, Player player, String[] lines) {
		super(player, block);
		this.lines = lines;
	}

	public String[] getLines() {
		return lines;
	}

	public void setLine(int index, String line) {
		lines[index] = line;
	}
}
