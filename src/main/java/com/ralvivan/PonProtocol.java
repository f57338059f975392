/*
 * Decodes replies from the optical power module and hands results to the
 * SpeedTestManager2.EventHandler. A 0x08 reply becomes a PonValueBean built from these bytes:
 * wavelength code at byte 9, sign flag at 10, dBm reading at 11 and 12, power reading at 13 and
 * 14, and unit code at 15. A 0x09 reply forwards byte 9 with the raw frame. Other command bytes
 * produce no event.
 */
package com.ralvivan;

import android.util.Log;

import com.ralvivan.support.openapi.SpeedTestOpenApi;

import java.util.HashMap;
import java.util.Map;

public class PonProtocol implements TestEventListener {

	SpeedTestManager2.EventHandler callback;
	public static String tag = "ProtocolPonVer1";
	public PonProtocol(SpeedTestManager2.EventHandler callback) {
		this.callback = callback;
	}

	@Override
	public void onMessage(int what, int arg1, int arg2, Object obj) {
		byte[] bs = new byte[arg1];
		byte[] dicAnaly_byte = (byte[]) obj;
		SpeedTestOpenApi.PonValueBean ponvalue = new SpeedTestOpenApi.PonValueBean();

		// Only the low 8 bits of what are compared.
		switch ((byte) what) {
		case (byte) 0x08:

			// Codes outside 0 to 5 leave the wavelength as "0".
			String wavelength = "0";
			switch (dicAnaly_byte[9]) {
			case 0:
				wavelength = "850";
				break;
			case 1:
				wavelength = "1300";
				break;
			case 2:
				wavelength = "1310";
				break;
			case 3:
				wavelength = "1490";
				break;
			case 4:
				wavelength = "1550";
				break;
			case 5:
				wavelength = "1577";
				break;
			default:
				break;
			}
			ponvalue.wavelength = wavelength;

			// The two reading bytes fill the low half of a four-byte array, so bytesToInt sees at
			// most 16 bits.
			byte[] dbmbyte = new byte[] { (byte) 0x00, (byte) 0x00,
					dicAnaly_byte[11], dicAnaly_byte[12] };
			String fuhaoString = "";

			// Flag 1 gives a leading minus and 2 a plus; 0 or any other value gives no sign.
			if (dicAnaly_byte[10] == (byte) 0x01) {
				fuhaoString = "-";
			} else if (dicAnaly_byte[10] == (byte) 0x00) {
				fuhaoString = "";
			} else if (dicAnaly_byte[10] == (byte) 0x02) {
				fuhaoString = "+";
			}
			// In integer arithmetic *100/100 gives back the same value and round leaves it
			// unchanged, so the reading is in hundredths. For example, 2345 with flag 1 becomes
			// -23.45.
			String dbmValue = fuhaoString
					+ new Double(
							Math.round(ByteUtil.bytesToInt(dbmbyte) * 100 / 100) / 100.0);
			// A plus flag replaces the dBm value, power value and unit with LOW, LOW and an empty
			// string.
			if(fuhaoString.equals("+")){
				ponvalue.dbmValue = "LOW";
			}else{
				ponvalue.dbmValue = dbmValue;
			}

			byte[] fwbyte = new byte[] { (byte) 0x00, (byte) 0x00,
					dicAnaly_byte[13], dicAnaly_byte[14] };
			String fwValue = ""
					+ new Double(
							Math.round(ByteUtil.bytesToInt(fwbyte) * 100 / 100) / 100.0);
			Map<String, String> resultMap = new HashMap<String, String>();
			if(fuhaoString.equals("+")){
				ponvalue.fwValue = "LOW";
			}else{
				ponvalue.fwValue = fwValue;
			}

			String fwunit = "mw";
			// Unit code 1 is nw, 2 is uw, and 3 or any other value is mw.
			if (dicAnaly_byte[15] == 1) {
				fwunit = "nw";
			} else if (dicAnaly_byte[15] == 2) {
				fwunit = "uw";
			} else if (dicAnaly_byte[15] == 3) {
				fwunit = "mw";
			}
			if(fuhaoString.equals("+")){
				ponvalue.fwUnit = "";
			}else{
				ponvalue.fwUnit = fwunit;
			}
			Log.e(tag, "波长" + wavelength + "功率" + dbmValue + ";" + fwValue
					+ fwunit);
			// arg1 and arg2 pass through unchanged, and the decoded bean replaces the raw frame.
			callback.handleEvent(what, arg1, arg2, ponvalue);
			break;
		case (byte) 0x09:
			// Byte 9 is widened with sign extension, so a value above 0x7F arrives as a negative
			// arg1.
			callback.handleEvent(what, dicAnaly_byte[9], arg2, obj);
			break;
		default:
			break;
		}

	}
}
