/* Stand-in for Bukkit's YamlConfiguration, read and written with SnakeYAML. */
package org.bukkit.configuration.file;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.Reader;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.stream.Collectors;

import org.bukkit.configuration.InvalidConfigurationException;
import org.yaml.snakeyaml.DumperOptions;
import org.yaml.snakeyaml.Yaml;
import org.yaml.snakeyaml.error.YAMLException;

public class YamlConfiguration extends FileConfiguration {
	private final YamlConfigurationOptions options = new YamlConfigurationOptions();

	/** An empty configuration when the file is missing or unreadable. */
	public static YamlConfiguration loadConfiguration(File file) {
		YamlConfiguration config = new YamlConfiguration();
		try {
			if (file.exists()) {
				config.load(file);
			}
		} catch (IOException | InvalidConfigurationException e) {
			Logger.getLogger("").log(Level.SEVERE, "Cannot load " + file, e);
		}
		return config;
	}

	public static YamlConfiguration loadConfiguration(Reader reader) {
		YamlConfiguration config = new YamlConfiguration();
		try {
			config.loadFromString(new BufferedReader(reader).lines().collect(Collectors.joining("\n")));
		} catch (InvalidConfigurationException e) {
			Logger.getLogger("").log(Level.SEVERE, "Cannot load configuration", e);
		}
		return config;
	}

	public YamlConfigurationOptions options() {
		return options;
	}

	@Override
	@SuppressWarnings("unchecked")
	protected void loadFromString(String text) throws InvalidConfigurationException {
		try {
			Object loaded = new Yaml().load(text);
			if (loaded != null) {
				root = (Map<String, Object>) loaded;
			}
		} catch (YAMLException | ClassCastException e) {
			throw new InvalidConfigurationException(e.getMessage());
		}
	}

	@Override
	protected String saveToString() {
		if (options.copyDefaults && defaults != null) {
			copy(defaults.root, root);
		}
		DumperOptions dumper = new DumperOptions();
		dumper.setDefaultFlowStyle(DumperOptions.FlowStyle.BLOCK);
		String header = options.header == null ? "" : "# " + options.header.replace("\n", "\n# ") + "\n";
		// This dumps with a plain Yaml; Bukkit's representer writes ConfigurationSerializable
		// values such as ItemStack as their serialize map with a "==" type key.
		return header + new Yaml(dumper).dump(root);
	}

	@SuppressWarnings("unchecked")
	private static void copy(Map<String, Object> from, Map<String, Object> into) {
		for (Map.Entry<String, Object> entry : from.entrySet()) {
			Object own = into.get(entry.getKey());
			if (own instanceof Map && entry.getValue() instanceof Map) {
				copy((Map<String, Object>) entry.getValue(), (Map<String, Object>) own);
			} else {
				into.putIfAbsent(entry.getKey(), entry.getValue());
			}
		}
	}
}
