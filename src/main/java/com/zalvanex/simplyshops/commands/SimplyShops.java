/*
 * Handles the /ss command by branching on its first argument: info, help, resetbalance, balance,
 * or else a player name followed by "balance add|sub|reset". Each branch builds its own api helper
 * for localized messages and for the permission prefix from api.perp(). Balance reads, deposits
 * and withdrawals go through the economy returned by Main.getEconomy(), while resets write
 * straight to the store through a fresh SQLite instance. Target players are resolved from the UUID
 * that SQLite stores for their name, falling back to a Bukkit name lookup when none is stored.
 * Every path returns true, so Bukkit never prints the command's usage text.
 */
package com.zalvanex.simplyshops.commands;

import com.zalvanex.simplyshops.Main;
import com.zalvanex.simplyshops.api.SQLite;
import com.zalvanex.simplyshops.api.api;

import java.util.UUID;
import java.util.logging.Logger;

import net.milkbowl.vault.economy.EconomyResponse;

import org.bukkit.Bukkit;
import org.bukkit.OfflinePlayer;
import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;

/**
 * Holds only the plugin instance; api and SQLite helpers are created per invocation, so no state
 * is kept between calls apart from what Main and the database hold.
 */
public class SimplyShops implements CommandExecutor {
    
    /**
     * Supplies getMainConfig() for the enable-economy, enable-balance-per-world and startMoney
     * settings, and is passed to every api helper.
     */
    private final Main main;
    /**
     * Used only for console senders in the info and help branches and for the console economy
     * notice; player senders get chat messages instead.
     */
    private final static Logger log = Logger.getLogger("Minecraft");

    public SimplyShops(Main main){
        this.main = main;
    }
    
    /**
     * Checks the branches in order, so a first argument that matches a keyword never reaches the
     * player-name branch. For example, "/ss help balance add 5" prints help and does not pay a
     * player named help.
     */
    @Override
    public boolean onCommand(CommandSender sender, Command cmd, String label, String[] args) {
        // The replacement text "/ss help" holds no $ or backslash, so replaceAll inserts it
        // literally.
        if(args.length == 0){
            sender.sendMessage(new api(main).getLangString("incorrectSyntax").replaceAll("%syntax%", "/ss help"));
            return true;
        }
        // Console senders get the info lines with no permission check, while players need the
        // prefix node plus ".simplyshops".
        if(args[0].equalsIgnoreCase("info")){
            if(!(sender instanceof Player)){
                log.info("[SimplyShops] -INFO- Made by ShopDev");
                log.info("[SimplyShops] -INFO- Website: URL");
                return true;
            }
            Player p = (Player) sender;
            api app = new api(main);
            if(!p.hasPermission(api.perp() + ".simplyshops")){
                p.sendMessage(app.getLangString("noPermission"));
                return true;
            }
            p.sendMessage("[SimplyShops] -INFO- Made by ShopDev");
            p.sendMessage("[SimplyShops] -INFO- Website: URL");
            return true;
        }else if(args[0].equalsIgnoreCase("help")){
            // The console gets every help line unfiltered; for players, each line below is gated
            // by the same node that guards the matching command.
            if(!(sender instanceof Player)){
                log.info("[SimplyShops] /ss help - Displays a list of all commands and their descriptions.");
                log.info("[SimplyShops] /ss info - Displays information about SimplyShops.");
                log.info("[SimplyShops] /ss balance [player] [world] - Shows the player's current balance. If no world given, shows server wide balance.");
                log.info("[SimplyShops] /ss <player> balance add <amount> [world] - Gives money to a player.");
                log.info("[SimplyShops] /ss <player> balance sub <amount> [world] - Removes money from a player.");
                log.info("[SimplyShops] /ss <player> balance reset [world] - Resets player balance to 0 or starting balance if set.");
                log.info("[SimplyShops] /ss resetbalance [world] - Resets all player balances to 0 or starting balance if set. If no world given, resets server wide balance.");
            }else{
                Player p = (Player) sender;
                api app = new api(main);
                // Without the help node a player sees nothing, not even the first line.
                if(!p.hasPermission(api.perp() + ".simplyshops.help")){
                    p.sendMessage(app.getLangString("noPermission"));
                    return true;
                }
                p.sendMessage("[SimplyShops] /ss help - Displays a list of all commands and their descriptions if you have access to them.");
                if(p.hasPermission(api.perp() + ".simplyshops")){
                    p.sendMessage("[SimplyShops] /ss info - Displays information about SimplyShops.");
                }
                if(p.hasPermission(api.perp() + ".simplyshops.balance.show")){
                    p.sendMessage("[SimplyShops] /ss balance [player] [world] - Shows the player's current balance. If no world given, shows server wide balance.");
                }
                if(p.hasPermission(api.perp() + ".simplyshops.balance.add")){
                    p.sendMessage("[SimplyShops] /ss <player> balance add <amount> [world] - Gives money to a player. If no world given, gives server wide balance.");
                }
                if(p.hasPermission(api.perp() + ".simplyshops.balance.sub")){
                    p.sendMessage("[SimplyShops] /ss <player> balance sub <amount> [world] - Removes money from a player. If no world given, takes server wide balance.");
                }
                if(p.hasPermission(api.perp() + ".simplyshops.balance.reset")){
                    p.sendMessage("[SimplyShops] /ss <player> balance reset [world] - Resets player balance to 0 or starting balance if set. If no world given, resets server wide balance.");
                }
                // The resetbalance line uses the ".balance.reset.world" node, which is the node
                // the resetbalance branch checks.
                if(p.hasPermission(api.perp() + ".simplyshops.balance.reset.world")){
                    p.sendMessage("[SimplyShops] /ss resetbalance [world] - Resets all player balances to 0 or starting balance if set. If no world given, resets server wide balance.");
                }
            }
            return true;
        }else if(args[0].equalsIgnoreCase("resetbalance")){
            // Console senders never reach a reset. When the economy is off they only get the
            // econNotEnabled notice logged, and otherwise the command returns with no output.
            if(!(sender instanceof Player)){
                if(!main.getMainConfig().getBoolean("enable-economy")){
                    api app = new api(main);
                    log.info(app.getLangString("econNotEnabled"));
                }
                return true;
            }else{
                Player p = (Player) sender;
                api app = new api(main);
                // The permission is checked before the economy flag, so an unauthorised player
                // sees noPermission even when the economy is off.
                if (!p.hasPermission(api.perp() + ".simplyshops.balance.reset.world")) {
                    p.sendMessage(app.getLangString("noPermission"));
                    return true;
                }
                if (!main.getMainConfig().getBoolean("enable-economy")) {
                    p.sendMessage(app.getLangString("econNotEnabled"));
                    return true;
                }
                // startMoney is the value every reset writes, whether global or per-world.
                final SQLite sql = new SQLite();
                final double money = main.getMainConfig().getDouble("startMoney");
                // Only exactly two arguments select a world. "/ss resetbalance" and "/ss
                // resetbalance world_nether extra" (three arguments) both take the global reset
                // below.
                if (args.length == 2) {
                    final String world = args[1];
                    // The world must be known to Bukkit by name before anything is written.
                    if (Bukkit.getWorld(world) == null) {
                        p.sendMessage(app.getLangString("worldDoesNotExist"));
                        return true;
                    }
                    sql.resetPlayerBalance(money, world);
                    p.sendMessage(app.getLangString("balanceWorldReset").replaceAll("%world%", world));
                } else {
                    sql.resetPlayerBalance(money);
                    p.sendMessage(app.getLangString("balanceGlobalReset"));
                }
            }
        }else if(args[0].equalsIgnoreCase("balance")){
            // The SQLite instance is created before the sender check, and console senders then
            // return with no message.
            final SQLite sql = new SQLite();
            if(!(sender instanceof Player)){
                return true;
            }
            Player p = (Player) sender;
            api app = new api(main);
            if(!p.hasPermission(api.perp() + ".simplyshops.balance.show")){
                p.sendMessage(app.getLangString("noPermission"));
                return true;
            }
            // Each argument-count branch overwrites this value. With four or more arguments no
            // branch matches and no balance is sent.
            double money = 0.0;
            if(args.length == 1){
                // Your own balance follows the world you are standing in when per-world balances
                // are on.
                if(main.getMainConfig().getBoolean("enable-balance-per-world")){
                    final String world = p.getLocation().getWorld().getName();
                    money = Main.getEconomy().getBalance(p, world);
                    // Double.toString formats the amount, so a balance of 1500 shows as "1500.0".
                    p.sendMessage(app.getLangString("playerWorldBalance").replaceAll("%player%", p.getName())
                            .replaceAll("%world%", world).replaceAll("%amount%", Double.toString(money)));
                }else{
                    money = Main.getEconomy().getBalance(p);
                    p.sendMessage(app.getLangString("playerGlobalBalance").replaceAll("%player%", p.getName())
                            .replaceAll("%amount%", Double.toString(money)));
                }
            }else if(args.length == 2){
                final String uuid = sql.getPlayerUUID(args[1]);
                OfflinePlayer player;
                // Fall back to a name lookup when the player is not stored in the database
                if (uuid.isEmpty()) {
                    player = Bukkit.getOfflinePlayer(args[1]);
                } else {
                    player = Bukkit.getOfflinePlayer(UUID.fromString(uuid));
                }
                // Two arguments always show the global balance, whatever the per-world setting.
                // The message echoes the name as typed, not the resolved player's name.
                money = Main.getEconomy().getBalance(player);
                p.sendMessage(app.getLangString("playerGlobalBalance").replaceAll("%player%", args[1])
                        .replaceAll("%amount%", Double.toString(money)));
            }else if(args.length == 3){
                final String uuid = sql.getPlayerUUID(args[1]);
                OfflinePlayer player;
                if (uuid.isEmpty()) {
                    player = Bukkit.getOfflinePlayer(args[1]);
                } else {
                    player = Bukkit.getOfflinePlayer(UUID.fromString(uuid));
                }
                // The world argument is validated and used only when per-world balances are on;
                // otherwise it is ignored and the global balance is shown.
                if(main.getMainConfig().getBoolean("enable-balance-per-world")){
                    final String world = args[2];
                    if(Bukkit.getWorld(world) == null){
                        p.sendMessage(app.getLangString("worldDoesNotExist"));
                        return true;
                    }
                    money = Main.getEconomy().getBalance(player, world);
                    p.sendMessage(app.getLangString("playerWorldBalance").replaceAll("%player%", args[1])
                        .replaceAll("%world%", world).replaceAll("%amount%", Double.toString(money)));
                }else{
                    money = Main.getEconomy().getBalance(player);
                    p.sendMessage(app.getLangString("playerGlobalBalance").replaceAll("%player%", args[1])
                        .replaceAll("%amount%", Double.toString(money)));
                }
            }
        }else if(args.length > 2 && args[1].equalsIgnoreCase("balance")){
            final SQLite sql = new SQLite();
            if(!(sender instanceof Player)){
                sender.sendMessage(new api(main).getLangString("notPlayer"));
                return true;
            }
            if(args[2].equalsIgnoreCase("add")){
                Player p = (Player) sender;
                api app = new api(main);
                if(!p.hasPermission(api.perp() + ".simplyshops.balance.add")){
                    p.sendMessage(app.getLangString("noPermission"));
                    return true;
                }
                // The name resolves the same way as in the balance branch, so add and sub accept
                // players unknown to the store.
                final String uuid = sql.getPlayerUUID(args[0]);
                OfflinePlayer player;
                if (uuid.isEmpty()) {
                    player = Bukkit.getOfflinePlayer(args[0]);
                } else {
                    player = Bukkit.getOfflinePlayer(UUID.fromString(uuid));
                }
                // Long.parseLong acts as the amount check. It rejects fractions such as "2.5", and
                // its ArrayIndexOutOfBoundsException catches "/ss bob balance add" with no amount.
                // Signed whole numbers such as "-5" pass.
                try{
                    Long.parseLong(args[3]);
                }catch(NumberFormatException | ArrayIndexOutOfBoundsException ex){
                    p.sendMessage(app.getLangString("balanceNoNumber"));
                    return true;
                }
                // The amount is parsed again as a double only after the whole-number check, so it
                // always holds an integral value.
                final double money = Double.parseDouble(args[3]);
                EconomyResponse response;
                // Exactly five arguments select a world deposit. Four arguments, or six and more,
                // deposit to the global balance.
                if(args.length == 5){
                    final String world = args[4];
                    if(Bukkit.getWorld(world) == null){
                        p.sendMessage(app.getLangString("worldDoesNotExist"));
                        return true;
                    }
                    response = Main.getEconomy().depositPlayer(player, world, money);
                }else{
                    response = Main.getEconomy().depositPlayer(player, money);
                }
                // A failed transaction sends the sender nothing, and the response's error text is
                // not shown.
                if(response.transactionSuccess()){
                    p.sendMessage(app.getLangString("balanceAddSuccess").replaceAll("%amount%", Double.toString(money))
                        .replaceAll("%player%", args[0]));
                }
            }else if(args[2].equalsIgnoreCase("sub")){
                Player p = (Player) sender;
                api app = new api(main);
                if(!p.hasPermission(api.perp() + ".simplyshops.balance.sub")){
                    p.sendMessage(app.getLangString("noPermission"));
                    return true;
                }
                final String uuid = sql.getPlayerUUID(args[0]);
                OfflinePlayer player;
                if (uuid.isEmpty()) {
                    player = Bukkit.getOfflinePlayer(args[0]);
                } else {
                    player = Bukkit.getOfflinePlayer(UUID.fromString(uuid));
                }
                try{
                    Long.parseLong(args[3]);
                }catch(NumberFormatException | ArrayIndexOutOfBoundsException ex){
                    p.sendMessage(app.getLangString("balanceNoNumber"));
                    return true;
                }
                final double money = Double.parseDouble(args[3]);
                EconomyResponse response;
                if(args.length == 5){
                    final String world = args[4];
                    if(Bukkit.getWorld(world) == null){
                        p.sendMessage(app.getLangString("worldDoesNotExist"));
                        return true;
                    }
                    response = Main.getEconomy().withdrawPlayer(player, world, money);
                }else{
                    response = Main.getEconomy().withdrawPlayer(player, money);
                }
                // As with add, only a successful withdrawal produces a message.
                if(response.transactionSuccess()){
                    p.sendMessage(app.getLangString("balanceSubSuccess").replaceAll("%amount%", Double.toString(money))
                        .replaceAll("%player%", args[0]));
                }
            }else if(args[2].equalsIgnoreCase("reset")){
                Player p = (Player) sender;
                api app = new api(main);
                if(!p.hasPermission(api.perp() + ".simplyshops.balance.reset")){
                    p.sendMessage(app.getLangString("noPermission"));
                    return true;
                }
                if(!main.getMainConfig().getBoolean("enable-economy")){
                    p.sendMessage(app.getLangString("econNotEnabled"));
                    return true;
                }
                final double money = main.getMainConfig().getDouble("startMoney");
                final String uuid = sql.getPlayerUUID(args[0]);
                if(uuid.isEmpty()){
                    p.sendMessage(app.getLangString("playerNotFound"));
                    return true;
                }
                // Four arguments reset the balance for the world in args[3]. Three arguments, or
                // five and more, reset the global balance.
                if(args.length == 4){
                    final String world = args[3];
                    if(Bukkit.getWorld(world) == null){
                        p.sendMessage(app.getLangString("worldDoesNotExist"));
                        return true;
                    }
                    // Neither reset call sends a confirmation to the sender.
                    sql.resetPlayerBalance(uuid, money, world);
                }else{
                    sql.resetPlayerBalance(uuid, money);
                }
            }
        }
        // This is reached by the player resetbalance and balance paths, by unmatched subcommands
        // such as "/ss bob balance foo", and by a lone unknown word such as "/ss foo", which gets
        // no reply.
        return true;
    }
    
}
