/* Stand-in for Bukkit's FileConfiguration: nested values by dotted path, with defaults beneath. */
package org.bukkit.configuration.file;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.LinkedHashMap;
import java.util.Map;

import org.bukkit.configuration.InvalidConfigurationException;

public abstract class FileConfiguration {
	Map<String, Object> root = new LinkedHashMap<>();
	FileConfiguration defaults;

	protected abstract void loadFromString(String text) throws InvalidConfigurationException;

	protected abstract String saveToString();

	public void load(File file) throws IOException, InvalidConfigurationException {
		loadFromString(Files.readString(file.toPath(), StandardCharsets.UTF_8));
	}

	public void save(File file) throws IOException {
		file.getAbsoluteFile().getParentFile().mkdirs();
		Files.writeString(file.toPath(), saveToString(), StandardCharsets.UTF_8);
	}

	public void setDefaults(FileConfiguration defaults) {
		this.defaults = defaults;
	}

	public void addDefault(String path, Object value) {
		if (defaults == null) {
			defaults = new YamlConfiguration();
		}
		defaults.set(path, value);
	}

	private Object own(String path) {
		Object node = root;
		for (String key : path.split("\\.")) {
			node = node instanceof Map ? ((Map<?, ?>) node).get(key) : null;
		}
		return node;
	}

	/** The value at the path, else the default's, else def. */
	public Object get(String path, Object def) {
		Object node = own(path);
		// This falls back to the defaults before def; Bukkit's get(path, def) returns def when the
		// path is unset, and only get(path) uses the defaults.
		if (node == null && defaults != null) {
			return defaults.get(path, def);
		}
		return node == null ? def : node;
	}

	@SuppressWarnings("unchecked")
	public void set(String path, Object value) {
		Map<String, Object> map = root;
		String[] keys = path.split("\\.");
		for (int i = 0; i < keys.length - 1; i++) {
			map = (Map<String, Object>) map.computeIfAbsent(keys[i], key -> new LinkedHashMap<>());
		}
		// A null value stays as an entry here; Bukkit's set removes the key.
		map.put(keys[keys.length - 1], value);
	}

	public boolean contains(String path) {
		return get(path, null) != null;
	}

	/** Like contains, but not counting the defaults. */
	public boolean isSet(String path) {
		return own(path) != null;
	}

	public String getString(String path) {
		return getString(path, null);
	}

	public String getString(String path, String def) {
		Object value = get(path, def);
		return value == null ? null : value.toString();
	}

	public boolean getBoolean(String path) {
		return getBoolean(path, false);
	}

	public boolean getBoolean(String path, boolean def) {
		Object value = get(path, def);
		return value instanceof Boolean ? (Boolean) value : def;
	}

	public double getDouble(String path) {
		Object value = get(path, 0);
		return value instanceof Number ? ((Number) value).doubleValue() : 0;
	}
}
