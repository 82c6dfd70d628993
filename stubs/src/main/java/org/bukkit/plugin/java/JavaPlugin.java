/* Stand-in for Bukkit's JavaPlugin: from its constructor on it knows its plugin.yml, its data folder
 * plugins/<name> and its config.yml there, with the jar's config.yml as defaults. */
package org.bukkit.plugin.java;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.HashMap;
import java.util.Map;
import java.util.logging.Logger;

import org.bukkit.Bukkit;
import org.bukkit.Server;
import org.bukkit.command.PluginCommand;
import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.plugin.Plugin;
import org.bukkit.plugin.PluginDescriptionFile;

public abstract class JavaPlugin implements Plugin {
	private final PluginDescriptionFile description;
	private final Map<String, PluginCommand> commands = new HashMap<>();
	private FileConfiguration config;
	private boolean enabled;

	public JavaPlugin() {
		description = new PluginDescriptionFile(getClass().getClassLoader().getResourceAsStream("plugin.yml"));
	}

	protected JavaPlugin(PluginDescriptionFile description) {
		this.description = description;
	}

	public void onEnable() {
	}

	public void onDisable() {
	}

	public final boolean isEnabled() {
		return enabled;
	}

	public final void setEnabled(boolean enabled) {
		if (this.enabled != enabled) {
			this.enabled = enabled;
			if (enabled) {
				onEnable();
			} else {
				onDisable();
			}
		}
	}

	public PluginDescriptionFile getDescription() {
		return description;
	}

	public Server getServer() {
		return Bukkit.getServer();
	}

	@Override
	public Logger getLogger() {
		return Logger.getLogger(description.getName());
	}

	public File getDataFolder() {
		return new File(getServer().getWorldContainer(), "plugins/" + description.getName());
	}

	public PluginCommand getCommand(String name) {
		return description.getCommands().containsKey(name) ? commands.computeIfAbsent(name, key -> new PluginCommand()) : null;
	}

	public FileConfiguration getConfig() {
		if (config == null) {
			config = YamlConfiguration.loadConfiguration(new File(getDataFolder(), "config.yml"));
			InputStream defaults = getResource("config.yml");
			if (defaults != null) {
				config.setDefaults(YamlConfiguration.loadConfiguration(new InputStreamReader(defaults, StandardCharsets.UTF_8)));
			}
		}
		return config;
	}

	public InputStream getResource(String name) {
		return getClass().getClassLoader().getResourceAsStream(name);
	}

	public void saveResource(String name, boolean replace) {
		File file = new File(getDataFolder(), name);
		// An existing file is skipped silently here, where Bukkit also logs a warning.
		if (file.exists() && !replace) {
			return;
		}
		file.getParentFile().mkdirs();
		try (InputStream in = getResource(name)) {
			// A missing resource fails with a NullPointerException here, where Bukkit throws an
			// IllegalArgumentException.
			Files.copy(in, file.toPath(), StandardCopyOption.REPLACE_EXISTING);
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
	}

	public void saveDefaultConfig() {
		saveResource("config.yml", false);
	}
}
