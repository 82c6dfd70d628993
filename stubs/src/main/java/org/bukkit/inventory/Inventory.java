/* Stand-in for Bukkit's Inventory: slots that stack items up to their material's maximum. */
package org.bukkit.inventory;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Objects;

import org.bukkit.Location;

public class Inventory {
	final ItemStack[] items;
	private final InventoryHolder holder;
	private final Location location;

	public Inventory(int size, InventoryHolder holder, Location location) {
		items = new ItemStack[size];
		this.holder = holder;
		this.location = location;
	}

	public InventoryHolder getHolder() {
		return holder;
	}

	public Location getLocation() {
		return location;
	}

	/** Fills stacks of the same type first, then empty slots; returns what did not fit, by argument index. */
	public HashMap<Integer, ItemStack> addItem(ItemStack... stacks) {
		HashMap<Integer, ItemStack> left = new HashMap<>();
		for (int i = 0; i < stacks.length; i++) {
			int amount = stacks[i].getAmount();
			for (int pass = 0; pass < 2; pass++) {
				for (int slot = 0; slot < items.length && amount > 0; slot++) {
					if (pass == 0 ? items[slot] != null && items[slot].getType() == stacks[i].getType() : items[slot] == null) {
						ItemStack stack = items[slot] == null ? new ItemStack(stacks[i].getType(), 0) : items[slot];
						int put = Math.min(amount, stack.getMaxStackSize() - stack.getAmount());
						stack.setAmount(stack.getAmount() + put);
						items[slot] = stack;
						amount -= put;
					}
				}
			}
			if (amount > 0) {
				left.put(i, new ItemStack(stacks[i].getType(), amount));
			}
		}
		return left;
	}

	/** Takes as many of each type as there are; returns what was missing, by argument index. */
	public HashMap<Integer, ItemStack> removeItem(ItemStack... stacks) {
		HashMap<Integer, ItemStack> left = new HashMap<>();
		for (int i = 0; i < stacks.length; i++) {
			int amount = stacks[i].getAmount();
			for (int slot = 0; slot < items.length && amount > 0; slot++) {
				if (items[slot] != null && items[slot].getType() == stacks[i].getType()) {
					int take = Math.min(amount, items[slot].getAmount());
					items[slot].setAmount(items[slot].getAmount() - take);
					amount -= take;
					if (items[slot].getAmount() == 0) {
						items[slot] = null;
					}
				}
			}
			if (amount > 0) {
				left.put(i, new ItemStack(stacks[i].getType(), amount));
			}
		}
		return left;
	}

	public boolean containsAtLeast(ItemStack item, int amount) {
		// A null item throws here, whereas Bukkit returns false.
		return Arrays.stream(items).filter(s -> s != null && s.getType() == item.getType())
				.mapToInt(ItemStack::getAmount).sum() >= amount;
	}

	@Override
	public String toString() {
		return Arrays.toString(Arrays.stream(items).filter(Objects::nonNull).toArray());
	}
}
