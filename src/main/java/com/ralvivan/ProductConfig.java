/*
 * Stores enum-valued configuration items as 16-bit ids in a properties file and reads them back,
 * beside typed string, integer, float and double entries. EnumConfig checks at construction that
 * its candidates have distinct ids that fit in a short. It maps get and set through
 * HardwareProperties, falling back to its default when no id is configured or no value is stored.
 * HardwareProperties keeps one static Properties loaded at class initialization; each write stores
 * the whole table to the file and reloads it.
 */
package com.ralvivan;

import com.ralvivan.support.util.LogUtil;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Properties;

/**
 * 关于配置项的类
 */
public class ProductConfig {
	private static final String LOG_TAG = "PConfData2";

	/**
	 * 枚举配置项操作类，在配置找不到值的情况下会返回默认的配置
	 */
	public static final class EnumConfig<T extends Enum<T> & ModeTable.ConfigItem.ConfigCode>
			extends ModeTable.ConfigItem<T> {
		private final T[] candidates;
		private final HashSet<T> valueSet = new HashSet<T>();
		/**
		 * Reverse lookup from stored id to candidate, used when reading.
		 */
		private final HashMap<Integer, T> valueById = new HashMap<Integer, T>();
		private final Integer configId;
		private final T defaultValue;

		/**
		 * @param id
		 *            空表示此配置项不使用任何硬件配置表项
		 * @param defaultValue
		 *            默认配置
		 * @param candidateValues
		 *            可设置的值
		 */
		public EnumConfig(Integer id, T defaultValue, T... candidateValues) {
			if (candidateValues == null) {
				throw new IllegalArgumentException();
			}
			// id and candidates go together: a null id requires an empty candidate list and a
			// non-null id at least one candidate.
			if ((id == null) && candidateValues.length > 0) {
				throw new IllegalArgumentException();
			}
			if ((id != null) && candidateValues.length == 0) {
				throw new IllegalArgumentException();
			}
			this.configId = id;
			this.defaultValue = defaultValue;
			this.candidates = candidateValues.clone();
			for (int i = 0; i < candidateValues.length; i++) {
				T candidate = candidateValues[i];
				if (candidate == null) {
					throw new IllegalArgumentException();
				}
				if (this.valueSet.contains(candidate)) {
					throw new IllegalArgumentException();
				}
				if (this.valueById.containsKey(candidate.getId())) {
					throw new IllegalArgumentException();
				}
				boolean verify;
				{
					int candidateValue = candidate.getId();
					// Bits 15 to 31 must be all zero or all one, so the id lies in -32768..32767
					// and survives the cast to short; example: 32767 >> 15 is 0 and passes, 32768
					// >> 15 is 1 and fails, and -32768 >> 15 is -1, masked to 0x1ffff, and passes.
					int highIndian = (candidateValue >> 15) & 0x1ffff;
					verify = (highIndian == 0) || (highIndian == 0x1ffff);
				}
				if (!verify) {
					throw new IllegalArgumentException();
				}
				this.valueSet.add(candidate);
				this.valueById.put(candidate.getId(), candidateValues[i]);
			}
		}

		/**
		 * 读取的时候如果配置表中没有值，那么会返回默认配置
		 */
		@Override
		public final T get() {
			T ret;
			if (this.configId == null) {
                if (LogUtil.isDebugEnabled()) {
                    LogUtil.verbose(LOG_TAG," get: getConfigId()==null,so return ",this.defaultValue);
                }
				ret = this.defaultValue;
			} else {
				// readCandidate returns null only when nothing is stored; a stored id matching no
				// candidate throws instead of falling back.
				ret = readCandidate(this.configId);
				if (ret == null) {
                    if (LogUtil.isDebugEnabled()) {
                        LogUtil.verbose(LOG_TAG," get: getConfiguration==null:",this.defaultValue);
                    }
					ret = this.defaultValue;
				} else {
                    if (LogUtil.isDebugEnabled()) {
                        LogUtil.verbose(LOG_TAG," get: getConfiguration:",ret);
                    }
				}
			}
			return ret;
		}

		@Override
		public final void set(T configuration) throws IOException {
			if (configuration == null) {
				throw new IllegalArgumentException();
			}
			// Items built with a null id have no storage key, so setting them is unsupported.
			if (!isConfigured()) {
				throw new UnsupportedOperationException();
			}
			writeCandidate(this.configId, configuration);
            if (LogUtil.isDebugEnabled()) {
                LogUtil.verbose(LOG_TAG,configuration.getClass().getSimpleName() + " set:",configuration);
            }
		}

		@Override
		public final boolean isConfigured() {
			return this.configId != null;
		}

		@Override
		public final void reset() {
			// Rereads the whole file, which affects every item, not only this one.
			HardwareProperties.reload();
		}

		@Override
		public final void clear() {
			if (isConfigured()) {
				HardwareProperties.remove(this.configId);
			}
		}

		private T readCandidate(int id) {
			T ret;
			{
				// Short.valueOf throws NumberFormatException if the stored text is not a short.
				Short r = HardwareProperties.getShort(id);
				if (r == null) {
					ret = null;
				} else {
					// Widened back to int so it matches the getId() keys in valueById.
					ret = this.valueById.get((int) r.shortValue());
					if (ret == null) {
						throw new IllegalStateException("unkown configuration");
					}
				}
			}
			return ret;
		}

		private void writeCandidate(int id, T candidate) throws IOException {
			if (candidate == null) {
				throw new IllegalArgumentException();
			}
			if (!this.valueSet.contains(candidate)) {
				throw new IllegalArgumentException();
			}
			// The constructor's range check keeps this cast lossless.
			HardwareProperties.setShort(id, (short) candidate.getId());

		}
	}

	public static class HardwareProperties {
		private static String configPath = com.ralvivan.stub.DeviceRoot.path("/data2/senter/private/sdk/platform/manufacture/hardware_configuration");
		private static Properties props = new Properties();

		static {
			// Loaded once at class initialization; load errors are printed and leave the table
			// empty.
			reload();
		}

		private static void load() {
			try {
				FileHelper.ensureFile(new File(configPath));
				final InputStream in = new BufferedInputStream(
						new FileInputStream(configPath));
				props.load(in);
				in.close();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		public static synchronized Short getShort(int index) {
			// Short entries use the prefix "ShotOf" plus the index; empty text counts as absent.
			String value = props.getProperty("ShotOf" + index);
			if (value == null || value.length() == 0) {
				return null;
			} else {
				return Short.valueOf(value);
			}
		}

		public static synchronized void setShort(int index, Short value)
				throws IOException {
			saveShort(index, value);
		}

		public static synchronized void remove(int index) {
			// The file is rewritten only when the key was present, then reloaded from disk.
			if (props.remove("ShotOf" + index) == null) {
				return;
			}
			try (OutputStream fos = new FileOutputStream(configPath)) {
				props.store(fos, null);
			} catch (IOException e) {
				e.printStackTrace();
			}
			reload();
		}

		public static synchronized void reload() {
			props.clear();
			load();
		}

		private static void saveShort(int function, Short config)
				throws IOException {
			if (props == null) {
				throw new IllegalStateException("props not init");
			}
			FileHelper.ensureFile(new File(configPath));
			// FileOutputStream truncates the file, store writes the whole in-memory table back,
			// and reload rereads it.
			final OutputStream fos = new FileOutputStream(configPath);
			props.setProperty(("ShotOf" + function), String.valueOf(config));
			props.store(fos, null);
			fos.close();
			reload();
		}
		private static synchronized void saveString(String key, String value) throws IOException {
			if (props == null) {
				throw new IllegalStateException("props not init");
			}
			FileHelper.ensureFile(new File(configPath));
			final OutputStream fos = new FileOutputStream(configPath);
			props.setProperty(key, value);
			props.store(fos, null);
			fos.close();
			reload();
		}
		public static void setString(String key, String value) throws IOException {
			// Each typed setter prefixes the key with its type, so one key under two types makes
			// two separate entries; the getters use the same prefixes.
			saveString("StringOf"+key, value);
		}
		public static void setInteger(String key, Integer value) throws IOException {
			saveString("IntegerOf"+key, String.valueOf(value));
		}
		public static void setFloat(String key, Float value) throws IOException {
			saveString("FloatOf"+key, String.valueOf(value));
		}
		public static void setDouble(String key, Double value) throws IOException {
			saveString("DoubleOf"+key, String.valueOf(value));
		}
		public static String getString(String key) {
			// Unlike the numeric getters, an empty string is returned as is rather than as null.
			String value = props.getProperty("StringOf"+key);
			return value;
		}
		public static Integer getInteger(String key) {
			String value = props.getProperty(String.valueOf("IntegerOf"+key));
			if (value == null || value.length() == 0) {
				return null;
			} else {
				// Integer.valueOf throws NumberFormatException on text that is not an integer.
				return Integer.valueOf(value);
			}
		}
		public static Float getFloat(String key) {
			String value = props.getProperty("FloatOf"+key);
			if (value == null || value.length() == 0) {
				return null;
			} else {
				return Float.valueOf(value);
			}
		}
		public static Double getDouble(String key) {
			String value = props.getProperty("DoubleOf"+key);
			if (value == null || value.length() == 0) {
				return null;
			} else {
				return Double.valueOf(value);
			}
		}
	}

}
