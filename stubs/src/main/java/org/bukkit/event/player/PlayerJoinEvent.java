/* Stand-in for Bukkit's PlayerJoinEvent. */
package org.bukkit.event.player;

import org.bukkit.entity.Player;
import org.bukkit.event.Event;

public class PlayerJoinEvent extends Event {
	/**
	 * Cancellable here; Bukkit's PlayerJoinEvent is not.
	 */
	public PlayerJoinEvent(Player player) {
		super(player, null);
	}
}
