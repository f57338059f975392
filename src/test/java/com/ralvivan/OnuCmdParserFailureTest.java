package com.ralvivan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.ralvivan.support.onu.onumain.ConstOnu;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.text.ParseException;
import java.util.HashMap;

/**
 * Failure paths of the StOnuInspect stack response parsers (Broadcom, Hisense, ZTE): no reply, a refused command,
 * a reply without the value.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class OnuCmdParserFailureTest {

	private static void assertNoReply(CmdHandler handler) {
		try {
			handler.parseResponse("");
			fail("an empty reply must not parse");
		} catch (ParseException expected) {
		}
	}

	@Test
	public void emptyRepliesAreParseErrorsInEveryFamily() {
		assertNoReply(new GponSnCommand2());     // Broadcom
		assertNoReply(new GetDdmiCmd());         // Hisense
		assertNoReply(new GetLinkStateCmd());    // ZTE
		assertNoReply(new SetLoidCommand2());    // ZTE setter
	}

	@Test
	public void refusedSettersReportFailureWithTheReply() throws Exception {
		HashMap<String, Object> zte = new SetLoidCommand2().parseResponse("pondbg setloid fail");
		assertEquals(false, zte.get("key_exec_result"));
		assertEquals("pondbg setloid fail", zte.get("key_exec_failed_detail"));
		assertEquals(false, new GponSnSetCmd().parseResponse("sh: prolinecmd: not found").get("key_exec_result"));
		HashMap<String, Object> bcm = OnuCmdUtil.parseSuccess("[ 1] FAIL");
		assertEquals(false, bcm.get("key_exec_result"));
		assertEquals(true, OnuCmdUtil.parseSuccess("[ 0] SUCCESS").get("key_exec_result"));
	}

	@Test
	public void repliesWithoutTheValueLeaveTheKeyOut() throws Exception {
		assertFalse(new GetGponSnCmd().parseResponse("get tag fail").containsKey("key_param_gpon_sn"));
		assertFalse(new GetEponMacCmd().parseResponse("get tag fail").containsKey("key_param_epon_mac"));
	}

	@Test
	public void unknownRegisterStateStaysAtStart() throws Exception {
		ConstOnu.RegisterHandler h = (ConstOnu.RegisterHandler) ResponseParser
				.parseAcsRegisteResult("REGISTER_SOMETHING_ELSE\r\n/ # ").get("key_param_onu_registe_progress");
		assertEquals(ConstOnu.RegisterState.REGISTER_POK, h.registerState);
		assertEquals(ConstOnu.RegisterStep.START, h.nextStep());
		h = (ConstOnu.RegisterHandler) ResponseParser.parseAcsRegisteResult("REGISTER_OLT_FAIL")
				.get("key_param_onu_registe_progress");
		assertEquals(ConstOnu.RegisterStep.REGISTER_OLT, h.nextStep());
		assertTrue(h.registerState == ConstOnu.RegisterState.REGISTER_OLT_FAIL);
	}
}
