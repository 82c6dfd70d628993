/* Stand-in for Bukkit's ServicesManager: one provider per service, the latest registered. */
package org.bukkit.plugin;

import java.util.HashMap;
import java.util.Map;

public class ServicesManager {
	private final Map<Class<?>, RegisteredServiceProvider<?>> providers = new HashMap<>();

	/**
	 * The plugin and priority arguments are ignored, unlike Bukkit, which ranks providers by
	 * priority.
	 */
	public <T> void register(Class<T> service, T provider, Plugin plugin, ServicePriority priority) {
		providers.put(service, new RegisteredServiceProvider<>(provider));
	}

	public void unregister(Class<?> service, Object provider) {
		RegisteredServiceProvider<?> registered = providers.get(service);
		if (registered != null && registered.getProvider() == provider) {
			providers.remove(service);
		}
	}

	@SuppressWarnings("unchecked")
	public <T> RegisteredServiceProvider<T> getRegistration(Class<T> service) {
		return (RegisteredServiceProvider<T>) providers.get(service);
	}
}
