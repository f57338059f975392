/*
 * Carries five network address strings (IP, netmask, gateway and two DNS servers) and can be
 * passed through an Android Parcel. Both public constructors turn null into "". The setters and
 * the Parcel constructor store values as given, so the getters may return null after those paths.
 */
package com.ralvivan.support.openapi;

import android.os.Parcel;
import android.os.Parcelable;

public class StNetCfgInfo implements Parcelable {

	private String IP;
	private String Netmask;
	private String Gateway;
	private String DNS1;
	private String DNS2;

	/**
	 * all properties will be set to empty("")
	 */
	public StNetCfgInfo() {
		IP = "";
		Netmask = "";
		Gateway = "";
		DNS1 = "";
		DNS2 = "";
	}

	/**
	 * if you want that some property is empty, you just pass null to corresponding parameter
	 *
	 * @param iP
	 * @param netmask
	 * @param gateway
	 * @param dNS1
	 * @param dNS2
	 */
	public StNetCfgInfo(String iP, String netmask, String gateway, String dNS1, String dNS2) {
		if (null != iP)
			IP = iP;
		else
			IP = "";
		if (null != netmask)
			Netmask = netmask;
		else
			Netmask = "";
		if (null != gateway)
			Gateway = gateway;
		else
			Gateway = "";
		if (null != dNS1)
			DNS1 = dNS1;
		else
			DNS1 = "";
		if (null != dNS2)
			DNS2 = dNS2;
		else
			DNS2 = "";
	}

	public String getIP() {
		return IP;
	}

	public void setIP(String iP) {
		IP = iP;
	}

	public String getNetmask() {
		return Netmask;
	}

	public void setNetmask(String netmask) {
		Netmask = netmask;
	}

	public String getGateway() {
		return Gateway;
	}

	public void setGateway(String gateway) {
		Gateway = gateway;
	}

	public String getDNS1() {
		return DNS1;
	}

	public void setDNS1(String dNS1) {
		DNS1 = dNS1;
	}

	public String getDNS2() {
		return DNS2;
	}

	public void setDNS2(String dNS2) {
		DNS2 = dNS2;
	}

	@Override
	public String toString() {
		return "InnerStNetCfgInfo{" +
				"IP='" + IP + '\'' +
				", Netmask='" + Netmask + '\'' +
				", Gateway='" + Gateway + '\'' +
				", DNS1='" + DNS1 + '\'' +
				", DNS2='" + DNS2 + '\'' +
				'}';
	}

	/**
	 * 0 means the parcel holds no file descriptors.
	 */
	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// The field order here must match the reads in the Parcel constructor.
		dest.writeString(this.IP);
		dest.writeString(this.Netmask);
		dest.writeString(this.Gateway);
		dest.writeString(this.DNS1);
		dest.writeString(this.DNS2);
	}

	/**
	 * Android looks up this static CREATOR to rebuild instances; newArray only allocates.
	 */
	public static final Parcelable.Creator<StNetCfgInfo> CREATOR = new Parcelable.Creator<StNetCfgInfo>() {
		@Override
		public StNetCfgInfo createFromParcel(Parcel source) {
			return new StNetCfgInfo(source);
		}

		@Override
		public StNetCfgInfo[] newArray(int size) {
			return new StNetCfgInfo[size];
		}
	};

	/**
	 * Reads fields in writeToParcel's order; a null written there comes back as null here, not "".
	 */
	protected StNetCfgInfo(Parcel in) {
		this.IP = in.readString();
		this.Netmask = in.readString();
		this.Gateway = in.readString();
		this.DNS1 = in.readString();
		this.DNS2 = in.readString();
	}
}
