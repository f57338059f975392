package com.ralvivan.support.openapi.onu.bean;

/**
 * ONU光功率 (dBm)
 *
 */
public final class OpticalPower {

    /**
     * 接收光功率
     */
    private String rxPower;

    /**
     * 发送光功率
     */
    private String txPower;

    public String getRxPower() {
        return rxPower;
    }

    public void setRxPower(String rxPower) {
        this.rxPower = rxPower;
    }

    public String getTxPower() {
        return txPower;
    }

    public void setTxPower(String txPower) {
        this.txPower = txPower;
    }
}
