/* Stand-in for Bukkit's BukkitScheduler. */
package org.bukkit.scheduler;

import org.bukkit.plugin.Plugin;

public interface BukkitScheduler {
	BukkitTask runTask(Plugin plugin, Runnable task);
}
