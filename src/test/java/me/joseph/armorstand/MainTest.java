/*
 * Tests the armor stand command plug-in end to end. Each test starts a new server on a temporary
 * folder, loads the plug-in from plugin.yml, and feeds it typed lines: joins, spawns, clicks,
 * commands and waits. All the server prints is caught in out, which is cleared before each run, so
 * the asserted indices count from that run's first line. A command typed by a player gives a "ran"
 * line and then the plug-in's replies, and each click ends with a cancelled or not cancelled line.
 * Saved state is checked by parsing config.yml with SnakeYAML.
 */
package me.joseph.armorstand;

import static org.junit.jupiter.api.Assertions.*;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.bukkit.Location;
import org.bukkit.Server;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.yaml.snakeyaml.Yaml;

/** Drives the plug-in through the stand-in server, which loads it from plugin.yml as the start does. */
class MainTest {
	/**
	 * Key of stand a: its spawn point 10.7, 64, -3.2 floored on each axis gives 10, 64 and -4.
	 */
	static final String A = "world:10:64:-4";
	@TempDir
	File folder;
	final List<String> out = new ArrayList<>();
	Main plugin;

	@BeforeEach
	void start() throws Exception {
		Server server = new Server(folder);
		server.out = out::add;
		plugin = (Main) server.load(getClass().getClassLoader());
		// The word op after a name makes that player an operator, while bob gets no permissions; b
		// stands at 1, 2, 3 in the same world as a.
		run("join op op", "join bob", "spawn a world 10.7 64 -3.2", "spawn b world 1 2 3");
	}

	void run(String... lines) {
		out.clear();
		for (String line : lines) {
			plugin.getServer().run(line);
		}
	}

	Path file() {
		return new File(folder, "plugins/armorstand/config.yml").toPath();
	}

	Map<String, Object> saved() throws Exception {
		return new Yaml().load(Files.readString(file()));
	}

	/** Stand a, registered by the operator with a command on each side; selection is off again. */
	void register(String type, String permission) {
		// Words inside a command argument are joined by underscores, because spaces would split
		// the arguments; they are stored with spaces. The last select turns selection mode off
		// again, so later clicks by op run the stand rather than select it.
		run("op /armorstandcommands select", "op rightclick a", "op /armorstandcommands create " + type + " " + permission,
				"op /armorstandcommands addcommand rightclick say_&ahi_%player%",
				"op /armorstandcommands addcommand leftclick give_%player%_gem", "op /armorstandcommands select");
	}

	@Test
	void enableWritesEveryDefaultAndKeepsEditedValues() throws Exception {
		assertEquals(12, saved().size());
		assertEquals("&e[ASC] &cNot exits!", saved().get("not-exits"));
		Files.writeString(file(), Files.readString(file()).replace("cooldown: 3", "cooldown: 7"));
		// Runs setup again on the same folder; config.yml already exists there, so the edited
		// cooldown of 7 survives enabling.
		start();
		assertEquals(7, saved().get("cooldown"));
	}

	@Test
	void usageForOperatorsCreditForOthers() {
		run("op /armorstandcommands");
		// One ran line plus 32 usage lines, with the reload line last at index 32.
		assertEquals(33, out.size());
		assertEquals("[op] §b/armorstandcommands reload §fTo reload config", out.get(32));
		run("bob /armorstandcommands");
		assertEquals(List.of("bob ran /armorstandcommands", "[bob] §eCreated by Sam Carter / SamC"), out);
	}

	@Test
	void selectTogglesAndOffDropsTheSelection() {
		run("op /armorstandcommands select", "op rightclick a", "op /armorstandcommands select",
				"op /armorstandcommands create player null");
		assertEquals("[op] §e[ASC] §7Armorstand selection §a[Enabled]!", out.get(1));
		assertEquals("[op] §e[ASC] §7Armorstand selection §c[Disabled]!", out.get(5));
		// The selection was dropped when the mode went off, so create finds none.
		assertEquals("[op] §e[ASC] §cPlease select an armorstand first!", out.get(7));
	}

	@Test
	void rightClickInSelectionModeSelectsTheLatestStand() {
		run("op /armorstandcommands select", "op rightclick a", "op rightclick b", "op /armorstandcommands create player null");
		assertEquals("[op] §e[ASC] §aArmorstand Selected!", out.get(2));
		assertEquals("[op] §e[ASC] §aArmorstand Selected!", out.get(4));
		// Only b is stored, because the later right-click replaced a as the selection.
		assertEquals(List.of("world:1:2:3"), plugin.getConfig().getStringList("armor-list"));
	}

	@Test
	void createSavesTheStandOnce() throws Exception {
		run("op /armorstandcommands select", "op rightclick a", "op /armorstandcommands create player asc.use",
				"op /armorstandcommands create console null");
		assertEquals("[op] §e[ASC] §aArmorStand created!", out.get(5));
		// A second create on the same block is refused, and the list keeps a single entry.
		assertEquals("[op] §e[ASC] §cThis armorstand is already created!", out.get(7));
		assertEquals(List.of(A), saved().get("armor-list"));
		assertEquals(Map.of("type", "player", "permission", "asc.use"), saved().get(A));
	}

	@Test
	void addcommandNeedsACreatedStandAndStoresUnderTheSideNamed() {
		// Index 5 is the addcommand reply: the select, the right-click and the command each give
		// two lines.
		run("op /armorstandcommands select", "op rightclick a", "op /armorstandcommands addcommand leftclick x");
		assertEquals("[op] §e[ASC] §cNot exits!", out.get(5));
		run("op /armorstandcommands create player null", "op /armorstandcommands addcommand leftclick give_%player%_gem");
		assertEquals("[op] §e[ASC] §aCommand added!", out.get(3));
		assertEquals(List.of("give %player% gem"), plugin.getConfig().getStringList(A + ".leftclick.commands"));
		// Only the side that was named gets a section.
		assertFalse(plugin.getConfig().contains(A + ".rightclick"));
	}

	@Test
	void removeDropsTheStandAndItsSection() throws Exception {
		register("player", "null");
		// Register left selection off, so it is turned on again before a is picked.
		run("op /armorstandcommands select", "op rightclick a", "op /armorstandcommands remove", "op /armorstandcommands remove");
		assertEquals("[op] §e[ASC] §aArmorStand removed!", out.get(5));
		assertEquals("[op] §e[ASC] §cNot exits!", out.get(7));
		assertEquals(List.of(), saved().get("armor-list"));
		assertFalse(saved().containsKey(A));
	}

	@Test
	void reloadReadsTheFileWithTheJarsDefaults() throws Exception {
		Files.writeString(file(), "selected-armorstand: Picked!\n");
		// The file now holds one key: reload takes Picked! from the file and keeps the jar's
		// default for the enabled message.
		run("op /armorstandcommands reload", "op /armorstandcommands select", "op rightclick a");
		assertEquals("[op] §e[ASC] §7Armorstand selection §a[Enabled]!", out.get(3));
		assertEquals("[op] Picked!", out.get(4));
	}

	@Test
	void rightClickRunsAsThePlayerOncePerCooldown() {
		register("player", "null");
		// Only the first click runs: the second click and the click after 59 ticks both fall in
		// the cooldown, and one more tick lets the next click run.
		run("bob rightclick a", "bob rightclick a", "wait 59", "bob rightclick a");
		assertEquals(1, out.stream().filter(line -> line.equals("bob ran /say &ahi bob")).count());
		run("wait 1", "bob rightclick a");
		assertEquals("bob ran /say &ahi bob", out.get(0));
	}

	@Test
	void consoleStandRunsThroughTheConsoleWithColours() {
		// A console stand runs its commands through the console, which turns &a into a colour
		// code; the player stand above leaves it as typed.
		register("console", "null");
		run("bob leftclick a");
		assertEquals(List.of("console ran /give bob gem", "bob leftclick a: cancelled"), out);
		run("bob rightclick a");
		assertEquals("console ran /say §ahi bob", out.get(0));
	}

	@Test
	void clicksNeedTheStandsPermission() {
		register("player", "asc.use");
		run("bob rightclick a", "bob leftclick a", "join carol asc.use", "carol rightclick a");
		// Bob lacks asc.use and is refused on both sides, while carol, who was granted it at join,
		// runs the command.
		assertEquals(List.of("[bob] §e[ASC] §cYou don't have permission to use this armorstand!", "bob rightclick a: cancelled",
				"[bob] §e[ASC] §cYou don't have permission to use this armorstand!", "bob leftclick a: cancelled",
				"carol ran /say &ahi carol", "carol rightclick a: cancelled"), out);
	}

	@Test
	void leftClickIsCancelledAndHasItsOwnCooldown() {
		register("player", "null");
		run("bob rightclick a", "bob leftclick a", "bob leftclick a");
		// Each side has its own cooldown: the left click after a right click still runs, the
		// second left click does not, and left clicks are cancelled either way.
		assertEquals(List.of("bob ran /say &ahi bob", "bob rightclick a: cancelled", "bob ran /give bob gem",
				"bob leftclick a: cancelled", "bob leftclick a: cancelled"), out);
	}

	@Test
	void protectionBlocksStandsUnlessSelectingAndRegisteredOnesBlockOthers() {
		// With protection on, a click on an unregistered stand is cancelled unless the clicker is
		// selecting.
		run("bob rightclick b", "op /armorstandcommands select", "op rightclick b", "op /armorstandcommands select");
		assertEquals("bob rightclick b: cancelled", out.get(0));
		assertEquals("op rightclick b: not cancelled", out.get(4));
		// Set in memory only and not saved to config.yml.
		plugin.getConfig().set("armorstand-protection", false);
		register("player", "null");
		run("bob rightclick b", "op rightclick a", "bob rightclick a");
		// With protection off, b is left alone; on the registered stand the operator's click is
		// not cancelled but bob's is.
		assertEquals(List.of("bob rightclick b: not cancelled", "op ran /say &ahi op", "op rightclick a: not cancelled",
				"bob ran /say &ahi bob", "bob rightclick a: cancelled"), out);
	}

	@Test
	void quitDropsSelectionModeAndSelection() {
		// Quitting empties both collections for that player.
		run("op /armorstandcommands select", "op rightclick a", "op quit");
		assertTrue(plugin.selecting.isEmpty());
		assertTrue(plugin.selected.isEmpty());
	}

	@Test
	void locationKeysAreBlocksAndReadBackAsBlockCorners() {
		Location stand = new Location(plugin.getServer().getWorld("world"), 10.7, 64, -3.2);
		assertEquals(A, plugin.loc2str(stand));
		assertSame(stand.getWorld(), plugin.str2loc(A).getWorld());
		// Writing the key, reading it back and writing it again gives the same key, since block
		// corners floor to themselves.
		assertEquals(A, plugin.loc2str(plugin.str2loc(A)));
		// An unknown world name still yields a location, but with a null world.
		assertNull(plugin.str2loc("nowhere:1:2:3").getWorld());
	}
}
