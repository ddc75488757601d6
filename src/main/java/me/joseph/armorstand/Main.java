/*
 * Lets server operators bind command lists to armor stands and run them when players click those
 * stands. An operator turns on selection mode with the command, right-clicks a stand to select it,
 * then registers, extends or removes it. Each stand is stored in the plugin config under a key
 * built from its world and block coordinates, and listed in "armor-list". On a left-click (a
 * damage event) or a right-click, the listeners check the stand's optional permission and a
 * per-player cooldown, then run the stored commands as the player or as the console. The
 * `selecting` and `selected` collections hold each operator's selection state and are cleared when
 * the player quits.
 */
package me.joseph.armorstand;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.Location;
import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.ArmorStand;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.entity.EntityDamageByEntityEvent;
import org.bukkit.event.player.PlayerInteractAtEntityEvent;
import org.bukkit.event.player.PlayerQuitEvent;
import org.bukkit.plugin.java.JavaPlugin;
import org.bukkit.scheduler.BukkitRunnable;

public class Main extends JavaPlugin implements Listener{
	/**
	 * Makes sure the data folder exists and writes the bundled default config.yml only when no
	 * file is present. Exceptions are printed and not rethrown, so plugin startup continues either
	 * way.
	 */
	private void createConfig() {
		try {
			if(!getDataFolder().exists()) {
				getDataFolder().mkdirs();
			}
			
			File file = new File(getDataFolder(),"config.yml");
			if(!file.exists()) {
				getLogger().info("Config.yml not found, creating!");
				this.getConfig().options().copyDefaults(true);
				saveDefaultConfig();
			}else {
				getLogger().info("Config.yml found, loading!");
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
/**
 * Registers this class as its own listener, then prepares the config. The addDefault values are
 * returned by lookups for any key the file lacks, so every message and the cooldown resolve even
 * when config.yml omits them.
 */
public void onEnable() {
	Bukkit.getServer().getPluginManager().registerEvents(this,this);
	createConfig();

	getConfig().addDefault("armorstand-protection",true);
	getConfig().addDefault("select-enabled","&e[ASC] &7Armorstand selection &a[Enabled]!");
	getConfig().addDefault("select-disabled","&e[ASC] &7Armorstand selection &c[Disabled]!");
	getConfig().addDefault("error","&e[ASC] &cPlease select an armorstand first!");
	getConfig().addDefault("no-perm","&e[ASC] &cYou don't have permission to use this armorstand!");
	getConfig().addDefault("already-exits","&e[ASC] &cThis armorstand is already created!");
	getConfig().addDefault("created","&e[ASC] &aArmorStand created!");
	getConfig().addDefault("removed","&e[ASC] &aArmorStand removed!");
	getConfig().addDefault("not-exits","&e[ASC] &cNot exits!");
	getConfig().addDefault("command-added","&e[ASC] &aCommand added!");
	getConfig().addDefault("selected-armorstand","&e[ASC] &aArmorstand Selected!");
	// Seconds; the listeners multiply it by 20 ticks, so 3 gives a 60-tick delay.
	getConfig().addDefault("cooldown",3);
	
	saveConfig();
}
/**
 * Players in a list are blocked from triggering that click type again. A delayed task removes each
 * entry once the cooldown ends.
 */
ArrayList<Player> rightClickCooldown = new ArrayList<Player>();
ArrayList<Player> leftClickCooldown = new ArrayList<Player>();

/**
 * Punching an armor stand arrives as a damage event. The event is cancelled only for registered
 * stands, so unregistered stands can still be broken.
 */
@EventHandler
public void onLeftClick(EntityDamageByEntityEvent e) {
	if(e.getDamager() instanceof Player && e.getEntity() instanceof ArmorStand) {
		Player damager = (Player) e.getDamager();
		ArmorStand armorStand = (ArmorStand) e.getEntity();
		if(getConfig().contains(loc2str(armorStand.getLocation()))) {
			e.setCancelled(true);
			// The permission is stored exactly as typed at creation, so the literal text "null"
			// means the stand needs no permission.
			if(!getConfig().getString(loc2str(armorStand.getLocation()) + ".permission").equalsIgnoreCase("null")) {
				String perm = getConfig().getString(loc2str(armorStand.getLocation()) + ".permission");
				if(!damager.hasPermission(perm)) {
					damager.sendMessage(getConfig().getString("no-perm").replaceAll("&", "§"));
					return;
				}
			}
			// The hit stays cancelled even when the stand has no left-click commands.
			if(!getConfig().contains(loc2str(armorStand.getLocation()) + ".leftclick.commands")) {
				return;
			}
			if(leftClickCooldown.contains(damager)) {
				return;
			}
			// The player goes on cooldown before the commands run. Lookups that return early above
			// do not start a cooldown.
			leftClickCooldown.add(damager);
			// cooldown is configured in seconds (20 ticks each)
			new BukkitRunnable() {
				
				@Override
				public void run() {
					leftClickCooldown.remove(damager);
				}
			}.runTaskLater(this, 20 * (getConfig().getInt("cooldown")));
			// "player" sends each command as the clicker's own chat with a leading slash, so the
			// clicker's permissions apply. "console" runs it as the console and turns & into §
			// colour codes. Both replace %player% with the clicker's name. Any other type runs
			// nothing, but the cooldown has already started.
			String type = getConfig().getString(loc2str(armorStand.getLocation()) + ".type");
			if(type.equalsIgnoreCase("player")) {
				List<String> commands = getConfig().getStringList(loc2str(armorStand.getLocation()) + ".leftclick.commands");
				for(String command : commands) {
					damager.chat("/" + command.replaceAll("%player%", damager.getName()));
				}
			}
			if(type.equalsIgnoreCase("console")) {
				List<String> commands = getConfig().getStringList(loc2str(armorStand.getLocation()) + ".leftclick.commands");
				for(String command : commands) {
					Bukkit.getServer().dispatchCommand(Bukkit.getServer().getConsoleSender(), command.replaceAll("&", "§").replaceAll("%player%", damager.getName()));
				}
			}
		}
	}
}
/**
 * With protection on, clicks on any armor stand are cancelled unless the player is in selection
 * mode.
 */
@EventHandler
public void onRightClick(PlayerInteractAtEntityEvent e) {
	if(e.getRightClicked() instanceof ArmorStand) {
		
	
	if(getConfig().getBoolean("armorstand-protection") && (!selecting.contains(e.getPlayer()))) {
		e.setCancelled(true);
	}
	//SELECTING ARMORSTAND
	if(e.getPlayer().isOp() && selecting.contains(e.getPlayer())) {
		// A selecting operator's first click, or a click on a different stand, selects that stand
		// and returns. Clicking the stand already selected falls through, so the operator can test
		// its commands.
		if(!selected.containsKey(e.getPlayer()))  {
			selected.put(e.getPlayer(), (ArmorStand) e.getRightClicked());
			e.getPlayer().sendMessage(getConfig().getString("selected-armorstand").replaceAll("&","§"));
			return;
		}
		if(selected.containsKey(e.getPlayer())) {
			
			if(!(selected.get(e.getPlayer()) == e.getRightClicked())) {
				selected.put(e.getPlayer(), (ArmorStand) e.getRightClicked());
				e.getPlayer().sendMessage(getConfig().getString("selected-armorstand").replaceAll("&","§"));
				return;
			}
		}
		
	}
	// Non-operators are cancelled on registered stands even when protection is off. The
	// permission, cooldown and command steps below follow the same order as the left-click
	// handler.
	if(getConfig().contains(loc2str(e.getRightClicked().getLocation()))) {
		if(!e.getPlayer().isOp()) {
			e.setCancelled(true);
		}
		if(!getConfig().getString(loc2str(e.getRightClicked().getLocation()) + ".permission").equalsIgnoreCase("null")) {
			String perm = getConfig().getString(loc2str(e.getRightClicked().getLocation()) + ".permission");
			if(!e.getPlayer().hasPermission(perm)) {
				e.getPlayer().sendMessage(getConfig().getString("no-perm").replaceAll("&", "§"));
				return;
			}
		}
		if(!getConfig().contains(loc2str(e.getRightClicked().getLocation()) + ".rightclick.commands")) {
			return;
		}
		if(rightClickCooldown.contains(e.getPlayer())) {
			return;
		}
		rightClickCooldown.add(e.getPlayer());
		new BukkitRunnable() {
			
			@Override
			public void run() {
				rightClickCooldown.remove(e.getPlayer());
			}
		}.runTaskLater(this, 20 * (getConfig().getInt("cooldown")));
		String type = getConfig().getString(loc2str(e.getRightClicked().getLocation()) + ".type");
		if(type.equalsIgnoreCase("player")) {
			List<String> commands = getConfig().getStringList(loc2str(e.getRightClicked().getLocation()) + ".rightclick.commands");
			for(String command : commands) {
				e.getPlayer().chat("/" + command.replaceAll("%player%", e.getPlayer().getName()));
			}
		}
		if(type.equalsIgnoreCase("console")) {
			List<String> commands = getConfig().getStringList(loc2str(e.getRightClicked().getLocation()) + ".rightclick.commands");
			for(String command : commands) {
				Bukkit.getServer().dispatchCommand(Bukkit.getServer().getConsoleSender(), command.replaceAll("&", "§").replaceAll("%player%", e.getPlayer().getName()));
			}
		}
	}
	}
}

/**
 * Reverses loc2str by splitting on colons, for example "world:10:64:-4" gives x 10.0, y 64.0, z
 * -4.0. A world name the server does not know gives a Location with a null world.
 */
public Location str2loc(String coords) {
	String[] parts = coords.split("\\:");
	Location loc = new Location(getServer().getWorld(parts[0]),0, 0, 0);
	loc.setX(Double.parseDouble(parts[1]));
	loc.setY(Double.parseDouble(parts[2]));
	loc.setZ(Double.parseDouble(parts[3]));
	return loc;
}
/**
 * Drops the leaving player's selection mode and selected stand, so neither collection keeps
 * entries for absent players.
 */
@EventHandler
public void onQuit(PlayerQuitEvent e) {
	if(selecting.contains(e.getPlayer())) {
		selecting.remove(e.getPlayer());
	}
	if(selected.containsKey(e.getPlayer())) {
		selected.remove(e.getPlayer());
	}
}
// config key for an armor stand: world:blockX:blockY:blockZ
public String loc2str(Location loc) {
	// getBlockX etc. floor the coordinates, so a stand at x 10.7, y 64.0, z -3.2 in "world"
	// becomes "world:10:64:-4". Two stands in the same block share one key and one config section.
	return loc.getWorld().getName() + ":" + loc.getBlockX() + ":" + loc.getBlockY() + ":" + loc.getBlockZ();
}
/**
 * Operators currently in selection mode; toggled by the select subcommand and read by the
 * right-click handler.
 */
ArrayList<Player> selecting = new ArrayList<Player>();
/**
 * Last stand each selecting operator right-clicked; the create, addcommand and remove subcommands
 * act on it.
 */
HashMap<Player,ArmorStand> selected = new HashMap<Player,ArmorStand>();

/**
 * Handles only the "armorstandcommands" label and only player senders. Branches are chosen by
 * argument count and then by subcommand name. Every path returns true, so Bukkit never shows its
 * usage text.
 */
public boolean onCommand(CommandSender sender, Command command, String label, String[] args) {
	if(label.equalsIgnoreCase("armorstandcommands")) {
		if(sender instanceof Player) {
			Player player = (Player) sender;
			// With no arguments, non-operators get a single credit line and operators get the help
			// text.
			if(args.length == 0) {
				if(!(player.isOp())) {
					player.sendMessage(ChatColor.YELLOW + "Created by Sam Carter / SamC");
				}
				if(player.isOp()) {
					// The blank lines push earlier chat off screen before the help is shown.
					player.sendMessage("");
					player.sendMessage("");
					player.sendMessage("");
					player.sendMessage("");
					player.sendMessage("");
					player.sendMessage("");
					player.sendMessage("");
					player.sendMessage("");
					player.sendMessage("");
					player.sendMessage("");
					player.sendMessage("");
					player.sendMessage("");
					player.sendMessage("");
					player.sendMessage("");
					player.sendMessage("");
					player.sendMessage("");
					player.sendMessage("");
					player.sendMessage("");
					player.sendMessage("");
					player.sendMessage("");
					player.sendMessage("");
					player.sendMessage("");
					player.sendMessage("");
					player.sendMessage("");
					player.sendMessage("");
					player.sendMessage("");
					player.sendMessage(ChatColor.YELLOW + "Created by Sam Carter / SamC");
					player.sendMessage(ChatColor.AQUA + "/armorstandcommands create <type (player,console)> <permission, type null = no perm> " + ChatColor.WHITE + "To create an armorstand.");
					player.sendMessage(ChatColor.AQUA + "/armorstandcommands select " + ChatColor.WHITE + "Toggle selecting armorstands ON/OFF.");
					player.sendMessage(ChatColor.AQUA + "/armorstandcommands addcommand <rightclick, leftclick> <command> " + ChatColor.WHITE + " Adds commands to armorstands.");
					player.sendMessage(ChatColor.AQUA + "/armorstandcommands remove" + ChatColor.WHITE + " Remove armorstand.");
					player.sendMessage(ChatColor.AQUA + "/armorstandcommands reload " + ChatColor.WHITE + "To reload config");
					
				}
			}
			if(args.length == 1) {
				// The confirmation is sent before the file is reread; reloadConfig replaces the
				// in-memory values with what is now on disk.
				if(args[0].equalsIgnoreCase("reload") && sender instanceof Player)  {
					if(player.isOp()) {
						player.sendMessage("Config reloaded");
						this.reloadConfig();
					}
				}
				// Toggles selection mode. Turning it off also forgets the selected stand, so later
				// subcommands report the "error" message until the player selects again.
				if(args[0].equalsIgnoreCase("select") && sender instanceof Player)  {
					if(player.isOp()) {
						if(!selecting.contains(player)) {
							selecting.add(player);
							player.sendMessage(getConfig().getString("select-enabled").replaceAll("&","§"));
							return true;
						}
						if(selecting.contains(player)) {
							selecting.remove(player);
							player.sendMessage(getConfig().getString("select-disabled").replaceAll("&","§"));
							if(selected.containsKey(player)) {
								selected.remove(player);
							}
							return true;
						}
					}
				}
			}
			if(args.length == 1) {
				if(args[0].equalsIgnoreCase("remove") && sender instanceof Player) {
					if(player.isOp()) {
						if(!selected.containsKey(player)) {
							player.sendMessage(getConfig().getString("error").replaceAll("&", "§"));
							return true;
						}
						// The selected stand's key is taken out of "armor-list". Setting its
						// section to null deletes the stored permission, type and command lists.
						List<String> armorList = getConfig().getStringList("armor-list");
						if(!(armorList.contains(loc2str(selected.get(player).getLocation())))) {
							player.sendMessage(getConfig().getString("not-exits").replaceAll("&","§"));
							return true;
						}
						if(armorList.contains(loc2str(selected.get(player).getLocation()))) {
							armorList.remove(loc2str(selected.get(player).getLocation()));
							player.sendMessage(getConfig().getString("removed").replaceAll("&","§"));
						}
						getConfig().set("armor-list",armorList);
						getConfig().set(loc2str(selected.get(player).getLocation()),null);
						saveConfig();
					}
				
				}
			}
			// The second argument is the type and the third the permission. For example, "create
			// console null" registers a console-run stand that needs no permission. A stand
			// already in "armor-list" is refused, so its commands are kept.
			if(args.length == 3) {
				if(args[0].equalsIgnoreCase("create") && sender instanceof Player) {
					if(player.isOp()) {
						if(!selected.containsKey(player)) {
							player.sendMessage(getConfig().getString("error").replaceAll("&", "§"));
							return true;
						}
						
						List<String> armorList = getConfig().getStringList("armor-list");
						if(armorList.contains(loc2str(selected.get(player).getLocation()))) {
							player.sendMessage(getConfig().getString("already-exits").replaceAll("&","§"));
							return true;
						}
						if(!armorList.contains(loc2str(selected.get(player).getLocation()))) {
							armorList.add(loc2str(selected.get(player).getLocation()));
							player.sendMessage(getConfig().getString("created").replaceAll("&","§"));
						}
						getConfig().set("armor-list", armorList);
						getConfig().set(loc2str(selected.get(player).getLocation()) + ".permission", args[2]);
						getConfig().set(loc2str(selected.get(player).getLocation()) + ".type", args[1]);
						saveConfig();
					}
				}
			}
			// Adds one command to the selected registered stand. Chat arguments are split on
			// spaces, so underscores stand in for spaces: "give_%player%_diamond_1" is stored as
			// "give %player% diamond 1".
			if(args.length == 3) {
				if(args[0].equalsIgnoreCase("addcommand") && sender instanceof Player) {
					if(player.isOp()) {
						if(!selected.containsKey(player)) {
							player.sendMessage(getConfig().getString("error").replaceAll("&", "§"));
							return true;
						}
						List<String> armorList = getConfig().getStringList("armor-list");
						
						if(!(armorList.contains(loc2str(selected.get(player).getLocation())))) {
							player.sendMessage(getConfig().getString("not-exits").replaceAll("&","§"));
							return true;
						}
						// Writes "armor-list" back unchanged.
						getConfig().set("armor-list",armorList);
						
						// A click kind other than rightclick or leftclick adds nothing and sends
						// no message.
						if(args[1].equalsIgnoreCase("rightclick")) {
							List<String> commands = getConfig().getStringList(loc2str(selected.get(player).getLocation()) + ".rightclick.commands");
							commands.add(args[2].replaceAll("_"," "));
							getConfig().set(loc2str(selected.get(player).getLocation()) + ".rightclick.commands",commands);
							saveConfig();
							player.sendMessage(getConfig().getString("command-added").replaceAll("&","§"));
						}
						if(args[1].equalsIgnoreCase("leftclick")) {
							List<String> commands = getConfig().getStringList(loc2str(selected.get(player).getLocation()) + ".leftclick.commands");
							commands.add(args[2].replaceAll("_"," "));
							getConfig().set(loc2str(selected.get(player).getLocation()) + ".leftclick.commands",commands);
							saveConfig();
							player.sendMessage(getConfig().getString("command-added").replaceAll("&","§"));
						}
						
					}
				}
			}
		}
	}
	return true;
	}
}
