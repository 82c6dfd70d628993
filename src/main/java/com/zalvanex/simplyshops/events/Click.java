/*
 * Handles right-clicks on shop signs and shop chests for a chest-shop system that keeps its shops
 * in SQLite, keyed by world and chest coordinates. onClick reads the four sign headers from the
 * main config. It finds the block a sign is attached to and, when that block is a chest, sends
 * signs with a setup header to handleSetupShop and signs with a finished header to
 * handlePlayerInteractShop. A right-click on a chest itself goes to handlePlayerInteractChest.
 * Setup stores the held item, amount and price and rewrites the sign to its finished header;
 * trading then moves items between chest and player and money through the Vault economy. Each
 * handler overwrites the shared shopInfo field with the row it looks up before reading it.
 */
package com.zalvanex.simplyshops.events;

import com.zalvanex.simplyshops.Main;
import com.zalvanex.simplyshops.api.SQLite;
import com.zalvanex.simplyshops.api.api;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.io.BufferedReader;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.lang.reflect.Type;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import net.milkbowl.vault.economy.EconomyResponse;

import org.bukkit.Bukkit;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.OfflinePlayer;
import org.bukkit.block.Block;
import org.bukkit.block.Chest;
import org.bukkit.block.DoubleChest;
import org.bukkit.block.Sign;
import org.bukkit.block.data.BlockData;
import org.bukkit.block.data.Directional;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.block.Action;
import org.bukkit.event.player.PlayerInteractEvent;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.InventoryHolder;
import org.bukkit.inventory.ItemStack;
import org.json.simple.JSONArray;
import org.json.simple.JSONObject;
import org.json.simple.parser.JSONParser;
import org.json.simple.parser.ParseException;

public class Click implements Listener {
	private final Main main;
	/**
	 * Last shop row read, used by index: 0 owner UUID, 5 shop type "buy" or "sell", 6 admin flag,
	 * 7 item as JSON, 8 amount, 9 price. Every handler reassigns it, so its value only means
	 * something within the call that set it.
	 */
	private List shopInfo;

	public Click(Main main) {
		this.main = main;
	}

	@EventHandler
	public void onClick(PlayerInteractEvent evt) {
		SQLite sql = new SQLite();
		// Headers come from config with & turned into the § color-code sign, so they compare equal
		// to the text as it shows on a sign.
		String sBuySign = main.getMainConfig().getString("setupBuySign").replaceAll("&", "§");
		String sSellSign = main.getMainConfig().getString("setupSellSign").replaceAll("&", "§");
		String fBuySign = main.getMainConfig().getString("finishedBuySign").replaceAll("&", "§");
		String fSellSign = main.getMainConfig().getString("finishedSellSign").replaceAll("&", "§");
		if(evt.getAction() == Action.RIGHT_CLICK_BLOCK && evt.getClickedBlock().getState() instanceof Sign){
			Sign sign = (Sign) evt.getClickedBlock().getState();
			Block block = evt.getClickedBlock();
			Block attached = null;
			BlockData data = block.getBlockData();
			// Only signs whose block data is Directional, such as wall signs, have a facing; the
			// attached block is the one behind the sign, opposite the way it faces. Any other sign
			// leaves attached null and is ignored.
			if (data instanceof Directional) {
			    Directional directional = (Directional) data;
			    attached = block.getRelative(directional.getFacing().getOppositeFace());
			}

			if(attached != null && attached.getType() == Material.CHEST){
				Location loc = attached.getLocation();
				// Shops are keyed by World.toString() plus the chest's block coordinates, and the
				// lookups in this listener use the same key.
				String world = loc.getWorld().toString();
				int x = loc.getBlockX();
				int y = loc.getBlockY();
				int z = loc.getBlockZ();
				if(sql.getShop(world, x, y, z)) {
					shopInfo = sql.getShopData(world, x, y, z);
					// For an admin shop (index 6 true), "@" is inserted after the first two
					// characters of both setup headers, so an admin shop's setup sign must carry
					// that marker to match; finished headers are unchanged.
					if((Boolean) shopInfo.get(6)) {
						sBuySign = new StringBuilder(sBuySign).insert(2, "@").toString();
						sSellSign = new StringBuilder(sSellSign).insert(2, "@").toString();
					}
				}
				// Setup headers are tested first, so a sign whose header equals both a setup and a
				// finished header is handled as setup.
				if(attached != null && sign.getLine(0).equals(sBuySign)
						|| attached != null && sign.getLine(0).equals(sSellSign)) {
					handleSetupShop(sign, attached, evt);
				} else if (attached != null && sign.getLine(0).equals(fBuySign)
						|| attached != null && sign.getLine(0).equals(fSellSign)) {
					handlePlayerInteractShop(sign, attached, evt);
				}
			}
		} else if(evt.getAction() == Action.RIGHT_CLICK_BLOCK && evt.getClickedBlock().getState() instanceof Chest){
			handlePlayerInteractChest(evt);
		}
	}

	/**
	 * Finishes a shop that is already registered at the chest. It records the held item, the
	 * amount and the price from sign line 4, whose form is "amount=price" with whitespace ignored,
	 * e.g. "16 = 5".
	 */
	private void handleSetupShop(Sign sign, Block attached, PlayerInteractEvent evt) {
		SQLite sql = new SQLite();
		api app = new api(main);
		Player p = evt.getPlayer();
		ItemStack playerItem = p.getInventory().getItemInMainHand();
		// The clone is what gets stored, so setting its amount later leaves the stack in the
		// player's hand unchanged.
		ItemStack item = playerItem.clone();
		if (item == null || item.getType() == Material.AIR) {
		    p.sendMessage(app.getLangString("mustHoldItem"));
		    return;
		}
		Location loc = attached.getLocation();
		String world = loc.getWorld().toString();
		String uid = p.getUniqueId().toString();
		int x = loc.getBlockX();
		int y = loc.getBlockY();
		int z = loc.getBlockZ();
		// Setup only completes a shop already registered at this chest; otherwise the player is
		// just shown the chest coordinates.
		if(sql.getShop(world, x, y, z)) {
		    shopInfo = sql.getShopData(world, x, y, z);
		    String ownerId = (String) shopInfo.get(0);
		    String shopType = (String) shopInfo.get(5);
			// Besides the owner, only a holder of the admin finish permission may finish the shop,
			// and the stored owner id is saved again as the owner.
			if (!ownerId.equalsIgnoreCase(uid) && !p.hasPermission(api.perp()+".simplyshops.admin.finish")) {
				p.sendMessage(app.getLangString("shopNotOwned"));
			    return;
			}
			String nums = sign.getLine(3).replaceAll("\\s+","");
			// The limit of 2 leaves any further "=" inside the price part, where it then fails the
			// number check.
			String[] amounts = nums.split("=", 2);

			if(amounts.length != 2){
				p.sendMessage(app.getLangString("shopIncorrectSetup"));
			    return;
			}
			// Determine if both values are numbers, send an error if they're not
			if(!main.isInteger(amounts[0])){
				p.sendMessage(app.getLangString("shopIncorrectSetup"));
			    return;
			}
			// The price must parse as a whole number, so "16=5" passes while "16=2.5" is rejected
			// here, even though it is later read as a double.
			try{
				Long.parseLong(amounts[1]);
			} catch (NumberFormatException ex){
				p.sendMessage(app.getLangString("shopIncorrectSetup"));
			    return;
			}
			int amount = Integer.parseInt(amounts[0]);
			double money = Double.parseDouble(amounts[1]);
			if(amount <= 0){
				p.sendMessage(app.getLangString("shopAtLeastOne"));
			    return;
			}
			// Range check on money - can't be negative
			if(money < 0){
				p.sendMessage(app.getLangString("shopNegativeMoney"));
			    return;
			}
			// Can't have a stack size greater than the max for the item
			int maxStackSize = item.getMaxStackSize();
			// A negative max stack size is taken as unknown, and then only a single item per trade
			// is allowed.
			if(maxStackSize > -1){
				if(maxStackSize < amount){
					p.sendMessage(app.getLangString("shopStackTooHigh"));
				    return;
				}
			} else {
				if(amount > 1){
					p.sendMessage(app.getLangString("shopUnknownStackSize"));
				    return;
				}
			}
			// The stored stack carries the trade amount, e.g. 16, which later trades use as the
			// count to move.
			item.setAmount(amount);
			sql.createShop(ownerId, world, x, y, z, amount, money, item);

			// The header is chosen from the shop type saved in the database, not from the header
			// the sign had.
			if(shopType.equalsIgnoreCase("buy")) {
				sign.setLine(0, main.getMainConfig().getString("finishedBuySign").replaceAll("&", "§"));
				sign.update();
			} else if (shopType.equalsIgnoreCase("sell")) {
			    sign.setLine(0, main.getMainConfig().getString("finishedSellSign").replaceAll("&", "§"));
			    sign.update();
			} else {
				p.sendMessage("shoptype not found");
			}
			// The fourth sign line is rewritten from the parsed values, e.g. amount 16 and price 5
			// show as "16 = $5.0" because the price is a double.
			sign.setLine(3, amount + " = $" + money);
			sign.update();
		} else { 
			p.sendMessage("Sign location: "+x+" "+y+" "+z);
		}
	}
	
	/**
	 * Runs one trade at a finished shop. The row is found by the chest's World.toString() key,
	 * while economy calls use the world name for per-world balances. The stored item JSON is
	 * turned back into an ItemStack carrying the trade amount, so removeItem and addItem move that
	 * many items. In a player shop the owner is refused at their own sign; an admin shop takes
	 * nothing from a chest on a buy and adds nothing to one on a sell.
	 */
	@SuppressWarnings("unchecked")
    private void handlePlayerInteractShop(Sign sign, Block attached, PlayerInteractEvent evt) {
		api app = new api(main);
		SQLite sql = new SQLite();
	    Player p = evt.getPlayer();
	    Location loc = attached.getLocation();
	    int x = loc.getBlockX();
	    int y = loc.getBlockY();
	    int z = loc.getBlockZ();
	    String world = loc.getWorld().getName();
	    String uid = p.getUniqueId().toString();
	    shopInfo = sql.getShopData(loc.getWorld().toString(), x, y, z);
	    // No row means the sign is not backed by a shop, so the click does nothing.
	    if (shopInfo.isEmpty()) {
	    	return;
	    }
	    String itemStr = (String) shopInfo.get(7);
	    Gson gson = new Gson();
	    Type itemMapType = new TypeToken<Map<String, Object>>() {
	    }.getType();
	    Map<String, Object> itemMap = gson.fromJson(itemStr, itemMapType);
	    ItemStack item = ItemStack.deserialize(itemMap);
	    String ownerId = (String) shopInfo.get(0);
	    String type = (String) shopInfo.get(5);
	    int amount = (int) shopInfo.get(8);
	    double money = (double) shopInfo.get(9);
	    boolean admin = (boolean) shopInfo.get(6);
	    Chest chest = (Chest) attached.getState();
		String itemName = getItemName(item);
	    if (type.equalsIgnoreCase("buy")) {
			if(!admin){
			    if (ownerId.equalsIgnoreCase(uid)) {
					p.sendMessage(app.getLangString("shopSelf"));
					return;
			    }
			    // Stock is counted in this chest block's own inventory, so for a double chest only
			    // this half counts.
			    if (chest.getBlockInventory().containsAtLeast(item, amount)) {
			    	EconomyResponse response;
			    	if(main.getMainConfig().getBoolean("enable-balance-per-world")) {
						response = Main.getEconomy().withdrawPlayer(p, world, money);
					} else {
						response = Main.getEconomy().withdrawPlayer(p, money);
					}
			    	// The buyer is charged first; the items leave the chest and the owner is paid
			    	// only once the whole stack fits in the buyer's inventory.
			    	if(response.transactionSuccess()) {
						Map<Integer, ItemStack> notAdded = p.getInventory().addItem(item.clone());
						if (notAdded.isEmpty()) {
							OfflinePlayer shopOwner = Bukkit.getOfflinePlayer(UUID.fromString(ownerId));
							chest.getBlockInventory().removeItem(item);
							if(main.getMainConfig().getBoolean("enable-balance-per-world")) {
								Main.getEconomy().depositPlayer(shopOwner, world, money);
							} else {
								Main.getEconomy().depositPlayer(shopOwner, money);
							}
							p.sendMessage(app.getLangString("shopSuccessBuy")
									.replaceAll("%amount%", Integer.toString(amount))
									.replaceAll("%item%", itemName)
									.replace("%price%", Main.getEconomy().currencyNamePlural() + money));
						} else {
							// The items did not all fit, so the part that did is taken back and the
							// withdrawn price is returned to the buyer.
							takeBackAdded(p.getInventory(), item, notAdded.get(0));
							if(main.getMainConfig().getBoolean("enable-balance-per-world")) {
								Main.getEconomy().depositPlayer(p, world, money);
							} else {
								Main.getEconomy().depositPlayer(p, money);
							}
							p.sendMessage(app.getLangString("invFull"));
						}
					}else {
						p.sendMessage(app.getLangString("playerNoMoney"));
					}
			    } else {
					p.sendMessage(app.getLangString("shopNoItem"));
			    }
		    } else {
				// Admin buy: charges the buyer and hands out the item without checking or touching
				// any chest.
				EconomyResponse response;
				if(main.getMainConfig().getBoolean("enable-balance-per-world")) {
					response = Main.getEconomy().withdrawPlayer(p, world, money);
				} else {
					response = Main.getEconomy().withdrawPlayer(p, money);
				}
				if(response.transactionSuccess()) {
					Map<Integer, ItemStack> notAdded = p.getInventory().addItem(item.clone());
					if (notAdded.isEmpty()) {
						p.sendMessage(app.getLangString("shopSuccessBuy")
								.replaceAll("%amount%", Integer.toString(amount))
								.replaceAll("%item%", itemName)
								.replace("%price%", Main.getEconomy().currencyNamePlural() + money));
					} else {
						takeBackAdded(p.getInventory(), item, notAdded.get(0));
						if(main.getMainConfig().getBoolean("enable-balance-per-world")) {
							Main.getEconomy().depositPlayer(p, world, money);
						} else {
							Main.getEconomy().depositPlayer(p, money);
						}
						p.sendMessage(app.getLangString("invFull"));
					}
				}else {
					p.sendMessage(app.getLangString("playerNoMoney"));
				}
		    }
		} else if(type.equalsIgnoreCase("sell")) {
		    if (!admin) {
			    if (ownerId.equalsIgnoreCase(uid)) {
					p.sendMessage(app.getLangString("shopSelf"));
					return;
			    }
			    // In a sell, the owner pays and the chest receives the item. If the chest cannot
			    // hold it all, the part it took is taken out again and the owner's money is
			    // returned.
			    if (p.getInventory().containsAtLeast(item, amount)) {
					OfflinePlayer shopOwner = Bukkit.getOfflinePlayer(UUID.fromString(ownerId));
					EconomyResponse response;
					if(main.getMainConfig().getBoolean("enable-balance-per-world")) {
						response = Main.getEconomy().withdrawPlayer(shopOwner, world, money);
					} else {
						response = Main.getEconomy().withdrawPlayer(shopOwner, money);
					}
					// If the owner cannot pay, neither inventory changes.
					if(response.transactionSuccess()) {
						Map<Integer, ItemStack> notAdded = chest.getBlockInventory().addItem(item.clone());
						if (notAdded.isEmpty()) {
							p.getInventory().removeItem(item);
							if(main.getMainConfig().getBoolean("enable-balance-per-world")) {
								Main.getEconomy().depositPlayer(p, world, money);
							} else {
								Main.getEconomy().depositPlayer(p, money);
							}
							p.sendMessage(app.getLangString("shopSuccessSell")
									.replaceAll("%amount%", Integer.toString(amount))
									.replaceAll("%item%", itemName)
									.replace("%price%", Main.getEconomy().currencyNamePlural() + money));
						} else {
							takeBackAdded(chest.getBlockInventory(), item, notAdded.get(0));
							if(main.getMainConfig().getBoolean("enable-balance-per-world")) {
								Main.getEconomy().depositPlayer(shopOwner, world, money);
							} else {
								Main.getEconomy().depositPlayer(shopOwner, money);
							}
							p.sendMessage(app.getLangString("shopFull"));
						}
				    } else {
						p.sendMessage(app.getLangString("ownerNoMoney"));
				    }
				} else {
				    p.sendMessage(app.getLangString("playerNoItem"));
				}
		    } else {
				// Admin sell: the items are removed from the player and the player is paid, with
				// nothing stored anywhere.
				if (p.getInventory().containsAtLeast(item, amount)) {
					p.getInventory().removeItem(item);
					if(main.getMainConfig().getBoolean("enable-balance-per-world")) {
						Main.getEconomy().depositPlayer(p, world, money);
					} else {
						Main.getEconomy().depositPlayer(p, money);
					}
					p.sendMessage(app.getLangString("shopSuccessSell")
							.replaceAll("%amount%", Integer.toString(amount))
							.replaceAll("%item%", itemName)
							.replace("%price%", Main.getEconomy().currencyNamePlural() + money));
				} else {
				    p.sendMessage(app.getLangString("playerNoItem"));
				}
		    }
		}
    }
	
	/**
	 * Cancels a right-click that would open a registered shop chest for a player who is neither
	 * its owner nor a holder of the admin view permission. For a double chest the right half's
	 * coordinates are looked up first, then the left's, so a shop registered at either half is
	 * found.
	 */
	@SuppressWarnings("unused")
    private void handlePlayerInteractChest(PlayerInteractEvent evt) {
		api app = new api(main);
		SQLite sql = new SQLite();
    	Player p = evt.getPlayer();
	    Chest chest = (Chest) evt.getClickedBlock().getState();
	    int leftX, rightX;
	    int leftY, rightY;
	    int leftZ, rightZ;
	    InventoryHolder holder = chest.getInventory().getHolder();
	    String world;
	    if (holder instanceof DoubleChest) {
	    	DoubleChest doubleChest = (DoubleChest) holder;
	        Chest leftChest = (Chest) doubleChest.getLeftSide();
	        Chest rightChest = (Chest) doubleChest.getRightSide();

	        Location leftLoc = leftChest.getLocation();
	        Location rightLoc = rightChest.getLocation();

	        leftX = leftLoc.getBlockX();
	        rightX = rightLoc.getBlockX();
	        leftY = leftLoc.getBlockY();
	        rightY = rightLoc.getBlockY();
	        leftZ = leftLoc.getBlockZ();
	        rightZ = rightLoc.getBlockZ();
	        world = leftLoc.getWorld().toString();
	    } else {
	    	Location loc = chest.getLocation();

	        leftX = loc.getBlockX();
	        leftY = loc.getBlockY();
	        leftZ = loc.getBlockZ();
	        // Zero right-side coordinates mark a single chest for the lookup below.
	        rightX = 0;
	        rightY = 0;
	        rightZ = 0;
	        world = loc.getWorld().toString();
	    }

	    String uid = p.getUniqueId().toString();

	    if (rightX == 0 && rightY == 0 && rightZ == 0) {
	        shopInfo = sql.getShopData(world, leftX, leftY, leftZ);
	    } else {
	        shopInfo = sql.getShopData(world, rightX, rightY, rightZ);
	        
	        if(shopInfo.isEmpty()) {
	        	shopInfo = sql.getShopData(world, leftX, leftY, leftZ);
	        }
	    }
	    if(!shopInfo.isEmpty()) {
		    String ownerId = (String) shopInfo.get(0);
		    if (!ownerId.equalsIgnoreCase(uid)) {
		    	if(!p.hasPermission(api.perp()+".simplyshops.admin.view")) {
				    evt.setCancelled(true);
				    p.sendMessage(app.getLangString("shopNotOwned"));
		    	}
		    }
	    }
    }
	
	/**
	 * Takes back out of the inventory the part of the item that addItem did fit, where notAdded is
	 * the rest that addItem returned.
	 */
	private void takeBackAdded(Inventory inventory, ItemStack item, ItemStack notAdded) {
		ItemStack added = item.clone();
		// E.g. a 16-item trade where 6 did not fit removes 16 - 6 = 10. Callers pass
		// notAdded.get(0) because they add a single stack, whose leftover addItem keys as 0.
		added.setAmount(item.getAmount() - notAdded.getAmount());
		inventory.removeItem(added);
	}

	/**
	 * Builds a display name: the serialized "type" value, lowercased, is used as the key into the
	 * bundled /itemNames.json array. Each object in the array is read in turn and the value from
	 * the last one is returned; IO and parse errors are printed and give "unknown".
	 */
	@SuppressWarnings("unchecked")
	private String getItemName(ItemStack itemStack) {
		Map<String, Object> itemObj = itemStack.serialize();
		Set<Map.Entry<String, Object>> item = itemObj.entrySet();
		String type = "";
		String itemType = "";
		// Only the entry whose key is "type", in any letter case, sets the lookup key.
		for (Map.Entry<String, Object> me : item) {
			type = me.getKey();
			Object obj = me.getValue();
			if(type.equalsIgnoreCase("type")) {
				itemType = obj.toString().toLowerCase();
			}
		}
		JSONParser jsonParser = new JSONParser();
		try (InputStream in = getClass().getResourceAsStream("/itemNames.json");
	            BufferedReader reader = new BufferedReader(new InputStreamReader(in))) {
	         Object obj = jsonParser.parse(reader);
	         JSONArray itemList = (JSONArray)obj;
	         String itemName = "";
	         for (Object o : itemList) {
	        	 JSONObject items = (JSONObject)o;
	        	 itemName = (String)items.get(itemType);
	         }
	         return itemName;
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} catch (ParseException e) {
			e.printStackTrace();
		}
		return "unknown";
	}
}
