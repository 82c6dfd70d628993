/*
 * Guards the contents of shop chests: on any click in a chest or double-chest inventory it looks
 * up the shop row by World.toString() and block coordinates, trying the right half of a double
 * chest before the left. A player who is neither the stored owner nor a holder of the admin access
 * permission has the click cancelled and is told the shop can only be viewed. Together with the
 * chest interact check, this lets admin viewers open a shop chest but not move items in it without
 * the access permission.
 */
package com.zalvanex.simplyshops.events;

import com.zalvanex.simplyshops.Main;
import com.zalvanex.simplyshops.api.SQLite;
import com.zalvanex.simplyshops.api.api;

import java.util.List;

import org.bukkit.Location;
import org.bukkit.block.Chest;
import org.bukkit.block.DoubleChest;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.inventory.InventoryClickEvent;
import org.bukkit.inventory.InventoryHolder;

public class InventoryClick implements Listener {
	private final Main main;
	private List shopInfo;

	public InventoryClick(Main main) {
		this.main = main;
	}

	@EventHandler
	public void onInventoryClick(InventoryClickEvent evt) {
		api app = new api(main);
		SQLite sql = new SQLite();
		if(evt.getInventory().getHolder() instanceof Chest || evt.getInventory().getHolder() instanceof DoubleChest) {
			// The cast requires the clicker to be a Player.
			Player p = (Player) evt.getWhoClicked();
			InventoryHolder holder = evt.getInventory().getHolder();
		    int leftX, rightX;
		    int leftY, rightY;
		    int leftZ, rightZ;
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
		    	// A single chest uses the inventory's own location, and zero right-side
		    	// coordinates then mark that there is no second half.
		    	Location loc = evt.getInventory().getLocation();

		        leftX = loc.getBlockX();
		        leftY = loc.getBlockY();
		        leftZ = loc.getBlockZ();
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
			    	if(!p.hasPermission(api.perp()+".simplyshops.admin.access")) {
					    evt.setCancelled(true);
					    p.sendMessage(app.getLangString("shopOnlyView"));
			    	}
			    }
		    }
		}
	}
}
