/*
 * Plays out shops as players make and use them on a test server and checks chat replies, sign
 * text, chest and inventory contents, balances and the shops table. A shop is made in two steps:
 * writing a sign with a header such as [buy] or @[buy] and "<amount> = <price>" on its fourth line
 * leaves a red setup sign and a table row, and a click while holding an item finishes it, after
 * which clicks by others buy or sell. Each test starts Alice and Bob with 100 and gives Alice the
 * nodes to create buy and sell shops, while admin and protection cases grant further nodes one at
 * a time.
 */
package com.zalvanex.simplyshops;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.zalvanex.simplyshops.api.SQLite;

import java.nio.file.Path;
import java.util.List;

import org.bukkit.Bukkit;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * Shops as players make and use them: a chest at x 0 64 0 and its sign at x 64 -1, facing north.
 */
class ShopTest {
	/**
	 * Sent whenever a non-owner without the matching admin node touches someone's shop.
	 */
	private static final String NOT_OWNED = "§cYou do not own this shop!";
	private static final String NODE = "zalvanex.simplyshops.";

	@TempDir
	Path root;

	private ServerRun start(String config) throws Exception {
		ServerRun run = new ServerRun(root, config);
		run.run("join Alice", "join Bob", "perm Alice " + NODE + "create.buy", "perm Alice " + NODE + "create.sell");
		return run;
	}

	/** Alice places a chest at x and writes the sign on it. */
	private static String sign(ServerRun run, int x, String header, String price) {
		// The sign text splits on "|" into four lines: the header, two empty lines and the price
		// line such as 4 = 10.
		return run.run("place Alice CHEST " + x + " 64 0", "sign Alice " + x + " 64 -1 NORTH " + header + "|||" + price);
	}

	/** Alice's shop at x 0, finished while she holds diamonds. */
	private static void shop(ServerRun run, String header) {
		// The shop trades 4 diamonds for 10; Alice's click with 64 diamonds in hand finishes it.
		sign(run, 0, header, "4 = 10");
		run.run("give Alice DIAMOND 64", "click Alice 0 64 -1");
	}

	/**
	 * World.toString() is the world key the shop rows use; in the returned row, indexes 5 and 6
	 * hold the kind and the admin flag and 7 to 9 the item, amount and price, as the tests read
	 * them.
	 */
	private static List<?> row(int x) {
		return new SQLite().getShopData(Bukkit.getWorld("world").toString(), x, 64, 0);
	}

	@Test
	void createMakesASetupSignAndAShopRow() throws Exception {
		ServerRun run = start(null);

		// A shop awaiting its item gets a red, capitalised header, and its row already exists with
		// kind buy and no admin flag.
		assertTrue(sign(run, 0, "[buy]", "4 = 10").contains("[Alice] §cNow right click the sign"));
		assertTrue(run.run("look 0 64 -1").contains("OAK_WALL_SIGN §c[Buy]|||4 = 10"));
		assertEquals(List.of("buy", false), row(0).subList(5, 7));
	}

	@Test
	void createNeedsTheNodeOfEachKind() throws Exception {
		ServerRun run = start(null);
		sign(run, 0, "[sell]", "1 = 1");
		// Without the admin node an @[buy] sign is left exactly as typed and no row is made, while
		// the plain [sell] works with create.sell.
		sign(run, 2, "@[buy]", "1 = 1");
		run.run("perm Alice " + NODE + "create.buy.admin", "perm Alice " + NODE + "create.sell.admin");
		sign(run, 4, "@[buy]", "1 = 1");
		sign(run, 6, "@[sell]", "1 = 1");

		assertTrue(run.run("look 0 64 -1").contains("§c[Sell]|||"));
		assertTrue(run.run("look 2 64 -1").contains("@[buy]|||"));
		assertTrue(row(2).isEmpty());
		assertTrue(run.run("look 4 64 -1").contains("§c@[Buy]|||"));
		assertTrue(run.run("look 6 64 -1").contains("§c@[Sell]|||"));
		// Only admin shops store true as their flag.
		assertEquals(List.of("sell", true), row(6).subList(5, 7));
	}

	@Test
	void createRefusesABadFourthLineOrASignWithoutChest() throws Exception {
		ServerRun run = start(null);

		assertTrue(sign(run, 0, "[buy]", "4 = x").contains("§cThe 4th line of your shop must be: <amount> = <price>"));
		// At x 9 there is no chest behind the sign, so creation is refused.
		assertTrue(run.run("sign Alice 9 64 -1 NORTH [buy]|||4 = 10").contains("§cA shop sign will only work if attached to a chest."));
		assertTrue(row(0).isEmpty());
	}

	@Test
	void finishStoresItemAmountAndPrice() throws Exception {
		ServerRun run = start(null);
		// A row at the same coordinates in world_nether checks that rows are kept apart by world.
		new SQLite().setupShop("other", Bukkit.getWorld("world_nether").toString(), 0, 64, 0, "sell", false);
		shop(run, "[buy]");

		assertTrue(run.run("look 0 64 -1").contains("§a[Buy]|||4 = $10.0"));
		// The item is stored with the sign's amount of 4, not the 64 in hand, and the price as
		// 10.0, while the sign turns green with a dollar price.
		assertEquals(List.of("{\"type\":\"DIAMOND\",\"amount\":4}", 4, 10.0), row(0).subList(7, 10));
	}

	@Test
	void finishRefusesWhereTheCodeSays() throws Exception {
		ServerRun run = start(null);
		sign(run, 0, "[buy]", "4 = 10");
		sign(run, 2, "[buy]", "0 = 10");
		sign(run, 4, "[buy]", "2 = 10");

		// The clicks try each refusal in turn: an empty hand, an amount of 0, then a click by Bob,
		// who is not the owner.
		assertTrue(run.run("click Alice 0 64 -1").contains("§cYou must hold an item!"));
		run.run("give Alice DIAMOND 1");
		assertTrue(run.run("click Alice 2 64 -1").contains("§cYour shop must at least sell or buy 1 item!"));
		run.run("give Bob DIAMOND 1");
		assertTrue(run.run("click Bob 0 64 -1").contains("[Bob] " + NOT_OWNED));
		// Putting Alice's one diamond in the chest empties her hand for the sword, whose stack
		// size of 1 cannot hold the sign's 2.
		run.run("put Alice 0 64 0 DIAMOND 1", "give Alice DIAMOND_SWORD 1");
		assertTrue(run.run("click Alice 4 64 -1").contains("§cThis item does not support the amount of items"));
		// No refusal finishes the sign at 0, so its header stays red.
		assertTrue(run.run("look 0 64 -1").contains("§c[Buy]"));
	}

	@Test
	void adminFinishStoresTheShopUnderItsOwner() throws Exception {
		ServerRun run = start(null);
		sign(run, 0, "[buy]", "4 = 10");
		// Carol, an operator, finishes Alice's sign with her own diamonds and stocks it, yet the
		// money from Bob's purchase goes to Alice, so the shop keeps its creator as owner.
		run.run("op Carol", "give Carol DIAMOND 4", "click Carol 0 64 -1", "put Carol 0 64 0 DIAMOND 4");

		assertTrue(run.run("click Bob 0 64 -1").contains("[Bob] §aSuccessfully bought 4 x Diamond for $10.0!"));
		assertEquals(110.0, run.balance("Alice"));
	}

	@Test
	void buyMovesItemsFromTheChestAndMoneyToTheOwner() throws Exception {
		ServerRun run = start(null);
		shop(run, "[buy]");
		// With 6 in the chest, one purchase of 4 leaves 2, too few for a second purchase, which
		// also takes no money.
		run.run("put Alice 0 64 0 DIAMOND 6");

		assertTrue(run.run("click Bob 0 64 -1").contains("[Bob] §aSuccessfully bought 4 x Diamond for $10.0!"));
		assertTrue(run.run("inv Bob").contains("[DIAMOND x 4]"));
		assertTrue(run.run("look 0 64 0").contains("[DIAMOND x 2]"));
		assertEquals(90.0, run.balance("Bob"));
		assertEquals(110.0, run.balance("Alice"));
		assertTrue(run.run("click Bob 0 64 -1").contains("§cThis shop is empty or does not contain enough"));
		assertEquals(90.0, run.balance("Bob"));
	}

	@Test
	void buyRefusesTheOwnerABuyerWithoutMoneyOrRoom() throws Exception {
		ServerRun run = start(null);
		shop(run, "[buy]");
		run.run("put Alice 0 64 0 DIAMOND 8");

		assertTrue(run.run("click Alice 0 64 -1").contains("§cYou cannot buy or sell to your own shop!"));
		// Bob is brought down to 5, below the price of 10.
		run.run("op Carol", "as Carol ss Bob balance sub 95");
		assertTrue(run.run("click Bob 0 64 -1").contains("§cYou do not have enough money!"));
		// Back at 100, Bob holds 62 diamonds, leaving room for only 2 more in that stack, and 35
		// unstackable swords in the other slots, so 4 diamonds cannot fit and nothing moves.
		run.run("as Carol ss Bob balance add 95", "give Bob DIAMOND 62", "give Bob DIAMOND_SWORD 35");
		assertTrue(run.run("click Bob 0 64 -1").contains("§cYour inventory is full!"));
		assertTrue(run.run("inv Bob").contains("[DIAMOND x 62, "));
		assertEquals(100.0, run.balance("Bob"));
		assertTrue(run.run("look 0 64 0").contains("[DIAMOND x 8]"));
	}

	@Test
	void sellMovesItemsIntoTheChestAndMoneyFromTheOwner() throws Exception {
		ServerRun run = start(null);
		shop(run, "[sell]");
		// Bob sells 4 of his 5 and keeps 1, too few for a second sale; the owner pays, 100 - 10 =
		// 90, and Bob ends at 110.
		run.run("give Bob DIAMOND 5");

		assertTrue(run.run("click Bob 0 64 -1").contains("[Bob] §aSuccessfully sold 4 x Diamond for $10.0!"));
		assertTrue(run.run("inv Bob").contains("[DIAMOND x 1]"));
		assertTrue(run.run("look 0 64 0").contains("[DIAMOND x 4]"));
		assertEquals(110.0, run.balance("Bob"));
		assertEquals(90.0, run.balance("Alice"));
		assertTrue(run.run("click Bob 0 64 -1").contains("§cYou do not have (enough) of the required items"));
	}

	@Test
	void sellRefusesWhenTheOwnerHasNoMoneyOrTheChestNoRoom() throws Exception {
		ServerRun run = start(null);
		shop(run, "[sell]");
		// Alice at 5 cannot pay the 10.
		run.run("give Bob DIAMOND 4", "op Carol", "as Carol ss Alice balance sub 95");

		assertTrue(run.run("click Bob 0 64 -1").contains("§cThe owner of this shop does not have enough money!"));
		// Back at 100, Alice fills the chest with a stack of 62 diamonds and 26 swords, leaving
		// room for only 2 of the 4 sold, so nothing changes hands.
		run.run("as Carol ss Alice balance add 95", "put Alice 0 64 0 DIAMOND 62", "give Alice DIAMOND_SWORD 26",
				"put Alice 0 64 0 DIAMOND_SWORD 26");
		assertTrue(run.run("click Bob 0 64 -1").contains("§cThis shop is full!"));
		assertTrue(run.run("look 0 64 0").contains("[DIAMOND x 62, "));
		assertTrue(run.run("inv Bob").contains("[DIAMOND x 4]"));
		assertEquals(100.0, run.balance("Alice"));
		assertEquals(100.0, run.balance("Bob"));
	}

	@Test
	void adminShopsTradeWithNeitherStockNorOwner() throws Exception {
		ServerRun run = start(null);
		run.run("perm Alice " + NODE + "create.buy.admin", "perm Alice " + NODE + "create.sell.admin");
		// In admin shops the chest at 0 stays empty and Alice's balance is unchanged, yet Bob buys
		// 4 and sells them back, ending at 100 - 10 + 10 = 100 with no diamonds left to sell
		// again.
		shop(run, "@[buy]");
		sign(run, 2, "@[sell]", "4 = 10");
		run.run("click Alice 2 64 -1");

		assertTrue(run.run("click Bob 0 64 -1").contains("[Bob] §aSuccessfully bought 4 x Diamond for $10.0!"));
		assertTrue(run.run("click Bob 2 64 -1").contains("[Bob] §aSuccessfully sold 4 x Diamond for $10.0!"));
		assertTrue(run.run("click Bob 2 64 -1").contains("§cYou do not have (enough) of the required items"));
		assertEquals(100.0, run.balance("Bob"));
		assertEquals(100.0, run.balance("Alice"));
		// The sold diamonds do not go into the chest.
		assertTrue(run.run("look 0 64 0").contains("CHEST []"));
		// Even an admin shop checks the buyer's room, filled as in the buyer test above.
		run.run("give Bob DIAMOND 62", "give Bob DIAMOND_SWORD 35");
		assertTrue(run.run("click Bob 0 64 -1").contains("§cYour inventory is full!"));
		assertTrue(run.run("inv Bob").contains("[DIAMOND x 62, "));
	}

	@Test
	void perWorldShopMoneyMovesInTheShopsWorld() throws Exception {
		// With per-world balances the trade moves money in world, where the shop is, and
		// world_nether stays at 100.
		ServerRun run = start("enable-balance-per-world: true\n");
		shop(run, "[buy]");
		run.run("put Alice 0 64 0 DIAMOND 4");

		assertTrue(run.run("click Bob 0 64 -1").contains("[Bob] §aSuccessfully bought"));
		assertEquals(90.0, run.balance("Bob", "world"));
		assertEquals(110.0, run.balance("Alice", "world"));
		assertEquals(100.0, run.balance("Bob", "world_nether"));
	}

	@Test
	void othersCanNeitherOpenNorChangeAShopChest() throws Exception {
		ServerRun run = start(null);
		shop(run, "[buy]");
		run.run("put Alice 0 64 0 DIAMOND 4");

		// A message followed by "cancelled" shows the event was cancelled: admin.view lets Bob
		// open the chest but still not change it, and admin.access finally lets him take a
		// diamond.
		assertTrue(run.run("take Bob 0 64 0 DIAMOND 4").contains("[Bob] " + NOT_OWNED + "\ncancelled"));
		run.run("perm Bob " + NODE + "admin.view");
		assertTrue(run.run("take Bob 0 64 0 DIAMOND 4").contains("[Bob] §cYou are not allowed to modify the contents of this chest!\ncancelled"));
		run.run("perm Bob " + NODE + "admin.access", "take Bob 0 64 0 DIAMOND 1");
		assertTrue(run.run("inv Bob").contains("[DIAMOND x 1]"));
	}

	@Test
	void onlyTheOwnerBreaksAShopAndThatDeletesIt() throws Exception {
		ServerRun run = start(null);
		shop(run, "[buy]");
		sign(run, 2, "[sell]", "1 = 1");

		// Bob can break neither the chest nor the sign, while Alice breaking her own sign removes
		// the shop row.
		assertTrue(run.run("break Bob 0 64 0").contains(NOT_OWNED + "\ncancelled"));
		assertTrue(run.run("break Bob 0 64 -1").contains(NOT_OWNED + "\ncancelled"));
		run.run("break Alice 0 64 -1");
		assertTrue(row(0).isEmpty());
		// admin.destroy lets Bob break the unfinished shop at x 2, which removes its row and the
		// chest.
		run.run("perm Bob " + NODE + "admin.destroy", "break Bob 2 64 0");
		assertTrue(row(2).isEmpty());
		assertTrue(run.run("look 2 64 0").contains("AIR"));
	}

	@Test
	void othersCannotExtendAShopChest() throws Exception {
		ServerRun run = start(null);
		shop(run, "[buy]");

		// A chest at 0 64 1 would join the shop chest into a double chest, so Bob is refused until
		// he has admin.extend, after which nothing follows the echoed command.
		assertTrue(run.run("place Bob CHEST 0 64 1").contains(NOT_OWNED + "\ncancelled"));
		assertTrue(run.run("look 0 64 1").contains("AIR"));
		run.run("perm Bob " + NODE + "admin.extend");
		assertTrue(run.run("place Bob CHEST 0 64 1").endsWith("0 64 1\n"));
	}

	@Test
	void aDoubleChestShopIsGuardedFromEitherHalf() throws Exception {
		ServerRun run = start(null);
		shop(run, "[buy]");
		// Alice extends her own shop into a double chest and stocks the new half at x 1, which is
		// then guarded like the first.
		run.run("place Alice CHEST 1 64 0", "give Alice DIAMOND 1", "put Alice 1 64 0 DIAMOND 1");

		assertTrue(run.run("take Bob 1 64 0 DIAMOND 1").contains(NOT_OWNED + "\ncancelled"));
		assertTrue(run.run("break Bob 1 64 0").contains(NOT_OWNED + "\ncancelled"));
		run.run("perm Bob " + NODE + "admin.view");
		assertTrue(run.run("take Bob 1 64 0 DIAMOND 1").contains("§cYou are not allowed to modify the contents of this chest!\ncancelled"));
		assertTrue(run.run("look 1 64 0").contains("[DIAMOND x 1]"));
	}
}
