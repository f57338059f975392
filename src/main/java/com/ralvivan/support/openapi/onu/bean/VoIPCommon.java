/*
 * Holds one VoIP line's SIP settings: the signalling protocol, the registrar, proxy,
 * outbound-proxy and pre-proxy servers, credentials, a display name and a port-enable flag.
 * Setting the registrar address also fills in the proxy, outbound-proxy and pre-proxy addresses,
 * and setting the outbound proxy also fills in the pre-proxy. Callers that want distinct addresses
 * must therefore set the registrar first, then the outbound proxy, then the proxy or pre-proxy; a
 * later cascading setter overwrites values set earlier.
 */
package com.ralvivan.support.openapi.onu.bean;

public class VoIPCommon {
    /**
     * Stays null until setVoIPSIPProtocol is called, because it has no initializer.
     */
    private SIPProtocol VoIPSIPProtocol;

    private String VoIPBasicRegistrarServer;
    /**
     * The registrar, proxy and outbound-proxy ports all default to 5060, the standard SIP port,
     * and none of the address setters changes them.
     */
    private int VoIPBasicRegistrarServerPort = 5060;
    private String VoIPBasicSIPProxyAddr;
    private int VoIPBasicSIPProxyPort = 5060;
    /**
     * This is the only address field that starts as an empty string; the other addresses start as
     * null until a setter runs.
     */
    private String VoIPBasicSIPOutboundProxyAddr = "";
    private int VoIPBasicSIPOutboundProxyPort = 5060;
    private String VoIPBasicSIPPrePrxServer;
    private String VoIPBasicSIPAuthenticationName;
    private String VoIPBasicSIPPassword;
    private String VoIPBasicSIPDisplayName;
    /**
     * The port is enabled unless a caller turns it off.
     */
    private boolean VoIPBasicPortEnable = true;

    public enum SIPProtocol {
        SIP,
        IMSSIP,
        H248
    }

    public SIPProtocol getVoIPSIPProtocol() {
        return VoIPSIPProtocol;
    }

    public void setVoIPSIPProtocol(SIPProtocol VoIPSIPProtocol) {
        this.VoIPSIPProtocol = VoIPSIPProtocol;
    }

    public String getVoIPBasicRegistrarServer() {
        return VoIPBasicRegistrarServer;
    }

    public void setVoIPBasicRegistrarServer(String voIPBasicRegistrarServer) {
        VoIPBasicRegistrarServer = voIPBasicRegistrarServer;
        // Copies the registrar address into the proxy, outbound-proxy and pre-proxy fields,
        // replacing anything set there before. For example, calling setVoIPBasicSIPProxyAddr("p")
        // and then setVoIPBasicRegistrarServer("r") leaves the proxy as "r".
        VoIPBasicSIPProxyAddr = voIPBasicRegistrarServer;
        VoIPBasicSIPOutboundProxyAddr = voIPBasicRegistrarServer;
        VoIPBasicSIPPrePrxServer = voIPBasicRegistrarServer;
    }

    public int getVoIPBasicRegistrarServerPort() {
        return VoIPBasicRegistrarServerPort;
    }

    public void setVoIPBasicRegistrarServerPort(int voIPBasicRegistrarServerPort) {
        VoIPBasicRegistrarServerPort = voIPBasicRegistrarServerPort;
    }

    public String getVoIPBasicSIPProxyAddr() {
        return VoIPBasicSIPProxyAddr;
    }

    public void setVoIPBasicSIPProxyAddr(String voIPBasicSIPProxyAddr) {
        VoIPBasicSIPProxyAddr = voIPBasicSIPProxyAddr;
    }

    public int getVoIPBasicSIPProxyPort() {
        return VoIPBasicSIPProxyPort;
    }

    public void setVoIPBasicSIPProxyPort(int voIPBasicSIPProxyPort) {
        VoIPBasicSIPProxyPort = voIPBasicSIPProxyPort;
    }

    public String getVoIPBasicSIPOutboundProxyAddr() {
        return VoIPBasicSIPOutboundProxyAddr;
    }

    public void setVoIPBasicSIPOutboundProxyAddr(String voIPBasicSIPOutboundProxyAddr) {
        VoIPBasicSIPOutboundProxyAddr = voIPBasicSIPOutboundProxyAddr;
        // Also overwrites the pre-proxy server. After setVoIPBasicRegistrarServer("r") and
        // setVoIPBasicSIPOutboundProxyAddr("o"), the registrar and proxy are "r" while the
        // outbound proxy and pre-proxy are "o".
        VoIPBasicSIPPrePrxServer = voIPBasicSIPOutboundProxyAddr;
    }

    public int getVoIPBasicSIPOutboundProxyPort() {
        return VoIPBasicSIPOutboundProxyPort;
    }

    public void setVoIPBasicSIPOutboundProxyPort(int voIPBasicSIPOutboundProxyPort) {
        VoIPBasicSIPOutboundProxyPort = voIPBasicSIPOutboundProxyPort;
    }

    public String getVoIPBasicSIPPrePrxServer() {
        return VoIPBasicSIPPrePrxServer;
    }

    public void setVoIPBasicSIPPrePrxServer(String voIPBasicSIPPrePrxServer) {
        VoIPBasicSIPPrePrxServer = voIPBasicSIPPrePrxServer;
    }

    public String getVoIPBasicSIPAuthenticationName() {
        return VoIPBasicSIPAuthenticationName;
    }

    public void setVoIPBasicSIPAuthenticationName(String SIPAuthenticationName) {
        this.VoIPBasicSIPAuthenticationName = SIPAuthenticationName;
    }

    public String getVoIPBasicSIPPassword() {
        return VoIPBasicSIPPassword;
    }

    public void setVoIPBasicSIPPassword(String SIPPassword) {
        this.VoIPBasicSIPPassword = SIPPassword;
    }

    public String getVoIPBasicSIPDisplayName() {
        return VoIPBasicSIPDisplayName;
    }

    public void setVoIPBasicSIPDisplayName(String SIPDisplayName) {
        this.VoIPBasicSIPDisplayName = SIPDisplayName;
    }

    public boolean isVoIPBasicPortEnable() {
        return VoIPBasicPortEnable;
    }

    public void setVoIPBasicPortEnable(boolean portEnable) {
        VoIPBasicPortEnable = portEnable;
    }
}
