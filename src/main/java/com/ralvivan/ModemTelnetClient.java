/*
 * Drives a DSL modem's text command console over a CommandSocket. connect opens the socket to the
 * modem host and port from DslConstants, bound to the local address and a local port counted up
 * from 60000, and then logs in, making up to five attempts. interact then writes a command one
 * character at a time, waits, and returns the reply split into lines. The socket and the port
 * counter are static, so every caller of the lazily created single instance shares one connection.
 * connect must succeed before interact is used, and disconnect drops the socket so the next
 * connect builds a fresh one. The class also holds fixed sample texts of console output.
 */
package com.ralvivan;

import java.io.IOException;
import java.net.InetAddress;
import java.net.SocketException;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.List;

/**
 * Only the private constructor creates instances, so getInstance is the way in. All socket work
 * goes through the static socket field.
 */
class ModemTelnetClient extends ModemDriver {

	/**
	 * Fixed console text that opens and closes with '$' and puts two "name : value" pairs on each
	 * row. Split the way readResponse splits, it yields "$get dsl config" first and "$" last, and
	 * the blank lines drop out.
	 */
	static final String DSL_CONFIG_DUMP = "$" +
			"get dsl config\r\n" +
			"\r\n" +
			"Whip              : Disable               Annex Type         : ADSL2/2+\r\n" +
			"Standard          : Adsl2PlusAuto         Trellis coding     : Enable\r\n" +
			"Conn Standard     : ADSL2/2+              Max Down Rate      : 0x1ff\r\n" +
			"ExpExchSeq        : Expanded              Framing structure  : Framing-3ET\r\n" +
			"TxAttenuation(dB) : 0                     Coding Gain        : Auto\r\n" +
			"TxBinAdjust       : Enable                RxBinAdjust        : Disable\r\n" +
			"TxStartBin        : 6                     TxEndBin           : 31\r\n" +
			"RxStartBin        : 6                     RxEndBin           : 511\r\n" +
			"Fast Retrain      : Enable                Esc Fast Retrain   : Disable\r\n" +
			"MaxBits/bin On Rx : 15                    Bit Swap           : Enable\r\n" +
			"Dual Latency      : Disable               Pmode              : Enable\r\n" +
			"Pilot Request     : Enable                Last Failed Status : 0x0\r\n" +
			"Oper Status       : Showtime/Data         Startup Progress   : 0x0\r\n" +
			"AC Mode item      : dbm                   AC Ttr R Offset    : 42\r\n" +
			"AC Pilot Request  : Enable                EC Fdm Mode        : EC\r\n" +
			"Auto SRA          : Disable               AutoSRA Sec/CRC    : 1800\r\n" +
			"AutoSRA Sec/FEC   : 60                    AutoSRA UpShftPerd : 3600\r\n" +
			"SRA Pwr Mgmt Mode : L2L3BothAllwd         AutoSRA DnShftPerd : 600\r\n" +
			"Profile           : Mii\r\n" +
			"Adv Capability    : Annex A T1.413 ADSL2\r\n" +
			"                  : ADSL2/2+\r\n" +
			"UpstreamBitswap   : Enable                Memory Mode       : Disabled\r\n" +
			"\r\n" +
			"$";
	/**
	 * Fixed console text in the same row layout, followed by bit and margin tables of sixteen
	 * hex-style cells per "Bin N =" row. Unlike the other texts it starts straight with the
	 * command echo and has a '$' only at the end.
	 */
	static final String DSL_PARAMS_DUMP = "get dsl params\r\n\r\nVendor ID            : 0039\r\nRevision Number      : E.37.5.22\r\nSerial number        : 123456789abcdx\r\nSelf Test            : Passed              Framing Structure     : Unknown\r\nStandard             : ADSL2/2+            Trellis Coding        : -\r\nLocal Tx. Power(dB)  : 12.4                Remote Tx.Power(dB)   : 20.5\r\nLocal Line Atten(dB) : 25.5                Remote Line Atten(dB) : 13.5\r\nLocal SNR Margin(dB) : 34.5                Remote SNR Margin(dB) : 25.5\r\nTx Line Rate(kbps)   : 509                 Rx Line Rate(kbps)    : 4091\r\nUp SValue            : -                   Down SValue           : -\r\nUp DValue            : 2                   Down DValue           : 6\r\nData Boost           : Enabled             Max Att. DnS LR(kbps) : 20059\r\n\r\n           UpIntrlvd UpFast DownIntrlvd DownFast\r\nAS0(kbps): -         -      -           -\r\nAS1(kbps): -         -      -           -\r\nLS0(kbps): -         -      -           -\r\nLS1(kbps): -         -      -           -\r\nRValue   : -         -      -           -\r\n\r\nUpstream Bits Per Bin:\r\nBin   0 =  0  1  2  3  4  5  6  7  8  9  a  b  c  d  e  f\r\nBin  16 =  A  B  C  D  E  F  8  8  7  7  6  5  5  4  3  2\r\nBin  32 =  0  0  0  0  0  0  0  0  0  0  0  0  0  0  0  0\r\nBin  48 =  0  0  0  0  0  0  0  0  0  0  0  0  0  0  0  0\r\nDownstream Bits Per Bin:\r\nBin   0 =  f  f  F  F  0  0  0  0  0  0  0  0  0  0  0  0\r\nBin  16 =  0  0  0  1  1  2  1  1  2  2  2  3  3  3  4  4\r\nBin  32 =  4  4  5  4  5  5  5  5  5  5  5  5  5  5  5  5\r\nBin  48 =  5  5  5  5  5  5  5  5  5  5  5  5  5  5  5  5\r\nBin  64 =  5  5  5  5  5  5  5  5  5  5  5  5  2  5  2  5\r\nBin  80 =  5  5  5  5  6  2  5  5  6  5  5  6  5  5  6  5\r\nBin  96 =  5  5  5  5  6  5  5  5  5  5  5  5  5  5  5  5\r\nBin 112 =  5  5  5  5  5  5  5  5  5  5  5  5  5  4  5  5\r\nBin 128 =  5  5  5  5  5  5  5  5  5  4  3  4  5  5  4  5\r\nBin 144 =  5  4  4  4  4  4  3  3  0  1  3  4  4  4  5  5\r\nBin 160 =  4  5  5  4  5  5  4  5  4  4  4  4  4  4  4  4\r\nBin 176 =  4  4  4  4  4  4  4  4  3  2  0  2  3  3  3  4\r\nBin 192 =  4  4  4  4  3  4  4  4  3  4  4  4  4  4  4  4\r\nBin 208 =  4  4  4  4  4  3  4  4  4  4  4  4  4  4  4  4\r\nBin 224 =  4  3  3  2  1  1  2  3  3  4  4  4  4  4  4  4\r\nBin 240 =  0  4  4  4  3  4  4  4  4  4  3  4  3  3  3  4\r\nBin 256 =  3  4  3  4  3  4  3  4  4  0  3  4  4  3  4  4\r\nBin 272 =  3  4  3  4  3  3  3  4  3  3  3  3  3  3  3  3\r\nBin 288 =  3  3  3  3  3  3  3  3  3  4  3  3  3  3  3  3\r\nBin 304 =  2  1  3  3  3  3  3  3  3  3  3  3  3  3  3  2\r\nBin 320 =  3  3  3  2  3  2  2  2  2  2  2  2  2  1  2  1\r\nBin 336 =  1  2  1  1  1  0  0  0  0  1  0  1  1  1  1  1\r\nBin 352 =  1  1  1  1  0  1  1  1  1  1  1  0  1  1  1  1\r\nBin 368 =  1  0  1  0  1  1  1  1  0  0  0  0  0  0  0  0\r\nBin 384 =  0  0  0  0  1  0  1  1  1  0  0  1  1  0  1  1\r\nBin 400 =  0  0  0  1  0  1  1  0  0  0  1  1  1  1  0  0\r\nBin 416 =  0  0  0  0  0  0  1  0  0  1  1  1  1  1  1  0\r\nBin 432 =  0  0  1  0  0  1  0  0  1  1  0  0  0  0  0  0\r\nBin 448 =  0  0  0  0  0  0  0  0  0  0  0  0  0  0  0  0\r\nBin 464 =  0  0  0  0  0  0  0  0  0  0  0  0  0  0  0  0\r\nBin 480 =  0  0  0  0  0  0  0  0  0  0  0  0  0  0  0  0\r\nBin 496 =  0  0  0  0  0  0  0  0  0  0  0  0  0  0  0  0\r\nRx Line Capability :  20059 kbps        Tx Line Capability :   1280 kbps\r\nSNR Margin Per Bin:\r\nBin   0 =    0    0    0    0    0    0    0    0    0    0    0    0    0    0    0    0\r\nBin  16 =    0    0    0   c2   b7   cd   ac   b7   b7   a3   9a   ac   b7   ac   d9   a3\r\nBin  32 =   cd   cd   f4   b7  133  112   e6   d9  112   f4   f4   d9  112   cd   cd   cd\r\nBin  48 =  102   e6   b7   c2   cd   cd   c2   e6   cd   f4   d9   d9   c2   c2   c2   c2\r\nBin  64 =   c2   c2   e6   cd   cd   cd   d9   d9   cd   c2   c2   e6   d9   c2   d9   cd\r\nBin  80 =   c2   c2   c2   cd   e6    0   cd   b7   b7   cd   c2   cd   c2   c2   cd   cd\r\nBin  96 =   c2   cd   c2   c2   cd   b7   c2   cd   c2   c2   c2   cd   cd   d9   cd   c2\r\nBin 112 =   c2   cd   c2   c2   c2   cd   cd   cd   d9   cd   d9   cd   cd   d9   cd   d9\r\nBin 128 =   e6   cd   cd   c2   cd   cd   e6   c2   c2   d9   b7   cd   cd   cd   cd   cd\r\nBin 144 =   cd   cd   cd   cd   cd   cd   cd   ac    0   ac   ac   c2   d9   d9   cd   cd\r\nBin 160 =   cd   cd   c2   c2   c2   c2   cd   cd   d9   cd   cd   d9   d9   cd   d9   cd\r\nBin 176 =   d9   d9   cd   cd   d9   cd   cd   cd   ac   cd    0   cd   ac   ac   a3   cd\r\nBin 192 =   c2   cd   cd   cd   ac   b7   c2   cd   a3   cd   d9   cd   cd   cd   cd   cd\r\nBin 208 =   c2   cd   c2   cd   cd   b7   b7   cd   d9   cd   c2   b7   c2   cd   c2   c2\r\nBin 224 =   cd   c2   d9   d9  102   b7   cd   c2   ac   cd   cd   c2   c2   cd   cd   c2\r\nBin 240 =    0   cd   cd   d9   ac   cd   cd   cd   e6   cd   ac   d9   a3   ac   b7   b7\r\nBin 256 =   91   cd   ac   cd   b7   c2   a3   c2   cd    0   ac   c2   cd   ac   cd   c2\r\nBin 272 =   a3   c2   a3   cd   ac   a3   ac   cd   b7   ac   ac   b7   ac   b7   b7   b7\r\nBin 288 =   ac   b7   ac   ac   b7   b7   ac   a3   a3   cd   ac   9a   a3   c2   b7   b7\r\nBin 304 =  102   b7   b7   b7   c2   c2   ac   ac   b7   ac   ac   a3   cd   a3   b7   c2\r\nBin 320 =   ac   ac   b7   b7   cd   c2   c2   cd   ac   b7   b7   c2   c2   c2   cd   d9\r\nBin 336 =   cd   b7   cd   d9   d9    0    0    0    0   cd    0   f4   d9   cd   d9   cd\r\nBin 352 =   d9   e6   cd   d9    0   cd   c2   cd   d9   f4   d9    0   c2   cd   d9   cd\r\nBin 368 =   d9    0   e6    0   cd   cd   e6   f4    0    0    0    0    0    0    0    0\r\nBin 384 =    0    0    0    0   c2    0   c2   cd   cd    0    0   cd   d9    0   f4   d9\r\nBin 400 =    0    0    0   c2    0   cd   cd    0    0    0   cd   c2   cd   c2    0    0\r\nBin 416 =    0    0    0    0    0    0   e6    0    0   e6   d9   d9   cd   d9   cd    0\r\nBin 432 =    0    0   d9    0    0   cd    0    0   d9   cd    0    0    0    0    0    0\r\nBin 448 =    0    0    0    0    0    0    0    0    0    0    0    0    0    0    0    0\r\nBin 464 =    0    0    0    0    0    0    0    0    0    0    0    0    0    0    0    0\r\nBin 480 =    0    0    0    0    0    0    0    0    0    0    0    0    0    0    0    0\r\nBin 496 =    0    0    0    0    0    0    0    0    0    0    0    0    0    0    0    0\r\n$";
	/**
	 * Holds two command echoes, each after a '$', so a line split gives "$get dsl stats cntrs"
	 * and, later, "$get dsl stats flrs" as separate lines between their counter blocks.
	 */
	static final String DSL_STATS_DUMP = "$get dsl stats cntrs\r\n\r\nNear SEF            : -              Near LOS      : -\r\nFar SEF             : -              Far LOS       : -\r\nNear FEC Interleave : -              Near FEC Fast : -\r\nFar FEC Interleave  : -              Far FEC Fast  : -\r\nNear CRC Interleave : -              Near CRC Fast : -\r\nFar CRC Interleave  : -              Far CRC Fast  : -\r\nNear NCD Interleave : -              Near NCD Fast : -\r\nFar NCD Interleave  : -              Far NCD Fast  : -\r\nNear HEC Interleave : -              Near HEC Fast : -\r\nFar HEC Interleave  : -              Far HEC Fast  : -\r\nNear OCD Interleave : -              Near OCD Fast : -\r\nLocal HEC0          : 0              Rmt HEC0      : 0\r\nLocal UAV Intvls    : 0              Rmt UAV Intvls: 7751\r\nLocal LOS Intvls    : 0              Rmt LOS Intvls: 0\r\nLocal FEC Intvls    : 0              Rmt FEC Intvls: 0\r\nLocal FEC0          : 0              Rmt FEC0      : 0\r\nLocal SES           : 0              Rmt SES       : 0\r\nLocal ES            : 0              Rmt ES        : 0\r\nLocal CRC0          : 0              Rmt CRC0      : 0\r\nLocal Bit Error     : 0              Rmt Bit Error : 0\r\nLocal CP HEC0       : 1330367        Rmt CP HEC0   : 38935\r\nLocal CP UpLayer    : 0              Rmt CP UpLayer: 8826\r\n$get dsl stats flrs\r\n\r\nLocal LOS Fail : 0          Remote LOS Fail : 0\r\nLocal SEF Fail : 0          Remote SEF Fail : 0\r\nLocal NCD Fail : 0          Remote NCD Fail : 0\r\nLocal LCD Fail : 0          Remote LCD Fail : 0\r\n$";

	/**
	 * Eight virtual-circuit blocks of the same "name : value" form, separated by blank lines. The
	 * first block's LowIf row follows the command echo on the same line with no line break.
	 */
	static final String ATM_VC_DUMP ="$get atm vc intfLowIf           : atm-0       VPI      : 0           VCI      : 16\r\nVC IfName       : aal5-0      VC Type         : PVC\r\nAdmin Status    : Up          Oper Status     : Up\r\nAal5 Tx Size    : 9188        Aal5 Rx Size    : 9188\r\nAAL Type        : AAL5        AAL5 Encap      : None\r\nMax Aal5 Proto  : 0           Trf Descr Index : 1\r\nVC Weight       : 10          Creator         : ilmi\r\n\r\nLowIf           : atm-0       VPI      : 0           VCI      : 32\r\nVC IfName       : aal5-4      VC Type         : PVC\r\nAdmin Status    : Up          Oper Status     : Up\r\nAal5 Tx Size    : 9188        Aal5 Rx Size    : 9188\r\nAAL Type        : AAL5        AAL5 Encap      : LLC Mux\r\nMax Aal5 Proto  : 2           Trf Descr Index : 0\r\nVC Weight       : 10          Creator         : nonilmi\r\n\r\nLowIf           : atm-0       VPI      : 0           VCI      : 35\r\nVC IfName       : aal5-2      VC Type         : PVC\r\nAdmin Status    : Up          Oper Status     : Up\r\nAal5 Tx Size    : 9188        Aal5 Rx Size    : 9188\r\nAAL Type        : AAL5        AAL5 Encap      : LLC Mux\r\nMax Aal5 Proto  : 2           Trf Descr Index : 0\r\nVC Weight       : 10          Creator         : nonilmi\r\n\r\nLowIf           : atm-0       VPI      : 0           VCI      : 100\r\nVC IfName       : aal5-3      VC Type         : PVC\r\nAdmin Status    : Up          Oper Status     : Up\r\nAal5 Tx Size    : 9188        Aal5 Rx Size    : 9188\r\nAAL Type        : AAL5        AAL5 Encap      : LLC Mux\r\nMax Aal5 Proto  : 2           Trf Descr Index : 0\r\nVC Weight       : 10          Creator         : nonilmi\r\n\r\nLowIf           : atm-0       VPI      : 8           VCI      : 32\r\nVC IfName       : aal5-6      VC Type         : PVC\r\nAdmin Status    : Up          Oper Status     : Up\r\nAal5 Tx Size    : 9188        Aal5 Rx Size    : 9188\r\nAAL Type        : AAL5        AAL5 Encap      : LLC Mux\r\nMax Aal5 Proto  : 2           Trf Descr Index : 0\r\nVC Weight       : 10          Creator         : nonilmi\r\n\r\nLowIf           : atm-0       VPI      : 8           VCI      : 35\r\nVC IfName       : aal5-1      VC Type         : PVC\r\nAdmin Status    : Up          Oper Status     : Up\r\nAal5 Tx Size    : 9188        Aal5 Rx Size    : 9188\r\nAAL Type        : AAL5        AAL5 Encap      : LLC Mux\r\nMax Aal5 Proto  : 2           Trf Descr Index : 0\r\nVC Weight       : 10          Creator         : nonilmi\r\n\r\nLowIf           : atm-0       VPI      : 8           VCI      : 81\r\nVC IfName       : aal5-5      VC Type         : PVC\r\nAdmin Status    : Up          Oper Status     : Up\r\nAal5 Tx Size    : 9188        Aal5 Rx Size    : 9188\r\nAAL Type        : AAL5        AAL5 Encap      : LLC Mux\r\nMax Aal5 Proto  : 2           Trf Descr Index : 0\r\nVC Weight       : 10          Creator         : nonilmi\r\n\r\nLowIf           : atm-0       VPI      : 14          VCI      : 24\r\nVC IfName       : aal5-7      VC Type         : PVC\r\nAdmin Status    : Up          Oper Status     : Up\r\nAal5 Tx Size    : 9188        Aal5 Rx Size    : 9188\r\nAAL Type        : AAL5        AAL5 Encap      : LLC Mux\r\nMax Aal5 Proto  : 2           Trf Descr Index : 0\r\nVC Weight       : 10          Creator         : nonilmi\r\n$";

	private static final String LOG_TAG = "ModemSocket";
	//for telneting
	private static CommandSocket socket = null;
	/**
	 * Holds the single instance that getInstance creates on its first call and hands back on every
	 * later call.
	 */
	private static ModemTelnetClient instance8 = null;
	// local port for the next connection, incremented on each attempt
	static int nextLocalPort = 60000;
	/**
	 * Caps connect's loop at five establishConnection attempts, and each attempt uses up one value
	 * of nextLocalPort.
	 */
	private final int retryCount = 5;

	private ModemTelnetClient() {
	}

	/**
	 * Creates the instance on the first call and returns that same object from then on. It does
	 * not open a connection; that is connect's job.
	 */
	public static ModemTelnetClient getInstance() {
		if (instance8 == null) {
			instance8 = new ModemTelnetClient();
		}

		return instance8;
	}


	/**
	 * Applies receive buffer, traffic class and timeout to the current static socket, so it runs
	 * only after a new CommandSocket has been assigned. It returns false only when one of the
	 * calls throws SocketException.
	 */
	private boolean setSocketParams() {
		boolean bRet = true;
		try {
			// Asks for a receive buffer of 1024 * 1024 bytes, the same 1 MiB figure that
			// readResponse passes to readString.
			socket.setReceiveBufferSize(1024 * 1024);
			// set IP_TOS
			socket.setTrafficClass(0x14);    // 0x14 => low delay | reliability
			// Sets a 5000 ms timeout on the socket.
			socket.setSoTimeout(5000);
		} catch (SocketException se) {
			// A failure here is printed and logged but not thrown. The caller only learns of it
			// from the false return value.
			se.printStackTrace();
			DslLogger.error(LOG_TAG, "scktSetParams:socket set timeout error");
			bRet = false;
		}

		return bRet;
	}


	/**
	 * Writes "admin" twice through writeCommand and pauses 2 s after each write, so one call takes
	 * just over 4 s. Each write sends 7 characters (5 letters plus CR and LF) with 10 ms pauses,
	 * which comes to 4 s plus 2 × 70 ms. It reads no reply.
	 */
	protected synchronized boolean login()
			throws InterruptedException, IOException {
		boolean bRet;

		writeCommand("admin");
		Thread.sleep(2000);
		writeCommand("admin");
		Thread.sleep(2000);
		// The result is set without looking at anything the modem sent back.
		bRet = true;

		return bRet;
	}


	/**
	 * Makes one connection attempt. An open socket is first given a fresh login; otherwise, or
	 * after clearing it, a new CommandSocket is built and logged in. UnknownHostException and
	 * IOException from the new socket propagate to connect, which catches them and moves on to its
	 * next attempt.
	 */
	protected synchronized  boolean establishConnection()
			throws InterruptedException, UnknownHostException, IOException {
		boolean bRet = false;

		DslLogger.warn(LOG_TAG, "communicationEstablishTryOnce: 准备与猫建立连接");
		if ((null != "192.168.1.1")
				&& (null != "admin")
				&& (null != "admin")) {
			// 清理
			if (null != socket) {

				// With a socket already present, a new login over it is tried before anything is
				// torn down. A true result keeps that connection and returns at once; otherwise
				// the old socket is closed.
				try {

					bRet = login();
					if (bRet) {
						DslLogger.error(LOG_TAG, "若当前的SOCKET已经被初始化过，则清理之111111111");
						return bRet;
					}
					socket.close();
					DslLogger.error(LOG_TAG, "若当前的SOCKET已经被初始化过，则清理之22222222222222");
				} catch (IOException e) {
					// An IOException from the login or the close is only logged. The socket field
					// is still cleared below, so a new socket is built either way.
					DslLogger.error(LOG_TAG, "communicationEstablishTryOnce: 清理猫先前的连接时 出现异常");
					e.printStackTrace();
				}
				// Dropping the reference here means the code below always builds a new socket when
				// the old one was not reused.
				socket = null;
			}


			// Resolves the local address to bind to, so the connection leaves from the interface
			// DslConstants.localIp names.
			InetAddress localInetAddress = InetAddress.getByName(DslConstants.localIp());
			// 建立连接
			DslLogger.error(LOG_TAG, "communicationEstablishTryOnce: 猫SOCKET 尝试连接准备");
			// Uses the counter's current value and then increments it, so successive attempts bind
			// to different local ports. Five failed attempts from the start use 60000 to 60004,
			// and the next call begins at 60005.
			socket = new CommandSocket(DslConstants.modemHost(), DslConstants.modemPort(),
					localInetAddress, nextLocalPort++);
			DslLogger.error(LOG_TAG, "若当前的SOCKET已经被初始化过，则清理之3333333333333333");
			if (null == socket) {
				bRet = false;
				DslLogger.error(LOG_TAG
						, "communicationEstablishTryOnce: 猫SOCKET 重建连接失败:" +
								"socket is null");
			} else {
				// Socket options are applied before any command is written.
				setSocketParams();

				// The login's result becomes the attempt's result, which connect uses to decide
				// whether to try again.
				bRet = login();
			}
		} else {
			DslLogger.error(LOG_TAG
					, "communicationEstablishTryOnce: " +
							"当前信息不足以重建连接，" +
							"请注意传入的参数是否合法");
			DslLogger.error(LOG_TAG
					, "communicationEstablishTryOnce: " +
							"当前地址为：" + "192.168.1.1");
			DslLogger.error(LOG_TAG
					, "communicationEstablishTryOnce: " +
							"当前端口为：" + String.valueOf(23));
			DslLogger.error(LOG_TAG
					, "communicationEstablishTryOnce: " +
							"当前用户为：" + "admin");
			DslLogger.error(LOG_TAG
					, "communicationEstablishTryOnce: " +
							"当前密码为：" + "admin");
		}

		return bRet;
	}

	/**
	 * Runs establishConnection up to retryCount times and stops at the first true result. It
	 * returns false once all five attempts fail.
	 */
	@Override
	synchronized public boolean connect() throws InterruptedException {
		boolean bRet = false;

		// 做几次尝试
		for (int iIndex = 0; iIndex < retryCount; iIndex++) {
			try {

				// Each attempt can take over 4 s because of login's pauses, so five attempts take
				// at least about 20 s.
				if (establishConnection()) {
					bRet = true;

					break;// 成功连接
				}
			} catch (UnknownHostException e) {
				e.printStackTrace();
				DslLogger.error(LOG_TAG, "猫SOCKET:" + "连接失败" + e.getMessage());
			} catch (IOException e) {
				e.printStackTrace();
				DslLogger.error(LOG_TAG, "猫SOCKET:" + "连接失败" + e.getMessage());
			}
		}

		return bRet;
	}

	/**
	 * Sends one command line and then returns whatever one readResponse call collects. The reply
	 * can be null, as readResponse explains, and the method needs a connected socket.
	 */
	@Override
	synchronized public List<String> interact
			(String strModemCmd, int iDelay)
			throws InterruptedException
			, IOException
	{
		writeCommand(strModemCmd);
		// Waits iDelay milliseconds between writing and reading. A value of zero or below skips
		// the wait, and the read then starts just after the final line feed is sent.
		if (iDelay > 0) {
			Thread.sleep(iDelay);
		}


		return readResponse();
	}

	/**
	 * Sends the command one character at a time with a 10 ms pause after each, then CR and LF with
	 * the same pauses. For example, "get dsl params" is 14 characters plus 2, so 16 sends and at
	 * least 160 ms. The socket must already be set; if it is null the first sendChar throws
	 * NullPointerException.
	 */
	synchronized private void writeCommand(String order)
			throws InterruptedException {

		// The thread id goes only into the log line below, which tells apart sends from different
		// threads.
		long threadId = Thread.currentThread().getId();
		for (int i = 0; i < order.length(); i++) {
			char ordeChar = order.charAt(i);
			socket.sendChar(ordeChar);
			Thread.sleep(10);
		}

		// The line ends with CR followed by LF. Both are sent separately, in the same paced way as
		// the command's own characters.
		char ordeChar = '\r';
		socket.sendChar(ordeChar);
		Thread.sleep(10);
		ordeChar = '\n';
		socket.sendChar(ordeChar);
		Thread.sleep(10);
		DslLogger.info(LOG_TAG, "send:" + threadId + "  " + order);
	}

	/**
	 * Does a single readString call with 1024 * 1024 as the argument and splits the text into
	 * lines. It returns null, not an empty list, when readString gives null, so callers must check
	 * for null before iterating.
	 */
	synchronized private List<String> readResponse()
			throws InterruptedException, IOException {
		List<String> returnStringList = null;

		String allinfoString = socket.readString(1024 * 1024);
		if (!(allinfoString == null)) {
			returnStringList = new ArrayList<String>();
			// Each run of CR and LF characters counts as one separator, so blank lines disappear.
			// For example, "a\r\n\r\nb" gives ["a", "b"]. A leading line break leaves an empty
			// first element ("\r\nx" gives ["", "x"]), and trailing breaks leave nothing because
			// String.split drops trailing empty strings.
			String[] infoStrings = allinfoString.split("[\r|\n]+");
			// Copies the pieces into an ArrayList, which gives the caller a list it can change.
			for (int i = 0; i < infoStrings.length; i++) {
				returnStringList.add(infoStrings[i]);
			}
		}

		return returnStringList;
	}

	/**
	 * Closes and forgets the shared socket. Calling it with no socket does nothing, so calling it
	 * twice is harmless.
	 */
	@Override
	public void disconnect() {
		try {
			if (socket != null) {
				// The field is cleared only after close returns normally. If close throws, the old
				// socket stays in the field, and the next establishConnection will try a login
				// over it.
				socket.close();
				socket = null;
			}
		} catch (IOException e) {
			// Close failures are logged and swallowed, so disconnect never throws to its caller.
			e.printStackTrace();
			DslLogger.error(LOG_TAG, "destroy： close socket failed");
		} catch (Exception e) {
			// Any other exception is printed and not logged under LOG_TAG.
			e.printStackTrace();
		}
	}
}
