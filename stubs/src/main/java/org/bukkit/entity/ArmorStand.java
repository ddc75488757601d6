// Stand-in of the Bukkit server API: an armor stand.
package org.bukkit.entity;

import org.bukkit.Location;

public class ArmorStand extends Entity {
	public ArmorStand(Location location) {
		super(location);
	}
}
