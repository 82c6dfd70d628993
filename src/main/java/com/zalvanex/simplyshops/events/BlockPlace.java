/*
 * Stops players from placing a chest beside a shop chest they do not own. When a chest is placed,
 * its four horizontal neighbours are looked up in SQLite, and the first stored shop found decides
 * the outcome. The owner or a holder of the admin extend permission may place it; anyone else has
 * the event cancelled and gets the shopNotOwned message.
 */
package com.zalvanex.simplyshops.events;

import com.zalvanex.simplyshops.Main;
import com.zalvanex.simplyshops.api.SQLite;
import com.zalvanex.simplyshops.api.api;

import java.util.List;

import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.block.Chest;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.block.BlockPlaceEvent;

public class BlockPlace implements Listener {
    private final Main main;

    public BlockPlace(Main main){
        this.main = main;
    }

    private List shopInfo;

    /**
     * Listen to the BlockPlaceEvent, and check if the placer is
     * owner of the adjecent chest or not.
     *
     * @param evt BlockPlaceEvent.
     */
    @EventHandler
    public void onBlockPlace(BlockPlaceEvent evt){
        api app = new api(main);
        SQLite sql = new SQLite();
        Player p = evt.getPlayer();

        if(evt.getBlock().getType() == Material.CHEST){
            Chest chest = (Chest)evt.getBlock().getState();
            Location loc = chest.getLocation();
            String world = loc.getWorld().toString();
            String uid = p.getUniqueId().toString();
            int x = loc.getBlockX();
            int y = loc.getBlockY();
            int z = loc.getBlockZ();

            // Neighbours are tried in the fixed order z-1, z+1, x-1, x+1. Only the first match is
            // checked, so a further adjacent shop is not examined.
            shopInfo = sql.getShopData(world, x, y, z-1);

            if(shopInfo.isEmpty()){
                shopInfo = sql.getShopData(world, x, y, z+1);
            }
            if(shopInfo.isEmpty()){
                shopInfo = sql.getShopData(world, x-1, y, z);
            }
            if(shopInfo.isEmpty()){
                shopInfo = sql.getShopData(world, x+1, y, z);
            }

            if(!shopInfo.isEmpty()){
                String usr = (String)shopInfo.get(0);

                // This reads as (owner present and matching) or permission, so a row with a null
                // owner lets only permission holders place the chest.
                if(usr != null && usr.equalsIgnoreCase(uid) || p.hasPermission(api.perp()+".simplyshops.admin.extend")){
                    return;
                }else{
                    evt.setCancelled(true);
                    p.sendMessage(app.getLangString("shopNotOwned"));
                }
            }
        }

    }
}
