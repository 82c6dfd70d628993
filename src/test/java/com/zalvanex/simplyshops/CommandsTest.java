/*
 * Drives the plugin through console lines on a test server: each test starts one in its own
 * temporary folder, optionally with config.yml lines, has players join and then checks the printed
 * replies and the stored balances. Lines of the form "as <player> ..." run a command as that
 * player, "perm" grants one node and "op" makes a player operator, so Alice passes every check and
 * Bob fails unless a test grants him a node. Balances are read back through the registered economy
 * or straight from the SQLite tables, and under the default config a joining player gets 100.
 */
package com.zalvanex.simplyshops;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.zalvanex.simplyshops.api.SQLite;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import net.milkbowl.vault.economy.Economy;

import org.bukkit.Bukkit;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * /ss, join and the economy, through the server's console, as players and the console use them.
 */
class CommandsTest {
	/**
	 * The English texts of language.yml with "&" already turned into "§" by getLangString, so they
	 * match what a player receives.
	 */
	private static final String NO_PERMISSION = "§cYou do not have permission to do this!";
	private static final String NOT_A_NUMBER = "§c<amount> must be a number!";
	private static final String NO_WORLD = "§cThe given world does not exist!";

	/**
	 * JUnit makes a new folder per test, so config.yml, language.yml and simplyshops.db never
	 * carry over from one test to the next.
	 */
	@TempDir
	Path root;

	/**
	 * Joins Alice and Bob, each getting start money, and makes only Alice operator, so her
	 * commands pass every permission check and Bob's fail unless a node is granted.
	 */
	private ServerRun start(String config) throws Exception {
		ServerRun run = new ServerRun(root, config);
		run.run("join Alice", "join Bob", "op Alice");
		return run;
	}

	@Test
	void info() throws Exception {
		ServerRun run = start(null);

		assertTrue(run.run("as Alice ss info").contains("[Alice] [SimplyShops] -INFO- Made by ShopDev"));
		assertTrue(run.run("as Bob ss info").contains("[Bob] " + NO_PERMISSION));
	}

	@Test
	void helpShowsPlayersTheLinesOfTheirNodesAndTheConsoleAll() throws Exception {
		ServerRun run = start(null);

		// Splitting on the help prefix gives one more piece than there are lines, hence the minus
		// one: the console gets all 7 lines.
		assertEquals(7, run.run("ss help").split("\\[INFO\\] \\[SimplyShops\\] /ss ").length - 1);
		assertTrue(run.run("as Bob ss help").contains("[Bob] " + NO_PERMISSION));
		// With just the help and balance.show nodes Bob sees only the two lines for those
		// commands, counted by his name tag in the output.
		run.run("perm Bob zalvanex.simplyshops.help", "perm Bob zalvanex.simplyshops.balance.show");
		String help = run.run("as Bob ss help");
		assertTrue(help.contains("[Bob] [SimplyShops] /ss help"));
		assertTrue(help.contains("[Bob] [SimplyShops] /ss balance [player] [world]"));
		assertEquals(2, help.split("\\[Bob\\]").length - 1, help);
	}

	@Test
	void balanceOfOneselfAndOfAnother() throws Exception {
		ServerRun run = start(null);

		assertTrue(run.run("as Alice ss balance").contains("[Alice] §aAlice's balance: 100.0"));
		// The target comes before "balance add": Bob's 100 start money plus 5 gives 105.0.
		run.run("as Alice ss Bob balance add 5");
		assertTrue(run.run("as Alice ss balance Bob").contains("[Alice] §aBob's balance: 105.0"));
		assertTrue(run.run("as Bob ss balance").contains("[Bob] " + NO_PERMISSION));
	}

	@Test
	void balancePerWorld() throws Exception {
		ServerRun run = start("enable-balance-per-world: true\n");
		// With balance per world on, the 7 goes only to world_nether, so world still shows 100 and
		// the nether 100 + 7 = 107.
		run.run("as Alice ss Alice balance add 7 world_nether");

		assertTrue(run.run("as Alice ss balance").contains("[Alice] §aAlice's balance on world: 100.0"));
		assertTrue(run.run("as Alice ss balance Alice world_nether").contains("[Alice] §aAlice's balance on world_nether: 107.0"));
		assertTrue(run.run("as Alice ss balance Alice nowhere").contains(NO_WORLD));
	}

	@Test
	void addMovesMoneyIntoTheEconomyTable() throws Exception {
		ServerRun run = start(null);

		assertTrue(run.run("as Alice ss Bob balance add 50").contains("[Alice] §aSuccessfully given 50.0 to Bob!"));
		// Reads the economy table directly rather than through Vault: 100 start money plus 50 is
		// 150.0.
		String uuid = new SQLite().getPlayerUUID("Bob");
		assertEquals(150.0, new SQLite().getPlayerBalance(uuid));
	}

	@Test
	void addAndSubRefuseWhatTheyCannotDo() throws Exception {
		ServerRun run = start(null);

		// 10.5 counts as not a number, so amounts must be whole, while 50 in the test above is
		// shown as 50.0; a missing amount gives the same message.
		assertTrue(run.run("as Alice ss Bob balance add 10.5").contains(NOT_A_NUMBER));
		assertTrue(run.run("as Alice ss Bob balance sub x").contains(NOT_A_NUMBER));
		assertTrue(run.run("as Alice ss Bob balance add").contains(NOT_A_NUMBER));
		assertTrue(run.run("as Alice ss Bob balance sub").contains(NOT_A_NUMBER));
		assertTrue(run.run("as Alice ss Bob balance add 5 nowhere").contains(NO_WORLD));
		assertTrue(run.run("as Bob ss Alice balance add 5").contains(NO_PERMISSION));
		assertTrue(run.run("as Bob ss Alice balance sub 5").contains(NO_PERMISSION));
		// Taking 101 from Bob's 100 prints nothing after the echoed command line and, as the next
		// two lines check, moves no money on either side.
		assertEquals("> as Alice ss Bob balance sub 101\n", run.run("as Alice ss Bob balance sub 101"));
		assertEquals(100.0, run.balance("Bob"));
		assertEquals(100.0, run.balance("Alice"));
	}

	@Test
	void incompleteCommandsAndBalanceChangesFromTheConsoleAnswerWithoutFailing() throws Exception {
		ServerRun run = start(null);

		// Bare /ss from the console gets the syntax hint; an unfinished target or balance
		// subcommand from a player prints nothing after the echo.
		assertTrue(run.run("ss").contains("§cIncorrect syntax! Use /ss help"));
		assertEquals("> as Alice ss Bob\n", run.run("as Alice ss Bob"));
		assertEquals("> as Alice ss Bob balance\n", run.run("as Alice ss Bob balance"));
		// Balance changes need a player sender, and the refusal leaves Bob at 100.
		assertTrue(run.run("ss Bob balance add 5").contains("§cYou are not a player!"));
		assertEquals(100.0, run.balance("Bob"));
	}

	@Test
	void subTakesMoneyGloballyOrInAWorldAndEachStaysApart() throws Exception {
		ServerRun run = start("enable-balance-per-world: true\n");

		// With per-world balances, 30 comes off Bob's world_nether balance only: 100 - 30 = 70
		// there while world keeps 100.
		assertTrue(run.run("as Alice ss Bob balance sub 30 world_nether").contains("[Alice] §aSuccessfully taken 30.0 from Bob!"));
		assertEquals(70.0, run.balance("Bob", "world_nether"));
		assertEquals(100.0, run.balance("Bob", "world"));
		// The add without a world changes the global balance, which the per-world join left at 0,
		// so it reads 5.0 and world_nether stays 70.
		run.run("as Alice ss Bob balance add 5");
		assertEquals(5.0, run.balance("Bob"));
		assertEquals(70.0, run.balance("Bob", "world_nether"));
	}

	@Test
	void resetSetsOnePlayerToStartMoney() throws Exception {
		ServerRun run = start("enable-balance-per-world: true\n");
		// Bob is raised to 105 in both worlds, and the reset names world only.
		run.run("as Alice ss Bob balance add 5 world", "as Alice ss Bob balance add 5 world_nether");

		run.run("as Alice ss Bob balance reset world");
		assertEquals(100.0, run.balance("Bob", "world"));
		// world_nether keeps its 105, so a reset touches one world's balance.
		assertEquals(105.0, run.balance("Bob", "world_nether"));
		// Nobody never joined, so there is no player record to reset.
		assertTrue(run.run("as Alice ss Nobody balance reset").contains("§cPlayer not found."));
		assertTrue(run.run("as Alice ss Bob balance reset nowhere").contains(NO_WORLD));
		// Bob lacks the reset node, even for his own balance.
		assertTrue(run.run("as Bob ss Bob balance reset").contains(NO_PERMISSION));
	}

	@Test
	void resetBalanceSetsEveryoneToStartMoney() throws Exception {
		ServerRun run = start(null);
		// Bob at 105 and Alice at 95 before the server-wide reset, which returns both to 100.
		run.run("as Alice ss Bob balance add 5", "as Alice ss Alice balance sub 5");

		assertTrue(run.run("as Alice ss resetbalance").contains("§aThe server wide balance for every player has been reset!"));
		assertEquals(100.0, run.balance("Bob"));
		assertEquals(100.0, run.balance("Alice"));
		// A world argument resets that world only and gets a message naming it.
		assertTrue(run.run("as Alice ss resetbalance world").contains("§aThe balance for every player on world has been reset!"));
		assertTrue(run.run("as Alice ss resetbalance nowhere").contains(NO_WORLD));
	}

	@Test
	void resetsNeedTheEconomy() throws Exception {
		// With the integrated economy off both resets are refused, for players and for the console
		// alike, whose reply is logged as [INFO].
		ServerRun run = start("enable-economy: false\n");

		assertTrue(run.run("as Alice ss resetbalance").contains("[Alice] §cIntegrated economy is disabled."));
		assertTrue(run.run("as Alice ss Bob balance reset").contains("[Alice] §cIntegrated economy is disabled."));
		assertTrue(run.run("ss resetbalance").contains("[INFO] §cIntegrated economy is disabled."));
	}

	@Test
	void joinRecordsANewPlayerWithStartMoney() throws Exception {
		// A start money of 1.231 is expected to be stored as 1.24, that is raised to the next
		// hundredth rather than rounded to the nearest 1.23.
		ServerRun run = new ServerRun(root, "startMoney: 1.231\n");
		run.run("join Alice");

		// The users table maps the offline-mode UUID to a list holding the player's name.
		assertEquals(List.of("Alice"), new SQLite().getPlayerData(Bukkit.getOfflinePlayer("Alice").getUniqueId().toString()));
		assertEquals(1.24, run.balance("Alice"));
	}

	@Test
	void joinGivesStartMoneyInEveryWorldWhenPerWorld() throws Exception {
		// In per-world mode the join gives 100 in world and in world_nether alike.
		ServerRun run = new ServerRun(root, "enable-balance-per-world: true\n");
		run.run("join Alice");

		assertEquals(100.0, run.balance("Alice", "world"));
		assertEquals(100.0, run.balance("Alice", "world_nether"));
	}

	@Test
	void joinRenamesAReturningPlayerAndGivesNothing() throws Exception {
		ServerRun run = new ServerRun(root, null);
		// A users row written under an old name before the join makes Alice a returning player:
		// the join replaces the name and, as 0.0 shows, adds no start money.
		String uuid = Bukkit.getOfflinePlayer("Alice").getUniqueId().toString();
		new SQLite().updatePlayerData(uuid, "OldName");
		run.run("join Alice");

		assertEquals(List.of("Alice"), new SQLite().getPlayerData(uuid));
		assertEquals(0.0, run.balance("Alice"));
	}

	@Test
	void joinWithoutTheEconomyGivesNothing() throws Exception {
		ServerRun run = new ServerRun(root, "enable-economy: false\n");
		run.run("join Alice");

		assertEquals(0.0, new SQLite().getPlayerBalance(Bukkit.getOfflinePlayer("Alice").getUniqueId().toString()));
	}

	@Test
	void economyServiceRefusesAWithdrawalLargerThanTheBalance() throws Exception {
		ServerRun run = start(null);
		// The provider is whatever the plugin registered with the services manager, which
		// StartTest checks is SEconomy.
		Economy economy = run.server.getServicesManager().getRegistration(Economy.class).getProvider();

		// Bob holds 100: 100 - 100.01 is below 0 so SEconomy refuses it, while exactly 100 leaves
		// 0 and succeeds.
		assertFalse(economy.withdrawPlayer(Bukkit.getOfflinePlayer("Bob"), 100.01).transactionSuccess());
		assertTrue(economy.withdrawPlayer(Bukkit.getOfflinePlayer("Bob"), 100).transactionSuccess());
		assertEquals(0.0, economy.getBalance(Bukkit.getOfflinePlayer("Bob")));
		assertEquals("$", economy.currencyNamePlural());
	}

	@Test
	void messagesComeFromLanguageYmlInTheConfiguredLanguage() throws Exception {
		// language.yml is written before the start so the plugin finds it; the de section has only
		// noPermission, so worldDoesNotExist falls back to the en entry.
		Path dataFolder = root.resolve("plugins/SimplyShops");
		Files.createDirectories(dataFolder);
		Files.writeString(dataFolder.resolve("language.yml"), "de:\n  noPermission: '&cKeine Berechtigung'\n"
				+ "en:\n  worldDoesNotExist: 'No such world'\n");
		ServerRun run = start("language: de\n");

		assertTrue(run.run("as Bob ss info").contains("[Bob] §cKeine Berechtigung"));
		assertTrue(run.run("as Alice ss resetbalance nowhere").contains("[Alice] No such world"));
		// A key in neither written section still gives the built-in English text.
		assertTrue(run.run("as Alice ss Bob balance add x").contains(NOT_A_NUMBER));
	}

	@Test
	void aLanguageYmlThatDoesNotLoadIsKeptAndEnglishIsUsed() throws Exception {
		// An unclosed quote makes the YAML fail to load; the test expects the default English
		// message and the file left byte for byte as written.
		Path file = root.resolve("plugins/SimplyShops/language.yml");
		Files.createDirectories(file.getParent());
		Files.writeString(file, "en:\n  noPermission: 'unclosed\n");
		ServerRun run = start(null);

		assertTrue(run.run("as Bob ss info").contains("[Bob] " + NO_PERMISSION));
		assertEquals("en:\n  noPermission: 'unclosed\n", Files.readString(file));
	}
}
