/* Stand-in for Bukkit's BlockData: what kind of data a block has. */
package org.bukkit.block.data;

public interface BlockData {
}
