/* Stand-in for Bukkit's ItemStack: a type and an amount, serialized by those two. */
package org.bukkit.inventory;

import java.util.LinkedHashMap;
import java.util.Map;

import org.bukkit.Material;

public class ItemStack implements Cloneable {
	private final Material type;
	private int amount;

	public ItemStack(Material type, int amount) {
		this.type = type;
		this.amount = amount;
	}

	public Material getType() {
		return type;
	}

	public int getAmount() {
		return amount;
	}

	public void setAmount(int amount) {
		this.amount = amount;
	}

	public int getMaxStackSize() {
		return type.getMaxStackSize();
	}

	@Override
	public ItemStack clone() {
		return new ItemStack(type, amount);
	}

	public Map<String, Object> serialize() {
		Map<String, Object> map = new LinkedHashMap<>();
		map.put("type", type.name());
		// This always writes amount and no data version; Bukkit omits amount when it is 1 and adds
		// a "v" key.
		map.put("amount", amount);
		return map;
	}

	public static ItemStack deserialize(Map<String, Object> map) {
		Object amount = map.get("amount");
		return new ItemStack(Material.valueOf((String) map.get("type")), amount == null ? 1 : ((Number) amount).intValue());
	}

	@Override
	public String toString() {
		return type + " x " + amount;
	}
}
