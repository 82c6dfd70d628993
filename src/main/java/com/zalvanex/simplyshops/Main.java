/*
 * Starts the plugin when the server enables it. It checks for Vault and hooks the integrated
 * economy if the config asks for it. It looks up the Vault chat, permission and economy services
 * into static fields, and starts bStats metrics if data collection is enabled. It then registers
 * the command, listeners and permissions, loads language.yml and creates the SQLite tables. Static
 * fields hold the Vault services and the plugin instance, and the static getters hand them to
 * other classes. Order matters in onEnable: setupConfigs must load language.yml before
 * Language.addStrings reads it.
 */
package com.zalvanex.simplyshops;

import com.zalvanex.simplyshops.api.Language;
import com.zalvanex.simplyshops.api.SEconomy;
import com.zalvanex.simplyshops.api.SQLite;
import com.zalvanex.simplyshops.api.VaultHook;
import com.zalvanex.simplyshops.commands.SimplyShops;
import com.zalvanex.simplyshops.events.BlockBreak;
import com.zalvanex.simplyshops.events.BlockPlace;
import com.zalvanex.simplyshops.events.Click;
import com.zalvanex.simplyshops.events.InventoryClick;
import com.zalvanex.simplyshops.events.PlayerJoined;
import com.zalvanex.simplyshops.events.SignChange;

import java.io.File;
import java.io.IOException;
import java.util.concurrent.Callable;
import java.util.logging.Logger;

import net.milkbowl.vault.chat.Chat;
import net.milkbowl.vault.economy.Economy;
import net.milkbowl.vault.permission.Permission;

import org.bstats.bukkit.Metrics;
import org.bstats.charts.SimplePie;

import org.bukkit.Bukkit;
import org.bukkit.configuration.InvalidConfigurationException;
import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.plugin.PluginDescriptionFile;
import org.bukkit.plugin.PluginManager;
import org.bukkit.plugin.RegisteredServiceProvider;
import org.bukkit.plugin.java.JavaPlugin;

public class Main extends JavaPlugin {
	/**
	 * Shared logger under the name "Minecraft"; each info line carries the [SimplyShops] tag by
	 * hand.
	 */
	private static final Logger log = Logger.getLogger("Minecraft");
	// The plugin's service id on bStats.
	private static final int BSTATS_SERVICE_ID = 0;
	/**
	 * Vault service filled by setupEconomy; it stays null when no Economy registration exists, and
	 * getEconomy prints a note in that case.
	 */
	private static Economy econ = null;
	private static Permission perms = null;
	private static Chat chat = null;
	/**
	 * Set true only after setupEconomy finds an Economy registration; onDisable reads it to decide
	 * whether to unhook.
	 */
	private static boolean econEnabled = false;
	private VaultHook vaulthook;
	// language.yml
	private File languageFile;
	private FileConfiguration languageConfig;
	// config.yml
	private FileConfiguration config = this.getConfig();
	public SEconomy economyImplementer;
	public static String permissionPrefix;
	public String language;
	// false when language.yml could not be loaded, so that it is not overwritten
	public boolean languageLoaded;
	
	// main
	public static Main plugin;	
	
	
	
	public void onEnable() {	
		PluginDescriptionFile pdfFile = this.getDescription();
		Language lang = new Language(this);
		plugin = this; //main
		
		// Vault's presence decides whether SEconomy and VaultHook are built; the hook is
		// registered only when enable-economy is true in config.yml.
		if(Bukkit.getServer().getPluginManager().getPlugin("Vault") != null) {
			this.economyImplementer = new SEconomy();
			this.vaulthook = new VaultHook(this);
			
			if(this.getConfig().getBoolean("enable-economy")) {
				this.vaulthook.hook();
			}
		} else {
			Bukkit.getConsoleSender().sendMessage("§c§l[SimplyShops] -ERROR- Vault not found! Plugin may return errors if not installed.");
		}
		
		// The && chain short-circuits in this order, so if setupChat returns false, neither
		// permissions nor economy are looked up. Each setup method returns false only on
		// NoClassDefFoundError, meaning the Vault classes could not be resolved.
		if(setupChat() && setupPermissions() && setupEconomy()) {
			Main.log.info("[SimplyShops] Vault API loaded successfully!");
		} else {
			Bukkit.getConsoleSender().sendMessage("§c[SimplyShops] -ERROR- Vault API failed to load.");
		}
		
		// metrics
		
		if(getConfig().getBoolean("enable-datacollection")) {
			Metrics metrics = new Metrics(this, BSTATS_SERVICE_ID);
			
		    // Reports the configured language to bStats, falling back to "en" when the key is
		    // missing.
		    metrics.addCustomChart(new SimplePie("language_used", new Callable<String>() {
		          @Override
		          public String call() throws Exception {
		        	  return getConfig().getString("language", "en");
		        }
		    }));
		}
		
		
		// setup
		this.registerCommands();
		this.registerEvents();
		this.registerApiStrings();
		this.saveDefaultConfig();
		// Must run before lang.addStrings, which reads the configuration loaded here and checks
		// languageLoaded.
		this.setupConfigs();
		lang.addStrings();
		this.registerPermissions();
		
		
		//setup database
		SQLite sql = new SQLite();
		sql.createTables();
		
		Main.log.info("[SimplyShops] -INFO- Enabled successfully!");
		Main.log.info("[SimplyShops] -VERSION- Running version:" + pdfFile.getVersion());
	}
	
	public void onDisable() {
		Main.log.info(String.format("[%s] Disabled Version %s", getDescription().getName(), getDescription().getVersion()));
		// Unhooking runs only when setupEconomy recorded an Economy provider.
		if(econEnabled) {
			this.vaulthook.unhook();
		}
	}
	
	// Vault
	
	private boolean setupEconomy() {	 	
        try {
        	RegisteredServiceProvider<Economy> rsp = getServer().getServicesManager().getRegistration(Economy.class);
            // A missing registration means no economy plugin is installed; this still counts as
            // success so enabling continues, with econEnabled left false.
            if (rsp == null) {
            	System.out.println("RSP IS NULL");
                Bukkit.getConsoleSender().sendMessage("§6[SimplyShops] -WARNING- No economy plugin found. Some features will not work!");
                econEnabled = false;
                return true;
            }
            econ = rsp.getProvider();
            if(econ == null) {
            	System.out.println("econ is null at the start!");
            }
            econEnabled = true;
            return true;
        } catch (NoClassDefFoundError e) {
        	econEnabled = false;
        	return false;
        }
	}
	
	private boolean setupChat() {
		try {
			RegisteredServiceProvider<Chat> rsp = getServer().getServicesManager().getRegistration(Chat.class);
			
			// When no Chat provider is registered, rsp is null and getProvider throws; the catch
			// logs a warning and still reports success.
			try {
				chat = rsp.getProvider();
				return true;
			} catch (Exception e) {
				Bukkit.getConsoleSender().sendMessage("§6[SimplyShops] -WARNING- Permissions plugin not found. Some features may not work.");
				return true;
			}
		} catch (NoClassDefFoundError e) {
			return false;
		}
	}
	
	private boolean setupPermissions() {
		try {
	    	RegisteredServiceProvider<Permission> rsp = getServer().getServicesManager().getRegistration(Permission.class);
	        perms = rsp.getProvider();
	        return true;
		} catch (NoClassDefFoundError e) {
			return false;
		}
    }

	
	private void setupConfigs() {
		languageFile = new File(getDataFolder(), "language.yml");

        // The bundled language.yml is copied only when none exists, so a server's edited file is
        // kept.
        if (!languageFile.exists()) {
        	languageFile.getParentFile().mkdirs();
            saveResource("language.yml", false);
	 	}
		
		languageConfig= new YamlConfiguration();
        try {
            // A load failure is only printed, leaving an empty configuration that addStrings then
            // fills with the English defaults without saving it over the file.
            languageConfig.load(languageFile);
            // Set only after a successful load; Language.addStrings writes the file back only when
            // this is true.
            languageLoaded = true;
 
        } catch (IOException | InvalidConfigurationException e) {
        	e.printStackTrace();
        }	
	}

	public FileConfiguration getLanguageConfig() {
		return languageConfig;
	}
	
	public FileConfiguration getMainConfig() {
		return config;
	}

	public File getLanguageFile() {
		return languageFile;
	}

	/**
	 * Returns null when setupEconomy found no provider, printing a console note first, so callers
	 * must handle null.
	 */
	public static Economy getEconomy() {
		if(econ == null) {
    		System.out.println("econ null!");
    	}
		return econ;
	}

	public static net.milkbowl.vault.permission.Permission getPermissions() {
		return perms;
	}

	public static Chat getChat() {
		return chat;
	}
	
	public void registerCommands() {
		// The "ss" command must be declared in plugin.yml, since Bukkit's getCommand returns null
		// for undeclared commands.
		getCommand("ss").setExecutor(new SimplyShops(this));
	}
	
	public void registerEvents() {
		PluginManager pm = Bukkit.getPluginManager();
		pm.registerEvents(new SignChange(this), this);
		pm.registerEvents(new PlayerJoined(this), this);
		pm.registerEvents(new BlockBreak(this), this);
		pm.registerEvents(new BlockPlace(this), this);
		pm.registerEvents(new Click(this), this);
		pm.registerEvents(new InventoryClick(this), this);
	}
	
	public void registerPermissions() {
		final PluginManager pm = Bukkit.getPluginManager();
		// Every node is built from permissionPrefix in config.yml; with prefix "ss" the first node
		// is "ss.simplyshops".
		final String prefix = this.config.getString("permissionPrefix");
		pm.addPermission(new org.bukkit.permissions.Permission(prefix + ".simplyshops"));
		pm.addPermission(new org.bukkit.permissions.Permission(prefix + ".simplyshops.balance.show"));
		pm.addPermission(new org.bukkit.permissions.Permission(prefix + ".simplyshops.balance.add"));
		pm.addPermission(new org.bukkit.permissions.Permission(prefix + ".simplyshops.balance.sub"));
		pm.addPermission(new org.bukkit.permissions.Permission(prefix + ".simplyshops.balance.reset"));
		pm.addPermission(new org.bukkit.permissions.Permission(prefix + ".simplyshops.balance.reset.world"));
		pm.addPermission(new org.bukkit.permissions.Permission(prefix + ".simplyshops.create.buy"));
		pm.addPermission(new org.bukkit.permissions.Permission(prefix + ".simplyshops.create.sell"));
		pm.addPermission(new org.bukkit.permissions.Permission(prefix + ".simplyshops.create.buy.admin"));
		pm.addPermission(new org.bukkit.permissions.Permission(prefix + ".simplyshops.create.sell.admin"));
		pm.addPermission(new org.bukkit.permissions.Permission(prefix + ".simplyshops.admin.destroy"));
		pm.addPermission(new org.bukkit.permissions.Permission(prefix + ".simplyshops.admin.access"));
		pm.addPermission(new org.bukkit.permissions.Permission(prefix + ".simplyshops.admin.view"));
		pm.addPermission(new org.bukkit.permissions.Permission(prefix + ".simplyshops.admin.extend"));
		pm.addPermission(new org.bukkit.permissions.Permission(prefix + ".simplyshops.admin.finish"));
	}
	
	public void registerApiStrings() {
		// permissionPrefix is static, so this value is visible through the class to code that
		// holds no Main instance.
		this.permissionPrefix = this.config.getString("permissionPrefix");
		this.language = this.config.getString("language");
	}
	
	@Override
	public void saveDefaultConfig() {
		// Copies the bundled config.yml only when no file exists on disk, so an edited file is
		// never replaced.
		if (!new File(this.getDataFolder(), "config.yml").exists()) {
			this.saveResource("config.yml", false);
		}
	}
	
	/**
	 * Decimal form of the check below.
	 */
	public boolean isInteger(String s) {
	    return isInteger(s,10);
	}
	
	/**
	 * Checks characters only, not size: an optional leading '-' followed by at least one digit
	 * valid in the radix. Traces: "-12" gives true (index 0 is skipped, then '1' and '2' are
	 * digits), "-" and "" give false, "+5" gives false because '+' is not a digit, and "ff" is
	 * true in radix 16. s must not be null, and digits too many for an int still pass.
	 */
	public boolean isInteger(String s, int radix) {
	    if(s.isEmpty()) return false;
	    for(int i = 0; i < s.length(); i++) {
	        if(i == 0 && s.charAt(i) == '-') {
	            if(s.length() == 1) return false;
	            else continue;
	        }
	        if(Character.digit(s.charAt(i),radix) < 0) return false;
	    }
	    return true;
	}
}
