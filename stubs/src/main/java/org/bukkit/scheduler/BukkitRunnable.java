// Stand-in of the Bukkit server API: a task for the server's tick clock.
package org.bukkit.scheduler;

import org.bukkit.Bukkit;
import org.bukkit.plugin.java.JavaPlugin;

public abstract class BukkitRunnable implements Runnable {
	/** Runs this task once the server's clock has advanced the given number of ticks. */
	public void runTaskLater(JavaPlugin plugin, long ticks) {
		Bukkit.getServer().schedule(ticks, this);
	}
}
