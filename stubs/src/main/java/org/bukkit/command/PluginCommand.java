/* Stand-in for Bukkit's PluginCommand: a command of plugin.yml, run by the executor set on it. */
package org.bukkit.command;

public class PluginCommand extends Command {
	private CommandExecutor executor;

	public void setExecutor(CommandExecutor executor) {
		this.executor = executor;
	}

	/**
	 * Skips Bukkit's permission check and usage message.
	 */
	public boolean execute(CommandSender sender, String label, String[] args) {
		return executor.onCommand(sender, this, label, args);
	}
}
