// Stand-in of the Bukkit server API: who sends a command; a message to it is printed with its name.
package org.bukkit.command;

import org.bukkit.Bukkit;

public interface CommandSender {
	String getName();

	default void sendMessage(String message) {
		Bukkit.getServer().out.accept("[" + getName() + "] " + message);
	}
}
