/* Stand-in for Bukkit's InvalidConfigurationException: the text is not a configuration. */
package org.bukkit.configuration;

public class InvalidConfigurationException extends Exception {
	public InvalidConfigurationException(String message) {
		super(message);
	}
}
