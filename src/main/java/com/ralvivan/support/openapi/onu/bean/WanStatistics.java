/*
 * Per-WAN traffic counters held as public strings with no methods, so callers must parse the
 * values before doing arithmetic on them.
 */
package com.ralvivan.support.openapi.onu.bean;

public final class WanStatistics {
    public String packetsSent;
    public String packetsDroppedTx;
    public String packetsDropped;
    public String packetsReceived;
    public String packetsDroppedRx;
    public String packetUnicaseSent;
    public String packetMulticastSent;
    public String packetBroadcastSent;
    public String PacketUnicaseReceive;
    public String PacketMulticastReceive;
    public String PacketBroadcastReceive;
}
