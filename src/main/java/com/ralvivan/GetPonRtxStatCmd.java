/*
 * Reads packet counters from a /proc file and picks nine labelled counters out of its
 * comma-separated fields. It reports sent, received and dropped totals, the CRC error count, and
 * each unicast, broadcast and multicast count. Every key is always present, each value a decimal
 * string, with 0 for any counter not found. execute appends the command name to any send failure.
 */
package com.ralvivan;

import android.text.TextUtils;

import com.ralvivan.support.onu.bean.BeanOnuCmd;

import java.text.ParseException;
import java.util.HashMap;
import java.util.Map;

class GetPonRtxStatCmd implements CmdHandler {

    private static final String TAG = GetPonRtxStatCmd.class.getSimpleName();

    @Override
    public void execute(OnuCmdManager cmdManager) throws Exception {
        if (cmdManager != null) {
            BeanOnuCmd cmd = new BeanOnuCmd();
            cmd.setCmdID(OnuCmdId2.EG_GET_PON_RTX_STATIC.ordinal());
            cmd.setCmdName(OnuCmdId2.EG_GET_PON_RTX_STATIC.toString());
            cmd.setCmdAttr(0x00030101);
            cmd.setCmdComb(this);
            cmd.setCmdParser(this);

            try {
                cmdManager.sendCmd(cmd);
            } catch (Exception e) {
                throw new Exception(e.toString() + ":" + cmd.getCmdName());
            }
        }
    }

    @Override
    public String buildCommand(Map<String, Object> params) {
        return "cat /proc/tc3162/gsw_mib6";
    }

    @Override
    public HashMap<String, Object> parseResponse(String res) throws ParseException {
        HashMap<String, Object> ret = new HashMap<>();
        if (TextUtils.isEmpty(res)) {
            throw new ParseException("命令没有返回", 0);
        }
        String[] line = res.split("\r\n");
        // Counters default to 0, so a field missing from the reply adds 0 to the totals instead of
        // failing.
        long TxDropPkts = 0;
        long RxDropPkts = 0;
        long RxCRCError = 0;
        long TxUnicasePkts = 0;
        long TxBroadcastPkts = 0;
        long TxMulticastPkts = 0;
        long RxUnicasePkts = 0;
        long RxBroadcastPkts = 0;
        long RxMulticastPkts = 0;

        // each line holds several comma-separated counters
        for (String t : line) {
            // Splitting on commas lets one line carry several counters, and each resulting field
            // is matched separately.
            String[] temp = t.split(",");
            for (String str : temp) {
                if (TextUtils.isEmpty(str)) {
                    continue;
                }
                // A field matches the first label it contains, in this order. A label repeated
                // later overwrites the earlier value.
                if (str.contains("Rx Drop Pkts")) {
                    RxDropPkts = CmdResultParser.parseCounter(str);
                } else if (str.contains("Tx Drop Pkts")) {
                    TxDropPkts = CmdResultParser.parseCounter(str);
                } else if (str.contains("Rx Unicase Pkts")) {
                    RxUnicasePkts = CmdResultParser.parseCounter(str);
                } else if (str.contains("Tx Unicase Pkts")) {
                    TxUnicasePkts = CmdResultParser.parseCounter(str);
                } else if (str.contains("Rx Broadcast Pkts")) {
                    RxBroadcastPkts = CmdResultParser.parseCounter(str);
                } else if (str.contains("Tx Broadcast Pkts")) {
                    TxBroadcastPkts = CmdResultParser.parseCounter(str);
                } else if (str.contains("Rx Multicast Pkts")) {
                    RxMulticastPkts = CmdResultParser.parseCounter(str);
                } else if (str.contains("Tx Multicast Pkts")) {
                    TxMulticastPkts = CmdResultParser.parseCounter(str);
                } else if (str.contains("Rx CRC Error")) {
                    RxCRCError = CmdResultParser.parseCounter(str);
                }
            }
        }
        // Example: Tx drops 4 and Rx drops 3 give packets_droped 7. Tx unicast 100, broadcast 5
        // and multicast 20 give packets_sent 125.
        long PktLoss = TxDropPkts + RxDropPkts;
        long SendPkt = TxUnicasePkts + TxBroadcastPkts + TxMulticastPkts;
        long RecvPkt = RxUnicasePkts + RxBroadcastPkts + RxMulticastPkts;

        ret.put("key_param_packets_sent", String.valueOf(SendPkt));
        ret.put("key_param_apckets_received", String.valueOf(RecvPkt));
        ret.put("key_param_packets_droped", String.valueOf(PktLoss));
        // The fcs_err key holds the Rx CRC Error count unchanged.
        ret.put("key_param_fcs_err", String.valueOf(RxCRCError));

        // The individual counts are kept alongside the totals, under keys spelled like the reply
        // labels.
        ret.put("key_param_rx_unicase_pkts", String.valueOf(RxUnicasePkts));
        ret.put("key_param_tx_unicase_pkts", String.valueOf(TxUnicasePkts));
        ret.put("key_param_rx_broadcast_pkts", String.valueOf(RxBroadcastPkts));
        ret.put("key_param_tx_broadcast_pkts", String.valueOf(TxBroadcastPkts));
        ret.put("key_param_rx_multicast_pkts", String.valueOf(RxMulticastPkts));
        ret.put("key_param_tx_multicast_pkts", String.valueOf(TxMulticastPkts));
        return ret;
    }

}
