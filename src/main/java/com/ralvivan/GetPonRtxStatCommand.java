package com.ralvivan;

import android.text.TextUtils;
import com.ralvivan.support.openapi.onu.bean.WanStatistics;

import java.text.ParseException;

/**
 * 获取PON口收发统计
 */
class GetPonRtxStatCommand implements OnuConfigValues {

    @Override
    public void setManager(CommandManager manager) {
        if (manager != null) {
            AbstractCommand cmd = new PromptCommand();
            cmd.index = CommandId.EG_GET_PON_RTX_STATIC.ordinal();
            cmd.name = CommandId.EG_GET_PON_RTX_STATIC.toString();
            cmd.retryCount = 0x30000;
            cmd.timeout = 17000;
            cmd.parser = this;
            manager.addCommand(cmd);
        }
    }

    @Override
    public String buildCommand(Object... params) {
        return "cat /proc/tc3162/gsw_mib6";
    }

    @Override
    public <V> V getValue(String result) throws ParseException {
        if (TextUtils.isEmpty(result)) {
            throw new ParseException("命令没有返回", 0);
        }
        long txDrop = 0, rxDrop = 0, txPkts = 0, rxPkts = 0;
        long txUnicast = 0, txMulticast = 0, txBroadcast = 0;
        for (String line : result.split("\r\n")) {
            for (String item : line.split(",")) {
                String value = CommandUtils.parseValue(item);
                if (!CommandUtils.isNumeric(value)) {
                    continue;
                }
                long n = Long.parseLong(value);
                String key = item.replaceAll("[=:].*", "").trim();
                if (key.equals("Tx Drop Pkts")) {
                    txDrop = n;
                } else if (key.equals("Rx Drop Pkts")) {
                    rxDrop = n;
                } else if (key.startsWith("Tx") && key.endsWith("Pkts")) {
                    txPkts += n;
                    if (key.contains("Unicase")) {
                        txUnicast = n;
                    } else if (key.contains("Multicast")) {
                        txMulticast = n;
                    } else if (key.contains("Broadcast")) {
                        txBroadcast = n;
                    }
                } else if (key.startsWith("Rx") && key.endsWith("Pkts")) {
                    rxPkts += n;
                }
            }
        }
        WanStatistics statistics = new WanStatistics();
        statistics.packetsSent = String.valueOf(txPkts);
        statistics.packetsReceived = String.valueOf(rxPkts);
        statistics.packetsDroppedTx = String.valueOf(txDrop);
        statistics.packetsDroppedRx = String.valueOf(rxDrop);
        statistics.packetsDropped = String.valueOf(txDrop + rxDrop);
        statistics.packetUnicaseSent = String.valueOf(txUnicast);
        statistics.packetMulticastSent = String.valueOf(txMulticast);
        statistics.packetBroadcastSent = String.valueOf(txBroadcast);
        return (V) statistics;
    }
}
