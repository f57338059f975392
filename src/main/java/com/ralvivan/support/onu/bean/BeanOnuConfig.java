/*
 * Collects the configuration of one ONU: vendor and ONU type, WAN instances, LOID and serial
 * credentials, MAC, TR-069 settings and firmware versions. Most fields are public and can be
 * changed freely. Only wans is private, and it stays one list object that setWans refills rather
 * than replaces.
 */
package com.ralvivan.support.onu.bean;

import com.ralvivan.support.onu.onumain.OnuState;

import java.util.ArrayList;

public class BeanOnuConfig {
    /**
     * Starts as UNKNOWN and GPON rather than null, so readers get an enum value before any setter
     * runs.
     */
    public OnuState.MANUFACTURE manufacture = OnuState.MANUFACTURE.UNKNOWN;
    public OnuState.ONUTYPE onuType = OnuState.ONUTYPE.GPON; //定义ONU类型

    private ArrayList<BeanOnuWanInstance> wans = new ArrayList<>();
    public String loid;
    public String loidPwd;
    public String mac;
    public String sn;
    public String snPwd;


    /**
     * Created eagerly, so getItmsConfig returns non-null until setItmsConfig(null) is called.
     */
    public BeanItmsConfig itmsConfig = new BeanItmsConfig();
    public String onuVer;
    public String onuExtVer;


    /**
     * Returns the live list, so a caller's changes alter this config directly.
     */
    public ArrayList<BeanOnuWanInstance> getWans() {
        return wans;
    }

    public void setWans(ArrayList<BeanOnuWanInstance> wans) {
        // Clearing and copying keeps the same list instance, so lists obtained from getWans stay
        // current. Passing that same list empties it, and passing null throws
        // NullPointerException.
        this.wans.clear();
        this.wans.addAll(wans);
    }

    public String getLoid() {
        return loid;
    }

    public void setLoid(String loid) {
        this.loid = loid;
    }

    public String getLoidPwd() {
        return loidPwd;
    }

    public void setLoidPwd(String loidPwd) {
        this.loidPwd = loidPwd;
    }

    public String getMac() {
        return mac;
    }

    public void setMac(String mac) {
        this.mac = mac;
    }

    public String getSn() {
        return sn;
    }

    public void setSn(String sn) {
        this.sn = sn;
    }

    public String getSnPwd() {
        return snPwd;
    }

    public void setSnPwd(String snPwd) {
        this.snPwd = snPwd;
    }

    public BeanItmsConfig getItmsConfig() {
        return itmsConfig;
    }

    public void setItmsConfig(BeanItmsConfig itmsConfig) {
        this.itmsConfig = itmsConfig;
    }

    public OnuState.MANUFACTURE getManufacture() {
        return manufacture;
    }

    public void setManufacture(OnuState.MANUFACTURE manufacture) {
        this.manufacture = manufacture;
    }

    public OnuState.ONUTYPE getOnyType() {
        return onuType;
    }

    public void setOnyType(OnuState.ONUTYPE onyType) {
        this.onuType = onyType;
    }

    public String getOnuVer() {
        return onuVer;
    }

    public void setOnuVer(String onuVer) {
        this.onuVer = onuVer;
    }

    public String getOnuExtVer() {
        return onuExtVer;
    }

    public void setOnuExtVer(String onuExtVer) {
        this.onuExtVer = onuExtVer;
    }
}
