package com.ralvivan.support.netmanage.bean;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * eth0 settings exchanged with the root network daemon (same parcel layout as StNetCfgInfo).
 */
public class InnerStNetCfgInfo implements Parcelable {

	private final String ip;
	private final String netmask;
	private final String gateway;
	private final String dns1;
	private final String dns2;

	public InnerStNetCfgInfo(String ip, String netmask, String gateway, String dns1, String dns2) {
		this.ip = ip;
		this.netmask = netmask;
		this.gateway = gateway;
		this.dns1 = dns1;
		this.dns2 = dns2;
	}

	protected InnerStNetCfgInfo(Parcel in) {
		this(in.readString(), in.readString(), in.readString(), in.readString(), in.readString());
	}

	public String getIp() {
		return ip;
	}

	public String getNetmask() {
		return netmask;
	}

	public String getGateway() {
		return gateway;
	}

	public String getDns1() {
		return dns1;
	}

	public String getDns2() {
		return dns2;
	}

	@Override
	public String toString() {
		return "InnerStNetCfgInfo [IP=" + ip + ", Netmask=" + netmask + ", Gateway=" + gateway + ", DNS1=" + dns1
				+ ", DNS2=" + dns2 + "]";
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(ip);
		dest.writeString(netmask);
		dest.writeString(gateway);
		dest.writeString(dns1);
		dest.writeString(dns2);
	}

	public static final Parcelable.Creator<InnerStNetCfgInfo> CREATOR = new Parcelable.Creator<InnerStNetCfgInfo>() {
		@Override
		public InnerStNetCfgInfo createFromParcel(Parcel source) {
			return new InnerStNetCfgInfo(source);
		}

		@Override
		public InnerStNetCfgInfo[] newArray(int size) {
			return new InnerStNetCfgInfo[size];
		}
	};
}
