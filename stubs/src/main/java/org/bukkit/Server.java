/*
 * Stand-in for a Minecraft server, not a game: the worlds "world" and "world_nether", players made
 * by name, the stand-in Vault enabled first, then a plugin loaded from its jar. Console lines (see
 * README) fire the events that a player's actions fire; messages, log records and "cancelled" print
 * to its output. Run: java -jar server.jar <plugin jar>
 */
package org.bukkit;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.io.PrintStream;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.logging.Handler;
import java.util.logging.LogRecord;
import java.util.logging.Logger;

import net.milkbowl.vault.Vault;

import org.bukkit.block.Block;
import org.bukkit.block.BlockFace;
import org.bukkit.block.BlockState;
import org.bukkit.block.Chest;
import org.bukkit.block.Sign;
import org.bukkit.command.CommandSender;
import org.bukkit.command.PluginCommand;
import org.bukkit.entity.Player;
import org.bukkit.event.Event;
import org.bukkit.event.block.Action;
import org.bukkit.event.block.BlockBreakEvent;
import org.bukkit.event.block.BlockPlaceEvent;
import org.bukkit.event.block.SignChangeEvent;
import org.bukkit.event.inventory.InventoryClickEvent;
import org.bukkit.event.player.PlayerInteractEvent;
import org.bukkit.event.player.PlayerJoinEvent;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.ItemStack;
import org.bukkit.plugin.Plugin;
import org.bukkit.plugin.PluginManager;
import org.bukkit.plugin.ServicesManager;
import org.bukkit.plugin.java.JavaPlugin;

public class Server {
	final Map<String, Player> players = new LinkedHashMap<>();
	final CommandSender console;
	private final File root;
	private final PrintStream out;
	private final List<World> worlds = List.of(new World("world"), new World("world_nether"));
	private final PluginManager pluginManager = new PluginManager();
	private final ServicesManager servicesManager = new ServicesManager();

	/** A server in the folder root (its plugins under root/plugins) that prints to out. */
	public Server(File root, PrintStream out) throws ReflectiveOperationException {
		this.root = root;
		this.out = out;
		console = out::println;
		Bukkit.server = this;
		Logger log = Logger.getLogger("");
		for (Handler handler : log.getHandlers()) {
			log.removeHandler(handler);
		}
		log.addHandler(new Handler() {
			@Override
			public void publish(LogRecord record) {
				out.println("[" + record.getLevel() + "] " + record.getMessage());
				if (record.getThrown() != null) {
					record.getThrown().printStackTrace(out);
				}
			}

			@Override
			public void flush() {
			}

			@Override
			public void close() {
			}
		});
		pluginManager.enablePlugin(Vault.class);
	}

	public static void main(String[] args) throws Exception {
		Server server = new Server(new File("."), System.out);
		server.getPluginManager().loadPlugin(new File(args[0]));
		BufferedReader in = new BufferedReader(new InputStreamReader(System.in));
		for (String line; (line = in.readLine()) != null && !line.trim().equals("stop");) {
			server.run(line);
		}
		server.shutdown();
		System.exit(0);
	}

	public File getWorldContainer() {
		return root;
	}

	public PluginManager getPluginManager() {
		return pluginManager;
	}

	public ServicesManager getServicesManager() {
		return servicesManager;
	}

	public List<World> getWorlds() {
		return worlds;
	}

	public void shutdown() {
		out.println("> stop");
		pluginManager.disablePlugins();
	}

	Player player(String name) {
		return players.computeIfAbsent(name, Player::new);
	}

	/** Runs one console line; an exception that a plugin throws prints and the server goes on. */
	public void run(String line) {
		out.println("> " + line);
		String[] a = line.trim().split(" +");
		try {
			switch (a[0]) {
			case "as" -> dispatch(player(a[1]), Arrays.copyOfRange(a, 2, a.length));
			case "join" -> fire(new PlayerJoinEvent(player(a[1])));
			case "op" -> player(a[1]).setOp(true);
			case "perm" -> player(a[1]).nodes.add(a[2]);
			case "give" -> player(a[1]).getInventory().addItem(item(a[2], a[3]));
			case "place" -> place(player(a[1]), Material.valueOf(a[2]), block(a, 3));
			case "sign" -> sign(player(a[1]), block(a, 2), BlockFace.valueOf(a[5]), line.trim().split(" +", 7)[6].split("\\|", -1));
			case "click" -> fire(new PlayerInteractEvent(player(a[1]), Action.RIGHT_CLICK_BLOCK, block(a, 2)));
			case "put", "take" -> move(a[0].equals("put"), player(a[1]), block(a, 2), item(a[5], a[6]));
			case "break" -> breakBlock(player(a[1]), block(a, 2));
			case "look" -> look(block(a, 1));
			case "inv" -> out.println(player(a[1]).getInventory());
			default -> dispatch(console, a);
			}
		} catch (RuntimeException e) {
			e.printStackTrace(out);
		}
	}

	private void dispatch(CommandSender sender, String[] words) {
		for (Plugin plugin : pluginManager.getPlugins()) {
			// Matches the exact first word against each plugin in load order, whereas Bukkit
			// lowercases the label and also resolves aliases.
			PluginCommand command = ((JavaPlugin) plugin).getCommand(words[0]);
			if (command != null) {
				// The result of execute is dropped, so a command that returns false prints nothing
				// more; Bukkit would then send the command's usage message.
				command.execute(sender, words[0], Arrays.copyOfRange(words, 1, words.length));
				return;
			}
		}
		out.println("Unknown command: " + words[0]);
	}

	/** Calls the listeners; true, printing "cancelled", when one cancelled the event. */
	private boolean fire(Event event) {
		pluginManager.callEvent(event);
		if (event.isCancelled()) {
			out.println("cancelled");
		}
		return event.isCancelled();
	}

	private static ItemStack item(String material, String amount) {
		return new ItemStack(Material.valueOf(material), Integer.parseInt(amount));
	}

	private Block block(String[] a, int at) {
		return worlds.get(0).getBlockAt(Integer.parseInt(a[at]), Integer.parseInt(a[at + 1]), Integer.parseInt(a[at + 2]));
	}

	private void place(Player player, Material type, Block block) {
		block.setType(type);
		if (fire(new BlockPlaceEvent(block, player))) {
			block.setType(Material.AIR);
		}
	}

	private void sign(Player player, Block block, BlockFace facing, String[] typed) {
		block.setType(Material.OAK_WALL_SIGN);
		block.setFacing(facing);
		String[] lines = {"", "", "", ""};
		System.arraycopy(typed, 0, lines, 0, Math.min(4, typed.length));
		SignChangeEvent event = new SignChangeEvent(block, player, lines);
		if (!fire(event)) {
			Sign sign = (Sign) block.getState();
			for (int i = 0; i < 4; i++) {
				sign.setLine(i, event.getLines()[i]);
			}
			sign.update();
		}
	}

	/** Opens the chest, clicks in it, then moves what there is of the items in or out. */
	private void move(boolean in, Player player, Block block, ItemStack item) {
		if (fire(new PlayerInteractEvent(player, Action.RIGHT_CLICK_BLOCK, block))) {
			return;
		}
		Chest chest = (Chest) block.getState();
		if (fire(new InventoryClickEvent(player, chest.getInventory()))) {
			return;
		}
		Inventory from = in ? player.getInventory() : chest.getBlockInventory();
		Inventory to = in ? chest.getBlockInventory() : player.getInventory();
		int moved = item.getAmount() - from.removeItem(item).values().stream().mapToInt(ItemStack::getAmount).sum();
		to.addItem(new ItemStack(item.getType(), moved)).values().forEach(from::addItem);
	}

	private void breakBlock(Player player, Block block) {
		if (!fire(new BlockBreakEvent(block, player))) {
			block.setType(Material.AIR);
		}
	}

	private void look(Block block) {
		BlockState state = block.getState();
		String shown = state instanceof Sign ? String.join("|", ((Sign) state).getLines())
				: state instanceof Chest ? ((Chest) state).getBlockInventory().toString() : "";
		out.println(block.getType() + " " + shown);
	}
}
