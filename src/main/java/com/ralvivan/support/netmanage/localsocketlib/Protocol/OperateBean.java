/*
 * Bundles an OperateType with an optional network configuration and PPPoE account, and moves it
 * through an Android Parcel. The Parcel holds no field names, so writeToParcel and the Parcel
 * constructor must use the same order: type as an int, then netCfgInfo, then pppoeAccount.
 */
package com.ralvivan.support.netmanage.localsocketlib.Protocol;

import android.os.Parcel;
import android.os.Parcelable;

import com.ralvivan.support.netmanage.bean.InnerPPPoEAccount;
import com.ralvivan.support.netmanage.bean.InnerStNetCfgInfo;

public final class OperateBean implements Parcelable {

    private OperateType type;
    private InnerStNetCfgInfo netCfgInfo;


    public InnerPPPoEAccount getPppoeAccount() {
        return pppoeAccount;
    }

    public void setPppoeAccount(InnerPPPoEAccount pppoeAccount) {
        this.pppoeAccount = pppoeAccount;
    }

    private InnerPPPoEAccount pppoeAccount;

    public OperateType getType() {
        return type;
    }

    public void setType(OperateType type) {
        this.type = type;
    }

    public InnerStNetCfgInfo getNetCfgInfo() {
        return netCfgInfo;
    }

    public void setNetCfgInfo(InnerStNetCfgInfo netCfgInfo) {
        this.netCfgInfo = netCfgInfo;
    }

    public OperateBean() {
    }

    @Override
    public String toString() {
        return "OperateBean{" +
                "type=" + type +
                ", innerStNetCfgInfo=" + netCfgInfo +
                '}';
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // A null type is written as -1 and any other value as its ordinal. For example, startDHCP
        // becomes 3, so reordering the OperateType constants changes the value on the wire.
        dest.writeInt(this.type == null ? -1 : this.type.ordinal());
        dest.writeParcelable(this.netCfgInfo, flags);
        dest.writeParcelable(this.pppoeAccount, flags);
    }

    protected OperateBean(Parcel in) {
        int tmpType = in.readInt();
        // Maps the int back through values(). -1 restores null, and any other number outside 0..8
        // throws ArrayIndexOutOfBoundsException.
        this.type = tmpType == -1 ? null : OperateType.values()[tmpType];
        // Each nested Parcelable is read with its own class's loader, in the order it was written.
        this.netCfgInfo = in.readParcelable(InnerStNetCfgInfo.class.getClassLoader());
        this.pppoeAccount = in.readParcelable(InnerPPPoEAccount.class.getClassLoader());
    }

    public static final Parcelable.Creator<OperateBean> CREATOR = new Parcelable.Creator<OperateBean>() {
        @Override
        public OperateBean createFromParcel(Parcel source) {
            return new OperateBean(source);
        }

        @Override
        public OperateBean[] newArray(int size) {
            return new OperateBean[size];
        }
    };
}
