// Stand-in of the Bukkit server API: a YAML configuration whose reads fall back to its defaults.
package org.bukkit.configuration.file;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.yaml.snakeyaml.DumperOptions;
import org.yaml.snakeyaml.Yaml;

/** Values and defaults are kept flat, under their dotted paths; a dot in a path is a nested section. */
public class FileConfiguration {
	private final Map<String, Object> values = new LinkedHashMap<>(), defaults = new LinkedHashMap<>();
	private boolean copyDefaults;

	/** The options are held by the configuration itself. */
	public FileConfiguration options() {
		return this;
	}

	/** While on, saving writes the defaults that the values lack too. */
	public void copyDefaults(boolean copyDefaults) {
		this.copyDefaults = copyDefaults;
	}

	public void addDefault(String path, Object value) {
		defaults.put(path, value);
	}

	public boolean contains(String path) {
		return holds(values, path) || holds(defaults, path);
	}

	private static boolean holds(Map<String, Object> map, String path) {
		return map.keySet().stream().anyMatch(key -> within(key, path));
	}

	/** Whether the key is the path itself or lies in the section at the path. */
	private static boolean within(String key, String path) {
		return key.equals(path) || key.startsWith(path + ".");
	}

	private Object get(String path) {
		return values.containsKey(path) ? values.get(path) : defaults.get(path);
	}

	public String getString(String path) {
		Object value = get(path);
		return value == null ? null : value.toString();
	}

	public int getInt(String path) {
		return get(path) instanceof Number number ? number.intValue() : 0;
	}

	public boolean getBoolean(String path) {
		return Boolean.TRUE.equals(get(path));
	}

	public List<String> getStringList(String path) {
		List<String> list = new ArrayList<>();
		if (get(path) instanceof List<?> items) {
			items.forEach(item -> list.add(String.valueOf(item)));
		}
		return list;
	}

	/** Sets the value at the path in place of all that was there; null removes the entry or section. */
	public void set(String path, Object value) {
		values.keySet().removeIf(key -> within(key, path));
		if (value != null) {
			values.put(path, value);
		}
	}

	/** Reads YAML into the values, or into the defaults. */
	public void load(InputStream in, boolean asDefaults) {
		try (in) {
			Object root = new Yaml().load(in);
			if (root instanceof Map<?, ?> map) {
				flatten("", map, asDefaults ? defaults : values);
			}
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
	}

	private static void flatten(String prefix, Map<?, ?> map, Map<String, Object> into) {
		map.forEach((key, value) -> {
			if (value instanceof Map<?, ?> section) {
				flatten(prefix + key + ".", section, into);
			} else {
				into.put(prefix + key, value);
			}
		});
	}

	@SuppressWarnings("unchecked")
	public void save(File file) {
		Map<String, Object> all = new LinkedHashMap<>(values), root = new LinkedHashMap<>();
		if (copyDefaults) {
			defaults.forEach(all::putIfAbsent);
		}
		all.forEach((path, value) -> {
			Map<String, Object> section = root;
			String[] keys = path.split("\\.");
			for (int i = 0; i < keys.length - 1; i++) {
				section = (Map<String, Object>) section.computeIfAbsent(keys[i], key -> new LinkedHashMap<>());
			}
			section.put(keys[keys.length - 1], value);
		});
		DumperOptions options = new DumperOptions();
		options.setDefaultFlowStyle(DumperOptions.FlowStyle.BLOCK);
		try {
			Files.writeString(file.toPath(), new Yaml(options).dump(root));
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
	}
}
