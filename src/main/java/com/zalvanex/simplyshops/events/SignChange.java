/*
 * Turns a freshly written sign into a buy or sell shop when its first line matches a configured
 * keyword. signChange matches the first line against the buySign and sellSign config values, or
 * those values prefixed with "@" for admin shops, and checks the matching permission. The handler
 * then validates the fourth line with requiredData and checks for a chest with chestAttached,
 * which also records the shop through SQLite. Only after both checks pass is the first line
 * rewritten to the configured setup text; every outcome sends the player a language message.
 */
package com.zalvanex.simplyshops.events;

import com.zalvanex.simplyshops.Main;
import com.zalvanex.simplyshops.api.SQLite;
import com.zalvanex.simplyshops.api.api;

import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.block.Block;
import org.bukkit.block.data.BlockData;
import org.bukkit.block.data.Directional;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.block.SignChangeEvent;

public class SignChange implements Listener {
    
    /**
     * Plugin instance that supplies the config and the integer check used in requiredData.
     */
    private final Main main;
        
    public SignChange(Main main) {
        this.main = main;
    }
    
    @EventHandler
    public void signChange (SignChangeEvent evt) {
        
        Player p = evt.getPlayer();
        String[] signLines = evt.getLines();
        String buySign = main.getMainConfig().getString("buySign");
        String sellSign = main.getMainConfig().getString("sellSign");
        
        // Plain keywords are tested before the "@" forms and matching ignores case, so with
        // buySign "[Buy]" the text "[buy]" opens a normal shop and "@[buy]" an admin one. A player
        // without the permission gets no message and the sign keeps its typed text.
        if (signLines[0].equalsIgnoreCase(buySign)) {
            if (p.hasPermission(api.perp() + ".simplyshops.create.buy")) {
                handleBuyShop(false, signLines, evt);
            }
        }
        else if (signLines[0].equalsIgnoreCase(sellSign)) {
            if (p.hasPermission(api.perp() + ".simplyshops.create.sell")) {
                handleSellShop(false, signLines, evt);
            }
        }
        else if (signLines[0].equalsIgnoreCase("@" + buySign)) {
            if (p.hasPermission(api.perp() + ".simplyshops.create.buy.admin")) {
                handleBuyShop(true, signLines, evt);
            }
        }
        else if (signLines[0].equalsIgnoreCase("@" + sellSign)) {
            if (p.hasPermission(api.perp() + ".simplyshops.create.sell.admin")) {
                 handleSellShop(true, signLines, evt);
            }
        }
    }
    
    private void handleBuyShop(boolean admin, String[] signLines, SignChangeEvent evt){
        
        Player p = evt.getPlayer();
        api app = new api(main);
        
        if (requiredData(signLines, evt)) {
            // The database row is written inside this check, before the sign text is replaced.
            if (chestAttached(admin, "buy", evt)) {
                String line = main.getMainConfig().getString("setupBuySign").replaceAll("&", "§");
                // Inserting at index 2 places "@" after a leading colour code: "&aBuy" becomes
                // "§aBuy" and then "§a@Buy". The configured text must be at least two characters
                // long.
                if (admin) {line = new StringBuilder(line).insert(2, "@").toString();}
                evt.setLine(0, line);
                p.sendMessage(app.getLangString("shopSetupItem"));
            }
            else {
                p.sendMessage(app.getLangString("noChestAttached"));
            }
        }
        else {
            p.sendMessage(app.getLangString("shopIncorrectSetup"));
        }
    }
    
    private void handleSellShop(boolean admin, String[] signLines, SignChangeEvent evt){
        
        Player p = evt.getPlayer();
        api app = new api(main);
        
        if (requiredData(signLines, evt)) {
            if (chestAttached(admin, "sell", evt)) {
                String line = main.getMainConfig().getString("setupSellSign").replaceAll("&", "§");
                if (admin) {line = new StringBuilder(line).insert(2, "@").toString();}
                evt.setLine(0, line);
                p.sendMessage(app.getLangString("shopSetupItem"));
            }
            else {
                p.sendMessage(app.getLangString("noChestAttached"));
            }
        }
        else {
            p.sendMessage(app.getLangString("shopIncorrectSetup"));
        }
    }
    
    // The fourth sign line must read "<integer>=<long>", whitespace ignored.
    private boolean requiredData(String[] signLines, SignChangeEvent evt) {
        
        // "5 = 100" becomes "5=100" and passes. "5=" splits into "5" and an empty string, which
        // fails parseLong. "5" alone gives one part, and "5=1=2" leaves "1=2" to parse, so both
        // are rejected.
        String nums = signLines[3].replaceAll("\\s+", "");
        String[] amounts = nums.split("=", 2);
        
        if (amounts.length == 2) {
            if (main.isInteger(amounts[0])) {
                try {
                    Long.parseLong(amounts[1]);
                    return true;
                } catch(NumberFormatException ex){
                    return false;
                }
           }
           else {
               return false;
           }
        }
        else {
            return false;
        }
    }
    
    // Registers the shop when the sign is attached to a chest.
    private boolean chestAttached(boolean admin, String shopType, SignChangeEvent evt) {

        SQLite sql = new SQLite();

        Player p = evt.getPlayer();
        BlockData data = evt.getBlock().getBlockData();
        Block attached = null;

        if (data instanceof Directional) {
            Directional directional = (Directional) data;
            // A wall sign faces away from its wall, so the opposite face is the block it hangs on.
            // Standing signs are not Directional, so attached stays null and the check fails.
            attached = evt.getBlock().getRelative(directional.getFacing().getOppositeFace());
        }

        if (attached != null && attached.getType() == Material.CHEST) {

            Location loc = attached.getLocation();
            // The world is stored as its toString text rather than its name, so anything reading
            // the row must build the key the same way.
            String world = loc.getWorld().toString();
            String uid = p.getUniqueId().toString();
            int x = loc.getBlockX();
            int y = loc.getBlockY(); 
            int z = loc.getBlockZ();
                    
            // The shop is keyed by the chest's coordinates and the creator's UUID, not by the
            // sign's position.
            sql.setupShop(uid, world, x, y, z, shopType, admin);
            return true;
        }
        else {
            return false;
        }
    }
}
