/*
 * Describes one WAN connection on an ONU and carries it across Android Parcels. It covers the
 * index and node name, the module name, the addressing mode, the business modes, the VLAN
 * settings, static IP and DNS values, the PPPoE login and the connection state. Every field starts
 * non-null: strings are empty, the enums are at static and tag, and the VLAN numbers are at -1.
 * The Parcel is read purely by position, so writeToParcel and the Parcel constructor must match
 * field for field. A new field has to go into the same spot in both.
 */
package com.ralvivan.support.onu.bean;

import android.os.Parcel;
import android.os.Parcelable;

import com.ralvivan.support.onu.onumain.ConstOnu;

import java.util.ArrayList;
import java.util.List;

/**
 * ONU实例 WAN属性,在ONU需要设置时
 */
public class BeanOnuWanInstance implements Parcelable {
    private String index = ""; //索引
    private String instanceName = ""; //节点名称
    private String name = ""; //模块名称(tr069或internet等等)
    private ConstOnu.NetMode netMode = ConstOnu.NetMode.ONU_NET_STATIC; //DHCP/PPPoe/静态IP
    private List<ConstOnu.BusinessMode> businessMode = new ArrayList<>(); //业务模式
    private ConstOnu.VlanMode vlanMode = ConstOnu.VlanMode.ONU_VLAN_TAG; //VLAN模式
    /**
     * Starts at -1, and nothing here checks the range of either VLAN value.
     */
    private int vlanID = -1; //VLANID
    private int multicastVlan = -1; //组播VLAN
    private String ip = ""; //静态IP的IP
    private String mask = ""; //静态IP的掩码
    private String gate = ""; //网关
    private String dns1 = ""; //DNS1
    private String dns2 = ""; //DNS2
    private String pppoeUser = ""; //DSL用户(PPPOE)
    private String pppoePwd = ""; //PPPoE密码
    private String connState = ""; //DSL连接状态

    public BeanOnuWanInstance(){

    }

    /**
     * Reads the fields in the order writeToParcel wrote them. A mismatch would quietly shift every
     * later field onto the wrong one.
     */
    protected BeanOnuWanInstance(Parcel in) {
        this.index = in.readString();
        this.instanceName = in.readString();
        this.name = in.readString();
        int tmpNetMode = in.readInt();
        // -1 restores a null netMode, not the ONU_NET_STATIC default, so a null that was written
        // out comes back as null.
        this.netMode = tmpNetMode == -1 ? null : ConstOnu.NetMode.values()[tmpNetMode];
        // A fresh list is needed here because Parcel.readList appends into the list it is given.
        this.businessMode = new ArrayList<ConstOnu.BusinessMode>();
        // BusinessMode values travel as Serializable enum objects through writeList and readList,
        // and they are resolved with BusinessMode's class loader.
        in.readList(this.businessMode, ConstOnu.BusinessMode.class.getClassLoader());
        int tmpVlanMode = in.readInt();
        // Any int outside -1 and the VlanMode ordinal range throws ArrayIndexOutOfBoundsException
        // here.
        this.vlanMode = tmpVlanMode == -1 ? null : ConstOnu.VlanMode.values()[tmpVlanMode];
        this.vlanID = in.readInt();
        this.multicastVlan = in.readInt();
        this.ip = in.readString();
        this.mask = in.readString();
        this.gate = in.readString();
        this.dns1 = in.readString();
        this.dns2 = in.readString();
        this.pppoeUser = in.readString();
        this.pppoePwd = in.readString();
        this.connState = in.readString();
    }

    /**
     * CREATOR is the static field Android looks up to rebuild instances; it only calls the Parcel
     * constructor.
     */
    public static final Creator<BeanOnuWanInstance> CREATOR = new Creator<BeanOnuWanInstance>() {
        @Override
        public BeanOnuWanInstance createFromParcel(Parcel source) {
            return new BeanOnuWanInstance(source);
        }

        @Override
        public BeanOnuWanInstance[] newArray(int size) {
            return new BeanOnuWanInstance[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Strings may be null on the wire, and readString then returns null, so a field set to
        // null survives a round trip as null rather than as "".
        dest.writeString(this.index);
        dest.writeString(this.instanceName);
        dest.writeString(this.name);
        // Enums are written as ordinals, so reordering the NetMode or VlanMode constants changes
        // how parcels decode.
        dest.writeInt(this.netMode == null ? -1 : this.netMode.ordinal());
        // If businessMode was set to null, writeList writes a -1 length. readList then adds
        // nothing, so the reading side ends up with an empty list.
        dest.writeList(this.businessMode);
        dest.writeInt(this.vlanMode == null ? -1 : this.vlanMode.ordinal());
        dest.writeInt(this.vlanID);
        dest.writeInt(this.multicastVlan);
        dest.writeString(this.ip);
        dest.writeString(this.mask);
        dest.writeString(this.gate);
        dest.writeString(this.dns1);
        dest.writeString(this.dns2);
        dest.writeString(this.pppoeUser);
        dest.writeString(this.pppoePwd);
        dest.writeString(this.connState);
    }

    public String getIndex() {
        return index;
    }

    public void setIndex(String index) {
        this.index = index;
    }

    public String getInstanceName() {
        return instanceName;
    }

    public void setInstanceName(String instanceName) {
        this.instanceName = instanceName;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public ConstOnu.NetMode getNetMode() {
        return netMode;
    }

    public void setNetMode(ConstOnu.NetMode netMode) {
        this.netMode = netMode;
    }

    /**
     * Returns the internal list itself, not a copy.
     */
    public List<ConstOnu.BusinessMode> getBusinessMode() {
        return businessMode;
    }

    /**
     * Stores the caller's list itself, so later changes to that list show up here.
     */
    public void setBusinessMode(List<ConstOnu.BusinessMode> businessMode) {
        this.businessMode = businessMode;
    }

    public ConstOnu.VlanMode getVlanMode() {
        return vlanMode;
    }

    public void setVlanMode(ConstOnu.VlanMode vlanMode) {
        this.vlanMode = vlanMode;
    }

    public int getVlanID() {
        return vlanID;
    }

    public void setVlanID(int vlanID) {
        this.vlanID = vlanID;
    }

    public int getMulticastVlan() {
        return multicastVlan;
    }

    public void setMulticastVlan(int multicastVlan) {
        this.multicastVlan = multicastVlan;
    }

    public String getIp() {
        return ip;
    }

    public void setIp(String ip) {
        this.ip = ip;
    }

    public String getMask() {
        return mask;
    }

    public void setMask(String mask) {
        this.mask = mask;
    }

    public String getGate() {
        return gate;
    }

    public void setGate(String gate) {
        this.gate = gate;
    }

    public String getDns1() {
        return dns1;
    }

    public void setDns1(String dns1) {
        this.dns1 = dns1;
    }

    public String getDns2() {
        return dns2;
    }

    public void setDns2(String dns2) {
        this.dns2 = dns2;
    }

    public String getPppoeUser() {
        return pppoeUser;
    }

    public void setPppoeUser(String pppoeUser) {
        this.pppoeUser = pppoeUser;
    }

    public String getPppoePwd() {
        return pppoePwd;
    }

    public void setPppoePwd(String pppoePwd) {
        this.pppoePwd = pppoePwd;
    }

    public String getConnState() {
        return connState;
    }

    public void setConnState(String connState) {
        this.connState = connState;
    }

    @Override
    public String toString() {
        return "BeanOnuWanInstance{" +
                "index='" + index + '\'' +
                ", instanceName='" + instanceName + '\'' +
                ", name='" + name + '\'' +
                ", netMode=" + netMode +
                ", businessMode=" + businessMode +
                ", vlanMode=" + vlanMode +
                ", vlanID=" + vlanID +
                ", multicastVlan=" + multicastVlan +
                ", ip='" + ip + '\'' +
                ", mask='" + mask + '\'' +
                ", gate='" + gate + '\'' +
                ", dns1='" + dns1 + '\'' +
                ", dns2='" + dns2 + '\'' +
                ", pppoeUser='" + pppoeUser + '\'' +
                ", pppoePwd='" + pppoePwd + '\'' +
                ", connState='" + connState + '\'' +
                '}';
    }
}
