// Stand-in of the Bukkit server API: a command that the server hands to a plug-in.
package org.bukkit.command;

public class Command {
}
