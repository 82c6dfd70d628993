/*
 * Checks what the plugin does at server start and stop: it writes config.yml and a language.yml
 * holding the English messages, creates the users, economy and shops tables in simplyshops.db,
 * registers its permission nodes and /ss, and offers SEconomy as Vault's Economy service. The
 * tables are read through plain JDBC from sqlite_master, and after shutdown the Economy
 * registration is expected to be gone. The other tests check that bStats writes its config only
 * with data collection on, and that no Economy service is registered when the integrated economy
 * is disabled.
 */
package com.zalvanex.simplyshops;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.zalvanex.simplyshops.api.SEconomy;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.util.HashSet;
import java.util.Set;

import net.milkbowl.vault.economy.Economy;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class StartTest {
	@TempDir
	Path root;

	@Test
	void startWritesFilesMakesTablesRegistersAndStopUnhooks() throws Exception {
		ServerRun run = new ServerRun(root, null);

		assertTrue(new File(run.dataFolder, "config.yml").isFile());
		String language = Files.readString(new File(run.dataFolder, "language.yml").toPath());
		assertTrue(language.contains("noPermission: '&cYou do not have permission to do this!'"), language);
		Set<String> tables = new HashSet<>();
		try (Connection db = DriverManager.getConnection("jdbc:sqlite:" + new File(run.dataFolder, "simplyshops.db"));
				ResultSet rs = db.createStatement().executeQuery("SELECT name FROM sqlite_master WHERE type = 'table'")) {
			while (rs.next()) {
				tables.add(rs.getString(1));
			}
		}
		assertTrue(tables.containsAll(Set.of("users", "economy", "shops")), tables.toString());
		assertNotNull(run.server.getPluginManager().getPermission("zalvanex.simplyshops.admin.finish"));
		assertTrue(run.run("ss info").contains("[INFO] [SimplyShops] -INFO- Made by ShopDev"));
		assertTrue(run.server.getServicesManager().getRegistration(Economy.class).getProvider() instanceof SEconomy);
		assertFalse(new File(root.toFile(), "plugins/bStats").exists());

		run.server.shutdown();
		assertNull(run.server.getServicesManager().getRegistration(Economy.class));
	}

	@Test
	void dataCollectionStartsMetrics() throws Exception {
		new ServerRun(root, "enable-datacollection: true\n");

		String bStats = Files.readString(root.resolve("plugins/bStats/config.yml"));
		assertTrue(bStats.contains("serverUuid"), bStats);
	}

	@Test
	void economyDisabledIsNotHooked() throws Exception {
		ServerRun run = new ServerRun(root, "enable-economy: false\n");

		assertNull(run.server.getServicesManager().getRegistration(Economy.class));
	}
}
