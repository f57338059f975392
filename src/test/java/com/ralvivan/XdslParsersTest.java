package com.ralvivan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

/** The line rules of the three parser families (Broadcom ADSL, Broadcom VDSL, Conexant). */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class XdslParsersTest {

	/** The factories keep one parser an order, bound to the first result list handed in. */
	@Before
	public void freshFactories() {
		DslLogicFactory.reset();
		LogicFactory.clearCache();
	}

	private static List<String> lines(String text) {
		return Arrays.asList(text.split("[\r|\n]+"));
	}

	private static Map<String, Object> row(List<Map<String, Object>> rows, String key, String value) {
		for (Map<String, Object> r : rows) {
			if (value.equals(r.get(key))) {
				return r;
			}
		}
		return null;
	}

	private static final String BC_STATS = "adsl info --stats\r\n"
			+ "Status: Showtime\r\n"
			+ "Max:    Upstream rate = 1200 Kbps, Downstream rate = 24000 Kbps\r\n"
			+ "Channel:        INTR, Upstream rate = 1000 Kbps, Downstream rate = 20000 Kbps\r\n"
			+ "Mode:                   ADSL2+\r\n"
			+ "SNR (dB):               12.5           8.1\r\n"
			+ "Attn(dB):\t20.3\t10.5\r\n"
			+ "Pwr(dBm):               19.9  12.3\r\n"
			+ "CRC:                    3              1\r\n"
			+ "Latest 1 day time = 1 hours\r\n"
			+ "FEC:                    99             98\r\n";

	/** Broadcom ADSL: "Key: DOWN <7+ spaces> UP" gives Down/Up; tabs or short gaps don't; reading stops at "Latest". */
	@Test
	public void broadcomTwoColumnLines() {
		List<Map<String, Object>> params = new ArrayList<Map<String, Object>>();
		DslLogicFactory.getLogic("adsl info --stats", params).parseLines(lines(BC_STATS));
		Map<String, Object> snr = row(params, "phy_name", "NameVl_SnrMargin");
		assertEquals("8.1dB", snr.get("phy_up"));
		assertEquals("12.5dB", snr.get("phy_down"));
		assertEquals("0dB", row(params, "phy_name", "NameVl_LineAttn").get("phy_up"));
		assertEquals("0dBm", row(params, "phy_name", "NameVl_TxPower").get("phy_down"));
		Map<String, Object> rate = row(params, "phy_name", "NameVl_InterleavedRate");
		assertEquals("1000 Kbps", rate.get("phy_up"));
		assertEquals("20000 Kbps", rate.get("phy_down"));
		assertEquals("24000 Kbps", row(params, "phy_name", "NameVl_MaxSpeed").get("phy_down"));

		List<Map<String, Object>> errors = new ArrayList<Map<String, Object>>();
		DslLogicFactory.getLogic("BROADCOM_COMM_DSL_ERR", errors).parseLines(lines(BC_STATS));
		assertEquals("1", row(errors, "phy_name", "NameVl_CRC").get("phy_up"));
		assertEquals("3", row(errors, "phy_name", "NameVl_CRC").get("phy_down"));
		assertEquals("0", row(errors, "phy_name", "NameVl_FEC").get("phy_down"));
	}

	/** Broadcom VDSL: the "Path:" line carries the rates, a VDSL2 mode blanks attenuation, "Status" is Oper_Status. */
	@Test
	public void vdslStatsLines() {
		String text = "adsl info --stats\r\nStatus: Showtime\r\n"
				+ "Max:    Upstream rate = 45000 Kbps, Downstream rate = 120000 Kbps\r\n"
				+ "Path:   0, Upstream rate = 40000 Kbps, Downstream rate = 100000 Kbps\r\n"
				+ "Mode:                   VDSL2 Annex B\r\n"
				+ "SNR (dB):               12.5           8.1\r\n"
				+ "Attn(dB):               20.3           10.5\r\n";
		List<Map<String, Object>> cond = new ArrayList<Map<String, Object>>();
		assertTrue(LogicFactory.getLogic("BROADCOM_COMM_DSL_MODEM_CONDITION", cond).parse("BROADCOM_COMM_DSL_MODEM_CONDITION",
				lines(text)));
		assertEquals("Showtime", cond.get(0).get("Oper_Status"));
		assertEquals("VDSL2 Annex B", cond.get(0).get("Conn_Standard"));

		List<Map<String, Object>> params = new ArrayList<Map<String, Object>>();
		LogicFactory.getLogic("adsl info --stats", params).parse("adsl info --stats", lines(text));
		Map<String, Object> rate = row(params, "phy_name", "NameVl_FastChannelRate");
		assertEquals("40000 Kbps", rate.get("phy_up"));
		assertEquals("100000 Kbps", rate.get("phy_down"));
		assertEquals("-", row(params, "phy_name", "NameVl_LineAttn").get("phy_down"));
		assertEquals("8.1dB", row(params, "phy_name", "NameVl_SnrMargin").get("phy_up"));
	}

	/** Conexant: "Key : value" pairs split at 5+ spaces, raw names refined (Oper Status -> Oper_Status). */
	@Test
	public void conexantConfigPairs() {
		List<Map<String, Object>> rows = new ArrayList<Map<String, Object>>();
		ModemInfoParser p = new ModemInfoParser(rows);
		assertTrue(p.parse(lines(ModemTelnetClient.DSL_CONFIG_DUMP)));
		assertEquals("Showtime/Data", rows.get(0).get("Oper_Status"));
		assertEquals("ADSL2/2+", rows.get(0).get("Conn_Standard"));
		assertEquals("Adsl2PlusAuto", rows.get(0).get("Standard"));
		assertTrue(p.isShowtime());
		assertNull(rows.get(0).get("Oper Status"));
	}

	/** Tone tables: one row a tone from 0 while the tones run on; values keep their decimals. */
	@Test
	public void toneTables() {
		List<String> bits = new ArrayList<String>(Arrays.asList("adsl info --Bits"));
		for (int t = 0; t < 8; t++) {
			bits.add("   " + t + "        " + (t + 2));
		}
		bits.add("   9        7");
		List<Map<String, Object>> rows = new ArrayList<Map<String, Object>>();
		assertTrue(DslLogicFactory.getLogic("adsl info --Bits", rows).parseLines(bits));
		assertEquals(8, rows.size());
		assertEquals("9", rows.get(7).get("Value"));
		assertEquals("30.2", rows.get(7).get("Frequnce").toString().replace(',', '.'));

		List<String> snr = Arrays.asList("adsl info --SNR", "   0        6.5000", "   1        -95.2500");
		List<Map<String, Object>> snrRows = new ArrayList<Map<String, Object>>();
		assertTrue(LogicFactory.getLogic("adsl info --SNR", snrRows).parse("adsl info --SNR", snr));
		assertEquals(2, snrRows.size());
		assertEquals("-95.2", snrRows.get(1).get("Value"));

		List<Map<String, Object>> none = new ArrayList<Map<String, Object>>();
		assertFalse(DslLogicFactory.getLogic("adsl info --Bits", none).parseLines(Arrays.asList("adsl info --Bits",
				"adsl: not in showtime")));
	}

	/** Conexant bits: the larger of the up and down bits of each bin, from the hex tables of "get dsl params". */
	@Test
	public void conexantBitsFromParams() {
		List<Map<String, Object>> rows = new ArrayList<Map<String, Object>>();
		ResultFilter filter = new ResultFilter();
		assertTrue(filter.filter(lines(ModemTelnetClient.DSL_PARAMS_DUMP), rows));
		assertEquals(512, rows.size());
		assertEquals("15", rows.get(0).get("Value"));
		assertEquals("10", rows.get(16).get("Value"));
		assertEquals("69.0", rows.get(16).get("Frequnce"));
		assertEquals("0", rows.get(511).get("Value"));
		assertFalse(filter.filter(null, rows));
		assertFalse(filter.filter(lines("get dsl params\r\nVendor ID : 0039"), rows));
	}

	/** PVC rows: Broadcom atmN becomes aal5-(N+1); a VDSL PTM row takes its VLAN; Conexant reads columns, 6 at least. */
	@Test
	public void pvcRows() {
		String wan = "wan show\r\nVCC        Con  Service          Interface  Proto.\r\n"
				+ "0.8.35     1    br_0_8_35     atm0       Bridge  Disable  N/A\r\n"
				+ "0.0.32     2    br_0_0_32     atm2       Bridge  Disable  N/A\r\n";
		List<Map<String, Object>> bc = new ArrayList<Map<String, Object>>();
		DslLogicFactory.getLogic("wan show", bc).parseLines(lines(wan));
		assertEquals(2, bc.size());
		assertEquals("aal5-1", bc.get(0).get("name"));
		assertEquals("8", bc.get(0).get("VPI"));
		assertEquals("aal5-3", bc.get(1).get("name"));
		assertEquals("32", bc.get(1).get("VCI"));

		List<Map<String, Object>> vd = new ArrayList<Map<String, Object>>();
		LogicFactory.getLogic("wan show", vd).parse("wan show",
				lines(wan + "N/A        3    br_0_1_1.45   ptm0.0      Bridge  Disable  N/A\r\n"));
		Map<String, Object> ptm = row(vd, "name", "ptm0");
		assertEquals("45", ptm.get("VPI"));

		List<Map<String, Object>> cx = new ArrayList<Map<String, Object>>();
		VcParser vc = new VcParser(cx);
		assertTrue(vc.parse(lines(ModemTelnetClient.ATM_VC_DUMP)));
		Map<String, Object> aal7 = row(cx, "name", "aal5-7");
		assertEquals("14", aal7.get("VPI"));
		assertEquals("24", aal7.get("VCI"));
		List<String> five = lines(ModemTelnetClient.ATM_VC_DUMP).subList(0, 5 * 8);
		assertFalse(vc.parse(five));
	}
}
