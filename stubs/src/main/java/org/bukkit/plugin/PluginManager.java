/* Stand-in for Bukkit's PluginManager: loads plugins from their jars, calls @EventHandler methods,
 * keeps the registered permissions. */
package org.bukkit.plugin;

import java.io.File;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.net.URL;
import java.net.URLClassLoader;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.bukkit.event.Event;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.permissions.Permission;
import org.bukkit.plugin.java.JavaPlugin;

public class PluginManager {
	private final Map<String, JavaPlugin> plugins = new LinkedHashMap<>();
	private final Map<String, Permission> permissions = new HashMap<>();
	private final List<Object[]> handlers = new ArrayList<>();

	/** Loads the main class that the jar's plugin.yml names, and enables it. */
	public Plugin loadPlugin(File file) throws Exception {
		URLClassLoader loader = new URLClassLoader(new URL[] {file.toURI().toURL()}, getClass().getClassLoader());
		// This also enables the plugin; Bukkit's loadPlugin only loads it and calls onLoad.
		return enablePlugin(loader.loadClass(new PluginDescriptionFile(loader.getResourceAsStream("plugin.yml")).getMain()));
	}

	public Plugin enablePlugin(Class<?> main) throws ReflectiveOperationException {
		JavaPlugin plugin = (JavaPlugin) main.getDeclaredConstructor().newInstance();
		plugins.put(plugin.getDescription().getName(), plugin);
		plugin.setEnabled(true);
		return plugin;
	}

	public void disablePlugins() {
		List<JavaPlugin> enabled = new ArrayList<>(plugins.values());
		Collections.reverse(enabled);
		enabled.forEach(plugin -> plugin.setEnabled(false));
	}

	public Plugin getPlugin(String name) {
		return plugins.get(name);
	}

	public Plugin[] getPlugins() {
		return plugins.values().toArray(new Plugin[0]);
	}

	public void registerEvents(Listener listener, Plugin plugin) {
		// Only public methods are found, and they are called in registration order; Bukkit also
		// finds non-public declared ones and sorts them by priority.
		for (Method method : listener.getClass().getMethods()) {
			if (method.isAnnotationPresent(EventHandler.class)) {
				handlers.add(new Object[] {listener, method});
			}
		}
	}

	public void callEvent(Event event) {
		for (Object[] handler : handlers) {
			Method method = (Method) handler[1];
			if (method.getParameterTypes()[0].isInstance(event)) {
				try {
					method.invoke(handler[0], event);
				} catch (InvocationTargetException e) {
					// This throws and skips the later handlers; Bukkit logs the failure and calls
					// the rest.
					throw new IllegalStateException("Could not pass " + event.getClass().getSimpleName(), e.getCause());
				} catch (IllegalAccessException e) {
					throw new IllegalStateException(e);
				}
			}
		}
	}

	public void addPermission(Permission permission) {
		if (permissions.putIfAbsent(permission.getName(), permission) != null) {
			throw new IllegalArgumentException("The permission " + permission.getName() + " is already defined!");
		}
	}

	public Permission getPermission(String name) {
		return permissions.get(name);
	}
}
