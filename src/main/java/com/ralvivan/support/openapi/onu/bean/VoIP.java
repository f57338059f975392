/*
 * VoIP settings that add to VoIPCommon a SIP domain, a display number, and the H.248 gateway and
 * controller parameters, passed through IConfigure.setVoIP and getVoIP. The H.248 fields start
 * with defaults. Setting the main controller also overwrites the SB controller, so the order of
 * setter calls matters.
 */
package com.ralvivan.support.openapi.onu.bean;

public class VoIP extends VoIPCommon
{
    // SIP
    private String VoIPAdvancedSIPDomain;
    private String VoIPBasicSIPDisplayNumber;
    // H248
    private String VoIPH248DeviceID;
    /**
     * All three H.248 ports default to 2944, the standard H.248 text port, and each is set on its
     * own.
     */
    private int VoIPH248MGPort = 2944;
    private String VoIPH248MGControler;
    private int VoIPH248MGControlerPort = 2944;
    private String VoIPH248SBMGControler;
    private int VoIPH248SBMGControlerPort = 2944;
    /**
     * With no setter called, a new instance has uniform ephemeral termination IDs turned on, a
     * count of 0 and physical termination ID A0.
     */
    private boolean VoIPH248EphemeralTermIDUniform = true;
    private int VoIPH248EphemeralTermIDNum;
    private String VoIPH248PhysicalTermID = "A0";

    public VoIP(){
        super();
    }

    public String getVoIPAdvancedSIPDomain() {
        return VoIPAdvancedSIPDomain;
    }

    public void setVoIPAdvancedSIPDomain(String voIPAdvancedSIPDomain) {
        VoIPAdvancedSIPDomain = voIPAdvancedSIPDomain;
    }

    public String getVoIPBasicSIPDisplayNumber() {
        return VoIPBasicSIPDisplayNumber;
    }

    public void setVoIPBasicSIPDisplayNumber(String voIPBasicSIPDisplayNumber) {
        VoIPBasicSIPDisplayNumber = voIPBasicSIPDisplayNumber;
    }

    public String getVoIPH248DeviceID() {
        return VoIPH248DeviceID;
    }

    public void setVoIPH248DeviceID(String voIPH248DeviceID) {
        VoIPH248DeviceID = voIPH248DeviceID;
    }

    public int getVoIPH248MGPort() {
        return VoIPH248MGPort;
    }

    public void setVoIPH248MGPort(int voIPH248MGPort) {
        VoIPH248MGPort = voIPH248MGPort;
    }

    public String getVoIPH248MGControler() {
        return VoIPH248MGControler;
    }

    public void setVoIPH248MGControler(String voIPH248MGControler) {
        VoIPH248MGControler = voIPH248MGControler;
        // Copies the same value into the SB controller, so call setVoIPH248SBMGControler
        // afterwards when the SB controller must differ, because a value set earlier would be
        // overwritten here. The SB port is not copied.
        VoIPH248SBMGControler = voIPH248MGControler;
    }

    public int getVoIPH248MGControlerPort() {
        return VoIPH248MGControlerPort;
    }

    /**
     * Sets the main port only; the SB port keeps its own value.
     */
    public void setVoIPH248MGControlerPort(int voIPH248MGControlerPort) {
        VoIPH248MGControlerPort = voIPH248MGControlerPort;
    }

    public String getVoIPH248SBMGControler() {
        return VoIPH248SBMGControler;
    }

    public void setVoIPH248SBMGControler(String voIPH248SBMGControler) {
        VoIPH248SBMGControler = voIPH248SBMGControler;
    }

    public int getVoIPH248SBMGControlerPort() {
        return VoIPH248SBMGControlerPort;
    }

    public void setVoIPH248SBMGControlerPort(int voIPH248SBMGControlerPort) {
        VoIPH248SBMGControlerPort = voIPH248SBMGControlerPort;
    }

    public boolean isVoIPH248EphemeralTermIDUniform() {
        return VoIPH248EphemeralTermIDUniform;
    }

    public void setVoIPH248EphemeralTermIDUniform(boolean voIPH248EphemeralTermIDUniform) {
        VoIPH248EphemeralTermIDUniform = voIPH248EphemeralTermIDUniform;
    }

    public int getVoIPH248EphemeralTermIDNum() {
        return VoIPH248EphemeralTermIDNum;
    }

    public void setVoIPH248EphemeralTermIDNum(int voIPH248EphemeralTermIDNum) {
        VoIPH248EphemeralTermIDNum = voIPH248EphemeralTermIDNum;
    }

    public String getVoIPH248PhysicalTermID() {
        return VoIPH248PhysicalTermID;
    }

    public void setVoIPH248PhysicalTermID(String voIPH248PhysicalTermID) {
        VoIPH248PhysicalTermID = voIPH248PhysicalTermID;
    }
}
