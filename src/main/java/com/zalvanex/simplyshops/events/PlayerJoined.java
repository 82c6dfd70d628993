/*
 * Records players in SQLite when they join: a returning player only has the stored username
 * refreshed, while a first-time player is added and, when the economy is enabled, given the
 * configured starting money, once per loaded world if balances are kept per world.
 */
package com.zalvanex.simplyshops.events;

import com.zalvanex.simplyshops.Main;
import com.zalvanex.simplyshops.api.SQLite;

import java.math.RoundingMode;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.List;
import java.util.Locale;

import org.bukkit.Bukkit;
import org.bukkit.World;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.player.PlayerJoinEvent;

public class PlayerJoined implements Listener {
    private final Main main;
    private List playerInfo;

    public PlayerJoined(Main main) {
        this.main = main;
    }

    @EventHandler
    public void onPlayerJoin(PlayerJoinEvent event) {
        SQLite sql = new SQLite();
        String playerID = event.getPlayer().getUniqueId().toString();
        playerInfo = sql.getPlayerData(playerID);
        if(playerInfo.isEmpty()) {
        	String username = event.getPlayer().getName();
        	sql.updatePlayerData(playerID, username);
        	if(main.getMainConfig().getBoolean("enable-economy")) {
				double startMoney = main.getMainConfig().getDouble("startMoney");
				String[] parts = Double.toString(startMoney).split("\\.");
				// Start money with more than two decimals is rounded up to two, e.g. 10.125 splits
				// into "10" and "125" and becomes 10.13; Locale.ROOT keeps "." as the separator so
				// parseDouble can read the result.
				if(parts.length > 1 && parts[1].length() > 2) {
					DecimalFormat format = new DecimalFormat("#.##", DecimalFormatSymbols.getInstance(Locale.ROOT));
					format.setRoundingMode(RoundingMode.CEILING);
					String full = format.format(startMoney);
					startMoney = Double.parseDouble(full);
				}

				if(main.getMainConfig().getBoolean("enable-balance-per-world")) {
					// Only worlds loaded at this moment get a starting balance.
					String[] worldNames = new String[Bukkit.getServer().getWorlds().size()];
					int count = 0;
					for (World w : Bukkit.getServer().getWorlds()) {
						worldNames[count] = w.getName();
						count++;
					}
					for(String s : worldNames) {
						sql.updatePlayerBalance(playerID, s, startMoney);
					}
				} else {
					sql.updatePlayerBalance(playerID, startMoney);
				}
        	}
        } else {
        	String username = event.getPlayer().getName();
        	sql.updatePlayerData(playerID, username);
        }
    }
}
