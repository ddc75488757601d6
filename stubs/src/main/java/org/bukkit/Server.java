// Stand-in of the Bukkit server: loads one plug-in from its plugin.yml, keeps the worlds, players,
// armor stands and tick clock, and takes what players and the console do as typed lines.
package org.bukkit;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.net.URL;
import java.net.URLClassLoader;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.Consumer;

import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.ArmorStand;
import org.bukkit.entity.Player;
import org.bukkit.event.Event;
import org.bukkit.event.entity.EntityDamageByEntityEvent;
import org.bukkit.event.player.PlayerInteractAtEntityEvent;
import org.bukkit.event.player.PlayerQuitEvent;
import org.bukkit.plugin.PluginManager;
import org.bukkit.plugin.java.JavaPlugin;
import org.yaml.snakeyaml.Yaml;

public class Server {
	/** Where the server prints what players receive and the commands that are run. */
	public Consumer<String> out = System.out::println;
	private final File folder;
	private final PluginManager pluginManager = new PluginManager();
	private final CommandSender console = () -> "console";
	private final Map<String, JavaPlugin> commands = new HashMap<>();
	private final Map<String, World> worlds = new HashMap<>();
	private final Map<String, Player> players = new HashMap<>();
	private final Map<String, ArmorStand> stands = new HashMap<>();
	private final List<Map.Entry<Long, Runnable>> tasks = new ArrayList<>();
	private long tick;

	/** A server whose plug-ins keep their data under folder/plugins. */
	public Server(File folder) {
		this.folder = folder;
		Bukkit.server = this;
	}

	public PluginManager getPluginManager() {
		return pluginManager;
	}

	public CommandSender getConsoleSender() {
		return console;
	}

	public World getWorld(String name) {
		return worlds.get(name);
	}

	/** Prints the command as run by the sender, and hands it to the plug-in that declares it. */
	public boolean dispatchCommand(CommandSender sender, String line) {
		out.accept(sender.getName() + " ran /" + line);
		String[] words = line.split(" ");
		JavaPlugin plugin = commands.get(words[0].toLowerCase());
		return plugin != null && plugin.onCommand(sender, new Command(), words[0], Arrays.copyOfRange(words, 1, words.length));
	}

	public void schedule(long ticks, Runnable task) {
		tasks.add(Map.entry(tick + ticks, task));
	}

	/** Advances the clock a tick at a time, running the tasks that fall due. */
	private void advance(long ticks) {
		for (long end = tick + ticks; tick < end;) {
			tick++;
			List<Map.Entry<Long, Runnable>> due = tasks.stream().filter(task -> task.getKey() <= tick).toList();
			tasks.removeAll(due);
			due.forEach(task -> task.getValue().run());
		}
	}

	/** Loads the plug-in that the loader's plugin.yml names, and enables it. */
	@SuppressWarnings("unchecked")
	public JavaPlugin load(ClassLoader loader) throws ReflectiveOperationException {
		Map<String, Object> description = new Yaml().load(loader.getResourceAsStream("plugin.yml"));
		JavaPlugin plugin = (JavaPlugin) loader.loadClass((String) description.get("main")).getConstructor().newInstance();
		plugin.init(new File(folder, "plugins/" + description.get("name")));
		((Map<String, Object>) description.get("commands")).keySet().forEach(label -> commands.put(label.toLowerCase(), plugin));
		plugin.onEnable();
		return plugin;
	}

	/** Carries out one line: join, spawn, wait, or what the console or a player does. */
	public void run(String line) {
		String[] words = line.trim().split(" +");
		String rest = line.substring(line.indexOf(' ') + 1);
		switch (words[0]) {
			case "join" -> {
				Set<String> granted = new HashSet<>(List.of(words).subList(2, words.length));
				players.put(words[1], new Player(words[1], granted.remove("op"), granted));
			}
			case "spawn" -> stands.put(words[1], new ArmorStand(new Location(worlds.computeIfAbsent(words[2], World::new),
					Double.parseDouble(words[3]), Double.parseDouble(words[4]), Double.parseDouble(words[5]))));
			case "wait" -> advance(Long.parseLong(words[1]));
			case "console" -> dispatchCommand(console, rest.substring(1));
			default -> {
				Player player = players.get(words[0]);
				switch (words[1]) {
					case "rightclick" -> fire(line, new PlayerInteractAtEntityEvent(player, stands.get(words[2])));
					case "leftclick" -> fire(line, new EntityDamageByEntityEvent(player, stands.get(words[2])));
					case "quit" -> pluginManager.callEvent(new PlayerQuitEvent(players.remove(words[0])));
					default -> player.chat(rest);
				}
			}
		}
	}

	private void fire(String line, Event event) {
		out.accept(line + ": " + (pluginManager.callEvent(event).isCancelled() ? "cancelled" : "not cancelled"));
	}

	/** Loads the plug-in jar named first, with its data under ./plugins, then runs standard input's lines. */
	public static void main(String[] args) throws Exception {
		Server server = new Server(new File("."));
		server.load(new URLClassLoader(new URL[] { new File(args[0]).toURI().toURL() }, Server.class.getClassLoader()));
		BufferedReader in = new BufferedReader(new InputStreamReader(System.in));
		for (String line; (line = in.readLine()) != null;) {
			if (!line.isBlank()) {
				server.run(line);
			}
		}
	}
}
