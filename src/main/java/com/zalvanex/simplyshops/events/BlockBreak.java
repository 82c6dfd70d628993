/*
 * Guards shop chests and their signs against being broken by anyone but the shop owner. Each break
 * of a chest goes to the chest handler and each sign goes to the sign handler. Both work out the
 * chest location, look up a shop row with SQLite.getShopData and compare the row's first element
 * with the breaker's UUID. A mismatch without the admin destroy permission cancels the event and
 * sends the shopNotOwned message; otherwise the row is deleted along with the block.
 */
package com.zalvanex.simplyshops.events;

import com.zalvanex.simplyshops.Main;
import com.zalvanex.simplyshops.api.SQLite;
import com.zalvanex.simplyshops.api.api;

import java.util.List;

import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.block.Block;
import org.bukkit.block.BlockFace;
import org.bukkit.block.Chest;
import org.bukkit.block.DoubleChest;
import org.bukkit.block.Sign;
import org.bukkit.block.data.BlockData;
import org.bukkit.block.data.Directional;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.block.BlockBreakEvent;
import org.bukkit.inventory.InventoryHolder;

public class BlockBreak implements Listener {
    private final Main main;

    public BlockBreak(Main main){
        this.main = main;
    }

    /**
     * Result of the latest shop lookup, reassigned by each handler before it is read. As read
     * here, index 0 holds the owner UUID string and indexes 2 to 4 hold the stored block
     * coordinates.
     */
    private List shopInfo;

    /**
     * Listen to the BlockBreakEvent.
     * Also different handlers, depending on chest/sign destruction.
     *
     * @param evt BlockBreakEvent.
     */
    @EventHandler
    public void onBlockBreak(BlockBreakEvent evt){
        // Only the plain chest material counts here, while any sign state, wall or standing, goes
        // to the sign handler.
        if(evt.getBlock().getType() == Material.CHEST){
            handleChestBreak(evt);
        }else if(evt.getBlock().getState() instanceof Sign){
            handleSignBreak(evt);
        }
    }

    /**
     * Handler for chest destruction.
     *
     * @param evt BlockBreakEvent.
     */
    private void handleChestBreak(BlockBreakEvent evt){
        api app = new api(main);
        SQLite sql = new SQLite();

        Player p = evt.getPlayer();
        Chest chest = (Chest)evt.getBlock().getState();
        InventoryHolder holder = chest.getInventory().getHolder();
        Location loc;
        int locx, locy, locz, rx, ry, rz;
        String lworld, uid;

        /*
         * Handle if the chest is a chest or doublechest.
         */
        if(holder instanceof DoubleChest){
            DoubleChest doubleChest = (DoubleChest)holder;
            Chest lChest = (Chest)doubleChest.getLeftSide();
            Chest rChest = (Chest)doubleChest.getRightSide();

            Location lLoc = lChest.getLocation();
            Location rLoc = rChest.getLocation();

            locx = lLoc.getBlockX();
            locy = lLoc.getBlockY();
            locz = lLoc.getBlockZ();
            rx = rLoc.getBlockX();
            ry = rLoc.getBlockY();
            rz = rLoc.getBlockZ();
            lworld = lLoc.getWorld().toString();
        }else{
            loc = chest.getLocation();
            locx = loc.getBlockX();
            locy = loc.getBlockY();
            locz = loc.getBlockZ();
            rx = 0;
            ry = 0;
            rz = 0;
            lworld = loc.getWorld().toString();
        }

        uid = p.getUniqueId().toString();

        /*
         * Check if the breaker is owner of the shop, and if not cancelling the event.
         */
        if(!(rx == 0 && ry == 0 && rz == 0)){
            shopInfo = sql.getShopData(lworld, rx, ry, rz);

            if(shopInfo.isEmpty()){
                shopInfo = sql.getShopData(lworld, locx, locy, locz);
            }
        }else{
            shopInfo = sql.getShopData(lworld, locx, locy, locz);
        }

        if(!shopInfo.isEmpty()){
            String usr = (String)shopInfo.get(0);
            // The stored coordinates replace the computed ones, so deleteShop removes the row
            // actually found, whichever half was broken.
            locx = (int)shopInfo.get(2);
            locy = (int)shopInfo.get(3);
            locz = (int)shopInfo.get(4);

            // The owner match ignores case, and the admin destroy permission lets any player
            // remove another player's shop.
            if(!usr.equalsIgnoreCase(uid) && !p.hasPermission(api.perp()+".simplyshops.admin.destroy")){
                evt.setCancelled(true);
                p.sendMessage(app.getLangString("shopNotOwned"));
                return;
            }else{
                sql.deleteShop(lworld, locx, locy, locz);
            }
        }

    }

    /**
     * Handler for sign destruction.
     *
     * @param evt BlockBreakEvent.
     */
    private void handleSignBreak(BlockBreakEvent evt){
        api app = new api(main);
        SQLite sql = new SQLite();

        Player p = evt.getPlayer();
        Sign sign = (Sign)evt.getBlock().getState();
        // The config keys must be set, since a null string would fail at replaceAll.
        String buys = main.getMainConfig().getString("setupBuySign").replaceAll("&", "§");
        String sells = main.getMainConfig().getString("setupSellSign").replaceAll("&", "§");
        // The @ variants insert @ at index 2, just after a two-character colour code, so &aBuy
        // becomes §a@Buy. A header shorter than two characters makes insert throw.
        String abuys = new StringBuilder(buys).insert(2, "@").toString();
        String asells = new StringBuilder(sells).insert(2, "@").toString();
        String bs = main.getMainConfig().getString("finishedBuySign").replaceAll("&", "§");
        String ss = main.getMainConfig().getString("finishedSellSign").replaceAll("&", "§");

        /*
         * Check if the sign is a part of a shop.
         */
        if(sign.getLine(0).equalsIgnoreCase(buys) || sign.getLine(0).equalsIgnoreCase(sells) || sign.getLine(0).equalsIgnoreCase(abuys) || sign.getLine(0).equalsIgnoreCase(asells) || sign.getLine(0).equalsIgnoreCase(bs) || sign.getLine(0).equalsIgnoreCase(ss)){
            BlockData data = evt.getBlock().getBlockData();
            Block attached = null;

            // A wall sign faces away from its wall, so the opposite face is the block it hangs on.
            // Standing signs have no Directional data and leave attached null, so breaking them
            // skips the lookup.
            if(data instanceof Directional){
                Directional directional = (Directional)data;
                BlockFace face = directional.getFacing();

                attached = evt.getBlock().getRelative(face.getOppositeFace());
            }

            /*
             * Check if the breaker is owner of the shop, and if not cancelling the event.
             */
            if(attached != null && attached.getType() == Material.CHEST){
                Location loc = attached.getLocation();
                String world = loc.getWorld().toString();
                String uid = p.getUniqueId().toString();
                int x = loc.getBlockX();
                int y = loc.getBlockY();
                int z = loc.getBlockZ();

                // Only the block directly behind the sign is queried, so the sign protects the
                // shop only when that block holds the stored row.
                shopInfo = sql.getShopData(world, x, y, z);
                if(!shopInfo.isEmpty()){
                    String usr = (String)shopInfo.get(0);

                    if(!usr.equalsIgnoreCase(uid) && !p.hasPermission(api.perp()+".simplyshops.admin.destroy")){
                        evt.setCancelled(true);
                        p.sendMessage(app.getLangString("shopNotOwned"));
                    }else{
                        sql.deleteShop(world, x, y, z);
                    }
                }
            }
        }
    }

}
