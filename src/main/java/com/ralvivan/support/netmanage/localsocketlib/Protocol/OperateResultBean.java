/*
 * Holds the outcome of one operation (its OperateType, a success flag, a numeric code and a text
 * message) and serializes it through an Android Parcel. The Parcel constructor reads the four
 * fields back in exactly the order writeToParcel writes them.
 */
package com.ralvivan.support.netmanage.localsocketlib.Protocol;

import android.os.Parcel;
import android.os.Parcelable;

public class OperateResultBean implements Parcelable {

    private OperateType type;
    private boolean ok;
    private int msgCode;
    private String message;

    public OperateType getType() {
        return type;
    }

    public void setType(OperateType type) {
        this.type = type;
    }

    public boolean isOk() {
        return ok;
    }

    public void setOk(boolean ok) {
        this.ok = ok;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public int getMsgCode() {
        return msgCode;
    }

    public void setMsgCode(int msgCode) {
        this.msgCode = msgCode;
    }

    public OperateResultBean() {
    }

    @Override
    public String toString() {
        return "OperateResultBean{" +
                "type=" + type +
                ", ok=" + ok +
                ", msgCode=" + msgCode +
                ", message='" + message + '\'' +
                '}';
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // A null type becomes -1, as in OperateBean, so both beans encode OperateType the same
        // way.
        dest.writeInt(this.type == null ? -1 : this.type.ordinal());
        // The boolean travels as one byte, 1 for true and 0 for false. The reading side treats any
        // non-zero byte as true.
        dest.writeByte(this.ok ? (byte) 1 : (byte) 0);
        dest.writeInt(this.msgCode);
        dest.writeString(this.message);
    }

    protected OperateResultBean(Parcel in) {
        int tmpType = in.readInt();
        // Any int other than -1 that falls outside the OperateType ordinals makes the values()
        // lookup throw.
        this.type = tmpType == -1 ? null : OperateType.values()[tmpType];
        this.ok = in.readByte() != 0;
        this.msgCode = in.readInt();
        this.message = in.readString();
    }

    public static final Parcelable.Creator<OperateResultBean> CREATOR = new Parcelable.Creator<OperateResultBean>() {
        @Override
        public OperateResultBean createFromParcel(Parcel source) {
            return new OperateResultBean(source);
        }

        @Override
        public OperateResultBean[] newArray(int size) {
            return new OperateResultBean[size];
        }
    };
}
