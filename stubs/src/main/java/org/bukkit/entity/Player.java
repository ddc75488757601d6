// Stand-in of the Bukkit server API: a player, an operator or not, with the permissions granted.
package org.bukkit.entity;

import java.util.Set;

import org.bukkit.Bukkit;
import org.bukkit.command.CommandSender;

public class Player extends Entity implements CommandSender {
	private final String name;
	private final boolean op;
	private final Set<String> permissions;

	public Player(String name, boolean op, Set<String> permissions) {
		super(null);
		this.name = name;
		this.op = op;
		this.permissions = permissions;
	}

	public String getName() {
		return name;
	}

	public boolean isOp() {
		return op;
	}

	public boolean hasPermission(String permission) {
		return op || permissions.contains(permission);
	}

	/** Text that starts with '/' performs that command as this player; other text is said in chat. */
	public void chat(String text) {
		if (text.startsWith("/")) {
			Bukkit.getServer().dispatchCommand(this, text.substring(1));
		} else {
			Bukkit.getServer().out.accept("<" + name + "> " + text);
		}
	}
}
