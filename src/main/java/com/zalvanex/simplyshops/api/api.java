package com.zalvanex.simplyshops.api;

import com.zalvanex.simplyshops.Main;

import org.bukkit.configuration.file.FileConfiguration;

/**
 * Shared by the command and the listeners: the permission prefix and the messages of language.yml.
 */
public class api {

	private final Main main;

	public api(Main main) {
		this.main = main;
	}

	/**
	 * The permissionPrefix that Main read from config.yml at start.
	 */
	public static String perp() {
		// Static, so callers need no api instance.
		return Main.permissionPrefix;
	}

	/**
	 * The message under the configured language, else under "en", with "&" colour codes turned into
	 * "§".
	 */
	public String getLangString(String key) {
		FileConfiguration langConf = main.getLanguageConfig();
		// Example: with language de and no de.worldDoesNotExist, the text under
		// en.worldDoesNotExist is used.
		return langConf.getString(main.language + "." + key, langConf.getString("en." + key)).replaceAll("&", "§");
	}
}
