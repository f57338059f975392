package com.ralvivan;

import java.io.IOException;

/**
 * Persistent mode store of the platform: each configurable item (barcode engine model, UHF/LF/FarIr build mode,
 * RS485 and thermometer modes) is kept as "ShotOf&lt;id&gt;=&lt;code&gt;" in the hardware configuration file
 * (ProductConfig.HardwareProperties).
 */
public final class ModeTable {

	private ModeTable() {
	}

	/**
	 * One configurable item whose values are the constants of an enum carrying a stored code.
	 */
	public abstract static class ConfigItem<T extends Enum<T> & ConfigItem.ConfigCode> {

		/** The code stored for an enum constant. */
		public interface ConfigCode {
			int getId();
		}

		/** The stored value, or the default when nothing is stored. */
		public abstract T get();

		/** Stores the value (only for items backed by a table entry). */
		public abstract void set(T value) throws IOException;

		/** true when the item is backed by a table entry. */
		public abstract boolean isConfigured();

		/** Reloads the table from its file. */
		public abstract void reset();

		/** Removes the stored value, so that get() returns the default again. */
		public abstract void clear();
	}

	/**
	 * @param id         the table entry, or null for an item fixed at its default
	 * @param def        the value when nothing is stored
	 * @param candidates the values that may be stored (none when id is null)
	 */
	@SafeVarargs
	public static <T extends Enum<T> & ConfigItem.ConfigCode> ProductConfig.EnumConfig<T> create(Integer id, T def,
			T... candidates) {
		return new ProductConfig.EnumConfig<T>(id, def, candidates);
	}
}
