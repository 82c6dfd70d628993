/*
 * Fills the loaded language configuration with English default messages under the "en." section,
 * setting each key only where it is not already present. It then writes the result back to
 * language.yml, but only if the file loaded. Main creates one instance and calls addStrings once
 * during enable, after setupConfigs has loaded the file. Existing translations and edited messages
 * are therefore preserved, and only missing keys are added.
 */
package com.zalvanex.simplyshops.api;

import com.zalvanex.simplyshops.Main;

import java.io.IOException;

import org.bukkit.configuration.file.FileConfiguration;

/**
 * Keeps the plugin reference instead of the config, because Main constructs this before
 * setupConfigs runs; addStrings fetches the config, the file and the load flag at call time.
 */
public class Language {

	private final Main main;
	/**
	 * Assigned by addStrings and null until then.
	 */
	private FileConfiguration langConf;

	public Language(Main main) {
		this.main = main;
	}

	/**
	 * Sets the value at the given path only if the config has none yet
	 */
	private static void SetIfNoDefaultObject(final FileConfiguration config, final String path, final Object value) {
		// Any null argument makes the call a no-op, so a missing configuration adds nothing and
		// raises no error.
		if (config == null) {
			return;
		}
		if (path == null) {
			return;
		}
		if (value == null) {
			return;
		}
		// Existing values win: if language.yml already sets en.shopFull to a custom text, that
		// text is kept, and only absent keys receive the English default.
		if (!config.contains(path)) {
			config.set(path, value);
		}
	}

	public void addStrings() {
		// Must be called after Main has loaded language.yml; before that this returns null and
		// every set is skipped.
		langConf = main.getLanguageConfig();

		/**
		 * General Strings
		 */
		SetIfNoDefaultObject(langConf, "en.noPermission", "&cYou do not have permission to do this!");
		// Messages keep '&' color codes and placeholders such as %target% as literal text; nothing
		// here substitutes them.
		SetIfNoDefaultObject(langConf, "en.pNotFound", "&cPlayer %target% not found!");
		SetIfNoDefaultObject(langConf, "en.notPlayer", "&cYou are not a player!");
		SetIfNoDefaultObject(langConf, "en.incorrectSyntax", "&cIncorrect syntax! Use %syntax%");

		/**
		 * Shop Strings
		 */
		SetIfNoDefaultObject(langConf, "en.shopIncorrectSetup", "&cThe 4th line of your shop must be: <amount> = <price>");
		SetIfNoDefaultObject(langConf, "en.noChestAttached", "&cA shop sign will only work if attached to a chest.");
		SetIfNoDefaultObject(langConf, "en.shopSetupItem", "&cNow right click the sign while holding the item you wish to buy or sell.");
		SetIfNoDefaultObject(langConf, "en.shopCreatedSucces", "&aShop created successfully!");
		SetIfNoDefaultObject(langConf, "en.shopNoCreateBuyAdmin", "&cYou are not allowed to create Admin buy shops!");
		SetIfNoDefaultObject(langConf, "en.shopNoCreateSellAdmin", "&cYou are not allowed to create Admin sell shops!");
		SetIfNoDefaultObject(langConf, "en.shopNotOwned", "&cYou do not own this shop!");
		SetIfNoDefaultObject(langConf, "en.shopOnlyView", "&cYou are not allowed to modify the contents of this chest!");
		SetIfNoDefaultObject(langConf, "en.shopAtLeastOne", "&cYour shop must at least sell or buy 1 item!");
		SetIfNoDefaultObject(langConf, "en.shopNegativeMoney", "&cYour shop cannot use a negative price! Use 0 if you want to buy or sell items for free.");
		SetIfNoDefaultObject(langConf, "en.shopSelf", "&cYou cannot buy or sell to your own shop!");
		SetIfNoDefaultObject(langConf, "en.shopSuccessBuy", "&aSuccessfully bought %amount% x %item% for %price%!");
		SetIfNoDefaultObject(langConf, "en.shopSuccessSell", "&aSuccessfully sold %amount% x %item% for %price%!");
		SetIfNoDefaultObject(langConf, "en.shopNoItem", "&cThis shop is empty or does not contain enough of the items it buys / sells");
		SetIfNoDefaultObject(langConf, "en.shopFull", "&cThis shop is full!");
		SetIfNoDefaultObject(langConf, "en.shopStackTooHigh", "&cThis item does not support the amount of items you've set per stack");
		SetIfNoDefaultObject(langConf, "en.shopUnknownStackSize", "&cCould not determine maximum stack size for this item. Please only buy or sell 1 at a time");
		SetIfNoDefaultObject(langConf, "en.playerNoItem", "&cYou do not have (enough) of the required items in your inventory");
		SetIfNoDefaultObject(langConf, "en.playerNoMoney", "&cYou do not have enough money!");
		SetIfNoDefaultObject(langConf, "en.ownerNoMoney", "&cThe owner of this shop does not have enough money!");
		SetIfNoDefaultObject(langConf, "en.invFull", "&cYour inventory is full!");
		SetIfNoDefaultObject(langConf, "en.mustHoldItem", "&cYou must hold an item!");
		SetIfNoDefaultObject(langConf, "en.itemNotFound", "&cItem not found! (Use Bukkit Item ID's)");

		/**
		 * SimplyShops Strings
		 */
		SetIfNoDefaultObject(langConf, "en.econNotEnabled", "&cIntegrated economy is disabled. This command would have no effect.");
		// Only the en section is filled; other language sections in the file are left untouched.
		SetIfNoDefaultObject(langConf, "en.balanceNoNumber", "&c<amount> must be a number!");
		SetIfNoDefaultObject(langConf, "en.balanceAddSuccess", "&aSuccessfully given %amount% to %player%!");
		SetIfNoDefaultObject(langConf, "en.balanceSubSuccess", "&aSuccessfully taken %amount% from %player%!");
		SetIfNoDefaultObject(langConf, "en.playerNotFound", "&cPlayer not found. Most likely this player never logged in since SimplyShops was installed.");
		SetIfNoDefaultObject(langConf, "en.playerGlobalBalance", "&a%player%'s balance: %amount%");
		SetIfNoDefaultObject(langConf, "en.playerWorldBalance", "&a%player%'s balance on %world%: %amount%");
		SetIfNoDefaultObject(langConf, "en.worldDoesNotExist", "&cThe given world does not exist!");
		SetIfNoDefaultObject(langConf, "en.balanceGlobalReset", "&aThe server wide balance for every player has been reset!");
		SetIfNoDefaultObject(langConf, "en.balanceWorldReset", "&aThe balance for every player on %world% has been reset!");
		
		// Saving rewrites the whole file from the loaded configuration, so formatting and comments
		// in the original file may not be kept. A file that failed to load is left as it is.
		if (!main.languageLoaded) {
			// The defaults were still added in memory, so getLanguageConfig returns them for the
			// rest of this session even though nothing is written.
			return;
		}
		try {
			// Writes to the same file Main loaded from; an I/O failure is only printed, and the
			// in-memory defaults stay usable.
			langConf.save(main.getLanguageFile());
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

}
