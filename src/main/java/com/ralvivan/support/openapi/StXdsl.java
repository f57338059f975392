/*
 * Exposes the line functions of XdslManager: it starts and stops the line, maps the manager status
 * onto three State values, and wraps the lists of Bundles from getData into Config, PhyParams and
 * ErrorStats views. Each row Bundle carries a phy_name plus phy_up and phy_down values, and each
 * view type pairs a row name with one of those columns. getAvailableTypes reports which types the
 * current data holds, in shuffled order. getInstance returns null while DeviceController provides
 * no instance.
 */
package com.ralvivan.support.openapi;

import android.os.Bundle;

import com.ralvivan.DeviceController;
import com.ralvivan.DslConstants.DataKind;
import com.ralvivan.DslConstants.DslKeys.DslInfoNames;
import com.ralvivan.DslLogger;
import com.ralvivan.XdslManager;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;
import java.util.Set;

public final class StXdsl {

	static private final String Tag = "StXdsl";

	
	private static StXdsl mSinglton = null;

	/**
	 * 获取StXdsl实例，设备不可用时返回null
	 */
	public static synchronized StXdsl getInstance()throws IllegalStateException {
		// No instance is created while the device controller is unavailable, so callers must check
		// for null.
		if(DeviceController.getInstance()==null){
			return null;
		}
		if (mSinglton == null) {
			mSinglton = new StXdsl();
		}
		return mSinglton;
	}

	private StXdsl() {
	}

	/**
	 * 启动dsl
	 * 
	 * @throws InterruptedException 
	 */
	public synchronized boolean start() throws InterruptedException {// {{{
		return XdslManager.getInstance().start();
	}// }}}

	/**
	 * 停止dsl
	 */
	public void stop() {// {{{
		XdslManager.getInstance().stop();
	}// }}}
	
	/**
	 * Reads condition data only while the status is READY; any other status, missing data, or an
	 * OperStatus without "time" gives false.
	 */
	public boolean isActived(){
		if (XdslManager.getInstance().getStatus()==XdslManager.Status.READY){
			final Config config = getConfig();
			return config != null && config.isActived();
		}else{
			return false;
		}		
	}

	/**
	 * 枚举 - 通道状态
	 * 
	 */
	public static final class State {
		/**
		 * The private constructor leaves exactly three State objects, so states are compared by
		 * identity.
		 */
		private State() {
		}

		/**
		 * 通道已关闭
		 */
		public static final State Stoped = new State();
		/**
		 * 通道启动中
		 */
		public static final State Starting = new State();
		/**
		 * 通道已开启
		 */
		public static final State Running = new State();

		/**
		 * Maps READY to Running and STARTING to Starting; null, IDLE and any other status map to
		 * Stoped.
		 */
		private final static State getStatusByInner(XdslManager.Status xdslStatus) {// {{{
			return ((xdslStatus == null) ? State.Stoped
					: ((xdslStatus == XdslManager.Status.IDLE) ? State.Stoped
							: (xdslStatus == XdslManager.Status.STARTING) ? State.Starting
									: (xdslStatus == XdslManager.Status.READY) ? State.Running
											: State.Stoped));
		}// }}}

	}

	/**
	 * 获取dsl状态{@link State}
	 * 
	 * @return 状态
	 */
	public State getState() {// {{{
		return State.getStatusByInner(XdslManager.getInstance().getStatus());
	}// }}}

	/**
	 * 获取准备数据
	 */
	public Config getConfig() {// {{{
		// A null list gives null. An empty list gives a Config with no bundle, whose getData
		// returns null and whose types list is empty. Otherwise only the first bundle is used.
		final List<Bundle> listBundle = XdslManager.getInstance().getData(DataKind.Condtion);
		return listBundle == null ? null : new Config(listBundle.isEmpty() ? null : listBundle.get(0));
	}// }}}

	/**
	 * 获得dsl备各参数
	 * 
	 * @return PhyParams
	 */
	public PhyParams getPhyParams() {//{{{
		// Logs each row's name and both columns while holding this instance's lock, and when data
		// exists wakes any thread waiting on this instance.
		synchronized (this) {//{{{
			final List<Bundle> listBundle = XdslManager.getInstance().getData(DataKind.Params);
			if (listBundle!=null)
			{
				for(Bundle item:listBundle)
				{
					DslLogger.verbose(Tag,item.getString("phy_name")+" "+item.getString("phy_up")
							+" "+item.getString("phy_down"));
				}
			}
			final PhyParams phyParams = (listBundle == null) ? null
					: new PhyParams(listBundle);
			if (phyParams != null) {
				notifyAll();
			}
			return phyParams;
		}//}}}
	}//}}}

	public ErrorStats getErrorStats() {// {{{
		final List<Bundle> listBundle = XdslManager.getInstance().getData(DataKind.ErrorStatistics);
		return listBundle == null ? null : new ErrorStats(listBundle);
	}// }}}

	/**
	 * 存储dsl错误数据并提供相关获取接口
	 * 
	 * 
	 */
	public static final class ErrorStats extends DataAbstract {// {{{
		List<Bundle> mBundles;

		private ErrorStats(List<Bundle> bundle) {
			mBundles = bundle;
		}

		public static final class ErrorStatsType { // {{{

			private final static String NamesKey = "phy_name";
			private String name;
			private String valuesKey;

			private ErrorStatsType(String name, String key2Value) {// {{{
				this.name = name;
				this.valuesKey = key2Value;
				AllTypes.add(this);
			}// }}}

			private String getName() {// {{{
				return name;
			}// }}}

			private String getValuesKey() {// {{{
				return valuesKey;
			}// }}}

			private final static String getNamesKey() {// {{{
				return NamesKey;
			}// }}}

			/**
			 * Declared before the constants because static initialisers run in textual order; each
			 * constant's constructor adds itself here, so the list must already exist.
			 */
			private final static ArrayList<ErrorStatsType> AllTypes = new ArrayList<ErrorStats.ErrorStatsType>();

			/**
			 * The Up and Down constants share a row name and differ only in the column read, so
			 * one row yields both.
			 */
			public final static ErrorStatsType CrcUp = new ErrorStatsType("NameVl_CRC",
					"phy_up");
			public final static ErrorStatsType CrcDw = new ErrorStatsType("NameVl_CRC",
					"phy_down");
			public final static ErrorStatsType HecUp = new ErrorStatsType("NameVl_HEC",
					"phy_up");
			public final static ErrorStatsType HecDw = new ErrorStatsType("NameVl_HEC",
					"phy_down");
			public final static ErrorStatsType FecUp = new ErrorStatsType("NameVl_FEC",
					"phy_up");
			public final static ErrorStatsType FecDw = new ErrorStatsType("NameVl_FEC",
					"phy_down");
			public final static ErrorStatsType NcdUp = new ErrorStatsType("NameVl_NCD",
					"phy_up");
			public final static ErrorStatsType NcdDw = new ErrorStatsType("NameVl_NCD",
					"phy_down");
			/**
			 * Has no Up counterpart, so a NameVl_OCD row yields only this one type.
			 */
			public final static ErrorStatsType OcdDw = new ErrorStatsType("NameVl_OCD",
					"phy_down");
			public final static ErrorStatsType SFErrUp = new ErrorStatsType("NameVl_SFERR",
					"phy_up");
			public final static ErrorStatsType SFErrDw = new ErrorStatsType("NameVl_SFERR",
					"phy_down");

			private final static ErrorStatsType[] getAllValues() { //{{{
				return AllTypes.toArray(new ErrorStatsType[] {});
			}//}}}

			/**
			 * Returns every type whose name equals the bundle's phy_name, so a NameVl_HEC row
			 * gives HecUp and HecDw. A null bundle, a missing key or a null name gives an empty
			 * array.
			 */
			private final static ErrorStatsType[] TypeOf(Bundle bundle) {//{{{
				if ((bundle==null) ||(!bundle.containsKey(NamesKey)) ) {
					return new ErrorStatsType[] {};
				}
				final ArrayList<ErrorStatsType> types = new ArrayList<ErrorStats.ErrorStatsType>();
				String name = bundle.getString(NamesKey);
				if (name == null) {
					return new ErrorStatsType[] {};
				}
				ErrorStatsType[] all = getAllValues();
				for (int i = 0; i < all.length; i++) {
					if (all[i].getName().equals(name)) {
						types.add(all[i]);
					}
				}
				return types.toArray(new ErrorStatsType[] {});
			}//}}}
		}// }}}

		/**
		 * 获取错误数据
		 * 
		 * @param type - 数据类型
		 * @see ErrorStatsType
		 * @return 错误数据字符串
		 */
		public String getData(ErrorStatsType type) {// {{{
			// Finds the first row named like the type and reads its up or down column; the result
			// is null when no row matches.
			return peekFistStringMatchKeyFromBundles(mBundles,
					ErrorStatsType.getNamesKey(), type.getName(),
					type.getValuesKey());
		}// }}}

		/**
		 * 获得存储的所有可用的错误数据的类型{@link ErrorStatsType}
		 * 
		 * @return 数据类型列
		 */
		public ErrorStatsType[] getAvailableTypes() {// {{{
			// Joins TypeOf results over all rows, so two rows with the same name add their types
			// twice; the result is then shuffled.
			List<ErrorStatsType> types = new ArrayList<ErrorStatsType>();
			if (mBundles != null) {
				for (Bundle bundle : mBundles) {
					ErrorStatsType[] type = ErrorStatsType.TypeOf(bundle);
					if (type != null) {
						for (int i = 0; i < type.length; i++) {
							types.add(type[i]);
						}
					}
				}
			}
			return disorderArray(types.toArray(new ErrorStatsType[] {}));
		}// }}}

	}// }}}


	public static final class PhyParams extends DataAbstract {
		List<Bundle> mBundles;

		public String getData(PhyParamsType type) {
			return peekFistStringMatchKeyFromBundles(mBundles, PhyParamsType
					.getNamesKey(), type.getName(), type.getValuesKey());
		};

		private PhyParams(List<Bundle> bundles) {
			mBundles = bundles;
		}

		/**
		 * Same layout as ErrorStatsType: a row name plus a column key, each instance registering
		 * itself in AllTypes.
		 */
		public final static class PhyParamsType { // {{{

			private final static String NamesKey = "phy_name";
			private String name;
			private String valuesKey;

			private PhyParamsType(String name, String valuesKey) {// {{{
				this.name = name;
				this.valuesKey = valuesKey;
				AllTypes.add(this);
			}// }}}

			private String getName() {// {{{
				return name;
			}// }}}

			private String getValuesKey() {// {{{
				return valuesKey;
			}// }}}

			private final static String getNamesKey() {// {{{
				return NamesKey;
			}// }}}

			/**
			 * Must stay above the constants for the same static initialisation order reason as in
			 * ErrorStatsType.
			 */
			private final static ArrayList<PhyParamsType> AllTypes = new ArrayList<PhyParams.PhyParamsType>();

			/**
			 * 上行快速通道速率
			 */
			public final static PhyParamsType FastChannelRateUp = new PhyParamsType(
					"NameVl_FastChannelRate", "phy_up");
			/**
			 * 下行快速通道速率
			 */
			public final static PhyParamsType FastChannelRateDw = new PhyParamsType(
					"NameVl_FastChannelRate", "phy_down");
			/**
			 * 上行交织通道速率
			 */
			public final static PhyParamsType InterleavedRateUp = new PhyParamsType(
					"NameVl_InterleavedRate",
					"phy_up");
			/**
			 * 下行交织通道速率
			 */
			public final static PhyParamsType InterleavedRateDw = new PhyParamsType(
					"NameVl_InterleavedRate",
					"phy_down");
			/**
			 * 上行理论速率
			 */
			public final static PhyParamsType MaxSpeedUp = new PhyParamsType(
					"NameVl_MaxSpeed", "phy_up");
			/**
			 * 下行理论速率
			 */
			public final static PhyParamsType MaxSpeedDw = new PhyParamsType(
					"NameVl_MaxSpeed", "phy_down");
			/**
			 * 上行dsl噪声容限
			 */
			public final static PhyParamsType SNRMarginUp = new PhyParamsType(
					"NameVl_SnrMargin", "phy_up");
			/**
			 * 下行dsl噪声容限
			 */
			public final static PhyParamsType SNRMarginDw = new PhyParamsType(
					"NameVl_SnrMargin", "phy_down");
			/**
			 * 上行线路衰减
			 */
			public final static PhyParamsType LineAttnUp = new PhyParamsType(
					"NameVl_LineAttn", "phy_up");
			/**
			 * 下行线路衰减
			 */
			public final static PhyParamsType LineAttnDw = new PhyParamsType(
					"NameVl_LineAttn", "phy_down");
			/**
			 * 上行发射功率
			 */
			public final static PhyParamsType TxPowerUp = new PhyParamsType(
					"NameVl_TxPower", "phy_up");
			/**
			 * 下行发射功率
			 */
			public final static PhyParamsType TxPowerDw = new PhyParamsType(
					"NameVl_TxPower", "phy_down");

			private final static PhyParamsType[] getAllTypes() { //{{{
				return AllTypes.toArray(new PhyParamsType[] {});
			}//}}}

			private final static PhyParamsType[] TypeOf(Bundle bundle) {//{{{
				if (bundle==null) {return (new PhyParamsType[] {});}
				if (!bundle.containsKey(getNamesKey())) {
					return new PhyParamsType[] {};
				}
				final ArrayList<PhyParamsType> types = new ArrayList<PhyParamsType>();
				String name = bundle.getString(getNamesKey());
				if (name == null) {
					return new PhyParamsType[] {};
				}
				PhyParamsType[] all = getAllTypes();
				for (int i = 0; i < all.length; i++) {
					if (all[i].getName().equals(name)) {
						types.add(all[i]);
					}
				}
				return types.toArray(new PhyParamsType[] {});
			}//}}}
		}// }}}

		/**
		 * Gathers the types matched by each row and returns them shuffled, so callers must not
		 * rely on their order.
		 */
		public PhyParamsType[] getAvailableTypes() {// {{{
			List<PhyParamsType> types = new ArrayList<PhyParamsType>();
			if (mBundles != null) {
				for (Bundle bundle : mBundles) {
					PhyParamsType[] type = PhyParamsType.TypeOf(bundle);
					if (type != null) {
						for (int i = 0; i < type.length; i++) {
							types.add(type[i]);
						}
					}
				}
			}
			return disorderArray(types.toArray(new PhyParamsType[] {}));
		}// }}}

	}

	public static final class Config extends DataAbstract {

		/**
		 * A single bundle keyed directly by ConfigType keys; it may be null when the condition
		 * list was empty.
		 */
		Bundle mBundle;

		public static final class ConfigType { // {{{

			private ConfigType(String key) {// {{{
				NamesKey = key;
				AllTypes.add(this);
			}// }}}
			
			/**
			 * Declared before the three constants so that it exists when their constructors add
			 * themselves.
			 */
			private final static ArrayList<ConfigType> AllTypes = new ArrayList<ConfigType>(); 
			
			private final String NamesKey;

			private final String getNamesKey() {// {{{
				return NamesKey;
			}// }}}

			private final static ConfigType[] getAllTypes() { //{{{
				return AllTypes.toArray(new ConfigType[] {});
			}//}}}

			/**
			 * Linear search by key; returns null for a bundle key that matches none of the
			 * registered types.
			 */
			private final static ConfigType TypeOf(String string) {//{{{
				ConfigType[] all = getAllTypes();
				for (ConfigType type : all) {
					if (type.getNamesKey().equals(string)) {
						return type;
					}
				}
				return null;
			}//}}}

			/**
			 * Keys are picked from DslInfoNames arrays by enum ordinal, so those arrays must stay
			 * ordered like their id enums.
			 */
			public final static ConfigType ConnStandard = new ConfigType(DslInfoNames.PARAM_KEYS[DslInfoNames.DslParamId.idConnStandard.ordinal()]);
			public final static ConfigType OperStatus = new ConfigType(DslInfoNames.PARAM_KEYS[DslInfoNames.DslParamId.idOperStatus.ordinal()]);
			public final static ConfigType ActivedTimes = new ConfigType(DslInfoNames.ACTIVED_TIMES_NAMES[DslInfoNames.ActivedTimesId.idActivedTimes.ordinal()]);
		}// }}}

		public String getData(ConfigType type) {
			return mBundle != null ? mBundle.getString(type.getNamesKey())
					: null;
		}

		public ConfigType[] getAvailableTypes() {// {{{
			List<ConfigType> types = new ArrayList<ConfigType>();
			// Keeps only the bundle keys that match a ConfigType; the order follows the key set
			// and is then shuffled.
			if (mBundle != null) {
				Set<String> sets = mBundle.keySet();
				for (String k : sets) {
					ConfigType type = ConfigType.TypeOf(k);
					if (type != null) {
						types.add(type);
					}
				}
			}
			return disorderArray(types.toArray(new ConfigType[] {}));
		}// }}}

		/**
		 * Counts the line as active only when the OperStatus text contains the substring "time"; a
		 * missing value gives false.
		 */
		private boolean isActived(){
			String string=getData(ConfigType.OperStatus);
			if (string==null){
				return false;
			}else{
				return (string.contains("time"));
			}
		}
		
		private Config(Bundle bundle) {
			mBundle = bundle;
		}

		
	}

	private static abstract class DataAbstract {// {{{
		/**
		 * return null if not found
		 * 
		 * @param idenfitysKey
		 * @param identifysV
		 * @param dstsKey
		 */
		protected String peekFistStringMatchKeyFromBundles(
				final List<Bundle> bundles, String idenfitysKey,
				String identifysV, String dstsKey) {// {{{
			// With an identifying key, scans the rows for the first one whose value under that key
			// equals identifysV and returns its dstsKey value. Without one, returns the first
			// non-null dstsKey value. For example, the row {phy_name: NameVl_CRC, phy_up: "3"}
			// with dstsKey phy_up gives "3".
			String toReturn = null;
			if (bundles != null && dstsKey != null) {
				for (int i = 0; i < bundles.size(); i++) {
					Bundle bundle = bundles.get(i);
					if (bundle == null) {
						continue;
					} else {
						if (idenfitysKey != null) {
							String v = bundle.getString(idenfitysKey);
							// The XOR skips a row when exactly one of the two values is null, so a
							// row missing the key matches a null identifysV.
							if ((v == null ^ identifysV == null)
									|| (v != null && (!v.equals(identifysV)))) {
								continue;
							}
							// Stops at the first matching row even if its value is null; later
							// rows with the same name are not consulted.
							toReturn = bundle.getString(dstsKey);
							break;
						} else {
							if ((toReturn = bundle.getString(dstsKey)) != null) {
								break;
							} else {
								continue;
							}
						}
					}
				}
			}
			return toReturn;
		}// }}}

		/**
		 * Shuffles in place with length random swaps of two positions and returns the same array;
		 * arrays shorter than two come back unchanged.
		 */
		protected static <T> T[] disorderArray(T[] array) {// {{{
			int length = array.length;
			if (array != null && length >= 2) {
				Random random = new Random();
				int i;
				for (i = 0; i < array.length; i++) {
					int j = Math.abs(random.nextInt()) % length;
					int k = Math.abs(random.nextInt()) % length;
					// Drawing the same position twice makes no swap, so that round leaves the
					// array as it is.
					if (j == k) {
						continue;
					}
					T t1 = array[j];
					T t2 = array[k];
					array[j] = t2;
					array[k] = t1;
				}
			}
			return array;
		}// }}}
	}// }}}

}
