package com.zalvanex.simplyshops;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;

import org.bukkit.Bukkit;
import org.bukkit.Server;

/**
 * Test helper: the stand-in server in a folder of its own, with the plugin loaded from its built
 * classes and plugin.yml as from its jar.
 */
class ServerRun {
	final Server server;
	final File dataFolder;
	private final ByteArrayOutputStream output = new ByteArrayOutputStream();

	/** config: lines written to config.yml before the start, over the jar's defaults; null for none. */
	ServerRun(Path root, String config) throws Exception {
		dataFolder = root.resolve("plugins/SimplyShops").toFile();
		// The config is written before the server starts so that the plugin reads it, and the
		// folder does not exist yet.
		if (config != null) {
			dataFolder.mkdirs();
			Files.writeString(new File(dataFolder, "config.yml").toPath(), config);
		}
		server = new Server(root.toFile(), new PrintStream(output, true, StandardCharsets.UTF_8));
		// Loads the plugin from the classes folder that Main was loaded from.
		server.getPluginManager().loadPlugin(new File(Main.class.getProtectionDomain().getCodeSource().getLocation().toURI()));
	}

	/** Runs the console lines and returns what they printed. */
	String run(String... lines) {
		// Only the output printed by these lines is returned, starting from the size recorded
		// here.
		int from = output.size();
		for (String line : lines) {
			server.run(line);
		}
		return new String(output.toByteArray(), from, output.size() - from, StandardCharsets.UTF_8);
	}

	double balance(String player) {
		// Reads through Main's economy, the same one that the commands change.
		return Main.getEconomy().getBalance(Bukkit.getOfflinePlayer(player));
	}

	double balance(String player, String world) {
		return Main.getEconomy().getBalance(Bukkit.getOfflinePlayer(player), world);
	}
}
