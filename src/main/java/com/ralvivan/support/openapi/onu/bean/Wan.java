/*
 * Describes one WAN connection: its service and addressing model, VLAN settings, and nested PPPoE
 * credentials and static network details. Annotations map these to the tables tb_wan, tb_pppoe and
 * tb_netInfo, and Parcelable lets a Wan pass between Android components. writeToParcel and the
 * Parcel constructor must handle the same fields in the same order, and the nested types go
 * through their own CREATOR objects. copy pulls configuration from another Wan, copying into the
 * existing nested objects when they are present. equals treats two Wans as equal when their
 * service models match.
 */
package com.ralvivan.support.openapi.onu.bean;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.ralvivan.ConfigRecord;
import com.ralvivan.DbColumn;
import com.ralvivan.DbTable;
import com.ralvivan.DbType;

@DbTable(name = "tb_wan")
public class Wan extends ConfigRecord implements Parcelable {

    public String index;
    public String name;
    @DbColumn(name = Wan.INTERFACE_NAME, nullable = false)
    public String interfaceName;
    public WanState wanState;

    @DbColumn(type = DbType.ENUM_STRING, nullable = false)
    public NetModel netModel;
    @DbColumn(type = DbType.ENUM_STRING, nullable = false)
    public ServiceModel serviceModel;
    @DbColumn(type = DbType.ENUM_STRING, nullable = false)
    public VlanModel vlanModel;
    @DbColumn(type = DbType.INTEGER, nullable = false)
    public int vlanID = -1;
    @DbColumn(type = DbType.INTEGER, nullable = false)
    public int multicastVlanID = 1;

    @DbColumn(name = Wan.PPPOE_INFO, nullable = true, indexed = true, unique = true)
    public PPPoE pppoe = new PPPoE();
    @DbColumn(name = Wan.NET_INFO, nullable = true, indexed = true, unique = true)
    public NetInfo netInfo = new NetInfo();

    public static final String PPPOE_INFO = "PPPOE_INFO";
    public static final String NET_INFO = "NET_INFO";
    public static final String INTERFACE_NAME = "INTERFACE_NAME";

    public Wan() {
    }

    public String getIndex() {
        return index;
    }

    public void setIndex(String index) {
        this.index = index;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public WanState getWanState() {
        return wanState;
    }

    public void setWanState(WanState wanState) {
        this.wanState = wanState;
    }

    public NetModel getNetModel() {
        return netModel;
    }

    public void setNetModel(NetModel netModel) {
        this.netModel = netModel;
    }

    public ServiceModel getServiceModel() {
        return serviceModel;
    }

    public void setServiceModel(ServiceModel serviceModel) {
        this.serviceModel = serviceModel;
    }

    public String getInterfaceName() {
        return interfaceName;
    }

    public void setInterfaceName(String interfaceName) {
        this.interfaceName = interfaceName;
    }


    public VlanModel getVlanModel() {
        return vlanModel;
    }

    public void setVlanModel(VlanModel vlanModel) {
        this.vlanModel = vlanModel;
    }

    public int getVlanID() {
        return vlanID;
    }

    public void setVlanID(int vlanID) {
        this.vlanID = vlanID;
    }

    public int getMulticastVlanID() {
        return multicastVlanID;
    }

    public void setMulticastVlanID(int multicastVlanID) {
        this.multicastVlanID = multicastVlanID;
    }

    public PPPoE getPppoe() {
        return pppoe;
    }

    public void setPppoe(PPPoE pppoe) {
        this.pppoe = pppoe;
    }

    public NetInfo getNetInfo() {
        return netInfo;
    }

    public void setNetInfo(NetInfo netInfo) {
        this.netInfo = netInfo;
    }

    @Override
    public boolean equals(Object obj) {
        // Only serviceModel is compared. Two Wans that are both INTERNET but have different VLAN
        // IDs or addresses are equal, and two Wans whose serviceModel is null are also equal.
        // Anything that is not a Wan is handled by the superclass equals.
        if (obj instanceof Wan) {
            Wan wan = (Wan) obj;
            return this.serviceModel == wan.serviceModel;
        } else {
            return super.equals(obj);
        }
    }

    /**
     * Copies the service model, net model, factory flag and both VLAN IDs. It leaves id, index,
     * name, interfaceName, wanState and vlanModel as they are. A null source throws
     * IllegalStateException before any field changes.
     */
    public void copy(Wan src) {
        if (null == src)
            throw new IllegalStateException();
        setServiceModel(src.getServiceModel());
        setNetModel(src.getNetModel());
        setFactoryConfig(src.isFactoryConfig());
        setMulticastVlanID(src.getMulticastVlanID());
        setVlanID(src.getVlanID());

        // If this.pppoe exists and src.pppoe is null, PPPoE.copy throws IllegalStateException
        // after the scalar fields above have already been copied. If this.pppoe is null, this Wan
        // takes src's PPPoE object itself, so later edits through either Wan affect both.
        if (null != this.pppoe)
            this.pppoe.copy(src.pppoe);
        else
            this.pppoe = src.pppoe;

        // NetInfo.copy accepts a null source and blanks its fields instead of throwing. When
        // this.netInfo is null, the source's object is shared, as with pppoe.
        if (null != this.netInfo)
            this.netInfo.copy(src.netInfo);
        else
            this.netInfo = src.netInfo;
    }


    @Override
    public String toString() {
        return "Wan{" +
                "id='" + id + "'" +
                "isFactoryConfig='IS_FACTORY'" +
                "index='" + index + '\'' +
                ", name='" + name + '\'' +
                ", interfaceName='" + interfaceName + '\'' +
                ", wanState=" + wanState +
                ", netModel=" + netModel +
                ", serviceModel=" + serviceModel +
                ", vlanModel=" + vlanModel +
                ", vlanID=" + vlanID +
                ", multicastVlanID=" + multicastVlanID +
                ", pppoe=" + pppoe +
                ", netInfo=" + netInfo +
                '}';
    }

    /**
     * The Parcel code stores these enums by ordinal. Reordering or inserting constants changes
     * which constant an existing ordinal maps to when it is read back.
     */
    public enum NetModel {
        STATIC, DHCP, PPPOE, BRIDGE
    }

    public enum ServiceModel {
        INTERNET, VOIP, TR069, OTHER
    }

    public enum VlanModel {
        TAG, UNTAG, TRANSPARENT
    }

    public enum WanState {
        Disconneting, DisConnected, Connecting, Connected
    }

    public enum ErrorNO {
        SUCCESS,
        FAIL,
        FAIL_WAN_NO_EXIST,
        FAIL_SERVICE_MODE_ALREADY_EXISTED,
        FAIL_MORE_THAN_THE_MAXIMUM_LIMIT
    }


    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Writes id, the factory flag, three strings, four enum ordinals, two VLAN ints, then the
        // two nested parcelables. The Parcel constructor below reads them back in exactly this
        // order.
        dest.writeInt(this.id);
        // The flag is stored as a byte, 1 for true and 0 for false. The reader treats any non-zero
        // byte as true.
        dest.writeByte(this.factoryConfig ? (byte) 1 : (byte) 0);
        dest.writeString(this.index);
        dest.writeString(this.name);
        dest.writeString(this.interfaceName);
        // A null enum is written as -1 so that it can be told apart from ordinal 0.
        dest.writeInt(this.wanState == null ? -1 : this.wanState.ordinal());
        dest.writeInt(this.netModel == null ? -1 : this.netModel.ordinal());
        dest.writeInt(this.serviceModel == null ? -1 : this.serviceModel.ordinal());
        dest.writeInt(this.vlanModel == null ? -1 : this.vlanModel.ordinal());
        dest.writeInt(this.vlanID);
        dest.writeInt(this.multicastVlanID);
        dest.writeParcelable(this.pppoe, flags);
        dest.writeParcelable(this.netInfo, flags);
    }

    protected Wan(Parcel in) {
        int tmpWanState;
        int tmpNetModel;
        int tmpServiceModel;
        int tmpVlanModel;
        // These reset the same defaults as the field initializers. The nested objects created here
        // are replaced by whatever readParcelable returns below, which can be null if null was
        // written.
        this.vlanID = -1;
        this.multicastVlanID = 1;
        this.pppoe = new PPPoE();
        this.netInfo = new NetInfo();
        this.id = in.readInt();
        this.factoryConfig = in.readByte() != 0;
        this.index = in.readString();
        this.name = in.readString();
        this.interfaceName = in.readString();
        tmpWanState = in.readInt();
        // -1 maps back to null, and any other value indexes values(). For example, 3 gives
        // Connected, and a value outside 0..3 throws ArrayIndexOutOfBoundsException.
        this.wanState = tmpWanState == -1 ? null : WanState.values()[tmpWanState];
        tmpNetModel = in.readInt();
        this.netModel = tmpNetModel == -1 ? null : NetModel.values()[tmpNetModel];
        tmpServiceModel = in.readInt();
        this.serviceModel = tmpServiceModel == -1 ? null : ServiceModel.values()[tmpServiceModel];
        tmpVlanModel = in.readInt();
        this.vlanModel = tmpVlanModel == -1 ? null : VlanModel.values()[tmpVlanModel];
        this.vlanID = in.readInt();
        this.multicastVlanID = in.readInt();
        // Uses PPPoE's class loader so the nested record's own CREATOR can be found.
        this.pppoe = in.readParcelable(PPPoE.class.getClassLoader());
        this.netInfo = in.readParcelable(NetInfo.class.getClassLoader());
    }

    /**
     * Android's Parcelable mechanism uses this to rebuild a Wan from a Parcel. It delegates to the
     * protected constructor.
     */
    public static final Parcelable.Creator<Wan> CREATOR = new Parcelable.Creator<Wan>() {
        @Override
        public Wan createFromParcel(Parcel source) {
            return new Wan(source);
        }

        @Override
        public Wan[] newArray(int size) {
            return new Wan[size];
        }
    };

    @DbTable(name = "tb_pppoe")
    public static class PPPoE extends ConfigRecord implements Parcelable {

        @DbColumn(name = PPPoE.USER, type = DbType.STRING, nullable = false)
        public String user;
        @DbColumn(name = PPPoE.PASSWORD, type = DbType.STRING, nullable = false)
        public String password;
        public final static String USER = "user";
        public final static String PASSWORD = "password";

        public String getUser() {
            return user;
        }

        public void setUser(String user) {
            this.user = user;
        }

        public String getPassword() {
            return password;
        }

        public void setPassword(String password) {
            this.password = password;
        }

        public PPPoE() {
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            // Writes user first, then password. The Parcel constructor reads them in the same
            // order.
            dest.writeString(this.user);
            dest.writeString(this.password);
        }

        protected PPPoE(Parcel in) {
            this.user = in.readString();
            this.password = in.readString();
        }

        public static final Parcelable.Creator<PPPoE> CREATOR = new Parcelable.Creator<PPPoE>() {
            @Override
            public PPPoE createFromParcel(Parcel source) {
                return new PPPoE(source);
            }

            @Override
            public PPPoE[] newArray(int size) {
                return new PPPoE[size];
            }
        };

        public void copy(PPPoE src) {
            // Unlike NetInfo.copy, a null source throws IllegalStateException instead of clearing
            // the fields.
            if (null == src)
                throw new IllegalStateException();

            setUser(src.getUser());
            setPassword(src.getPassword());
        }

        @Override
        public String toString() {
            return "PPPoE{" +
                    "user='" + user + '\'' +
                    ", password='" + password + '\'' +
                    '}';
        }
    }

    @DbTable(name = "tb_netInfo")
    public static class NetInfo extends ConfigRecord implements Parcelable {

        @DbColumn(name = NetInfo.IP, type = DbType.STRING, nullable = false)
        public String ip;
        @DbColumn(name = NetInfo.MASK, type = DbType.STRING, nullable = false)
        public String mask;
        @DbColumn(name = NetInfo.GATEWAY, type = DbType.STRING, nullable = false)
        public String gateway;
        @DbColumn(name = NetInfo.DNS1, type = DbType.STRING, nullable = false)
        public String dns1;
        @DbColumn(name = NetInfo.DNS2, type = DbType.STRING)
        public String dns2;

        public static final String IP = "IP";
        public static final String MASK = "MASK";
        public static final String GATEWAY = "GATEWAY";
        public static final String DNS1 = "DNS1";
        public static final String DNS2 = "DNS2";

        public NetInfo() {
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

        public String getGateway() {
            return gateway;
        }

        public void setGateway(String gateway) {
            this.gateway = gateway;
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

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            // Writes the fields in the order ip, mask, gateway, dns1, dns2. The Parcel constructor
            // must read in the same order.
            dest.writeString(this.ip);
            dest.writeString(this.mask);
            dest.writeString(this.gateway);
            dest.writeString(this.dns1);
            dest.writeString(this.dns2);
        }

        protected NetInfo(Parcel in) {
            this.ip = in.readString();
            this.mask = in.readString();
            this.gateway = in.readString();
            this.dns1 = in.readString();
            this.dns2 = in.readString();
        }

        public static final Parcelable.Creator<NetInfo> CREATOR = new Parcelable.Creator<NetInfo>() {
            @Override
            public NetInfo createFromParcel(Parcel source) {
                return new NetInfo(source);
            }

            @Override
            public NetInfo[] newArray(int size) {
                return new NetInfo[size];
            }
        };


        public void copy(NetInfo src) {
            // A null source blanks all five fields to empty strings rather than leaving them as
            // they were.
            if (null == src) {
                this.ip = "";
                this.mask = "";
                this.gateway = "";
                this.dns1 = "";
                this.dns2 = "";
            } else {
                // TextUtils.isEmpty is true for both null and "", so ip, mask, gateway and dns1
                // always end up non-null. dns2 is copied unchanged, so a null src.dns2 stays null
                // here.
                this.ip = TextUtils.isEmpty(src.ip) ? "" : src.ip;
                this.mask = TextUtils.isEmpty(src.mask) ? "" : src.mask;
                this.gateway = TextUtils.isEmpty(src.gateway) ? "" : src.gateway;
                this.dns1 = TextUtils.isEmpty(src.dns1) ? "" : src.dns1;
                this.dns2 = src.dns2;
            }
        }

        @Override
        public String toString() {
            return "NetInfo{" +
                    "ip='" + ip + '\'' +
                    ", mask='" + mask + '\'' +
                    ", gateway='" + gateway + '\'' +
                    ", dns1='" + dns1 + '\'' +
                    ", dns2='" + dns2 + '\'' +
                    '}';
        }

    }
}
