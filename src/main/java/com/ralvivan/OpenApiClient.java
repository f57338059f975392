/*
 * Turns an XML command string into an XML reply for a device that can read DSL line parameters,
 * measure optical power and scan barcodes. executeXml checks the platform, pulls the command name
 * out of the CALL_METHOD element and sends it to one handler. ADSL reads go through the shared
 * static AdslRateService. It keeps the latest values in ParamCache (StXdsl path) or ParamTable
 * (XdslManager path) and renders them as GBK-declared SERVICE/OUTPUTDATAS XML. Failures become an
 * error reply built from a ResultCode, so each handler returns a string rather than throwing.
 */
package com.ralvivan;

import android.content.Context;
import android.os.Bundle;
import android.os.SystemClock;
import android.util.Log;

import com.ralvivan.OpenApiClient.AdslRateService.ParamTable.ParamEntry;
import com.ralvivan.OpenApiClient.AdslRateService.ParamTable.ParamIndex;
import com.ralvivan.support.openapi.StBarcodeScanner;
import com.ralvivan.support.openapi.StPonTest;
import com.ralvivan.support.openapi.StXdsl;
import com.ralvivan.support.openapi.StXdsl.ErrorStats;
import com.ralvivan.support.openapi.StXdsl.ErrorStats.ErrorStatsType;
import com.ralvivan.support.openapi.StXdsl.PhyParams;
import com.ralvivan.support.openapi.StXdsl.PhyParams.PhyParamsType;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

/**
 * Static entry point; all state lives in the single shared AdslRateService, and the handlers are
 * static synchronized, so they queue on the class monitor.
 */
public class OpenApiClient {

	private static final String CLIENT_LOG_TAG = "com.ralvivan.function.openapi.Client";

	/**
	 * Shared by every ADSL call, so values from an earlier read stay in its cache and table until
	 * they are overwritten.
	 */
	private static AdslRateService adslService;
	static {
		adslService = new AdslRateService(null);

	}

	public static final String VERSION = "1.0";

	public static final String STANDARD_TYPE = "standerd";

	public static final String CMD_GET_ADSL_RATE = "getADSLRate";

	public static final String CMD_CLOSE_ADSL_RATE = "closeADSLRate";

	public static final String CMD_GET_SCANNER = "getScanner";

	public static final String CMD_GET_LIGHT_DATA = "getLightData";

	/**
	 * 功能：解析用户提交的XML命令，
	 * 如果是已知命令，就返回执行后的结果，
	 * 如果是未知命令，则返回错误信息 <br>
	 * 输入：Command in XML <br>
	 * 输出：String in XML<br>
	 */
	public static String executeXml(String cmdXml) {
		String retValue = null;

		// The platform check comes first. With no platform, the whole input XML, not a command
		// name, is placed in SERVICE_NAME of the UnknownPlatform reply.
		if (DeviceController.getPlatform() == null) {
			retValue = XmlResponses.buildErrorXml(cmdXml,
					ResultCode.UnknownPlatform.getCode(),
					ResultCode.UnknownPlatform.getMessage());
		} else {

			// Returns null when the input has no CALL_METHOD element. The fallback "unknown cmd"
			// matches none of the constants, so it ends in the UnknownCmd reply.
			String cmd = XmlResponses.extractCallMethod(cmdXml);

			String unKnownCmdName = (cmd == null) ? "unknown cmd" : cmd;

			cmd = unKnownCmdName.trim();

			// Commands are compared exactly after trimming and are case-sensitive: "getadslrate"
			// gets UnknownCmd.
			if (cmd.equals(CMD_GET_ADSL_RATE)) {
				// Re-creates the service if the static field was cleared, so the read branch never
				// dereferences null.
				if (adslService == null) {
					adslService = new AdslRateService(null);
				}
				// The read goes through queryAdslRate, which starts StXdsl and fills ParamCache.
				retValue = adslService.queryAdslRate(cmd);
				// Logs every ADSL reply at error level under the client tag.
				Log.e(CLIENT_LOG_TAG, "executeXML2:" + retValue);
			} else if (cmd.equals(CMD_CLOSE_ADSL_RATE)) {
				// The close command is routed to queryAdslRateLegacy. Its CMD_CLOSE_ADSL_RATE
				// branch stops XdslManager and replies with code 0.
				retValue = adslService.queryAdslRateLegacy(cmd);
			} else if (cmd.equals(CMD_GET_LIGHT_DATA)) {
				retValue = readOpticalPower(cmd);
			} else if (cmd.equals(CMD_GET_SCANNER)) {
				retValue = scanBarcode(cmd);
			}

			else {
				retValue = XmlResponses.buildErrorXml(cmd,
						ResultCode.UnknownCmd.getCode(),
						ResultCode.UnknownCmd.getMessage());
			}

		}

		return retValue;
	}

	/**
	 * 对应cmd=CMD_GET_SCANNER的命令，扫描条形码，并返回扫描到的条形码内容的XML <br>
	 * 内部调用StBarcodeScanner来进行扫码<br>
	 */
	private static synchronized String scanBarcode(String cmd) {
		// Stays null unless the scanner returns text; null here and an interrupt both lead to the
		// BarcodeCantBeFound reply.
		String retValue = null;
		try {
			retValue = StBarcodeScanner.getInstance().scan();
		} catch (InterruptedException e) {
			e.printStackTrace();
			// Sets the interrupt flag again after catching, so callers up the stack can still see
			// the thread was interrupted.
			Thread.currentThread().interrupt();
		}

		if (retValue == null) {
			retValue = XmlResponses.buildErrorXml(cmd,
					ResultCode.BarcodeCantBeFound.getCode(),
					ResultCode.BarcodeCantBeFound.getMessage());
		} else {
			// A non-null scan result, even an empty string, is wrapped as a success reply.
			retValue = XmlResponses.buildScannerXml(retValue);
		}

		return retValue;
	}

	/**
	 * 对应cmd=CMD_GET_LIGHT_DATA的命令，读取光功率值及并返回光功率值XML <br>
	 * 内部调用StPonTest来读取光功率<br>
	 */
	private static synchronized String readOpticalPower(String cmd) {
		// Holds the formatted power text. It stays null until a reading at 1490 nm arrives, and
		// null selects the CantMeasureOP error.
		String retValue = null;
		try {
			int tryCount = 0;
			int testCount = 5;

			// Up to five start/read attempts. The loop ends early at the first reading whose
			// wavelength matches the one requested.
			while (tryCount < testCount) {

				// A failed start only advances the counter, so five failed starts end the loop
				// with no reading.
				if (StPonTest.getInstance().start(
						StPonTest.WaveLength.WL1490nm)) {

					StPonTest.OpticalPower opv = StPonTest.getInstance()
							.getPower();

					// A reading at another wavelength, or no reading, counts as a failed attempt.
					if (opv != null
							&& opv.getWaveLenth() == StPonTest.WaveLength.WL1490nm) {

						// Locale.ENGLISH keeps a dot as the decimal mark. A power of -18.456 dBm
						// becomes "-18.46dBm".
						retValue = String.format(Locale.ENGLISH, "%.2fdBm",
								opv.getPowerByDbm());
						break;
					}

				}

				tryCount++;
			}

			// Runs after the loop whether or not a reading was found; an exception before it goes
			// straight to the catch.
			StPonTest.getInstance().stop();

		} catch (Exception e) {
			// Any exception from start, getPower or stop is only logged. retValue stays as it was,
			// so a value formatted before the throw is still returned as success.
			Log.e(CLIENT_LOG_TAG, "读取光功率值出现导常：" + e.getMessage());
		}
		if (retValue == null) {
			retValue = XmlResponses.buildErrorXml(cmd,
					ResultCode.CantMeasureOP.getCode(),
					ResultCode.CantMeasureOP.getMessage());
		} else {
			// Success reply with one result set, one row and one column, light_power, whose text
			// is the formatted dBm string.
			StringBuilder marBuilder = new StringBuilder(
					"<?xml version=\"1.0\"  encoding=\"GBK\"?>");
			marBuilder
					.append("<SERVICE><SERVICE_NAME>getLightData</SERVICE_NAME><OUTPUTDATAS>")
					.append("<RESULTCODE>0</RESULTCODE><REASON></REASON><RESULTS SETS=\"1\">")
					.append("<RESULT ROWS=\"1\" COLS=\"1\"><ROW ROWNUM=\"1\"><COL COLNUM=\"1\" PARAM_ID =\"light_power\" PARAM_NAME=\"光功率\">")
					.append(retValue)
					.append("</COL></ROW></RESULT></RESULTS></OUTPUTDATAS></SERVICE>");
			retValue = marBuilder.toString().toString();

		}

		return retValue;
	}

	/**
	 * 查询ADSL工作状态的接口函数
	 */
	public static class AdslRateService {
		/**
		 * Value store for the XdslManager path, indexed by ParamIndex positions.
		 */
		ParamTable paramTable = new ParamTable();

		/**
		 * Value store for the StXdsl path, keyed by PhyParamsType, ErrorStatsType or the two
		 * current-speed string keys.
		 */
		ParamCache paramCache = new ParamCache();

		/**
		 * XdslManager instance used for the legacy read and for stopping in both query methods.
		 */
		XdslManager adslService = XdslManager.getInstance();

		/**
		 * The context argument is ignored; the shared static instance is built with null.
		 */
		public AdslRateService(Context context) {
		}

		/**
		 * 通过XdslManager读取ADSL参数并返回XML
		 */
		public synchronized String queryAdslRateLegacy(String cmd) {
			// The legacy path reads grouped Bundles from XdslManager into ParamTable and replies
			// from that table.
			String retValue = null;

			// Read branch: start, read, retry once after five seconds if nothing came back, then
			// check that the link is up.
			if (cmd.equals(CMD_GET_ADSL_RATE)) {
				try {
					// An interrupt during start is only printed, and the read goes ahead.
					this.adslService.start();

				} catch (InterruptedException e) {
					e.printStackTrace();
				}
				List<Bundle> rawData = this.adslService
						.getData(DslConstants.DataKind.Params);

				// An empty list triggers the single delayed retry. After it, only null counts as a
				// read failure, and an empty list goes on to fillParamTable.
				if (rawData == null || rawData.size() <= 0) {
					// 没有数据时延时后再读取一次
					SystemClock.sleep(5000);
					rawData = this.adslService.getData(DslConstants.DataKind.Params);
				}

				if (rawData == null) {
					retValue = XmlResponses.buildErrorXml(cmd,
							ResultCode.DslDataReadFail.getCode(),
							ResultCode.DslDataReadFail.getMessage());
				} else {
					// Updates the table in place. Entries not matched by any Bundle keep their
					// earlier values, at first "0".
					this.fillParamTable(rawData);
					// A maximum upstream rate of "0" or null is taken to mean the line has not
					// trained, so the DslHavntActived error is sent instead of the table.
					if (!this.isMaxUpSpeedValid()) {
						retValue = XmlResponses.buildErrorXml(cmd,
								ResultCode.DslHavntActived.getCode(),
								ResultCode.DslHavntActived.getMessage());
					} else {
						retValue = this.paramTable.toXml();
					}
				}
			} else if (cmd.equals(CMD_CLOSE_ADSL_RATE)) {
				// Stopping always answers with a Success reply; the stop result is not checked.
				this.adslService.stop();
				retValue = XmlResponses.buildErrorXml(cmd,
						ResultCode.Success.getCode(),
						ResultCode.Success.getMessage());
			} else {
				// Any other command returns whatever the table holds now, with no new read.
				retValue = this.paramTable.toXml();
			}
			return retValue;
		}
		/**
		 * The read branch needs StXdsl to start, and then at least four parameter types. After
		 * that MaxSpeedUp must be non-zero before ParamCache is turned into XML. It returns early
		 * with an error reply on interrupt or start failure.
		 */
		public synchronized String queryAdslRate(String cmd) {
			String retValueTest = null;
			if (cmd.equals(CMD_GET_ADSL_RATE)) {
				boolean isStarted = false;
				try {
					// Short-circuit OR: a second start is attempted only when the first returns
					// false, so there are at most two starts.
					isStarted = StXdsl.getInstance().start() || StXdsl.getInstance().start();
				} catch (InterruptedException e) {
					e.printStackTrace();
					retValueTest = XmlResponses.buildErrorXml(cmd,
							ResultCode.OperationBeenCancelled.getCode(),
							ResultCode.OperationBeenCancelled.getMessage());
					// Returns at once with OperationBeenCancelled, without trying the second start
					// or any read.
					return retValueTest;
				}
				if (!isStarted) {
					retValueTest = XmlResponses.buildErrorXml(cmd,
							ResultCode.InnerError.getCode(),
							ResultCode.InnerError.getMessage());
					return retValueTest;
				}
				// Uses getAvailableTypes().length as the size of the read, so getPhyParams must
				// not return null here.
				PhyParams paramsRaw = StXdsl.getInstance().getPhyParams();
				// 参数不足时延时后再读取一次
				if (paramsRaw.getAvailableTypes().length < 4) {
					// Fewer than four types are taken as data not ready yet. One five-second wait
					// and one re-read follow, blocking this thread while the lock is held.
					SystemClock.sleep(5000);
					paramsRaw = StXdsl.getInstance().getPhyParams();
				}
				// Still below four after the retry gives DslDataReadFail; the cache is left
				// untouched.
				if (paramsRaw.getAvailableTypes().length < 4) {
					retValueTest =XmlResponses.buildErrorXml(cmd ,
							ResultCode.DslDataReadFail.getCode(),
							ResultCode.DslDataReadFail.getMessage());
				} else {
					// Merges into the existing map, so types missing from this read keep values
					// from earlier reads.
					this.paramCache.fillFromPhyParams(paramsRaw);
					// Treats null, "0" and "0kbps" as an untrained line.
					if (!this.paramCache.hasMaxUpSpeed()) {
						retValueTest = XmlResponses.buildErrorXml(cmd ,
								ResultCode.DslHavntActived.getCode(),
								ResultCode.DslHavntActived.getMessage());
					} else {
						retValueTest = this.paramCache.buildXml();
					}
				}
			} else if (cmd.equals(CMD_CLOSE_ADSL_RATE)) {
				// Stops XdslManager rather than StXdsl, then sends code 0 with the Success
				// message.
				this.adslService.stop();
				retValueTest = XmlResponses.buildErrorXml(cmd,
						ResultCode.Success.getCode(),
						ResultCode.Success.getMessage());
			} else {
				// Non-read commands get the ParamTable contents, not the ParamCache the read
				// branch fills.
				retValueTest = this.paramTable.toXml();
			}
			return retValueTest;
		}
		

		/**
		 * Reads table position 6. The entry's initial value is "0", so before any fill the check
		 * fails.
		 */
		private boolean isMaxUpSpeedValid() {
			boolean isValid = false;
			String mu = (String) this.paramTable.getEntry(
					ParamIndex.INDEX_MAX_SPEED_UP.intValue()).getValue();
			if (mu == null || mu.equals("0")) {
				isValid = false;
			} else {
				isValid = true;
			}

			return isValid;
		}
		

		/**
		 * Each Bundle carries a "phy_name" group and per-direction values under "phy_up" and
		 * "phy_down". Each entry whose paramName equals the group name takes the value under its
		 * own phyKey. Example: {phy_name="NameVl_MaxSpeed", phy_up="1024", phy_down="8192"} sets
		 * MAXUPSPEED to "1024" and MAXDWSPEED to "8192". Returns false only for a null or empty
		 * list.
		 */
		private boolean fillParamTable(List<Bundle> primData) {
			boolean ret = true;
			if (primData == null || primData.size() == 0) {
				ret = false;
			} else {
				for (int i = 0; i < primData.size(); i++) {

					Bundle primEle = primData.get(i);
					// Every Bundle must contain "phy_name", because equals is called on it below.
					String titleString = (String) primEle.get("phy_name");
					// Starts at 1 to skip the empty placeholder at index 0. Positions 1 and 2
					// share the fast-rate group name, so they are filled here and then replaced by
					// the selection below.
					for (int j = 1; j < this.paramTable.entries.size(); j++) {
						ParamEntry sv = this.paramTable.entries.get(j);
						if (titleString.equals(sv.getParamName())) {
							// A Bundle without the entry's phyKey sets the value to null, and null
							// is printed as "null" by toXml.
							sv.setValue((String) primEle.get(sv.getPhyKey()));
						}
					}
				}
				// 如果当前快速速率无效的话，用当前间插速率填充当前上下行速率
				boolean isFast = true;
				// The downstream fast-channel rate decides which channel counts as current.
				String strFast = (String) this.paramTable.getEntry(
						ParamTable.ParamIndex.INDEX_FAST_RATE_DW.intValue())
						.getValue();
				// Null, blank, or text starting with "0" or "-" means the fast channel is not in
				// use. "8128" picks fast; "0", "0kbps" and "-1" pick interleaved.
				if (strFast == null || strFast.trim().length() == 0
						|| strFast.trim().startsWith("0")
						|| strFast.trim().startsWith("-")) {
					isFast = false;
				}
				// Copies both directions from the same channel, so current up and down always come
				// from one channel type.
				if (isFast) {
					this.paramTable
							.getEntry(
									ParamIndex.INDEX_CURRENT_SPEED_UP
											.intValue())
							.setValue(
									(String) this.paramTable
											.getEntry(
													ParamIndex.INDEX_FAST_RATE_UP
															.intValue())
											.getValue());
					this.paramTable
							.getEntry(
									ParamIndex.INDEX_CURRENT_SPEED_DW
											.intValue())
							.setValue(
									(String) this.paramTable
											.getEntry(
													ParamIndex.INDEX_FAST_RATE_DW
															.intValue())
											.getValue());
				} else {
					this.paramTable
							.getEntry(
									ParamIndex.INDEX_CURRENT_SPEED_UP
											.intValue())
							.setValue(
									(String) this.paramTable
											.getEntry(
													ParamIndex.INDEX_INTERLEAVED_RATE_UP
															.intValue())
											.getValue());
					this.paramTable
							.getEntry(
									ParamIndex.INDEX_CURRENT_SPEED_DW
											.intValue())
							.setValue(
									(String) this.paramTable
											.getEntry(
													ParamIndex.INDEX_INTERLEAVED_RATE_DW
															.intValue())
											.getValue());
				}
				// Debug dump of all 20 entries. getEntry(0) returns null, and the resulting
				// exception is swallowed, so index 0 is skipped quietly.
				for (int i = 0; i < this.paramTable.entries.size(); i++) {
					try {
						Log.e("ccssfotClient",
								this.paramTable.getEntry(i)
										.getDescription()
										+ ":"
										+ this.paramTable.getEntry(i)
												.getValue());
					} catch (Exception e) {
					}
				}
			}

			return ret;
		}
		/**
		 * Map-based store for the StXdsl path. Each method that touches the map locks on it,
		 * except hasMaxUpSpeed. keys fixes both which entries are output and in what order.
		 */
		public static class ParamCache {
			/**
			 * Initialized to an empty array and not read elsewhere in this class.
			 */
			PhyParamsType[] paramTypes = new PhyParamsType[0];
			/**
			 * Output order for buildXml: the two derived current speeds, then physical parameters,
			 * then error counters. A value whose key is not listed here is never output.
			 */
			Object[] keys = { ParamDefinitions.KEY_CURRENT_SPEED_UP,
					ParamDefinitions.KEY_CURRENT_SPEED_DW,
					PhyParamsType.SNRMarginUp, PhyParamsType.SNRMarginDw,
					PhyParamsType.MaxSpeedDw, PhyParamsType.MaxSpeedUp,
					PhyParamsType.LineAttnDw, PhyParamsType.LineAttnUp,
					PhyParamsType.FastChannelRateDw,
					PhyParamsType.FastChannelRateUp,
					PhyParamsType.InterleavedRateDw,
					PhyParamsType.InterleavedRateUp, PhyParamsType.TxPowerDw,
					PhyParamsType.TxPowerUp, ErrorStatsType.HecDw,
					ErrorStatsType.HecUp, ErrorStatsType.FecDw,
					ErrorStatsType.FecUp, ErrorStatsType.SFErrDw,
					ErrorStatsType.SFErrUp };
			/**
			 * Public and shared: callers outside the class can read or change it without taking
			 * its lock.
			 */
			public HashMap<Object, String> values = new HashMap<Object, String>();
			/**
			 * Gives each key the PARAM_ID and PARAM_NAME shown in the XML.
			 */
			private ParamDefinitions definitions = new ParamDefinitions();

			/**
			 * Private, so only code inside OpenApiClient can create a cache.
			 */
			private ParamCache() {
			}

			/**
			 * Copies each non-null available type with its data. It then sets the two derived
			 * current-speed keys from fast or interleaved rates, using the same rule as
			 * fillParamTable.
			 */
			public void fillFromPhyParams(PhyParams phyParams) {
				synchronized (this.values) {
					PhyParamsType[] params = phyParams.getAvailableTypes();
					String value = null;

					if (params != null) {
						for (PhyParamsType p : params) {
							if (p != null) {
								value = phyParams.getData(p);
								// A null data value is stored as null. buildXml then skips that
								// key, though containsKey is true.
								this.values.put(p, value);
							}

						}
					}
					// If FastChannelRateDw was never read, get returns null and the interleaved
					// rates are used.
					boolean isFast = true;

					String strFast = (String) this.values
							.get(PhyParamsType.FastChannelRateDw);
					if (strFast == null || strFast.trim().length() == 0
							|| strFast.trim().startsWith("0")
							|| strFast.trim().startsWith("-")) {
						isFast = false;
					}
					if (isFast) {
						this.values.put(
								ParamDefinitions.KEY_CURRENT_SPEED_UP,
								this.values
										.get(PhyParamsType.FastChannelRateUp));
						this.values.put(
								ParamDefinitions.KEY_CURRENT_SPEED_DW,
								this.values
										.get(PhyParamsType.FastChannelRateDw));
					} else {
						this.values
								.put(ParamDefinitions.KEY_CURRENT_SPEED_UP,
										this.values
												.get(PhyParamsType.InterleavedRateUp));
						this.values
								.put(ParamDefinitions.KEY_CURRENT_SPEED_DW,
										this.values
												.get(PhyParamsType.InterleavedRateDw));
					}
				}
			}

			/**
			 * Adds error counters under their ErrorStatsType keys. It does not touch the
			 * current-speed keys.
			 */
			public void fillFromErrorStats(ErrorStats errorStats) {
				synchronized (this.values) {
					ErrorStatsType[] params = errorStats.getAvailableTypes();
					String value = null;
					if (params != null) {
						for (ErrorStatsType p : params) {
							if (p != null) {
								value = errorStats.getData(p);
								this.values.put(p, value);
							}

						}

					}
				}
			}

			/**
			 * The only place entries are removed from the map; without it, values from earlier
			 * reads persist.
			 */
			public void clear() {
				synchronized (this.values) {
					this.values.clear();
				}
			}

			/**
			 * Reads without the map lock. The match on "0kbps" is a full-string match, so "0 kbps"
			 * or "00kbps" still count as valid.
			 */
			public boolean hasMaxUpSpeed() {
				boolean isValid = false;
				String mu = (String) this.values
						.get(PhyParamsType.MaxSpeedUp);
				// Example: "0kbps" is invalid; "1024kbps" is valid.
				if (mu == null || mu.equals("0") || mu.matches("0kbps")) {
					isValid = false;
				} else {
					isValid = true;
				}

				return isValid;
			}

			/**
			 * Writes one ROW with a COL for each listed key that has both a non-null value and a
			 * definition. Columns are numbered 1, 2, 3… with no gaps for skipped keys. SETS holds
			 * literal text, not a count.
			 */
			public String buildXml() {
				synchronized (this.values) {
					String value = null;

					ParamDefinitions.ParamDefinition issu = null;

					StringBuilder retStringBuilder = new StringBuilder(
							"<?xml version=\"1.0\"  encoding=\"GBK\"?>");
					retStringBuilder.append("<SERVICE>").append("<SERVICE_NAME>")
							.append("getADSLRate").append("</SERVICE_NAME>")
							.append("<OUTPUTDATAS>").append("<RESULTCODE>")
							.append(String.valueOf(0)).append("</RESULTCODE>")
							.append("<REASON>").append("Succeed")
							.append("</REASON>").append("<RESULTS SETS=\"")
							.append("结果集数").append("\">")
							.append("<RESULT ROWS=\"1\" COLS=\"N\">")
							.append("<ROW ROWNUM=\"1\">");

					// Counts only emitted columns. If HEC downstream is absent, HEC upstream takes
					// its number.
					int colNumIndex = 1;
					for (int i = 0; i < this.keys.length; i++) {
						if (this.values.containsKey(this.keys[i])) {
							value = this.values.get(this.keys[i]);
							issu = this.definitions
									.getDefinition(this.keys[i]);

							// Values are inserted verbatim with no XML escaping, so text
							// containing '<' or '&' changes the document structure.
							if (value != null && issu != null) {
								retStringBuilder
										.append(String.format(
												"<COL COLNUM=\"%d\" ",
												new Object[] { Integer
														.valueOf(colNumIndex) }))
										.append(String.format(
												"PARAM_ID =\"%s\" ",
												new Object[] { issu.getId() }))
										.append(String.format(
												"PARAM_NAME=\"%s\">",
												new Object[] { issu
														.getDescription() }))
										.append(value).append("</COL>");

								colNumIndex++;
							}
						}
					}

					retStringBuilder.append("</ROW>").append("</RESULT>")
							.append("</RESULTS>").append("</OUTPUTDATAS>")
							.append("</SERVICE>");

					String retValue = retStringBuilder.toString().toString();
					return retValue;
				}
			}

			/**
			 * Static lookup from a cache key to its PARAM_ID and PARAM_NAME text.
			 */
			private static class ParamDefinitions {
				private static final String KEY_CURRENT_SPEED_UP = "CurrentSpeedUp";
				private static final String KEY_CURRENT_SPEED_DW = "CurrentSpeedDw";
				/**
				 * Keys mix String constants and enum constants. HashMap equality keeps them
				 * distinct, since a string never equals an enum.
				 */
				HashMap<Object, ParamDefinitions.ParamDefinition> definitionMap = new HashMap();

				public ParamDefinitions() {
					this.definitionMap.put(
							KEY_CURRENT_SPEED_UP,
							new ParamDefinitions.ParamDefinition("UPSPEED",
									"当前上行速率", "NameVl_FastChannelRate",
									"phy_up"));
					this.definitionMap.put(
							KEY_CURRENT_SPEED_DW,
							new ParamDefinitions.ParamDefinition("DWSPEED",
									"当前下行速率", "NameVl_FastChannelRate",
									"phy_down"));
					this.definitionMap.put(PhyParamsType.SNRMarginUp,
							new ParamDefinitions.ParamDefinition("UPSNR",
									"当前上行噪声余度", "NameVl_SnrMargin", "phy_up"));
					this.definitionMap.put(PhyParamsType.SNRMarginDw,
							new ParamDefinitions.ParamDefinition("DOWNSNR",
									"当前下行噪声余度", "NameVl_SnrMargin", "phy_down"));
					this.definitionMap.put(PhyParamsType.MaxSpeedDw,
							new ParamDefinitions.ParamDefinition("MAXDWSPEED",
									"最大下行速率", "NameVl_MaxSpeed", "phy_down"));
					this.definitionMap.put(PhyParamsType.MaxSpeedUp,
							new ParamDefinitions.ParamDefinition("MAXUPSPEED",
									"最大上行速率", "NameVl_MaxSpeed", "phy_up"));
					this.definitionMap.put(PhyParamsType.LineAttnDw,
							new ParamDefinitions.ParamDefinition("DOWNATTN",
									"下行线路衰减", "NameVl_LineAttn", "phy_down"));
					this.definitionMap.put(PhyParamsType.LineAttnUp,
							new ParamDefinitions.ParamDefinition("UPATTN",
									"上行线路衰减", "NameVl_LineAttn", "phy_up"));
					this.definitionMap.put(PhyParamsType.FastChannelRateDw,
							new ParamDefinitions.ParamDefinition("DOWNFAST",
									"下行配置快速速率", "NameVl_FastChannelRate",
									"phy_down"));
					this.definitionMap.put(PhyParamsType.FastChannelRateUp,
							new ParamDefinitions.ParamDefinition("UPFAST",
									"上行配置快速速率", "NameVl_FastChannelRate",
									"phy_up"));
					this.definitionMap.put(PhyParamsType.InterleavedRateDw,
							new ParamDefinitions.ParamDefinition("DOWNSTINTV",
									"下行配置交织速率", "NameVl_InterleavedRate",
									"phy_down"));
					this.definitionMap.put(PhyParamsType.InterleavedRateUp,
							new ParamDefinitions.ParamDefinition("UPSTINTV",
									"上行配置交织速率", "NameVl_InterleavedRate",
									"phy_up"));
					this.definitionMap.put(PhyParamsType.TxPowerDw,
							new ParamDefinitions.ParamDefinition("DOWNPWR",
									"下行线路功率", "NameVl_TxPower", "phy_down"));
					this.definitionMap.put(PhyParamsType.TxPowerUp,
							new ParamDefinitions.ParamDefinition("UPPWR",
									"上行线路功率", "NameVl_TxPower", "phy_up"));
					this.definitionMap.put(ErrorStatsType.HecDw,
							new ParamDefinitions.ParamDefinition("DOWNHEC",
									"下行HEC", "NameVl_HEC", "phy_down"));
					this.definitionMap.put(ErrorStatsType.HecUp,
							new ParamDefinitions.ParamDefinition("UPHEC",
									"上行HEC", "NameVl_HEC", "phy_up"));
					this.definitionMap.put(ErrorStatsType.FecDw,
							new ParamDefinitions.ParamDefinition("DOWNFEC",
									"下行RSCorr", "NameVl_FEC", "phy_down"));
					this.definitionMap.put(ErrorStatsType.FecUp,
							new ParamDefinitions.ParamDefinition("UPFEC",
									"上行RSCorr", "NameVl_FEC", "phy_up"));
					this.definitionMap.put(ErrorStatsType.SFErrDw,
							new ParamDefinitions.ParamDefinition("DOWNSFErr",
									"下行SFErr", "NameVl_HEC", "phy_down"));
					this.definitionMap.put(ErrorStatsType.SFErrUp,
							new ParamDefinitions.ParamDefinition("UPSFErr",
									"上行SFErr", "NameVl_HEC", "phy_up"));
				}

				/**
				 * Returns null for keys never registered, and buildXml then drops that column.
				 */
				public OpenApiClient.AdslRateService.ParamCache.ParamDefinitions.ParamDefinition getDefinition(
						Object param) {
					return (OpenApiClient.AdslRateService.ParamCache.ParamDefinitions.ParamDefinition) this.definitionMap
							.get(param);
				}

				/**
				 * Holds only the XML id and description.
				 */
				private static class ParamDefinition {
					String id = "";
					String description = "";

					public ParamDefinition(String id, String description,
							String paramName, String phyKey) {
						// The paramName and phyKey arguments are accepted but not kept.
						this.id = id;
						this.description = description;
					}

					public String getId() {
						return this.id;
					}

					public String getDescription() {
						return this.description;
					}
				}
			}
		}
		/**
		 * List-based store for the XdslManager path. Each list position equals its ParamIndex
		 * value, so lookups are direct list gets.
		 */
		public static class ParamTable {
			List<ParamEntry> entries = new ArrayList<ParamEntry>();

			public ParamTable() {
				this.entries.clear();

				// Placeholder at position 0 so index 1 is the first real entry. getEntry refuses
				// 0.
				this.entries.add(0, new ParamEntry("", "", "", ""));

				// Inserts run in ascending index order. Each add(index, …) therefore appends,
				// which keeps position equal to index. Reordering these calls would shift entries
				// and break the index mapping.
				this.entries
						.add(ParamIndex.INDEX_CURRENT_SPEED_UP.intValue(),
								new ParamEntry("UPSPEED", "当前上行速率",
										"NameVl_FastChannelRate", "phy_up"));

				this.entries
						.add(ParamIndex.INDEX_CURRENT_SPEED_DW.intValue(),
								new ParamEntry("DWSPEED", "当前下行速率",
										"NameVl_FastChannelRate", "phy_down"));

				this.entries.add(ParamIndex.INDEX_SNR_MARGIN_UP.intValue(),
						new ParamEntry("UPSNR", "当前上行噪声余度", "NameVl_SnrMargin",
								"phy_up"));

				this.entries.add(ParamIndex.INDEX_SNR_MARGIN_DW.intValue(),
						new ParamEntry("DOWNSNR", "当前下行噪声余度", "NameVl_SnrMargin",
								"phy_down"));

				this.entries.add(ParamIndex.INDEX_MAX_SPEED_DW.intValue(),
						new ParamEntry("MAXDWSPEED", "最大下行速率", "NameVl_MaxSpeed",
								"phy_down"));

				this.entries.add(ParamIndex.INDEX_MAX_SPEED_UP.intValue(),
						new ParamEntry("MAXUPSPEED", "最大上行速率", "NameVl_MaxSpeed",
								"phy_up"));

				this.entries.add(ParamIndex.INDEX_LINE_ATTN_DW.intValue(),
						new ParamEntry("DOWNATTN", "下行线路衰减", "NameVl_LineAttn",
								"phy_down"));

				this.entries.add(ParamIndex.INDEX_LINE_ATTN_UP.intValue(),
						new ParamEntry("UPATTN", "上行线路衰减", "NameVl_LineAttn",
								"phy_up"));

				this.entries.add(ParamIndex.INDEX_FAST_RATE_DW.intValue(),
						new ParamEntry("DOWNFAST", "下行配置快速速率",
								"NameVl_FastChannelRate", "phy_down"));

				this.entries.add(ParamIndex.INDEX_FAST_RATE_UP.intValue(),
						new ParamEntry("UPFAST", "上行配置快速速率",
								"NameVl_FastChannelRate", "phy_up"));

				this.entries.add(ParamIndex.INDEX_INTERLEAVED_RATE_DW.intValue(),
						new ParamEntry("DOWNSTINTV", "下行配置交织速率",
								"NameVl_InterleavedRate", "phy_down"));

				this.entries.add(ParamIndex.INDEX_INTERLEAVED_RATE_UP.intValue(),
						new ParamEntry("UPSTINTV", "上行配置交织速率",
								"NameVl_InterleavedRate", "phy_up"));

				this.entries.add(ParamIndex.INDEX_TX_POWER_DW.intValue(),
						new ParamEntry("DOWNPWR", "下行线路功率", "NameVl_TxPower",
								"phy_down"));

				this.entries.add(ParamIndex.INDEX_TX_POWER_UP.intValue(),
						new ParamEntry("UPPWR", "上行线路功率", "NameVl_TxPower",
								"phy_up"));

				this.entries.add(ParamIndex.INDEX_HEC_DW.intValue(),
						new ParamEntry("DOWNHEC", "下行HEC", "NameVl_HEC", "phy_down"));

				this.entries.add(ParamIndex.INDEX_HEC_UP.intValue(),
						new ParamEntry("UPHEC", "上行HEC", "NameVl_HEC", "phy_up"));

				this.entries.add(ParamIndex.INDEX_FEC_DW.intValue(),
						new ParamEntry("DOWNFEC", "下行RSCorr", "NameVl_FEC",
								"phy_down"));
				this.entries.add(ParamIndex.INDEX_FEC_UP.intValue(),
						new ParamEntry("UPFEC", "上行RSCorr", "NameVl_FEC", "phy_up"));
				this.entries.add(ParamIndex.INDEX_SFERR_DW.intValue(),
						new ParamEntry("DOWNSFErr", "下行SFErr", "NameVl_HEC",
								"phy_down"));

				this.entries.add(ParamIndex.INDEX_SFERR_UP.intValue(),
						new ParamEntry("UPSFErr", "上行SFErr", "NameVl_HEC", "phy_up"));
			}

			/**
			 * Valid range is 1 to size-1, which is 1..20. Anything else returns null, and callers
			 * chaining getValue or setValue would then throw.
			 */
			public ParamEntry getEntry(int index) {
				if ((index <= 0) || (index >= this.entries.size())) {
					return null;
				}
				return (ParamEntry) this.entries.get(index);
			}

			/**
			 * Builds the same envelope as ParamCache.buildXml from table positions, locking on the
			 * list during the build.
			 */
			public String toXml() {
				synchronized (this.entries) {
					StringBuilder retStringBuilder = new StringBuilder(
							"<?xml version=\"1.0\"  encoding=\"GBK\"?>");
					retStringBuilder.append("<SERVICE>").append("<SERVICE_NAME>")
							.append("getADSLRate").append("</SERVICE_NAME>")
							.append("<OUTPUTDATAS>").append("<RESULTCODE>")
							.append(String.valueOf(0)).append("</RESULTCODE>")
							.append("<REASON>").append("Succeed")
							.append("</REASON>").append("<RESULTS SETS=\"")
							.append("结果集数").append("\">")
							.append("<RESULT ROWS=\"1\" COLS=\"N\">")
							.append("<ROW ROWNUM=\"1\">");

					// Writes columns 1 to 14 only, up to upstream transmit power. The HEC, FEC and
					// SFErr entries at 15–20 are kept but not output.
					for (int colNum = 1; colNum <= ParamIndex.INDEX_TX_POWER_UP
							.intValue(); colNum++) {
						appendColumn(retStringBuilder, colNum);
					}
					retStringBuilder.append("</ROW>").append("</RESULT>")
							.append("</RESULTS>").append("</OUTPUTDATAS>")
							.append("</SERVICE>");

					String retValue = retStringBuilder.toString().toString();
					return retValue;
				}
			}

			/**
			 * COLNUM is the table position itself, so numbers here are fixed, unlike ParamCache's
			 * running count.
			 */
			private StringBuilder appendColumn(StringBuilder stringBuilder,
					int colNum) {
				stringBuilder
						.append(String.format("<COL COLNUM=\"%d\" ",
								new Object[] { Integer.valueOf(colNum) }))
						.append(String.format("PARAM_ID =\"%s\" ",
								new Object[] { this.entries.get(colNum)
										.getId() }))
						.append(String.format(
								"PARAM_NAME=\"%s\">",
								new Object[] { this.entries.get(colNum)
										.getDescription() }))
						.append(this.entries.get(colNum).getValue())
						.append("</COL>");

				return stringBuilder;
			}

			/**
			 * One table row. paramName matches a Bundle's "phy_name", and phyKey selects the
			 * Bundle field holding this entry's value.
			 */
			public static class ParamEntry {
				String id = "";
				String description = "";
				/**
				 * Starts as "0", so an unfilled entry is output as 0 and fails isMaxUpSpeedValid.
				 */
				String value = "0";
				String paramName = "";
				String phyKey = "";

				public ParamEntry(String id, String description,
						String paramName, String phyKey) {
					this.id = id;
					this.description = description;
					this.paramName = paramName;
					this.phyKey = phyKey;
				}

				public String getId() {
					return this.id;
				}

				public String getDescription() {
					return this.description;
				}

				public String getValue() {
					return this.value;
				}

				public String getParamName() {
					return this.paramName;
				}

				public String getPhyKey() {
					return this.phyKey;
				}

				public void setValue(String value) {
					this.value = value;
				}
			}

			/**
			 * Fixed positions into ParamTable.entries. The constructor inserts in this order, and
			 * toXml stops at 14.
			 */
			public static class ParamIndex {
				public static final Integer INDEX_CURRENT_SPEED_UP = Integer
						.valueOf(1);
				public static final Integer INDEX_CURRENT_SPEED_DW = Integer
						.valueOf(2);
				public static final Integer INDEX_SNR_MARGIN_UP = Integer
						.valueOf(3);
				public static final Integer INDEX_SNR_MARGIN_DW = Integer
						.valueOf(4);
				public static final Integer INDEX_MAX_SPEED_DW = Integer
						.valueOf(5);
				public static final Integer INDEX_MAX_SPEED_UP = Integer
						.valueOf(6);
				public static final Integer INDEX_LINE_ATTN_DW = Integer
						.valueOf(7);
				public static final Integer INDEX_LINE_ATTN_UP = Integer
						.valueOf(8);
				public static final Integer INDEX_FAST_RATE_DW = Integer
						.valueOf(9);
				public static final Integer INDEX_FAST_RATE_UP = Integer
						.valueOf(10);
				public static final Integer INDEX_INTERLEAVED_RATE_DW = Integer
						.valueOf(11);
				public static final Integer INDEX_INTERLEAVED_RATE_UP = Integer
						.valueOf(12);
				public static final Integer INDEX_TX_POWER_DW = Integer
						.valueOf(13);
				public static final Integer INDEX_TX_POWER_UP = Integer
						.valueOf(14);
				public static final Integer INDEX_HEC_DW = Integer.valueOf(15);
				public static final Integer INDEX_HEC_UP = Integer.valueOf(16);
				public static final Integer INDEX_FEC_DW = Integer.valueOf(17);
				public static final Integer INDEX_FEC_UP = Integer.valueOf(18);
				public static final Integer INDEX_SFERR_DW = Integer.valueOf(19);
				public static final Integer INDEX_SFERR_UP = Integer.valueOf(20);
			}
		}
	}

	/**
	 * 工具类：根据指定的相应返回相应的XML内容
	 */
	public static class XmlResponses {

		public static final String CMD_GET_ADSL_RATE = "getADSLRate";

		public static final String CMD_CLOSE_ADSL_RATE = "closeADSLRate";

		public static final String CMD_GET_SCANNER = "getScanner";

		public static final String CMD_GET_LIGHT_DATA = "getLightData";

		/**
		 * Used for both errors and the close success reply. The reply has RESULTCODE and REASON
		 * but no RESULTS block. Neither argument is escaped.
		 */
		public static String buildErrorXml(String functionName, int iErrorId,
				String result) {
			// String concatenation makes a null function name or reason appear as the text "null".
			String retString = (String) ("" + "<?xml version=\"1.0\"  encoding=\"GBK\"?>"
					+ "<SERVICE>"
					+ "<SERVICE_NAME>"
					+ functionName
					+ "</SERVICE_NAME>"
					+ "<OUTPUTDATAS>"
					+ "<RESULTCODE>"
					+ String.valueOf(iErrorId)
					+ "</RESULTCODE>" + "<REASON>" + result + "</REASON>"
					+ "</OUTPUTDATAS>" + "</SERVICE>");

			return retString;
		}

		public static String buildMapXml(HashMap<String, String> resultSet) {
			return null;
		}

		public static String buildMapXmlAlt(HashMap<String, String> resultSet) {
			return null;
		}

		/**
		 * 构建包含条形码内容的扫描结果XML
		 */
		public static String buildScannerXml(String barcode) {
			// One-column scan reply with PARAM_ID "scannerno"; the barcode text is inserted
			// verbatim.
			String retString = new StringBuilder().append(
					"<?xml version=\"1.0\"  encoding=\"GBK\"?>").append(
					"<SERVICE><SERVICE_NAME>").append("getScanner").append(
					"</SERVICE_NAME>").toString()
					+ "<OUTPUTDATAS><RESULTCODE>"
					+ 0
					+ "</RESULTCODE>"
					+ "<REASON></REASON>"
					+ "<RESULTS SETS=\"1\"><RESULT ROWS=\"1\" COLS=\"1\">"
					+ "<ROW ROWNUM=\"1\">"
					+ "<COL COLNUM=\"1\" PARAM_ID =\"scannerno\" PARAM_NAME=\"条形码\">"
					+ barcode + "</COL>" + "</ROW>"
					+ "</RESULT></RESULTS></OUTPUTDATAS>";
			// The closing tag is added after trim. Only leading or trailing whitespace of the
			// assembled text could change, and the fixed prefix and suffix have none.
			retString = retString.trim() + "</SERVICE>";
			return retString;
		}

		/**
		 * 应用标记将调用方法的指令名称分离出。
		 */

		public static String extractCallMethod(String xmlString) {
			String cmdString = null;
			String preString = "<CALL_METHOD>";
			String sufString = "</CALL_METHOD>";
			// Uses the first occurrence of each tag. The closing tag must come after the opening
			// one, or substring throws StringIndexOutOfBoundsException.
			int ip = xmlString.indexOf(preString);
			int is = xmlString.indexOf(sufString);

			// Without an opening tag, null is returned. An opening tag with no closing tag makes
			// is -1 and substring throws.
			if (ip >= 0) {
				// Example: "<CALL_METHOD> getADSLRate </CALL_METHOD>" yields "getADSLRate".
				cmdString = xmlString.substring(ip + preString.length(), is)
						.trim();
			}

			return cmdString;
		}
	}

	/**
	 * 定义返回结果代码
	 * 
	 */
	private static enum ResultCode {
		/**
		 * Codes run from 0 for success down to -8. Each code is sent as RESULTCODE and its message
		 * as REASON.
		 */
		Success(0, "成功"), UnknownCmd(-1, "unknown Cmd to excute"), BarcodeCantBeFound(
				-2, "Barcode Cann't be found"), CantMeasureOP(-3,
				"Cann't Messure Optical Power"), DslDataReadFail(-4,
				"xDSL".concat("数据读取失败")), DslHavntActived(-5, "DSL线路未激活"), UnknownPlatform(
				-6, "unknown platform,please update interface Jar"), OperationBeenCancelled(
				-7,"操作被取消"), InnerError(-8,"内部错误");

		/**
		 * Set only by the constructor, from the constant's declaration.
		 */
		int code = 0;

		String message = "";

		private ResultCode(int code, String message) {
			this.code = code;
			this.message = message;
		}

		public int getCode() {
			return this.code;
		}

		public String getMessage() {
			return this.message;
		}
	}

}
