// Stand-in of the Bukkit server API: chat colours, each '§' and its code as a string.
package org.bukkit;

public enum ChatColor {
	AQUA('b'), YELLOW('e'), WHITE('f');

	private final char code;

	ChatColor(char code) {
		this.code = code;
	}

	@Override
	public String toString() {
		return "§" + code;
	}
}
