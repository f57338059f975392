package com.ralvivan.support.util;

import com.ralvivan.LanChannel;
import com.ralvivan.TransmissionChannel;

/**
 * 控制通道
 */
public final class ChannelUtil {

    private ChannelUtil() {
    }

    /**
     * 通道为空时使用以太网通道
     */
    public static TransmissionChannel ensureChannel(TransmissionChannel channel) {
        return channel == null ? new LanChannel() : channel;
    }
}
